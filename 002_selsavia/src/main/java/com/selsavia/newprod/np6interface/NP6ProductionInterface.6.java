package com.selsavia.newprod.np6interface;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.messaging.IMulticastListener;
import com.selsavia.arch.messaging.ResourceLocator;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.drivers.natives.util.NativeUtil;
import com.selsavia.newprod.core.IProductionInterface;
import com.selsavia.newprod.core.Order;
import com.selsavia.newprod.core.ProductionCmd;
import com.selsavia.newprod.core.ProductionProcessor;
import com.selsavia.newprod.core.SosProcessor;
import com.selsavia.newprod.persistence.IPersistenceRead;
import com.selsavia.newprod.persistence.QueueInfo;
import com.selsavia.newprod.statistic.GlobalSegment;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * Handlers that turn incoming CommMessages into ProductionCmds for ProductionProcessor or
 * SosProcessor. Every handler catches Throwable and answers with a success or failure reply.
 */
public class NP6ProductionInterface implements IProductionInterface, IMulticastListener {
    private static final Log LOG;
    private IPersistenceRead _1_2 = null;
    private String          _3_2;
    private static final SimpleDateFormat DATE;
    private static String[] z;

    public CommMessage processKvsDeliveredServe(CommMessage inMessage) {
        String orderKey = inMessage.getParameterAsString(0);        
        try {
            
            String subkey = null;
            
            // A "." suffix is stripped before the "_" suffix, so "1234_2.5" keeps subkey
            // "1234_2.5", then gives failSafe 2 and orderKey "1234". In the other order, parseInt
            // would get "2.5" and throw.
            if ( orderKey.indexOf(".") > 0) {
            	subkey = orderKey;
            	orderKey = orderKey.substring(0, orderKey.indexOf("."));
			}
			
            int failSafe = 0;
            
            // indexOf > 0 ignores a separator in the first position. A non-numeric suffix makes
            // parseInt throw, and the catch below turns that into an unsuccessful reply.
            if ( orderKey.indexOf("_") > 0) { 
            	failSafe = Integer.parseInt(orderKey.substring(orderKey.indexOf("_")+1));
                orderKey = orderKey.substring(0, orderKey.indexOf("_")) ;
                
            }
            long startTime=System.currentTimeMillis();
            // lookup the order-key in the orders table
            int seqNo = _1_2.retrieveSeqNoForOrderKey(orderKey);            
            ProductionCmd prodCmd;
            
            // A seqNo of -1 builds a type 23 command with no order. The labelled break then skips
            // the type 72 command unless NP60ViewXML._7_2 is set, in which case prodCmd is rebuilt
            // as type 72.
            buildCmd: {
            if (seqNo == -1) {				
				 ProductionCmd.Header header = 
                    new ProductionCmd.Header(
                            -1, 
                            23, 
                            inMessage.getSenderId(), 
                            inMessage.getDestinationId(),
                            null,
                            -1,
                            null);
                	prodCmd = new ProductionCmd(header, (Order)null, (List)null);
                	if ( !NP60ViewXML._7_2 ) {
                		break buildCmd;
                	}
			}
				 Order order = new Order(-1, -1, -1, -1, seqNo,
										 -1, -1, -1, 
                                         false, 
                                         null, 
                                         null, 
                                         -1);
					ProductionCmd.Header header = 
                    new ProductionCmd.Header(
                            -1, 
                            72,
                            inMessage.getSenderId(), 
                            inMessage.getDestinationId(),
                            null,
                            -1,
                            null);
					header.setSuborderId(failSafe);
                	prodCmd = new ProductionCmd(header, order, (List)null);
                	prodCmd.setParameter(z[352],  inMessage.getParameterAsString(1));
                	prodCmd.setParameter(z[44], subkey);
                	
			}
           	// Set on whichever command was built, always with the key after both suffixes are
           	// stripped.
           	prodCmd.setParameter(z[131], orderKey);
            ProductionProcessor.getInstance().processCmd(prodCmd, true);                       
            long elapsedTime = System.currentTimeMillis() - startTime;
            // The log shows the full subkey when a "." suffix was present, otherwise the bare
            // order key.
            LOG.debug(z[351]+inMessage.getSenderId()+z[159]+
                            inMessage.getDestinationId()+z[350]+ (subkey==null?orderKey:subkey)+z[114]+  elapsedTime + z[349]);
            
        } catch (Throwable x) {
            // Throwable is caught so that parse, lookup and processor failures all become an
            // unsuccessful reply instead of propagating to the messaging layer.
            return inMessage.replyUnsuccessfully(z[127] , x);
        }
        return inMessage.replySuccessfully();
    }

