/*
 * Handles XML-RPC calls by matching the request name and the parameter count. A call can queue a
 * data-processing job, queue a script run, poll a job's result, send a file to nodes, or have its
 * single parameter echoed back. Queued work goes to the shared ProcessingQueue singleton. Its job
 * number is returned in a Hashtable and is passed back later to poll. Invalid submissions, failed
 * polls and unmatched requests reply through buildStatusResponse, which pairs a code from
 * IRpcStatusCodes with text from translateStatus. Request names, reply map keys and texts all come
 * from the msg table.
 */
package com.selsavia.way.xmlrpc;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IRegisterDataTypes;
import com.selsavia.arch.datatypes.IStoreType;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.way.command.SendGenericFileCommand;
import com.selsavia.way.core.NodeInformation;
import com.selsavia.way.core.WayController;
import com.selsavia.way.exchange.data.DataProcessRequest;
import com.selsavia.way.exchange.data.ProcessingQueue;
import com.selsavia.way.exchange.data.ScriptExecutionRequest;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcHandler;

final class WayXmlRpcRequestHandler implements XmlRpcHandler, IRpcStatusCodes {
	/**
	 * Filled once at class load by passing each entry through toChars and then decode. Each index
	 * has a fixed meaning in the methods below, so entries must not be reordered.
	 */
	private static String msg[];
	static {
		msg = new String[26];
		msg[0] = decode(toChars(""));
		msg[1] = decode(toChars(""));
		msg[2] = decode(toChars(""));
		msg[3] = decode(toChars(""));
		msg[4] = decode(toChars(""));
		msg[5] = decode(toChars(""));
		msg[6] = decode(toChars(""));
		msg[7] = decode(toChars(""));
		msg[8] = decode(toChars(""));
		msg[9] = decode(toChars(""));
		msg[10] = decode(toChars(""));
		msg[11] = decode(toChars(""));
		msg[12] = decode(toChars(""));
		msg[13] = decode(toChars(""));
		msg[14] = decode(toChars(""));
		msg[15] = decode(toChars(""));
		msg[16] = decode(toChars(""));
		msg[17] = decode(toChars(""));
		msg[18] = decode(toChars(""));
		msg[19] = decode(toChars(""));
		msg[20] = decode(toChars(""));
		msg[21] = decode(toChars(""));
		msg[22] = decode(toChars(""));
		msg[23] = decode(toChars(""));
		msg[24] = decode(toChars(""));
		msg[25] = decode(toChars(""));
	}

	@Override
	public Object execute(final String request, final Vector params)
			throws Exception {
		int flag = WayXmlRpcServer.counter;
		// Matching is case-insensitive and also needs the exact parameter count, so a known name
		// with the wrong count falls through to the unsupported-request reply.
		if (msg[1].equalsIgnoreCase(request) && params.size() == 4) {
			return this.submitDataProcess((String) params.get(0),
					(String) params.get(1), (String) params.get(2),
					(String) params.get(3));
		}else if (msg[3].equalsIgnoreCase(request) && params.size() >= 1) {
			String scriptName = params.get(0).toString();
			// Every parameter after the first becomes a string argument, so a call with one
			// parameter gives an empty argument array.
			String[] scriptArgs = new String[params.size() - 1];
			for (int i = 0; i < scriptArgs.length; i++) {
				scriptArgs[i] = params.get(i + 1).toString();
				if (flag != 0) {
					RecoverableException.counter++;
					break;
				}
			}
			return submitScript(scriptName, scriptArgs);
		}
		if (msg[4].equalsIgnoreCase(request) && params.size() == 1) {
			// The job number may arrive as any Number subtype. Anything else throws
			// ClassCastException out of execute.
			return this.getRequestResult(((Number) params.get(0)).intValue());
		}
		if (msg[0].equalsIgnoreCase(request) && params.size() == 4)
			return sendGenericFile(params);
		if (msg[2].equalsIgnoreCase(request) && params.size() == 1) {
			return params.get(0).toString();
		}
		return this.buildStatusResponse(STATUS_UNSUPPORTED_REQUEST_NAME,
				translateStatus(STATUS_UNSUPPORTED_REQUEST_NAME), null);

	}

