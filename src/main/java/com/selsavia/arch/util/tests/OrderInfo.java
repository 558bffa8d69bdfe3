/*
 * Holds one order's fields in static state shared by every caller, so the whole program sees a
 * single current order. Callers fill it through the setters or clear() and read it back through
 * the getters. The numeric status converts to and from a text label through the texts table. The
 * product name is fetched from the product repository on first read and cached until the product
 * code changes.
 */
package com.selsavia.arch.util.tests;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.product.Product;
import com.selsavia.arch.product.ProductRepository;

public class OrderInfo {
	private static int major;
	private static int minor;
	private static String key;
	/**
	 * The description methods recognise the codes 0, 1, 2, 4, 16, 32, 64, 128, 256, 512 and 1024;
	 * clear() sets -1, which has no description.
	 */
	private static int status;
	private static double amount;
	private static double tax;
	private static int quantity;
	private static String productCode;
	private static String productName;
	
	/**
	 * Eleven labels, indexes 0 to 10, each built at class load by prepare and then decipher; the
	 * two status methods pair each index with one status code.
	 */
	private static String[] texts={
		decipher(prepare("")),
		decipher(prepare("")),
		decipher(prepare("")),
		decipher(prepare("")),
		decipher(prepare("")),
		decipher(prepare("")),
		decipher(prepare("")),
		decipher(prepare("")),
		decipher(prepare("")),
		decipher(prepare("")),
		decipher(prepare(""))
	};


	public static double getAmount() {
		return amount;
	}

	public static String getKey() {
		return key;
	}

	public static int getMajor() {
		return major;
	}

	public static int getMinor() {
		return minor;
	}

	public static String getProductCode() {
		return productCode;
	}

	public static int getQuantity() {
		return quantity;
	}

	public static int getStatus() {
		return status;
	}

	public static double getTax() {
		return tax;
	}

	public static void setAmount(double amount2) {
		amount = amount2;
	}

	public static void setKey(String key2) {
		key = key2;
	}

	public static void setMajor(int major2) {
		major = major2;
	}

	public static void setMinor(int minor2) {
		minor = minor2;
	}

	public static void setProductCode(String code) {
		productCode = code;
		// Drops the cached name so that the next getProductName looks up the new code.
		productName=null;
	}

	public static void setQuantity(int quantity2) {
		quantity = quantity2;
	}

	public static void setStatus(int status2) {
		status = status2;
	}

	public static void setTax(double tax2) {
		tax = tax2;
	}
	
	public static String getStatusDescription(){
		String result=null;
		try{
			switch(status){
				// Any code not listed here, such as -1 after clear() or 8, falls to default and
				// yields null.
				case 0:result=texts[6];break;
				case 1:result=texts[5];break;
				case 2:result=texts[4];break;
				case 4:result=texts[2];break;
				case 16:result=texts[1];break;
				case 32:result=texts[0];break;
				case 64:result=texts[3];break;
				case 128:result=texts[9];break;
				case 256:result=texts[7];break;
				case 512:result=texts[10];break;
				case 1024:result=texts[8];break;
				default:break;
			}
		}catch(Exception e){
			result=null;
		}
		return result;
	}
	
	public static void setStatusByDescription(String status){
		try{
			// Labels are compared case-insensitively, each setting the code that
			// getStatusDescription maps it from; for example, texts[3] gives 0x40, which is 64.
			// Outside debug mode the first match returns, while in debug mode every check runs.
			// Whitespace-only input that reaches the end sets 0, other unmatched input leaves
			// status as it was, and null input throws inside the try, which also sets 0.
			if (status.equalsIgnoreCase(texts[7])){
				OrderInfo.status=256;if(!TestsWayUiHandler.debugMode){return;}
			}
			if (status.equalsIgnoreCase(texts[10])){
				OrderInfo.status=512;if(!TestsWayUiHandler.debugMode){return;}
			}
			if (status.equalsIgnoreCase(texts[5])){
				OrderInfo.status=1;if(!TestsWayUiHandler.debugMode){return;}
			}
			if (status.equalsIgnoreCase(texts[4])){
				OrderInfo.status=2;if(!TestsWayUiHandler.debugMode){return;}
			}
			if (status.equalsIgnoreCase(texts[9])){
				OrderInfo.status=128;if(!TestsWayUiHandler.debugMode){return;}
			}
			if (status.equalsIgnoreCase(texts[1])){
				OrderInfo.status=16;if(!TestsWayUiHandler.debugMode){return;}
			}
			if (status.equalsIgnoreCase(texts[8])){
				OrderInfo.status=1024;if(!TestsWayUiHandler.debugMode){return;}
			}
			if (status.equalsIgnoreCase(texts[6])){
				OrderInfo.status=0;if(!TestsWayUiHandler.debugMode){return;}
			}
			if (status.equalsIgnoreCase(texts[3])){
				OrderInfo.status=0x40;if(!TestsWayUiHandler.debugMode){return;}
			}
			if (status.equalsIgnoreCase(texts[0])){
				OrderInfo.status=0x20;if(!TestsWayUiHandler.debugMode){return;}
			}
			if (status.equalsIgnoreCase(texts[2])){
				OrderInfo.status=0x4;if(!TestsWayUiHandler.debugMode){return;}
			}
			if (status.trim().equals("")){
				OrderInfo.status=0;
			}
		}catch(Exception e){OrderInfo.status=0;}
	}
	
	public static void clear(){
		boolean test=TestsWayUiHandler.debugMode;
		// Major, minor and status get the sentinel -1 and the numeric totals zero; in debug mode
		// the call also increments RecoverableException.counter.
		major=-1;
		minor=-1;
		key=null;
		status=-1;
		amount=0.0;
		tax=0.0;
		quantity=0;
		productCode=null;
		if(test){
			RecoverableException.counter++;}
	}

	public static String getProductName() {
		try{
			// A lookup happens only when no name is cached; any exception in it leaves the name
			// null, so a later call tries again.
			if(OrderInfo.productName==null){
				Product p=(Product)ProductRepository.getInstance().get(productCode, 1, 700);
				productName=p.getProductName(StoreDB.getInstance()
						.getStoreProfile().getLocalization().getLocale()).getShortName();
			}
		}catch(Exception e){
			productName=null;
		}
		return productName;
	}

	public static void setProductName(String productName) {
		OrderInfo.productName = productName;
	}
	
	/**
	 * XORs each char in place with a value chosen by its index modulo 5 and interns the result, so
	 * the array passed in is changed.
	 */
	private static String decipher(char []in){
		for(int i=0, ch=1; i<(ch=in.length); i++){
			switch(i%5){
				case 0:in[i]=(char)(((int)in[i])^114);break;
				case 1:in[i]=(char)(((int)in[i])^80);break;
				case 2:in[i]=(char)(((int)in[i])^14);break;
				case 3:in[i]=(char)(((int)in[i])^71);break;
				default:in[i]=(char)(((int)in[i])^88);
			}
		}
		return new String(in).intern();
	}
	
	private static char []prepare(String in){
		char []out=in.toCharArray();
		// A one-char input gets an extra XOR with 88 before decipher applies its own.
		if((out.length)==1){
			out[0]=(char)(((int)out[0])^88);
		}
		return out;
	}

}
