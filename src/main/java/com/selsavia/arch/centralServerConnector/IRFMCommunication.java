package com.selsavia.arch.centralServerConnector;

import com.selsavia.arch.exception.BusinessException;
import com.selsavia.arch.exception.UnexpectedException;

import java.util.ArrayList;
import java.util.List;

/**
 * Common interface for modules performing Remote File Management operations.
 * 
 * <p>
 * 
 * This interface is provided as a single central location which defines a common set of
 * methods which can be implemented differently by various clients of Remote File
 * Management Modules.
 * 
 */
public interface IRFMCommunication {

	// Data Type for RFM operations
	public final static String DATA_TYPE = "";
	public final static String IMAGE_TYPE = "IMG";
	public final static String HOT_IMAGE_TYPE = "HOT";
	public final static String MULTIMEDIA_TYPE = "";

	/**
	 * Set the context.
	 * 
	 * @param context -
	 *            the context which is used to determine the download directory
	 * 
	 * @throws UnexpectedException
	 */
	public void setContext(String context) throws UnexpectedException;

	/**
	 * This method will retrieve selective files sitting on server after a given date.
	 * 
	 * @param filePath -
	 *            the path to file that contain the list of files
	 * @param fileType -
	 *            the type of the files.
	 * @param effectiveDate -
	 *            the date after which files are retrieved.
	 * @return A List of String, which is the files' names to be downloaded
	 * @throws BusinessException
	 * @throws UnexpectedException
	 */
	public List retrieveFilesToDownload(String filePath, String fileType, String effectiveDate) throws BusinessException, UnexpectedException;

	/**
	 * This method will retrieve selective files sitting on server after a given date.
	 * 
	 * @param filePath -
	 *            the path to file that contain the list of files
	 * @param fileType -
	 *            the type of the files.
	 * @param effectiveDate -
	 *            the date after which files are retrieved.
	 * @param RetrieveFileNumber -
	 *            the number of files to retrieve.
	 * @return A List of String, which is the files' names to be downloaded
	 * @throws BusinessException
	 * @throws UnexpectedException
	 */
	public List retrieveFilesToDownload(String filePath, String fileType, String effectiveDate, int RetrieveFileNumber) throws BusinessException, UnexpectedException;

	/**
	 * This method wil download a file to client based their specified path.
	 * 
	 * @param srcPath -
	 *            the source path of the file.
	 * @param fileName -
	 *            the name of file to download.
	 * @param srcDir -
	 *            the source directory of the file to download.
	 * @param targetDir -
	 *            the target directory the file will be downloaded into.
	 * @param timeout -
	 *            the download timeout.
	 * @throws UnexpectedException
	 */
	public void downloadFile(String srcPath, String fileName, String srcDir, String targetDir, Long timeout) throws UnexpectedException;

	/**
	 * This method will download all the files based on their specified names and paths.
	 * 
	 * @param fileList -
	 *            the list of files to be downloaded.
	 * @param srcPathList -
	 *            the list of source path of the files.
	 * @param srcDir -
	 *            the source directory of the files.
	 * @param targetDir -
	 *            the target directory all of the files will be downloaded into.
	 * @param timeout -
	 *            the download timeout.
	 * @throws UnexpectedException
	 * @return List of File that downloaded to client.
	 */
	public List downloadMultipleFiles(String[] fileList, String[] srcPathList, String srcDir, String targetDir, Long timeout) throws UnexpectedException;

	/**
	 * This method will upload a file to a server based their specified name and path.
	 * 
	 * @param fileName -
	 *            the name of the file which will be uploaded.
	 * @param fileType -
	 *            the type of the file.
	 * @param srcDir -
	 *            the source directory of the file to upload.
	 * @param targetDir -
	 *            the target directory the file will be uploaded into.
	 * 
	 * @throws UnexpectedException
	 */
	public void uploadFile(String fileName, String fileType, String srcDir, String targetDir) throws UnexpectedException;

	/**
	 * Convert a List of packages to a List of String fileNames.
	 * 
	 * @param downloadList
	 *            the list of packages
	 * @return the list of file names
	 */
	public List getFileNames(List downloadList);

	/**
	 * Get the file name for a package.
	 * 
	 * @param pkg
	 *            the package
	 * @return the file name
	 */
	public String getFileName(String pkg);

	/**
	 * Get the date of package.
	 * 
	 * @param pkg
	 *            the package
	 * @return the effective date
	 */
	public String getEffectiveDate(String pkg);

	/**
	 * Get the date of creation of package.
	 * 
	 * @param pkg
	 *            the package
	 * @return the creation date
	 */
	public String getCreatedDate(String pkg);

	/**
	 * Get the type of package.
	 * 
	 * @param pkg
	 *            the package
	 * @return the file type
	 */
	public String getFileType(String pkg);

	/**
	 * Method to get a List of all data files
	 * 
	 * @param pkgList
	 *            the original package list containing all types of files
	 * @return the data files
	 */
	public ArrayList getDataFiles(ArrayList pkgList);

	/**
	 * Method to get a List of all image files
	 * 
	 * @param pkgList
	 *            the original package list containing all types of files
	 * @return the image files
	 */
	public ArrayList getImageFiles(ArrayList pkgList);

	/**
	 * Method to get a List of all multimedia files
	 * 
	 * @param pkgList
	 *            the original package list containing all types of files
	 * @return the multimedia files
	 */
	public ArrayList getMultimediaFiles(ArrayList pkgList);
}
