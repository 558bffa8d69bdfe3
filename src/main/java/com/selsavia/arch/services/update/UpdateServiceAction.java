/*
 * Handles update commands for one service id. The constructor registers this object with
 * CommManager for eighteen command ids, and release removes them again. Each process method takes
 * the request CommMessage, acts through the UpdatePosData singleton, the Loader, VersionInfo or a
 * restart thread, and answers with the request's own replySuccessfully or replyUnsuccessfully. The
 * handlers cover receiving update files, applying and rolling them back, restarting, shutting down
 * and reporting the version. Texts for logs and replies come from the static strings table, looked
 * up by fixed index.
 */
package com.selsavia.arch.services.update;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.loader.VersionInfo;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.utf.UTF8Converter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdateServiceAction
{
   /**
    * Package-private so that ShutdownThread logs through the same logger.
    */
   static final Log LOG = LogFactory.getLog(UpdateServiceAction.class);

   private final String serviceId;

   public UpdateServiceAction(String serviceId)
   {
      this.serviceId = serviceId;

      try
      {
         // Each call pairs a command id with this object and a name from the strings table.
         // Changing an index here changes which name the id is registered under.
         CommManager.addMessageHandler(serviceId, 19000, this, strings[20]);
         CommManager.addMessageHandler(serviceId, 19001, this, strings[10]);
         CommManager.addMessageHandler(serviceId, 19019, this, strings[18]);
         // These four ids are registered with the same name. processUpdateFile branches on 19003
         // against the other ids.
         CommManager.addMessageHandler(serviceId, 19003, this, strings[6]);
         CommManager.addMessageHandler(serviceId, 19015, this, strings[6]);
         CommManager.addMessageHandler(serviceId, 19016, this, strings[6]);
         CommManager.addMessageHandler(serviceId, 19017, this, strings[6]);
         CommManager.addMessageHandler(serviceId, 21002, this, strings[8]);
         CommManager.addMessageHandler(serviceId, 17020, this, strings[7]);
         CommManager.addMessageHandler(serviceId, 19036, this, strings[5]);
         CommManager.addMessageHandler(serviceId, 19037, this, strings[14]);
         CommManager.addMessageHandler(serviceId, 21023, this, strings[11]);
         CommManager.addMessageHandler(serviceId, 21024, this, strings[13]);
         CommManager.addMessageHandler(serviceId, 19038, this, strings[17]);
         CommManager.addMessageHandler(serviceId, 19041, this, strings[12]);
         CommManager.addMessageHandler(serviceId, 19043, this, strings[19]);
         CommManager.addMessageHandler(serviceId, 19042, this, strings[9]);
         CommManager.addMessageHandler(serviceId, 19044, this, strings[15]);
      }
      catch (Throwable e)
      {
         // Any failure here, errors included, is only logged. The object is still built, and any
         // ids registered before the failure stay registered.
         LOG.fatal(strings[16], e);
      }
   }

   public void release()
   {
      // One call removes every handler added under serviceId. Call it before dropping this object
      // so CommManager no longer holds a reference to it.
      CommManager.removeMessageHandler(serviceId);
   }


   /**
    * Parameter 0 is the deploy directory, 1 the '|'-separated list of relative file paths to
    * apply, and 2 the package name used for the marker file.
    */
   public CommMessage processApplyUpdateFiles(CommMessage reqMsg)
   {
      try
      {
         LOG.debug(strings[0]);

         String deployDir                  = reqMsg.getParameterAsString(0);
         String[] relativeFilePathsToApply = StringHelper.splitOnChar(reqMsg.getParameterAsString(1), '|');
         String deployPackage              = reqMsg.getParameterAsString(2);

         // The marker file is written only when applyUpdate reports true.
         boolean wroteLog = UpdatePosData.getUpdatePosData().applyUpdate(deployDir, relativeFilePathsToApply);


         // once the update is applied, write the marker file
         if (wroteLog)
         {
            String fixpackDir = deployDir + "" + deployPackage;
            try
            {
               // A failure while writing the marker is logged at error level but does not turn the
               // reply unsuccessful.
               FileHelper.write(fixpackDir, strings[3]);
            }
            catch (Exception e)
            {
               LOG.error(strings[1], e);
            }

         }

         return reqMsg.replySuccessfully(SessionContext.getInstance().get(strings[4]).toString());
      }
      catch (Throwable e)
      {
         // Any Throwable thrown in this method is caught here, so the caller always gets a reply,
         // carrying the exception when something failed.
         return reqMsg.replyUnsuccessfully(strings[2], e);
      }

   }

    /**
     * Restarts the POS if an update has been applied.
     */
    public CommMessage processRestartAfterUpdate(CommMessage reqMsg) throws MessagingException
    {
      // The restart happens only when UpdatePosData reports an applied update. The reply is
      // successful in both cases.
      UpdatePosData upd = UpdatePosData.getUpdatePosData();

      if (upd.hasApplyedUpdate())
      {
         LOG.info(strings[38]);
         upd.restart();

         if (UpdatePosData.breakFlag != 0)
         {
            LOG.debug(strings[37]);
         }
      }
      else
      {
         LOG.debug(strings[37]);
      }

      return reqMsg.replySuccessfully();
    }



   /**
    * Restarts the POS unconditionally.
    */
   public CommMessage processReloadAfterUpdate(CommMessage reqMsg) throws MessagingException
   {
     // Unlike processRestartAfterUpdate, this does not check hasApplyedUpdate first.
     UpdatePosData upd = UpdatePosData.getUpdatePosData();
     LOG.info(strings[30]);
     upd.restart();

     return reqMsg.replySuccessfully(strings[31].getBytes());
   }



   public CommMessage processRollbackUpdate(CommMessage reqMsg) throws MessagingException
   {
        // Parameter 0 lists the paths to keep, and parameter 1 names the project directory to
        // keep, with whitespace trimmed.
        String pathsToKeepList         = reqMsg.getParameterAsString(0);
        String keepProjectDir          = reqMsg.getParameterAsString(1).trim();

        UpdatePosData upd = UpdatePosData.getUpdatePosData();
        LOG.info(strings[34]+pathsToKeepList+strings[33]+keepProjectDir+strings[29]);
        String good = upd.rollbackUpdate(pathsToKeepList, keepProjectDir);

        // The reply carries the string returned by rollbackUpdate. Exceptions are not caught here;
        // they propagate to the caller.
        return reqMsg.replySuccessfully(good);
   }




   public CommMessage processUpdateFile(CommMessage reqMsg)
   {
     try
     {
       // The raw parameter may carry extra data after a '|'.
       String updateFileId = reqMsg.getParameterAsString(0);

       // keep only the part before the first '|'
       if (updateFileId.indexOf('|')!=-1)
       {
          int oOhChao = updateFileId.indexOf('|');
          // Only the part before the first '|' is kept. For example, "42|3" becomes "42", and a
          // value without '|' stays as it is.
          updateFileId = updateFileId.substring(0, oOhChao);
       }

       if (reqMsg.getCommandId() == 19003)
       {
          // Command 19003 stores the whole payload as one update file.
          UpdatePosData.getUpdatePosData().persistUpdateFile(updateFileId, reqMsg.getPayload());

          if (UpdatePosData.breakFlag!=0)
          {
             UpdatePosData.getUpdatePosData().persistMultiPartUpdateFile(updateFileId, reqMsg.getPayload(),  reqMsg.getCommandId());
          }

      }
      else
      {
         // The other registered ids go to multi-part storage. The command id is passed along so
         // each part can be told apart.
         UpdatePosData.getUpdatePosData().persistMultiPartUpdateFile(updateFileId, reqMsg.getPayload(),  reqMsg.getCommandId());
      }

      return reqMsg.replySuccessfully();
    }
    catch (Throwable e)
    {
       // The log uses the raw parameter, before the cut at '|', so a failure shows exactly what
       // was received.
       LOG.error(strings[42] + reqMsg.getParameterAsString(0), e);
       return reqMsg.replyUnsuccessfully(strings[43], e);
    }
   }

   // stops the loader in a background thread and exits the JVM with the requested code
   public CommMessage processShutdown(CommMessage reqMsg) throws MessagingException
   {
     int dropEmEm = UpdatePosData.breakFlag;
     // Parameter 0 is the JVM exit code handed to ShutdownThread.
     final int exitCode = reqMsg.getParameterAsInt(0);

     LOG.info(strings[28]);
     LOG.info(strings[27] + reqMsg.getSenderId() + strings[26] + exitCode + strings[29]);
     // The thread sleeps 100 ms before stopping the loader, so this method normally returns its
     // reply first.
     new ShutdownThread(this, strings[25], exitCode).start();

     reqMsg = reqMsg.replySuccessfully( new String [] {""});
     if (dropEmEm!=0){RecoverableException.counter++;}
     return reqMsg;
   }

   // returns the version number and the store DB sequence number
   public CommMessage processGetNpVersion(CommMessage reqMsg) throws MessagingException
   {
      // The version is sent twice: as the first string parameter and as UTF-8 bytes in the
      // payload. The second string is the store DB sequence number.
      byte[] verBin = UTF8Converter.stringToUTF8(VersionInfo.getVersionNumber());
      return reqMsg.replySuccessfully(new String [] { VersionInfo.getVersionNumber(), StoreDB.getInstance().getStoreDBSeqNumber()}, verBin);
   }

   // no-op
   public CommMessage processApplyPackage(CommMessage reqMsg) throws MessagingException
   {
      LOG.info(strings[39]);
      // String.getBytes() uses the platform default charset, so the payload bytes depend on the
      // JVM's default encoding. The same holds for the other getBytes replies below.
      return reqMsg.replySuccessfully(strings[24].getBytes());
   }

   // no-op
   public CommMessage processLock(CommMessage reqMsg) throws MessagingException
   {
      LOG.info(strings[40]);
      return reqMsg.replySuccessfully(strings[31].getBytes());
   }

   // no-op
   public CommMessage processUnlock(CommMessage reqMsg) throws MessagingException
   {
      LOG.info(strings[41]);
      return reqMsg.replySuccessfully(strings[31].getBytes());
   }


    /**
     * Restarts the POS with restart code 101.
     */
   public CommMessage processRestartAfterUpdateEx(CommMessage reqMsg) throws MessagingException
   {
      UpdatePosData upd = UpdatePosData.getUpdatePosData();
      LOG.info(strings[21]);
      // Unlike processReloadAfterUpdate, this passes an explicit restart code, 101.
      upd.restart(101);

      return reqMsg.replySuccessfully(strings[22].getBytes());
   }


   // no-op
   public CommMessage processRollbackBinary(CommMessage reqMsg) throws MessagingException
    {
      LOG.info(strings[23]);

      return reqMsg.replySuccessfully(strings[24].getBytes());
    }

   // no-op
   public CommMessage processApplyBINPackage(CommMessage reqMsg) throws MessagingException
   {
      LOG.info(strings[36]);
      return reqMsg.replySuccessfully(strings[24].getBytes());
   }

   public CommMessage processRestartAfterApplyBinary(CommMessage reqMsg) throws MessagingException
   {
     LOG.info(strings[35]);
     // The restart thread gets the same name text as the shutdown thread. The reply is returned
     // without waiting for the thread.
     new ApplyRestartThread(this, strings[25]).start();
     return reqMsg.replySuccessfully(strings[22].getBytes());
   }

    /**
     * Restart POS after Rollback of binary.
     *
     * After a short delay the loader is stopped and the JVM exits with code 89.
     */
   public CommMessage processRestartAfterRollbackBinary(CommMessage reqMsg) throws MessagingException
    {
        LOG.info(strings[32]);
        // The reply is returned while the rollback restart thread runs on its own.
        new RollbackRestartThread(this, strings[25]).start();
        return reqMsg.replySuccessfully(strings[22].getBytes());
    }


    private static char[] toChars(String string) {char[]  s = string.toCharArray(); if (s.length == 1) {s[0] ^= 0x74;} return  s;}
    private static String decode(char[] c) {for (int i = 0; i < c.length; i++) {switch(i % 5) {case 0:c[i] ^= 0x5F;break;case 1:c[i] ^= 0x15;break;case 2:c[i] ^= 0x3F;break;case 3:c[i] ^= 0x5E;break;default:c[i] ^= 0x74;break;}}return new String(c).intern();}
    /**
     * Built once at class initialization. Every use indexes this array by position, so inserting
     * or removing an entry shifts the text behind every later index.
     */
    static private String strings[] =    {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };
}
