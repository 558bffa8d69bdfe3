package com.selsavia.newprod.persistence;

import com.selsavia.arch.config.wrappers.services.Configuration;
import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.PersistenceException;
import com.selsavia.arch.loader._0;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.newprod.core.ProductionCmd;
import com.selsavia.newprod.core.ProductionProcessor;
import com.selsavia.newprod.statistic.GlobalSegment;
import com.selsavia.newprod.statistic.Segment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.hsqldb.Server;
import org.hsqldb.persist.HsqlProperties;

public class HsqlPersistenceNode extends _0 implements IPersistenceNode {

   static final Log LOG;
   static final String DB_NAME;
   private static final String ONOPEN;
   private static final String ONCLOSE;
   public static final String PARAM_DB_TYPE;
   
   public static final String PARAM_SERVER_PORT;
   public static final String PARAM_ENABLE_LOG;
   private Service _2_2;
   private String _3_2;
   
   private String _4_2;
   private String _5_2;
      
   private Server _6_2;
   private Server _7_2;

   private Connection _8_2;
   private Connection _9_2;
   private Statement _10_2;
   private Statement _11_2;
   
   private boolean _13_2; 
   private boolean _14_2;
   
   private boolean _16_2 = true;
   
   private String _17_2;
   
   private int _18 = -1;
   private String _19 = null;
   
   private boolean _20 = false;
   
   private boolean _21 = false;
   
   private boolean _22 = true;
   private String _23 = null;
   private String _24 = null;
   private String _25 = null;

   private HsqlFailoverSynchronizer _31;
   private HsqlFailoverSynchronizer _32;
   
  private PreparedStatement _35;
   
  private PreparedStatement _38;
  private PreparedStatement _39;
  private PreparedStatement _40;
  private PreparedStatement _41;
  private PreparedStatement _45;
  private PreparedStatement _46;
  private PreparedStatement _47;
  private PreparedStatement _50;
  private PreparedStatement _51;
  private PreparedStatement _59;
  private PreparedStatement _60;
  private PreparedStatement _63;
  private PreparedStatement _105;
  private PreparedStatement _109;
  private PreparedStatement _112;
  private PreparedStatement _113;
  private PreparedStatement _115;
  private PreparedStatement _119;
   
   private PerformanceMonitorManager _169 = new PerformanceMonitorManager();
   
   private int _176;
   private boolean _177 = false;
   private static String[] z;
   
   /**
    * Column 2 is decoded as UTF-8 and wrapped with the z[336]/z[335]/z[334] pieces. Returns null
    * when no row matches.
    */
   public String retrieveInvoice(String invoiceId) throws RecoverableException {
     try {
       _112.setString(1,invoiceId);
       ResultSet rs = _112.executeQuery();

       
       if (rs.next()) {
         byte[] content = rs.getBytes(2);
         String strContent = UTF8Converter.utf8ToString(content);
         return z[336] + invoiceId + z[335] + strContent + z[334];
       } else
         return null;
     } catch (SQLException sqle) {
       throw new PersistenceException(z[1],sqle);
     }
   }
   
   /**
    * An empty result still returns the z[525] and z[524] wrappers. Each row is updated through
    * _109 with 1 and its key as soon as it has been appended.
    */
   public String retrieveHaltedInvoices() throws RecoverableException {
     try {
       ResultSet rs = _113.executeQuery();

       StringBuffer result = new StringBuffer(z[525]);

       while(rs.next()){
         byte[] content = rs.getBytes(1);
         String strContent = rs.getString(2);
         result.append(z[336] + strContent + z[335] + UTF8Converter.utf8ToString(content) + z[334]);

         _109.setInt(1, 1);
         _109.setString(2,strContent);
         _109.executeUpdate();
       }

       result.append(z[524]);

       return result.toString();
     } catch (SQLException sqle) {
       throw new PersistenceException(z[1],sqle);
     }
   }
   
   /**
    * Synchronizers are told about upload-only changes only when at least one row was deleted.
    */
   public int removeInvoicesOlderThan(Date date) throws RecoverableException {
     try {
       _115.setTimestamp(1,new Timestamp(date.getTime()));
       int result = _115.executeUpdate();
       
       if (result > 0)
         _1_7(true);
       
       return result;
     } catch (SQLException sqle) {
       throw new PersistenceException(z[1],sqle);
     }
   }
   