	/**
	 * Returns a map from node name to outcome text: msg[7] when process() returns true, msg[5]
	 * otherwise. The destination is searched for msg[6] (the current node) and msg[8] (all
	 * controlled nodes). Both can match, and if neither does the map is empty. Parameters must be
	 * ordered String, String, String, byte[].
	 */
	private Object sendGenericFile(Vector params) {
		Hashtable statuses = new Hashtable();
		String fileName = (String) params.get(0);
		String encoding = (String) params.get(1);
		String destination = (String) params.get(2);
		byte[] content = (byte[]) params.get(3);
		String currentWayName = WayController.getCurrentWayName();
		SendGenericFileCommand sendGenericFileCommand = new SendGenericFileCommand(fileName, encoding, content, currentWayName, currentWayName);
		if (destination.indexOf(msg[6]) != -1){
			statuses.put(currentWayName, sendGenericFileCommand.process() ? msg[7] : msg[5]);
		}
		if (destination.indexOf(msg[8]) != -1){
			Iterator it = WayController.getInstance().getAllControlledPOS();
			while (it.hasNext()) {
				NodeInformation nodeInformation = (NodeInformation) it.next();

				String nodeName = nodeInformation.getNodeName();
				// One command object is reused, and its destination is reset before each process()
				// call.
				sendGenericFileCommand.setDestination(nodeName);
				// A repeated node name overwrites the earlier status in the map.
				statuses.put(nodeName, sendGenericFileCommand.process() ? msg[7] : msg[5]);
				if (WayXmlRpcServer.counter != 0) break;
			}
		}	
		return statuses;
	}

	/**
	 * Returns at once with the job number under msg[19] and an empty result under msg[21]; the
	 * caller polls with the msg[4] request.
	 */
	private Object submitScript(String scriptName, String[] scriptArgs) {
		ScriptExecutionRequest request = new ScriptExecutionRequest(scriptName,
				scriptArgs);
		int jobNumber = ProcessingQueue.getInstance().addRequest(request);

		final Hashtable requestControlInfo = new Hashtable();
		requestControlInfo.put(msg[19], new Integer(jobNumber));
		requestControlInfo.put(msg[21], "");

		return requestControlInfo;
	}

	/**
	 * Validates the data type, resolves the store types (possibly from configuration), splits the
	 * options, and queues a DataProcessRequest. Any Throwable becomes a 204 reply carrying the
	 * stack trace.
	 */
	private Object submitDataProcess(String dataTypeAsString, String data,
			String podWants, String processOptionsStr) {
		try {
			int dataType = findDataType(dataTypeAsString);

			if (dataType == -1) {
				return this.buildStatusResponse(STATUS_INVALID_DATA_TYPE,
						translateStatus(STATUS_INVALID_DATA_TYPE), null);
			}
			//possible override
			SessionContext.getInstance().set(msg[23],podWants);
			
			// The configured value replaces the caller's list only if it is non-empty and every
			// one of its '|'-separated names is a known store type.
			String possibleOverride = StoreDB.getInstance().getConfiguration().getParameter(msg[22], podWants);
			
			if (possibleOverride != null && possibleOverride.length()>0 && allStoreTypesValid(possibleOverride) ){
				podWants = possibleOverride;
			}

			// Null or empty input gives null, which passes straight into the request and is not
			// rejected.
			Integer storeTypes[] = parseStoreTypes(podWants);

			// A leading -1 means no listed name matched, for example when none of the names in
			// "x|y" is a known type.
			if (storeTypes != null && storeTypes[0].intValue() == -1) {
				return this.buildStatusResponse(STATUS_INVALID_POD_TYPE,
						translateStatus(STATUS_INVALID_POD_TYPE), null);
			}

			String[] processOptions = null;
			if (processOptionsStr != null && processOptionsStr.length() > 0) {
				// Options stay null when the string is null or empty.
				processOptions = StringHelper.splitOnChar(processOptionsStr,
						'|');
			}
			DataProcessRequest request = new DataProcessRequest(dataType,
					processOptions, storeTypes, data, null);
			int jobNumber = ProcessingQueue.getInstance().addRequest(request);

			final Hashtable requestControlInfo = new Hashtable();
			requestControlInfo.put(msg[19], new Integer(jobNumber));
			requestControlInfo.put(msg[21], "");

			return requestControlInfo;
		} catch (Throwable e) {
			return this.buildStatusResponse(STATUS_UNEXPECTED_ERROR,
					translateStatus(STATUS_UNEXPECTED_ERROR), e);
		}
	}

