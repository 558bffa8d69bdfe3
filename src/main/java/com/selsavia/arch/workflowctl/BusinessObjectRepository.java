/*
 * Keeps one shared repository that maps class names to wrappers around business objects and their
 * run statistics. get builds a name from a package prefix chosen by workflow type, then loads,
 * creates and opens that class on first use, or again after its object was closed.
 * updateStatistics records each run's time in the matching wrapper and closes objects whose
 * properties are 0, so the next get opens a new one. reset closes every held object and empties
 * the map. logStatistics writes one report row per wrapper.
 */
package com.selsavia.arch.workflowctl;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.unrecoverable.ObjectFactoryException;
import com.selsavia.arch.util.factory.ObjectFactory;
import com.selsavia.arch.util.script.ReportFormatter;
import com.selsavia.pos.workflowcmd.PosDoChoice;
import com.selsavia.pos.workflowcmd.PosDoQuantum;
import com.selsavia.pos.workflowcmd.PosDoSale;
import com.selsavia.pos.workflowcmd.PosSaveSelectedItem;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Repositorio único de objetos de negocio (BO).
 * Crea, abre y cierra los objetos de negocio y lleva sus estadísticas de ejecución.
 */
public class BusinessObjectRepository {

    /**
     * Created eagerly and returned by getInstance; the private constructor prevents any other
     * instance.
     */
    private final static BusinessObjectRepository INSTANCE = 
        new BusinessObjectRepository();
    
    public static final String BASE_BO_PACKAGE_WAY = unmask(maskedChars(""));
    
    public static final String BASE_BO_PACKAGE_POS = 
        unmask(maskedChars(""));

    private static final String[] STRINGS;

    static {
        String[] strings = new String[18];
        strings[0] = unmask(maskedChars(""));
        strings[1] = unmask(maskedChars(""));
        strings[2] = unmask(maskedChars(""));
        strings[3] = unmask(maskedChars(""));
        strings[4] = unmask(maskedChars(""));
        strings[5] = unmask(maskedChars(""));
        strings[6] = unmask(maskedChars(""));
        strings[7] = unmask(maskedChars(""));
        strings[8] = unmask(maskedChars(""));
        strings[9] = unmask(maskedChars(""));
        strings[10] = unmask(maskedChars(""));
        strings[11] = unmask(maskedChars(""));
        strings[12] = unmask(maskedChars(""));
        strings[13] = unmask(maskedChars(""));
        strings[14] = unmask(maskedChars(""));
        strings[15] = unmask(maskedChars(""));
        strings[16] = unmask(maskedChars(""));
        strings[17] = unmask(maskedChars(""));
        STRINGS = strings;
    }
    
    private Log log = LogFactory.getLog(BusinessObjectRepository.class);

    /**
     * Keys are class names, or whatever name put was given; a wrapper outlives the closing of its
     * object, so hits and times keep adding up until reset clears the map.
     */
    private Map wrappers = new HashMap();
    private BusinessObjectRepository() {
    }

    public static BusinessObjectRepository getInstance() {
        return INSTANCE;
    }

    
    /**
     * Workflow type 0 selects the POS prefix and every other value selects the WAY prefix, so
     * types 1 and 7 resolve to the same key.
     */
    final IBusinessObject get(final String businessObjectName, final int workflowType) {
        
        // Tipo de flujo 0: paquete de POS; cualquier otro: paquete WAY
        BusinessObjectWrapper wrapper = 
            (BusinessObjectWrapper) wrappers.get( (workflowType == 0 ?
                    BASE_BO_PACKAGE_POS	: BASE_BO_PACKAGE_WAY) + businessObjectName);

        
        // A null instance means either the name was never registered or updateStatistics closed
        // the object; passing the old wrapper lets registerWrapper put a new object into it while
        // keeping its statistics.
        if ( wrapper == null || wrapper.getInstance() == null )
            wrapper = createWrapper(wrapper, 
            ((workflowType == 0 ? BASE_BO_PACKAGE_POS : BASE_BO_PACKAGE_WAY )+ 
                businessObjectName));
        
        return wrapper.getInstance();
    }
    
    
    /**
     * Only type 0 preloads anything: the four POS commands are created, opened and stored under
     * their class names. Any other type leaves loading to the first get.
     */
    public void initialize(int type) {
    	if ( type == 0 ) {
    		registerWrapper(null, PosDoSale.class);
    		registerWrapper(null, PosDoChoice.class);
        	registerWrapper(null, PosSaveSelectedItem.class);
        	registerWrapper(null, PosDoQuantum.class);
    	}
    	
    }
    
