/*
 * Builds an IView from a view XML string with a SAX parser, filling the view's attributes, item
 * lines, tenders and times as the elements stream past. startElement picks a state from each tag
 * and records the tag name and its attributes. characters sends the element's text, by that state,
 * to the current item, tender, times or recall data. endElement attaches a finished item, tender
 * or times object to the view, and addItem nests items by level under the last item of the level
 * above. When a views list is given, each view tag starts a new view of the same class and adds it
 * to that list, so one document can yield several views.
 */
package com.selsavia.arch.util.xml;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.recoverable.XMLException;
import com.selsavia.arch.services.kvs.main.core.KvsView;
import com.selsavia.arch.view.ItemTenderView;
import com.selsavia.arch.view.View;
import com.selsavia.arch.view.ViewTimes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLViewParser extends DefaultHandler{
    
       private static final Log LOG =
           LogFactory.getLog(
              XMLViewParser.class);

       /**
        * Shared by all instances; each createView call asks it for a new SAXParser, so no parser
        * is shared between parses.
        */
       private static final SAXParserFactory FACTORY = SAXParserFactory.newInstance();

       static {
              // keep external entities out of parsed views
              try {
                     FACTORY.setFeature("http://xml.org/sax/features/external-general-entities", false);
                     FACTORY.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
              }
              catch (Exception e) {
                     // The failure is logged, not thrown, so class loading still succeeds; if the
                     // first setFeature throws, the second is not attempted.
                     LOG.warn("Could not disable external entities", e);
              }
       }

       /**
        * Values of state, set in startElement and read in characters; the value -1 set for some
        * tags matches no case and falls to the default branch, which ignores the text.
        */
       private static final int OBJ_VIEW       = 0;
       private static final int OBJ_ITEM_VIEW  = 1;
       private static final int OBJ_TENDER     = 2;
       private static final int OBJ_VIEW_TIMES = 3;
       private static final int OBJ_RECALL_DATA = 4;

       /**
        * When non-null it receives one new view per view tag; the String constructor leaves it
        * null, so every view tag writes into the view passed in.
        */
       private ArrayList views = null;

       /**
        * View being filled; replaced by a fresh instance of the same class at each view tag when
        * views is set, so after the parse it is the last view added.
        */
       private IView view;
       private IItemView itemView = null;
       /**
        * Both objects are replaced in endElement after being stored, so the next tender or times
        * element starts from an empty object.
        */
       private ItemTenderView tenderView = new ItemTenderView();
       private ViewTimes times = new ViewTimes();
       private String xml = null;
       private int state = 0;

       /**
        * Name and attributes of the most recent start tag; endElement does not clear them, so
        * characters attributes text to the tag opened last.
        */
       private String elementName = "";
       private Map attributeMap;

       /**
        * Read once per parser from the store configuration; when true, addItem does not scale
        * promo quantities from parent items.
        */
       private boolean noPromo;

              /**
               * Tag names and messages built at class load by stringToChars and decodeString; the
               * code uses them only by index.
               */
              private static String[] strings =
              {
                    decodeString(stringToChars("")),
                    decodeString(stringToChars("")),
                    decodeString(stringToChars("")),
                    decodeString(stringToChars("")),
                    decodeString(stringToChars("")),
                    decodeString(stringToChars("")),
                    decodeString(stringToChars("")),
                    decodeString(stringToChars("")),
                    decodeString(stringToChars("")),
                    decodeString(stringToChars("")),
                    decodeString(stringToChars("")),
                    decodeString(stringToChars("")),
              };

       public XMLViewParser(StringBuffer pXml, IView pView) {
              // The buffer is turned into a String now, so changes made to it after construction
              // do not reach the parse.
              xml = pXml.toString();
              this.view = pView;
              initViews();
       }

       public XMLViewParser(StringBuffer pXml, IView pView, ArrayList views) {
              this.xml = pXml.toString();
              this.view = pView;
              this.views = views;
              initViews();
       }

       /**
        * Leaves views null, so a parse fills only pView.
        */
       public XMLViewParser(String pXml, IView pView) {
              this.xml = pXml;
              this.view = pView;

              initViews();
       }

       /**
        * Called by every constructor; fresh empty item and tender lists mean a view passed in
        * starts empty. Boolean.valueOf gives false for null or for any text other than true in any
        * case.
        */
       private void initViews() {
              this.view.setItemTenderView(new ArrayList());
              this.view.setItemView(new ArrayList());
              this.noPromo = Boolean.valueOf(
                         StoreDB.getInstance().getConfiguration()
                                .getParameter(strings[6], strings[5], strings[4])).booleanValue();
       }

       /**
        * Any Throwable from parser setup or from the callbacks is wrapped in an XMLException. The
        * view returned is the one in progress at the end of the parse.
        */
       public IView createView() throws XMLException {
              try {
                     FACTORY.newSAXParser().parse(new XMLInputStream(xml), this);
              }
              catch (Throwable t) {
                     throw new XMLException(strings[0], t);
              }

              return view;
       }

       public void startElement(String namespaceURI, String localName,
                                     String qName, Attributes attrs) throws SAXException {

              // Both tags set state to -1, so text under them is dropped until another recognised
              // tag sets a new state.
              if (qName.equals(strings[10])) {
                  state = -1;
              }

              else if (qName.equals(strings[8])) {
                     state = -1;
              }

              else if (qName.equals(strings[9])) {
                     if (this.views != null) {
                            try {
                                   // Needs an accessible no-argument constructor on the current
                                   // view's class; if creation fails the error is logged and the
                                   // attributes below go to the previous view.
                                   view = (IView) view.getClass().newInstance();
                                   view.setItemTenderView(new ArrayList());
                                   view.setItemView(new ArrayList());

                                   this.views.add(view);
                            }
                            catch (Exception e) {
                                   LOG.error(strings[7], e);
                            }
                     }

                     for (int i = 0; i < attrs.getLength(); i++) {
                            this.view.setViewAttribute(attrs.getQName(i),
                                   XMLString.replaceBackInvalidChar(attrs.getValue(i)));
                     }

                     state = OBJ_VIEW;
              }

              else if (qName.equals(strings[3])) {
                     // The item is only created here; it joins the view's items when its end tag
                     // arrives, through addItem in endElement.
                     this.itemView = this.view.createViewItem();
                     state = OBJ_ITEM_VIEW;
              }

              else if (qName.equals(strings[2])) {
                     state = OBJ_TENDER;
              }

              else if (qName.equals(strings[1])) {
                     // Times come from the tag's attributes and are set on the view at once;
                     // endElement sets them again and then starts a fresh ViewTimes.
                     for (int i = 0; i < attrs.getLength(); i++) {
                            this.times.setTimesAttribute(attrs.getQName(i),
                                    XMLString.replaceBackInvalidChar(attrs.getValue(i)));
                     }
                     this.view.setViewTimes(times);

                     state = OBJ_VIEW_TIMES;
              }

              else if (qName.equals(strings[11])) {
                     state = OBJ_RECALL_DATA;
              }

              // Recorded for every tag, so the child tags inside an item, tender or times element
              // name the attribute that characters sets.
              elementName = qName;

              int attLength = attrs.getLength();
              // A TreeMap keeps the attributes ordered by name. A tag without attributes sets the
              // map to null, which lets characters skip its blank text.
              if (attLength > 0)
              {
                 attributeMap = new TreeMap();
                 for (int i = 0; i < attLength; i++)
                 {
                    String attName = attrs.getQName(i);
                    String attValue = attrs.getValue(i);
                    attributeMap.put(attName, attValue);
                 }
              }
              else
                 attributeMap = null;
       }

       public void endElement(String namespaceURI, String localName,
                                     String qName) throws SAXException {

              try {
                     // Exceptions from attaching are printed, not thrown, so one bad line does not
                     // stop the parse.
                     if (qName.equals(strings[3])) {
                            this.addItem(itemView);
                     }
                     else if (qName.equals(strings[2])) {
                            this.view.getItemTenderView().add(tenderView);
                            // A fresh tender is needed because the one just added is still
                            // referenced by the view's list.
                            this.tenderView = new ItemTenderView();
                     }

                     else if (qName.equals(strings[1])) {
                            this.view.setViewTimes(times);
                            this.times = new ViewTimes();
                     }
              }
              catch (Exception e) {
                     e.printStackTrace();
              }
       }

       /**
        * A level 0 item goes straight into the view's list. For a higher level the code walks down
        * from the last top-level item, each step to the last child, and appends the item there. If
        * a step finds no children, the item is not added anywhere.
        */
       private void addItem(IItemView itemView) {
              List listItem = this.view.getItemView();

              if (itemView.getLevel() == 0) {
                     listItem.add(itemView);
                     return;
              }

              // Example: level 3 gives parentLvl 2, so the loop runs twice, moving from the last
              // top-level item to its last child and then to that child's last child.
              int parentLvl = itemView.getLevel() - 1;
              IItemView parentItem = (IItemView) listItem.get(listItem.size() - 1);

              while (parentItem != null && parentLvl > 0) {
                  List listParentChild = parentItem.getItems();
                  parentLvl--;

                  if (listParentChild.size() > 0) {
                      parentItem = (IItemView) listParentChild.get(listParentChild.size() - 1);
                  } else {
                      parentItem = null;
                  }
              }
              if (parentItem != null) {
                     if (this.view instanceof KvsView) {
                            // Child quantities are per parent unit: parent quantity 2 and child
                            // quantity 3 give 6. This is skipped when the parent quantity is 0 or
                            // the child has a grilled quantity.
                            if (parentItem.getQuantity() != 0 && itemView.getGrilledQuantity() == 0) {
                                   itemView.setQuantity(itemView.getQuantity() * parentItem.getQuantity());
                            }
                            if (parentItem.getQuantityPromo() > 0 && !this.noPromo) {
                                   if (itemView.getQuantity() > 0 && itemView.getQuantity() > 0) {
                                          // Uses the child quantity already scaled above: a child
                                          // quantity of 6 and a parent promo quantity of 1 give a
                                          // promo quantity of 6.
                                          itemView.setQuantityPromo(itemView.getQuantity() * parentItem.getQuantityPromo());

                                          // Each promo quantity is the child quantity times the
                                          // parent's entry at the same index, so the parent's
                                          // array must be at least as long as the child's.
                                          for (int i = 0;
                                               i < itemView.getPromoQuantities().length;
                                               i++) {
                                                 itemView.getPromoQuantities()[i] =
                                                        itemView.getQuantity() *
                                                        parentItem.getPromoQuantities()[i];
                                          }
                                   }
                            }
                     }
                     parentItem.getItems().add(itemView);
              }
       }

       public void characters(char ch[], int start, int length)
       throws SAXException
       {
          // Text is trimmed. SAX may deliver one element's text in several calls, and each call is
          // handled on its own.
          String textValue = new String(ch, start, length).trim();

          // Blank text still passes when the current tag had attributes, so an empty element can
          // carry its attributes to the item.
          if ( textValue.equals("") )
          {
             if ( attributeMap == null || attributeMap.size()==0 )
             {
                return;
             }
          }

          String node = elementName;
          String data = XMLString.replaceBackInvalidChar(textValue);

          try
          {
             switch (state)
             {
                case OBJ_VIEW :
                   // The view tag's attributes were already copied in startElement.
                   break;

                case OBJ_ITEM_VIEW :
                   itemView.setViewAttribute(node,data,attributeMap);
                   // Cleared after use so that later text, before the next start tag, does not
                   // send the same attributes again.
                   attributeMap = null;
                   break;

                case OBJ_TENDER:
                   this.tenderView.setTenderAttribute(node, data);
                   break;

                case OBJ_VIEW_TIMES:
                   this.times.setTimesAttribute(node, data);
                   break;

                case OBJ_RECALL_DATA:
                   // Recall data takes the raw, untrimmed chunk and appends it to any earlier
                   // chunks, so text split across several calls is rebuilt whole.
                   if (this.view instanceof View) {
                          View recalView = (View) this.view;
                          if (recalView.getRecallData() != null) {
                                 recalView.setRecallData(recalView.getRecallData() +
                                  new String(ch, start, length));
                          }
                          else {
                                 recalView.setRecallData(new String(ch, start, length));
                          }
                   }
                   break;

                default:
                   break;
             }
          } catch(Exception e)
          {
             e.printStackTrace();
          }
       }

       /**
        * A single-character input is XORed with 0x23 first; input of any other length passes
        * unchanged to decodeString.
        */
       private static char[] stringToChars(String s) {
              char[] result = s.toCharArray();
              if (result.length == 1) {
                     result[0] = (char) (0x23 ^ result[0]);
              }
              return result;
       }

       // XORs each character with a key that repeats every five positions
       private static String decodeString(char[] encoded) {
              for (int count = 0; count < encoded.length; count++) {
                 int key;
                 switch (count % 5) {
                    case 0:
                       key = 91;
                       break;

                    case 1:
                      key = 53;
                      break;

                    case 2:
                      key = 61;
                      break;

                    case 3:
                      key = 19;
                      break;

                    default:
                      key = 35;
                      break;
                 }
                 encoded[count] = (char) (encoded[count] ^ key);
              }
              // Interned so that equal results share one instance; the comparisons in the handler
              // still use equals.
              return new String(encoded).intern();
        }
}
