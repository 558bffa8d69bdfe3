package com.selsavia.pos.core;

import com.selsavia.arch.datatypes.IOrderSummary;
import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;

import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

public class TransactionUpdateNotifier extends AbstractDestroyableSingleton {
    public static final int HIGHEST = 0;
    public static final int HIGH = 3;
    public static final int MEDIUM = 5;
    public static final int LOW = 10;
    private static final TransactionUpdateNotifier INSTANCE = new TransactionUpdateNotifier();
    private TreeSet listeners = new TreeSet(new ElementComparator());
    private static String infoKey = TransactionUpdateNotifier.decode(TransactionUpdateNotifier.prepare(""));

    private TransactionUpdateNotifier() {
    }

    public static TransactionUpdateNotifier getInstance() {
        return INSTANCE;
    }

    public synchronized void subscribe(ITransactionUpdateListener listener) {
        this.subscribe(listener, 5);
    }

    public synchronized void subscribe(ITransactionUpdateListener listener, int priority) {
        Element element = new Element(listener, priority);
        this.listeners.add(element);
    }

    public synchronized void remove(ITransactionUpdateListener listener) {
        Iterator i = this.listeners.iterator();
        while (i.hasNext()) {
            Element e = (Element) i.next();
            if (!e.listener.equals(listener)) continue;
            i.remove();
            break;
        }
    }

    public synchronized void update(int type, IOrderSummary t, String view, Object result, String soundName) {
        TransactionUpdate tu = new TransactionUpdate(type, t, view, result);
        if (soundName != null) {
            tu.setInfo(infoKey, soundName);
        }
        this.update(tu);
    }

    public void update(TransactionUpdate tu) {
        Iterator i = this.listeners.iterator();
        while (i.hasNext()) {
            Element e = (Element) i.next();
            e.listener.transactionUpdated(tu);
        }
    }

    @Override
    public void destroySingleton() {
        this.listeners.clear();
    }

    // Decodes the encoded string constants used above.
    private static char[] prepare(String s) {
        char[] temp = s.toCharArray();
        if (temp.length == 1) {
            temp[0] = (char) (temp[0] ^ '\u000f');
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
                n = 61;
            }
            if (i % 5 == 1) {
                n = 125;
            }
            if (i % 5 == 2) {
                n = 99;
            }
            if (i % 5 == 3) {
                n = 104;
            }
            if (i % 5 == 4) {
                n = 15;
            }
            r[i] = (char) (c ^ n);
            ++i;
        }
        return new String(r).intern();
    }

    private static class Element {
        private final int priority;
        private final ITransactionUpdateListener listener;

        public Element(ITransactionUpdateListener listener, int priority) {
            this.listener = listener;
            this.priority = priority;
        }
    }

    private static class ElementComparator
            implements Comparator {
        private ElementComparator() {
        }

        @Override
        public int compare(Object o1, Object o2) {
            Element e1 = (Element) o1;
            Element e2 = (Element) o2;
            int result = e1.priority - e2.priority;
            if (result != 0) {
                return result;
            }
            if (o1.equals(o2)) {
                return 0;
            }
            return e1.listener.getClass().getName().compareTo(e2.listener.getClass().getName());
        }
    }

}
