/*
 * Holds one TELOG record as a fixed 512-byte, space-padded buffer with fields at fixed offsets.
 * When a value or a parsed image spans several lines, it links further records through next.
 * Subclasses write fields with the addLogEntry overloads, which carry an over-long value into the
 * same field of the following linked entries and create those entries by reflection on the
 * subclass's int constructor. getBytes calls updateHeader on each line to stamp the store id, line
 * number, line count and, last, a CRC over the bytes before it. parse loads raw records back into
 * a chain, checks each CRC with assertCRC and then calls afterParsing. The static onRebuild flag
 * must be set before constructing entries that parse will fill, because it makes the constructor
 * skip blank-filling the buffer and stamping the current date and time.
 */
package com.selsavia.arch.util.eventrecorder;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.exception.unrecoverable.EventRecordException;
import com.selsavia.arch.util.crc.CrcManager;
import com.selsavia.arch.util.types.NumberParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Field layout by offset: sequence 0–7, date 16–23, time 24–29, type 54–56, log version 58–60, POS
 * version 61–64, store id 65–72, line number 84–86, line count 87–89, build 90–93, milliseconds
 * 94–96, CRC 501–508, terminator 509, line separator 510–511.
 */
public abstract class AbstractTELOGEntry implements IWritableLog {
   private final static Log LOG;
   
   /**
    * A stored CRC equal to this value makes assertCRC accept the record without verifying any
    * checksum.
    */
   private final static int CRC_MASK = 33719510;

   private final static String LINE_SEPARATOR;

   /**
    * SimpleDateFormat keeps mutable state, so every use of these shared instances is synchronized
    * on the instance itself.
    */
   private final static SimpleDateFormat DATE_TIME_FORMAT;
   private final static SimpleDateFormat DATE_FORMAT;
   private final static SimpleDateFormat TIME_FORMAT;
  

   /**
    * Shared by all entries: while it is true, the constructor leaves the buffer and the date, time
    * and millisecond fields untouched, so parse and the lazy getters supply them.
    */
   private static boolean onRebuild = false;

   /**
    * The singly-linked pointer to the next entry.
    */
   AbstractTELOGEntry next = null;

   /**
    * 1-based position of this entry in its chain; nextOrCreate and addEntry set a successor to
    * this value plus one, and updateHeader writes it into the line-number field.
    */
   private int multiLogLine = 1;

   private int type;

   
   private String date;
   private String time;
   private String millisecond;
   private int logVersion = 6;
   private long posVersion = -1;
   private int buildNumber = -1;
   private String storeId;

   /**
    * Record image; its length matches IEventRecorder.RECORD_LENGTH, which parse relies on when it
    * copies one record into each entry.
    */
   final byte[] logentry = new byte[512];

   public final static int INTEGER_SIZE = 3;

   public final static int TERMINATOR_POSITION = 509;

   public final static int TERMINATOR_SIZE = 1;

   protected final static int DATE_POSITION = 16;
   protected final static int DATE_SIZE = 8;

   protected final static int TIME_POSITION = 24;
   protected final static int TIME_SIZE = 6;

   private final static int LOG_VERSION_POSITION = 58;
   private final static int LOG_VERSION_SIZE = 3;

   private final static int POS_VERSION_POSITION = 61;
   private final static int POS_VERSION_SIZE = 4;

   private final static int LOG_TYPE_POSITION = 54;
   private final static int LOG_TYPE_SIZE = 3;


   private final static int LINE_SEPARATOR_POSITION = 510;
   private final static int LINE_SEPARATOR_SIZE = 2;
   
   private final static int STORE_ID_POSITION = 65;
   private final static int STORE_ID_SIZE = 8;

   private final static int MULTI_LINE_POSITION = 84;
   private final static int MULTI_LINE_SIZE = 3;

   private final static int MULTI_LINE_COUNT_POSITION = 87;
   private final static int MULTI_LINE_COUNT_SIZE = 3;

