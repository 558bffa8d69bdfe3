package com.selsavia.newprod.core;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility class to impersonate the contents of an in-memory class (Snapshot) 
 * and to temporarily use those in the place of the main class (Order).
 */
public class SubOrderImpersonation {
    private static final Log LOG = LogFactory.getLog(SubOrderImpersonation.subOrderImpersonationClass == null ? (SubOrderImpersonation.subOrderImpersonationClass = loadClass($("")))
            : SubOrderImpersonation.subOrderImpersonationClass);

    private int refCount;
    private String orderKey;
    private Snapshot savedSnapshot = new Snapshot(SubOrderImpersonation.strings[2]);
    private Order order;
    private Snapshot impersonatedSnapshot;
    
	private static final String[] strings = {
		$(""), $(""), $("")
		};
   
    static Class subOrderImpersonationClass;
	
    /**
     * Impersonates a sub order if desired. If this means that order and suborder have been changed it returns the inpersonation object.
     * If there was no impersonation needed (for example Order.getSuborder(soId) == null) then the result remains null.
     * If there was an impersonation and there is an impersonation object already unfinished then the ref count is incremented.
     *
     * @param cmd
     * @param lastImpersonation
     */
    public static SubOrderImpersonation impersonateSuborder(ProductionCmd cmd, SubOrderImpersonation lastImpersonation)
    {
        return ((cmd.getOrder() != null) && (cmd.getHeader().getSuborderId() != 0)) ?
                SubOrderImpersonation.impersonateSuborder(cmd.getOrder(), cmd.getSuborder(cmd.getHeader().getSuborderId()), lastImpersonation) : null;
    }

    /**
     * Impersonates a sub order if desired. If this means that order and suborder have been changed it returns the inpersonation object.
     * If there was no impersonation needed (for example Order.getSuborder(soId) == null) then the result remains null.
     * If there was an impersonation and there is an impersonation object already unfinished then the ref count is incremented.
     *
     * @param order
     * @param suborder
     * @param lastImpersonation
     */
    public static SubOrderImpersonation impersonateSuborder(Order order, Snapshot suborder, SubOrderImpersonation lastImpersonation)
    {
        SubOrderImpersonation result = null;

        if (suborder != null)
        {
        	if (lastImpersonation != null)
        	{
        		lastImpersonation.refCount++;
        		result = lastImpersonation;
        	}
        	else
        	{
        		result = new SubOrderImpersonation();
        		result.refCount = 1;
	            result.orderKey = order.getOrderKey();
	            
	            // save order in snapshot
	            copyOrderDataToSnapshot(order,result.savedSnapshot);
	
	            // remember order and impersonated suborder
	            result.order = order;
	            result.impersonatedSnapshot = suborder;
        		
	            copySnapshotDataToOrder(order, suborder);
	
                order.setSubOrderId(suborder.getSubOrderId());
                order.setOrderKey(suborder.getKey());
	            if (order.getItems().isEmpty()) {
	            	LOG.warn(strings[0] + result.order.getOrderKey() + strings[1] + result.impersonatedSnapshot.getSubOrderId() + ""); //$NON-NLS-1$
	            }
        	}
        }
        
        return result;
    }
    
    /**
     * Reverts an impersonation start with {@link #impersonateSuborder(com.selsavia.newprod.core.ProductionCmd, com.selsavia.newprod.core.SubOrderImpersonation)}.
     * When the ref count drops to 0 then old values are restored and the result is null - otherwise result
     * is the same object but with decremented ref count.
     */
    public SubOrderImpersonation restoreSuborderImpersonation()
    {
        SubOrderImpersonation result = null;

        refCount--;
        if (refCount > 0)
        {
            result = this;
        }
        else
        {
            // save order in snapshot
            copyOrderDataToSnapshot(this.order, this.impersonatedSnapshot);

            // restore original order from snapshot
            copySnapshotDataToOrder(this.order, this.savedSnapshot);

            order.setSubOrderId(0);
            order.setOrderKey(this.orderKey);
        }
        
        return result;
    }

    private static void copyOrderDataToSnapshot(Order order, Snapshot snapshot) {
        snapshot.setItems(order.getItems());
        snapshot.setState(order.getOrderState());
        snapshot.setTrackSaleStatus(order.getTrackSaleStatus());
        snapshot.setTandem(order.getTandem());
        snapshot.setDeliverEarly(order.isDeliveryEarly());
        snapshot.setShowDeliverEarly(order.isShowDeliveryEarly());
        snapshot.setOrderReady(order.isOrderReady());
        snapshot.setCytArea(order.getCytArea());
        snapshot.setTableTagIdDisplay(order.getTableTagIdDisplay());
        snapshot.setCytGrillSide(order.getCytGrillSide());
        snapshot.setDisplayOnOrb(order.isDisplayOnOrb());
        snapshot.setStartProductionEvent(order.getStartProductionEvent());
        snapshot.setCytDressAlerts(order.getCytDressAlerts());
        snapshot.setLocalGrillList(order.getLocalGrillList());
        snapshot.setAborted(order.isAborted());
        snapshot.setTableServiceMode(order.getTableServiceMode());
        snapshot.updateHideMobileDT(order.getHideMobileDTStatus());
    }

    private static void copySnapshotDataToOrder(Order order, Snapshot snapshot) {
        order.setItems(snapshot.getItems());
        order.setOrderState(snapshot.getState());
        order.setTrackSaleStatus(snapshot.getTrackSaleStatus());
        order.setTandem(snapshot.getTandem());
        order.setDeliveryEarly(snapshot.isDeliverEarly());
        order.setShowDeliveryEarly(snapshot.isShowDeliverEarly());
        order.setOrderReady(snapshot.isOrderReady());
        order.setCytArea(snapshot.getCytArea());
        order.setTableTagIdDisplay(snapshot.getTableTagIdDisplay());
        order.setCytGrillSide(snapshot.getCytGrillSide());
        order.setDisplayOnOrb(snapshot.isDisplayOnOrb());
        order.setStartProductionEvent(snapshot.getStartProductionEvent());
        order.setCytDressAlerts(snapshot.getCytDressAlerts());
        order.setLocalGrillList(snapshot.getLocalGrillList());
        order.setAborted(snapshot.isAborted());
        order.setTableServiceMode(snapshot.getTableServiceMode());
        order.updateHideMobileDT(snapshot.getHideMobileDTStatus());
    }
    static Class loadClass(String className) {
        try {
          return Class.forName(className);
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
    }
    private static String $(String s) {
        return unscramble(asChars(s));
    }
    private static char[] asChars(String s) {
        char[] ca = s.toCharArray();
        if(ca.length == 1)
            ca[0] ^= 'L';
        return ca;
    }
    private static String unscramble(char[] ca) {
        int i = ca.length;
        char[] ca1=ca;
        for(int j=0;i>j;j++) {
            ca1[j] ^= "ljB>L".charAt(j % 5);
        }
        return new String(ca1).intern();
    }
}