    /**
     * Stores an already built object under the caller's name without opening it; updateStatistics
     * finds it only if that name equals the object's class name.
     */
    public void put(String name, IBusinessObject bo){
    	BusinessObjectWrapper w = new BusinessObjectWrapper (bo);
    	wrappers.put(name, w);
    }
    
    /**
     * A class that cannot be found becomes an ObjectFactoryException carrying the searched name
     * and the loader's message.
     */
    private BusinessObjectWrapper createWrapper(BusinessObjectWrapper wrapper, String businessObjectName) {
        try {
            return registerWrapper(wrapper, Class.forName(businessObjectName));
        } catch (ClassNotFoundException e) {
            throw new ObjectFactoryException(STRINGS[4],
                new Object[] {businessObjectName, e.getMessage()});
        }
        
    }

    private BusinessObjectWrapper registerWrapper(
            BusinessObjectWrapper wrapper, Class clazz) {
    	boolean doesNotContinueOnError = CommonParameterHelper.stopEarly;
        Object businessObject = ObjectFactory.createInstance( clazz );
        // The instance exists before this check, so a class that does not implement
        // IBusinessObject is still created, then rejected with an exception naming both types.
        if (IBusinessObject.class.isAssignableFrom(businessObject.getClass())) {
            // A new wrapper reads properties in its constructor, while an existing one is refilled
            // through acceptBusinessObject, which also refreshes properties.
            if (wrapper == null) {
                wrapper = new BusinessObjectWrapper((IBusinessObject)businessObject);
                if (doesNotContinueOnError)
                    wrapper.acceptBusinessObject((IBusinessObject)businessObject);
            }
            else {
                wrapper.acceptBusinessObject((IBusinessObject)businessObject);
            }

            //Apertura de un objeto de negocios
            if (((IBusinessObject)businessObject).open()) {
                // The class name used here matches the key get built, because Class.forName
                // received that same name; if open returns false, the map is left untouched and
                // the exception below is thrown.
                wrappers.put(clazz.getName(), wrapper);
                if (!doesNotContinueOnError)
                    return wrapper;
            }

            throw new ObjectFactoryException(STRINGS[2],
                    new Object[] { businessObject.getClass().getName() });
        }

        //La clase no implementa IBusinessObject
        throw new ObjectFactoryException(STRINGS[0],
            new Object[] { businessObject.getClass().getName(), IBusinessObject.class.getName() });
    }
    
    /**
     * Looks the wrapper up by the object's runtime class name, so an object stored by put under
     * another name is not counted.
     */
    void updateStatistics(final IBusinessObject bo, final long time) {
        BusinessObjectWrapper wrapper = 
            (BusinessObjectWrapper) wrappers.get(bo.getClass().getName());
        if (wrapper != null) {
            wrapper.addHits(time);
            wrapper.setElapsedTimeForExecution(time);
            // Propiedades 0: el objeto se cierra tras cada ejecución
            if(wrapper.getBusinessObjectProperties()==0) {
            	closeObject(wrapper.getInstance());
            	wrapper.object = null;
            }
        }
    }
    
    /**
     * Emptying the map afterwards also discards all statistics, so every later get creates its
     * object from scratch.
     */
    public void reset() {
    	log.trace(STRINGS[6]);
        Iterator iter = wrappers.values().iterator();
        BusinessObjectWrapper w = null;
        while (iter.hasNext()) {
            w = (BusinessObjectWrapper)iter.next();
            closeObject(w.getInstance());
            w = null;
            if (CommonParameterHelper.stopEarly) break;
        }

        wrappers.clear();
        log.trace(STRINGS[5]);
    }

    private void closeObject(IBusinessObject businessObject) {
        if (businessObject != null) {
            businessObject.close();
            businessObject = null;
        }
    }

