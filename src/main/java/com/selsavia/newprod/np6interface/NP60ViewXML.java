package com.selsavia.newprod.np6interface;

import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.product.ColorDB;
import com.selsavia.arch.product.ProductName;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.newprod.core.Order;
import com.selsavia.newprod.core.ProductionCmd;
import com.selsavia.newprod.core.ProductionCmdXML;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class NP60ViewXML extends ProductionCmdXML {
    /** Control-flow flag read by the kitchen-screen code: false keeps the normal path. */
    public static boolean _7_2;
	
	private final DateFormat timeStapmFMT = new SimpleDateFormat(STRINGS[62]);
	private final DateFormat dateFmt = new SimpleDateFormat(STRINGS[61]);
	private ProductionCmd productionCmd;
	private boolean showProductionSide = false;
	private boolean includeQtyPromo = true;
	private long timeStampToken8 = 0L;
	private int totalCounterWhenServed = 0;
	protected Locale alternate = null;
	
	public NP60ViewXML(boolean showProductionSide, boolean includeQtyPromo, Locale alternate) {
		this.showProductionSide = showProductionSide;
		this.includeQtyPromo = includeQtyPromo;
		this.alternate = alternate;
	}
	
	@Override
	public String end() {
		return super.end();
	}
	
	@Override
	public void endCustomDataTag(ProductionCmd productionCmd) {}
	
	@Override
	public void endGrillInfo(ProductionCmd.KeyValue keyValue) {}
	
	@Override
	public void endGrillListTag(Order.Item item) {}
	
	@Override
	public void endGrillSerializedTag(Order.Component component) {}
	
	@Override
	public void endGrillTag(Order.Component component) {}

	@Override
	public void endHeaderTag(ProductionCmd.Header header) {}

	@Override
	public void endItemInfoTag(ProductionCmd.KeyValue keyValue) {}

	@Override
	public void endItemListTag(Order order) {}

	@Override
	public void endItemSerializedTag(Order.Item item) {}

	@Override
	public void endItemTag(Order.Item item) {}

	@Override
	public void endOrderTag(Order order) {
		Order.CytDressAlert cytAlert = order.getCurrentCytDressAlert();
		if (cytAlert != null) {
			getXml().addTagDontClose(STRINGS[3]);
			getXml().addAttribute(STRINGS[0], cytAlert.getMessageKey());
			getXml().addAttribute(STRINGS[2], cytAlert.getStartDisplayTime());
			getXml().addAttribute(STRINGS[1], cytAlert.getDisplayTime());
			getXml().addAttribute(STRINGS[4], cytAlert.getEndDisplayTime());
			getXml().closeTag();
		}
		getXml().closeTag();
	}

	@Override
	public void endParametersTag(ProductionCmd productionCmd) {}

	@Override
	public void endParameterTag(ProductionCmd.KeyValue keyValue) {}

	@Override
	public void endProductDatabaseTag(Order.ProductDatabase productDatabase) {}

	@Override
	public void endEventTag(ProductionCmd.TimeEvent timeEvent) {}

	@Override
	public boolean startEventTag(ProductionCmd.TimeEvent timeEvent) {
		if (8 == timeEvent.getToken())
			timeStampToken8 = timeEvent.getTimeStamp().getTime();
		return false;
	}
	
	@Override
	public void endTimesTag(Order order) {
		
		if (timeStampToken8 > 0L && !order.hasState(1024)) {
			super.getXml().addAttribute(STRINGS[68], timeStampToken8);
		}
		
		Date timeValue = order.getTotalAfterChange();
		if (timeValue != null) super.getXml().addAttribute(STRINGS[66], timeValue.getTime());
		
		timeValue = order.getTimeEvent(4);
		if (timeValue != null) super.getXml().addAttribute(STRINGS[72], timeValue.getTime());
		
		timeValue = order.getLastEvent(2);
		if (timeValue != null) super.getXml().addAttribute(STRINGS[70], timeValue.getTime());
		
		timeValue = order.getLastEvent(7);
		if (timeValue != null) super.getXml().addAttribute(STRINGS[71], timeValue.getTime());
		
		timeValue = order.getTimeEvent(7);
		if (timeValue != null) super.getXml().addAttribute(STRINGS[67], timeValue.getTime());
				
		timeValue = order.getTimeEvent(15);
		if (timeValue != null) super.getXml().addAttribute(STRINGS[69], timeValue.getTime());
		
		timeValue = order.getTimeEvent(16);
		if (timeValue != null) super.getXml().addAttribute(STRINGS[65], timeValue.getTime());
		
		timeValue = order.getTimeEvent(21);
		if (timeValue != null) super.getXml().addAttribute(STRINGS[64], timeValue.getTime());		
		
		super.getXml().closeTag();
	}

	@Override
	public boolean startTimesTag(Order order) {
		super.getXml().addTagDontClose(STRINGS[14]);
		Date time = order.getStartTime();
		
		if (time != null) super.getXml().addAttribute(STRINGS[15],time.getTime());
		
		return true;
	}
	
	public boolean startTimesTag(Order order, Date time, int tag) {
		super.getXml().addTagDontClose(STRINGS[14]);		
		if (time != null) super.getXml().addAttribute(STRINGS[15],time.getTime());	
		return true;
	}	


	@Override
	public void endProductionTag(ProductionCmd productionCmd) {
		this.productionCmd = null;
	}

	
	@Override
	public void startGrillInfo(ProductionCmd.KeyValue info) {
		super.startGrillInfo(info);
	}
	
	@Override
	public boolean startGrillListTag(Order.Item item) {
		return item.getComponents().size() > 0;
	}
	
	@Override
	public boolean startGrillSerializedTag(Order.Component serializedDetail) {
		return false;
	}
	
	@Override
	public void startGrillTag(Order.Component component) {
		
		if (component == null)
			return;
		
		createItemTag(component, component.getQty() - component.getQtyVoided(), component.getLevel());
	}
	
	/**
	 * Creates a tag for the passed in component based on the passed in qty
	 * @param component Order.Component to generate the item tag for 
	 * @param qty component qty
	 * @param level int item level
	 */
	protected void createItemTag(Order.Component component, int qty, int level) {
		
		XMLString xml = super.getXml();

		// add item tag
		xml.addTagDontClose(STRINGS[6]);

		// populate item fields
		addComponentFields(component, qty, level);
		xml.addTag(STRINGS[11],Boolean.toString(component.isGrillInProgress()));
		xml.addTag(STRINGS[5],component.getModifier());
		xml.addTag(STRINGS[8], component.getComponentMinQty());
		xml.addTag(STRINGS[13], component.getComponentMaxQty());
		xml.addTag(STRINGS[10], component.getComponentDefaultQty()); 
		xml.addTag(STRINGS[7], component.getGrilledQty());
		xml.addTag(STRINGS[12], component.getGrillReason());
		if (component.getComponentCostInclusive())
			xml.addNonZeroTag(STRINGS[9], component.getForceComponentDisplay());
		xml.closeTag();
	}

	/**
	 * Hook for subclasses to add route information; does nothing here.
	 * @param code the item code
	 */
	protected void addRouteInfo(int code) {
	}
	
	/**
	 * Hook for subclasses to add route tags for the component; does nothing here.
	 * @param component a Product component
	 */
	protected void addRouteFromComponent(Order.Component component) {
	}	
	
	/**
	 * Generates common item fields between items and grill items.
	 * @param component the base component item
	 * @param qty the item qty
	 * @param level the item level
	 */
	private void addComponentFields(Order.Component component, int qty, int level) {
		
		boolean jumpOver = stopAfterFirst;

		XMLString xml = super.getXml();
		xml.addTag(STRINGS[44], component.getCode());
		xml.addTag(STRINGS[41], qty);
		xml.addTag(STRINGS[33], component.getSummaryCytQty());

		// operational fields
		xml.addTag(STRINGS[40], component.getUnitPrice());
		xml.addTag(STRINGS[28], component.getPrice());
		xml.addTag(STRINGS[43], component.getTax());
		xml.addTag(STRINGS[30], component.getProductPrice());

		// configurable fields
		xml.addTag(STRINGS[60], component.getDisplayOrder());
		xml.addTag(STRINGS[45], component.getDisplayGroup());	
		xml.addTag(STRINGS[53], component.getItemCode());
		xml.addTag(STRINGS[37], Boolean.toString(component.isSelected()));
		xml.addTag(STRINGS[57], Boolean.toString(component.isNewItem()));
		xml.addTag(STRINGS[27], Boolean.toString(component.hasBeenModifiedInPOS()));
		xml.addTag(STRINGS[48], level);
				
		if (component.getChgAfterTotalCounter() > totalCounterWhenServed || component.isItemChgAfterTotal()){
			if (getIgnoreItemChangeAfterTotal()){
				//hide item changes after total milestone
				xml.addTag(STRINGS[51],Boolean.toString(false));
				if (jumpOver) xml.addTag(STRINGS[51],Boolean.toString(component.isItemChgAfterTotal()));
			}
			else{
				xml.addTag(STRINGS[51],Boolean.toString(component.isItemChgAfterTotal()));
			}
		}		

		xml.addNonZeroTag(STRINGS[47], component.getQtyUpdated());
		xml.addNonZeroTag(STRINGS[56], component.getUnboundQtyUpdated());
		xml.addTag(STRINGS[46], component.getType());

		IProduct product = component.getProduct();
		if (product != null) {
			xml.addTag(STRINGS[29], product.getProductClass());
			
			if(product.getPresentation() != null)
				xml.addTag(STRINGS[54], ColorDB.getInstance().getRGBColor(product.getPresentation().getKVSColor()));
			
			xml.addTag(STRINGS[36], product.getFamilyGroup());
									
			// subclasses may override how the item description is formed
			addItemDescription(product, level);
			
			xml.addTag(STRINGS[39], product.getProductName().getShortName());
			xml.addTag(STRINGS[26], product.getProductName().getLongName());
			xml.addTag(STRINGS[31], product.getProductName().getDTName());
			
			if (alternate!=null && product.getProductName(alternate, false) != null) {
				ProductName name = product.getProductName(alternate);
				xml.addTagDontClose(STRINGS[49]);
				xml.addAttribute(STRINGS[22], alternate.toString());
				xml.addTag(STRINGS[16], name.getShortName());
				xml.addTag(STRINGS[26], name.getLongName());
				xml.addTag(STRINGS[31], name.getDTName());
				xml.closeTag();
			}
			
			addRouteFromComponent(component);
		}

		if (component.getProduct() != null && component.getProduct().getSmarRoutingParameters() != null && component.getProduct().getSmarRoutingParameters().getCytIngredientGroup() != null) {
			xml.addTag(STRINGS[59], component.getProduct().getSmarRoutingParameters().getCytIngredientGroup());
			component.setCYT(true);
		}

		if (component.isDeliveryEarly() && productionCmd.getOrder().isShowDeliveryEarly()) xml.addTag(STRINGS[32], Boolean.toString(component.isDeliveryEarly()));
		xml.addTag(STRINGS[55], Boolean.toString(component.isCYT()));
		xml.addNonZeroTag(STRINGS[58], component.getACDisplay());
		xml.addNonZeroTag(STRINGS[38], component.isShowChosenItemAsIngredient());
		xml.addNonZeroTag(STRINGS[35], component.getSaleOrder());
		boolean displayNumbers = component.getProduct() != null && component.getProduct().getProduction() != null ? 
							  	 component.getProduct().getProduction().getDisplayNumbersInsteadofModifiers() : false;
		xml.addTag(STRINGS[52], Boolean.toString(displayNumbers));
		
		addRouteInfo(component.getCode());

		if (includeQtyPromo) {
			xml.addTag(STRINGS[34], component.getQtyPromo());
			// only send the promo qty array if qty promo > 0.  If it is not > 0, 
			// then the promo array is obviously empty
			if (component.getQtyPromo() > 0) {
				int[] promoArray = component.getQtyPromoByType();
				for (int i = 0; i < promoArray.length; i++) {
					int promoVal = promoArray[i];
					
					if (promoVal > 0) {
						xml.addTagDontClose(STRINGS[50]);
						xml.addAttribute(STRINGS[42], i);
						xml.closeValueTag(promoVal);
					}
					
					if(stopAfterFirst)
						break;
				}
			}
		}
	}	

	protected void addItemDescription(IProduct orderable, int level) {
		XMLString xml = super.getXml();
		if (orderable != null) xml.addTag(STRINGS[16], orderable.getProductName().getDTName());
	}
	
	protected void createItemTag(Order.Item item, int qty, int level) {

		XMLString xml = super.getXml();
				
		// add item tag
		xml.addTagDontClose(STRINGS[6]);

		// populate item fields
		addComponentFields(item, qty, level);
		xml.addTag(STRINGS[11],Boolean.toString(item.isGrillInProgress()));

		if ((item).hasCustomFields()) {
			xml.addTag(STRINGS[23]);

			for (Iterator it = item.customFieldsIterator() ; it.hasNext() ; ) {
				String fieldName = (String) it.next();
				String fieldValue = item.getCustomFields(fieldName);
				xml.addTagDontClose(STRINGS[25]);
				xml.addAttribute(STRINGS[24], fieldName);
				xml.addAttribute(STRINGS[20], fieldValue);
				xml.closeTag();
				
				if(stopAfterFirst)
					break;
			}
			xml.closeTag();
		}

		xml.closeTag();
	}
	
	@Override
	protected void createTenderTag(int token, int mopTokenNG, int index, String name, BigDecimal amount, String referenceInfo) {		
		XMLString xml = super.getXml();
		xml.addTag(STRINGS[18]);
		xml.addTag(STRINGS[17], token);
		xml.addTag(STRINGS[16], name);
		xml.addTag(STRINGS[22], mopTokenNG);
		xml.addTag(STRINGS[19], index);
		xml.addTag(STRINGS[20], amount);
		xml.addTag(STRINGS[21], referenceInfo);
	}
	
	@Override
	public boolean startHeaderTag(ProductionCmd.Header productionCmd) {
		return true;
	}

	@Override
	public boolean startCustomDataTag(ProductionCmd productionCmd) {
		return true;
	}
	
	@Override
	public void startItemInfoTag(ProductionCmd.KeyValue info) {}
	
	@Override
	public boolean startItemListTag(Order order) {
		return order.getItems().size() > 0;
	}
	
	@Override
	public boolean startTenderListTag(Order order) {
		return order.getTenders().size() > 0;
	}
		
	@Override
	public void endTenderListTag(Order order) {
	}	

	@Override
	public boolean startItemSerializedTag(Order.Item serializedDetail) {
		return false;
	}
	
	@Override
	public boolean startItemTag(Order.Item item) {
		
		if (item == null)
			return false;
		
		createItemTag(item, item.getQty() - item.getQtyVoided(), item.getLevel());
		return true;
	}

	
	@Override
	public boolean startOrderTag(Order order) {
		
		boolean jumpOver = stopAfterFirst;
		
		timeStampToken8 = 0L;
		totalCounterWhenServed = order.getTotalCounterWhenServed();
		ProductionCmd.Header headerInfo = productionCmd.getHeader();

		XMLString xml = getXml();
		xml.addTagDontClose(STRINGS[77]);		
		xml.addAttribute(STRINGS[79], dateFmt.format(headerInfo.getBusinessDay()));
		xml.addAttribute(STRINGS[113], timeStapmFMT.format(headerInfo.getLocalTime()));
		
		// Set Transaction Kind
		xml.addAttribute(STRINGS[97], order.getTransactionKind());
		xml.addAttribute(STRINGS[121], order.getSaleType());
		
		addSaleStatus(order, xml);
		
		xml.addAttribute(STRINGS[122], order.getTrackSaleStatus());
		int orderState = order.getOrderState() & 0x7f8600;
		xml.addAttribute(STRINGS[125], orderState);
		xml.addAttribute(STRINGS[89], order.isSwapOrder());
		
		// order start time as hhmm
		if (order.getStartTime() != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(order.getStartTime());
			int hhmm = cal.get(Calendar.HOUR_OF_DAY)*100 + cal.get(Calendar.MINUTE);
			xml.addAttribute(STRINGS[119], hhmm);
		}
		
		xml.addAttribute(STRINGS[75], order.getWaiting());
		xml.addAttribute(STRINGS[82], order.getForceKVSDisplay());
		xml.addAttribute(STRINGS[80], order.getOrderKey());
		
		xml.addAttribute(STRINGS[109], order.getMajor());
		xml.addAttribute(STRINGS[101], order.getMinor());
		xml.addAttribute(STRINGS[120], order.getTandem());
		
		xml.addAttribute(STRINGS[90], order.isInsertedOrder());
				
		if (showProductionSide)
			xml.addAttribute(STRINGS[94], order.getProductionSide());
				
		xml.addAttribute(STRINGS[92], order.getOrderTotalAmount());
		xml.addAttribute(STRINGS[43], order.getOrderTotalTax());
		xml.addAttribute(STRINGS[86], order.getForeignTender());
		xml.addAttribute(STRINGS[76], SystemHelper.isGrossMenu() ? STRINGS[98] : STRINGS[116]);
		xml.addAttribute(STRINGS[91], order.getPODType());
		xml.addAttribute(STRINGS[84], order.getRemPOD());
		xml.addAttribute(STRINGS[93], order.getOperatorId());
		
		xml.addAttribute(STRINGS[118], order.getHeader());
		xml.addAttribute(STRINGS[129], order.getSpecialStatus());
		
		xml.addAttribute(STRINGS[106], order.getPosSource());
		
		xml.addAttribute(STRINGS[108], STRINGS[103]);
		
		xml.addNonZeroAttribute(STRINGS[112], order.getTableServiceArea());
				
		xml.addAttribute(STRINGS[96], order.getTabNumber());
		xml.addAttribute(STRINGS[128], order.getRoomNumber());
		xml.addAttribute(STRINGS[87], order.getOrderId());
		
		if (order.getParkingLocation() != null) {
			xml.addAttribute(STRINGS[115], order.getParkingLocation());
			xml.addAttribute(STRINGS[124], order.getParkingLocationTime());
		}
		
		xml.addNonZeroAttribute(STRINGS[127], order.getTenderPOS());
		xml.addNonZeroAttribute(STRINGS[85],order.usedAlternativeRoute());
		xml.addAttribute(STRINGS[81],order.getCytArea());
		xml.addAttribute(STRINGS[32], order.isDeliveryEarly());
		xml.addAttribute(STRINGS[111], order.isOrderReady());
		xml.addNonZeroAttribute(STRINGS[95],order.getTableTagIdDisplay() != null ? order.getTableTagIdDisplay() : order.getTableTagId());
		
		if (order.getCytGrillSide() != null) {
			xml.addAttribute(STRINGS[83], order.getCytGrillSide());
		}
		
		// displayed on the ORB unless explicitly set otherwise
		xml.addAttribute(STRINGS[110], order.isDisplayOnOrb() != null ? order.isDisplayOnOrb().booleanValue() : true);
		
		xml.addAttribute(STRINGS[104], order.getTableServiceZoneId());
		xml.addAttribute(STRINGS[105], order.getTableServiceId());
		xml.addAttribute(STRINGS[73], order.getIsCytOrder());
		if (order.getTableServiceMode() != null && order.getTableServiceMode().length() > 0)
			xml.addAttribute(STRINGS[114], order.getTableServiceMode());
		if (order.getCurbsideStallNumber() != null && order.getCurbsideStallNumber().length() > 0)
			xml.addAttribute(STRINGS[88], order.getCurbsideStallNumber());
		if (order.getOrderSrc() != -1)
			xml.addAttribute(STRINGS[99], order.getOrderSrc());
		if (order.getHomeDeliveryOrderId() != null) 
			xml.addAttribute(STRINGS[74], order.getHomeDeliveryOrderId());
		if (order.hasHideMobileDTStatus(4)) 
			xml.addAttribute(STRINGS[78], STRINGS[103]);
		
		if (order.getFiscalReceiptRequest()) 
			xml.addAttribute(STRINGS[126], STRINGS[103]); 
		
		xml.addAttribute(STRINGS[107], order.getSeqNo());
		xml.addAttribute(STRINGS[117], order.getRtmImage());
		xml.addAttribute(STRINGS[102], order.isRtmCellFrozen());
		xml.addAttribute(STRINGS[123], order.getRtmThreshold());

		xml.addAttribute(STRINGS[100], "");

		if(jumpOver)
			Order.Component._0_2++;

		return true;
	}
	
	protected void addSaleStatus(Order order, XMLString xml) {
		
		int saleStatus = (order.getOrderState() & (~ 0x7f8600));
		
		if ((order.getOrderState() & 0x400000) > 0)
			saleStatus = 2048;

		xml.addAttribute(STRINGS[63], saleStatus);
	}
		
	@Override
	public boolean startParametersTag(ProductionCmd productionCmd) {
		return true;
	}

	@Override
	public void startParameterTag(ProductionCmd.KeyValue info) {}
	
	@Override
	public boolean startProductDatabaseTag(Order.ProductDatabase productDatabase) {
		return true;
	}

	@Override
	public void startProductionTag(ProductionCmd productionCmd) {
		this.productionCmd = productionCmd;
	}
	
	protected ProductionCmd getProductionCmd() {
		return productionCmd;
	}
	
    @Override
    public boolean startRouteListTag(Order order, List routes) {
        return false;
    }
    

    @Override
    public boolean startRouteTag(Order order, Order.RouteInfo info) {
        return false;
    }
    

    @Override
    public void endRouteTag(Order order, Order.RouteInfo info) {
    }
    

    @Override
    public boolean endRouteListTag(Order order, List routes) {
        return false;
    }
    
	  /**
	   * Switch checked while writing items and orders; when set, alternate tag paths are taken.
	   */
	  public static boolean stopAfterFirst;

		// decodes an entry of the string table
		private static String decodeXor(char[] chars) {
			for (int i = 0, len = chars.length; i < len; i++) {
				char c;
				c = chars[i];
				switch (i % 5) {
					case 0:		c ^= '\u0008'; break;
					case 1:		c ^= '\\'; break;
					case 2:		c ^= 'X'; break;
					case 3:		c ^= 'a'; break;
					default:	c ^= '='; break;
				}
				chars[i] = c;
			}
			return new String(chars).intern();
		}

		private static char[] toXorChars(String str) {
			char[] chars = str.toCharArray();
			if (chars.length == 1)
				chars[0] ^= '=';
			return chars;
		}

		private static String[] STRINGS = {
			decodeXor(toXorChars("")), // 0
			decodeXor(toXorChars("")), // 1
			decodeXor(toXorChars("")), // 2
			decodeXor(toXorChars("")), // 3
			decodeXor(toXorChars("")), // 4
			decodeXor(toXorChars("")), // 5
			decodeXor(toXorChars("")), // 6
			decodeXor(toXorChars("")), // 7
			decodeXor(toXorChars("")), // 8
			decodeXor(toXorChars("")), // 9
			decodeXor(toXorChars("")), // 10
			decodeXor(toXorChars("")), // 11
			decodeXor(toXorChars("")), // 12
			decodeXor(toXorChars("")), // 13
			decodeXor(toXorChars("")), // 14
			decodeXor(toXorChars("")), // 15
			decodeXor(toXorChars("")), // 16
			decodeXor(toXorChars("")), // 17
			decodeXor(toXorChars("")), // 18
			decodeXor(toXorChars("")), // 19
			decodeXor(toXorChars("")), // 20
			decodeXor(toXorChars("")), // 21
			decodeXor(toXorChars("")), // 22
			decodeXor(toXorChars("")), // 23
			decodeXor(toXorChars("")), // 24
			decodeXor(toXorChars("")), // 25
			decodeXor(toXorChars("")), // 26
			decodeXor(toXorChars("")), // 27
			decodeXor(toXorChars("")), // 28
			decodeXor(toXorChars("")), // 29
			decodeXor(toXorChars("")), // 30
			decodeXor(toXorChars("")), // 31
			decodeXor(toXorChars("")), // 32
			decodeXor(toXorChars("")), // 33
			decodeXor(toXorChars("")), // 34
			decodeXor(toXorChars("")), // 35
			decodeXor(toXorChars("")), // 36
			decodeXor(toXorChars("")), // 37
			decodeXor(toXorChars("")), // 38
			decodeXor(toXorChars("")), // 39
			decodeXor(toXorChars("")), // 40
			decodeXor(toXorChars("")), // 41
			decodeXor(toXorChars("")), // 42
			decodeXor(toXorChars("")), // 43
			decodeXor(toXorChars("")), // 44
			decodeXor(toXorChars("")), // 45
			decodeXor(toXorChars("")), // 46
			decodeXor(toXorChars("")), // 47
			decodeXor(toXorChars("")), // 48
			decodeXor(toXorChars("")), // 49
			decodeXor(toXorChars("")), // 50
			decodeXor(toXorChars("")), // 51
			decodeXor(toXorChars("")), // 52
			decodeXor(toXorChars("")), // 53
			decodeXor(toXorChars("")), // 54
			decodeXor(toXorChars("")), // 55
			decodeXor(toXorChars("")), // 56
			decodeXor(toXorChars("")), // 57
			decodeXor(toXorChars("")), // 58
			decodeXor(toXorChars("")), // 59
			decodeXor(toXorChars("")), // 60
			decodeXor(toXorChars("")), // 61
			decodeXor(toXorChars("")), // 62
			decodeXor(toXorChars("")), // 63
			decodeXor(toXorChars("")), // 64
			decodeXor(toXorChars("")), // 65
			decodeXor(toXorChars("")), // 66
			decodeXor(toXorChars("")), // 67
			decodeXor(toXorChars("")), // 68
			decodeXor(toXorChars("")), // 69
			decodeXor(toXorChars("")), // 70
			decodeXor(toXorChars("")), // 71
			decodeXor(toXorChars("")), // 72
			decodeXor(toXorChars("")), // 73
			decodeXor(toXorChars("")), // 74
			decodeXor(toXorChars("")), // 75
			decodeXor(toXorChars("")), // 76
			decodeXor(toXorChars("")), // 77
			decodeXor(toXorChars("")), // 78
			decodeXor(toXorChars("")), // 79
			decodeXor(toXorChars("")), // 80
			decodeXor(toXorChars("")), // 81
			decodeXor(toXorChars("")), // 82
			decodeXor(toXorChars("")), // 83
			decodeXor(toXorChars("")), // 84
			decodeXor(toXorChars("")), // 85
			decodeXor(toXorChars("")), // 86
			decodeXor(toXorChars("")), // 87
			decodeXor(toXorChars("")), // 88
			decodeXor(toXorChars("")), // 89
			decodeXor(toXorChars("")), // 90
			decodeXor(toXorChars("")), // 91
			decodeXor(toXorChars("")), // 92
			decodeXor(toXorChars("")), // 93
			decodeXor(toXorChars("")), // 94
			decodeXor(toXorChars("")), // 95
			decodeXor(toXorChars("")), // 96
			decodeXor(toXorChars("")), // 97
			decodeXor(toXorChars("")), // 98
			decodeXor(toXorChars("")), // 99
			decodeXor(toXorChars("")), // 100
			decodeXor(toXorChars("")), // 101
			decodeXor(toXorChars("")), // 102
			decodeXor(toXorChars("")), // 103
			decodeXor(toXorChars("")), // 104
			decodeXor(toXorChars("")), // 105
			decodeXor(toXorChars("")), // 106
			decodeXor(toXorChars("")), // 107
			decodeXor(toXorChars("")), // 108
			decodeXor(toXorChars("")), // 109
			decodeXor(toXorChars("")), // 110
			decodeXor(toXorChars("")), // 111
			decodeXor(toXorChars("")), // 112
			decodeXor(toXorChars("")), // 113
			decodeXor(toXorChars("")), // 114
			decodeXor(toXorChars("")), // 115
			decodeXor(toXorChars("")), // 116
			decodeXor(toXorChars("")), // 117
			decodeXor(toXorChars("")), // 118
			decodeXor(toXorChars("")), // 119
			decodeXor(toXorChars("")), // 120
			decodeXor(toXorChars("")), // 121
			decodeXor(toXorChars("")), // 122
			decodeXor(toXorChars("")), // 123
			decodeXor(toXorChars("")), // 124
			decodeXor(toXorChars("")), // 125
			decodeXor(toXorChars("")), // 126
			decodeXor(toXorChars("")), // 127
			decodeXor(toXorChars("")), // 128
			decodeXor(toXorChars(""))}; // 129
	  
}
