/*
 * Watches an incoming folder for trigger files; for each one it opens the matching zip package,
 * parses the file list entry inside it, and writes an update package through
 * UpdatePackageGenerator into the update server's incoming folder, then a marker file beside it.
 * The list is sorted by ExporterFileListHandler into a data file plus images and hotfix images to
 * add or remove, and processPackage reads those lists after parsing. start must run first: it
 * reads the interval, the image filter and the folder from the config map, creates the folder,
 * registers the adaptor and sets the static instance. importPackageFile feeds the same folder by
 * copying a zip and writing an empty trigger beside it.
 */
package com.selsavia.way.exchange.adaptors;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.datatypes.IExchangeAdaptor;
import com.selsavia.arch.update.UpdatePackageGenerator;
import com.selsavia.arch.update.UpdaterUtil;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.xml.DefaultLightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.util.xml.RootLightXmlHandler;
import com.selsavia.way.core.WayController;
import com.selsavia.way.update.IUpdateAdaptor;
import com.selsavia.way.update.UpdateServer;
import com.selsavia.way.update.UpdateStatusEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Exportador de pacotes para o protocolo RFM.
 * 
 * * Importar pacote de arquivo (importPackageFile).
 *   - Copia do pacote para a pasta de entrada e gravacao do arquivo de disparo.
 * 
 * * Exportar pacote RFM (checkNewUpdates).
 *   - Leitura dos arquivos de disparo da pasta de entrada.
 *   - Leitura da lista de arquivos do pacote zip e analise do tipo: dados, imagens
 *     ou hotfixes.
 *   - Geracao do pacote de atualizacao via UpdatePackageGenerator.
 *   - Gravacao do arquivo de marcacao de exportacao.
 */
public final class RfmExporterAdaptor implements IExchangeAdaptor, IUpdateAdaptor {
	private static final Log LOG = LogFactory.getLog(RfmExporterAdaptor.class);

	/**
	 * Extension of the trigger files scanned in incomingFolder; it is also appended to the marker
	 * written in the update server folder.
	 */
	private static final String EXT_TRIGGER;
	
	/**
	 * Suffix that turns a trigger's base name into its package file name, and that names the
	 * generated update file after the store id.
	 */
	private static final String EXT_EXPORTED;
	
	public static final String PARAM_INCOMING_FOLDER;

	/**
	 * Set only by a successful start; the scan and importPackageFile resolve their files against
	 * it.
	 */
	private File incomingFolder;
	
	/**
	 * Config value is read as whole seconds; start multiplies it by 1000.
	 */
	public static final String PARAM_INTERVAL;

	/**
	 * Default of 30000 ms (30 s) is kept when the interval parameter is missing or empty.
	 */
	private long intervalMillis = 30000L;
	/**
	 * Starts at 0, so on the first call the elapsed time equals the current clock value and the
	 * interval check passes.
	 */
	private long lastCheckTime = 0;

	/** 
	 * Lista de STOs, sem os excluidos pelo filtro, usada como destino das imagens
	 * que nao sao hotfix.
	 */
	private String[] storeServices = null;
	
	/**
	 * Lista de STOs, separados por '|', que nao recebem as imagens.
	 */
	public static final String 
            PARAM_FILTER_IMGS
    ;
	
	/**
	 * Written by start only when the folder parameter is present; getInstance returns null before
	 * that.
	 */
	private static RfmExporterAdaptor instance;
	
	//--- IExchangeAdaptor implementation ---
	public boolean start(Map config) {
		//intervalo de verificacao
		String tmp = getParam(config, PARAM_INTERVAL);
		// An empty value keeps the default; for example "45" gives 45 * 1000 = 45000 ms.
		if (tmp != null && tmp.length() > 0) {
			intervalMillis = Integer.parseInt(tmp) * 1000;
		}
		//Filtro de  Services
		loadStoServiceFilter(config);
		//Verificacao Diretorio de incomingFolder
		tmp = getParam(config, PARAM_INCOMING_FOLDER);
		// Only the folder is required; the filter is loaded before this check whatever its
		// outcome.
		boolean ok = tmp != null && tmp.length() > 0;
		
		if (!ok) {
			LOG.error(RfmExporterAdaptor.strings[23]);			
		} else {
			LOG.info(RfmExporterAdaptor.strings[24] + tmp + RfmExporterAdaptor.strings[26] + intervalMillis + RfmExporterAdaptor.strings[25]);
			incomingFolder = new File(tmp);
			// mkdirs result is ignored, so an existing folder is accepted and a folder that cannot
			// be created goes unnoticed here.
			incomingFolder.mkdirs();
			
			// Registering is what makes the update manager call checkNewUpdates on this adaptor.
			WayController.getInstance().getUpdateManager().registerUpdateAdaptor(this);		
			
			instance = this;
		}
		
		// On false nothing is registered and instance keeps its previous value.
		return ok;
	}

