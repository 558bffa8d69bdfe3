/*
 * Acts as an event recorder that records nothing: reads return an empty array or false, counts and
 * sequences are zero, and writes, transactions and lifecycle calls do nothing. flush always
 * succeeds, and its iterators walk this same empty recorder. The one method with an effect is
 * closeTelogBusinessDay, which builds a new TlogLongText entity through TELogHandler and commits
 * it.
 */
package com.selsavia.arch.util.eventrecorder;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.unrecoverable.EventRecordException;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.eventlog.IPosEventRecorder;
import com.selsavia.pos.core.eventlog.ITlogSync;
import com.selsavia.pos.core.eventlog.TlogLongText;
import com.selsavia.pos.workflowcmd.TELogHandler;

import java.io.IOException;
import java.util.Map;

public class FakeEventRecorder implements IEventRecorder, IPosEventRecorder, ITlogSync {

   
   public byte[] read(long sequenceNumber) throws EventRecordException {
      return new byte[0];
   }

   public long getRowCount() {
      return 0;
   }

   public long getNextSequence() {
      return 0;
   }

   public void write(IWritableLog entry) {
      return;
   }

   public void write(byte[] entry) {
      return;
   }

   public void releaseTelog() throws IOException {
      return;
   }

   public String getPath() {
      return "";
   }

   public void beginTransaction() {
      return;
   }

   public void endTransaction() {
      return;
   }

   public void rollBackTransaction() {
      return;
   }

   public void onInitialize(Map config) throws RecoverableException {
      return;
   }

   public void onFinalize() throws RecoverableException {
      return;
   }

   public boolean read(long sequenceNumber, byte[] buffer, int offset)
         throws EventRecordException {
      return false;
   }

   public boolean read(long sequenceNumber, byte[] buffer, int offset,
         int length) throws EventRecordException {
      return false;
   }

   public TElogIterator telogIterator() {
      // The flag passed to TElogIterator is false here and true in rebuilderIterator; both
      // iterators read from this recorder, which holds no rows.
      return new TElogIterator(this, false);
   }

   public TElogIterator rebuilderIterator() {
      return new TElogIterator(this, true);
   }

   public boolean isEmergencyMode() {
      return false;

   }

   /**
    * Builds a fresh record of kind 28 from TELogHandler, fills its text data from tlogData and
    * commits that new record through CoreEntityHelper; tlogData itself is not committed.
    */
   public void closeTelogBusinessDay(TlogLongText tlogData) throws EventRecordException {
      TlogLongText tlog = (TlogLongText) TELogHandler.create(28);
      tlog.setTlogTextData(tlogData.getStoreId());
      tlog.setTlogTextData(tlogData.getTlogTextData());
      CoreEntityHelper.commit(tlog);
   }

   public void setOutOfSync(long sequence) {
   }

   public void start() {
   }

   public void stopDaemon() {
   }

   public void dayBegin() {
   }

   public void updateLastRow(long rowIndex) {
   }

   /**
    * Reports success for any row index even though nothing is stored.
    */
   public boolean flush(long rowIndex) {
      return true;
   }

   /**
    * Always reports that no lines were discarded.
    */
   public boolean discartCorruptedLines(long sequenceNumber) {
      return false;
   }
}
