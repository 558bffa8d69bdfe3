/*
 * Replays the entries of a transaction event log file into a register. The constructor opens a
 * TransactionEventReader on the file, and rebuildAllAvailableLines walks its iterator, casting
 * each entry to Tlog and letting fillTlog decide whether it fills the register. A global rebuild
 * flag on AbstractTELOGEntry is raised for the walk and lowered afterwards, and the log is
 * released at the end. Log and exception messages are assembled from TEXTS, which the static
 * helpers decode when the class is initialised.
 */
package com.selsavia.pos.core;

import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.eventrecorder.AbstractTELOGEntry;
import com.selsavia.arch.util.eventrecorder.IEventRecorder;
import com.selsavia.arch.util.eventrecorder.TElogIterator;
import com.selsavia.arch.util.eventrecorder.TransactionEventReader;
import com.selsavia.pos.core.eventlog.Tlog;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ForeignCurrencyRebuilder {

    private static final Log LOG = LogFactory.getLog(Rebuilder.class);

    private IRegister            register;
    private IEventRecorder       eventRecorder;

    // Encoded message fragments, decoded when the class is initialised
    private static String[] TEXTS = {decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    public ForeignCurrencyRebuilder(String fileName, IRegister register) throws RecoverableException {
        this.register = register;
        eventRecorder = new TransactionEventReader(fileName);
    }

    public synchronized void rebuildAllAvailableLines() {
        Tlog tlog = null;
        // Set before the first entry is read so every replayed entry sees rebuild mode; it is
        // cleared only after the loop completes normally.
        AbstractTELOGEntry.setOnRebuild(true);
        TElogIterator iter = eventRecorder.telogIterator();
        while (iter.hasNext()) {
            try {
                tlog = (Tlog) iter.next();
                fillTlog(tlog);
                // Yielding between entries lets other threads run during a long replay.
                Thread.yield();
            } catch (Throwable ex) {
                // Any failure ends the rebuild and is rethrown unchecked. The message names the
                // class of tlog, which still holds the previously read entry if next() itself
                // failed, or a fallback text when nothing has been read yet, plus the iterator's
                // current row.
                final String s2 = TEXTS[3];
                String msg = tlog != null ? tlog.getClass().getName() : s2;
                msg = TEXTS[4] + msg + TEXTS[0] + iter.getCurrentRow() + TEXTS[2];
                LOG.fatal(msg, ex);
                throw new RebuildException(msg, ex);
            }
        }
        AbstractTELOGEntry.setOnRebuild(false);

        try {
            // A failure to release is only logged with the log path, so a completed replay is not
            // reported as failed.
            eventRecorder.releaseTelog();
        } catch (IOException e) {
            LOG.error(TEXTS[1] + eventRecorder.getPath(), e);
        }
    }

    private void fillTlog(Tlog tlog) {
        // these entry types are not replayed into the register
        switch (tlog.getType()) {
            case 208:
            case 211:
            case 217:
            case 25:
                break;

            default:
                tlog.fill(register);
        }
    }

    /**
     * Only single-character input gets an extra XOR with 0x6d before decode; input of any other
     * length passes through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6d;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with the character's position modulo 5, so for example index 7 uses
            // the same key as index 2.
            switch (i % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded texts share one String instance.
        return new String(chars).intern();
    }

	public static class RebuildException extends RuntimeException {
		public RebuildException(String msg, Throwable cause) {
			super(msg, cause);
		};
		public RebuildException(String msg) {
			super(msg);
		};
	}
}