   private final static int POS_BUILD_POSITION = 90;
   private final static int POS_BUILD_SIZE = 4;

   private final static int MILLISECONDS_POSITION = 94;
   private final static int MILLISECONDS_SIZE = 3;

   private final static int CRC_POSITION = 501;
   private final static int CRC_SIZE = 8;

   /**
    * The timestamp is formatted once and cut into date (chars 0–7), time (8–13) and milliseconds
    * (14–16), so all three come from the same instant.
    */
   public AbstractTELOGEntry(final int type) {
      super();
      this.type = type;
      //not call this code during rebuild process
      if (!onRebuild) {
         // Blank-fills first so that fields never written read back as empty through
         // trimmedLength.
         Arrays.fill(this.logentry, (byte)' ');
         final String now;
         synchronized (DATE_TIME_FORMAT) {
            now = DATE_TIME_FORMAT.format(new Date());
         }
         
         this.date = now.substring(0, 8);
         this.time = now.substring(8,14);
         this.millisecond = now.substring(14,17);
         
         addLogEntry(DATE_POSITION, DATE_SIZE, date);//16
         addLogEntry(TIME_POSITION, TIME_SIZE, time);//24
         addLogEntry(MILLISECONDS_POSITION, MILLISECONDS_SIZE, millisecond);//94
         
         addLogEntry(LOG_VERSION_POSITION, LOG_VERSION_SIZE, logVersion);
         addLogEntry(LOG_TYPE_POSITION, LOG_TYPE_SIZE, type);
         // An empty value only space-fills the one-byte terminator field.
         addLogEntry(TERMINATOR_POSITION, TERMINATOR_SIZE, "");
         addLogEntry(LINE_SEPARATOR_POSITION, LINE_SEPARATOR_SIZE, LINE_SEPARATOR);

         if (posVersion != -1)
            addLogEntry(POS_VERSION_POSITION, POS_VERSION_SIZE, posVersion);

         if (buildNumber != -1) {
            addLogEntry(POS_BUILD_POSITION, POS_BUILD_SIZE, buildNumber);
         }
      }
   }

   public static boolean isOnRebuild() {
      return onRebuild;
   }

   public static void setOnRebuild(final boolean b) {
      onRebuild = b;
   }
   
   
   /**
    * position counts the records to load: each pass copies up to 512 bytes into the current entry
    * and decrements it, so 3 fills a chain of three entries and any value of 1 or less loads just
    * one. bytes should hold that many records; a short last chunk overwrites only the leading part
    * of its entry.
    */
   protected final void parse(final byte[] bytes, int position){
      int pos = 0;
      AbstractTELOGEntry current = this;

      do {
         final int count = (bytes.length - pos) >= IEventRecorder.RECORD_LENGTH ? IEventRecorder.RECORD_LENGTH : bytes.length - pos;
         System.arraycopy(bytes, pos, current.logentry, 0, count);       // bytes-->logentry
         // The line number comes from the image itself and replaces the value that nextOrCreate
         // assigned.
         current.multiLogLine = current.getIntSingleLogEntry(MULTI_LINE_POSITION, MULTI_LINE_SIZE);
         // The CRC is checked line by line, so a bad line throws before later lines are copied and
         // afterParsing is never reached.
         assertCRC(current.logentry);
         if (--position <= 0) {
            break;
         }
         pos += IEventRecorder.RECORD_LENGTH;
         current = current.nextOrCreate();
      }
      while(!aborted);

      afterParsing();
    }

    /**
     * Walks to the tail, attaches another there and numbers it one past the tail; entries already
     * linked behind another keep their own numbers.
     */
    public final void addEntry(AbstractTELOGEntry another){
    	AbstractTELOGEntry current = this;
    	while (current.next != null) {
    		current = current.next;
    		if (aborted) break;
    	}
    	current.next = another;
    	another.multiLogLine = current.multiLogLine+1;
    }

    public abstract void afterParsing();

