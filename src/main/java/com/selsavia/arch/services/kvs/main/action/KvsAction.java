/*
 * Routes messages for one KVS service to its display control and turns each outcome into a reply.
 * The constructor registers a handler method per numeric message code with CommManager under the
 * service id, and release removes them. Each handler looks up the control for the message's
 * destination, passes it parameters read by position, and replies successfully unless something is
 * thrown. The subscribe and date/time handlers also set the device clock, and they share
 * lastDateTime and dateFormat through isClockOff and setDateTime. Order handling can log a timing
 * line into a reused trace buffer.
 */
package com.selsavia.arch.services.kvs.main.action;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.loader.VersionInfo;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.services.kvs.main.IKvsMgr;
import com.selsavia.arch.services.kvs.main.KvsAbstractControl;
import com.selsavia.arch.services.kvs.main.KvsControl;
import com.selsavia.arch.services.kvs.main.core.KvsView;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.drivers.natives.util.NativeUtil;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Message handlers of a KVS service.
 * Each service has its own KvsAction. The presentation equipment is represented by KvsControl.
 *
 */

public class KvsAction

{
	private static final Log LOG = LogFactory.getLog(KvsAction.class);

	private final String serviceId;

	/**
	 * Bit mask tested against the fourth parameter in processReceiveOrder; an order is handled
	 * only when this bit is set or that parameter is absent.
	 */
	private static final int ALLOWED_BUMP_STATUS_PARAMETER = 1;
	
	private static final int PRODUCTION_TIME = 2;
	
	/**
	 * Compared with the first parameter of processNextExecute to choose the select-first path.
	 */
	private static final int KVS_SOFT_BUMP_BUTTON = 0;

	/**
	 * Last date/time that setDateTime applied successfully; an equal value arriving later is not
	 * applied again.
	 */
	private String lastDateTime = null;
	
	/**
	 * Shared by every caller of isClockOff, which formats under a lock on this object because
	 * SimpleDateFormat is not thread-safe.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(strings[38]);

	/**
	 * Read once in the constructor from configuration; traceOrder checks it before touching
	 * traceBuffer.
	 */
	private boolean traceEnabled = false;	
	
	/**
	 * Created only when tracing is enabled, so it stays null otherwise.
	 */
	private StringBuffer traceBuffer = null;
	
	public KvsAction(String serviceId)

	{
		final boolean tmpDebugMode = debugMode;
		this.serviceId = serviceId;

		/*
		 * Register message handlers.
		 */
		try

		{
			// All registrations share one try block, so if one throws, the ones after it are
			// skipped; the failure is logged and construction still finishes. Each call binds a
			// message code to the handler method named by a table entry, so reordering the table
			// changes which method a code reaches.
			CommManager.addMessageHandler(

			serviceId,

			10007, this,strings[39]);

			CommManager.addMessageHandler(

			serviceId,

			10009, this,strings[41]);

			CommManager.addMessageHandler(

			serviceId,

			10011, this,strings[27]);

			CommManager.addMessageHandler(

			serviceId,

			10010, this,strings[44]);

			CommManager.addMessageHandler(

			serviceId,

			10018, this,strings[26]);

			CommManager.addMessageHandler(

			serviceId,

			10008, this,strings[45]);

			CommManager.addMessageHandler(

			serviceId,

			18000, this,strings[37]);

			CommManager.addMessageHandler(

			serviceId,

			10013, this,strings[35]);

			CommManager.addMessageHandler(

			serviceId,

			10014, this,strings[31]);

			CommManager.addMessageHandler(

			serviceId,

			17014, this,strings[28]);

			CommManager.addMessageHandler(

			serviceId,

			10016, this,strings[34]);

			CommManager.addMessageHandler(

			serviceId,

			10017, this,strings[40]);

			CommManager.addMessageHandler(

			serviceId,

			10020, this,strings[36]);

			CommManager.addMessageHandler(

			serviceId,

			15015, this,strings[30]);

			CommManager.addMessageHandler(

			serviceId,

			1019, this,strings[42]);

		}

		catch (Throwable t)

		{
			LOG.fatal(strings[29], t);
		}
		// The configured value is compared ignoring case with a fixed entry, and any other value
		// leaves tracing off.
		this.traceEnabled = strings[47].equalsIgnoreCase(StoreDB.getInstance().getConfig().getParameter(strings[32],strings[46], strings[33]));
		if(this.traceEnabled){

			// traceOrder cuts the buffer back to six characters after each log line, so this seed
			// is written once and kept.
			this.traceBuffer = new StringBuffer(strings[43]);
		}
		if(RecoverableException.counter != 0){
			debugMode = !tmpDebugMode;
		}
	}

