/*
 * Turns an array of delimited client records into a map from client key to ClientProperties, and
 * gives each client its own PosEventRecorder. While each recorder initializes, the configuration
 * parameter under strings[0] has the client name appended to its value. That parameter is set back
 * to its original value after the loop.
 */
package com.selsavia.rps;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.pos.core.eventlog.PosEventRecorder;
import com.selsavia.pos.core.eventlog.TlogOperator;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class ClientsList {

	private HashMap clients;
    /**
     * Index 0 is the configuration key of the shared parameter, index 1 splits a record into a key
     * part and a name, and index 2 splits the key part.
     */
    private static String[] strings = {decode(decode("")), decode(decode("")), decode(decode(""))};
    
	public ClientsList(String[] dadosClientes, TlogOperator operator, Hashtable configurationServices){	
	    // Keys are the first segment of each record's key part, and values are ClientProperties.
	    clients = new HashMap();
	    
	    initialize(dadosClientes, operator, configurationServices);
	}

	private void initialize(String[] dadosClientes, TlogOperator operator, Map configurationServices) {
	    // A null array leaves the map empty and does not touch the configuration.
	    if(dadosClientes == null)
	        return;
	    
	    Parameter eventRecorderParameter = (Parameter)configurationServices.get(strings[0]);
	    // The original value is kept so it can be restored after the loop; if no parameter is
	    // stored under strings[0], this line throws NullPointerException.
	    String nicMacAddress = eventRecorderParameter.getValue();  
	    
	    for(int i=0; i<dadosClientes.length; i++){
	        // Each record must split into at least two fields, or reading clientData[1] throws
	        // ArrayIndexOutOfBoundsException.
	        String[] clientData = dadosClientes[i].split(strings[1]);
	        String[] clientKey = clientData[0].split(strings[2]);
	        String clientName = clientData[1];
	        
	        PosEventRecorder pe = new PosEventRecorder();
	        
	        // Append the client name to the parameter while this client's recorder initializes
	        (
	                (Parameter)configurationServices.get(strings[0])
	        ).setValue(nicMacAddress+clientName);
	        
	        try{
				// An initialization failure is only printed, and the client is still added with
				// this recorder.
				pe.onInitialize(configurationServices);
			}catch (RecoverableException e){
				e.printStackTrace();
			}

	        // A duplicate key replaces the earlier client, so only the last record with that key
	        // stays in the map.
	        this.clients.put(clientKey[0], new ClientProperties(clientName, operator, pe));
	        // Once ClientProperties.stopFlag is set, the remaining records are not loaded, but the
	        // parameter is still restored.
	        if (ClientProperties.stopFlag) break;
	    }
	    (
                (Parameter)configurationServices.get(strings[0])
        ).setValue(nicMacAddress);
	}
	
	public boolean exists(String orderKey){
	    // The key must match the first key segment used in initialize.
	    return clients.containsKey(orderKey);
	}
	
	public ClientProperties getClientProperties(String posid){
		return (ClientProperties)(this.clients.get(posid));	
	}
/**
 * Converts a string to its characters, masking a single character.
 *
 * @param s
 * @return char[]
 */
   private static char[] decode(String s)
   {
       char bytes[] = s.toCharArray();

       if(bytes.length == 1)
           bytes[0] ^= 56;

       return bytes;
    }

/**
 * Decode an array of obfuscated characters to a String.
 *
 * @param bytes
 * @return String
 */
   private static String decode(char[] bytes)
    {
       int max = bytes.length;
       for (int i = 0; i < max; ++i) {
           int key;
           switch (i % 5) {
               case 0: key = 90; break;
               case 1: key = 48; break;
               case 2: key = 75; break;
               case 3: key = 119; break;
               default: key = 56; break;
           }
           bytes[i] ^= key;
       }

       return new String(bytes).intern();
    }
}