    /**
     * Reads the 8 hex digits at offset 501 as the stored CRC, and unreadable digits throw
     * EventRecordException. Otherwise the value is checked against the bytes from offset 0 up to
     * the CRC field, the same range updateHeader hashes. A mismatch is logged with the sequence
     * field (offset 0, eight bytes) parsed as a number, and then throws.
     */
    public static void assertCRC(byte[] logentry) {
       int val;
       try {
          val = (int)NumberParser.parseLong(logentry, CRC_POSITION, CRC_SIZE, 16);
       } catch (Throwable e) {
          throw new EventRecordException(strings[0], e);
       }

       if (val != CRC_MASK)
          if (!CrcManager.verify(val, logentry, 0/*begin*/, CRC_POSITION - 1/*except*/)) {
             LOG.fatal(strings[1]+Long.parseLong(new String(logentry, 0, DATE_SIZE).trim()));
             throw new EventRecordException(strings[0]);
          }
    }


    public final int getType() {
      return this.type;
    }

    protected final void addLogEntry(final int position, final int size, final String value) {
       writeString(position, size, value);
    }

    protected final void addLogEntry(int position, int size, byte[] value) {
       writeBytes(position, size, value, 0);
    }

    /**
     * A null value becomes zero bytes, so the field is only space-filled; the charset name is
     * strings[3], the same one the string getters use.
     */
    private void writeString(final int position, final int size, String value) {
       byte[] buffer;
       try {
          buffer = value != null ? value.getBytes(strings[3]) : new byte[0];
          writeBytes(position, size, buffer, 0);
       } catch (final UnsupportedEncodingException e) {
          LOG.error(strings[4] + position + strings[2] + this.type + "", e);
          if (aborted)
             writeBytes(position, size, new byte[0], 0);
       }
    }

    /**
     * Copies at most size bytes into this entry's field, then moves the rest into the same field
     * of the next entry, creating it if absent. Example: 20 bytes into an 8-byte field put bytes
     * 0–7 in entry 1, 8–15 in entry 2, and 16–19 plus four spaces in entry 3.
     */
    private void writeBytes(int position, int size, byte[] bytes, int from) {
       AbstractTELOGEntry current = this;
       do {
          // clear space first - so not emitting short fields and not copying from buffer
          Arrays.fill(current.logentry, position, position + size, /*FILL*/(byte)' ');

          int available = bytes.length - from;
          System.arraycopy(bytes, from, current.logentry, position, Math.min(size, available));
          // Stops once the rest fits, so a value of exactly size bytes creates no empty following
          // entry.
          if (available <= size)
             break;
          from += size;
          current = current.nextOrCreate();
       }
       while(!aborted);
    }

    /**
     * Reuses an existing successor if there is one, and in either case renumbers it to this line
     * plus one.
     */
    private AbstractTELOGEntry nextOrCreate() {
       if (this.next == null) {
          try {
             this.next = createNewLog();
          } catch (Exception e) {
             throw new EventRecordException(strings[6], new String[] {type+""}, e);         
          }
       }
       this.next.multiLogLine = this.multiLogLine+1;
       return this.next;
    }    
    
    /**
     * Subclasses must declare a constructor taking a single int (the type), or this throws
     * EventRecordException. The new entry runs the full constructor, so outside rebuild it gets
     * its own current timestamp.
     */
    protected AbstractTELOGEntry createNewLog() {
       try {
          return (AbstractTELOGEntry)getClass().getDeclaredConstructor( new Class[] {int.class} ).newInstance(new Object[] {new Integer(getType())} );
       } catch (Exception e) {
          throw new EventRecordException(strings[6], new String[] {type+""}, e);         
       }
    }

    protected final void addLogEntry(int position, int size, BigDecimal value) {
       String txt;
       if (value == null)
          txt = "";
       else
          txt = value.toString();
       writeString(position, size, txt);
    }

    /**
     * Written as plain base-10 digits without padding; the int getters later trim the trailing
     * spaces left by the fill.
     */
    protected final void addLogEntry(int position, int size, int value) {
       writeString(position, size, Integer.toString(value, 10));
    }