    public CommMessage processKVSRunnerHeld(CommMessage inMessage) {
        try {
            String orderKey = inMessage.getParameterAsString(0);        
            int failSafe = 0;
            
            // Only the "_" suffix is handled here. A key such as "1234_2.5" passes "2.5" to
            // parseInt, which throws and gives an unsuccessful reply.
            if ( orderKey.indexOf("_") > 0) { 
            	failSafe = Integer.parseInt(orderKey.substring(orderKey.indexOf("_")+1));
                orderKey = orderKey.substring(0, orderKey.indexOf("_")) ;
            }
            int seqNo = _1_2.retrieveSeqNoForOrderKey(orderKey);            
            Order order = new Order(-1, -1, -1, -1, seqNo,
									 -1, -1, -1, 
                                     false, 
                                     null, 
                                     null, 
                                     -1);
			ProductionCmd.Header header = 
                    new ProductionCmd.Header(
                            -1, 
                            40, 
                            inMessage.getSenderId(), 
                            inMessage.getDestinationId(),
                            null,
                            -1,
                            null);
            header.setSuborderId(failSafe);
            ProductionCmd cmd = new ProductionCmd(header, order, null);
            ProductionProcessor.getInstance().processCmd(cmd, true);                       
        } catch (Throwable x) {
        	return inMessage.replyUnsuccessfully(z[290]  , x);
        }
        return inMessage.replySuccessfully();
    }

    public CommMessage processSpeedOfService(CommMessage message) {
		
		String orderKey = message.getParameterAsString(0);
		String endTime = message.getParameterAsString(1);
		Boolean fullOrder = message.getParameterAsBoolean(2);
		String item = message.getParameterAsString(3);			
		String stackStop = message.getParameterAsString(4);
		String orderType = message.getParameterAsString(5);
		// An order type that GlobalSegment rejects is replaced by the default z[319], so the SOS
		// command always carries an accepted type.
		if (!GlobalSegment.isOrderTypeValid(orderType)) {
			orderType = z[319];
		}
		String destinationId;
		// Without a stack stop the message's own destination is used. A stack stop short name with
		// no known destination is rejected before any command is built.
		if (null == stackStop) {
			destinationId = message.getDestinationId();
		} else {
			destinationId = ProductionProcessor.getInstance().getDestinationForShortName(stackStop);
			if (destinationId == null) {
				LOG.debug(z[33] +
							stackStop
							+ z[43]);
				return message.replyUnsuccessfully((z[42] +
							stackStop + z[37])
							.getBytes());
			}
		}
		// A missing full-order flag counts as a full order.
		if (null == fullOrder) {
			fullOrder = Boolean.TRUE;
		}
		// Index 3 is read again here, so newStationId and item carry the same value.
		String newStationId = message.getParameterAsString(3);
		// Timing starts after destination lookup, so the slow-call log covers date parsing, SOS
		// processing and summary retrieval.
		long startTime = System.currentTimeMillis();
		try {
			ProductionCmd.Header header =
					new ProductionCmd.Header(
							-1,
							19,
							message.getSenderId(),
							destinationId,
							DATE.parse(endTime),
							-1,
							null);
			ProductionCmd prodCmd = new ProductionCmd(
					header,
					(Order)null,
					(List)null);
			prodCmd.setParameter(z[40], fullOrder.toString());
			prodCmd.setParameter(z[36], orderKey);
			prodCmd.setParameter(z[41], newStationId);
			prodCmd.setParameter(z[35], item);
			prodCmd.setParameter(z[39], stackStop);
			prodCmd.setParameter(z[320], orderType);
			SosProcessor.getInstance().processSosCmd(prodCmd, true);
			// The order summary XML is read back from the command parameters after processSosCmd
			// returns.
			String xmlOrderSumm = (String)prodCmd.getParameter(z[34]);
			_0_16(message, orderKey, endTime, newStationId, startTime, xmlOrderSumm);
			return message.replySuccessfully(UTF8Converter.stringToUTF8(xmlOrderSumm));
					
		} catch (Throwable x) {
			return message.replyUnsuccessfully(z[38], x);
		}		
	}

