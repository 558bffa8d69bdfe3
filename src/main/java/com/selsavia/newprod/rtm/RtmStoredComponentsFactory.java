/*
 * Builds an RtmStoredComponents snapshot for the order carried by a production command. It walks
 * the order's items and expands class 3 products into their sub-items. For each monitored
 * component code of an item, it works out how many units the sold quantity needs and creates one
 * RtmMainComponent per unit. A unit is kept only when the area's cook option for the order's POD
 * type and grill-ingredient state passes ProductionArea.checkOption. All methods are static and
 * hold no state.
 */
package com.selsavia.newprod.rtm;

import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.product.Component;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.newprod.core.Order;
import com.selsavia.newprod.core.ProductionArea;
import com.selsavia.newprod.core.ProductionCmd;
import com.selsavia.newprod.core.RapidTurnoverArea;

import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RtmStoredComponentsFactory {
    
    private static final Log LOG = LogFactory.getLog(com.selsavia.newprod.rtm.RtmStoredComponentsFactory.class);

    /**
     * Unless hasntState(2048) is true, the item loop is skipped and the returned snapshot holds
     * only the order key with an empty list.
     */
    public static RtmStoredComponents createRtmSnapshot(ProductionCmd cmd, RapidTurnoverArea rtmArea) {
        
        LOG.debug(strings[1] + cmd.getOrder().getOrderKey());
    
        RtmStoredComponents rtmStoredComponents = new RtmStoredComponents(cmd.getOrder().getOrderKey());
        if(cmd.getOrder().hasntState(2048)) {
            for(Iterator iter = cmd.getOrder().getItems().iterator(); iter.hasNext();) {
                Order.Component component = (Order.Component)iter.next();
                if (component.getProduct().getProductClass() == 3) {
                    // product class 3 carries sub-items; only those are added
                    for(Iterator childAttr =  component.getComponents().iterator(); childAttr.hasNext();) {
                        Order.Component comboSub =  (Order.Component)childAttr.next();
                        addRtmMainComponents(comboSub, rtmStoredComponents, cmd, rtmArea);
            }
                    // Skips to the next item, so a class 3 parent never adds units of its own.
                    continue;
        }

                addRtmMainComponents(component, rtmStoredComponents, cmd, rtmArea);
            }
        }
        
        LOG.debug(strings[0] + rtmStoredComponents);
        return rtmStoredComponents;    
    }

    /**
     * Adds snapshot entries for each rapid-turnover component code of one order item, appending to
     * the shared snapshot list.
     */
    private static void addRtmMainComponents(Order.Component component, RtmStoredComponents rtmStoredComponents, ProductionCmd cmd, RapidTurnoverArea rtmArea) {
        for(Iterator iter = component.getProduct().getRtmMainComponentProductCodes().iterator(); iter.hasNext();) {
            String compCode = (String)iter.next();
            Component orderComponent = component.getProduct().getComposition().getComponent(compCode);
            // A code not found in the product's composition adds nothing.
            if(orderComponent == null) {
                continue;     
            }
            int numberOfComponents = 0;
            int defaultQty = orderComponent.getDefaultQuantity();
            int orderQty = component.getQty();
            int voidedQty = component.getQtyVoided();  //only voided the whole parent not only the rtmMainComponent
            // Voids are taken from the parent item's count. If more are voided than ordered, the
            // count is zero or negative and the loop below adds nothing.
            int soldQty = orderQty - voidedQty;
            // Example: default quantity 2, ordered 3, voided 1 gives sold 2, so 4 units.
            numberOfComponents = defaultQty * soldQty;
            // The code must parse as an integer or NumberFormatException is thrown. Extra grilled
            // units scale with the sold quantity: with grilledQty 1 and sold 2, the 4 units from
            // the example above become 6.
            Order.Component subComp =  component.getComponent(Integer.parseInt(compCode));    
            if(subComp != null) {
                int grilledQty = subComp.getGrilledQty();
                numberOfComponents = numberOfComponents + (grilledQty * soldQty);
            }
            
            for(int i = 0; i < numberOfComponents; i++) {
                IProduct rtmMainComp = ProductDb.getInstance().getProduct(compCode);
                // Each unit is a separate object carrying the order key, the parent item and the
                // threshold taken from the product's rapid turnover monitor settings.
                RtmMainComponent rtmMainComponent = new RtmMainComponent(Integer.parseInt(compCode), rtmMainComp.getProduction().getRapidTurnoverMonitor().getThreshold(), cmd.getOrder().getOrderKey(), component, ProductDb.getInstance().getProduct(compCode));
                // Ingredients must be filled before the grill-ingredient count below is read.
                rtmMainComponent.fillIngredients(component);
                int ingOption;
                // kiosk order
                if (cmd.getOrder().getPODType() == 8) {
                    // An empty grill-ingredient list selects the cook-to-replace option; otherwise
                    // the cook-to-order option is used.
                    if (rtmMainComponent.getGrillIngredients().size() == 0 )
                       ingOption = rtmArea.getCookToReplaceKiosk();
                    else   
                       ingOption = rtmArea.getCookToOrderKiosk();
                } else {
                    if (rtmMainComponent.getGrillIngredients().size() == 0 )
                        ingOption = rtmArea.getCookToReplacePos();
                    else
                        ingOption = rtmArea.getCookToOrderPos();
                }
                
                // Units whose option check fails are dropped, so the snapshot can hold fewer
                // entries than numberOfComponents.
                if (ProductionArea.checkOption(ingOption, cmd))
                    rtmStoredComponents.getRtmMainComponentsList().add(rtmMainComponent);
            }
        }
    }

    /* Obfuscation Utility */
    private static String[] strings = {
        obfuscate(obfuscate("")),
        obfuscate(obfuscate(""))
    };

    /**
     * Only a one-character input is changed, by XOR with a fixed key.
     */
    private static char[] obfuscate(String s) {
        char[] c = s.toCharArray();
        if(c.length == 1) {
            c[0] ^= 81;
        }
        return c;
    }

    /**
     * XORs each character with one of five constants, cycling by position modulo 5, then interns
     * the resulting string.
     */
    private static String obfuscate(char[] c)
    {
        for(int i = 0, l = c.length; i < l; i++)
        {
            c[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 81 : 45 : 10 : 57 : 51;
        }
        return (new String(c)).intern();
    }
}