    protected final void addLogEntry(int position, int size, boolean value) {
       writeString(position, size, value ? "" : "");
    }

    protected final void addLogEntry(int position, int size, long value) {
       writeString(position, size, Long.toString(value, 10));
    }

    /**
     * A single line returns the internal buffer itself, so changes made by the caller reach this
     * entry. A chain is concatenated into a new array of 512 bytes per line.
     */
    public final byte[] getBytes() {
       // Retrieves the raw data.
      if (this.next == null) {
         updateHeader();
         return this.logentry;
      } else {
         final byte[] result = new byte[this.logentry.length * getMultiLogLineCount()];
         copyTo(result, 0);
         return result;
      }
    }    
    
    /**
     * create byte[] that includes all sub-lines
     * 
     * @param bytes
     * @param offset
     */
    private void copyTo(byte[] bytes, int offset) {
       // Each line's header is refreshed before its bytes are copied, so the joined image carries
       // current counts and CRCs.
       updateHeader();
       System.arraycopy(this.logentry, 0, bytes, offset, this.logentry.length);
       if (this.next != null)
          this.next.copyTo(bytes, offset + this.logentry.length);
    }    
    

    /**
     * this method shall be called before line is given  
     */
    private void updateHeader() {
       // The store id is taken from the store profile once, only for the first line, and only if
       // none was set or read earlier.
       if (this.multiLogLine == 1 && this.storeId == null && StoreDB.getInstance().getStoreProfile() != null) { 
          this.storeId = StoreDB.getInstance().getStoreProfile().getStoreDetails().getStoreId();
          addLogEntry(STORE_ID_POSITION, STORE_ID_SIZE, storeId);
       }
       // multiple lines number is to be updated 
       addLogEntry(MULTI_LINE_POSITION, MULTI_LINE_SIZE, multiLogLine);
       // total multiple lines number
       addLogEntry(MULTI_LINE_COUNT_POSITION, MULTI_LINE_COUNT_SIZE, getMultiLogLineCount());
       // The CRC goes last because it covers every byte before the CRC field, including the line
       // number and count just written.
       addLogEntry(CRC_POSITION, CRC_SIZE, CrcManager.getHexValue(this.logentry, 0, CRC_POSITION - 1));
    }
    
    /**
     * Takes the larger of the tail's line number and the count stored in the tail's count field.
     * Example: a freshly built chain of three has tail number 3 and a blank count field (read as
     * -1), giving 3. A parsed tail keeps the count from its image, and a count that fails to parse
     * counts as 0.
     */
    public int getMultiLogLineCount() {
       
       AbstractTELOGEntry current = this;
       
       while (current.next != null){
          current = current.next;
          if (aborted) break;
       }
       
       int count = 0;
       try{
          count = current.getIntSingleLogEntry(MULTI_LINE_COUNT_POSITION, MULTI_LINE_COUNT_SIZE);
       }catch(RuntimeException ex){}

       return Math.max(current.multiLogLine, count); 
    }    

    /**
     * Joins this field from every entry in the chain before parsing, so a number spread over
     * several lines reads back whole. Only trailing spaces are trimmed, and a blank field gives
     * -1.
     */
    protected final int getIntLogEntry(final int position, final int size) {
       byte[] buffer = getByteLogEntry(position, size);
       int count = trimmedLength(buffer);
       return count == 0 ? -1 : NumberParser.parseInt(buffer, 0, count, 10);
    }

    /**
     * Length without trailing spaces; leading spaces are kept and reach the parser.
     */
    private int trimmedLength(byte[] buffer) {
       int i = buffer.length;
       while (i > 0 && buffer[i-1] == ' ') {
          i--;
          if (aborted) break;
       }
       return i;
    }