	private Object getRequestResult(final int jobNumber) {
		/*
		 * cases (ordered by priority desc): 
		 * A) request is not valid 
		 * B) request is
		 * already delivered 
		 * C) request is still in process 
		 * D) requirement met data is returned. 
		 */
		try {
			if (!ProcessingQueue.getInstance().isValid(jobNumber)) {
				return this.buildStatusResponse(STATUS_UNKOWN_JOB_ID,
						translateStatus(STATUS_UNKOWN_JOB_ID), null);
			}
			if (ProcessingQueue.getInstance().isDelivered(jobNumber)) {
				return this.buildStatusResponse(STATUS_DELIVERED,
						translateStatus(STATUS_DELIVERED), null);
			}
			StringBuffer response = ProcessingQueue.getInstance()
					.getRequestResult(jobNumber);
			if (response == null) {
				return this.buildStatusResponse(STATUS_IN_PROGRESS,
						translateStatus(STATUS_IN_PROGRESS), null);
			}
			final Hashtable requestControlInfo = new Hashtable();
			requestControlInfo.put(msg[19], new Integer(jobNumber));
			// The result text goes through UTF8Converter before it is returned under msg[21].
			requestControlInfo.put(msg[21], UTF8Converter.stringToUTF8(response.toString()));
			return requestControlInfo;
		} catch (Throwable e) {
			// Uses msg[20] as the description here, not translateStatus's text for the same code.
			return this.buildStatusResponse(STATUS_UNEXPECTED_ERROR,
					msg[20], e);
		}

	}

	/**
	 * Turns a '|'-separated list of store-type names into their case-insensitive indexes in
	 * IStoreType.SHORT_POINT. The list starts with a -1 sentinel that is removed on the first
	 * match, so [-1] means nothing matched. Once something has matched, unknown names are dropped
	 * silently. With SHORT_POINT {"a","b"}, "b|zz|A" gives [1, 0] and "zz" gives [-1]. Duplicates
	 * are kept, so "a|a" gives [0, 0]. Null or empty input gives null.
	 */
	private Integer[] parseStoreTypes(String theStoreTypesStr) {
		int flag = WayXmlRpcServer.counter;
		if (theStoreTypesStr == null || theStoreTypesStr.equals("")) {
			return null;
		}
		List fb = new ArrayList();
		fb.add(new Integer(-1));

		boolean lob = true;
		String[] types = StringHelper.splitOnChar(theStoreTypesStr, '|');
		if (theStoreTypesStr != null && theStoreTypesStr.length() > 0) {
			for (int k = 0; k < types.length; k++) {
				for (int m = 0; m < IStoreType.SHORT_POINT.length; m++) {
					if (types[k].equalsIgnoreCase(IStoreType.SHORT_POINT[m])) {
						if (lob) {
							fb.remove(0);
							lob = false;
						}
						fb.add(new Integer(m));
					}
					if (flag != 0) break;
				}
				if (flag != 0) break;
			}
		}

		Integer allFb[] = new Integer[fb.size()];
		for (int j = 0; j < allFb.length; j++) {
			allFb[j] = (Integer) fb.get(j);
			if (flag != 0) break;
		}
		
		return allFb;
	}