	/**
	 * Logs a speed of service call that took longer than one second.
	 */
	private void _0_16(CommMessage message, String orderKey, String endTime, String newStationId, long startTime, String xmlOrderSumm) {
		
		  long processingTime = System.currentTimeMillis() - startTime;
		// Nothing is logged for calls of 1000 ms or less.
		if (processingTime > 1000) {
			// Order key "1" gets a message that also names the new station. It stops there unless
			// NP60ViewXML._7_2 is set, in which case the general message is logged as well.
			if ((orderKey != null) && ("1".equals(orderKey))) {
				StringBuffer log = new StringBuffer(z[112]);
				log.append(message.getDestinationId());
				log.append(z[111]);
				log.append(endTime);
				log.append(z[116]);
				log.append(newStationId);
				log.append(z[115]);
				log.append(xmlOrderSumm == null ? 0 : xmlOrderSumm.length());
				log.append(z[114]);
				log.append(processingTime);
				log.append(z[117]);
				LOG.debug(log.toString());
				if ( !NP60ViewXML._7_2 ) {
					return;
				}
			}
			StringBuffer log = new StringBuffer(z[113]);
			log.append(message.getDestinationId());
			log.append(z[111]);
			log.append(endTime);
			log.append(z[115]);
			log.append(xmlOrderSumm == null ? 0 : xmlOrderSumm.length());
			log.append(z[114]);
			log.append(processingTime);
			log.append(z[117]);
			LOG.debug(log.toString());
		}
	}

	/**
	 * Method processDetailedSpeedOfService.
	 * @param message
	 * @return CommMessage
	 */
	public CommMessage processDetailedSpeedOfService(CommMessage message) {
		 
		String orderKey = message.getParameterAsString(0);
		String endTime = message.getParameterAsString(1);
		Boolean fullOrder = message.getParameterAsBoolean(2);
		String item = message.getParameterAsString(3);
		String stackStop = message.getParameterAsString(4);
		
		if (null == fullOrder) {
			fullOrder = Boolean.TRUE;
		}
		String newStationId = message.getParameterAsString(3);
		String destinationId;
		// Same destination rule as processSpeedOfService, but no order type is read or validated
		// here.
		if (null == stackStop) {
			destinationId = message.getDestinationId();
		} else {
			destinationId = ProductionProcessor.getInstance().getDestinationForShortName(stackStop);
			if (destinationId == null) {
				LOG.debug(z[33] +
							stackStop
							+ z[43]);
				return message.replyUnsuccessfully((z[42] +
							stackStop + z[37])
							.getBytes());
			}
		}
		try {
			ProductionCmd.Header header =
					new ProductionCmd.Header(
							-1,
							47,
							message.getSenderId(),
							destinationId,
							DATE.parse(endTime),
							-1,
							null);
			ProductionCmd prodCmd = new ProductionCmd(
					header,
					(Order)null,
					(List)null);
			prodCmd.setParameter(z[40], fullOrder.toString());
			prodCmd.setParameter(z[36], orderKey);
			prodCmd.setParameter(z[41], newStationId);
			prodCmd.setParameter(z[35], item);
			prodCmd.setParameter(z[39], stackStop);
			SosProcessor.getInstance().processSosCmd(prodCmd, true);
			return message.replySuccessfully(UTF8Converter.stringToUTF8((String)prodCmd.getParameter(z[34])));
					
		} catch (Throwable x) {
			return message.replyUnsuccessfully(z[38], x);
		}
	}
   