    // gets one logentry - doesn't concatenate because of specific int parsing (i don't want unnecessary allocation)
    protected final int getIntSingleLogEntry(final int position, final int size){
       int count;
       byte[] buffer = readField(position, size);
       count = trimmedLength(buffer);
       return count == 0 ? -1 : NumberParser.parseInt(buffer, 0, count, 10);
    }

    protected final long getLongLogEntry(final int position, final int size){
      int count;
      byte[] buffer = getByteLogEntry(position, size);
      count = trimmedLength(buffer);
      return count == 0 ? -1 : NumberParser.parseLong(buffer, 0, count, 10);
    }

    protected final long getLongSingleLogEntry(final int position, final int size){
      int count;
      byte[] buffer = readField(position, size);
      count = trimmedLength(buffer);
      return count == 0 ? -1 : NumberParser.parseLong(buffer, 0, count, 10);
    }

    /**
     * A blank field parses the fallback constant strings[5] instead, since BigDecimal rejects an
     * empty string.
     */
    protected final BigDecimal getBigDecimalLogEntry(final int position, final int size){
      final String result = getStringLogEntry(position, size);
      
      return new BigDecimal(result.length() == 0 ? strings[5] : result);
    }

    /**
     * Joins the field across the chain and decodes it with strings[3]; an unsupported charset is
     * logged and yields an empty string.
     */
    protected final String getStringLogEntry(int position, int size) {
      try {
         byte[] buffer = getByteLogEntry(position, size);
         int count = trimmedLength(buffer);
         return new String(buffer, 0, count, strings[3]);
      }catch (final UnsupportedEncodingException e) {
         LOG.error(strings[4] + position + strings[2] + this.type + "");
      }
      return "";
    }

    protected final String getStringSingleLogEntry(int position, int size) {
       try {
          byte[] buffer = readField(position, size);
          int count = trimmedLength(buffer);
          return new String(buffer, 0, count, strings[3]);
       }catch (final UnsupportedEncodingException e) {
          LOG.error(strings[4] + position + strings[2] + this.type + "");
       }
       return "";
     }

    private byte[] readField(int position, int size) {
       byte[] buffer = new byte[size];
       System.arraycopy(logentry, position, buffer, 0, size);
       return buffer;
    }

    /**
     * Counts the chain first to size one array of size bytes per line, then copies each line's
     * slice in chain order.
     */
    protected final byte[] getByteLogEntry(int position, int size) {
       int multiLines = 1; 
       
       AbstractTELOGEntry following = next;
       while (following != null) {
          multiLines++;
          following = following.next;
          if (aborted) break;
       }

       byte[] bytes = new byte[size * multiLines];
       int index = 0; 

       for(AbstractTELOGEntry current = this;; index+=size, current = current.next) {
          current.copyChunk(position, size, bytes, index);
          if (current.next == null) break;
       }
       return bytes;
    }

    private void copyChunk(final int pos, final int size, byte[] bytes, int offset){
       System.arraycopy(this.logentry, pos, bytes, offset, size);
    }

    
    /**
     * Streams this field through the chain without building a joined array: each entry contributes
     * bytes start to end-1, and then the stream moves to next. Example: an 8-byte field over two
     * lines yields 16 bytes and then -1.
     */
    protected final InputStream getFieldInputStream(int position, int size){
       final int start = position;
       final int end = position + size; // position after end
       return new InputStream() {
          private int pos = start;
          private AbstractTELOGEntry current = AbstractTELOGEntry.this;
          private boolean ended = false;

          /** returns next byte or -1 if ended
           * if byte is unsigned it must be returned in 0-255 range and not 0 - 127 and negative values */         
          @Override
          public int read() throws IOException {
             // Moving to the next line happens on the call after a slice is used up, so ended is
             // set only when a read is attempted past the last line.
             if (this.pos >= end) {
                this.current = this.current.next;
                this.pos = start;
                if (this.current == null) this.ended = true;
             }
             if (ended)
                return -1;
             return this.current.logentry[this.pos++] & 0xFF;
          }

          /** returns the number of bytes read or -1 if ended */
          @Override
          public int read(byte[] bytes, int offset, int length) throws IOException {
             // Copies across line boundaries until length bytes are copied or the chain ends, and
             // returns the number actually copied.
             if (ended) return -1;
             
             int read = length;             
             for(;;){
                int count = this.pos + length > end ? end - this.pos : length;
                System.arraycopy(this.current.logentry, this.pos, bytes, offset, count);
                length -= count;
                this.pos += count;
                offset += count;
                if (this.pos >= end) {
                   this.current = this.current.next;
                   this.pos = start;
                   if (this.current == null) this.ended = true;
                }
                if (this.ended || length <= 0)
                   break;             
             } 
             
             return read - length;
          }

          @Override
          public int available() throws IOException {
             // only the bytes left in the current element are counted
             return end - pos;
          }
       };
    }
    
    
    /**
     * True when the field's last byte is '1'; only this entry is read.
     */
    protected final boolean getBooleanLogEntry(int position, int size) {
      return logentry[ position + (size - 1) ] == '1';
    }

