/*
 * Holds one queue's placement in a kitchen group: the group id, the queue id and the queue's
 * priority within that group. KitchenGroupRouter creates one per matched queue, keys it by queue
 * id, and reads the group and priority to decide routing. The -1 field defaults are always
 * overwritten, because the only constructor sets all three fields.
 */
package com.selsavia.newprod.core;

public class KitchenGroupData {
	
	private int priority=-1;
	private String queue;
	private int kitchenGroup=-1;
	
	public KitchenGroupData(int kitchenGroup, String queue, int priority){
		this.kitchenGroup = kitchenGroup;
		this.queue = queue;
		this.priority = priority;
	}
	public int getKitchenGroup() {
		return kitchenGroup;
	}

	public void setKitchenGroup(int kitchenGroup) {
		this.kitchenGroup = kitchenGroup;
	}
	public String getQueue() {
		return queue;
	}
	public void setQueue(String queue) {
		this.queue = queue;
	}
	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	/**
	 * Builds three newline-ended lines, each a label from strings followed by a field value, in
	 * the order group, queue, priority.
	 */
	@Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        
        buffer.append(strings[2]).append(kitchenGroup).append("\n");
        buffer.append(strings[1]).append(queue).append("\n");
        buffer.append(strings[0]).append(priority).append("\n");
        return buffer.toString();
    }
private static String[] strings = new String[3];
static {
	String enc[] = { 
			"]4x4x1jWW/h<J~]]^{44xisis<",
			"^$}g_24^4x$}3XYdgrf{{YYY<fx{xs^",
			",y~y$~n|K|YsdWrr}viYY>{^i$"
				 };
	
	// Fills the labels when the class loads, so they are ready before any toString call.
	for (int n = 0; n < strings.length; n++)
		strings[n] = decode(enc[n]);
}
			private static String decode(String str) {
			char out[] = str.toCharArray();
		 	 if (out.length == 1) out[0] ^= 56;
				for (int n = 0; n < out.length; n++)
					switch (n % 5) {
					case 0:
						out[n] ^= 9;
						break;
					case 1:
						out[n] ^= 86;
						break;
					case 2:
						out[n] ^= 65;
						break;
					case 3:
						out[n] ^= 125;
						break;
					default:
						out[n] ^= 56;
			} 
			 return new String(out).intern();
			}
}