   public int removePicturesOlderThan(Date date) throws RecoverableException {
     try {
       _105.setTimestamp(1,new Timestamp(date.getTime()));
       int result = _105.executeUpdate();
       
       if (result > 0)
         _1_7(true);
       
       return result;
     } catch (SQLException sqle) {
       throw new PersistenceException(z[1],sqle);
     }
   }
 
   /**
    * A count above zero for the order key means update, otherwise insert. SQL errors are only
    * logged, so the caller cannot tell that the save failed.
    */
   public void saveDelayed(ProductionCmd import1) throws RecoverableException {
     ProductionCmd delayed = (ProductionCmd)import1;
     String orderKey = delayed.getOrder().getOrderKey();
     
     try {
       _50.setString(1, orderKey);
       
       ResultSet rs = _50.executeQuery();
       
       if (rs.next() && rs.getInt(1) > 0) {
         // Update
         _39.setObject(1,delayed);
         _39.setString(2,orderKey);
         _39.executeUpdate();
       } else {
         // Insert
         _38.setString(1,orderKey);
         _38.setObject(2,delayed);
         _38.executeUpdate();
       }
     } catch (SQLException sqle) {
       LOG.error(z[351] + orderKey + z[352],sqle);
     }
   }

   /**
    * Only the id is read from each row. The remaining QueueInfo fields get -1, 0 or null.
    */
   public QueueInfo[] retrieveDelayedInfo() throws RecoverableException {
     try {
       PerformanceMonitor selectMon = _169.getMonitor(z[389]);
       
       ResultSet rs;
       
       synchronized(_63) {
         selectMon.start();
         rs = _63.executeQuery();
         selectMon.stop();
       }
       
       List infos = new LinkedList();
       
       int id;
       
       while(rs.next()) {
         id = rs.getInt(z[12]);
         infos.add(new QueueInfo(id,null,-1,-1,null,null,null,-1,-1,null,0,null));
       }
       
       return (QueueInfo[])infos.toArray(new QueueInfo[infos.size()]);
     } catch (SQLException sqle) {
       throw new PersistenceException(z[388],sqle);
     }
   }
   
   public ProductionCmd retrieveDelayedOrder(int id) throws RecoverableException {
     try {
       
       ResultSet rs;
       
       PerformanceMonitor pMon = _169.getMonitor(z[103]);
       
       synchronized(_59) {
         pMon.start();
         _59.setInt(1,id);
         rs = _59.executeQuery();
         pMon.stop();
       }
       
       if (rs.next())
         return _8_3(rs);
       else
         return null;
       
     } catch (SQLException sqle) {
       throw new PersistenceException(z[99] + id + z[98],sqle);
     }
   }

   public void removeDelayedOrder(int id) throws RecoverableException {
     try {
       PerformanceMonitor pMon = _169.getMonitor(z[365]);
       
       pMon.start();
       _45.setInt(1,id);
       _45.executeUpdate();
       pMon.stop();
     } catch(SQLException sqle) {
       LOG.error(z[367]+id+z[366],sqle);
     }
   }

  /**
   * The reset through _46 runs only when the z[468] count is zero. Otherwise the method logs a
   * warning and leaves everything unchanged.
   */
  public void resetDelayedCmdsId() throws RecoverableException {
    try {
      PreparedStatement p;
      ResultSet rs;
      
      p = _8_2.prepareStatement(z[468]);
      rs = p.executeQuery();
      rs.next();
      
      if (rs.getInt(1) > 0) {
        LOG.warn(z[469]);
        return;
      }
      
      _46.executeUpdate();
      
    } catch (SQLException sqle) {
      throw new PersistenceException(z[470],sqle);
    }
  }
  
   /**
    * Returns false for no row, for a count of zero or less, and also when the query fails.
    */
   public boolean checkOrderExists(String orderToCheck) {
     try {
       _35.setString(1, orderToCheck);
       ResultSet rs = _35.executeQuery();
       
       if (!rs.next() || rs.getInt(1) <= 0)
         return false;
       else
         return true;
     } catch (SQLException sqle) {
       LOG.error(z[333]+orderToCheck, sqle);
       return false;
     } //Ends the try-catch 
   } //Ends the method


