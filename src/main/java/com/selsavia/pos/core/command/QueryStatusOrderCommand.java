/*
 * Requests the orders matching a status mask from the destination named by
 * QueryQueueCommand.strings[0], and turns the UTF-8 XML payload of the reply into a list of views.
 * The constructor builds the message once. process() sends it to the first available member for
 * the alias, parses the reply with OrdersHandler, and stores the result that getOrdersList
 * returns.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.EventKeyException;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.exception.recoverable.XMLException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.arch.util.xml.LightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.view.ViewXmlHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the production queue (the service {@link QueryQueueCommand} asks) for the
 * orders in a status; the reply's payload holds the order views in one root tag.
 */
public class QueryStatusOrderCommand extends BaseCommand {

    private final CommMessage outgoingMsg;
    private final String aliasName;
    /**
     * Null until process() succeeds; a failed reply leaves any previous list in place.
     */
    private List ordersList;

    public QueryStatusOrderCommand(int statusMask, boolean considerPriorHistory, String aliasName)
        throws MessagingException {
        this(statusMask, considerPriorHistory, aliasName, false);
    }

    public QueryStatusOrderCommand(int statusMask, boolean considerPriorHistory, String aliasName,
        boolean allMembers) throws MessagingException {
        // Header 1012 with the three arguments as strings; mask 6, false, true gives
        // {"6","false","true"}. The shorter constructor passes false for allMembers.
        outgoingMsg = CommManager.createMessage(getPOSId(), QueryQueueCommand.strings[0], 1012,
            new String[] { Integer.toString(statusMask), Boolean.toString(considerPriorHistory),
                Boolean.toString(allMembers) });
        this.aliasName = aliasName;
    }

    public boolean process() throws RecoverableException {
        CommMessage reply = CommManager.sendToFirstAvailableMember(outgoingMsg, aliasName);
        if (!reply.hasSucceeded()) {
            return false;
        }
        OrdersHandler handler = new OrdersHandler();
        try {
            new LightXmlParser(UTF8Converter.utf8ToString(reply.getPayload())).parse(handler);
        } catch (Throwable e) {
            throw new XMLException(EventKeyException.XML_PRODUCTION_ORDER_TO_IVIEW_ERROR, e);
        }
        ordersList = handler.views;
        return true;
    }

    /** @return the views of the orders found, in the queue's order. */
    public List getOrdersList() {
        return ordersList;
    }

    /** Takes the root tag and hands each order tag under it to a view handler. */
    private static final class OrdersHandler extends LightXmlHandler {
        private final List views = new ArrayList();
        private final LightXmlHandler viewRoot = new ViewXmlHandler().newRootHandler();
        private boolean inRoot;

        /**
         * The first tag seen is the root and is handled here; every later tag goes to the view
         * handler, whose results come back through child.
         */
        public LightXmlHandler handlerFor(String tag) {
            if (!inRoot) {
                inRoot = true;
                return this;
            }
            return viewRoot.handlerFor(tag);
        }

        /**
         * Only IView children are kept, in document order; other objects are dropped.
         */
        public void child(String tag, Object child) {
            if (child instanceof IView) {
                views.add(child);
            }
        }

        public void start(String tag, LightXmlParser.Attributes attrs) {
        }

        public void value(String tag, LightXmlParser.Attributes attrs, char[] buffer, int start, int length) {
        }

        public Object end(String tag) {
            return views;
        }
    }
}
