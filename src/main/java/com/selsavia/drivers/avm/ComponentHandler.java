package com.selsavia.drivers.avm;

import com.selsavia.arch.datatypes.IPricing;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.xml.LightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.util.xml.handlers.AbstractComponentHandler;

import java.math.BigDecimal;

public class ComponentHandler extends AbstractComponentHandler {
    private Component component;
    private int priceIndex = -1;
    private final int precision;
    private final int compType;
    
    public ComponentHandler() {
        this(2, Component.COMPOSITION);
    }
    
    public ComponentHandler(int precision, int compType) {
        this.precision = precision;
        this.compType = compType;
    }
    
    public void start(String type, LightXmlParser.Attributes attrs) {
        if (keys[1].equals(type)) {
            component = (Component) createComponent();
            if (!SaleOptimizerDriver.flag) return;
        }
        
        if (keys[0].equals(type)) {
        	String code = toStr(attrs, keys[2], true);
            priceIndex = StringHelper.findIndex(IPricing.PRICECODE, code, 0);
        }
    }

    public void value(String type, LightXmlParser.Attributes attrs, char[] chs, int offset, int len) {
    	fillComponentTags(component, type, attrs, valueOrNull(chs, offset, len));
    }
    
    public Object end(String type) {
        return component;
    }
    
    public LightXmlHandler handlerFor(String type) {
        if (keys[4].equals(type)) {
            component.setHasPrice(true);
            return this;
        }
        
        if (keys[3].equals(type))
            return this;
        
        if (keys[0].equals(type))
            return this;
        
        return null;
    }
    
    protected Object createComponent() {
        return new Component();
    }
    
    protected void fillComponentTags(Object inst, String type, 
            LightXmlParser.Attributes attrs, String value) {
        boolean flag = SaleOptimizerDriver.flag;
        Component comp = (Component) inst;
        fill: {
            if (keys[9].equals(type)) {
                comp.setProductCode(toLong(value));
                if (!flag) break fill;
            }

            if (keys[8].equals(type)) {
                comp.setQuantity(toInt(value));
                if (!flag) break fill;
            }

            if (keys[5].equals(type)) {
                comp.setMaxQuantity(toInt(value));
                if (!flag) break fill;
            }

            if (keys[7].equals(type)) {
                long cost = toDecimal(value).setScale(
                        precision, BigDecimal.ROUND_HALF_EVEN).unscaledValue().longValue();
                if (priceIndex == 0) {
                    comp.setEatinPrice(cost);
                    if (!flag) break fill;
                }
                
                if (priceIndex == 1) {
                    comp.setTakeoutPrice(cost);
                    if (!flag) break fill;
                }
                
                if (priceIndex != 2)
                    break fill;

                comp.setOtherPrice(cost);
                if (!flag) break fill;
            }

            if (keys[6].equals(type))
                comp.setCostInclusive(toBool(value));
        }
        
        comp.setCompType(compType);
    }
    
    private static char[] toChars(String s) {
		char[] chs = s.toCharArray();
		if (chs.length == 1) chs[0] ^= 0x6a;
		return chs;
	}
	
	private static String toText(char[] chs) {
		final String key = "\u0014\u0019\u00054j";
		for (int i = 0, e = chs.length; i < e; i++) {
	    	chs[i] ^= key.charAt(i % key.length());
	    }
		return new String(chs).intern();
	}

	private static String[] keys = {
		toText(toChars("")), toText(toChars("")), toText(toChars("")),
		toText(toChars("")), toText(toChars("")), toText(toChars("")),
		toText(toChars("")), toText(toChars("")), toText(toChars("")),
		toText(toChars(""))
	};
}