	public void release()

	{
		
		// Drops every handler registered under this service id in one call.
		CommManager.removeMessageHandler(serviceId);
	}

	/**
	 * This is an implementation of Next command.
	 * 
	 * @param message
	 *            the request message.
	 * @return the reply message.
	 */

	public CommMessage processNextExecute(CommMessage message)
	{

		try

		{

			// With the soft bump code the first order is selected, and the next-execute step
			// follows only while the static debugMode is on; any other code goes straight to the
			// next-execute step.
			if(message.getParameterAsInt(0)==KVS_SOFT_BUMP_BUTTON){

				LOG.debug(strings[24]);
				KvsControl.getInstance(message.getDestinationId()).selectFirst();

				if(debugMode){
					LOG.debug(strings[25]);
					KvsControl.getInstance(message.getDestinationId()).nextExecute(message.getSenderId());
				}
			}else{

				LOG.debug(strings[25]);

				KvsControl.getInstance(message.getDestinationId()).nextExecute(message.getSenderId());
			}
			return message.replySuccessfully();

		}

		catch (Throwable t)

		{

			// Any Throwable, including a missing parameter, becomes an unsuccessful reply instead
			// of reaching the messaging layer.
			return message.replyUnsuccessfully(strings[11], t);

		}

	}

	public CommMessage processRunnerNextExecute(CommMessage message){

		try{
			LOG.debug(strings[59]);

			KvsControl.getInstance(message.getDestinationId()).runnerNextExecute(message.getSenderId());
			return message.replySuccessfully();

		}catch (Throwable t)

		{

			return message.replyUnsuccessfully(strings[11], t);

		}
	}

	public CommMessage processRunnerOnOff(CommMessage message){

		try{
			String value = message.getParameterAsString(0);
			// A null or unmatched value gives false, so the runner box is disabled unless the
			// exact keyword is sent.
			boolean enabled = strings[54].equalsIgnoreCase(value);
			LOG.debug(strings[53] + (enabled? strings[52] :strings[57] )+ strings[56]+message.getDestinationId());

			KvsControl.getInstance(message.getDestinationId()).setRunnerBoxEnabled(enabled);
			return message.replySuccessfully();

		}catch (Throwable t)

		{

			return message.replyUnsuccessfully(strings[55], t);

		}
	}

	public CommMessage processRecallExecute(CommMessage message)

	{

		try

		{

			LOG.debug(strings[18]);

			KvsControl.getInstance(message.getDestinationId()).recallExecute();

			return message.replySuccessfully();

		}

		catch (Throwable t)

		{

			return message.replyUnsuccessfully(strings[17], t);

		}

	}

	public CommMessage processReceiveOrder(CommMessage message)

	{
		long startTime = System.currentTimeMillis();
		try

		{

			// Parameter layout here: index 1 is the alias, index 2 the order key, and the payload
			// holds the order id as UTF-8.
			long orderKey = message.getParameterAsLong(2);

			int alias = message.getParameterAsInt(1);

			String orderId = UTF8Converter.utf8ToString(message.getPayload());

			/*
			 * The order is processed when the fourth parameter is missing
			 * or has bit 1 set.
			 */

			IKvsMgr control = KvsControl.getInstance(message.getDestinationId());

			// The length test short-circuits, so parameter 3 is read only when present. Example: a
			// value of 3 gives 3 & 1 = 1 and the order is handled, while 2 gives 0 and the order
			// is skipped, though the reply is still a success.
			if(message.getParameters().length<4 || 
					(message.getParameterAsInteger(3).intValue()&ALLOWED_BUMP_STATUS_PARAMETER)>0 ){

				KvsView kvsView = control.processReceiveOrder(message.getSenderId(),orderId, alias, orderKey);
				// Elapsed time runs from handler entry, so it includes payload decoding as well as
				// the control's processing.
				long diffTime = System.currentTimeMillis() - startTime;
				traceOrder(message, strings[15], kvsView, diffTime);
			}

			return message.replySuccessfully();

		}

		catch (Throwable t)

		{

			return message.replyUnsuccessfully(strings[16], t);

		}

	}