    public void logStatistics() {
    	log.trace(STRINGS[17]);
       
        log.info(STRINGS[15]);
        log.info (STRINGS[11]);
        Iterator iter = wrappers.entrySet().iterator();
        BusinessObjectWrapper w = null;
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            w = (BusinessObjectWrapper)entry.getValue();
            
            // Pads the short name to 29 columns and the hit count, average, best and worst times
            // to 5, 10, 10 and 10 columns. One label is chosen for properties 0 and another
            // otherwise, followed by the last execution date.
            log.info(ReportFormatter.setOnLeft(shortName((String)entry.getKey()), 29) + " " +
                     ReportFormatter.setOnRight(Long.toString(w.getTotalHits()), 5) + " " +
                     ReportFormatter.setOnRight(Long.toString(w.getAvgTime()), 10) + " " +
                     ReportFormatter.setOnRight(Long.toString(w.getBestTimeMS()), 10) + " " +
                     ReportFormatter.setOnRight(Long.toString(w.getWorstTimeMS()), 10) + " " +
                     (w.getBusinessObjectProperties() == 0 ?
                             STRINGS[16] :
                             STRINGS[13]) + STRINGS[14] + " " +
                     w.getLastExecutionTime());
            w = null;
            if (CommonParameterHelper.stopEarly) 
                break;
        }
        
        log.trace(STRINGS[12]);
    }

    private String shortName(String fullPath){
        return fullPath.substring(fullPath.lastIndexOf("") + 1);
    }

    // Prepara una cadena enmascarada para su decodificación
    private static char[] maskedChars(String s) {
        // Only a one-character input gets an extra XOR with 0x41 before unmask runs; longer and
        // empty inputs pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x41;
        }
        return chars;
    }

    // Decodifica una cadena enmascarada con una clave XOR cíclica
    private static String unmask(char[] chars) {
        // Each character is XORed with a key chosen by its index modulo 5, so indexes 0 and 5
        // share a key, as do 1 and 6.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

    /**
     * Pairs the live object with its run statistics; as a non-static inner class it can only be
     * created through a repository instance.
     */
    private class BusinessObjectWrapper {
    	private IBusinessObject object;
        private int properties = -1;
        private Date lastExecution = null;
        private long totalHits = 0;
        /**
         * These starting values act as sentinels: a first run of 40 ms is below 99999 and above
         * -99999, so it sets both best and worst to 40.
         */
        private long bestTimeMS = 99999L;
        private long worstTimeMS = -99999L;
        private long avgTime = 0;

        public BusinessObjectWrapper(IBusinessObject businessObject) {
            acceptBusinessObject(businessObject);
        }

        public void acceptBusinessObject(IBusinessObject businessObject) {
            this.object = businessObject;
            properties = businessObject.getProperties();
        }

        /**
         * @return the bestTimeMS
         */
        public long getBestTimeMS() {
            return bestTimeMS;
        }

        /**
         * @return the lastExecution
         */
        public Date getLastExecutionTime() {
            return lastExecution;
        }

        /**
         * @return the totalHits
         */
        public long getTotalHits() {
            return totalHits;
        }

        /**
         * @return the worstTimeMS
         */
        public long getWorstTimeMS() {
            return worstTimeMS;
        }

        /**
         * Keeps a running minimum and maximum; neither reads the fields addHits changes, so their
         * call order in updateStatistics does not matter.
         */
        public void setElapsedTimeForExecution(long time) {
            worstTimeMS = (time > worstTimeMS ? time : worstTimeMS);
            bestTimeMS = (time < bestTimeMS ? time : bestTimeMS);
        }
        
        /**
         * Also stamps the current time as the last execution, which logStatistics prints.
         */
        public void addHits(long time) {
            lastExecution = new Date();
            if (totalHits == 0) {
                avgTime = time;
                if (CommonParameterHelper.stopEarly)
                    avgTime = ((time / (totalHits + 1)) + (avgTime * totalHits) / (totalHits + 1));
            }
            else {
                // Integer division truncates each term on its own: with 2 earlier hits averaging
                // 10 ms and a new 40 ms run, 40/3 gives 13 and 20/3 gives 6, so the stored average
                // is 19 instead of 20.
                avgTime = ((time / (totalHits + 1)) + (avgTime * totalHits) / (totalHits + 1));
            }
            
            // The count goes up only after the average has used the old count as its weight.
            totalHits++;
        }
        
        /**
         * @return the instance
         */
        public IBusinessObject getInstance() {
            return object;
        }

        /**
         * @return the properties
         */
        public int getBusinessObjectProperties() {
            return properties;
        }

        /**
         * @return the avgTime
         */
        public long getAvgTime() {
            return avgTime;
        }
    }
}
