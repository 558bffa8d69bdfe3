/*
 * Asks a destination for its production properties with one request, then answers lookups from the
 * returned parameter array. The constructor builds the request once. It is addressed from the
 * current way name or, when there is none, from the POS id. process sends it and keeps the reply
 * parameters only on success. getProperty indexes that array, and getSubProperty splits one entry
 * further into parts and sub-parts, so process must succeed before lookups return anything but
 * defaults.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.way.core.WayController;

public class GetProductionPropertiesCommand extends BaseCommand {
     private final CommMessage outgoingMessage;
     /**
      * Null until a successful process; a failed reply leaves any earlier array in place.
      */
     private String[] properties = null;

     public GetProductionPropertiesCommand(String destinationId) throws MessagingException {

          String posId = WayController.getCurrentWayName();
          if (posId == null) {
               posId = getPOSId();
          }
          outgoingMessage = CommManager.createMessage(posId,
                  destinationId, 15007);
     }

     public boolean process() throws RecoverableException {

          CommMessage reply = CommManager.send(outgoingMessage);
          if (reply.hasSucceeded()) {
               properties = reply.getParameters();
               return true;
          } else {
               return false;
          }
     }

     public String getProperty(int option, String defaultValue) {

          // option + 1 <= length is the same as option < length: with 8 parameters, option 7
          // returns the last one and option 8 falls back to the default.
          if (properties != null && option + 1 <= properties.length) {
               return properties[option];
          } else if (defaultValue == null) {
               return null;
          } else {
               return defaultValue;
          }
     }

     public String getSubProperty(int option, int property, int subProperty, String defaultValue) {

          // Only a missing property yields defaultValue; an out-of-range part or sub-part index
          // yields null instead.
          String result = getProperty(option, null);
          if (result == null) {
               return defaultValue;
          }
          // This local shadows the field, so from here on it holds the '|' parts; for a value
          // a,b|c, property 1 with subProperty 0 gives c, and property 0 with subProperty 1 gives
          // b.
          String[] properties = StringHelper.split(result, '|');
          String[] subProperties;
          if (properties.length > property) {
               subProperties = StringHelper.split(properties[property], ',');
               if (subProperties.length > subProperty) {
                    return subProperties[subProperty];
               }
          }
          return null;
     }

     /**
      * Indices into the reply parameters, passed as option to getProperty.
      */
     public static final int PROPERTY_IS_WORKING_AS_PRIMARY = 0;
     public static final int PROPERTY_WORKING_AS_PRIMARY_SINCE = 1;
     public static final int PROPERTY_IS_BORN_AS_BACKUP = 2;
     public static final int PROPERTY_LIST_OF_KVS = 3;
     public static final int PROPERTY_LIST_OF_PST = 4;
     public static final int PROPERTY_LIST_OF_QUE = 5;
     public static final int PROPERTY_NODE_TYPE = 6;
     public static final int PROPERTY_KVS_MFY_PROPERTIES = 7;
}