    /**
     * Method processSWUpdateDateTime.
     * @param message
     * @return CommMessage
     */
    public CommMessage processSWUpdateDateTime(CommMessage message) {
        try {            
            // A message addressed back to its own sender is acknowledged without touching the
            // clock.
            if ( message.getSenderId().equals(message.getDestinationId()) ) {
                return message.replySuccessfully();
            }
            String dateTime = message.getParameterAsString(0);
            // _3_2 holds the last date-time that was applied. A repeat of the same value is
            // answered without setting the clock again or forwarding it.
            if ( (_3_2!=null) && _3_2.equals(dateTime) ) {
                // this date-time has already been set
                return message.replySuccessfully();
            }
            if (NativeUtil.getInstance().setDateTime(dateTime) ) {
                long startTime=System.currentTimeMillis();
                LOG.info("["+message.getDestinationId()+z[384]+
                        dateTime+z[387]);
                // Recorded only after setDateTime succeeds, so a failed attempt is tried again
                // when the same value arrives next time.
                _3_2=dateTime;
                // The new time is forwarded to every resource in group z[385], tagged with the
                // millisecond time at which it was applied here.
                _0_17(message.getDestinationId(), dateTime, z[385], startTime);
                return message.replySuccessfully();
            } else {
                String info = z[383]+message.getDestinationId()+"]";
                LOG.info(info);
                return message.replyUnsuccessfully(info.getBytes());
            }
        } catch (Throwable x) {
            return message.replyUnsuccessfully(z[383]+message.getDestinationId()+z[386], x);
        }   
    }

    /**
     * Sends message 17014 with one parameter "dateTime|startTime" to each resource of the group,
     * one synchronous send after another. Any exception is only logged, so the caller's success
     * reply is unaffected.
     */
    private void _0_17(String origin, String dateTime, String group, long startTime) {        
        try {
            String timeMsg = dateTime + "|" + startTime;
            List<String> bResources = (List<String>) (List) ResourceLocator.getInstance().getResourcesByGroup(group);
            for (String destination : bResources) {
                CommMessage reply = 
                    CommManager.send(new CommMessage(origin, destination, 17014, new String[]{timeMsg}), 500, 500);
                // A failed destination is logged. The loop goes on to the remaining destinations
                // unless NP60ViewXML._7_2 is set.
                if ( ! reply.hasSucceeded() ) {
                    LOG.error(z[21]+group+z[19]+reply.getSenderId()+z[22]);
                    if ( NP60ViewXML._7_2 )   
                    		return;  
                }
            }
        } catch (Throwable x) {
            LOG.error(z[18]+group+z[20], x);
        }
    }
	
	/**
	 * Method processKVSRotate.
	 * @param message
	 * @return CommMessage
	 * @throws RecoverableException
	 */
	public CommMessage processKVSRotate(CommMessage message)
		throws RecoverableException {
		try {
			
			String fromOrderKey = message.getParameterAsString(0);
            // Keys are resolved one after the other. An unresolved key's seqNo is passed on as a
            // string unchanged.
            int fromSeqNo = _1_2.retrieveSeqNoForOrderKey(fromOrderKey);
            String toOrderKey = message.getParameterAsString(1);
            int toSeqNo = _1_2.retrieveSeqNoForOrderKey(toOrderKey);
                        
            ProductionCmd.Header header = 
                new ProductionCmd.Header(
                        -1, 
                        29, 
                        message.getSenderId(), 
                        message.getDestinationId(),
                        null,
                        -1,
                        null);
                	ProductionCmd pcmd = new ProductionCmd(header, (Order)null, (List)null);
                	pcmd.setParameter(z[58], String.valueOf(fromSeqNo));
                	pcmd.setParameter(z[56], String.valueOf(toSeqNo));
                    //send the command to the processor
                    ProductionProcessor.getInstance().processCmd(pcmd, true);
			return message.replySuccessfully();
		} catch (Throwable x) {
			return message.replyUnsuccessfully(z[57], x);
		}
	}
    