	/**
	 * Appends labelled fields of the processed order and the elapsed milliseconds, logs the whole
	 * line at debug level, then trims the buffer back to its prefix. The method is not
	 * synchronized, so all handlers on this instance share one buffer.
	 */
	private void traceOrder(CommMessage message,String messageName,KvsView kvsView,long diffTime){
		if(this.traceEnabled){
			this.traceBuffer.append(strings[4]).append(messageName);
			this.traceBuffer.append(strings[9]).append(message.getSenderId());
			this.traceBuffer.append(strings[2]).append(message.getDestinationId());
			this.traceBuffer.append(strings[5]).append(kvsView.getOrderKey());
			this.traceBuffer.append(strings[7]).append(kvsView.getMajor())
				.append("").append(kvsView.getMinor());
			this.traceBuffer.append(strings[6]).append(kvsView.getSaleStatus());
			this.traceBuffer.append(strings[8]).append(kvsView.getProdStatus());
			this.traceBuffer.append(strings[3]).append(diffTime);
			LOG.debug(this.traceBuffer.toString());
			this.traceBuffer.setLength(6);					
		}
	}
	
	public CommMessage processRefreshOrders(CommMessage message)

	{

		try

		{

			// Parameter 0 is the order key, parameter 1 the major number, and the payload the
			// UTF-8 order id.
			long orderKey = message.getParameterAsLong(0);

			int major = message.getParameterAsInt(1);

			String orderId = UTF8Converter.utf8ToString(message.getPayload());

			KvsControl.getInstance(message.getDestinationId()).refreshKvsOrders(orderId,orderKey, major);

			return message.replySuccessfully();

		}

		catch (Throwable t)

		{

			return message.replyUnsuccessfully(strings[16], t);

		}

	}
	
	public CommMessage processSubscribe(CommMessage message)

	{

		try

		{
			StringBuffer buf = new StringBuffer();
			String dates = message.getParameterAsString(0); 
			// Parameter 0 has the form date/time, optionally followed by '|' and a numeric time
			// that is passed to refreshDateTime, or 0 when absent.
			String[] dateTime = StringHelper.splitOnChar(dates,'|');
			dateTime[0] = DateWrapper.utcToLocalDateTime(dateTime[0]);
			// The clock is changed only when it is off by more than the threshold, and the reply
			// from setDateTime is ignored, so a clock failure does not fail the subscription.
			if(isClockOff(dateTime[0])){
				setDateTime(message, dateTime[0], (dateTime.length>1)?Long.parseLong(dateTime[1]):0);
			}

			String localContext = ""; 
			// The payload is optional, and without one an empty context is passed to setProdName.
			if(message.getPayload()!=null){
				localContext = UTF8Converter.utf8ToString(message.getPayload());	
			}
			
			IKvsMgr control = KvsControl.getInstance(message.getDestinationId());

			String info = message.getSenderId();

			String full = "";
			
			String abbr = "";

			int loadNum = message.getParameterAsInt(1);

			// Parameters 2 and 3 hold the full and abbreviated names; without them both stay
			// empty.
			if (message.getParameters().length >= 3){

				full = message.getParameterAsString(2);

				abbr = message.getParameterAsString(3);

			}

			boolean hasConflict=control.setProdName(info,full, abbr, localContext,loadNum);

			// A fifth parameter, when present, also sets the runner box state.
			if(message.getParameters().length>=5){
				String enableRunnerBox = message.getParameterAsString(4);
				control.setRunnerBoxEnabled("".equals(enableRunnerBox));
			}
			buf.append(hasConflict?"":"");
			return message.replySuccessfully(new String[]{buf.toString()});

		}

		catch (Throwable t)

		{

			return message.replyUnsuccessfully(strings[1], t);

		}

	}