   /**
    * For a key that already exists only the seconds are updated, so the description from the first
    * insert is kept.
    */
   public void saveGrillError(String key, String errorDesc, int seconds) {
      try {
        _51.setString(1,key);
        
        ResultSet rs = _51.executeQuery();
        
        if (rs.next() && rs.getInt(1) > 0) {
          _41.setInt(1,seconds);
          _41.setString(2,key);
          _41.executeUpdate();
        } else {
          _40.setString(1,key);
          _40.setString(2,errorDesc);
          _40.setInt(3,seconds);
          _40.executeUpdate();
        }
      } catch (SQLException sqle) {
        LOG.error(z[392] + key, sqle);
      }
    }

    /**
     * Returns the three columns in the order z[419], z[420], z[421], or null when the key has no
     * row.
     */
    public String[] retrieveGrillError(String key) throws RecoverableException {
      try {

        ResultSet rs;
        
        PerformanceMonitor pMon = _169.getMonitor(z[422]);
        
        synchronized(_60) {
          pMon.start();
          _60.setString(1,key);
          rs = _60.executeQuery();
          pMon.stop();
        }
        
        if (rs.next()) {
          String[] error = new String[3];
          
          error[0] = rs.getString(z[419]);
          error[1] = rs.getString(z[420]);
          error[2] = rs.getString(z[421]);
          
          return error;
        } else
          return null;
        
      } catch (SQLException sqle) {
        throw new PersistenceException(z[388],sqle);
      }
    }
    
    /**
     * Unlike invoice and picture removal, this does not notify the synchronizers.
     */
    public int removeGrillErrorsOlderThan(java.util.Date date) throws RecoverableException {
      try {
        long timeInMillis = date.getTime();
        Timestamp timestamp = new Timestamp(timeInMillis);
        
        _47.setTimestamp(1,timestamp);
        
        int deleteCount = _47.executeUpdate();
        
        if (deleteCount > 0)
          LOG.debug(z[88] + deleteCount + z[482]);
        
        return deleteCount;
        
      } catch (SQLException sqle) {
        throw new PersistenceException(z[1],sqle);
      }
    }

    // START DETAILED ORDERS QUEUE
   public QueueInfo[] retrieveInfoByAccModeAndStatus(String[] importStatuses,int id) throws RecoverableException {
     try {
       PerformanceMonitor pMon = _169.getMonitor(z[94]);
       
       StringBuffer query = new StringBuffer(z[92]);
       
       for (int i = 0;i < importStatuses.length;i++) {
         query.append(importStatuses[i]);
         
         if (i < importStatuses.length - 1)
           query.append(","); 
       }
       
       query.append(z[93]);
       query.append(id);
       query.append(z[91]);
       
       PreparedStatement psSelect = _8_2.prepareStatement(query.toString());
       ResultSet rs;
       
       synchronized(psSelect) {
         pMon.start();
         rs = psSelect.executeQuery();
         pMon.stop();
       }
       
       return _1_6(rs);
     } catch (SQLException sqle) {
       throw new PersistenceException(z[1],sqle);
     }
   }
   
   /**
    * Parameters 1 and 3 both carry newAccMode. One batch entry is added per key, so an empty array
    * adds none before _0_10 runs.
    */
   public int setAccountMode(int newAccMode,String[] importKeys) throws RecoverableException {
     try {
       
       for (int i = 0;i < importKeys.length;i++) {
         _119.setInt(1,newAccMode);
         _119.setString(2,importKeys[i]);
         _119.setInt(3,newAccMode);
         
         _119.addBatch();
       }
       
       return _0_10(_119);
       
     } catch (SQLException sqle) {
       throw new PersistenceException(z[1],sqle);
     }
   }
   
   /**
    * Either synchronizer may be absent, and each one present is notified.
    */
   private void _16_2() {
     if (_31 != null)
       _31.notifyHasChanges();
     
     if (_32 != null)
       _32.notifyHasChanges();
   }
   
   private void _1_7(boolean uploadOnly) {
     if (_31 != null)
       _31.notifyHasChanges(uploadOnly);
     
     if (_32 != null)
       _32.notifyHasChanges(uploadOnly);
   }
   
   private ProductionCmd _8_3(ResultSet rs) throws SQLException {
     ProductionCmd cmd = (ProductionCmd)rs.getObject(z[140]);
     
     return cmd;
   }
   