    /**
	 * Method processKVSPrevious.
	 * @param message
	 * @return CommMessage
	 * @throws RecoverableException
	 */
	public CommMessage processKVSPrevious(CommMessage message)
		throws RecoverableException {
		try {
			ProductionCmd.Header header = 
                new ProductionCmd.Header(
                        -1, 
                        30, 
                        message.getSenderId(), 
                        message.getDestinationId(),
                        null,
                        -1,
                        null);
            ProductionCmd pcmd = new ProductionCmd(header, (Order)null, (List)null);
                //send the command to the processor
                ProductionProcessor.getInstance().processCmd(pcmd, true);
			return message.replySuccessfully();
		} catch (Throwable x) {
			return message.replyUnsuccessfully(z[269], x);
		}
	}
	/**
	 * Method processKVSPreviousParked.
	 * @param message
	 * @return CommMessage
	 * @throws RecoverableException
	 */
	public CommMessage processKVSPreviousParked(CommMessage message)
		throws RecoverableException {
		try {
			ProductionCmd.Header header = 
                new ProductionCmd.Header(
                        -1, 
                        80, 
                        message.getSenderId(), 
                        message.getDestinationId(),
                        null,
                        -1,
                        null);
            ProductionCmd pcmd = new ProductionCmd(header, (Order)null, (List)null);
                //send the command to the processor
                ProductionProcessor.getInstance().processCmd(pcmd, true);
			return message.replySuccessfully();
		} catch (Throwable x) {
			return message.replyUnsuccessfully(z[269], x);
		}
	}
    
    /**
	 * Method processTakePicture.
	 * @param message
	 * @return CommMessage
	 * @throws RecoverableException
	 */
	public CommMessage processTakePicture(CommMessage message)
		throws RecoverableException {
		try {
			ProductionCmd.Header header = 
                new ProductionCmd.Header(
                        -1, 
                        32,
                        message.getSenderId(),
                        message.getDestinationId(),
                        null,
                        -1,
                        null);
            ProductionCmd prodCmd = new ProductionCmd(header, (Order)null, (List)null);
            prodCmd.setParameter(z[5], message.getParameterAsString(0));
            // A second parameter supplies the z[17] value, otherwise it defaults to "0". When
            // NP60ViewXML._7_2 is set, "0" overrides the supplied value.
            if (message.getParameters().length > 1) {
            	prodCmd.setParameter(z[17], message.getParameterAsString(1));
				if ( NP60ViewXML._7_2 ) {
					prodCmd.setParameter(z[17], "0");
				}
			} else {
				prodCmd.setParameter(z[17], "0");
			}
			LOG.debug(z[15]+message.getParameterAsString(0)+z[14]+message.getSenderId());
                //send the command to the processor
                ProductionProcessor.getInstance().processCmd(prodCmd, false);
			return message.replySuccessfully();
		} catch (Throwable x) {
			return message.replyUnsuccessfully(z[16], x);
		}
	}
    
    /**
	 * Method processCrashPoint.
	 * @param message
	 * @return CommMessage
	 * @throws RecoverableException
	 */
	public CommMessage processCrashPoint(CommMessage message)
		throws RecoverableException {
		try {
            // A crash point name is required. The optional second parameter is an order key, and
            // without it the command carries no order.
            if (message.getParameters().length > 0) {
                String crashPt = message.getParameterAsString(0);
                Order order = null;
                if ( message.getParameters().length > 1){
                    int seqNo = _1_2.
                                    retrieveSeqNoForOrderKey(
                                        message.getParameterAsString(1));
                    order = new Order(-1, -1, -1, -1, seqNo,
							 -1, -1, -1, 
                             false, 
                             null, 
                             null, 
                             -1);
                }
				ProductionCmd.Header header = 
                    new ProductionCmd.Header(
                            -1, 
                            36,
                            message.getSenderId(),
                            message.getDestinationId(),
                            null,
                            -1,
                            null);
                ProductionCmd prodCmd = new ProductionCmd(header, order, (List)null);
                prodCmd.setParameter(z[31], crashPt);
                    //send the command to the processor
                    ProductionProcessor.getInstance().processCmd(prodCmd, true);
                return message.replySuccessfully();
            } else {
                return message.replyUnsuccessfully(z[122].getBytes());
            }
		} catch (Throwable x) {
			return message.replyUnsuccessfully(z[121], x);
		}
	}

