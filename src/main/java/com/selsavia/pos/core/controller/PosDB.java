/*
 * Holds runtime configuration as a Service whose Configuration maps section names to Sections,
 * each mapping parameter names to Parameter objects. There are two independent instances, one from
 * getInstance and one from getRpsInstance, each with its own Service, event recorder and adaptor
 * manager. setParameter creates any missing level on demand. The getters return null rather than
 * create anything, except for the Configuration and section table that getSection creates. Section
 * and parameter names come from constants built at class load.
 */
package com.selsavia.pos.core.controller;

import com.selsavia.arch.config.modulemanager.AdaptorManager;
import com.selsavia.arch.config.wrappers.services.Configuration;
import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.config.wrappers.services.Section;
import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.loader.Loader;
import com.selsavia.arch.util.eventrecorder.IEventRecorder;
import com.selsavia.pos.core.eventlog.PosEventRecorder;

import java.util.Hashtable;
import java.util.Map;

/**
 * PosDB.java
 *
 * Keeps all runtime configuration parameters
 */

public class PosDB {
   /**
    * Built at class load through decrypt; these names are the keys passed to getParameter and
    * setParameter.
    */
   public static final String POD_PARAMETER = decrypt(toChars(""));
   public static final String BOOTH_PARAMETER = decrypt(toChars(""));
   public static final String SECURITY_SECTION = decrypt(toChars(""));
   public static final String POS_TYPE_SECTION = decrypt(toChars(""));
   public static final int SHOW_ITEM_PRICE = 0;
   public static final int SHOW_LONG_NAME = 1;
   public static final int SHOW_GRILL = 2;
   public static final int SHOW_VOID = 3;

   public static final String FISCAL_PRINTER_SECTION = decrypt(toChars(""));
   public static final String SYNC_PARAMETER = decrypt(toChars(""));
   public static final String POS_OPERATION_MODE_SECTION = decrypt(toChars(""));
   public static final String CONSOLIDATE_TENDERS = decrypt(toChars(""));
   public static final String POS_CUSTOMER_DISPLAY = decrypt(toChars(""));

   /**
    * Each row is a {parameter name, default value} pair, read by getPosConfigurationValue through
    * a row index; the last row is all null.
    */
   public static final String[][] CUSTOMER_DISPLAY_PARAMETERS = {
         {decrypt(toChars("")), decrypt(toChars(""))},
         {decrypt(toChars("")), decrypt(toChars(""))},
         {decrypt(toChars("")), decrypt(toChars(""))},
         {decrypt(toChars("")), decrypt(toChars(""))},
         {null, null}};

   private static final PosDB INSTANCE = new PosDB();
   private static final PosDB RPS_INSTANCE = new PosDB();

   /**
    * Defaults to a PosEventRecorder; setEventRecorder replaces it for this instance only.
    */
   private IEventRecorder eventRecorder = new PosEventRecorder();
   private AdaptorManager adaptorManager = null;
   private Service service;
   public static int sequence;

   private PosDB() {
   }

   public static PosDB getInstance() {
      return INSTANCE;
   }

   public static PosDB getRpsInstance() {
      return RPS_INSTANCE;
   }

   public void load(Service s) throws RecoverableException {
      setService(s);
   }

   public void setService(Service s) {
      service = s;
   }

   /**
    * Requires a Service from load or setService first, since the adaptor list comes from it.
    */
   void startAdaptors() throws RecoverableException {
      adaptorManager = Loader.getInstance().loadAdaptors(service.getAdaptors());
   }

   public AdaptorManager getAdaptorManager() {
      return adaptorManager;
   }

   public IEventRecorder getEventRecorder() {
      return eventRecorder;
   }

   public void setEventRecorder(IEventRecorder ev) {
      eventRecorder = ev;
   }

   /**
    * Creates whatever is missing along the path: service, section, parameter table and Parameter.
    * An existing Parameter only has its value replaced.
    */
   public void setParameter(String section, String parameter, String value) {
      if (service == null) {
         service = new Service();
      }

      Section sec = getSection(section);

      if (sec == null) {
         sec = new Section();
         service.getConfiguration().getSection().put(section, sec);
      }

      Hashtable table = sec.getParameter();

      if (table == null) {
         table = new Hashtable(3);
         sec.setParameter(table);
      }

      Parameter param = (Parameter) table.get(parameter);

      if (param == null) {
         param = new Parameter();
         table.put(parameter, param);
      }

      param.setValue(value);
   }

   public String getParameter(String section, String parameter) {
      Section sec = null;

      // Null when the section is absent or lacks the parameter; a stored Parameter's value is
      // returned even if that value is null.
      if (((sec = getSection(section)) != null)
            && sec.getParameter().containsKey(parameter)) {
         return ((Parameter) sec.getParameter().get(parameter)).getValue();
      }

      return null;
   }

   public Parameter getParameterObject(String section, String parameter) {
      Section sec = null;

      if (((sec = getSection(section)) != null)
            && sec.getParameter().containsKey(parameter)) {
         return (Parameter) sec.getParameter().get(parameter);
      }

      return null;
   }

   /**
    * The default is used only when the lookup gives null; an empty stored value is returned as is.
    */
   public String getParameter(String section, String parameter, String defaultValue) {
      String value = getParameter(section, parameter);

      if (value == null) {
         return defaultValue;
      } else {
         return value;
      }
   }

   /**
    * Example: index 2 looks up params[2][0] in the section and returns params[2][1] when that
    * parameter is missing.
    */
   public String getPosConfigurationValue(String section, String[][] params, int index) {

      String config = getParameter(section, params[index][0]);

      if (config == null) {
         config = params[index][1];
      }
      return config;
   }

   public Map getAllParameters(String section) {
      Section sec = null;

      if ((sec = getSection(section)) != null) {
         return sec.getParameter();
      } else return null;
   }

   /**
    * Returns null when there is no Service. When the Service lacks a Configuration, or the
    * Configuration lacks its section table, it creates the empty one and returns null, since a new
    * table holds no section.
    */
   private Section getSection(String section) {

      Configuration config = null;
      Hashtable secVector = null;

      if (service == null) {
         return null;
      } else {
         if ((config = service.getConfiguration()) == null) {
            config = new Configuration();
            service.setConfiguration(config);

            return null;
         }

         if ((secVector = config.getSection()) == null) {
            secVector = new Hashtable(3);
            config.setSection(secVector);

            return null;
         }

         return (Section) secVector.get(section);
      }
   }

   /**
    * XORs each char in place with a key chosen by its index modulo 5, repeating every five
    * characters, and interns the result.
    */
   private static String decrypt(char[] encryptedStr) {

      for (int i = 0, len = encryptedStr.length; i < len; i++) {
         switch (i % 5) {
            case 0:
               encryptedStr[i] ^= '/';
               break;
            case 1:
               encryptedStr[i] ^= ':';
               break;
            case 2:
               encryptedStr[i] ^= 'x';
               break;
            case 3:
               encryptedStr[i] ^= '/';
               break;
            default:
               encryptedStr[i] ^= 0x46;
         }
      }
      return new String(encryptedStr).intern();
   }

   /**
    * Only a one-character string gets an extra XOR before decrypt; others are returned unchanged.
    */
   private static char[] toChars(String s) {
      char[] x = s.toCharArray();
      if (x.length == 1) {
         x[0] ^= 'F';
      }
      return x;
   }
}