	/**
	 * Leaves storeServices null when the filter parameter is absent or empty, so non-hotfix images
	 * are then added with null targets.
	 */
	private void loadStoServiceFilter(Map config) {
		String tmp = getParam(config, PARAM_FILTER_IMGS);
		if (tmp != null && tmp.length() > 0) {
			String[] filter = StringHelper.splitOnChar(tmp, '|');
			// Needs the update server to be reachable through WayController when start runs.
			String[] rawStos = WayController.getInstance().getUpdateManager().getUpdateServer().getStoServices();
			List validSos = new LinkedList();
			
			// Keeps each store service that matches no filter entry exactly; for example services
			// {A, B, C} with filter "B|X" give {A, C}, and X is ignored.
			for (int ui = 0; ui < rawStos.length; ui++) {
				boolean ok = true;
				for (int fi = 0; fi < filter.length && ok; fi++) {
					if (rawStos[ui].equals(filter[fi])) {
						ok = false;
					}
				}
				if (ok) {
					validSos.add(rawStos[ui]);
				}
			}

			storeServices = (String[])validSos.toArray(new String[validSos.size()]);
		}		
	}

	/**
	 * Config values are Parameter objects; a null map, a missing key or a null Parameter all give
	 * null.
	 */
	private static String getParam(Map cfgMap, String paramName) {
		String result = null;
		if (cfgMap != null) {
			Parameter param = (Parameter)cfgMap.get(paramName);
			if (param != null) {
				result = param.getValue();
			}
		}
		return result;
	}

	
	/**
	 * Holds no resources, so stopping always reports success.
	 */
	public boolean stop() {
		return true;
	}

	//--- IUpdateAdaptor implementation ---
	public boolean checkNewUpdates(UpdateServer us, boolean ignoreInterval) {
		// With ignoreInterval true the scan runs regardless of elapsed time.
		long timetogo = System.currentTimeMillis() - lastCheckTime;
		if (ignoreInterval || timetogo >= intervalMillis) {

			File[] trigFiles = UpdaterUtil.listFilesOnly(incomingFolder, EXT_TRIGGER);
			// A null listing skips the scan and still returns true.
			if (trigFiles != null) {
				for (int i = 0; i < trigFiles.length; i++) {
					String trigName = trigFiles[i].getName();
					
					LOG.info(RfmExporterAdaptor.strings[16] + trigName);
					
					// Strips the extension after the last dot, so "abc.def.ghi" gives "abc.def";
					// the store id, the timestamp and the package name all come from this base
					// name.
					String rootName = trigName.substring(0, trigName.lastIndexOf('.')); 
					String stoId = toStoreId(rootName);
					String timestamp = UpdaterUtil.getPart(rootName, 2);
					String faltaNome = rootName + EXT_EXPORTED;
					File faltaOld = new File(incomingFolder, faltaNome);					
					try {
						// The marker is written only after processPackage returns, so a failed
						// package never gets one.
						processPackage(us, faltaOld, stoId, timestamp);
						writeExportedTrigger(us, stoId);
					} catch (FileNotFoundException e) {
						LOG.warn(RfmExporterAdaptor.strings[19] + trigName + RfmExporterAdaptor.strings[15]);
						// A missing package and a package that fails to process each record
						// "received" followed by their own error event.
						UpdateStatusEvent.getInstance().registerEvent(timestamp, stoId, UpdateStatusEvent.PKG_RECEIVED_STORE);
						UpdateStatusEvent.getInstance().registerEvent(timestamp, stoId, UpdateStatusEvent.ERR_NO_PKG_FOR_CTL);
					} catch (Exception e) {
						LOG.error(RfmExporterAdaptor.strings[18], e);
						UpdateStatusEvent.getInstance().registerEvent(timestamp, stoId, UpdateStatusEvent.PKG_RECEIVED_STORE);
						UpdateStatusEvent.getInstance().registerEvent(timestamp, stoId, UpdateStatusEvent.ERR_PKG_IVALID_FORMAT);
					}
					// Package and trigger are deleted after every attempt, success or failure, so
					// a trigger is processed at most once; the log shows each delete result.
					LOG.info(RfmExporterAdaptor.strings[20] + faltaNome + RfmExporterAdaptor.strings[14] + faltaOld.delete());
					LOG.info(RfmExporterAdaptor.strings[17] + trigName + RfmExporterAdaptor.strings[14] + trigFiles[i].delete());
				}
			}

			return true;
		} 
		
		return true;
	}

