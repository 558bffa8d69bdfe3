/*
 * Builds View objects from XML through LightXmlParser callbacks. start opens a view, handlerFor
 * gives each child tag a small nested handler, child collects what those handlers return, and end
 * stores the collected lists and returns the view. newRootHandler and newMultipleRootHandler wrap
 * this handler for a document holding one view or a list of views. The view in progress lives in
 * fields that start resets, so one instance reads one view at a time.
 */
package com.selsavia.arch.view;

import com.selsavia.arch.datatypes.views.IItemTenderView;
import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.util.xml.DefaultLightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Reads a view, as {@link View#toXML()} writes it, with the {@link LightXmlParser}: the view tag's
 * attributes, its item lines, tenders, times and custom info. Subclasses create their own view kind.
 */
public class ViewXmlHandler extends DefaultLightXmlHandler {

    /** Tags inside the view element (item line, tender, times, custom info); hidden like View's own. */
    private static final String[] TAGS = {"", "", "", ""};
    /**
     * Indexes into TAGS.
     */
    private static final int ITEM = 0, TENDER = 1, TIMES = 2, CUSTOM_INFO = 3;

    /**
     * State of the view being read. start resets it, child fills the lists and end hands them to
     * the view.
     */
    private IView inProgressView;
    private List items;
    private List tenders;

    /** @return a handler for a document whose root is one view; parse() returns the view */
    public LightXmlHandler newRootHandler() {
        // The view tag goes to the outer handler, and any other tag is read by this same handler,
        // so a view tag nested deeper is still found. end returns the last view passed to child,
        // or null if none arrived.
        return new DefaultLightXmlHandler() {
            private Object result;
            // Built at class load by toChars and then decrypt.
            private static String tag = decrypt(toChars(""));

            public LightXmlHandler handlerFor(String name){
                if(tag.equals(name)) {
                    // Cleared at each view tag; child sets it when that view ends.
                    result = null;
                    return ViewXmlHandler.this;
                }
                return this;
            }

            public Object end(String name) {
                return result;
            }

            public void child(String name, Object child) {
                if(tag.equals(name))
                    result = child;
            }

            // A single-character input is XORed with '=' first; input of any other length is
            // returned unchanged.
            private static char[] toChars(String b){
                char[] a = b.toCharArray();
                if(a.length== 1)
                    a[0] ^= '=';
                return a;
            }

            private static String decrypt(char[] initial){
                char[] res = initial;
                int i = 0, len = res.length;
                // Each character is XORed with a key chosen by its position modulo 5, and the
                // result is interned.
                while(i<len){
                    int key;
                    switch (i % 5){
                        case 0 : key = 83;break;
                        case 1 : key = 118;break;
                        case 2 : key = 38;break;
                        case 3 : key = 91;break;
                        default : key = 61;break;
                    }
                    res[i] ^= key;
                    ++i;
                }
                return new String(res).intern();
            }
        };
    }

    /** @return a handler for a document holding several views; parse() returns their list */
    public LightXmlHandler newMultipleRootHandler() {
        // start makes a new list for each root element, so the same wrapper can read several
        // documents in turn. Only view tags get a handler; every other tag gets null.
        return new DefaultLightXmlHandler() {
            private List items;
            private static String tag = decrypt(toChars(""));

            public void start(String name, LightXmlParser.Attributes attr) {
                items = new LinkedList();
            }

            public Object end(String name) {
                return items;
            }

            public LightXmlHandler handlerFor(String name) {
                if(tag.equals(name))
                    return ViewXmlHandler.this;
                return null;
            }

            public void child(String name, Object child) {
                // Views are appended in document order.
                if(tag.equals(name))
                    items.add(child);
            }

            private static char[] toChars(String b){
                char[] a = b.toCharArray();
                if(a.length== 1)
                    a[0] ^= 6;
                return a;
            }

            private static String decrypt(char[] initial){
                char[] res = initial;
                int i = 0, len = res.length;
                while(i<len){
                    int key;
                    switch (i % 5){
                        case 0 : key = 119;break;
                        case 1 : key = 82;break;
                        case 2 : key = 96;break;
                        case 3 : key = 80;break;
                        default : key = 6;break;
                    }
                    res[i] ^= key;
                    ++i;
                }
                return new String(res).intern();
            }
        };
    }

    /** @return a root handler reading the whole view: lines, tenders and times */
    public LightXmlHandler newCompleteViewHandler() {
        // Shares the single-view root handler, so a complete view is read the same way as one from
        // newRootHandler.
        return newRootHandler();
    }

    /**
     * Subclasses override this to build their own view kind; start calls it once per view tag.
     */
    protected IView createView() {
        return new View();
    }

    /** Copies each attribute of the view tag into the view. */
    protected void fillViewAttributes(IView view, LightXmlParser.Attributes attributes) {
        for (Iterator it = attributes.keys(); it.hasNext();) {
            String key = (String) it.next();
            view.setViewAttribute(key, attributes.getValue(key));
        }
    }

    protected IView getInProgressView() {
        return inProgressView;
    }

    /**
     * A null attributes argument is allowed and leaves the view's attributes unset.
     */
    public void start(String name, LightXmlParser.Attributes attributes) {
        inProgressView = createView();
        items = new ArrayList();
        tenders = new ArrayList();
        if (attributes != null) {
            fillViewAttributes(inProgressView, attributes);
        }
    }

    public LightXmlHandler handlerFor(String name) {
        if (TAGS[ITEM].equals(name)) {
            // The item is made through the view in progress, so this handler only works after
            // start. Each value call turns one child tag's text and attributes into one item
            // attribute.
            return new DefaultLightXmlHandler() {
                private IItemView item;

                public void start(String tag, LightXmlParser.Attributes attrs) {
                    item = inProgressView.createViewItem();
                }

                public void value(String tag, LightXmlParser.Attributes attrs, char[] ch, int start, int length) {
                    item.setViewAttribute(tag, valueOrNull(ch, start, length), toMap(attrs));
                }

                public Object end(String tag) {
                    return item;
                }
            };
        }
        if (TAGS[TENDER].equals(name)) {
            return createTenderViewHander();
        }
        if (TAGS[TIMES].equals(name)) {
            return new DefaultLightXmlHandler() {
                // Only the tag's attributes are read, in start; text inside the times element is
                // not used.
                private final ViewTimes times = new ViewTimes();

                public void start(String tag, LightXmlParser.Attributes attrs) {
                    Map map = toMap(attrs);
                    for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
                        Map.Entry e = (Map.Entry) it.next();
                        times.setTimesAttribute((String) e.getKey(), (String) e.getValue());
                    }
                }

                public Object end(String tag) {
                    return times;
                }
            };
        }
        if (TAGS[CUSTOM_INFO].equals(name)) {
            return new DefaultLightXmlHandler() {
                // Maps each child tag to its text; a repeated tag keeps the last value.
                private final Map info = new HashMap();

                public void value(String tag, LightXmlParser.Attributes attrs, char[] ch, int start, int length) {
                    info.put(tag, valueOrNull(ch, start, length));
                }

                public Object end(String tag) {
                    return info;
                }
            };
        }
        // Tags not in TAGS get no handler.
        return null;
    }

    /** @return the handler reading one tender line, or null to skip tenders */
    protected LightXmlHandler createTenderViewHander() {
        // handlerFor calls this for every tender tag, so each tender gets its own object.
        return new DefaultLightXmlHandler() {
            private final IItemTenderView tender = new ItemTenderView();

            public void value(String tag, LightXmlParser.Attributes attrs, char[] ch, int start, int length) {
                tender.setTenderAttribute(tag, valueOrNull(ch, start, length));
            }

            public Object end(String tag) {
                return tender;
            }
        };
    }

    /**
     * Items and tenders are kept in document order, and a later times element replaces an earlier
     * one. Custom info needs the view in progress to be a View, otherwise the cast throws
     * ClassCastException.
     */
    public void child(String name, Object child) {
        if (TAGS[ITEM].equals(name)) {
            items.add(child);
        } else if (TAGS[TENDER].equals(name)) {
            tenders.add(child);
        } else if (TAGS[TIMES].equals(name)) {
            inProgressView.setViewTimes((ViewTimes) child);
        } else if (TAGS[CUSTOM_INFO].equals(name)) {
            ((View) inProgressView).setCustomInfo((Map) child);
        }
    }

    public Object end(String name) {
        inProgressView.setItemView(items);
        // The view's tender list is replaced only when tenders were read or the view has none, so
        // a view whose createView supplies its own list keeps it when the XML has no tenders.
        if (inProgressView.getItemTenderView() == null || !tenders.isEmpty()) {
            inProgressView.setItemTenderView(tenders);
        }
        return inProgressView;
    }

    /**
     * A null argument gives an empty map, so callers can iterate without checking for null.
     */
    private static Map toMap(LightXmlParser.Attributes attrs) {
        Map map = new HashMap();
        if (attrs != null) {
            for (Iterator it = attrs.keys(); it.hasNext();) {
                String key = (String) it.next();
                map.put(key, attrs.getValue(key));
            }
        }
        return map;
    }
}
