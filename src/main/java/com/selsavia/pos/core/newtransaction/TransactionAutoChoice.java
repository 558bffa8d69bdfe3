/*
 * Connects transaction items to a native auto-choice engine, passing each call through static
 * AutoChoiceJni methods. getInstance creates and caches the shared instance and loads the native
 * library; initialize must run before any items are fed, and finish releases the engine. Callers
 * send free items, value meals and choice items through the add methods, close each group, call
 * autoChoice, then read results with the next and get methods for each group. addFreeItem and
 * addChoiceItem also update a map owned by the caller, from product code to summed quantity, for
 * items modified after total, and both follow Transaction.alternateFlow.
 */
package com.selsavia.pos.core.newtransaction;

import com.selsavia.arch.datatypes.IAutoChoice;
import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;
import com.selsavia.pos.core.AutoChoiceException;
import com.selsavia.pos.core.AutoChoiceJni;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class TransactionAutoChoice extends AbstractDestroyableSingleton implements IAutoChoice {

	private static final Log LOG = LogFactory.getLog(TransactionAutoChoice.class);
	
	/**
	 * Both names are built once at class load by passing a literal through toChars and then
	 * decode.
	 */
	private static final String AUTO_CHOICE_LIBRARY = decode(toChars(""));
	private static final String AUTO_CHOICE_EXCEPTON = decode(toChars(""));
	
	private static IAutoChoice instance;
	
	private boolean libraryLoaded;
	
	public static final int PRODUCT_WITH_CHOICE = 1;
	public static final int AFTER_TOTAL = 2;
	private static String logMessage = 
			decode(toChars(""));
	
	private TransactionAutoChoice() { }
	
	private void loadLibrary() throws AutoChoiceException {
		// The flag keeps System.loadLibrary to one call per instance; it is set only after the
		// load returns, so a load that throws leaves it false.
		if (!this.libraryLoaded) {
			System.loadLibrary(AUTO_CHOICE_LIBRARY);
			this.libraryLoaded = true;
		}
	}
	
	public void initialize() throws AutoChoiceException {
		// The exception name and the debug setting are passed to the engine before achInitialize
		// is called.
		AutoChoiceJni.achSetException(AUTO_CHOICE_EXCEPTON);
		AutoChoiceJni.achSetDebug(false);
		AutoChoiceJni.achInitialize();
	
	}

	public void finish() throws AutoChoiceException {
		AutoChoiceJni.achFinalize();
	}
	
	/**
	 * Get the AutoChoice instance to use.
	 * @return	The IAutoChoice object.
	 */
	public static IAutoChoice getInstance() {
		// Creation is lazy and unsynchronized; once the field is set, by this method or by
		// setInstance, every later call returns that object.
		if (instance == null) try {
			instance = new TransactionAutoChoice();
			((TransactionAutoChoice)instance).loadLibrary();
		} catch (Exception e) {
			LOG.error(logMessage, e);
		}
		return instance;
	}

	@Override
	public void destroySingleton() { }
	
	/**
	 * Product codes must parse as a long, or Long.parseLong throws NumberFormatException before
	 * anything reaches the engine.
	 */
	public void addFreeItem(TransactionItem item, int flag, Map freeItems) throws AutoChoiceException {
		String shortname = item.getProduct().getProductName().getShortName();
		String productCode = item.getProductCode();
		if(item.isModifiedAfterTotal()) {
			// For a code already in the map, flag is added to the stored count, so an entry of 2
			// with flag 1 becomes 3; in the default flow the engine is then told and the method
			// returns early.
			if(freeItems.containsKey(productCode)) {
				freeItems.put(item.getProductCode(), new Integer(
						((Integer)freeItems.get(productCode)).intValue() + flag));
				if (!Transaction.alternateFlow) {
					AutoChoiceJni.achNextFreeItem(shortname,Long.parseLong(productCode),flag);
					return;
				}
			}
			freeItems.put(productCode, new Integer(flag));
		}
		AutoChoiceJni.achNextFreeItem(shortname,Long.parseLong(productCode),flag);
	}

	public void closeFreeItems() throws AutoChoiceException {
		AutoChoiceJni.achCloseFreeItems();
	}

	public void addValueMealItem(TransactionItem item, int flag) throws AutoChoiceException {
		AutoChoiceJni.achNextValueMeal(item.getProduct().getProductName().getShortName(),
				Long.parseLong(item.getProductCode()),flag);
	}

	public void closeValueMeals() throws AutoChoiceException {
		AutoChoiceJni.achCloseValueMeals();
	}

	/**
	 * Sends the parent choice with a last argument of true, then its children with false, and
	 * closes the group with achCloseChoices; a child that is itself a choice recurses, so its own
	 * group is closed before the parent's loop goes on.
	 */
	public void addChoiceItem(TransactionItem item, Map freeItems) throws AutoChoiceException {
		boolean nestedChoiceCase = Transaction.alternateFlow;
		List items = item.getItems();
		AutoChoiceJni.achNextChoice(item.getProduct().getProductName().getShortName(),Long.parseLong(item.getProductCode()),
		item.getQuantity(),item.getMaxQuantity(),true);
		for(Iterator it = items.iterator(); it.hasNext();){
			TransactionItem aux = (TransactionItem)it.next();
			// In the default flow a nested choice is sent only through the recursive call; with
			// alternateFlow it is also sent as a plain entry.
			if(aux.isChoice()) {
				this.addChoiceItem(aux,freeItems);
				if (!nestedChoiceCase) continue;
			}
			String shortname = aux.getProduct().getProductName().getShortName();
			String productCode = aux.getProductCode();
			if(aux.isModifiedAfterTotal()) {
				// Quantities add up across children that share a code: an entry of 1 and a child
				// quantity of 2 give 3.
				if(freeItems.containsKey(productCode)) {
					freeItems.put(productCode, new Integer(
							aux.getQuantity() + ((Integer)freeItems.get(productCode)).intValue()));
					if (nestedChoiceCase) {
						freeItems.put(productCode, new Integer(aux.getQuantity()));
					}
				} else {
					freeItems.put(productCode, new Integer(aux.getQuantity()));
				}
			}
			AutoChoiceJni.achNextChoice(shortname, Long.parseLong(productCode),
				aux.getQuantity(), aux.getMaxQuantity(), false);
			// With alternateFlow only the first child is processed.
			if (nestedChoiceCase) break;
		}
		AutoChoiceJni.achCloseChoices();
	}

	public void closeChoices() throws AutoChoiceException {
		AutoChoiceJni.achCloseChoices();

	}

	public void autoChoice() throws AutoChoiceException {
		AutoChoiceJni.autoChoice();
	}

	public int getFreeItems() throws AutoChoiceException {
		return AutoChoiceJni.achNumberFreeItems();
	}

	/**
	 * Each advance moves the engine's cursor over the free-item results; the code, quantity and
	 * stamp getters read the entry at that cursor.
	 */
	public boolean nextFreeItem() throws AutoChoiceException {
		return AutoChoiceJni.achAdvanceFreeItem();
	}

	public long getFreeItemCode() throws AutoChoiceException {
		return AutoChoiceJni.achGetFreeItemCode();
	}

	public int getFreeItemQuantity() throws AutoChoiceException {
		return AutoChoiceJni.achGetFreeItemQuantity();
	}

	public int getFreeItemStamp() throws AutoChoiceException {
		return AutoChoiceJni.achGetFreeItemStamp();
	}

	public boolean nextValueMeal() throws AutoChoiceException {
		return AutoChoiceJni.achAdvanceValueMeal();
	}

	public long getValueMealCode() throws AutoChoiceException {
		return AutoChoiceJni.achGetValueMealCode();
	}

	public int getValueMealQuantity() throws AutoChoiceException {
		return AutoChoiceJni.achGetValueMealQuantity();
	}

	public int getValueMealStamp() throws AutoChoiceException {
		return AutoChoiceJni.achGetValueMealStamp();
	}

	public boolean nextChoice() throws AutoChoiceException {
		return AutoChoiceJni.achAdvanceChoice();
	}

	public long getChoiceCode() throws AutoChoiceException {
		return AutoChoiceJni.achGetChoiceCode();
	}

	public int getChoiceQuantity() throws AutoChoiceException {
		return AutoChoiceJni.achGetChoiceQuantity();
	}

	public int getChoiceStamp() throws AutoChoiceException {
		return AutoChoiceJni.achGetChoiceStamp();
	}

	public boolean choiceHasComponents() throws AutoChoiceException {
		return AutoChoiceJni.achGetChoiceHasComponents();
	}

	/**
	 * Sets the instance, unless one is already set.
	 */
	static void setInstance(IAutoChoice instance) {
		// Once an instance exists, this call has no effect.
		if (TransactionAutoChoice.instance == null) {
			TransactionAutoChoice.instance = instance;
			}
		}
	
	// Turns an encoded string into chars; a single char is pre-masked.
	private static char[] toChars(String s)
	{
		char[] ch = s.toCharArray();
		// A one-char input is XORed with 'V' here and then XORed again in decode with the key char
		// for position 0.
		if (ch.length == 1)
		{
			ch[0] ^= 'V';
		}
		return ch;
	}

	// XORs the chars with a repeating five-char key and interns the result.
	private static String decode(char[] ch)
	{
		for (int i = 0; i < ch.length; i++)
		{
			final char c = ch[i];
	
			// The key cycles with the position modulo 5, so position 7 uses t = 2, the key 's'.
			final int t = i % 5;
			final char t2 = 
					t == 0 ? 'l' :
					t == 1 ? '{' :
					t == 2 ? 's' :
					t == 3 ? 'B' :
					'V';
	
			ch[i] = (char)(c ^ t2);
		}
	// Interning returns the pooled String with equal content.
	return new String(ch).intern();
	}
}