   public CommMessage processForceTandem(CommMessage message) throws RecoverableException {
       try {
           if (message.getParameters().length > 0) {
           	String strKey = message.getParameterAsString(0);
           	int failSafe = 0;
           	// Same "_" suffix rule as the KVS handlers: "55_3" gives key "55" and suborder 3.
           	if ( strKey.indexOf("_") > 0 ) {
           		failSafe =  Integer.parseInt(strKey.substring(strKey.indexOf("_")+1)); 
           		strKey = strKey.substring(0, strKey.indexOf("_"));
           	}
               int seqNo = _1_2.retrieveSeqNoForOrderKey(strKey);
               Order order = new Order(-1, -1, -1, -1, seqNo,
									 -1, -1, -1, 
                                      false, 
                                      null, 
                                      null, 
                                      -1);
               ProductionCmd.Header header = 
                   new ProductionCmd.Header(
                           -1, 
                           37,
                           message.getSenderId(),
                           message.getDestinationId(),
                           null,
                           -1,
                           null);
               header.setSuborderId(failSafe);
               ProductionCmd prodCmd = new ProductionCmd(header, order, (List)null);
               ProductionProcessor.getInstance().processCmd(prodCmd, true);
               // The order is read back from the command after processing. The reply carries
               // major, minor and production side when one is present, and is otherwise empty.
               order = prodCmd.getOrder();
               if ( order != null ) {
              	 return message.replySuccessfully(new String[]{order.getMajor()+"",
                  											   order.getMinor()+"",
															   order.getProductionSide()});
               } else {
               	return message.replySuccessfully();
               }
           } else {
               return message.replyUnsuccessfully(z[360].getBytes());
           }
       } catch (Throwable x) {
           return message.replyUnsuccessfully(z[361], x);
       }
   }

    
   /**
     * Method processEnableTandem.
     * @param message
     * @return CommMessage
     * @throws RecoverableException
     */
    public CommMessage processEnableTandem(CommMessage message)
        throws RecoverableException {
        try {
            ProductionCmd.Header header = 
                new ProductionCmd.Header(
                        -1, 
                        41, 
                        message.getSenderId(), 
                        message.getDestinationId(),
                        null,
                        -1,
                        null);
            ProductionCmd pcmd = new ProductionCmd(header, (Order)null, (List)null);
			// Indexing [0] throws when there are no parameters, which ends in an unsuccessful
			// reply before anything is processed or multicast.
			String param1 = message.getParameters()[0];
            pcmd.setParameter(z[48], param1);
                //send the command to the processor
                ProductionProcessor.getInstance().processCmd(pcmd, false);
            // send Tandem enable message to all production stations on this site.
            CommMessage enableMsg = SystemHelper.createSimpleMulticastMessage(17, param1.getBytes());
            // The multicast goes out only after the local processor has taken the command.
            CommManager.send(enableMsg);            
            return message.replySuccessfully();
        } catch (Throwable x) {
            return message.replyUnsuccessfully(z[84], x);
        }
    }
	
	/**
     * Method processEnableWalkTheLine.
     * @param message
     * @return CommMessage
     * @throws RecoverableException
     */
    public CommMessage processEnableWalkTheLine(CommMessage message)
        throws RecoverableException {
        try {
            ProductionCmd.Header header = 
                new ProductionCmd.Header(
						-1, 
						50, 
						message.getSenderId(), 
						message.getDestinationId(),
						null,
						-1,
						null);
            ProductionCmd pcmd = new ProductionCmd(header, (Order)null, (List)null);
			// Same flow as processEnableTandem, multicast with type 24 instead of 17.
			String param1 = message.getParameters()[0];
            pcmd.setParameter(z[48], param1);
                //send the command to the processor
                ProductionProcessor.getInstance().processCmd(pcmd, false);
            // send Walk-the-line enable message to all production stations on this site.
            CommMessage enableMsg = SystemHelper.createSimpleMulticastMessage(24, param1.getBytes());
            CommManager.send(enableMsg);            
            return message.replySuccessfully();
		} catch (Throwable x) {
            return message.replyUnsuccessfully(z[84], x);
        }
	}
        