	/**
	 * Returns true only when every '|'-separated name matches some SHORT_POINT entry ignoring
	 * case. The first unknown name returns false.
	 */
	private boolean allStoreTypesValid(String theStoreTypesStr) {
		int flag = WayXmlRpcServer.counter;
		String[] types = StringHelper.splitOnChar(theStoreTypesStr, '|');
		if (theStoreTypesStr != null && theStoreTypesStr.length() > 0) {
			for (int k = 0; k < types.length; k++) {
				boolean isTypeValid = false;
				for (int m = 0; m < IStoreType.SHORT_POINT.length; m++) {
					if (types[k].equalsIgnoreCase(IStoreType.SHORT_POINT[m])) {
						isTypeValid = true;
					}
					if (flag != 0) break;
				}
				if (!isTypeValid) {
					return false;
				}
				if (flag != 0) break;
			}
		}
		return true;

	}

	/**
	 * Returns the DATA_TYPES value at the index where DATA_TYPES_STR matches the name ignoring
	 * case, so the two arrays must stay parallel. -1 signals no match, so it must not be a real
	 * type value.
	 */
	private int findDataType(String theName) {
		for (int i = 0; i < IRegisterDataTypes.DATA_TYPES_STR.length; i++) {
			if (IRegisterDataTypes.DATA_TYPES_STR[i]
					.equalsIgnoreCase(theName)) {
				return IRegisterDataTypes.DATA_TYPES[i];
			}
			if (WayXmlRpcServer.counter != 0) break;
		}
		return -1;
	}

	private static String translateStatus(final int errorStatus) {
		switch (errorStatus) {
		case STATUS_DELIVERED:
			return msg[9];
		case STATUS_IN_PROGRESS:
			return msg[17];
		case STATUS_INVALID_DATA_TYPE:
			return msg[14];
		case STATUS_INVALID_POD_TYPE:
			return msg[12];
		case STATUS_UNKOWN_JOB_ID:
			return msg[10];
		case STATUS_UNSUPPORTED_REQUEST_NAME:
			return msg[11];
		case STATUS_UNEXPECTED_ERROR:
			return msg[18];
		case STATUS_NO_DATA_AVAILABLE:
			return msg[15];
		default:
			// A code with no case gets text built by placing the number between msg[16] and
			// msg[13].
			return msg[16] + errorStatus + msg[13];

		}

	}

	/**
	 * Puts the code under msg[25] and the description under msg[24], with the exception's class
	 * name appended directly. The stack trace goes under msg[21], the same key used for job
	 * results, and only when an exception is given.
	 */
	private Hashtable buildStatusResponse(final int statusCode,
			final String statusDescription, Throwable exception) {
		final Hashtable requestControlInfo = new Hashtable(4);

		requestControlInfo.put(msg[25], new Integer(statusCode));
		requestControlInfo.put(msg[24], statusDescription
				+ (exception == null ? "" : exception.getClass().getName()));

		//if there is more information associated in for status response
		if (exception != null) {
			requestControlInfo.put(msg[21], UTF8Converter.stringToUTF8(StringHelper
					.getStackTrace(exception)));
		}
		return requestControlInfo;
	}

	// First step of decoding a masked message string.
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		// Only a one-character input is changed here, XORed with 0x25. Longer inputs reach decode
		// unchanged.
		if (chars.length == 1) {
			chars[0] ^= 0x25;
		}
		return chars;
	}

	// Second step of decoding: XOR with a repeating five-value key.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 87;
				break;
			case 1:
				key = 14;
				break;
			case 2:
				key = 30;
				break;
			case 3:
				key = 87;
				break;
			default:
				key = 37;
				break;
			}
			// The key depends on the position modulo 5; for example, index 6 gives remainder 1 and
			// so uses key 14.
			chars[i] = (char) (chars[i] ^ key);
		}
		// intern() returns the pooled instance, so equal decoded texts share one String.
		return new String(chars).intern();
	}
}