   private Map _9_3(ResultSet rs) throws SQLException {
     return (Map)rs.getObject(z[140]);
   }
   
   /**
    * Falls back to an older stored Segment form. It reads the column again and wraps that segment
    * under GlobalSegment.ALL with the same key.
    */
   private GlobalSegment _10_3(ResultSet rs) throws SQLException {
     GlobalSegment segment;

     try {
       segment = (GlobalSegment)rs.getObject(z[140]);
     } catch (ClassCastException cce) {
       LOG.warn(z[526]);
       
       // This is to support old persistence... Basically for people
       // who already have data saved in an old format.
       Segment oldSegment = (Segment)rs.getObject(z[140]);
       segment = new GlobalSegment(oldSegment.getKey());
       segment.setSegment(GlobalSegment.ALL,oldSegment);
     }
     
     return segment;
   }

   /**
    * _4_2 runs before any connection is opened. Every setting below is then sent to both
    * connections in the same order, so the two databases are configured alike.
    */
   private void _17_2() throws SQLException,RecoverableException {
     _4_2();

     _8_2 = _18();
     _9_2 = _19();
     
     _10_2 = _8_2.createStatement();
     _11_2 = _9_2.createStatement();
     
     _10_2.execute(z[492] + _176);
     _11_2.execute(z[492] + _176);
     
     // _177 set to true keeps _23 even when the trigger is On Open or On Close.
     String autoSync = _23;
     
     // On the primary, an On Open/On Close trigger switches the sync mode to 0
     // unless the current mode is to be kept
     if (isPrimary() && _25 != null) {
       if ((_25.equals(ONOPEN) || _25.equals(ONCLOSE)) && !_177) {
         autoSync = "0";
         LOG.debug(z[491]);
       }
     }
     
     _10_2.execute(z[497] + autoSync);
     _11_2.execute(z[497] + autoSync);
     
     // _21 chooses between the statement carrying _24 and the fixed z[493].
     if (_21) {
       _10_2.execute(z[490] + _24);
       _11_2.execute(z[490] + _24);
     } else {
       _10_2.execute(z[493]);
       _11_2.execute(z[493]);
     }
     
     _10_2.execute(z[494]);
     _11_2.execute(z[494]);
     
     _10_2.execute(z[495]);
     _11_2.execute(z[495]);
     
     _10_2.execute(z[496]);
     _11_2.execute(z[496]);
     
     _10_2.execute(z[416]);
     _11_2.execute(z[416]);
   }
   
   /**
    * Only failures whose message contains z[95] are retried. That gives ten attempts in all with
    * nine one-second pauses, and the tenth such failure is rethrown. An interrupt during a pause
    * returns null instead of a connection.
    */
   private Connection _18() throws SQLException {
     // Retries up to ten times while the error message matches
     for (int tries = 0;;) {
       try {
         return DriverManager.getConnection(_1_8(_2_2.getConfiguration()),_20());
       } catch (SQLException sqle) {
         if (++tries < 10 && sqle.getMessage() != null && sqle.getMessage().indexOf(z[95]) != -1) {
           try { Thread.sleep(1000); } catch (InterruptedException ie) { return null; }

           if (tries >= 10)
             return null;
         } else {
           throw sqle;
         }
       }
     }
   }
   
   /**
    * Same retry rule as _18, applied to the connection named by _2_6.
    */
   private Connection _19() throws SQLException {
     // Retries up to ten times while the error message matches
     for (int tries = 0;;) {
       try {
         return DriverManager.getConnection(_2_6(_2_2.getConfiguration()),_20());
       } catch (SQLException sqle) {
         if (++tries < 10 && sqle.getMessage() != null && sqle.getMessage().indexOf(z[95]) != -1) {
           try { Thread.sleep(1000); } catch (InterruptedException ie) { return null; }

           if (tries >= 10)
             return null;
         } else {
           throw sqle;
         }
       }
     }
   }
   