	/**
	 * The marker is named stoId + EXT_EXPORTED + EXT_TRIGGER, next to the update file stoId +
	 * EXT_EXPORTED written by processPackage.
	 */
	private void writeExportedTrigger(UpdateServer us, String stoId) {
		File triggerFile = new File(us.getIncomingUpdatesFolder(), stoId + EXT_EXPORTED + EXT_TRIGGER);
		try {
			triggerFile.createNewFile();
			// createNewFile returns false for an existing file, so success is judged by isFile; an
			// existing marker counts as success.
			if (!triggerFile.isFile()) {
				LOG.error(RfmExporterAdaptor.strings[12]);
			}
		} catch (IOException e) {
			LOG.error(RfmExporterAdaptor.strings[13], e);
		}
	}

	private void processPackage(UpdateServer us, File packageFile, String stoId, String timestamp) throws FileNotFoundException, Exception {
		// Throwing FileNotFoundException lets the caller record the no-package event instead of
		// the invalid-format one.
		if (!packageFile.exists()) {
			throw new FileNotFoundException(packageFile.toString());
		}

		// Criacao do pacote de atualizacao
		File updFile = new File(us.getIncomingUpdatesFolder(), stoId + EXT_EXPORTED);
		// The zip is closed in the outer finally and the generator in the inner one, so both are
		// released on any exception.
		final ZipFile pkgZip = new ZipFile(packageFile);
		try {
			
			final ExporterFileListHandler layoutHandler = new ExporterFileListHandler();
			
			// getZipEntryStream throws when the list entry is missing; the else branch covers a
			// null stream.
			InputStream layoutStream = getZipEntryStream(pkgZip, RfmExporterAdaptor.strings[1]);
			if (layoutStream != null) {
				// The root handler passes elements under the strings[2] tag to layoutHandler,
				// which fills the name lists read below.
				LightXmlParser.parse(layoutStream, new RootLightXmlHandler(RfmExporterAdaptor.strings[2], layoutHandler));
			} else {
				throw new RuntimeException(RfmExporterAdaptor.strings[0]);
			}
			
			final UpdatePackageGenerator updPkgGen = new UpdatePackageGenerator(updFile);
			try {
				
		    	// The effective date comes from the trigger's timestamp part and the generator's
		    	// timestamp is set to the store id.
		    	updPkgGen.setDescription("", RfmExporterAdaptor.strings[3]);
		    	updPkgGen.setEffectiveDate(timestamp);
		    	updPkgGen.setTimestamp(stoId); 
		    	updPkgGen.setOnFailure(0);
		    	
	    		// 1.	Gravar Dados somente quando o dataFile tiver conteudo.
				if (layoutHandler.dataFileName != null) {
					// Type 0 marks data content; each image section below calls setType(1).
					updPkgGen.setType(0);
					applyDataStream(getZipEntryStream(pkgZip, layoutHandler.dataFileName), updPkgGen);										
				}
				
				// 2.	Adicionar imagens
				if (layoutHandler.imgListToAdd.size() > 0) {
					updPkgGen.setType(1);
					addEntries(pkgZip, layoutHandler.imgListToAdd, updPkgGen, false, 0);
				}
				// 3.	Adicionar imagens hotfix
				if (layoutHandler.hotListToAdd.size() > 0) {
					updPkgGen.setType(1);
					addEntries(pkgZip, layoutHandler.hotListToAdd, updPkgGen, true, 0);
				}
				// 4.	Remover imagens
				if (layoutHandler.imgListToRem.size() > 0) {
					updPkgGen.setType(1);
					addEntries(pkgZip, layoutHandler.imgListToRem, updPkgGen, false, 1);
				}
				// 5.	Remover imagens hotfix
				if (layoutHandler.hotListToRem.size() > 0) {
					updPkgGen.setType(1);
					addEntries(pkgZip, layoutHandler.hotListToRem, updPkgGen, true, 1);
				}
				// 6. Restringir os destinos do pacote
				if (layoutHandler.dataFileName == null && 
					layoutHandler.imgListToRem.size() >  0 &&
					layoutHandler.hotListToAdd.size() > 0 &&
					layoutHandler.imgListToAdd.size() == 0 &&
					layoutHandler.imgListToRem.size() == 0 ) {
					updPkgGen.setTargets(new String[] {RfmExporterAdaptor.strings[4]});
				}
				
				// Finalizing must happen before the finally block closes the generator.
				updPkgGen.finalizePackage();
			} finally {
				UpdaterUtil.close(updPkgGen);
			}
			
		} finally {
			UpdaterUtil.close(pkgZip);
		}
	}

