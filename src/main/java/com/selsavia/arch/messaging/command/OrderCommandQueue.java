package com.selsavia.arch.messaging.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;
import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.arch.util.channel.NamedChannelList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * Queue is allocated based on the following
 * - commandId + senderId
 * + first 7 characters of orderkey + commandDestination
 *
 * Each channel gets its own consumer thread, so commands with
 * different keys are consumed in parallel.
 *
 */
public class OrderCommandQueue extends AbstractDestroyableSingleton {
	/**
	 * destroySingleton swaps this for a fresh queue, so a reference taken earlier keeps pointing
	 * to the old one.
	 */
	private static OrderCommandQueue instance = new OrderCommandQueue();
	private static final Log LOG = LogFactory.getLog(OrderCommandQueue.class);
	private final NamedChannelList queue = new NamedChannelList(300);
	
	public void addToQueue(IOrderCommand command){
		try {
			// Channel key, e.g. command 5, sender "S1", order key "ABCDEFGHIJ", destination "D"
			// gives "5|S1|ABCDEFG|D". Order keys shorter than 7 characters are used whole.
			String channel = command.getCommandId() + "|" + command.getSenderId() + "|" + command.getOrderKey().substring(0, Math.min(7, command.getOrderKey().length()))
				+ "|" + command.getCommandDestination();
			// The channel check, the replacement and the put all run under the list's lock, so
			// they are atomic with respect to other calls of addToQueue.
			synchronized (queue.getLock()) {
				if (!queue.hasChannel(channel)){
					OrderCommandQueueConsumer consumer = new OrderCommandQueueConsumer(this, channel);
					consumer.start();
				}
				else {
					IOrderCommand previous = (IOrderCommand)queue.getNext(channel, -1L);
					if (previous != null){
						// A pending command with the same order key and status is superseded. It
						// is told through ignored() and not put back, so only the newer one is
						// sent.
						if (previous.getOrderKey().equals(command.getOrderKey()) && previous.getOrderStatus() == command.getOrderStatus()){
							previous.ignored();
						}
						else {
							// The pending command is not superseded by the new one,
							// so it goes back on top of the queue to be sent first.
							queue.putOnTop(channel, previous);
						}
					}
				}
				queue.put(channel, command);
			}
		}
		catch (InterruptedException e){
			// Interrupted; nothing to do.
		}
	}
	public static OrderCommandQueue getInstance(){
		return instance;
	}
	public void destroySingleton(){
		instance = new OrderCommandQueue();
	}
	private static class OrderCommandQueueConsumer extends AbstractPosThread {
		private boolean running;
		private final String channelName;
		private final OrderCommandQueue outer;
		private OrderCommandQueueConsumer(OrderCommandQueue outer, String channelName){
			super("OrderCommandQueueConsumer for: " + channelName, true);
			running = true;
			this.outer = outer;
			this.channelName = channelName;
			
		}
		public void run(){
			// Each failure is only logged and the loop goes on, so one bad command does not stop
			// its channel. The boolean from send is not used.
			while (running){
				try {
					IOrderCommand element = (IOrderCommand)outer.queue.getNext(channelName);
					element.send();
				}
				catch (InterruptedException e){
					// Interrupted; keep consuming while running.
				}
				catch (Throwable e){
					LOG.warn("Error processing IOrderCommand. " + e);
				}
			}
		}
		public void stopThread() {
			// The loop checks this flag only between commands.
			running = false;
		}
	}
	public static interface IOrderCommand {
		public String getOrderKey();
		public int getOrderStatus();
		public int getCommandId();
		public String getSenderId();
		public String getCommandDestination();
		public boolean send() throws RecoverableException;
		public void ignored();
	}
}