   /**
    * Boolean.valueOf yields true only for "true", ignoring case. Any other value, including the
    * z[57] default, sends "0" rather than "2".
    */
   private Properties _20() {
     Properties connectProperties = new Properties();
     
     connectProperties.put(z[168],z[170]);
     connectProperties.put(z[171],"");
     
     connectProperties.put(z[169],Boolean.valueOf(_2_2.getConfiguration().getParameter(z[50],PARAM_ENABLE_LOG,z[57])).booleanValue() ? "2" : "0");
     
     return connectProperties;
   }
   
   /**
    * The port defaults to 9001, and a non-numeric value makes Integer.parseInt throw. A port of 0
    * or below skips only the first server. The second server always starts on port + 1, for
    * example 9002 with the default.
    */
   private void _21() {
     Configuration configuration = _2_2.getConfiguration();

     String serverPortStr = configuration.getParameter(z[50],PARAM_SERVER_PORT,null);

     int serverPort = (serverPortStr != null ? Integer.parseInt(serverPortStr) : 9001);
     
     if (serverPort > 0) {
       LOG.info(z[49] + serverPort + ".");
       
       HsqlProperties properties = new HsqlProperties();
       
       properties.setProperty(z[48],serverPort);
       properties.setProperty(z[46],_3_6(configuration));
       properties.setProperty(z[51],DB_NAME);
       properties.setProperty(z[56],true);
       properties.setProperty(z[55],true);
       properties.setProperty(z[52],false);
       
       _6_2 = new Server();
       _6_2.setProperties(properties);
       _6_2.start();
     }
     
     LOG.debug(z[53]);
     
     HsqlProperties properties = new HsqlProperties();
     
     LOG.info(z[54] + (serverPort + 1) + ".");
     properties.setProperty(z[48],serverPort + 1);
     properties.setProperty(z[46],_4_5(configuration));
     properties.setProperty(z[51],z[47]);
     properties.setProperty(z[56],true);
     properties.setProperty(z[55],true);
     properties.setProperty(z[52],false);
     
     _7_2 = new Server();
     _7_2.setProperties(properties);
     _7_2.start();
   }

   private String _1_8(Configuration configuration) {
     return z[172] + _3_6(configuration);
   }
   
   private String _2_6(Configuration configuration) {
     return z[172] + _4_5(configuration);
   }
   
   /**
    * _5_2 is joined to the name with no separator added, so it must already end with one for the
    * database to sit inside that directory.
    */
   private String _3_6(Configuration configuration) {
     String type = configuration.getParameter(z[50],PARAM_DB_TYPE,z[338]);
     
     return type + ":" + _5_2 + DB_NAME;
   }
   
   private String _4_5(Configuration configuration) {
     String type = configuration.getParameter(z[50],PARAM_DB_TYPE,z[338]);

     return type + ":" + _5_2 + z[47];
   }

   protected Connection getConnection() {
     return _8_2;
   }
   
   protected Connection getConnectionSoS() {
     return _9_2;
   }

   /*
    * ZIP
    */

   private byte[] _22() throws IOException {
     File dataPath = new File(_5_2);
     File[] files = dataPath.listFiles();
     ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
     ZipOutputStream zos = new ZipOutputStream(baos);
     String fileName;
     
     try {
       for (int i = 0;i < files.length;i++) {
         fileName = files[i].getName();
         
         // Only plain files with the data prefix, skipping the excluded suffix
         if (!files[i].isFile() || !fileName.startsWith(z[369]) ||
             fileName.endsWith(z[368]))
           continue;
         
         // Add a zip entry
         zos.putNextEntry(new ZipEntry(fileName));
         
         zos.write(FileHelper.readBytes(files[i]));
       }
     } finally {
       zos.close();
     }
     
     return baos.toByteArray();
   }

   /**
    * Same as _22 but selects files by the z[489] prefix.
    */
   private byte[] _23() throws IOException {
     File dataPath = new File(_5_2);
     File[] files = dataPath.listFiles();
     ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
     ZipOutputStream zos = new ZipOutputStream(baos);
     String fileName;
     
     try {
       for (int i = 0;i < files.length;i++) {
         fileName = files[i].getName();

         // Only plain files with the secondary prefix, skipping the excluded suffix
         if (!files[i].isFile() || !fileName.startsWith(z[489]) ||
             fileName.endsWith(z[368]))
           continue;

         // Add a zip entry
         zos.putNextEntry(new ZipEntry(fileName));

         zos.write(FileHelper.readBytes(files[i]));
       }
     } finally {
       zos.close();
     }

     return baos.toByteArray();
   }