	/**
	 * A missing entry raises a RuntimeException naming it, which checkNewUpdates records as an
	 * invalid format.
	 */
	private InputStream getZipEntryStream(ZipFile pkgZip, String entryName) 
		throws IOException, RuntimeException {
		ZipEntry layoutEntry = pkgZip.getEntry(entryName);
		if (layoutEntry == null) {
			throw new RuntimeException(RfmExporterAdaptor.strings[21] + entryName + RfmExporterAdaptor.strings[22]);
		}
		
		return pkgZip.getInputStream(layoutEntry);
	}

	/**
	 * One 2048-byte buffer is shared by every entry of the call.
	 */
	private void addEntries(ZipFile pkgZip, List fileNames, UpdatePackageGenerator updPkgGen, boolean hotfixes, int action) throws IOException {
		byte[] buffer = new byte[2048];
		
		for (Iterator it = fileNames.iterator(); it.hasNext();) {
			String name = (String)it.next();
			
			// a remocao (action 1) nao precisa do conteudo do arquivo
			InputStream strm = (action == 0) ? getZipEntryStream(pkgZip, name) : null;
			// Hotfix images go only to the single target strings[4]; other images go to
			// storeServices, the filtered list built in start.
			if (hotfixes) {
				updPkgGen.addEntry(3, action, name, RfmExporterAdaptor.strings[10], new String[] {RfmExporterAdaptor.strings[4]}, strm, buffer); 
			}  else {
				updPkgGen.addEntry(3, action, name, RfmExporterAdaptor.strings[11], storeServices, strm, buffer); 
			}
		}
	}

	/**
	 * The data entry is copied to a temporary file because convertDataPackage reads from a File.
	 */
	private void applyDataStream(InputStream dataStream, UpdatePackageGenerator 
			updPkgGen) throws IOException {
		
		File dataFile = null;
		try {
			dataFile = File.createTempFile(RfmExporterAdaptor.strings[9], RfmExporterAdaptor.strings[8]);
			FileHelper.writeInput(dataStream, dataFile, 2048);
			ExportPackageHandler.convertDataPackage(dataFile, updPkgGen);
		} finally {			
			// The entry stream is closed and the temporary file deleted even when the copy or the
			// conversion fails.
			UpdaterUtil.close(dataStream);
			if (dataFile != null) {
				dataFile.delete();
			}
		}
	}

	/**
	 * Takes part 3 of the base name and, when it is shorter than 17 characters, appends the tail
	 * of strings[6] from index equal to its length; a 12-character part takes strings[6] from
	 * index 12 on.
	 */
	private String toStoreId(String updName) {
		String result = UpdaterUtil.getPart(updName, 3);
		// completa ate 17 caracteres
		if (result.length() < 17) {
			result += RfmExporterAdaptor.strings[6].substring(result.length());			
		}
		return result;
	}

