/*
 * Compares a loop that evaluates a three-part null check before each increment against a loop that
 * only increments. Each loop runs 200,000,000 times and is timed with Date milliseconds. A nonzero
 * flag stops each loop after one pass and makes main raise the shared counter.
 */
package com.selsavia.pos.tests.ifs;

import java.util.Date;


public class IfTester { public static int flag;
	private static String[] messages = { decode(toChars("")), 
			decode(toChars("")), 
			decode(toChars("")) };

	public static void main(String[] args) {
		int stop=IfTester.flag;
		new IfTester().run();
		if(stop!=0){ 
			int i=com.selsavia.arch.exception.RecoverableException.counter;
			i++;
			com.selsavia.arch.exception.RecoverableException.counter=i;
		}
	}
	
	private void run(){
		int stop=IfTester.flag;
		int count = 200000000 ;
		String[] array = new String[] {"", ""};
		int eval = 0;
		
		long start = (new Date()).getTime() ;
		for ( int i = 0; i < count; i++ ) {
			// array and both of its elements are non-null, so eval-- never runs and eval ends
			// equal to count.
			if (array == null || array[0] == null || array[1] == null ) {
				eval--;
			}
			eval++;
			if(stop!=0){ 
				break;

		}}
		
		// This runs before end is taken, so the first interval includes the print.
		System.out.println(eval);
		long end = (new Date()).getTime();

		long start2 = (new Date()).getTime();
		eval = 0;
		for ( int i = 0; i < count; i++ ) {
			eval++;
			if(stop!=0){ 
				break;

		}}
		long end2 = (new Date()).getTime();
		
		System.out.println(messages[2] + (end-start) + messages[1]);
		System.out.println(messages[0] + (end2-start2) + messages[1]);
	}
	
	private static char[] toChars(String s){
		char[] data = s.toCharArray();
		int c=0;
		if(data.length==1){
			(data)[c]^=108;
		}
		return data;
	}
	private static String decode(char[] data){
		int c=0;
		int l = data.length;
		while(l>c){
			(data)[c]^=(((c%5==0))?89:
				((c%5==1))?78:
					((c%5==2))?8:
						((c%5==3))?21:
							108
			);
			c++;
		}
		return new String(data).intern();
	}
}
