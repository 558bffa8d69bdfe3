package com.selsavia.newprod.adaptors;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.ExternalTCPSystemException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.jpos.core.AbstractDriverService;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.messaging.ResourceLocator;
import com.selsavia.arch.product.ProductName;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.newprod.core.ITimeEvents;
import com.selsavia.newprod.core.Order;
import com.selsavia.newprod.core.ProductionCmd;
import com.selsavia.newprod.core.ProductionCmdXML;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class COCDriver {
    /** Control-flow flag read by the order drivers: false keeps the normal path. */
    static boolean _10_2;

	
	private PublisherMessagingInterface publisher = null;
	private ProductionCmdXML xmlGenerator= null;
	private String sourceName=null;
	private String defaultQueue=null;
	private boolean includeSideNumbers=false;
	private List sideAliases=new LinkedList();
	
	private static final  int EVT_SALE=0;
	private static final  int EVT_VOID=1;
	private static final  int EVT_STORE=2;
	private static final  int EVT_RECALL=3;
	private static final  int EVT_BUMP_HELD=4;
	private static final  int EVT_BUMP_UNHELD=5;
	private static final  int EVT_BUMP_SERVE=6;
	private static final  int EVT_BUMP_DELIVERED=23;
	private static final String [] EVENTS;
	private static final int [] DEFAULT_EVENTS_TO_SEND;
	
	private int [] eventsToSend=DEFAULT_EVENTS_TO_SEND;
	
	private StringBuffer debugTrace=new StringBuffer();
	private boolean debugEnabled=false;
	private boolean sendUntracked=true;
	
	static {	
		EVENTS=new String[]{decodeString(toChars("")),decodeString(toChars("")),decodeString(toChars("")),
				decodeString(toChars("")),decodeString(toChars("")),decodeString(toChars("")),decodeString(toChars("")),
				"","","","","","","","","","","","","","","","",
				decodeString(toChars(""))};
		DEFAULT_EVENTS_TO_SEND=new int[]{EVT_SALE,EVT_VOID,EVT_STORE,EVT_BUMP_SERVE,EVT_BUMP_DELIVERED};
	}
	
	public COCDriver(String sourceName, String defaultQueue) {
		this.sourceName=sourceName;
		this.defaultQueue=defaultQueue;
	}
	
	public String generateXML(ProductionCmd cmd) {
		debugTrace.setLength(0);
		return cmd.toXML(xmlGenerator);
	}

	public boolean canSendXML(ProductionCmd cmd) {
		boolean result=false;
		Order order=cmd.getOrder();
		if(order==null){
			return false;
		}
		boolean isKvsCmd=cmd.isKvsCommand();
		for (int i = 0; i < eventsToSend.length && !result; i++) {
			switch (eventsToSend[i]) {
			case -1:
				//unknown event names were already reported when loaded
				break;
			case EVT_SALE:
				result=!isKvsCmd && order.hasState(387) 
				&& ((order.getLastState() & 0x80)==0 || (cmd.getHeader()!=null && cmd.getHeader().getCommand()==99));
				break;
			case EVT_VOID:
				result=!isKvsCmd && order.hasState(6144);
				break;
			case EVT_STORE:
				result=!isKvsCmd && order.hasState(64);
				break;
			case EVT_RECALL:
				result=!isKvsCmd && order.hasState(16);
				break;
			case EVT_BUMP_HELD:
				result=cmd.isCommand(15) && order.hasState(512);
				break;
			case EVT_BUMP_UNHELD:
				result=cmd.isCommand(15) && order.hasntState(512);
				break;
			case EVT_BUMP_SERVE:
				result=cmd.isCommand(12) && (sendUntracked || order.hasntTrackSaleState(131072)) && (order.getLastState()&0x400)==0;
				break;
			case EVT_BUMP_DELIVERED:
				result=cmd.isCommand(72);
				break;
			default:
				LOG.error(strings[13]+eventsToSend[i]);
				break;
			}
		}
		return result;
	}

	protected ProductionCmdXML createXMLGen() {
		return new COCXMLOrder();
	}

	public void loadConfiguration(Map adaptorParms) throws RecoverableException {
		xmlGenerator=createXMLGen();
		String tmp=AbstractDriverService.getParameterValueAsString(adaptorParms,strings[10] ,null);
		if(tmp==null)
			throw new ExternalTCPSystemException(strings[3],new String[]{strings[10]});
		if(tmp.toLowerCase().trim().equals(strings[9])){
			String destQueue =AbstractDriverService.getParameterValueAsString(adaptorParms,strings[7] ,defaultQueue);
			publisher=new PublisherInternalMessaging(destQueue);
		}else{
		
			int port =AbstractDriverService.getParameterValueAsInt(adaptorParms,strings[5] ,-1);
			if(port==-1)
				throw new ExternalTCPSystemException(strings[3],new String[]{strings[5]});
			publisher=new PublisherSocketMessaging(tmp, port);
		}
		tmp=AbstractDriverService.getParameterValueAsString(adaptorParms,strings[12] ,null);
		setEventsToSend(tmp);
		includeSideNumbers=Boolean.valueOf(AbstractDriverService.getParameterValueAsString(adaptorParms,strings[1],strings[6]));
		debugEnabled=Boolean.valueOf(AbstractDriverService.getParameterValueAsString(adaptorParms,strings[11],strings[2]));
		
		tmp=AbstractDriverService.getParameterValueAsString(adaptorParms,strings[8],strings[6]);
		if(tmp!=null && tmp.length()>0 && tmp.equals(strings[2])){
			sendUntracked=false;
		}
		
		if(includeSideNumbers){
			Iterator it=	adaptorParms.keySet().iterator();
			while(it.hasNext()){
				tmp=(String) it.next();
				int pref=tmp.indexOf(strings[4]);
				if(pref!=-1){
					pref+=strings[4].length();				
					String value=((Parameter) adaptorParms.get(tmp)).getValue();
					String alias=tmp.substring(pref);
					String [] sideArr=StringHelper.splitOnChar(value, '|');
					for (int i = 0; i < sideArr.length; i++) {
						String [] alias2=new String[2];
						alias2[0]=sideArr[i];
						alias2[1]=alias;
						sideAliases.add(alias2);
					}
				}
			}
		}
	}

	private void setEventsToSend(String tmp) {
		if(tmp!=null && tmp.trim().length()>0){
			tmp=tmp.trim();
			String [] evArr=StringHelper.splitOnChar(tmp, '|');
			eventsToSend=new int[evArr.length];
			Arrays.fill(eventsToSend, -1);
			for (int i = 0; i < evArr.length; i++) {
				for (int j = 0; j < EVENTS.length; j++) {
					if(EVENTS[j].equals(evArr[i])){
						eventsToSend[i]=j;
						break;
					}
				}
				if(eventsToSend[i]==-1)
					LOG.warn(strings[0]+evArr[i]);
			}
		}else{
			eventsToSend=DEFAULT_EVENTS_TO_SEND;
		}
		
	}

	protected final boolean isIncludeSideNumbers() {
		return includeSideNumbers;
	}

	private final static byte [] COCSALES_SIGN = decodeString(toChars("")).getBytes();	
	private final static byte COCSALES_VERS=2;
	protected final static Log LOG=LogFactory.getLog(COCDriver.class);
	
	public boolean sendData(String xmlString) {
		byte[] payload=xmlString.getBytes();
		return publisher.sendData(COCSALES_SIGN,COCSALES_VERS,payload);
	}
	protected interface PublisherMessagingInterface{
		boolean sendData(byte[] sign, byte version, byte[] data);
	}
	protected class PublisherInternalMessaging implements PublisherMessagingInterface {
		private String queueName;
		private static String[] strings = {decodeString(toChars("")),
				decodeString(toChars("")), decodeString(toChars("")),
				decodeString(toChars("")), decodeString(toChars("")),
				decodeString(toChars(""))};
		public PublisherInternalMessaging(String queueName) {
			super();
			this.queueName = queueName;
		}
		public boolean sendData(byte[] sign, byte version, byte[] data) {
			boolean result=false;
			try {
				List addrLst=ResourceLocator.getInstance().getResourcesByGroup(strings[2], true);
				CommMessage msg=CommManager.send(CommManager.createMessage(sourceName, addrLst.get(0).toString(), 0x428D, new String[]{strings[4],queueName} , data));
				if(msg.hasSucceeded()){
					result=true;
					if(debugEnabled){
						LOG.debug(strings[1]+debugTrace.toString());
					}
				}else
					LOG.error(strings[3]+msg.toString());
			} catch (MessagingException e) {
				LOG.error(strings[5]+e);
			}catch (IndexOutOfBoundsException e) {
				LOG.error(strings[0]);
			}
			return result;
		}
		private static char[] toChars(String s){
			char[] cA=s.toCharArray();
			if(cA.length== 1)
				cA[0]^=0x75;
			return cA;
		}
		private static String decodeString(char[] string){for(int i=0,l=string.length;l>i;i++){
			char c=(char) ((int)string[i]^117);if(i%5==0)c=(char) ((int)string[i]^9) ;if(i%5==1)c=(char) ((int)string[i]^11) ;
			if(i%5==2)c=(char) ((int)string[i]^84) ;
			if(i%5==3)c=(char) ((int)string[i]^83);
			string[i]=c;
			}
			return new String(string).intern();}
	}
	
	protected class PublisherSocketMessaging implements PublisherMessagingInterface {
		private final static byte ACK=0x06;
		private final static byte NACK=0x15;
		private SocketAddress addr=null;
		private static String[] strings = {decodeString(toChars("")),
				decodeString(toChars("")),
				decodeString(toChars("")),
				decodeString(toChars("")),
				decodeString(toChars("")), decodeString(toChars("")),
				decodeString(toChars(""))};
		
		public PublisherSocketMessaging(String host, int port) {
			super();
			addr=new InetSocketAddress(host, port);
		}
		public boolean sendData(byte[] sign, byte version, byte[] data) {
			boolean result=false;
			Socket socket=new Socket();
			try {
				socket.setSoTimeout(5000);
				//XOR of all payload bytes
				int checkSum=0;
				for (int i2 = 0; i2 < data.length; i2++) {
					checkSum^=data[i2];
				}
				 
				ByteArrayOutputStream bao=new ByteArrayOutputStream(18);
				bao.write(sign);
				bao.write(version);//1
				bao.write(checkSum);//1
				//payload length as 8 hex digits, zero padded
				byte [] lenb=Integer.toHexString(data.length).getBytes();
				for (int i = 8-lenb.length; i >0; i--) {
					bao.write('0');
				}
				bao.write(lenb);//8
				
				socket.connect(addr);
				
				OutputStream out=socket.getOutputStream();
				InputStream in=socket.getInputStream();
				out.write(bao.toByteArray());
				out.write(data);
				out.flush();
				//wait for an ACK or NACK
				int resp;
				long startGuard=System.currentTimeMillis();
				while ((resp=in.read())!=-1) {
					if(resp==ACK){
						result=true;
						if(debugEnabled){
							LOG.debug(strings[1]+addr+strings[5]+debugTrace.toString());
						}
						break;//get out of the loop
					}
					if(resp==NACK){
						if(debugEnabled){
							LOG.debug(strings[6]+addr+strings[5]+debugTrace.toString());
						}
						LOG.warn(strings[0]);
						break;
					}
					if(Math.abs(System.currentTimeMillis()-startGuard)>5000){
						LOG.warn(strings[3]);
						break;
					}
					
				}
			} catch (IOException e) {
				LOG.error(strings[2],e);
			}
			finally{
				try {
					socket.close();
				} catch (IOException e) {
					LOG.error(strings[4],e);
				}	
			}
			return result;
		}
		private static char[] toChars(String s){
			char[] cA=s.toCharArray();
			if(cA.length== 1)
				cA[0]^=0xb;
			return cA;
		}
		private static String decodeString(char[] string){for(int i=0,l=string.length;l>i;i++){
			char c=(char) ((int)string[i]^11);if(i%5==0)c=(char) ((int)string[i]^85) ;if(i%5==1)c=(char) ((int)string[i]^109) ;
			if(i%5==2)c=(char) ((int)string[i]^78) ;
			if(i%5==3)c=(char) ((int)string[i]^24);
			string[i]=c;
			}
			return new String(string).intern();}
	}
	
	protected class COCXMLOrder extends ProductionCmdXML{
		private final DateFormat dateFMT=new SimpleDateFormat(strings[1]);
		private final DateFormat timeFMT=new SimpleDateFormat(strings[0]);
		private final Date [] orderLastTimes=new Date[ITimeEvents.TIME_EVENTS.length];
		private Date pendingTime=null;
		private boolean useFullQty=false;
		private int command=0;
		private String destination=null;
		private String recallerId=null;
		private static String[] strings = {decodeString(toChars("")), decodeString(toChars("")),
				decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
				decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
				decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
				decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
				decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
				decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
				decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
				decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
				decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
				decodeString(toChars("")), decodeString(toChars(""))};
		private int orderType(Order order){
			if(order.getTransactionKind()==1)
				return 22;
			if(order.hasState(4096))
				return 21;
			if(order.hasState(2048)){
				if((order.getTrackSaleStatus()&0x40)==0)
					return 8;
				return 9;
			}
			if(order.hasState(1048576))
				return 23;
			if(order.hasState(1024)){
				return 6;
			}
			if(order.hasState(512))
				return 7;
			
			if(order.hasState(0))
				return 0;
			if(order.hasState(16) || command==3 
					|| command==5
					|| command==4)
				return 4;
			
			if(order.hasState(1))
				return 1;
			if(order.hasState(2))
				return 2;
			if(order.hasState(64))
				return 3;
			if(order.hasState(384)){
				return 5;
			}
			return 0;
		}
		protected int getXmlVersion() {
			return 2;
		}

		
		protected String getItemName(Order.Component component) {
			String result="";
			if(component.getProduct()!=null){				
				if(component.getProduct().getProductName()!=null){
					ProductName pNm = component.getProduct().getProductName();
					result = pNm.getShortName() + "" + pNm.getLongName();
				}
			}
			return result;
		}
		
		
		protected boolean mustIncludeProlog() {
			return true;
		}
		
		protected String getEnconding() {
			return strings[34];
		}
		
		public void startProductionTag(ProductionCmd prodCmd) {
			Arrays.fill(orderLastTimes, null);
			pendingTime=null;
			useFullQty=false;
			command=prodCmd.getHeader().getCommand();
			destination=prodCmd.getHeader().getDestination();
			getXml().addTagDontClose(strings[30]);
		}
		
		public boolean startHeaderTag(ProductionCmd.Header header) {
			XMLString xml=getXml();
			xml.addTagDontClose(strings[32]);
			String bday=dateFMT.format(header.getBusinessDay());
			xml.addAttribute(strings[31],bday);
			xml.addAttribute(strings[33],getXmlVersion());
			if(debugEnabled){
				debugTrace.append(bday).append(';');
			}
			return false;
		}
		
		public boolean startParametersTag(ProductionCmd prodCmd) {
			return false;
		}
		
		public void endParametersTag(ProductionCmd prodCmd) {
		}
		
		public void endHeaderTag(ProductionCmd.Header header) {
			
		}
		
		public boolean startOrderTag(Order order) {
			useFullQty=order.hasState(6144);
			return true;
		}
		
		public boolean startCustomInfo(Order order) {
			return false;
		}
		
		public boolean startTimesTag(Order order) {
			return true;
		}
		
		public boolean startEventTag(ProductionCmd.TimeEvent event) {
			orderLastTimes[event.getToken()]=event.getTimeStamp();
			return true;
		}
		
		public void endEventTag(ProductionCmd.TimeEvent event) {
			if(event.getToken()==8){
				pendingTime=null;
			}
			if(event.getToken()==7 && pendingTime==null && orderLastTimes[8]!=null){
				pendingTime=event.getTimeStamp();
			}
		}
		
		public void endTimesTag(Order order) {
			XMLString xml=getXml();
			String evTime;
			int type;
			String att;
			String okt=null;
			for (int i = 0; i < orderLastTimes.length; i++) {
				evTime=strings[29];
				if(orderLastTimes[i]!=null){
					evTime=timeFMT.format(orderLastTimes[i]);
				}
				att=strings[18]+ITimeEvents.TIME_EVENTS[i];
				xml.addAttribute(att,evTime);
				if(debugEnabled){
					debugTrace.append(att).append("").append(evTime).append(';');
				}
				if(i==8){
					okt=strings[29];
					if(pendingTime!=null){
						okt=timeFMT.format(pendingTime);
					}
					xml.addAttribute(strings[28],okt);
				}
			}
			type=orderType(order);
			
			recallerId=order.getRecallerId();
			
			xml.addAttribute(strings[15], "");
			xml.addAttribute(strings[24], "");
			xml.addAttribute(strings[22], order.getStoreId());
			xml.addAttribute(strings[20], order.getOperatorId());
			xml.addAttribute(strings[25],"");
			xml.addAttribute(strings[19], type);
			long idNumber=ServiceKey.getIdNumber(recallerId!=null?recallerId:order.getOrderKey());
			xml.addAttribute(strings[16], idNumber);
			xml.addAttribute(strings[23], order.getPODType());
			xml.addAttribute(strings[26], order.getMajor());
			xml.addAttribute(strings[17], order.getMinor());

			if(includeSideNumbers)	
				xml.addAttribute(strings[2], translateSide(order.getRoutedAreas()));
			
			xml.addAttribute(strings[14], order.getSaleType());
			xml.addAttribute(strings[21], destination);
			xml.addAttribute(strings[8], order.getOrderTotalAmount());
			xml.addNonZeroAttribute(strings[27],order.getCameraId());

			if(order.hasCustomInfo()){
				xml.addTagDontClose(strings[13]);
				String key;
				String val;
				for(Iterator it = order.customInfoIterator(); it.hasNext(); ) {
					key=(String) it.next();
					val=order.getCustomInfo(key);
					if(startInfoTag(key, val)){
						endInfoTag(key, val);
					}
				}
				xml.closeTag();
			}
			xml.closeTag();
			xml.addTagDontClose(strings[18]);
			if(debugEnabled){
				debugTrace.append(strings[24]).append("").append("")
				.append(';')
				.append(strings[19]).append("").append(type).append(';')
				.append(strings[16]).append("").append(idNumber).append(';')
				.append(strings[23]).append("").append(order.getPODType()).append(';')
				.append(strings[26]).append("").append(order.getMajor());
			}
		}
		protected String translateSide(List routedAreas) {
			Order.RouteInfo route;
			Iterator it=routedAreas.iterator();
			StringBuffer sbuf=new StringBuffer();
			while (it.hasNext()) {
				route=(Order.RouteInfo) it.next();
				String prodAlias=route.getProdAlias();
				if(prodAlias==null || prodAlias.length()==0)
					continue;
				Iterator it2=COCDriver.this.sideAliases.iterator();
				while (it2.hasNext()) {
					String []avl= (String[]) it2.next();
					if(avl[0].equals(prodAlias)){
						prodAlias=avl[1];
						break;
					}
				}
				if(sbuf.length()>0)
					sbuf.append('|');
				sbuf.append(prodAlias);
			}
			return sbuf.toString();
		}
		public boolean startItemListTag(Order order) {
			return true;
		}
		
		public boolean startItemTag(Order.Item item) {
			XMLString xml=getXml();
			xml.addTagDontClose(strings[6]);
			xml.addAttribute(strings[3], item.getCode());
			xml.addAttribute(strings[5], item.getQty());
			xml.addAttribute(strings[4], item.getUnitPrice());
			xml.addAttribute(strings[7], getItemName(item));
			xml.addAttribute(strings[10], item.getQtyPromo());
			xml.addAttribute(strings[9], !useFullQty?item.getQtyVoided():item.getQty());
			if(includeSideNumbers)
				xml.addAttribute(strings[2], translateSide(item.getRoutedAreas()));
			xml.addAttribute(strings[8], item.getPrice());
			return true;
		}
		
		public boolean startGrillListTag(Order.Item item) {
			return true;
		}
		
		public void startGrillTag(Order.Component gril) {
			XMLString xml=getXml();
			xml.addTagDontClose(strings[12]);
			xml.addAttribute(strings[3], gril.getCode());
			xml.addAttribute(strings[5], gril.getQty());
			xml.addAttribute(strings[4], gril.getUnitPrice());
			xml.addAttribute(strings[7], getItemName(gril));
			xml.addAttribute(strings[11], gril.getLevel());
			if(includeSideNumbers)
				xml.addAttribute(strings[2], translateSide(gril.getRoutedAreas()));
			xml.addAttribute(strings[8], gril.getPrice());
			getXml().closeTag();
		}
		
		public void endGrillTag(Order.Component gril) {
			
		}
		
		public void endGrillListTag(Order.Item item) {
			
		}
		
		public void endItemTag(Order.Item item) {
			getXml().closeTag();
		}
		
		public void endItemListTag(Order order) {
			
		}
		
		public boolean startRouteListTag(Order order, List routedAreas) {
			return false;
		}
		
		public boolean startRouteTag(Order order, Order.RouteInfo route) {
			return false;
		}
		
		public void endRouteTag(Order order, Order.RouteInfo route) {
			
		}
		
		public boolean endRouteListTag(Order order, List routedAreas) {
			return false;
		}
		
		public void endOrderTag(Order order) {
			getXml().closeTag();
		}
		
		public void endProductionTag(ProductionCmd prodCmd) {
			getXml().closeTag();
		}

		private static char[] toChars(String s){
			char[] cA=s.toCharArray();
			if(cA.length== 1)
				cA[0]^=0x16;
			return cA;
		}
		private static String decodeString(char[] string){for(int i=0,l=string.length;l>i;i++){
			char c=(char) ((int)string[i]^22);if(i%5==0)c=(char) ((int)string[i]^108) ;if(i%5==1)c=(char) ((int)string[i]^80) ;
			if(i%5==2)c=(char) ((int)string[i]^10) ;
			if(i%5==3)c=(char) ((int)string[i]^114);
			string[i]=c;
			}
			return new String(string).intern();}
	}
	
	private static String[] strings = {decodeString(toChars("")),
			decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
			decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
			decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
			decodeString(toChars("")), decodeString(toChars("")),
			decodeString(toChars(""))};
	
	private static char[] toChars(String s){
		char[] cA=s.toCharArray();
		if(cA.length== 1)
			cA[0]^='\u0007';
		return cA;
	}
	private static String decodeString(char[] string){for(int i=0,l=string.length;l>i;i++){
		char c=(char) ((int)string[i]^('\u0007'));if(i%5==0)c=(char) ((int)string[i]^('[')) ;if(i%5==1)c=(char) ((int)string[i]^('F')) ;
		if(i%5==2)c=(char) ((int)string[i]^('E')) ;
		if(i%5==3)c=(char) ((int)string[i]^('q'));
		string[i]=c;
		}
		return new String(string).intern();}
}
