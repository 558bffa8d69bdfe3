/*
 * Writes one value into an XML file under the store's resources location and applies the same
 * value to an in-memory wrapper object. execute needs at least a file, a tag path and a value,
 * plus an optional attribute name. An empty value, or one equal to strings[2], returns false
 * before anything is touched. updateFile writes either the tag text or the named attribute, then
 * updateWrapper sets the same value on a parser taken from the session or obtained for the path.
 * After updateFile returns, seven session entries are removed, whatever its result.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.UiException;
import com.selsavia.arch.exception.recoverable.XMLException;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.xml.SearchTree;
import com.selsavia.arch.util.xml.XML;

public class PosUpdateXML implements IBusinessObject
{
	/**
	 * Index of the required file parameter.
	 */
	private static final int PARAM_FILE = 0;

	/**
	 * Index of the required path parameter.
	 */
	private static final int PARAM_PATH = 1;

	/**
	 * Index of the required value parameter.
	 */
	private static final int PARAM_VALUE = 2;

	/**
	 * Index of the optional attribute parameter.
	 */
	private static final int PARAM_ATTRIBUTE = 3;

	/**
	 * Index 2 is compared with the value parameter. The other seven are session keys cleared after
	 * each update, and index 0 is also the key under which a parser may be cached.
	 */
	private static String[] strings = { decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")),
		decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")) };


	public boolean open()
	{
		return true;
	}


	public boolean execute(String[] paramValues) throws RecoverableException
	{
		String fileParam = null;
		String pathParam = null;
		String valueParam = null;
		String attributeParam = null;
		boolean persistenceResponse = false;
		boolean xmlUpdateResponse = false;

		// Three parameters are required. The fourth, the attribute, is read only when present and
		// otherwise stays null.
		ParameterAssertionHelper.validateMinimumIncomingParameters(paramValues, 3);

		fileParam  = ParameterAssertionHelper.parseToString(paramValues, PARAM_FILE);
		pathParam  = ParameterAssertionHelper.parseToString(paramValues, PARAM_PATH);
		valueParam = ParameterAssertionHelper.parseToString(paramValues, PARAM_VALUE);

		if( paramValues.length > 3)
			attributeParam = ParameterAssertionHelper.parseToString(paramValues, PARAM_ATTRIBUTE, true);

		// Returns here before the file or the session is touched, so the session entries cleared
		// below stay in place.
		if (valueParam.equals("") || valueParam.equals(strings[2])){
			persistenceResponse = false;
			return persistenceResponse;
		}

		// The file parameter is appended to the resources location with no separator added between
		// them.
		xmlUpdateResponse = updateFile(StoreDB.getInstance().getResourcesLocation() + fileParam, pathParam, valueParam, attributeParam);

		// These run after both a successful write and one that failed with an XMLException, and
		// they include strings[0], the cached parser key.
		SessionContext.getInstance().remove(strings[5]);
		SessionContext.getInstance().remove(strings[3]);
		SessionContext.getInstance().remove(strings[7]);
		SessionContext.getInstance().remove(strings[1]);
		SessionContext.getInstance().remove(strings[6]);
		SessionContext.getInstance().remove(strings[4]);
		SessionContext.getInstance().remove(strings[0]);
		return xmlUpdateResponse;

	}


	public void close(){}


	public int getProperties()
	{
		return 1;
	}


	public String getAuthorization(String authorizationMask)
	{
		return BusinessObjectHelper.getAuthorization(this, authorizationMask);
	}


	/**
	 * A null attribute updates the tag's text, and any other value updates that attribute of the
	 * tag. An XMLException from opening the file, writing it or updating the wrapper is shown to
	 * the user and turns into false.
	 */
	private boolean updateFile(String configFile, String tagHierarchy, String value, String attribute) throws UiException
	{
		try
		{
			XML xml = new XML(configFile);
			if( attribute == null)
			{
				xml.updateValue(tagHierarchy, value);
			}
			else
			{
				xml.updateAttribute(tagHierarchy, attribute, value);
			}

			// Reached only after the file write succeeded, so a failed write leaves the wrapper
			// unchanged.
			return updateWrapper(tagHierarchy, attribute, value);
		}
		catch( XMLException e)
		{
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(e.getMessage());
			return false;
		}
	}


	private boolean updateWrapper(String pathToTag, String attributeName, String valueToSet) throws XMLException
	{
		//define variables
		boolean result = false;
		// A parser stored in the session takes priority. Otherwise WrapperHelper supplies one for
		// the path. Nothing is stored back here.
		Object parser = SessionContext.getInstance().get(strings[0]);
		SearchTree navigator = new SearchTree(pathToTag);
		if (parser == null)
		{
			parser = WrapperHelper.getWrapper(navigator);
		}

		if(attributeName == null)
		{
			// Without an attribute the target tag's name is the field that gets set, and with one
			// the attribute name is.
			WrapperHelper.setWrapperValue(parser, navigator.getTargetTag(), valueToSet);
		}
		else
		{
			WrapperHelper.setWrapperValue(parser, attributeName, valueToSet);

		}

		// Once setWrapperValue returns, the result is always true, and failures surface only as
		// exceptions.
		result = true;

		return result;
	}

	/**
	 * A single-character input is XORed once with the constant that decrypt uses at index 4, and
	 * longer inputs pass through unchanged.
	 */
	private static char[] prepare(String value){
		char[] valueArray = value.toCharArray();
		if (valueArray.length == 1) valueArray[0] ^= 38;
		return valueArray;
	}
	/**
	 * Each char is XORed with one of five constants chosen by index modulo 5, and the result is
	 * interned.
	 */
	private static String decrypt(char[] valueArray){
		char[] workArray = valueArray;
		char[] resultArray = new char[workArray.length];

		for (int i = 0, l = workArray.length; i < l; i++)
		{
			switch (i % 5)
			{
			case 0: resultArray[i] = ((char)(workArray[i] ^ 56)); break;
			case 1: resultArray[i] = ((char)(workArray[i] ^ 14)); break;
			case 2: resultArray[i] = ((char)(workArray[i] ^ 29)); break;
			case 3: resultArray[i] = ((char)(workArray[i] ^ 33)); break;
			default:resultArray[i] = ((char)(workArray[i] ^ 38));
			} 
		}	
		return (new String(resultArray)).intern();
	}
}
