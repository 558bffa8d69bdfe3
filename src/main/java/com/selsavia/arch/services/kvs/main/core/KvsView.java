package com.selsavia.arch.services.kvs.main.core;

import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.view.View;

/**
 * extended view to add Kvs specific attributes to any view
 * 
 */
public class KvsView extends View {
	
	/** unique Identifier of View that forms one of many **/
	private String multiOrderId = null;

	/** allowed status to bump orders **/
	private int allowedBumpStatus;
	
	/** flag if summary View */
	private boolean summaryView;

	/** if the items in Item Builder changed after served  **/
	private boolean itemsChgAfterServed = false;
	
	/**paid on delivery**/
	private int remPOD;

	// Pos Source Id which created this view
	private String posSource;

	/**
	 * name of the attribute that stores if an order had their items changed after shown on kitchen. 
	 *
	 */
	private static String ITEMS_CHG_ATTR = decode(toChars(""));
	/** 
	 * constructor for this class
	 * <P>Most initialization happen with the service layer
	 */
	public KvsView( int value ){
		super( value );
	}
	

	/**
	 * constructor for this class
	 * <P>Most initialization happen with the service layer
	 */
	public KvsView(){
		super();
	}

	/**
	 * This function is overloaded to check to KvsView.ITEMS_CHG_ATTR
	 */
	public void setViewAttribute(String name, String value){
		// compare with ITEMS_CHG_ATTR
		if(name.equals(ITEMS_CHG_ATTR)){
			itemsChgAfterServed = Boolean.valueOf( value);
			return;
		}
		// call super method if not KvsView.ITEMS_CHG_ATTR
		super.setViewAttribute(name, value);
	}

	/**
     * <P>return Flag if allow to bump this view
     *
     */
	public boolean canBump(){
		
		return ((getSaleStatus()>=allowedBumpStatus) ||
					(allowedBumpStatus<0x10 && (((getTrackSaleStatus()&0x10)>0) && getSaleStatus()>1)));
		
	}
	
	/**
	 * @return true if this is a skip car order
	 */
	public boolean isSkipCarOrder(){
		return getTransactionKind() == 0x9;
	}

	/**
	 * @return true if Items Changed After served
	 */
	public boolean isItemsChgAfterServed(){
		return itemsChgAfterServed;
	}
	
	/** 
	 * set the allowed status to bump 
	 * 
	 * @param status the allowed status need to be greater than or equal for bump
	 */
	public void setAllowedStatusToBump( int status ){
		allowedBumpStatus = status;
	}
	
	/** 
	 * set the remaining paid on delivery to be paid
	 * 
	 * @param remPOD for this view
	 *
	 */
	public void setRemPOD(int remPOD){
		this.remPOD = remPOD;
	}

	/**
	 * return the remaining pod for this view
	 * 
	 * @return the rem pod for this view
	 */
	public int getRemPOD(){
		return remPOD;
	}
	

	/**
	 * Gets the Pos Source Id which created this view
	 * @return the Pos Source ID
	 */
	public String getPosSource(){
		return posSource;
	}
	
	/**
	 * Sets the Pos Source ID which has created this view
	 * @param posSource
	 */
	public void setPosSource(String posSource){
		this.posSource = posSource;
	}
	
	/**
	 * set unique Identifier of View that forms one of many
	 * 
	 * @param newId new id
	 */
	public void setMultiOrderId( String newId ){
		multiOrderId = newId;
	}

	/**
	 * return unique Identifier of View that forms one of many
	 * 
	 */
	public String getMultiOrderId(){
		return multiOrderId;
	}


	/**
	 * @return true if this is a summary view
	 * 
	 */
	public boolean isSummaryView(){		
		return summaryView;
	}

	public void setSummaryView(boolean sumView){		
		this.summaryView = sumView;
	}

	/**
     * <P>Clones this view. Clone must be overriden in all child classes.
     *
     * @param includeAttributes iff true attributes are copied
     * @return returns the cloned view
     */
	public IView clone( boolean includeAttributes ){
		
		return copyAttributes(new KvsView(), includeAttributes);
		
	}

	/**
	 * copy functionality shared with decendants
	 * @param extendingView
	 * @param includeAttributes
	 */
	protected IView copyAttributes(IView extendingView, boolean includeAttributes){
		
		KvsView child = (KvsView)extendingView;
		child.allowedBumpStatus = allowedBumpStatus;
		child.multiOrderId = multiOrderId;
		child.summaryView = summaryView;
		child.itemsChgAfterServed = itemsChgAfterServed;
		child.remPOD = remPOD;
		child.posSource = posSource;
		
		// super is basic last
		super.copyAttributes(extendingView, includeAttributes);
		
		return extendingView;
	}

	/**
	 * @return true if this order is currently held to serve
	 */
	public boolean isRunnerHeld(){
				
		return (getProdStatus()&0x10000) == 0x10000;
		
	}

	
	public boolean isAfterTotal(){
		
    	return (getSaleStatus()>=2);
    	
	}
	

	
	public boolean isPreparedOnce(){
		return (getTrackSaleStatus() & 32768) == 32768;
	}
	
	private static char[] toChars(String s){
		char[] c = s.toCharArray();
		if( c.length == 1 )
			c[0] ^= ';';
		return c;
	}
	private static String decode(char[] c){

		// XOR with a rotating five-value key
		for( int i=0, length=c.length; i<length; i++ ){
			int key;
			switch( i%5 ){
				case 0: key = 39; break;
				case 1: key = 31; break;
				case 2: key = 125; break;
				case 3: key = 54; break;
				default: key = 59; break;
			}
			c[i] ^= key;
		}

		return new String(c).intern();
	}
	
}
