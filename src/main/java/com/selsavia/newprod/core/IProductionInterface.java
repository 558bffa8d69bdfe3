package com.selsavia.newprod.core;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;
import com.selsavia.newprod.np6interface.NP6ProductionInterface;
import com.selsavia.newprod.persistence.IPersistenceRead;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public interface IProductionInterface {
	/** Interface identifier for default interface */
	String DEFAULT_INTERFACE = "";
	
	/**
	 * 
	 * @param persistenceInterface
	 * @param productionAreas
	 * @throws RecoverableException
	 */
	void initialize(final IPersistenceRead persistenceInterface,
			final IProductionArea[] productionAreas)
			throws RecoverableException;

	/**
	 * Method activate.
	 * 
	 * @throws RecoverableException
	 */
	void activate() throws RecoverableException;

	/**
	 * Method inactivate.
	 * 
	 * @throws RecoverableException
	 */
	void inactivate() throws RecoverableException;

	/**
	 * 
	 * @param detailsId
	 * @param queueName
	 * @param queueType
	 * @param pos
	 * @param stock
	 * @param shortName
	 * @param locale
	 * @param filter
	 * @param splitBelow
	 * @return
	 */
	KVSDisplay createKVSDisplay(final String detailsId,
			final String queueName, final String queueType, final int pos,
			final boolean stock, final String shortName, final Locale locale,
			final IProductionArea.ProductionFilter filter,
			final int splitBelow);
	
	/**
	 * 
	 * @param detailsId
	 * @param groupNumber
	 * @param queueType
	 * @param pos
	 * @param stock
	 * @param filter
	 * @return
	 */
	KVSDisplay createABS(final String detailsId, final String groupNumber,
			final String queueType, final int pos, final boolean stock,
			final IProductionArea.ProductionFilter filter);

	/**
	 * 
	 * @param queueType
	 * @param qname
	 * @param shortName
	 * @param stock
	 * @param filter
	 * @return
	 */
	KVSDisplay createAuxiliaryKVS(final int queueType, final String qname,
			final String shortName, final boolean stock,
			final IProductionArea.ProductionFilter filter);

	/**
	 * Method notifyRPS.
	 * 
	 * @return boolean
	 */
	boolean notifyRPS();
	
	boolean isActivated();

	// IIIII   NNNNN   SSSS    TTTTT  AAAAA  NN    NN  CCCC  EEEEE
	// III     NN NN  SS rr    TT  AAA AAA NNNN  NN  CC     EE
	// III     NNNNNN SS       TT  AAAAAAA NN NN NN CC     EEEE
	// III     NN NN  SS rr    TT  AA   AA NN  NNNN CC  cc EE
	// IIIII   NN NN   SSSS    TT  AA   AA NN   NNN  CCCC  EEEEE
	final class Instance extends AbstractDestroyableSingleton {
		private static final Map INSTANCES = new TreeMap();
		private static String[] strings
		  = { fromChars(toChars( "" )), //
			  fromChars(toChars( "" )), //
			  fromChars(toChars( "" ))};

		private Instance() {}

		/**
		 * Gets the reference to an instance of the IProductionInterface.
		 * @param interfaceName 
		 * @return the reference to one of the implementations of
		 * <code>IProductionInterface</code>.
		 */
		public static IProductionInterface getInterface(final String interfaceName) {
			IProductionInterface nppi = null;
			if (strings[ 1 ].equals(interfaceName))
			{
				if (INSTANCES.containsKey(interfaceName))
					return (IProductionInterface)INSTANCES.get(interfaceName);
				nppi = new NP6ProductionInterface();
				INSTANCES.put(strings[ 1 ], nppi);
				return nppi;
			}
			throw new RuntimeException( strings[ 0 ] + interfaceName + strings[ 2 ]);
		}

		public void destroySingleton() { INSTANCES.clear(); }
		private static char[] toChars(String string_val) {
                        final char ac[] = string_val.toCharArray();
                        if (ac.length == 1)
                                ac[0] ^= 114;
                        return ac;
                }

		private static String fromChars(char ac[]) {
                        char[] chars = ac;
                        final int j = chars.length;
                        for (int k = 0; k < j; k++)
                                switch (k % 5) {
                                case 0:
                                        chars[k] ^= 'A';
                                        break;
				case 1:
                                        chars[k] ^= 'E';
                                        break;
				case 2:
                                        chars[k] ^= 'd';
                                        break;
				case 3:
                                        chars[k] ^= 'c';
                                        break;
                                default:
                                        chars[k] ^= 'r';
                                }

                        return (new String(ac)).intern();
                }
	}
}