	/**
	 * Collects file names from the list entry; processPackage reads its fields directly once
	 * parsing ends.
	 */
	private static final class ExporterFileListHandler extends DefaultLightXmlHandler {
	    private String dataFileName = null;
	    private final List imgListToAdd = new LinkedList();
	    private final List hotListToAdd = new LinkedList();
	    private final List imgListToRem = new LinkedList();
	    private final List hotListToRem = new LinkedList();

		/**
		 * Accepts only the strings[8] tag; returning null for other tags leaves them unhandled.
		 */
		public LightXmlHandler handlerFor(String tagName) {
			LightXmlHandler result = null;
			if (RfmExporterAdaptor.ExporterFileListHandler.strings[8].equals(tagName)) {
				result = this;
			}
			
			return result;
		}
	    
	    /**
	     * Each value must hold a '|'; the text before the first one is the file name, and the
	     * suffix of the whole text picks the list.
	     */
	    public void value(String path, LightXmlParser.Attributes attrs, char[] buffer, int offset, int len) { 
	        String fullpath = valueOrNull(buffer, offset, len);
	        String filename = fullpath.substring(0, fullpath.indexOf('|'));
	        
	        // Suffixes are tested in this order and the first match wins; a second data entry
	        // replaces the first.
	        if (fullpath.endsWith(RfmExporterAdaptor.ExporterFileListHandler.strings[0]) || 
	            fullpath.endsWith(RfmExporterAdaptor.ExporterFileListHandler.strings[4])) {
	            dataFileName = filename;
	            return;
	        }
	        
	        if (fullpath.endsWith(RfmExporterAdaptor.ExporterFileListHandler.strings[3]) ||
	                fullpath.endsWith(RfmExporterAdaptor.ExporterFileListHandler.strings[5])) {
	            imgListToAdd.add(filename);
	            return;
	        }
	        
	        if (fullpath.endsWith(RfmExporterAdaptor.ExporterFileListHandler.strings[2]) ||
	            fullpath.endsWith(RfmExporterAdaptor.ExporterFileListHandler.strings[6])) {
	            hotListToAdd.add(filename);
	            return;
	        }
	        
	        if (fullpath.endsWith(RfmExporterAdaptor.ExporterFileListHandler.strings[7])) {
	            imgListToRem.add(filename);
	            return;
	        }
	        
	        if (fullpath.endsWith(RfmExporterAdaptor.ExporterFileListHandler.strings[1])) {
	            hotListToRem.add(filename);
	        }
	    }

        /**
         * Tag and suffix texts, filled by the static block below before any handler is used.
         */
        private static String[] strings;

        static {
            String[] decoded = new String[9];
            decoded[0] = decodeString(decodeChars(""));
            decoded[1] = decodeString(decodeChars(""));
            decoded[2] = decodeString(decodeChars(""));
            decoded[3] = decodeString(decodeChars(""));
            decoded[4] = decodeString(decodeChars(""));
            decoded[5] = decodeString(decodeChars(""));
            decoded[6] = decodeString(decodeChars(""));
            decoded[7] = decodeString(decodeChars(""));
            decoded[8] = decodeString(decodeChars(""));
            strings = decoded;
        }

        private static final char[] decodeChars(String encoded) {
           final char key = 62;
           char m[] = encoded.toCharArray();

           if(m.length == 1) {
               m[0] = (char) (m[0] ^ key);
           }

           return m;
        }

        private static final String decodeString(char[] encoded) {

           final char[] m = encoded;;

           for(int i = 0,
                   s = m.length;
               i < s; i++) {

               m[i] = (char) (m[i] ^ (i % 5 == 0 ? 115 :
                                i % 5 == 1 ? 13 :
                                i % 5 == 2 ? 65 :
                                i % 5 == 3 ? 105 : 62));
           }

           return new String(m).intern();
        }
	}

