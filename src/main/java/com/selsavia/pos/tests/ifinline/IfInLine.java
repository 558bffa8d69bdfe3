/*
 * Times two ways of creating an object lazily inside a loop: a conditional expression in doInLine
 * and an if statement in doCommand. It then reports which total was larger. main does a warm-up
 * loop, then runs 21 rounds that call each method twelve times, in alternating order, and sums the
 * elapsed milliseconds from getTimer. The static flag acts as an early-exit switch; doCommand
 * rewrites it once the shared counter is nonzero, and doInLine rechecks it on every iteration.
 */
package com.selsavia.pos.tests.ifinline;

import java.util.Date;


public class IfInLine { public static boolean flag;
	private static String[] messages = { decode(toChars("")), 
			decode(toChars("")), 
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")) };
	
	public static void main(String[] args) {
		// stop is read once here, so changes that doCommand later makes to flag never end main's
		// loops.
		boolean stop=IfInLine.flag;
		IfInLine t=new IfInLine();
		
		long lt = 0, lc = 0;
		int m, n;

		m = 9999999;

		// warmup
		System.out.print(messages[4]);
		for (n = 0; n < m; n++) {
			n = n + n - n;
			if(stop){ 		com.selsavia.arch.exception.RecoverableException.counter++; break;
				
			}}

		System.out.print('.'); // running
		// i runs 0..20 and j runs 0..5, so each inner loop makes six calls of each method;
		// swapping the call order between the two inner loops spreads ordering effects over both
		// totals.
		for (int i = 0; i <= 20; i++) {
			for (int j = 0; j <= 5; j++){
				lc += t.doCommand(m);
				lt += t.doInLine(m);
				if(stop){ 
					break;

			}
			}
			System.out.print('.');
			for (int j = 0; j <= 5; j++){
				lt += t.doInLine(m);
				lc += t.doCommand(m);
				if(stop){ 
					break;

			}}

			System.out.print('.');
			if(stop){ 
				break;

		}
			
		}

		System.out.println('.'); // finished
		System.out.println(messages[1] + lc);
		System.out.println(messages[0] + lt);
		System.out.println(lt > lc ? messages[3] : messages[2]);
	}

	public long doInLine(int m) {
		long t = getTimer(), u;
		Object o = null;
		for (int n = 0; n <= m; n++){
			o = o == null ? new Object() : o;
			if(flag){ 
				break;

		}}
		u = getTimer() - t;
		return u;
	}

	public long doCommand(int m) {
		boolean stop=IfInLine.flag;
		long t = getTimer(), u;
		Object o = null;
		for (int n = 0; n <= m; n++){
			if (o == null)
				o = new Object();
			
			if(stop){ 
				break;

		}}


		u = getTimer() - t;
		
		// Sets flag to the opposite of the value read on entry, which changes how later calls
		// behave.
		if(com.selsavia.arch.exception.RecoverableException.counter!=0){flag=(!stop);}
		return u;
	}

	private static long getTimer() {
		return (new Date()).getTime();
	}
	private static char[] toChars(String s){
		char[] data = s.toCharArray();
		int c=0;
		if(data.length==1){
			(data)[c]^=43;
		}
		return data;
	}
	private static String decode(char[] data){
		int c=0;
		int l = data.length;
		// Each char is XORed with one of five keys chosen by its index mod 5; for example, index 7
		// gives 7%5=2, the third key.
		while(l>c){
			(data)[c]^=(((c%5==0))?81:
				((c%5==1))?49:
					((c%5==2))?82:
						((c%5==3))?54:
							43
			);
			c++;
		}
		return new String(data).intern();
	}
}