    /**
     * Cached by the constructor; after a rebuild it is read lazily from this entry's own bytes.
     */
    public final String getDate() {
      if (this.date == null) {
        this.date = getStringSingleLogEntry(DATE_POSITION, DATE_SIZE);
      }
      return this.date;
    }

   public final Date getDateParsed() {
      try {
         synchronized (DATE_FORMAT) {
            return DATE_FORMAT.parse(getDate());
         }
      } catch (final ParseException e) {
         return null;
      }
   }

   /**
    * Joins the date, time and millisecond strings and parses them with the same format the
    * constructor used to produce them; any failure gives null.
    */
   public final Date getDateTimeParsed() {
      try {
         synchronized (DATE_TIME_FORMAT) {
            return DATE_TIME_FORMAT.parse(getDate()+getTime()+getMilliseconds());
         }
      } catch (final Throwable e) {
         return null;
      }
   }
   
   public final Date getTimeParsed() {
      try {
         synchronized (TIME_FORMAT) {
            return TIME_FORMAT.parse(getTime());
         }
      } catch (final ParseException e) {
         return null;
      }
   }   

     public final int getLogVersion() {
        return this.logVersion;
     }

   /**
    * -1 marks a value not yet read. A blank field also reads back as -1, so it is read again from
    * this entry on each call.
    */
   public final long getPosVersion() {
     if (this.posVersion == -1) {
       this.posVersion = getIntSingleLogEntry(POS_VERSION_POSITION, POS_VERSION_SIZE);
     }
     return this.posVersion;
   }

   /**
    * Writes the field before caching, so a later getPosVersion returns val without reading bytes.
    */
   public final void setPosVersion(final long val) {
     addLogEntry(POS_VERSION_POSITION, POS_VERSION_SIZE, val);
     this.posVersion = val;
   }

   /**
    * Unlike date and time, the store id is read joined across the whole chain.
    */
   public final String getStoreId() {
     if (this.storeId == null) {
       this.storeId = getStringLogEntry(STORE_ID_POSITION, STORE_ID_SIZE);
     }
     return this.storeId;
   }

   public final String getTime() {
      if (this.time == null) {
        this.time = getStringSingleLogEntry(TIME_POSITION, TIME_SIZE);
      }
      return this.time;
   }

   /**
    * A blank millisecond field falls back to the constant strings[7], so getDateTimeParsed still
    * has all three parts to join.
    */
   private final String getMilliseconds() {
      if (this.millisecond == null) {
         String val = getStringSingleLogEntry(MILLISECONDS_POSITION, MILLISECONDS_SIZE);
         if (val.trim().equals("")) {
            this.millisecond = strings[7];
            if (aborted)
               this.millisecond = val;
         } else
            this.millisecond = val;
      }
      return this.millisecond;
   }   
   