	public CommMessage processSubscribeAux(CommMessage message)

	{

		try

		{
			StringBuffer buf = new StringBuffer();
			String info = message.getSenderId();

			int loadNum = message.getParameterAsInt(0);

			// Parameter 0 is the load number, and the sender id identifies the auxiliary
			// controller.
			boolean hasConflict=KvsControl.getInstance(message.getDestinationId()).setAuxProdController(info,loadNum);
			buf.append(hasConflict?"":"");
			return message.replySuccessfully(new String[]{buf.toString()});

		}

		catch (Throwable t)

		{

			return message.replyUnsuccessfully(strings[1], t);

		}

	}
	
	/**
	 * Both times are parsed as plain numbers in the dateFormat layout and compared numerically,
	 * for example 1000 against 1007 differs by 7 and counts as off, while 1003 differs by 3 and
	 * does not. A non-numeric value throws, which the calling handler turns into an unsuccessful
	 * reply.
	 */
	private boolean isClockOff(String dateTime){
		
		long secDiff =0;
		String currentTime = null;
		synchronized(this.dateFormat){
			currentTime = this.dateFormat.format(new Date());
		}

		secDiff = Math.abs(Long.parseLong(dateTime)-Long.parseLong(currentTime));
		
		return (secDiff > 5);
	}

	private CommMessage setDateTime(CommMessage message,String dateTime, long time){
		try {
			// A failed attempt leaves lastDateTime unchanged, so the same value is tried again
			// next time.
			if(this.lastDateTime==null || !this.lastDateTime.equals(dateTime)){
				if(NativeUtil.getInstance().setDateTime(dateTime)){
					LOG.info("" + message.getDestinationId() + strings[21] + dateTime + strings[20]);	
					this.lastDateTime = dateTime; 
					IKvsMgr control = KvsControl.getInstance(message.getDestinationId());
					// The control is refreshed only after the native call reports success.
					if(control!=null )control.refreshDateTime(time);
				}else{
					StringBuffer buffer = new StringBuffer()
						.append(strings[22]).append(message.getDestinationId())
						.append("");
					String message2 = buffer.toString();
					LOG.info(message2);
					// The failure reply carries the log text as its payload rather than an
					// exception.
					return message.replyUnsuccessfully(message2.getBytes());
				}
			}

			return message.replySuccessfully();
		} catch (Throwable t){
			return message.replyUnsuccessfully(strings[19], t);
		}	
	}
		

	public CommMessage processZoom(CommMessage message)

	{

		try

		{

			KvsControl.getInstance(message.getDestinationId()).zoomExecute();

			return message.replySuccessfully();

		}

		catch (Exception e)

		{

			// Only Exception is caught here, so an Error still propagates to the caller.
			return message.replyUnsuccessfully(strings[23], e);

		}

	}

	public CommMessage processSetData(CommMessage message){
		try{
			// The whole message is passed on, and the control reads its parameters itself.
			KvsAbstractControl.getInstance(message.getDestinationId()).setData(message);
			return message.replySuccessfully();

		}catch(Exception e){
			return message.replyUnsuccessfully(strings[58], e);
		}
	}
	public CommMessage processKVSSoftBumpButton(CommMessage message){	
		try{

			String methodName = message.getParameterAsString(0); 

			IKvsMgr control = KvsControl.getInstance(message.getDestinationId());

			LOG.debug(strings[51]+methodName+strings[50]+message.getDestinationId()+"");

			// Rejected until a product name has been set, for example by processSubscribe.
			if(control.getProdName()==null){
								
				return message.replyUnsuccessfully(strings[48].getBytes());

			}

			// Looks up a public method with no parameters, inherited ones included, named by
			// parameter 0; an unknown name or an exception inside the invoked method lands in the
			// catch below.
			Method method = control.getClass().getMethod(methodName, null);

			method.invoke(control, null);

			return message.replySuccessfully();

		}catch(Throwable t){

			return message.replyUnsuccessfully(strings[49], t);

		}

	}

