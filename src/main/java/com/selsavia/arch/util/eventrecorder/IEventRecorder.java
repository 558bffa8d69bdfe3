package com.selsavia.arch.util.eventrecorder;

import com.selsavia.arch.datatypes.IEventAdapter;
import com.selsavia.arch.exception.unrecoverable.EventRecordException;

import java.io.IOException;

public interface IEventRecorder extends IEventAdapter {

   // config section and options
   String EVENT_RECORDER_SECTION="EventRecorder";
   String TELOG_PATH_TAG = "path";
   String TELOG_FILE_NAME_TAG = "fileName";

   String TELOG_FILE_NAME_1 = "newpos.1.telog";
   String TELOG_FILE_NAME_1_TMP = "newpos.1.telog.ok";
   String TELOG_FILE_NAME_2 = "newpos.2.telog";
   String TELOG_FILE_NAME_2_TMP = "newpos.2.telog.ok";
   String TELOG_FILE_NAME_BAK = "newpos.bak.telog";
   String TELOG_FILE_NAME_BUSINESSDAY = "telog.zip";

   int RECORD_LENGTH = 512;   

   /**
    * Reads a raw TELOG record for a given sequence number.
    * @param sequenceNumber
    * @return array of bytes containing file representation of the record
    * @throws EventRecordException - if the record cannot be read
    */
   public byte[] read(long sequenceNumber) throws EventRecordException;
   public boolean read(long sequenceNumber, byte[] bytes, int offset) throws EventRecordException;
   public boolean read(long sequenceNumber, byte[] bytes, int offset, int length) throws EventRecordException;

   /**
    * How many rows exist inside log.
    * @return rows count
    */
   public long getRowCount();  
   public long getNextSequence();    
   
   /**
    * Writes a record in the TELOG
    * @param entry
    */
   public void write(IWritableLog entry);

   public void write(byte[] image);

   /**
    * Reinitialize files and caches.
    */
   public void releaseTelog() throws IOException;

   public String getPath();

   /* starts a transaction for telog entries */
   public void beginTransaction();

   /* commits the telog entries written since beginTransaction() */
   public void endTransaction();

   /* rolls back the current transaction */
   public void rollBackTransaction();

   public TElogIterator telogIterator();
   
   public TElogIterator rebuilderIterator();
   
   public boolean discartCorruptedLines(long lastRecord);

   public boolean isEmergencyMode();

}
