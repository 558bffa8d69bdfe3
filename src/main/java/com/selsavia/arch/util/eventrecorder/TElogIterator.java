package com.selsavia.arch.util.eventrecorder;

import com.selsavia.arch.exception.unrecoverable.EventRecordException;
import com.selsavia.pos.core.eventlog.Tlog;
import com.selsavia.pos.core.eventlog.TlogConsolidatedSale;

import java.util.ConcurrentModificationException;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class TElogIterator implements Iterator {
	
	private static final Log LOG = LogFactory.getLog(TElogIterator.class);

    private final IEventRecorder recorder;
    private boolean autoRefresh = false;
    private long rowCount;
    private long limit;
    private long currentRow = 0;
    private long lastPointer = 0;
    private int bufferRows = 4;
    private byte[] buffer = new byte[512 * bufferRows];
    
    TElogIterator(IEventRecorder recorder, boolean autoRefresh) {
    	this.autoRefresh = autoRefresh;
    	this.recorder = recorder;
        this.refreshBounds();
    }
        
    private void refreshBounds() {
    	this.rowCount = recorder.getRowCount();
    	this.limit = this.rowCount;
    	if (this.rowCount <= 0) return;
    	// leave out the rows of a trailing entry that was not completely written
        try {
        	recorder.read(this.rowCount - 1, this.buffer, 0, 1);
        	int count = this.readCountAt87(this.buffer);
        	if (count == 1) return;
        	int twin = this.readCountAt84(this.buffer);
        	if (count != twin) this.limit = this.rowCount - twin;
        } catch (Throwable t) {
            LOG.error(TElogIterator.strings[1], t);
        	if (!recorder.isEmergencyMode()) throw new RuntimeException(t);
        }
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}

	public synchronized boolean hasNext() {
		return this.currentRow < this.limit;
	}

	/** MUST MAKE SURE THAT HAS NEXT ROW RETURNS TRUE otherwise it will return null; */
	public synchronized Object next() {
		this.checkNotModified();
		if (this.rowCount == -1 || !recorder.read(this.currentRow, this.buffer, 1))
			return null;
		// an entry can span several rows
		int size = this.readCountAt87(this.buffer);
		if (size > 1) {
			if (size > this.bufferRows) {
				this.bufferRows = size;
				byte[] extBuffer = this.buffer;
		    	this.buffer = new byte[512 * this.bufferRows];
	            System.arraycopy(extBuffer, 0, this.buffer, 0, 512);
			}
            if (!recorder.read(this.currentRow + 1, this.buffer, 512, size - 1)) return null;
		}
		for (int i = 0; i < size; i++) {
			long sequence = Long.parseLong(new String(this.buffer, i * 512, 8).trim());
			// Always check that the entry has the correct sequencial order;  
			if (this.currentRow != sequence - i) throw new EventRecordException(TElogIterator.strings[0]);
		}
		Tlog wrapper = Tlog.wrap(this.buffer, size);
		if (wrapper.getType() == 224 || wrapper.getType() == 234) {
			this.lastPointer = ((TlogConsolidatedSale)wrapper).getEventLogPointer();
		}
		this.currentRow += size;
		return wrapper;
	}
	
	/** @return true if log is not empty*/
	public boolean hasAny() {
		return this.rowCount > 0;
	}
	
	/** @return the lastPointer to and event log that can be retrived or 0 if none was read */
	public long getLastEventLogPointer() {
		return this.lastPointer;
	}

	/** @return the currentRow that will be processed on next forward */
	public long getCurrentRow() {
		return this.currentRow;
	}

	/** forces a sequencial read to start from the given event log line; */
	public void setCurrentRow(long currentRow) {
		this.currentRow = currentRow;
	}
    
	/** @return the next line to be inserted; */
    public long getNextLineNumber() {
    	return recorder.getNextSequence();
    }
	
    /** appends a raw line at the end */
	public synchronized void addLine(byte[] rawRow) {
		this.checkNotModified();
		recorder.write(rawRow);
		this.rowCount = recorder.getRowCount();
		if (this.readCountAt87(rawRow) == this.readCountAt84(rawRow)) this.limit = this.rowCount;
	}

    /** appends an TElogEntry line at the end */
    public void addTelog(AbstractTELOGEntry tlog) {
        checkNotModified();
        recorder.write(tlog);
        this.rowCount = recorder.getRowCount();
        this.limit = this.rowCount;
    }
	
	private int readCountAt84(byte[] buffer) {
        return Integer.parseInt(new String(buffer, 84, 3).trim());
	}

	private int readCountAt87(byte[] buffer) {
        return Integer.parseInt(new String(buffer, 87, 3).trim());
	}

	private void checkNotModified() {
		if (this.rowCount == recorder.getRowCount()) return;
		if (this.autoRefresh) {
			this.refreshBounds();
			return;
		}
		throw new ConcurrentModificationException();
	}
	
	private static String [] strings = new String [] {
		/* 0 */ decode(toChars("")),
		/* 1 */ decode(toChars(""))
	};
	
	 private static char [] toChars(String str) {
	        char [] buffer = str.toCharArray();
	        if (buffer.length == 1) buffer[0] ^= 0x7B;
	        return buffer;
	    }
	    
	    private static String decode(char [] buffer) {
	        for(int offset = 0, length = buffer.length; offset < length; offset++)
	            buffer[offset] ^= offset % 5 == 0 ? 99 :
	                (offset % 5 == 1 ? 75 :
	                    (offset % 5 == 2 ? 114 :
	                        (offset % 5 == 3 ? 47 : 123)));
	        return new String(buffer).intern();
	    }
	
}