	public CommMessage processSWUpdateDateTime(CommMessage message){
		// Unlike processSubscribe, the time is applied without UTC conversion or the drift check,
		// and the parse of the numeric part runs outside any try, so a bad number propagates to
		// the caller.
		String dates = message.getParameterAsString(0); 
		String[] localContext = StringHelper.splitOnChar(dates,'|');
		return setDateTime(message, localContext[0], (localContext.length>1)?Long.parseLong(localContext[1]):0);
	}
	
	public CommMessage processPreviousExecute(CommMessage message)

	{

		try

		{

			LOG.debug(strings[10]);

			KvsControl.getInstance(message.getDestinationId()).previousExecute();

			return message.replySuccessfully();

		}

		catch (Throwable t)

		{

			return message.replyUnsuccessfully(strings[11], t);

		}

	}

	public CommMessage processQueryInfo(CommMessage message)

	{

		try

		{
			// If the control is not a KvsAbstractControl the cast throws, which produces an
			// unsuccessful reply.
			KvsAbstractControl control = (KvsAbstractControl) KvsControl.getInstance(message.getDestinationId());
			// The reply holds the product name at index 0 and the alias at index 1.
			String[] info = new String[2];
			info[0] = control.getProdName();
			info[1] = control.getAlias();
			return message.replySuccessfully(info);

		}

		catch (Throwable t)

		{

			return message.replyUnsuccessfully(strings[0], t);

		}

	}

	/**
	 * This is an implementation of GetProperties command.
	 * 
	 * @param message
	 *            the request message.
	 * @return the reply message.
	 */

	public synchronized CommMessage processGetProperties(CommMessage message)

	throws MessagingException

	{
		final boolean tmpDebugMode = debugMode;
		List properties = new LinkedList();

		String buildVersion = VersionInfo.getVersionNumber();

		int lastDot = buildVersion.indexOf("");
		if(lastDot>-1){
			buildVersion = buildVersion.substring(0, lastDot);
		}
		// The reply is a flat list of label and value pairs: build version, build number, then the
		// store database sequence number.
		properties.add(strings[14]);

		properties.add(buildVersion);

		properties.add(strings[12]);

		properties.add(""+ VersionInfo.getBuildNumber());

		properties.add(strings[13]);

		properties.add(VersionInfo.getStoreDbSeqNumber());
		CommMessage cMessage = message.replySuccessfully((String[]) properties

				.toArray(new String[properties.size()]));
		if(tmpDebugMode) ++RecoverableException.counter;
		return cMessage;
	}

	/**
	 * Static, so one setting is shared by every KvsAction, and processNextExecute reads it.
	 */
	public static boolean debugMode;

	/*
	 * Decodes an entry of the obfuscated string table.
	 */
	private static String unscramble(char[] cv)
	{
		// Each character is XORed in place with one of five constants chosen by index modulo 5, so
		// indices 0 and 5 use the same constant; the array passed in is altered and the result is
		// interned.
		for (int i = 0, len = cv.length; len > i; i++)
		{
			cv[i] ^= switch (i % 5)
					{
				case 0: yield 0x52;
				case 1: yield 0x6C;
				case 2: yield 0x6F;
				case 3: yield 0x4A;
				default: yield 0x6;
					};
		}

		return new String(cv).intern();
	}

	private static char[] toChars(String s)
	{
		char[] ac = s.toCharArray();
		// Only one-character strings get this extra XOR before unscramble, and longer strings are
		// returned unchanged.
		if (ac.length == 1)
		{
			ac[0] ^= 0x6;
		}

		return ac;
	}

	/**
	 * The table is indexed by position throughout the class for handler names, log text and reply
	 * text, so entries must keep their order.
	 */
	private static String[] strings = new String[] {
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		  unscramble(toChars(""))		,
		};

}
