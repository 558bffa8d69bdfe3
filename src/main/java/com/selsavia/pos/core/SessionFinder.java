/*
 * Maps employee ids to sessions. A session is created lazily the first time an id is looked up,
 * and the same object is returned until release removes it or resetAll clears the map. There are
 * two independent instances, the default one and the one from getRpsInstance, each with its own
 * map and current id. Whether an id gets a plain Session or a ForeignCurrencySession depends only
 * on which of get or getForeign first sees it. After that, both methods return the stored object
 * whatever its type.
 */
package com.selsavia.pos.core;

import com.selsavia.arch.datatypes.ISession;
import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;
import com.selsavia.pos.core.accounting.TaxAccounting;

import java.util.HashMap;
import java.util.Map;

public final class SessionFinder extends AbstractDestroyableSingleton {
    public static final String CONSOLIDATED_SESSION = SessionFinder.decode(SessionFinder.prepare(""));
    private static SessionFinder instance = new SessionFinder();
    private static SessionFinder rpsInstance = new SessionFinder();
    /**
     * The key is the employee id. The terminal id is only used when a session is first created for
     * that key.
     */
    private Map sessions = new HashMap();
    /**
     * getCurrent passes this as both the employee and terminal id. While it is null, getCurrent
     * creates and stores a session under the null key, which HashMap allows.
     */
    private String currentSessionId = null;

    private SessionFinder() {
    }

    /**
     * After this call, the next lookup for any id builds a fresh session.
     */
    public void resetAll() {
        this.sessions.clear();
        this.currentSessionId = null;
    }

    public static SessionFinder getInstance() {
        return instance;
    }

    public static SessionFinder getRpsInstance() {
        return rpsInstance;
    }

    public void setSessionId(String sessionId) {
        this.currentSessionId = sessionId;
    }

    public synchronized ISession getCurrent() {
        return this.get(this.currentSessionId, this.currentSessionId);
    }

    public synchronized ISession get(String employeeId) {
        return this.get(employeeId, employeeId);
    }

    public synchronized ISession get(String employeeId, String terminalId) {
        this.ensureSession(employeeId, terminalId);
        // If the id was first registered through getForeign, this returns that foreign session,
        // because ensureSession leaves existing entries alone.
        return (Session) this.sessions.get(employeeId);
    }

    public synchronized ISession getForeign(String employeeId, String terminalId) {
        this.ensureForeignSession(employeeId, terminalId);
        return (Session) this.sessions.get(employeeId);
    }

    private void ensureSession(String employeeId, String terminalId) {
        if (!this.sessions.containsKey(employeeId)) {
            this.sessions.put(employeeId, new Session(terminalId));
        }
    }

    private void ensureForeignSession(String employeeId, String terminalId) {
        if (!this.sessions.containsKey(employeeId)) {
            this.sessions.put(employeeId, new ForeignCurrencySession(terminalId));
        }
    }

    /**
     * Returns null if no session was stored for the id.
     */
    public synchronized Session release(String employeeId) {
        return (Session) this.sessions.remove(employeeId);
    }

    @Override
    public void destroySingleton() {
        // Replaces only the default instance; rpsInstance keeps its map and current id. Code still
        // holding the old default instance keeps seeing its sessions. TaxAccounting is reset along
        // with it.
        instance = new SessionFinder();
        TaxAccounting.reset();
    }

    // Decodes the encoded string constants used above.
    private static char[] prepare(String s) {
        char[] temp = s.toCharArray();
        if (temp.length == 1) {
            temp[0] = (char) (temp[0] ^ '\u006f');
        }
        return temp;
    }

    private static String decode(char[] s) {
        int size = s.length;
        char[] r = s;
        int i = 0;
        while (size > i) {
            char c = r[i];
            int n = 0;
            if (i % 5 == 0) {
                n = 17;
            }
            if (i % 5 == 1) {
                n = 39;
            }
            if (i % 5 == 2) {
                n = 20;
            }
            if (i % 5 == 3) {
                n = 84;
            }
            if (i % 5 == 4) {
                n = 111;
            }
            r[i] = (char) (c ^ n);
            ++i;
        }
        return new String(r).intern();
    }

}
