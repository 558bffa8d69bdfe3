package com.selsavia.arch.util.tests;

import com.selsavia.arch.datatypes.IPOSControllerEvent;
import com.selsavia.arch.datatypes.IUiDriver;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.ui.UiRequest;
import com.selsavia.pos.presentation.view.shared.IActionButton;

import java.util.ArrayList;
import java.util.List;

public class TestsUiHandler implements IUiDriver {
	private UiRequest asyncRequest;
	/**
	 * Raw list of String answers used first-in, first-out; addRequest removes the head each time
	 * it answers a synchronous request.
	 */
	private List responseValues;
	
	/**
	 * Built once at class load by passing each literal through prepare and then decipher; texts[1]
	 * is printed by the constructor and texts[0] by startUi.
	 */
	private static String []texts={
		decipher(prepare("")),
		decipher(prepare(""))
	};

	public TestsUiHandler(){
		boolean test=TestsWayUiHandler.debugMode;
		this.responseValues=new ArrayList();
		System.out.println(texts[1]);
		if(RecoverableException.counter!=0){
			TestsWayUiHandler.debugMode=!test;
		}
	}
	
	/**
	 * Every request replaces asyncRequest, but only synchronous ones get a response set. For
	 * example, with "A" and "B" queued, the first synchronous request receives "A" and the queue
	 * becomes just "B".
	 */
	public void addRequest(UiRequest request) {
		this.asyncRequest=request;
		if (this.asyncRequest.isSynchronous()){
			//when being called as synch, it has to give somthing back, 
			//even when there is nothing to give back
			String out=null;
			if(this.responseValues!=null && this.responseValues.size()>0){
				out=(String)this.responseValues.get(0);
				this.responseValues.remove(0);
			}else{out=new String("");}
			this.asyncRequest.setResponse(out);
		}
	}

	public void storePressedButton(IActionButton pressedButton) {

	}
	
	public UiRequest getAsyncRequest() {
		return asyncRequest;
	}
	
	/**
	 * A null answer is dropped, so the queue never holds null and addRequest's cast of the head to
	 * String holds.
	 */
	public void addResponseValue(String request){
		if(this.responseValues==null){
			this.responseValues=new ArrayList();
		}
		if(request!=null){
			this.responseValues.add(request);
		}
	}

	/**
	 * A fresh list is installed, so responseValues stays non-null for isResponseValuesEmpty.
	 */
	public void clearResponseValues(){
		this.responseValues=new ArrayList();
	}
	
	public boolean isResponseValuesEmpty(){
		return this.responseValues.isEmpty();
	}
	
	public void stopUi() {
	}

	public void startUi() {
		System.out.println(texts[0]);
	}
	
	public IActionButton getPressedButton() {
		return null;
	}

	/**
	 * Only a one-character array is changed, by XOR with 42; longer or empty arrays are returned
	 * as they are.
	 */
	private static char []prepare(String in){
		char []out=in.toCharArray();
		if((out.length)==1){
			out[0]=(char)(((int)out[0])^42);
		}
		return out;
	}
	
	public void setPOSController(IPOSControllerEvent posController) {
		
	}
	
	@Override
	public void addSpecialRequest(UiRequest request) {
		
	}

	@Override
	public boolean isModalShowed() {
		return false;
	}
	
	/**
	 * XORs each character in place, with a key that cycles by position modulo 5: index 0 uses 77,
	 * and index 6 uses 7. The caller's array is overwritten, and the result is interned.
	 */
	private static String decipher(char []in){
		for(int i=0, ch=1; i<(ch=in.length); i++){
			switch(i%5){
				case 0:in[i]=(char)(((int)in[i])^77);break;
				case 1:in[i]=(char)(((int)in[i])^7);break;
				case 2:in[i]=(char)(((int)in[i])^6);break;
				case 3:in[i]=(char)(((int)in[i])^75);break;
				default:in[i]=(char)(((int)in[i])^42);
			}
		}
		return new String(in).intern();
	}

	@Override
	public void setModalShowed(boolean isShowed) {
		
	}

}
