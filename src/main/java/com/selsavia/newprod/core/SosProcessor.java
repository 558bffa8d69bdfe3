package com.selsavia.newprod.core;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.unrecoverable.ConfigRepositoryException;
import com.selsavia.arch.util.channel.ChannelException;
import com.selsavia.arch.util.channel.POSChannel;
import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;
import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.newprod.persistence.IPersistenceNode;
import com.selsavia.newprod.persistence.IPersistenceRead;
import com.selsavia.newprod.statistic.ProductionStatistic;
import com.selsavia.newprod.ui.ProductionGUI;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Accepts and processes production commands of type SoS on its own thread -
 * an instance of ProdSoSCmdConsumer.
 */
public class SosProcessor extends AbstractDestroyableSingleton {

    private static final Log LOG = LogFactory.getLog(SosProcessor.sosProcessorClass == null ? (SosProcessor.sosProcessorClass = loadClass($(""))) : SosProcessor.sosProcessorClass);
    
    private static final String[] strings = {
    		$(""), $(""), $(""), $(""), $(""), $(""), $(""), $(""), $(""), 
    		$(""), $(""), $(""), $(""), $(""), $(""), $(""), $(""), $(""),
    		$(""), $(""), $(""), $(""), $(""), $(""), $(""), $(""), $("")
    		};
	
	
	public Date getBusinessDay() {
		if (businessDay == null)
			return new Date();
		return businessDay;
	}

	public void setBusinessDay(Date businessDay) {
		this.businessDay = businessDay;
	}

	/**
     * Thread that runs the consumer of sos production commands,
     * receives sos cmds from the internal communication channel and processes them.
     */
    private static final class ProdSoSCmdConsumer extends AbstractPosThread {

        /** The number of millis to wait for a new command on the queue */
        private static final long TICK_INTERVAL = 1000;
        
        /** The processor owning this consumer */
        private final SosProcessor processor;
        
        /** Time recorded when the consumer was created */
        private long lastTickTime;
        
        /** If set to false, the consumer will terminate */
        private boolean running = true;
        
        private static final String[] strings = {
        		$(""), $(""), $(""), $(""), $("")
        		};

        /**
         * Creates the consumer for the given processor
         */
        public ProdSoSCmdConsumer(SosProcessor processor) {
            super(strings[0], true);
            this.processor = processor;
            lastTickTime = System.currentTimeMillis();
        }
        
        /**
         * Thread loop, stopped by setting the running field to false
         */
        public void run() {
            while (running) {
                try {
                    ProductionCmd cmd = (ProductionCmd) processor.queue.getNext((int) TICK_INTERVAL);
                    if (cmd != null) {
                        try {
                            processor.process(cmd);
                        } catch (Throwable t) {
                            cmd.setParameter(strings[1], strings[3]);
                            StringWriter errorWriter = new StringWriter();
                            t.printStackTrace(new PrintWriter(errorWriter));
                            cmd.setParameter(strings[2], errorWriter.toString());
                            LOG.fatal(strings[4] //$NON-NLS-1$
                                    + cmd.getHeader().getCommand(), t);
                        }
                        synchronized (cmd) {
                            cmd.notifyAll();
                        }
                        // exit once the production processor is marked for shutdown
                        if (ProductionProcessor.getInstance().isMarkedforShutdown()) {
                        	running = false;
                        }
                    }

                } catch (InterruptedException ie) {
                    // keep looping; the running flag decides when to stop
                }
            }
        }
        
        /**
         * To stop the thread
         */
        public void stopThread() {
            this.running = false;
        }

        private static String $(String s) {
            return unscramble(asChars(s));
        }
        private static char[] asChars(String s) {
            char[] ca = s.toCharArray();
            if(ca.length == 1)
                ca[0] ^= '\34';
            return ca;
        }
        private static String unscramble(char[] ca) {
            int i = ca.length;
            char[] ca1=ca;
            for(int j=0;i>j;j++) {
                ca1[j] ^= "\biEm\34".charAt(j % 5);
            }
            return new String(ca1).intern();
        }
    }
    
    /**
     * Exception for rethrow.
     */
    public static final class SosProcessorException extends RecoverableException {
        private static final long serialVersionUID = 5918893325053710915L;
        public SosProcessorException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static final String PARAM_PROCESSING_ERROR = $("");
    
	private final List interfaces = new LinkedList();
    private final ProdSoSCmdConsumer consumerThread;
    private static SosProcessor instance = new SosProcessor();
    private final POSChannel queue = new POSChannel(productionCmdClass == null ? (productionCmdClass = loadClass(strings[6])) : productionCmdClass, 300);
    private IPersistenceNode persistenceNode = null;
    public Map productionAreas = new TreeMap();
    private DateFormat dateFormat = new SimpleDateFormat(strings[5]);
    private ProductionStatistic statistic;
    protected int decomposeVM;
    public static final int DECOMPOSE_OFF = 0;
    public static final int DECOMPOSE_ALL = 1;
    public static final int DECOMPOSE_ONLY_VM = 2;
    private Date businessDay = null;


    
    /**
     * Creates the <code>SosProcessor</code> and starts its consumer thread.
     */
    private SosProcessor() {
    	consumerThread = new ProdSoSCmdConsumer(this);
    	consumerThread.start();
    }
    
