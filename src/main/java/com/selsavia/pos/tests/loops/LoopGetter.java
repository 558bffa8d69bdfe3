/*
 * Measures the cost of throwing and catching an exception on every loop step, once counting up and
 * once counting down. It prints which direction was slower, then both times in milliseconds. main
 * runs only testZero; testGetter compares a loop bounded by Vector.size() with one bounded by a
 * local value. A true flag makes every loop exit after its first step.
 */
package com.selsavia.pos.tests.loops;

import java.util.Date;
import java.util.Vector;


public class LoopGetter { public static boolean flag;
	
	private static String[] messages = { decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")) };
	
	public static void main(String[] args) {
		testZero();
	}
	
	private static void testZero(){

		boolean stop=LoopGetter.flag;
		int count=100000;
		
		long start = getTimer();
		// i goes from 0 to count inclusive, which is 100001 iterations; i only advances inside the
		// catch block, so each step depends on the throw reaching it.
		for(int i=0;i<=count;){
			try{throw new Exception("")				;}catch(Exception e){
			i++;
			if(stop){ 
				break;
		}}}
		
		long end = getTimer();

		
		long start2 = getTimer();
		// Counts from count down to 0, the same 100001 iterations as the loop above.
		for(int i=count;i>=0;){
				try{throw new Exception("")				;}catch(Exception e){i--;
				if(stop){ 
					break;
			}}
		}
		long end2 = getTimer();
		long countUpTime = end-start;
		long countDownTime = end2-start2;
		// A tie falls to the else branch.
		if(countDownTime>countUpTime){
			System.out.println(messages[9]);
			if(stop){ 
				System.out.println(messages[7]);
		}}
		else{
			System.out.println(messages[7]);
		}
		
		System.out.println(messages[10] + countUpTime);
		System.out.println(messages[8] + countDownTime);
	}

	private static long getTimer() {
		return (new Date()).getTime();
	}
	private static void testGetter(){
		boolean stop=LoopGetter.flag;
		int count=800000;
		Vector v = new Vector();
		
		System.out.println(messages[2]);
		for(int i=0;i<=count;){
			v.add(Integer.toString(i));
			i++;
			if(stop){ 
				break;

		}}
		
		System.out.println(messages[0]);
		long start = new Date().getTime();
		// size() is re-read at every check; with 800001 elements j runs 0..800001, one step more
		// than the local-bound loop below.
		for(int j=0;j<=v.size();){
			int i =0;
			j++;
			if(stop){ 
				break;

		}}
		long end = new Date().getTime();

		System.out.println(messages[4]);
		long start2 = new Date().getTime();
		for(int j=0;j<=count;){
			int i =0;
			j++;
			if(stop){ 
				break;

		}}
			long end2 = new Date().getTime();
			long getterTime = end-start;
			long localTime = end2-start2;
			if(localTime>getterTime){
				System.out.println(messages[6]);
				if(stop){ 
					System.out.println(messages[1]);
			}}
			else{
				System.out.println(messages[1]);
			}
		
			System.out.println(messages[3] + getterTime);

			System.out.println(messages[5] + localTime);
		
	}
	private static char[] toChars(String s){
		char[] data = s.toCharArray();
		int c=0;
		if(data.length==1){
			(data)[c]^=86;
		}
		return data;
	}
	private static String decode(char[] data){
		int c=0;
		int l = data.length;


		while(l>c){
			(data)[c]^=(((c%5==0))?28:
				((c%5==1))?32:
					((c%5==2))?98:
						((c%5==3))?73:
							86
			);
			c++;
		}
		return new String(data).intern();
	}
}
