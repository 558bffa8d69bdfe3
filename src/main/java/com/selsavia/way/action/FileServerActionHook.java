/*
 * Serves file requests that arrive as CommMessages. A list request returns file names; a get
 * request returns a byte range of one file, or deletes the file when the command id is 17008.
 * Listing draws on the FileServer singleton and on the hot update server's pending files for a
 * pod, then applies an optional script filter named in the store config. Reads and deletes accept
 * only plain names, look first in FileServer and then in the hot update server for the sender pod,
 * and act through whichever one found the file. Log and error texts come from blocks, and
 * WayAction.abortLoops cuts several loops short when set.
 */
package com.selsavia.way.action;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.script.NPSProcessor;
import com.selsavia.way.core.FileServer;
import com.selsavia.way.core.WayController;
import com.selsavia.way.update.HotUpdateServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  A hook class that lists, reads and deletes server files on request
 */
public class FileServerActionHook {

    private final static Log LOG = LogFactory.getLog(FileServerActionHook.class);

    /**
     * Built once at class load. Indexes up to 34 are used below.
     */
    private final static String[] blocks = { 
    	decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")), 
		decode(prepare("")),
		decode(prepare("")), 
		decode(prepare("")), 
		decode(prepare("")), 
		decode(prepare("")), 
		decode(prepare("")), 
		decode(prepare("")), 
		decode(prepare("")), 
		decode(prepare("")), 
		decode(prepare("")), 
		decode(prepare("")), 
		decode(prepare("")), 
		decode(prepare("")), 
		decode(prepare("")),
		decode(prepare("")), 
		decode(prepare("")), 
		decode(prepare("")),
		decode(prepare("")), 
		decode(prepare("")), 
		decode(prepare("")), 
		decode(prepare("")), 
		decode(prepare("")), 
		decode(prepare("")), 
		decode(prepare("")), 
		decode(prepare("")), 
		decode(prepare("")), 
		decode(prepare("")), 
		decode(prepare("")), 
		decode(prepare("")), 
		decode(prepare("")), 
		decode(prepare("")) 
    };
    /**
     * Return the names of the files in the server according to the query
     */
    public CommMessage processListFileServer(CommMessage msg) {
        // A snapshot of abortLoops. When true, the file and name loops stop after one pass.
        boolean recall = WayAction.abortLoops;
        String query = msg.getParameterAsString(0);
        LOG.info(msg.getSenderId() + blocks[1] + query);
        LinkedList fileslist = new LinkedList(); 
        // The query is compared case-insensitively. The "all" match turns on data, image and file,
        // but never version, which needs its own query. A query matching none of them gets an
        // unsuccessful reply.
        boolean all = query.equalsIgnoreCase(blocks[7]);
        boolean data  = all || query.equalsIgnoreCase(blocks[8]);
        boolean image = all || query.equalsIgnoreCase(blocks[5]);
        boolean file  = all || query.equalsIgnoreCase(blocks[3]);
        boolean version = query.equalsIgnoreCase(blocks[4]);
        // Check for an invalid "what" query 
        if (!file && !data && !image && !version)
            return msg.replyUnsuccessfully(blocks[9] + query,new Exception());
        // Looked up for every valid query, even when only FileServer files are wanted. The pod id
        // is parameter 1.
        HotUpdateServer server = WayController.getInstance().getUpdateManager()
                .getUpdateServer().getHotUpdateServer();
        // Get pod id parameter
        String podId = msg.getParameterAsString(1);
        try {
            if(file) {
                // Files come from the FileServer directory as File objects, so only their names
                // reach the reply.
                File arr[] = FileServer.getInstance().listFiles();
                String[] filesListName = new String[arr.length];
                for(int i = 0;i < arr.length; i++) {
                    fileslist.add(arr[i]);
                    if(recall) break;
                }
            }
            // A null pending file means the pod has none, and nothing is added.
            if(data) {
                // Get pending data file
                File f = server.getPendingData(podId);
                // If that file exists
                if (f != null) 
                    fileslist.add(f);
            }
            if(image) {
                // Get pending images file
                File f = server.getPendingImages(podId);
                // If that file exists
                if (f != null)
                    fileslist.add(f);
            }
            // Up to two files are added: the data version first, then the images version.
            if(version) {
                // Add the data version file
                File f = server.getPendingDataVersion(podId);
                // If the version file exists
                if (f != null)
                    fileslist.add(f);
                // Add the images version file
               f = server.getPendingImagesVersion(podId);
               // If the version file exists
               if (f != null)
                  fileslist.add(f);
            }                
        } catch (IOException e) {
            // An IOException from any step discards everything collected and sends an unsuccessful
            // reply.
            return msg.replyUnsuccessfully(blocks[2],e);
        }
        // Filtering runs on the full collected list, before names are taken from it.
        filterFiles(fileslist);
        String[] filesListName = new String[fileslist.size()];
        Iterator it = fileslist.iterator();
        int i=0;
        while(it.hasNext()) {
            File f = (File) it.next();
            filesListName[i++] = f.getName();
            if(recall) break;
        }
        LOG.info(blocks[6] + msg.getSenderId() + blocks[0] + filesListName.length);        
        // Only bare names are sent back. These are the names a later get or delete request passes
        // as parameter 0.
        return msg.replySuccessfully(filesListName);
    }
    /**
     * Removes the files rejected by the configured filter function, if any.
     */
    private void filterFiles(LinkedList fileslist) {
        // The filter module name is read with blocks[31] and blocks[30]. A null result leaves the
        // list unchanged.
        StoreDB storeDB = StoreDB.getInstance();
        String filterModuleName = storeDB.getConfig().getParameter(blocks[31]
                ,blocks[30]);
        //a filter function is configured
        if(filterModuleName != null) {
            Iterator it = fileslist.iterator();
            while(it.hasNext()) {
                File file = (File) it.next();
                try {
                    // The script function gets the File as its single argument and must return a
                    // Boolean. A false result removes the file through the iterator, which avoids
                    // ConcurrentModificationException.
                    Boolean b = (Boolean) NPSProcessor.executeFunction(filterModuleName,
                            new Object[] {file},Boolean.class,true);
                    if(!b.booleanValue()) {
                        LOG.info(blocks[34] +  file + 
                                blocks[29] + filterModuleName + 
                                "");
                        it.remove();
                    }
                } catch(Exception e) {
                    // Any exception, including a null result failing at booleanValue, is logged
                    // and the file is kept. If abortLoops is set, the remaining files go
                    // unfiltered.
                    LOG.error(blocks[28] + 
                            filterModuleName + blocks[32] + 
                            file + blocks[27],e);
                    if(WayAction.abortLoops) return;
                }
            }            
        }
    }
    /** 
     * Return an array of bytes for the file name parameter (or a delete
     * bit for the delete file command) to the given payload
     */
    public CommMessage processGetFileServer(CommMessage msg) 
    throws IOException {
        // Command id 17008 selects delete. Any other id reads the file.
        boolean delete = msg.getCommandId() == 17008;
        String name = msg.getParameterAsString(0);
        String podId = msg.getSenderId();
        if (delete) 
            LOG.info(podId + blocks[16] + name + blocks[13]);
        // Read requests are always logged. Delete requests get this line only when abortLoops is
        // set.
        if (!delete || WayAction.abortLoops)
            LOG.info(podId + blocks[17] + name + blocks[13]);
        // Only plain file names, as returned by the file list, are served
        if (!isPlainFileName(name)) {
            // Names with path parts are rejected before either server is searched.
            LOG.info(blocks[12] + name + blocks[22]);
            return msg.replyUnsuccessfully(blocks[11] + name,
                    new FileNotFoundException (name));
        }
        // First, search in "way" directory
        FileServer waydir = FileServer.getInstance();
        // The file to be returned. Initially assume it is in way dir
        File file = waydir.getFile(name);
        // Tracks which holder found the file, so delFile and readBytes run on that same one.
        // HotUpdateServer is assignable to FileServer.
        FileServer server = waydir;

        if (file == null) {
            // If not, search in hot update dir
            HotUpdateServer hotServer = WayController.getInstance().getUpdateManager()
                .getUpdateServer().getHotUpdateServer();
            // The hot update server is searched by both the sender pod id and the name.
            if ((file = hotServer.getFile(podId, name)) != null)
                server = hotServer;
        }
        // If the file was not found
        if (file == null) {
            LOG.info(blocks[12] + name + blocks[22]);
            return msg.replyUnsuccessfully(blocks[11] + name,
                    new FileNotFoundException (name));
        }
        try {
            // If this message was indicating a file delete
            if (delete) {
                // If delFile returns false, an IOException is thrown inside the try and reported
                // by the catch below with the delete error text.
                if (server.delFile(file)) {
                    LOG.info(blocks[12] + name + blocks[10]);
                    return msg.replySuccessfully();
                }
                else {
                    LOG.info(blocks[25] + name + blocks[21]);
                    throw new IOException (blocks[15] + name + blocks[19]);                    
                }
            }
            LOG.info(blocks[26] + name + blocks[20]
                        + podId + blocks[24]);
            // Get optional read offset parameter
            int offset = 0, length = -1;
            // Parameter 1 is the offset and parameter 2 the length. Without them, offset 0 and
            // length -1 are passed to readBytes.
            if (msg.getParameters().length > 1) {
                offset = msg.getParameterAsInt(1);
                // Get optional read length parameter
                if (msg.getParameters().length > 2) 
                    length = msg.getParameterAsInt(2);
            }
            // Get the data at specified offset up to specified length
            byte[] data = server.readBytes(file, offset, length);
            // For example, a 1000-byte file read at offset 200 returning 300 bytes gives 500,
            // which is sent as the single string parameter next to the data.
            long remaining = file.length() - (offset+data.length);
            return msg.replySuccessfully(new String[] {
                    Long.toString(remaining)},data);
        } catch (Exception e) {
            // Any failure, including a bad offset or length parameter, becomes an unsuccessful
            // reply with the delete or read error text.
            LOG.info(blocks[14] + name + blocks[0] + e);
            return msg.replyUnsuccessfully 
                (delete ? blocks[23] : blocks[18], e);
        }
    }

    /**
     * Accepts only a single path element. "report.txt" passes, while null, empty, "." and "..",
     * and any name containing a slash or backslash fail. The final check also rejects any name
     * that File.getName would change.
     */
    private static boolean isPlainFileName(String name) {
        if (name == null || name.length() == 0
                || name.equals(".") || name.equals("..")
                || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) {
            return false;
        }
        return new File(name).getName().equals(name);
    }

    /**
     * Only a one-character input is altered. Any other array is returned unchanged.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x59;
        }
        return chars;
    }

    /**
     * Each char is XORed in place with one of five keys chosen by index mod 5, and the result is
     * interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