   /**
    * Only the cached value changes and the buffer is untouched. A non-null id also stops
    * updateHeader from stamping the profile's id into the first line.
    */
   public final void setStoreId(String storeId) {
      this.storeId = storeId;
   }


   // used by TElogIterator; the sequence line is stored at position 0 with size 8
   public final long getSequenceLine() {
     return getLongSingleLogEntry(0, 8);
   }

   /**
    * Numbers consecutive lines: 100 here gives 101 on the second line and 102 on the third.
    */
   public final void setSequenceLine(final long sequenceLine) {
     addLogEntry(0, 8, sequenceLine);
     if (this.next != null)
       this.next.setSequenceLine(sequenceLine+1);
   }

   public int getMultiLogLine() {
      return this.multiLogLine;
   }

   public int getBuildNumber() {
      if (this.buildNumber == -1) {
        this.buildNumber = getIntSingleLogEntry(POS_BUILD_POSITION, POS_BUILD_SIZE);
      }
      return this.buildNumber;
   }

   public void setBuildNumber(int buildNumber) {
      addLogEntry(POS_BUILD_POSITION, POS_BUILD_SIZE, buildNumber);
      this.buildNumber = buildNumber;
   }

   /**
    * Changes date and time for whole TELOG line chain, but does not put modified line to telog.
    * @param date
    * @param time
    */
   protected void updateDateTime(String date, String time){
      // Sets each line's fields and caches; headers and CRCs are refreshed only when getBytes next
      // runs.
      for(AbstractTELOGEntry current = this;; current = current.next) {
         current.addLogEntry(DATE_POSITION, DATE_SIZE, date);
         current.addLogEntry(TIME_POSITION, TIME_SIZE, time);
         current.date = date;
         current.time = time;
         if (current.next == null) break;
      }
   }
   
   static {
      // Resolves the logger class once through loadClass and caches it in ownClass, reads the line
      // separator from a system property, and builds the three shared formats.
      LOG = LogFactory.getLog(AbstractTELOGEntry.ownClass == null ? (AbstractTELOGEntry.ownClass = loadClass(decode(toChars("")))) : AbstractTELOGEntry.ownClass);
      LINE_SEPARATOR = System.getProperty(decode(toChars("")));
      DATE_TIME_FORMAT = new SimpleDateFormat(decode(toChars("")));
      DATE_FORMAT = new SimpleDateFormat(decode(toChars("")));
      TIME_FORMAT = new SimpleDateFormat(decode(toChars("")));
   }


   
   static Class ownClass; 

   /**
    * A missing class surfaces as NoClassDefFoundError carrying the original message.
    */
   static Class loadClass(String className){
      try {  
         return Class.forName(className);
      } catch (ClassNotFoundException exc) {
        throw new NoClassDefFoundError(exc.getMessage());
      }
   }

   public static boolean aborted = false;
   
   /**
    * Indexes 0, 1, 2, 4 and 6 feed log and exception messages, 3 names the charset for every byte
    * and string conversion, and 5 and 7 are the fallbacks for blank decimal and millisecond
    * fields.
    */
   private static String[] strings = {
/*0  */  decode(toChars("")),
/*1  */  decode(toChars("")),
/*2  */  decode(toChars("")),
/*3  */  decode(toChars("")),
/*4  */  decode(toChars("")),
/*5  */  decode(toChars("")),
/*6  */  decode(toChars("")),
/*7  */  decode(toChars(""))
  };
   private static char[] toChars(String data){
      final char[] toc = data.toCharArray();     
      if (toc.length == 1)
         toc[0] ^= 0x0044;
       return toc;
   }
   
   // xor every char with a repeating five-char key
   private static String decode(char[] xorInstructions){
      final char[] result = xorInstructions;
      for(int i=0, end = result.length; end > i; i++)
         result[i] ^=  (i%5) == 0 ? 0x005C : (i%5) == 1 ? 0x0031 : (i%5) == 2 ? 0x0073 : (i%5) == 3 ? 0x0045 : 0x0044;
      return new String(result).intern();
 }  
   
}
