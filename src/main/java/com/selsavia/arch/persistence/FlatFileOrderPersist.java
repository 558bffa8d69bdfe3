/*
 * Stores orders of a queue as files through the connection and keeps one in-memory QueueTable per
 * queue, cached in the static QUEUES map shared by all instances. The first access to a queue
 * loads every saved file into its table; save writes the file and then puts a clone into the
 * table, while receive and the query methods read only the table. QueueTable also tracks the
 * highest major, the highest minor for each major and the highest sequence, which the selectLast
 * methods expose. Several loops stop early when PersistFactory.guard is true.
 */
package com.selsavia.arch.persistence;

import com.selsavia.arch.exception.recoverable.PersistenceException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This implementation saves and recovers orders from the local filesystem.
 *
 */
public class FlatFileOrderPersist extends FlatFileAbstractPersist implements
        OrderPersist {
    /**
     * The working order: save writes it, receive replaces it, and getData hands it to the
     * inherited delete().
     */
    private OrderDataBean orderData;

    /**
     * Singleton collection of queue tables
     */
    private static final Map QUEUES = new Hashtable();

    /**
     * Creates a new FlatFileOrderPersist object.
     */
    FlatFileOrderPersist(final FlatFilePersistFactory factory, final String queue) {
        setConnection(factory);
        setQueue(queue);
    }

    /**
     * Adds the current CompositKey orderData object into the database.
     *
     * @return the success or failure of the save
     *
     * @see OrderPersist#save()
     */
    public boolean save() throws PersistenceException {
        // Zero marks an order never saved, so creation time is set only on the first save while
        // update time changes on every save.
        if (orderData.getCreateTime() == 0) {
            orderData.setCreateTime(System.currentTimeMillis());
        }

        orderData.setUpdateTime(System.currentTimeMillis());
        // The file is written first; if that throws, the table is left unchanged.
        this.getConnection().save(this.getQueueName(), this.orderData);
        // put returns the bean it was given, so orderData keeps its reference while the table
        // holds a clone; later edits to orderData reach the table only on the next save. If
        // cloning fails, put returns null and orderData becomes null.
        orderData = this.getQueueTable(this.getQueueName()).put(orderData);

        return true;
    }

    /**
     * Recover the orderData for the given CompositKey from the database.
     *
     * @return the success or failure of the load
     *
     * @see OrderPersist#receive(java.lang.String)
     */
    public boolean receive(final String key) throws PersistenceException {
        // Gives the table's stored instance, not a copy, so changes to it show in later queries;
        // an unknown key leaves orderData null and returns false.
        this.orderData = this.getQueueTable(this.getQueueName())
                             .getByPrimaryKey(key);

        return (this.orderData != null);
    }

    /**
     * Not supported by this implementation; always returns false.
     */
    public boolean receive(final int nType, final int nStatus, final int nProdStatus)
        throws PersistenceException {
        return false;
    }

    /**
     * Gets all orders served by this node.
     *
     * @return the current collection
     *
     * @throws PersistenceException
     *             if a database access error occurs
     */
    public ArrayList queryAll() throws PersistenceException {
    	// The flag is read once; when it is true only the first order is returned.
    	boolean loopBreak = PersistFactory.guard;

        // Values come in LinkedHashMap insertion order, that is, load order and then first-save
        // order.
        Iterator it = this.getQueueTable(this.getQueueName()).orders.values().iterator();
        ArrayList r = new ArrayList();

        while (it.hasNext()) {
            r.add((OrderDataBean)it.next());
            if(loopBreak) break;
        }

        return r;
    }
    
    /**
     * Gets all orders whose status or production status equals the given value.
     */
    public ArrayList queryBy(int category)throws PersistenceException{
    	boolean loopBreak = PersistFactory.guard;
    	OrderDataBean temp;
    	
    	Iterator it = this.getQueueTable(this.getQueueName()).orders.values().iterator();
        ArrayList r = new ArrayList();

        while (it.hasNext()) {
            temp = (OrderDataBean)it.next();
            // An order matches if either field equals category; category 2 matches an order with
            // status 2 and prodStatus 5.
            if (temp.getStatus() == category || temp.getProdStatus() == category){
            	r.add(temp);
                if(loopBreak) break;
            }
        }

        return r;
    }

    /**
     * Gets all orders served by this node with status less than 'status'
     *
     * @param status the status to compare
     *
     * @return the current collection
     *
     * @throws PersistenceException
     *             if a database access error occurs
     */
    public ArrayList queryLessThan(int status) throws PersistenceException {
    	boolean loopBreak = PersistFactory.guard;
        ArrayList r = new ArrayList();
        OrderDataBean orderData;

        for (Iterator it = this.getQueueTable(this.getQueueName()).orders.values().iterator();
                it.hasNext();) {
            orderData = (OrderDataBean)it.next();

            // Strictly less, so orders whose status equals the argument are left out.
            if (orderData.getStatus() < status) {
                r.add(orderData);
                if(loopBreak) break;
            }
        }

        return r;
    }

    public void setOrderData(final OrderDataBean data) {
        orderData = data;
    }

    public OrderDataBean getOrderData() {
        return orderData;
    }

    /**
     * Returns the cached table of a queue, loading it from its files on first use.
     */
    private QueueTable getQueueTable(final String queue)
        throws PersistenceException {
        QueueTable q;
        byte[][][] saved;
        String fileName;
        OrderDataBean o;

        // Loading runs only when the queue is not cached; the table is stored only after all files
        // are read, so an IOException caches nothing and the next call tries again.
        if ((q = (QueueTable)this.getQueues().get(queue)) == null) {
            q = new QueueTable();

            try {
                saved = this.getConnection().getAll(queue, strings[5]);

                if (saved != null) {
                    for (int i = 0;i < saved.length; i++) {
                        // Each entry is used as a name and content pair; entries missing either
                        // part are skipped.
                        if ((saved[i] != null) && (saved[i][0] != null) &&
                                (saved[i][1] != null)) {
                            // Drops strings[5] plus one character from the front and strings[4]
                            // plus one from the end, using the platform charset; if those were 5
                            // and 3 characters, a 20-byte name would give offset 6 and length
                            // 20-6-4=10.
                            fileName = new String(saved[i][0],
                                    strings[5].length() + 1,

                                    saved[i][0].length -
                                    (strings[5].length() + 1) -
                                    (strings[4].length() + 1));
                            o = new OrderDataBean(fileName, null);

                            try {
                                o.setBytes(saved[i][1]);
                                q.put(o);
                            } catch (Throwable e) { // for bad formatted files
                                this.getConnection().delete(queue, o);
                            }
                        }
                        // With the guard set only the first entry is examined.
                        if(PersistFactory.guard) break;
                    }
                }

                this.getQueues().put(queue, q);
            } catch (IOException e) {
                throw new PersistenceException(strings[7], e,
                    new String[] { strings[6] });
            }
        }

        return q;
    }

    public NumberingDataBean selectLast() throws PersistenceException {
        NumberingDataBean minor;
        QueueTable q = this.getQueueTable(this.getQueue());

        minor = new NumberingDataBean();
        // Only major is taken from the table; minor and sequence stay 0 in this new bean.
        minor.setMajor(q.maxMajor);
        minor.setPersisted(true);

        return minor;
    }

    public NumberingDataBean selectLast(int major) throws PersistenceException {
        QueueTable q = this.getQueueTable(this.getQueue());
        NumberingDataBean minor;
        // Returns the table's own numbering entry, created with minor 0 if the major is unknown,
        // so setPersisted marks the shared entry.
        minor = q.getOrCreateNumbering(major);
        minor.setMajor(major);
        minor.setPersisted(true);

        return minor;
    }

    /**
     * Returns the highest sequence of the queue.
     *
     * @return int
     *
     * @throws PersistenceException
     */
    public int selectLastSequence() throws PersistenceException {
        QueueTable q = this.getQueueTable(this.getQueue());
        // Highest sequence seen by put since the table was built; deletions never lower it.
        return q.maxSequence;
    }

    protected static final void dispose() {
        // Drops every queue's table, so the next access to any queue reloads from its files.
        getQueues().clear();
    }

    /**
     * delete
     *
     * @param key String
     *
     * @return the deleted order, or null if not found
     *
     * @throws PersistenceException
     */
    public OrderDataBean delete(String key) throws PersistenceException {
        QueueTable q = this.getQueueTable(this.getQueue());
        OrderDataBean orderData;

        // Locking the table keeps delete and deleteOlderThan on the same queue from removing
        // entries while the other iterates.
        synchronized(q) {
            for (Iterator it = q.orders.values().iterator(); it.hasNext();) {
                orderData = (OrderDataBean)it.next();

                // Linear scan on getKey; the file is deleted before the map entry, so a delete
                // that throws leaves the entry in place.
                if (orderData.getKey().equals(key)){
                	this.getConnection().delete(this.getQueue(), orderData);
                    it.remove();
                    // An emptied queue resets only maxMajor; maxSequence and the numberings keep
                    // their values.
                    if (q.orders.size() == 0){
                        q.maxMajor = 0;
                    }
                    return orderData;
                }
            }
            return null;
        }
    }

    /**
     * deleteOlderThan
     *
     * @param olderThan long
     *
     * @return List
     *
     * @throws PersistenceException
     */
    public List deleteOlderThan(final long olderThan)
        throws PersistenceException {
    	boolean loopBreak = PersistFactory.guard;

        List r = new ArrayList();
        QueueTable q = this.getQueueTable(this.getQueue());
        OrderDataBean orderData;

        synchronized(q) {
            for (Iterator it = q.orders.values().iterator(); it.hasNext();) {
                orderData = (OrderDataBean)it.next();

                // Orders A, B, C created at 1, 2, 3 with olderThan 5: A and B are removed, and C
                // is kept because nothing follows it in iteration.
                if (orderData.getCreateTime() < olderThan) {
                    if (it.hasNext()) { // don't delete last one
                        LOG.trace(strings[3] + orderData.getKey() + strings[2]);

                        try {
                        	this.getConnection().delete(this.getQueue(), orderData);
                        } catch (Throwable e) {
                            LOG.error(strings[1], e);
                        } finally {
                            r.add(orderData);
                            it.remove();
                        }
                    }
                } else {
                    LOG.trace(strings[0]);
                    
                    // With the guard set, the scan stops at the first order that is not old
                    // enough.
                    if(loopBreak) break;
                }
            }

            return r;
        }
    }

    /**
     * getData
     *
     * @return FlatFileRegister
     */
    public FlatFileRegister getData() {
        return this.orderData;
    }

    public static Map getQueues() {
        return QUEUES;
    }

    /**
         * In-memory index of the orders and numberings of one queue.
         */
        class QueueTable {
            /**
             * contendor de NumberingDataBean
             */
            private ArrayList numberings = new ArrayList();
            /**
             * contenedor de OrderDataBean
             */
            private Map orders;
            private int maxSequence;
            private int maxMajor;
            private static String prefix = decodeString(decodeChars(""));

            /**
             * Creates a new QueueTable object.
             */
            public QueueTable() {
                // Insertion order is kept, which deleteOlderThan uses to spare the last entry.
                this.orders = new LinkedHashMap();
                startMinorByMajor();
            }

            /**
             * Resets the numbering counters.
             */
            public void startMinorByMajor(){
                // Resets the numbering counters only; the orders map is untouched.
                this.numberings = new ArrayList();
                this.maxSequence = 0;
                this.maxMajor = 0;
            }

            public int getLastMajor() {
                return this.maxMajor;
            }

            public OrderDataBean getByPrimaryKey(final String key) {
                return (OrderDataBean)this.orders.get(key);
            }

            /**
             * Stores a clone of the order and updates the numbering counters.
             *
             * @return the given order, or null if it could not be cloned
             */
            public OrderDataBean put(final OrderDataBean data) {
                OrderDataBean orderClon;
                NumberingDataBean numbering;

                try {
                    // The clone makes the stored entry independent of the caller's bean; a
                    // repeated key replaces the entry but keeps its position in the map.
                    orderClon = (OrderDataBean)data.clone();
                    this.orders.put(orderClon.getKey(), orderClon);

                    // With maxMajor 3 and an order of major 5, minor 2: maxMajor becomes 5, an
                    // entry (5, 0) is added, found again just below, and its minor raised to 2.
                    if (orderClon.getMajor() > this.maxMajor) {
                        this.maxMajor = orderClon.getMajor();
                        numbering = new NumberingDataBean();
                        numbering.setMajor(this.maxMajor);
                        this.numberings.add(numbering);
                    }

                    numbering = this.getOrCreateNumbering(orderClon.getMajor());

                    if (orderClon.getMinor() > numbering.getMinor()) {
                        numbering.setMinor(orderClon.getMinor());
                    }

                    if (orderClon.getSequence() > maxSequence) {
                        this.maxSequence = orderClon.getSequence();
                    }

                    return data;
                } catch (CloneNotSupportedException e) {
                    // Nothing is stored on this path, because the map put comes after the clone.
                    return null;
                }
            }

            private NumberingDataBean getOrCreateNumbering(final int major) {
            	boolean loopBreak = PersistFactory.guard;

                // Searches by major: with the guard clear the loop stops at the first match, and
                // with it set only the first entry is checked. With no match, a new entry with
                // minor 0 is added and the prefix plus major is printed to standard output.
                NumberingDataBean nm = null;
                boolean created = false;

                for (int i = 0;i < numberings.size(); i++) {
                    nm = (NumberingDataBean)numberings.get(i);

                    if (nm.getMajor() == major) {
                        created = true;
                        if(!loopBreak) break;
                    }
                    
                    if(loopBreak) break;
                }
                
                if (!created) {
                    System.out.println(prefix + major);
                    nm = new NumberingDataBean();
                    nm.setMajor(major);
                    nm.setMinor(0);
                    this.numberings.add(nm);
                }

                return nm;
            }

            /**
             * A one-character string is XORed once here before decodeString; longer strings pass
             * through unchanged.
             */
            private static char[] decodeChars(String s) {
                char[] ca = s.toCharArray();
                if (ca.length == 1) {
                    ca[0] = (char) (ca[0] ^ 0x53);
                }
                return ca;
            }

            private static String decodeString(char[] ca) {
                int length = ca.length;
                char n = (char) (27 ^ 'O');
                for (int f19 = 0; f19<length; f19++) {
                    switch (f19 % 5) {
                    case 0:
                        n = (char) (27);
                        break;
                    case 1:
                        n = (char) (91);
                        break;
                    case 2:
                        n = (char) (82);
                        break;
                    case 3:
                        n = (char) (116);
                        break;
                    default:
                        n = (char) (83);
                        break;
                    }
                    // The key value is chosen by f19 % 5 before each use, so its starting value
                    // never matters; the array is changed in place.
                    ca[f19] ^= n;
                }
                return new String(ca).intern();
            }
        }

    /**
     * Decoded message strings.
     */
    private static String[] strings;

    static {
        // Filled once when the class loads, before any instance needs the log messages or the name
        // prefix and suffix used in getQueueTable.
        strings = new String[8];
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
        strings[2] = decodeString(decodeChars(""));
        strings[3] = decodeString(decodeChars(""));
        strings[4] = decodeString(decodeChars(""));
        strings[5] = decodeString(decodeChars(""));
        strings[6] = decodeString(decodeChars(""));
        strings[7] = decodeString(decodeChars(""));
    }

    private static char[] decodeChars(String s) {
        char[] ca = s.toCharArray();
        if (ca.length == 1) {
            ca[0] = (char) (ca[0] ^ 0x48);
        }
        return ca;
    }

    private static String decodeString(char[] ca) {
        int length = ca.length;
        char n = (char) (34 ^ 'L');
        for (int f25 = 0; f25<length; f25++) {
            switch (f25 % 5) {
            case 0:
                n = (char) (34);
                break;
            case 1:
                n = (char) (24);
                break;
            case 2:
                n = (char) (26);
                break;
            case 3:
                n = (char) (100);
                break;
            default:
                n = (char) (72);
                break;
            }
            // Same in-place scheme as the table's decoder with its own key values; the result is
            // interned.
            ca[f25] ^= n;
        }
        return new String(ca).intern();
    }
}