    /**
     * Stops this instance and replaces it with a fresh one.
     */
	public void destroySingleton() {
		this.stop();
		instance = new SosProcessor();
	}
	
	/**
     * @return the singleton instance of the <code>SosProcessor</code>.
     */
    public static SosProcessor getInstance() {
        return instance;
    }

    /**
     * Stops the SoS command consumer thread
     */
	public void stop() {
		setInterfacesActive(false);
        if (consumerThread != null) {
            consumerThread.stopThread();
            consumerThread.interrupt();
        }
	}
	
    /**
     * @return the current queue size of the <code>ProdSoSCmdConsumer</code> of this instance.
     */
    public int getQueueSize() {
        return queue.size();
    }
    
    
    /**
     * Gives access to the production areas held by this processor
     * 
     * @param areaName
     * @return a particular production area
     */
    public synchronized IProductionArea getArea(String areaName) {
		return (IProductionArea) productionAreas.get(areaName);
	}

	/**
     * Changes the state of all contained <code>IProductionInterface</code> by
     * calling its active or inactive method depending on the active flag.
     *  
     * @param activate flag
     */
    private void setInterfacesActive(boolean activate) {
        for (Iterator it = interfaces.iterator(); it.hasNext();) {
            IProductionInterface intf = (IProductionInterface) it.next();
            try {
                if (activate) {
                    intf.activate();
                } else {
                    intf.inactivate();
                }
            } catch (Exception e) {
                String action = (activate) ? strings[2]
                        : strings[3];
                LOG.error(strings[1] + action + strings[0]
                        + intf.getClass().getName() + "", e); //$NON-NLS-1$
            }
        }
        ProductionGUI.getInstance().refreshNodes();
    }
    
    /**
     * @return a <code>IPersistenceRead</code> if persistence is enabled, otherwise throws
     * an <code>ConfigRepositoryException</code>.
     */
    public IPersistenceRead getPersistenceReader() {
        return requirePersistenceNode();
    }
    
    /**
     * @return the <code>IPersistenceNode</code> if persistence is enabled, otherwise throws
     * an <code>ConfigRepositoryException</code>.
     */
    private IPersistenceNode requirePersistenceNode() throws ConfigRepositoryException {
        if (persistenceNode == null)
            throw new ConfigRepositoryException(strings[26]);
        return persistenceNode;
    }
    
    /**
     * @return the statistic in-memory persistence.
     */
	public ProductionStatistic getStatistic() {
		if (statistic  == null ) {
		}
		return statistic;
	}
    
    /**
     * Processes the {@link ProductionCmd} on its destination production area.
     * 
     * @param cmd command to process
     * @throws RecoverableException if an error occurs
     */
    
    public void process(ProductionCmd cmd) throws RecoverableException {
        long startTime = System.currentTimeMillis();

        IPersistenceNode persistenceNode = requirePersistenceNode();
        IProductionArea area = (IProductionArea) productionAreas.get(cmd.getHeader().getDestination());
        if (area == null)
            throw new RuntimeException(strings[20] + cmd.getHeader().getDestination() + ""); //$NON-NLS-1$

		String orderKeyForError = (String) cmd.getParameter(strings[10]);  //$NON-NLS-1$
		
		switch (cmd.getHeader().getCommand()) {
        	case 19:
        		area.requestSOS(cmd, (String) cmd.getParameter(strings[15]));
        		break;
        	case 47:
        		area.requestSOS(cmd, true, (String) cmd.getParameter(strings[15]));
        		break;
        	case 23: {
        		List areaStats = new LinkedList();
        		// area statistics take precedence over the per-area averages
        		if ((areaStats = (LinkedList) cmd.getParameter(strings[23])) != null) {   //$NON-NLS-1$
        			if (areaStats.size() > 0) {
        				area.getStatistic().update(areaStats);
        				break;
        			}
        		}
        		TreeMap areaAveStats = new TreeMap();
        		if ((areaAveStats = (TreeMap) cmd.getParameter(strings[9])) != null) {    //$NON-NLS-1$
        			if (areaAveStats.size() > 0) {
        				Iterator i = areaAveStats.keySet().iterator();
        				while (i.hasNext()) {
        					String areaName = (String) i.next();
        					IProductionArea productionArea = (IProductionArea) getInstance().getArea(areaName);
        					productionArea.getStatistic().update((List)areaAveStats.get(areaName));
        				}
        			}
        				
        		}
        		break;
        	}
        	default: {
        		area.updateStatistics(cmd);
        		persistenceNode.saveSos(cmd);
        		// averages are recalculated unless the area has the excluded type
        		if(!area.getType().equals(strings[18])){
        		  long[] areaAve = area.calculateAverage(businessDay, (ProductionArea)area);
        		  area.setAverages(areaAve);
        		}

        	}
        	
        }


       long d = System.currentTimeMillis();
       String orderKey = null;
       if (cmd.getOrder() != null && cmd.getOrder().getOrderKey() != null)
    	   orderKey = cmd.getOrder().getOrderKey();
       else if ((cmd.getParameter(strings[17])) != null)
    	   orderKey = (String) cmd.getParameter(strings[17]);
       else 
    	   orderKey = strings[16];
       
       StringBuffer msg = new StringBuffer();
      		
       msg.append(strings[12])
	       .append(orderKey)
	  	   .append(strings[25])
	       .append(area.getServiceId())
		   .append(strings[14])
           .append(ProductionCmd.Header.COMMANDS[cmd.getHeader().getCommand()])
           .append(strings[22])
		   .append(dateFormat.format(new Date(cmd.getPpta_StartTime())))
		   .append(strings[19])
           .append(d-cmd.getPpta_StartTime())
           .append(strings[11])
           .append(d-startTime)
           .append(strings[24])
           .append(cmd.getPpta_persistenceTime())
           .append(strings[13]).append(cmd.getPpta_QueueSize())
           .append(strings[21]).append(cmd.isPpta_synchronous());
       
       String message = msg.toString();

       if ((d - startTime) > 100)
           LOG.warn(message);
       else
           LOG.debug(message);
    }
    
