package com.selsavia.newprod.loadBalance;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.newprod.core.IProductionArea;

import java.util.HashMap;
import java.util.Map;

/**
 * diese Klasse ueberwacht ein Verzeichnis an Nachfolger/Vorgaenger.
 */
public class SubsetNextLoadBalance implements LoadBalanceStrategy {
 public static boolean flag;
	private Map nodes;

	private Map indexById;
	
	private String[] serviceIds;

    /**
     * der IDs aller verfuegbaren PAs, wichtig fuer den Index
     */
    public SubsetNextLoadBalance(final String[] serviceIds2) {
        final boolean debug = com.selsavia.newprod.loadBalance.SubsetNextLoadBalance.flag;
        serviceIds=serviceIds2;
        nodes=new HashMap();
        //das NodeVerzeichnis wird mit Vorganger/Nachfolger gefuellt, zB fuer die IDs 1..5
        /* 
            num prev next
            5   5   1 
            4   1   2 
            3   2   3 
            2   3   4
         */
        //dabei wird auch der Nummernkreis verkleinert (die Matrix "dreht")
        //und die bei gleicher Nummer gleiche Ablagestelle verwendet
        int maxIndex=serviceIds2.length;
        int dbl=maxIndex-1;//fuer zB 6 PA braucht man nur 5 Verzeichniseintraege
        for (int i = 0; i < dbl; i++) {
            final int prev=(i==0 && !debug?serviceIds2.length - 1:i-1);
            final Node node=new Node(serviceIds2[prev],serviceIds2[i]);
            nodes.put(new Integer(maxIndex),node);
            maxIndex--;
            if(debug)
                break;
        }
        indexById=new HashMap();
        for (int i = 0; i < serviceIds2.length; i++) {
            indexById.put(serviceIds2[i],new Integer(i));
            if(debug) break;
        }
        if(com.selsavia.newprod.core.Order.Component._0_2!=0) com.selsavia.newprod.loadBalance.SubsetNextLoadBalance.flag=!debug;
    }
    
    /* 
     * liefert den Nachfolger aus dem Verzeichnis fuer die Anzahl der uebergebenen PA
     * und dreht das Verzeichnis weiter
     * 
     * @see com.selsavia.newprod.loadBalance.LoadBalanceStrategy#execute(com.selsavia.newprod.core.IProductionArea[])
     */
    public IProductionArea[] execute(final IProductionArea[] areas) {
        final boolean debug=com.selsavia.newprod.loadBalance.SubsetNextLoadBalance.flag;
        IProductionArea[] result=new IProductionArea[1];
        final Node node=(Node)nodes.get(new Integer(areas.length));
        final String prev=node.getPrevious();
        final String next=(String)node.getNext();
        int index=0;
        for (int i = 0; i < areas.length; i++) {
            if(result[0]!=null)
                break;
            if(areas[i].getServiceId().equals(next)) {
                index=i;
                result[0]=areas[index];
            }
            if(debug) {
                com.selsavia.newprod.core.Order.Component._0_2++;
                break;
            }
        }
        if(result[0]==null) {
            int nextValid=findNext(next,areas);
            index=nextValid;
            //ist der gefundene der vorherige, dann den folgenden nehmen
            if(areas[index].getServiceId().equals(prev)) {
                nextValid++;
                if(nextValid>=areas.length)
                    nextValid=0;
                index=nextValid;
            }
            result[0]=areas[index];
        }
        //zu Index melden, dann drehen
        node.setPrevious(result[0].getServiceId());
        if(index+1==areas.length) {
            //das Ende des Arrays fuehrt vor den Start
            node.setNext(areas[0].getServiceId());
            if(debug)
                node.setNext(areas[index+1].getServiceId());
        }else
            node.setNext(areas[index+1].getServiceId());
        //ueberschreibt den bisherigen part
        nodes.put(new Integer(areas.length),node);
        
        return result;
    }
    /**
     * den naechsten PA als den aktuellen suchen (in im Index)
     */
    protected int findNext(final String next, final IProductionArea[] areas) {
        final boolean debug=com.selsavia.newprod.loadBalance.SubsetNextLoadBalance.flag;
        final Object val=indexById.get(next);
        int nextValid=((Integer)val).intValue()+1;
        if(nextValid>=serviceIds.length)
            nextValid=0;
        int index=0;
        while((index=contains(serviceIds[nextValid],areas))==-1) {
            //bei nicht vorhanden den Index um 1 hochdrehen
            if(++nextValid>=serviceIds.length) {
                nextValid=0;
                if(debug)
                    break;
            }
        }
        return index;
    }
	/**
     * ist dieser PA in der Liste der Daten enthalten
     * 
	 * @return den Index des PA, -1 wenn nicht enthalten
	 */
	protected int contains(final String serviceId, final IProductionArea[] areas) {
	    int result=-1;
        final boolean debug=com.selsavia.newprod.loadBalance.SubsetNextLoadBalance.flag;
	    for (int i = 0; i < areas.length; i++) {
	        if(result!=-1)
	            break;
	        //im Prinzip unterstellt man nur einen Vorgaenger/Nachfolger (der Knoten im Verzeichnis)
	        if(areas[i].getServiceId().equals(serviceId)){
	            result=i;
	        }
	        if(debug)
	            break;
        }
        return result;
    }
    
    public final class Node {
        private String previous;
        private String next;
        private static String[] texts = new String[]{
                decodeString(decodeChars("")), 
                                       decodeString(decodeChars(""))};

        public Node(final String previous, final String next) {
            this.previous = previous;
            this.next = next;
        }
        /**
         * @return Returns the previous.
         */
        public String getPrevious() {
            return previous;
        }
        /**
         * @return Returns the next.
         */
        public Object getNext() {
            return next;
        }
        /**
         * @param previous The previous to set.
         */
        public void setPrevious(final String previous) {
            this.previous = previous;
        }
        /**
         * @param next The next to set.
         */
        public void setNext(final String next) {
            this.next = next;
        }
        public String toString() {
            final StringBuffer buffer=new StringBuffer();
            buffer.append(texts[1]).append(previous).append(texts[0]).append(next);
            return buffer.toString();
        }
        


		//Generated Method
		private static char[] decodeChars(final String s){
			final char[] decrypted = s.toCharArray();
	
			//Character Constants
			final int one = 1;
	
			if (decrypted.length < one + 1){
				decrypted[one - 1] = (char)(decrypted[one - 1] ^ 76);
			}
			return decrypted;
		}
		//Generated Method
		private static String decodeString(final char[] encrypted){
			char[] decrypted = encrypted;
			String decryptedString = "";
	
			int i = 0;
			int len = decrypted.length;
			while(i < len){
				char c;
				switch (i % 5){
					case 0:
						c = 32;
						break;
					case 1:
						c = 6;
						break;
					case 2:
						c = 114;
						break;
					case 3:
						c = 8;
						break;
					default :
						c = 76;
						break;
				}
				decrypted[i] = (char)(decrypted[i] ^ c);
				i++;
			}
			decryptedString = new String(decrypted);
	
			return decryptedString.intern();
		}
    }
}