	/**
	 * The text comes from the class's string table built in the static block.
	 */
	public String getAdaptorDescription() {		
		return RfmExporterAdaptor.strings[7];
	}
	/**
	 * Retornar a instancia do RfmExporterAdaptor registrada em start, ou null.
	 */
	public static RfmExporterAdaptor getInstance() {
		return instance;
	}

	/**
	 * Copia o pacote zip para a pasta de entrada e grava o arquivo de disparo
	 * correspondente.
	 * 
	 * @param zipFile Arquivo de pacote zip.
	 * 
	 * @throws IOException Em caso de erro de copia e acesso a arquivos.
	 */
	public void importPackageFile(File zipFile) throws IOException {
	 	// The copy keeps the zip's own name, while the trigger name replaces the first match of
	 	// the regular expression strings[5] with EXT_TRIGGER.
	 	File pkgFile = new File(incomingFolder, zipFile.getName() );
	 	File tgrFile = new File(incomingFolder, zipFile.getName().replaceFirst(
                                    RfmExporterAdaptor.strings[5], EXT_TRIGGER));

	 	// The package is copied before the empty trigger is written, so a scan that finds the
	 	// trigger finds a complete package.
	 	FileHelper.copy(zipFile, pkgFile);
	 	FileHelper.writeBytes(new byte[0], tgrFile);
	}

    static Class loggerClass;
    /**
     * Log texts, entry names and targets indexed by position; the final constants above are also
     * assigned in the static block below.
     */
    private static String[] strings;

    static {

        String[] decoded = new String[27];

        PARAM_INTERVAL = decodeString(decodeChars(""));
        PARAM_FILTER_IMGS = decodeString(decodeChars(""));
        EXT_EXPORTED = decodeString(decodeChars(""));
        EXT_TRIGGER = decodeString(decodeChars(""));
        PARAM_INCOMING_FOLDER = decodeString(decodeChars(""));
        decoded[0] = decodeString(decodeChars(""));
        decoded[1] = decodeString(decodeChars(""));
        decoded[2] = decodeString(decodeChars(""));
        decoded[3] = decodeString(decodeChars(""));
        decoded[4] = decodeString(decodeChars(""));
        decoded[5] = decodeString(decodeChars(""));
        decoded[6] = decodeString(decodeChars(""));
        decoded[7] = decodeString(decodeChars(""));
        decoded[8] = decodeString(decodeChars(""));
        decoded[9] = decodeString(decodeChars(""));
        decoded[10] = decodeString(decodeChars(""));
        decoded[11] = decodeString(decodeChars(""));
        decoded[12] = decodeString(decodeChars(""));
        decoded[13] = decodeString(decodeChars(""));
        decoded[14] = decodeString(decodeChars(""));
        decoded[15] = decodeString(decodeChars(""));
        decoded[16] = decodeString(decodeChars(""));
        decoded[17] = decodeString(decodeChars(""));
        decoded[18] = decodeString(decodeChars(""));
        decoded[19] = decodeString(decodeChars(""));
        decoded[20] = decodeString(decodeChars(""));
        decoded[21] = decodeString(decodeChars(""));
        decoded[22] = decodeString(decodeChars(""));
        decoded[23] = decodeString(decodeChars(""));
        decoded[24] = decodeString(decodeChars(""));
        decoded[25] = decodeString(decodeChars(""));
        decoded[26] = decodeString(decodeChars(""));
        strings = decoded;
    }
    private static final char[] decodeChars(String encoded) {
       final char key = 12;
       char m[] = encoded.toCharArray();

       if(m.length == 1) {
           m[0] = (char) (m[0] ^ key);
       }

       return m;
    }

    private static final String decodeString(char[] encoded) {
       final char[] m = encoded;;

       for(int i = 0,
               s = m.length;
           i < s; i++) {
           m[i] = (char) (m[i] ^ (i % 5 == 0 ? 19 :
                            i % 5 == 1 ? 33 :
                            i % 5 == 2 ? 45 :
                            i % 5 == 3 ? 54 : 12));

       }
       return new String(m).intern();
    }

    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError carrying the same message, so
     * callers need no checked exception.
     */
    static Class classForName(String clsName) {
        Class cls;
        try {
            cls = Class.forName(clsName);
        } catch(ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
        return cls;
    }
}
