package com.selsavia.pos.presentation.view.shared;

import com.selsavia.arch.config.StoreDB;

import java.util.StringTokenizer;

/**
 * Classe utility che suddivide gli ordini di visualizzazione
 * in gruppi.
 * 
 */
public class OrderDisplayGroups {
	
	private static String [] strings = {
	/*0*/"",/*1*/""
	};

	static {
		for (int i = 0; i < strings.length; i++) {
			strings[i]=decodeString(toKeyedChars(strings[i]));
		}
	}
    private static int [] groupIntervals;
    
    static {
        createGroups();
    }
    private OrderDisplayGroups() {
        super();
    }

    /**
     * Reimpostazione degli intervalli
     */
    public static void createGroups(String input) {
        if (input != null) {
            StringTokenizer st = new StringTokenizer (input, "");
            groupIntervals = new int [st.countTokens()];
            
            int i = 0;
            while( st.hasMoreTokens() ) {
                groupIntervals [i++] = Integer.parseInt (st.nextToken());
            }
        } else {
            groupIntervals = new int [1];
        }
    }
    
    /**
     * Lettura degli intervalli dalla configurazione
     */
    public static void createGroups() {
        String initString = StoreDB.getInstance()
                    .getConfig().getParameter(strings[1], strings[0]);
        
        createGroups(initString);
    }
    
    /**
     * Preleva l'indice del gruppo in cui si trova il
     * record
     * 
     * @param index Indice da ricercare nel gruppo
     * @return Indice di appartenenza al gruppo
     */
    public static int getGroupByDisplayOrder(int index) {
        for (int i=0; i<groupIntervals.length-1; i++) {
            if (index < groupIntervals [i+1])
                return i;
        }
        return groupIntervals.length-1;
    }
    
    /**
     * Fornisce gli inizi degli intervalli dei gruppi
     * 
     * @return Gli intervalli
     */
    public static int[] getGroupIntevals() {
        return groupIntervals;
    }


	private static char[] toKeyedChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 14;
		}
		return chars;
	} 

	private static String decodeString(final char[] k) {
		final int s = k.length;
		final char[] a = k;
		for (int i = 0; s > i; i++) {
			a[i] ^= i % 5 < 1 ? 'n' : i % 5 < 2 ? '3' : i % 5 < 3 ? 'w' : i % 5 < 4 ? 'h' : 14;
		}
		return new String(a).intern();
	}}