    /**
     * Method processQueryQUETandem.
     * @param message
     * @return CommMessage
     * @throws RecoverableException
     */
    public CommMessage processQueryQUETandem(CommMessage message)
        throws RecoverableException {
		long startTime = System.currentTimeMillis();
        try {
            ProductionCmd.Header header =
                new ProductionCmd.Header(
                        -1,
                        42,
                        message.getSenderId(),
                        message.getDestinationId(),
                        null,
                        -1,
                        null);
            ProductionCmd pcmd = new ProductionCmd(header, (Order)null, (List)null);
            pcmd.setParameter(z[31], message.getParameterAsString(0));
            pcmd.setParameter(z[32], z[27]);

			// -1 is returned when the processor reports no affected commands. Otherwise it is the
			// state of the first affected command's order.
			int retVal=-1;
                //send the command into the processor (this is a synchronous call)
                ProductionProcessor.getInstance().processCmd(pcmd, true);
				if ((pcmd.getAffectedCmds() != null) && (pcmd.getAffectedCmds().size() > 0)) {
					retVal = ((ProductionCmd)(pcmd.getAffectedCmds().get(0))).getOrder().getOrderState();
				}
                return message.replySuccessfully(new String[]{""+retVal});
                        
        } catch (Throwable x) {
            return message.replyUnsuccessfully(z[30], x);
        } finally {
			// this is executed even if return statement is being called.
			long executionTime = System.currentTimeMillis()-startTime;
			// Runs on both the success and failure paths, logging only calls slower than 250 ms.
			if ( executionTime > 250  ) {
				LOG.debug(z[29]+executionTime+z[28]);
			}
		}
    }

    /**
     * Method processQueryQUETandem2.
	 * Queries stores production system for the first N orders
	 * where N is specified by message.getParameterAsInt(0).
	 * Returns the result as a single string separating the fields
	 * of an order with ';', and delimitting each entry with '|'
     * @param message
     * @return CommMessage
     * @throws RecoverableException
     */
    public CommMessage processQueryQUETandem2(CommMessage message)
        throws RecoverableException {
		long startTime = System.currentTimeMillis();
        try {
			String destinationID = message.getDestinationId();
			IPersistenceRead persRead = ProductionProcessor.getInstance()
										.getPersistenceReader();
			QueueInfo[] unservedOrders = persRead
										.retrieveInfoExceptStatus(
											destinationID,
											1024);

			int noOfOrders = message.getParameterAsInt(0);
			// An empty queue or a request for zero orders returns an empty successful reply. A
			// negative count passes this check but makes the buffer capacity below negative, for
			// example -1 gives -25. That throws, and the catch turns it into an unsuccessful
			// reply.
			if ((unservedOrders.length == 0) || (noOfOrders == 0)) {
				// queue is empty return an empty successful message
				return message.replySuccessfully();
			}
			// sort for tandem number
			Arrays.sort(unservedOrders,
				new Comparator() {
					// Higher tandem numbers sort first. Equal tandems never compare as 0.
					public int compare(Object obj1, Object obj2) {
						return (((QueueInfo)obj1).getTandem() > ((QueueInfo)obj2).getTandem())?
								-1 : 1;
					}
				}
			);

			// Presized at 25 characters per returned entry, so 4 requested orders with 10 queued
			// gives 100.
			StringBuffer resultBuf = new StringBuffer(25 * Math.min(noOfOrders, unservedOrders.length));
			QueueInfo qInfo;
			// results are <orderkey>;<booth>;<state>;<originator>
			ProductionCmd cmdRetr;
			for (int i = 0; (i < unservedOrders.length) && (i < noOfOrders); i++ ) {
				if (i != 0) {
					resultBuf.append('|');
				}
				qInfo = unservedOrders[i];
				cmdRetr = persRead.retrieveStoredCmd(qInfo.getSeqNo());
				// Each entry is orderKey;booth;state;originator, and entries are joined by '|',
				// for example "A12;2;4;x|A13;1;4;y".
				resultBuf.append(qInfo.getOrderKey()).append(';')
						.append(qInfo.getBooth()).append(';')
						.append(cmdRetr.getOrder().getOrderState()).append(';')
						.append(cmdRetr.getHeader().getOriginator());
				// When NP60ViewXML._7_2 is set, only the first entry is returned whatever count
				// was asked for.
				if ( NP60ViewXML._7_2 ) {
					break;
				}
			}
			return message.replySuccessfully(resultBuf.toString());
        } catch (Throwable x) {
            return message.replyUnsuccessfully(z[366], x);
        } finally {
			// this is executed even if return statement is being called.
			long executionTime = System.currentTimeMillis()-startTime;
			if ( executionTime > 250  ) {
				LOG.debug(z[29]+executionTime+z[367]);
			}
		}
    }

}