    /**
     * Queues the {@link ProductionCmd} for processing.
     * Furthermore if <code>synchronous</code> is set to true and if it is on a thread that
     * is not the command thread of this class, then it will wait until the command is processed.
     * 
     * Note: Developers be aware that if synchronous is set true any deadlock must be handled
     * by the client.
     * 
     * @param cmd ProductionCmd to process
     * @param synchronous flag used to define if it should be processed synchronously or async
     * @throws SosProcessorException if an error occurs
     * @throws InterruptedException if the thread is waiting for a synchronous result but
     * then is interrupted. In that case the result will be ignored but the command will
     * be processed.
     */
    public void processSosCmd(ProductionCmd cmd, boolean synchronous) throws SosProcessorException, InterruptedException {

        // The destination is mandatory
        if (cmd.getHeader().getDestination() == null) {
            throw new RuntimeException(strings[8]);
        }
        
        try {
            cmd.setPpta_synchronous(synchronous);
            if (synchronous) {
                
                if (Thread.currentThread() == consumerThread) {
                    throw new RuntimeException(strings[7]);
                }
                
                cmd.setPpta_StartTime(System.currentTimeMillis());
                cmd.setPpta_QueueSize(getQueueSize());
                synchronized (cmd) {
                    queue.put(cmd);
                    cmd.wait();
                }
                
                Thread.yield();
            } else {
                
                cmd.setPpta_StartTime(System.currentTimeMillis());
                cmd.setPpta_QueueSize(getQueueSize());
                queue.put(cmd);
            }

        } catch (ChannelException e) {
            throw new SosProcessorException(e.getMessage(), e);
        }
    }
    
    /**
     * Sets the <code>IPersistenceNode</code>. A null node is ignored; only one node may be set.
     * 
     * @param node to set
     */
    public synchronized void setPersistenceNode(IPersistenceNode node) throws ConfigRepositoryException {
        if (node != null) {
            if (persistenceNode != null)
                throw new ConfigRepositoryException(strings[4]);
            this.persistenceNode = node;
        }
    }
    
	/**
	 * Adds production areas to the SoS processor
	 * 
	 * @param productionAreas
	 *            the areas to add
	 */
	public void setProductionAreas(Map productionAreas) {
		this.productionAreas.putAll(productionAreas);
	}
	public void setDecomposeVM(int decomposeVM){
		this.decomposeVM = decomposeVM;
	}
	
    /**
     * @param statistic the statistic to set
     */
    public void setProductionStatistic(ProductionStatistic statistic) {
        this.statistic = statistic;
    }

    static Class loadClass(String className) {
        try {
          return Class.forName(className);
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
    }
    private static String $(String s) {
        return unscramble(asChars(s));
    }
    private static char[] asChars(String s) {
        char[] ca = s.toCharArray();
        if(ca.length == 1)
            ca[0] ^= 'I';
        return ca;
    }
    private static String unscramble(char[] ca) {
        int i = ca.length;
        char[] ca1=ca;
        for(int j=0;i>j;j++) {
            ca1[j] ^= "|P!\33I".charAt(j % 5);
        }
        return new String(ca1).intern();
    }
    static Class sosProcessorClass;
    static Class productionCmdClass;
}