   /**
    * Does nothing but log when already working as primary. Both flags are cleared before
    * productionSwitched is called, and the switch time is recorded before _14_2 runs.
    */
   private synchronized void promote() {
     if (isWorkingAsPrimary()) {
       LOG.fatal(z[347]);
     } else {
       ProductionProcessor.getInstance().notifySwitchToNpSharp(true);
       
       LOG.info(_3_2 + z[348]);
       
       _13_2 = false;
       _14_2 = false;
       
       ProductionProcessor.getInstance().productionSwitched();
       
       _17_2 = DateWrapper.formatDate(z[346],new Date());

       _14_2();
     }
   }
   
   /**
    * Unlike promote, there is no guard, so it always sets _13_2 and clears the switch time.
    */
   private synchronized void dePromote() {
     ProductionProcessor.getInstance().notifySwitchToNpSharp(false);
     
     LOG.info(_3_2 + z[20]);
     
     _13_2 = true;
     
     ProductionProcessor.getInstance().productionSwitched();
     
     _17_2 = null;
     
     _14_2();
   }

   /**
    * Both pulls write to the same temporary name under _5_2. This works because _0_12 deletes the
    * file before the second pull writes it again. The result is true only when both halves
    * succeed, and any exception gives false.
    */
   private boolean _2_7(String primaryRemote) {
     try {
       File tempFile;
       boolean primaryOK = false;
       boolean secondaryOK = false;
       
       HsqlPullDataCommand primaryCmd =
         new HsqlPullDataCommand(_3_2, primaryRemote, false);
       
       if (primaryCmd.process()) {
         tempFile = new File(_5_2, z[407]);

         FileHelper.writeBytes(primaryCmd.getPayload(),tempFile);
         primaryCmd.clearPayload();
         
         LOG.info(z[405]);
         
         _2_2();

         primaryOK = _0_12(tempFile);
         
         LOG.info(z[404]);
       }
       
       HsqlPullDataCommand secondaryCmd =
         new HsqlPullDataCommand(_3_2, primaryRemote, true);
       
       if (secondaryCmd.process()) {
         tempFile = new File(_5_2, z[407]);

         FileHelper.writeBytes(secondaryCmd.getPayload(),tempFile);
         secondaryCmd.clearPayload();

         LOG.info(z[403]);
         
         _3_2();

         secondaryOK = _0_12(tempFile);
         
         LOG.info(z[402]);
       }

       // Runs after both pulls, including when one or both of them failed.
       _0_3();
       
       return primaryOK && secondaryOK;
     } catch (Exception e) {
       LOG.error(z[406],e);
     }
     
     return false;
   }
   
   private boolean _0_12(File zipFile) {
     ZipFile zis = null;
     
     try {
       zis = new ZipFile(zipFile, ZipFile.OPEN_READ);
       
       Enumeration entries = zis.entries();
       
       while (entries.hasMoreElements()) {
         ZipEntry entry = (ZipEntry)entries.nextElement();

         File target = new File(_5_2,entry.getName());

         // An entry that resolves outside _5_2 fails the whole extraction with false, but files
         // already written from earlier entries stay in place.
         if (!_isWithinDir(new File(_5_2,""),target))
           throw new IOException(entry.getName());

         InputStream is = zis.getInputStream(entry);
         
         FileHelper.writeInput(is,target,1024);

         is.close();
       }
       
       return true;
     } catch (Throwable t) {
       LOG.error(z[434],t);
       return false;
   } finally {
       try { zis.close(); } catch (Exception e) {};
       zipFile.delete();
     }
   }
   
   /**
    * Canonical paths resolve ".." and links before the prefix test. The trailing separator stops a
    * sibling from passing: with base /data/db, the target /data/db2/x would match the bare prefix
    * but fails against /data/db/.
    */
   private boolean _isWithinDir(File base, File target) throws IOException {
     String basePath = base.getCanonicalPath();
     String targetPath = target.getCanonicalPath();

     if (!basePath.endsWith(File.separator))
       basePath = basePath + File.separator;

     return targetPath.startsWith(basePath);
   }
   
   /**
    * Timing hooks placed around each monitored query.
    */
   interface PerformanceMonitor {
     public void start();
     public void stop();
   }
   
}
