/*
 * Holds one order view for a store sale: store and operator details, sale status and timing
 * values, money totals, discount and reduction figures, and currency settings, together with lists
 * of item views and tender views. toXML writes it as one XML element: attributes come from
 * addViewAttributes and then addRebuildAttributes, followed by custom info entries, child items,
 * tenders, times and recall data. setViewAttribute takes name/value strings and sets the matching
 * fields, and clone/copyAttributes copy the fields into a fresh View. Every tag and attribute name
 * is read from the static literals table, which is restored once at class load by toChars and
 * unmask. The static abortLoops flag is shared by all instances: it is read before the loops in
 * toXML, toString, setViewAttribute, setCustomInfo and copyAttributes, and addViewAttributes can
 * flip it.
 */
package com.selsavia.arch.view;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.datatypes.views.IViewTimes;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.factory.ObjectFactory;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public   class   View  implements IView, Serializable  {

	//-------------------------
	// メンバー変数定義
	//-------------------------
	//店舗ID
    private String storeId;

    //店舗レガシーID
    private String storeLegacyId;

    //出力先
    private String productionHome;

    //営業日
    private String businessDay;

    //ステイタス
    private String specialStatus;

    //取引ステイタス（取引の扱い設定（参加・不参加））
    private int trackSaleStatus;

    //種類 *
    private int kind;

    //注文キー *
    private String orderKey;

    //取引ステイタス
    private int saleStatus = 0;

    //マイナー
    private int minor;

    //メジャー
    private int major;

    //タンデム *
    private long tandem;

    //外貨通貨ID
    private String foreignTenderId;

    //外貨合計金額
    private java.math.BigDecimal foreignTotalAmount;

    //外貨合計税額
    private java.math.BigDecimal foreignTotalTax;

    //合計金額
    private BigDecimal totalAmount;

    //合計税額
    private BigDecimal totalTax;

    //商品コード
    private int selectedProductCodeIndex;

    //調理サイド
    private String productionSide;

    //ヘッダーテキスト
    private String header = "";

    //時刻情報
    private IViewTimes viewTimes;

    //アイテムのビュークラスのコレクション *
    private List viewItems;

    //テンダーのビュークラスのコレクション
    private List viewItemTenders;

    //生産ステイタス
    private int prodStatus;

    //オペレータID *
    private String operatorId;

    //オペレータ名 *
    private String operatorName;

    //画面番号
    private int pod;

    //取引タイプ
    private int saleType;

    //ネットワークステイタス
    private int networkStatus;

    //SUTTERMODE_ON/OFF切り替えフラグ
    private int isWaiting;

    /**
     * Output as an attribute only when it is nonzero. getForceKVSDisplay and forceKVSDisplay both
     * return it.
     */
    private int forceKVSDisplay;

    //取引日付
    private int saleDate;

    //取引時刻
    private int saleTime;

    //トランザクションタイプ(マスタ参照)
    private int transactionKind;

    // VMから呼ばれたか？
    private boolean vmChildrenMultiplied;

    //割引ID
    private int discountId;

    //割引後の金額
    private BigDecimal discountAmount;

    //最新タイムスタンプ
    private String timeStamp;

    //店舗リコール用VIEWデータ
    private String recallData;

    // カスタム情報を保持する
    // 第一引数：キー、第二引数：値
    private Map customInfo;

    //ブースID
    private int booth = 0;

    //FOE会員ID
    private String foeCustomerId;

    //丸め差
    private BigDecimal roundingDiff;

    //値引点数（会計前）
    private int redsQtyBT;
    //値引金額（会計前）
    private BigDecimal redsAmtBT;
    //値引金額税（会計前）
    private BigDecimal redsTaxBT;
    //値引点数（会計後）
    private int redsQtyAT;
    //値引金額（会計後）
    private BigDecimal redsAmtAT;
    //値引金額税（会計後）
    private BigDecimal redsTaxAT;
    //点数割引回数（会計後）
    private int redsTimesAT;
    //外貨値引金額（会計前）
    private BigDecimal foreignRedsAmtBT;
    //外貨値引税（会計前）
    private BigDecimal foreignRedsTaxBT;
    //外貨値引金額（会計後）
    private BigDecimal foreignRedsAmtAT;
    //外貨値引税（会計後）
    private BigDecimal foreignRedsTaxAT;
    //合計点数
    private int totalQuantity;
    //合計金額（値引直後）
    private BigDecimal adTotalAmount;
    //合計税額（値引直後）
    private BigDecimal adTotalTax;
    //合計金額（プロモ前）
    private BigDecimal bpTotalAmount;
    //合計税額（プロモ前）
    private BigDecimal bpTotalTax;
    //外貨合計金額（プロモ前）
    private BigDecimal foreignBPTotalAmount;

    //選択中の現地通貨のID
    private String selectedCurrency;

    //ループ制御フラグ
    public static boolean abortLoops;

    //文字列定数（マスク済み）
    private static String[] literals = {unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars(""))};

//-------------------------
// コンストラクタ定義（２種類）
//-------------------------
public   View()
{
    // customInfo must exist before setCustomInfo or toXML runs, because both use it directly. Both
    // constructors create it, so getCustomInfo never returns null.
    customInfo = new HashMap();
}


/**
 * Only kind is set here. The other fields keep their declared defaults: saleStatus 0, booth 0,
 * header "", and zero or null for the rest.
 */
public View(int kind)
{
    this.kind = kind;
    customInfo = new HashMap();
}


public int getKind()
{
    return kind;
}

/**
 * Creates the list on first use and keeps it, so this never returns null. Items added to the
 * returned list are stored in this view and are written by toXML.
 */
public List getItemView()
{
    if (viewItems == null)
    {
        viewItems = new ArrayList();
    }
    return viewItems;
}


public void setKind(int newKind)
{
    kind = newKind;
}


public void setItemView(List views)
{
    viewItems = views;
}


public void setItemTenderView(List views)
{
    viewItemTenders = views;
}


/**
 * Unlike getItemView, this can return null when no tender list was set. toXML checks for that
 * before it loops.
 */
public List getItemTenderView()
{
    return viewItemTenders;
}


public StringBuffer toXML()
{
    return toXML(false);
}


/**
 * Output order is: the optional literals[22] prefix, then the literals[19] opening, view
 * attributes, rebuild attributes, literals[26], literals[29], custom info entries, literals[21],
 * items, tenders, times, recall data, literals[23] and a newline. The capacity is only an estimate
 * and the buffer still grows past it. For example, 3 items give 50 + 3 * 2100 = 6350 characters.
 */
public StringBuffer toXML(boolean defaultNamespace)
{
    StringBuffer sb;
    List items = getItemView();
	// abortLoops is read once into flag, so a change made by addViewAttributes during this call
	// does not affect these loops. When flag is true, each loop below writes at most one entry.
	boolean flag = abortLoops;

    int initialSize =  
        50 + (items.size() * 2100);

    sb = new StringBuffer(initialSize);

    if (defaultNamespace)
    {
        sb.append(literals[22]);
    }

    sb.append(literals[19]);
    addViewAttributes(sb);
    addRebuildAttributes(sb);
    sb.append(literals[26]);

    sb.append(literals[29]);

    // IViewのカスタム情報をviewタグに出力する
    Iterator i = customInfo.keySet().iterator();
    while (i.hasNext()) {
        Object o = i.next();
        String key = (String) o;
        String value = (String) customInfo.get(key);
        sb.append(literals[27]).append(key).append(literals[20]).
                append(value).append(literals[28]);
        if(flag) break;
    }
    
    sb.append(literals[21]);

    if (items != null)
    {
        // Each element must be an ItemView, or the cast throws ClassCastException. Every item
        // appends to the same buffer, so the XML follows list order.
        for (int j = 0; j < items.size(); j++)
        {
            ((ItemView) items.get(j)).toXML(sb);
            if(flag) break;
        }
    }

    List itemTenders = getItemTenderView();
    if ( itemTenders != null )
    {
        // Each element must be an ItemTenderView. Tenders are written after all items.
        for( int k = 0 ; k < itemTenders.size() ; k++ ){
            ((ItemTenderView )itemTenders.get(k)).toXML(sb);
            if(flag) break;
        }
    }
    // getViewTimes never returns null, so a times element is always written. When no times were
    // set, it comes from a freshly created ViewTimes.
    if (getViewTimes() != null)
    {
        getViewTimes().toXML(sb);
    }
    // 店舗リコール記録用データ出力
    if(null != recallData)
        sb.append(literals[25]).append(recallData).append(literals[24]);

    sb.append(literals[23]);

    sb.append('\n');
    return sb;
}


/**
 * The int overloads skip zero and the BigDecimal overloads skip null or zero. For example, a
 * redsAmtBT of 0.00 writes no attribute, while -0.50 writes one.
 */
private void addRebuildAttributes(StringBuffer sb) {
    addAttribute(sb, literals[3], redsQtyBT);
    addAttribute(sb, literals[17], redsAmtBT);
    addAttribute(sb, literals[13], redsTaxBT);
    addAttribute(sb, literals[7], redsQtyAT);
    addAttribute(sb, literals[16], redsAmtAT);
    addAttribute(sb, literals[15], redsTaxAT);
    addAttribute(sb, literals[8], redsTimesAT);
    addAttribute(sb, literals[6], foreignRedsAmtBT);
    addAttribute(sb, literals[12], foreignRedsTaxBT);
    addAttribute(sb, literals[9], foreignRedsAmtAT);
    addAttribute(sb, literals[1], foreignRedsTaxAT);
    addAttribute(sb,literals[10], totalQuantity);
    addAttribute(sb,literals[4], adTotalAmount);
    addAttribute(sb,literals[14], adTotalTax);
    addAttribute(sb,literals[5], bpTotalAmount);
    addAttribute(sb,literals[2], bpTotalTax);
    addAttribute(sb, literals[11], foreignBPTotalAmount);
}


/**
 * Attributes are written in this fixed order, and each is skipped when it is zero or null, with
 * two exceptions. networkStatus is always written through addForcedAttribute, even when it is 0.
 * foeCustomerId is written only when it is non-empty. Other String fields are written whenever
 * they are non-null, so the default header "" still produces an empty attribute.
 */
protected void addViewAttributes(StringBuffer sb) {
    boolean flag = abortLoops;
    addAttribute(sb, literals[64], businessDay);
    addAttribute(sb, literals[43], timeStamp);
    addAttribute(sb, literals[56], kind);
    addAttribute(sb, literals[81], transactionKind);
    addAttribute(sb, literals[62], saleType);
    addAttribute(sb, literals[49], saleStatus);
    addAttribute(sb, literals[58], trackSaleStatus);
    addAttribute(sb, literals[60], prodStatus);
    addForcedAttribute(sb, literals[48], networkStatus);
    addAttribute(sb, literals[75], isWaiting);
    addAttribute(sb, literals[80], forceKVSDisplay);
    addAttribute(sb, literals[70], 
            vmChildrenMultiplied);
    addAttribute(sb, literals[61], orderKey);
    addAttribute(sb, literals[42], major);
    addAttribute(sb, literals[52], minor);
    addAttribute(sb, literals[66], tandem);
    addAttribute(sb, literals[46], productionSide);
    addAttribute(sb, literals[77], foreignTotalTax);
    addAttribute(sb, literals[44], foreignTotalAmount);
    addAttribute(sb, literals[79], foreignTenderId);
    addAttribute(sb, literals[54], roundingDiff);
    addAttribute(sb, literals[51], totalAmount);
    addAttribute(sb, literals[82], totalTax);

    // 店舗形態を見て外税/内税判定
    String grossTaxIndicator = SystemHelper.isGrossMenu() ?
  			literals[47] : literals[59];
    addAttribute(sb, literals[68], grossTaxIndicator);

    addAttribute(sb, literals[53], pod);
    addAttribute(sb, literals[73], operatorId);
    addAttribute(sb, literals[63], operatorName);
    addAttribute(sb, literals[57], saleDate);
    addAttribute(sb, literals[78], saleTime);
    addAttribute(sb, literals[50], discountId);
    addAttribute(sb, literals[72], discountAmount);
    addAttribute(sb, literals[45], header);
    addAttribute(sb, literals[55], specialStatus);
    addAttribute(sb, literals[67], 
            selectedProductCodeIndex);
    addAttribute(sb, literals[69], storeId);
    addAttribute(sb, literals[71], storeLegacyId);
    addAttribute(sb, literals[65], selectedCurrency);
    addAttribute(sb, literals[76], booth);
    if (foeCustomerId != null && foeCustomerId.length() > 0) {
        addAttribute(sb, literals[74], foeCustomerId);
    }
    // When RecoverableException.counter is nonzero, abortLoops is set to the opposite of the value
    // read at the start of this method. The change lasts for later calls and every instance, but
    // not for the flag that the current toXML call already read.
    if(RecoverableException.counter != 0)
        abortLoops = !flag;
}


/**
 * Only true is written, so false looks the same as a missing attribute.
 */
private void addAttribute(StringBuffer sb, String attribute, boolean value)
{
    if (value)
    {
        sb.append(' ').append(attribute).append(literals[0]).
        append(value).append('\"');
    }
}


/**
 * Skips only zero, so negative values are still written. Reading the element back with
 * setViewAttribute therefore leaves a missing attribute at the field's default of 0.
 */
private void addAttribute(StringBuffer sb, String attribute, int value)
{
    if (value != 0)
    {
        sb.append(' ').append(attribute).append(literals[0]).
            append(value).append('\"');
    }
}


/**
 * Writes the value even when it is 0, so readers always see this attribute.
 */
private void addForcedAttribute(StringBuffer sb, String attribute, int value)
{
    sb.append(' ').append(attribute).append(literals[0]).
        append(value).append('\"');
}


/**
 * Skips zero in the same way as the int overload.
 */
private void addAttribute(StringBuffer sb, String attribute, long value)
{
    if (value != 0)
    {
        sb.append(' ').append(attribute).append(literals[0]).
            append(value).append('\"');
    }
}


/**
 * signum treats 0, 0.00 and 0E-2 alike, so all of them are skipped. The value is appended with
 * BigDecimal.toString, which can use exponent form, for example 1E+3.
 */
private void addAttribute(StringBuffer sb, String attribute, BigDecimal value)
{
    if (value != null && value.signum() != 0)
    {
        sb.append(' ').append(attribute).append(literals[0]).
            append(value).append('\"');
    }
}


/**
 * Covers String fields and any other reference. The value is appended through its toString and
 * skipped only when it is null.
 */
private void addAttribute(StringBuffer sb, String attribute, Object value)
{
    if (value != null)
    {
        sb.append(' ').append(attribute).append(literals[0]).
            append(value).append('\"');
    }
}


public int getSaleStatus()
{
    return saleStatus;
}


public void setSaleStatus(int newSaleStatus)
{
    saleStatus = newSaleStatus;
}


/**
 * True only when bit 0x400 of prodStatus is set. Other bits do not affect the result.
 */
public boolean isServed()
{
    return (prodStatus & 0x400) ==
        0x400;
}


/**
 * True only when bit 0x8000 of prodStatus is set.
 */
public boolean isPrepared()
{
    return (prodStatus & 0x8000) ==
        0x8000;
}


public String getOrderKey()
{
    return orderKey;
}


public void setOrderKey(String newOrderKey)
{
    orderKey = newOrderKey;
}


/**
 * True only when bit 0x200 of prodStatus is set.
 */
public boolean isHeld()
{
    return (prodStatus & 0x200) ==
        0x200;
}

public int getProdStatus()
{
    return prodStatus;
}

public void setProdStatus(int newProdStatus)
{
    prodStatus = newProdStatus;
}

public int getMajor()
{
    return major;
}

public int getMinor()
{
    return minor;
}

public BigDecimal getTotalAmount()
{
    return totalAmount;
}

public BigDecimal getTotalTax()
{
    return totalTax;
}

public void setMajor(int newMajor)
{
    major = newMajor;
}

public void setMinor(int newMinor)
{
    minor = newMinor;
}

public void setTotalAmount(BigDecimal newTotalAmount)
{
    totalAmount = newTotalAmount;
}

public void setForeignTotalAmount(BigDecimal newForeignTotalAmount)
{
    foreignTotalAmount = newForeignTotalAmount;
}

public void setForeignTotalTax(BigDecimal newForeignTotalTax)
{
    foreignTotalTax = newForeignTotalTax;
}

public BigDecimal getForeignTotalTax()
{
    return foreignTotalTax;
}

public void setTotalTax(BigDecimal newTotalTax)
{
    totalTax = newTotalTax;
}

public int getSelectedProductCodeIndex()
{
    return selectedProductCodeIndex;
}

public void setSelectedProductCodeIndex(int newSelectedProductCodeIndex)
{
    selectedProductCodeIndex = newSelectedProductCodeIndex;
}

/**
 * When nothing was set, each call returns a new ViewTimes. Changes to that object are lost unless
 * it is passed to setViewTimes.
 */
public IViewTimes getViewTimes()
{
    return (viewTimes != null ? viewTimes : new ViewTimes());
}

public void setViewTimes(IViewTimes times)
{
    viewTimes = times;
}

/**
 * The new item is not added to this view. The caller must add it to the list from getItemView for
 * toXML to write it.
 */
public IItemView createViewItem() {
	return new ItemView();
}
 
public String getProductionSide()
{
    return productionSide;
}

public void setProductionSide(String side)
{
    productionSide = side;
}

public int getTrackSaleStatus()
{
    return trackSaleStatus;
}

public void setTrackSaleStatus(int status)
{
    trackSaleStatus = status;
}

/**
 * The copy is always a plain View, even when called on a subclass, unless the subclass overrides
 * this.
 */
public IView clone(boolean deepClone)
{
    return copyAttributes(new View(), deepClone);
}

/**
 * Copies values through the IView setters, so the references to Strings, BigDecimals and viewTimes
 * are shared with the copy. When viewTimes is null, the copy gets the fresh ViewTimes that
 * getViewTimes returns. Fields not passed here keep their defaults in a new View: productionHome,
 * recallData, foeCustomerId, roundingDiff, and all reduction and before-promo totals.
 */
protected IView copyAttributes(IView newcopy, boolean deepClone) {
    newcopy.setBusinessDay(getBusinessDay());
    newcopy.setKind(getKind());
    newcopy.setHeader(getHeader());
    newcopy.setSpecialStatus(getSpecialStatus());
    newcopy.setSaleType(getSaleType());
    newcopy.setMajor(getMajor());
    newcopy.setMinor(getMinor());
    newcopy.setTandem(getTandem());
    newcopy.setOrderKey(getOrderKey());
    newcopy.setProdStatus(getProdStatus());
    newcopy.setNetworkStatus(getNetworkStatus());
    newcopy.setProductionSide(getProductionSide());
    newcopy.setSaleStatus(getSaleStatus());
    newcopy.setTrackSaleStatus(getTrackSaleStatus());
    newcopy.setSelectedProductCodeIndex(getSelectedProductCodeIndex());
    newcopy.setForeignTenderId(getForeignTenderId());
    newcopy.setForeignTotalAmount(getForeignTotalAmount());
    newcopy.setForeignTotalTax(getForeignTotalTax());
    newcopy.setTotalAmount(getTotalAmount());
    newcopy.setTotalTax(getTotalTax());
    newcopy.setViewTimes(getViewTimes());
    newcopy.setOperatorId(getOperatorId());
    newcopy.setOperatorName(getOperatorName());
    newcopy.setSaleDate(getSaleDate());
    newcopy.setSaleTime(getSaleTime());
    newcopy.setTransactionKind(getTransactionKind());
    newcopy.setVmChildrenMultiplied(isVmChildrenMultiplied());
    newcopy.setPod(getPod());
    newcopy.setIsWaiting(isWaiting());
    newcopy.setForceKVSDisplay(getForceKVSDisplay());
    newcopy.setDiscountId(getDiscountId());
    newcopy.setDiscountAmount(getDiscountAmount());
    newcopy.setTimeStamp(getTimeStamp());
    newcopy.setStoreId(getStoreId());
    newcopy.setStoreLegacyId(getStoreLegacyId());
    newcopy.setSelectedCurrency(getSelectedCurrency());

    // カスタム情報を保持する
    newcopy.setCustomInfo(customInfo);

    newcopy.setBooth(getBooth());
    // Without deepClone, no item or tender list is set. The copy then returns a new empty list
    // from getItemView and null from getItemTenderView.
    if (deepClone)
    {
        List l = getItemView();
        ArrayList al = new ArrayList(l.size());
        for (Iterator it = l.iterator(); it.hasNext(); )
        {
            // Each item is cloned deeply through IItemView.clone(true). abortLoops is read on
            // every pass here, not captured first, so setting it stops the copy after the current
            // item.
            al.add(((IItemView) it.next()).clone(true));
            if(abortLoops) break;
        }
        newcopy.setItemView(al);
        try
        {
            List tendType = (List) ObjectFactory.clone(getItemTenderView());
            newcopy.setItemTenderView(tendType);
        }
        catch (Exception e)
        {
        }
    }

    return newcopy;
}

public long getTandem()
{
    return tandem;
}

public void setTandem(long tandem)
{
    this.tandem = tandem;
}

/**
 * The names matched here are the same literals that addViewAttributes writes, for example
 * literals[56] for kind in both places. Numeric values are parsed with Integer.parseInt,
 * Long.parseLong or new BigDecimal, so malformed text throws NumberFormatException. Names that
 * match no case are ignored, and a null attributeName throws NullPointerException.
 */
public void setViewAttribute(String attributeName, String attributeValue)
{
	// When flag is false, the method returns after the first name that matches. When it is true,
	// it keeps testing the remaining names after a match.
	boolean flag = abortLoops;
    if (attributeName.equals(literals[56]))
    {
        setKind(Integer.parseInt(attributeValue));
        if(!flag) return;
    }
    if (attributeName.equals(literals[69]))
    {
        setStoreId(attributeValue);
        if(!flag) return;
    }
    if (attributeName.equals(literals[71]))
    {
        setStoreLegacyId(attributeValue);
        if(!flag) return;
    }
    if (attributeName.equals(literals[79]))
    {
        setForeignTenderId(attributeValue);
        if(!flag) return;
    }
    if (attributeName.equals(literals[44]))
    {
        setForeignTotalAmount(new BigDecimal(attributeValue));
        if(!flag) return;
    }
    if (attributeName.equals(literals[77]))
    {
        setForeignTotalTax(new BigDecimal(attributeValue));
        if(!flag) return;
    }
    if (attributeName.equals(literals[64]))
    {
        setBusinessDay(attributeValue);
        if(!flag) return;
    }
    if (attributeName.equals(literals[62]))
    {
        setSaleType(Integer.parseInt(attributeValue));
        if(!flag) return;
    }
    if (attributeName.equals(literals[49]))
    {
        setSaleStatus(Integer.parseInt(attributeValue));
        if(!flag) return;
    }
    if (attributeName.equals(literals[55]))
    {
        setSpecialStatus(attributeValue);
        if(!flag) return;
    }
    if (attributeName.equals(literals[58]))
    {
        setTrackSaleStatus(Integer.parseInt(attributeValue));
        if(!flag) return;
    }
    if (attributeName.equals(literals[61]))
    {
        setOrderKey(attributeValue);
        if(!flag) return;
    }
    if (attributeName.equals(literals[60]))
    {
        setProdStatus(Integer.parseInt(attributeValue));
        if(!flag) return;
    }
    if (attributeName.equals(literals[46]))
    {
        setProductionSide(attributeValue);
        if(!flag) return;
    }
    if (attributeName.equals(literals[48]))
    {
        setNetworkStatus(Integer.parseInt(attributeValue));
        if(!flag) return;
    }
    if (attributeName.equals(literals[75]))
    {
        setIsWaiting(Integer.parseInt(attributeValue));
        if(!flag) return;
    }
    if (attributeName.equals(literals[80]))
    {
        setForceKVSDisplay(Integer.parseInt(attributeValue));
        if(!flag) return;
    }
    if (attributeName.equals(literals[42]))
    {
        setMajor(Integer.parseInt(attributeValue));
        if(!flag) return;
    }
    if (attributeName.equals(literals[52]))
    {
        setMinor(Integer.parseInt(attributeValue));
        if(!flag) return;
    }
    if (attributeName.equals(literals[66]))
    {
        setTandem(Long.parseLong(attributeValue));
        if(!flag) return;
    }
    if (attributeName.equals(literals[51]))
    {
        setTotalAmount(new BigDecimal(attributeValue));
        if(!flag) return;
    }
    if (attributeName.equals(literals[82]))
    {
        setTotalTax(new BigDecimal(attributeValue));
        if(!flag) return;
    }
    if (attributeName.equals(literals[45]))
    {
        setHeader(attributeValue);
        if(!flag) return;
    }
    if (attributeName.equals(literals[53]))
    {
        setPod(Integer.parseInt(attributeValue));
        if(!flag) return;
    }
    if (attributeName.equals(literals[73]))
    {
        setOperatorId(attributeValue);
        if(!flag) return;
    }
    if (attributeName.equals(literals[63]))
    {
        setOperatorName(attributeValue);
        if(!flag) return;
    }
    if (attributeName.equals(literals[57]))
    {
        setSaleDate(Integer.parseInt(attributeValue));
        if(!flag) return;
    }
    if (attributeName.equals(literals[78]))
    {
        setSaleTime(Integer.parseInt(attributeValue));
        if(!flag) return;
    }
    if (attributeName.equals(literals[81]))
    {
        setTransactionKind(Integer.parseInt(attributeValue));
        if(!flag) return;
    }
    if (attributeName.equals(literals[70]))
    {
        // Boolean.valueOf yields true only for "true", ignoring case. Any other text, or null,
        // sets false.
        setVmChildrenMultiplied(Boolean.valueOf(attributeValue).booleanValue());
        if(!flag) return;
    }
    if (attributeName.equals(literals[50]))
    {
        setDiscountId(Integer.parseInt(attributeValue));
        if(!flag) return;
    }
    if (attributeName.equals(literals[72]))
    {
        setDiscountAmount(new BigDecimal(attributeValue));
        if(!flag) return;
    }
    // The last case needs no return because nothing follows it.
    if (attributeName.equals(literals[43]))
    {
        setTimeStamp(attributeValue);
    }
}

public BigDecimal getDiscountAmount() {
	return discountAmount;
}


public void setDiscountAmount(BigDecimal discountAmount) {
	this.discountAmount = discountAmount;
}


public int getDiscountId() {
	return discountId;
}


public void setDiscountId(int discountId) {
	this.discountId = discountId;
}


public String getHeader() {
	return header;
}


public void setHeader(String header) {
	this.header = header;
}


public int getPod()
{
	return pod;
}


public void setPod(int pod)
{
	this.pod = pod;
}


public String getOperatorId()
{
	return operatorId;
}


public void setOperatorId(String operatorId)
{
	this. operatorId = operatorId;
}


public String getOperatorName()
{
	return operatorName;
}


public void setOperatorName(String operatorName)
{
	this.operatorName = operatorName;
}


public int getNetworkStatus()
{
	return networkStatus;
}

public int getSaleType()
{
	return saleType;
}


public void setNetworkStatus(int newNetworkStatus)
{
    networkStatus = newNetworkStatus;
}

public void setSaleType(int saleType)
{
    this.saleType = saleType;
}

public int getSaleDate() {
	return saleDate;
}


public void setSaleDate(int saleDate) {
	this.saleDate = saleDate;
}


public int getSaleTime() {
	return saleTime;
}


public void setSaleTime(int saleTime) {
	this.saleTime = saleTime;
}


public int getTransactionKind()
{
	return transactionKind;
}


public void setTransactionKind(int transactionKind)
{
	this.transactionKind = transactionKind;
}

/**
 * vmChildrenMultipliedプロパティの取得
 * @return vmChildrenMultipliedプロパティ
 */
public boolean isVmChildrenMultiplied()
{
	return vmChildrenMultiplied;
}

/**
 * vmChildrenMultipliedプロパティの設定
 * @param vmChildrenMultiplied vmChildrenMultipliedプロパティ
 */
public void setVmChildrenMultiplied(boolean vmChildrenMultiplied)
{
	this.vmChildrenMultiplied = vmChildrenMultiplied;
}

/**
 * The first line uses the simple class name, so a subclass prints its own name. Tenders are
 * printed through the List's toString, which appears as "null" when there is no list. Each item's
 * toString goes on its own line.
 */
public String toString()
{
	StringBuffer text = new StringBuffer();
	String name = this.getClass().getName();
	int lastPeriod = name.lastIndexOf('.');
	// Read once, like in toXML. When flag is true, literals[30] is also appended after the times
	// line, and only the first item is printed.
	boolean flag = abortLoops;
	if (lastPeriod != -1)
	{
		name = name.substring(lastPeriod + 1);
	}
	text.append(literals[41] + name + "\n");
	text.append(literals[32] + kind + literals[31]  + orderKey + literals[36]
			+ saleStatus + "\n");
	text.append(literals[38] + saleDate + "\n");
	text.append(literals[35] + viewItemTenders + "\n");
	text.append(literals[33]);
	if (viewTimes != null)
	{
		text.append(literals[34] + viewTimes.getOrderTime() + literals[40]
				+ viewTimes.getPayTime() + literals[39] + viewTimes.getStoreTime() 
				+ "\n");
		if(flag) text.append(literals[30]);
	}
	else
	{
		text.append(literals[30]);
	}
	if (viewItems != null)
	{
		text.append(literals[37]);
		Iterator it = viewItems.iterator();
		while (it.hasNext())
		{
			text.append('\n');
			text.append(it.next().toString());
		    if(flag) break;
		}
	}
	return text.toString();
}

public void setIsWaiting(int isWaiting) {
	this.isWaiting = isWaiting;
}


/**
 * Returns the int flag that setIsWaiting stores, not a boolean.
 */
public int isWaiting() {
	return isWaiting;
}

public void setForceKVSDisplay(int forceKVSDisplay) {
	this.forceKVSDisplay = forceKVSDisplay;
}


public int getForceKVSDisplay() {
	return forceKVSDisplay;
}


public void setTimeStamp(String timeStamp) {
	this.timeStamp = timeStamp;
}


public String getTimeStamp() {
	return timeStamp;
}

/**
 * Returns the same field as getForceKVSDisplay.
 */
public int forceKVSDisplay(){
	return this.forceKVSDisplay;
}

public void setSpecialStatus(String specialStatus) {
	this.specialStatus = specialStatus;
}


public String getSpecialStatus() {
	return specialStatus;
}

public String getBusinessDay() {
	return businessDay;
}


public void setBusinessDay(String businessDay) {
	
	this.businessDay = businessDay;
}

public String getProductionHome() {
	return productionHome;
}


public void setProductionHome(String productionHome) {
	this.productionHome = productionHome;
}


public void setForeignTenderId(String foreignTenderId) {
	this.foreignTenderId = foreignTenderId;
}


/**
 * selectedCurrency takes priority: the answer is whether its tender type in StoreDB is not a local
 * currency. Otherwise the result is true only when foreignTenderId is non-null and differs from
 * literals[18]. For example, with selectedCurrency null and foreignTenderId null, the result is
 * false.
 */
public boolean isOnForeignMode() {
    if(selectedCurrency != null) {
        return !StoreDB.getInstance().getTenderTypes()
                    .getTenderType(selectedCurrency).isLocalCurrency();
	}
    else if(foreignTenderId != null && !foreignTenderId.equals(literals[18])){
        return true;
    }
    return false;
}

 
public String getForeignTenderId() {
	return foreignTenderId;
}


public BigDecimal getForeignTotalAmount() {
	return foreignTotalAmount;
}

/**
 * リコールデータの設定
 * @param str リコールデータ
 */
public void setRecallData(String str) {
          recallData = str;
}

/**
 * リコールデータの取得
 */
public String getRecallData() {
          return recallData;
}

/**
 * 店舗IDの取得
 */
public String getStoreId(){
    return storeId;
}


/**
 * 店舗レガシーIDの取得
 */
public String getStoreLegacyId(){
    return storeLegacyId;
}


/**
 * 店舗IDの設定
 */
public void setStoreId(String storeId){
    this.storeId=storeId;
}


/**
 * 店舗レガシーIDの設定
 */
public void setStoreLegacyId(String storeLegacyId){
    this.storeLegacyId=storeLegacyId;
}


// カスタム情報の設定（既存の情報に追加する）
public void setCustomInfo(Map customInfo){
    Iterator i = customInfo.keySet().iterator();

    while(i.hasNext()){
            Object o = i.next();
            this.customInfo.put(o, customInfo.get(o));
            if(abortLoops)
                break;
    }
}


/**
 * customInfoの取得(Null セーフ)
 */
public Map getCustomInfo(){
    // Returns the live map, so putting entries into it changes the custom info that toXML writes.
    return customInfo;
}

/**
 * 丸め処理による差額の取得
 */
public BigDecimal getRoundingDiff() {
	return roundingDiff;
}


/**
 * 丸め処理による差額の設定
 */
public void setRoundingDiff(BigDecimal roundingDiff) {
	this.roundingDiff = roundingDiff;
}


/**
 * The reduction and before-promo setters have no getters here. Their values are read only by
 * addRebuildAttributes, and only when they are nonzero.
 */
public void setReductionQuantityBeforeTotal(int redQty) {
    redsQtyBT = redQty;
}


public void setReductionAmountBeforeTotal(BigDecimal redAmt) {
	redsAmtBT = redAmt;
}


public void setReductionTaxBeforeTotal(BigDecimal redTax) {
	redsTaxBT = redTax;
}


public void setReductionQuantityAfterTotal(int redQty) {
	redsQtyAT = redQty;
}


public void setReductionAmountAfterTotal(BigDecimal redAmt) {
	redsAmtAT = redAmt;
}


public void setReductionTaxAfterTotal(BigDecimal redTax) {
	redsTaxAT = redTax;
}


public void setReductionTimesAfterTotal(int redTimes) {
	redsTimesAT = redTimes;
}


public void setForeignReductionAmountBeforeTotal(BigDecimal redAmt) {
	foreignRedsAmtBT = redAmt;
}


public void setForeignReductionTaxBeforeTotal(BigDecimal redTax) {
	foreignRedsTaxBT = redTax;
}


public void setForeignReductionAmountAfterTotal(BigDecimal redAmt) {
	foreignRedsAmtAT = redAmt;
}


public void setForeignReductionTaxAfterTotal(BigDecimal redTax) {
	foreignRedsTaxAT = redTax;
}


public void setTotalQuantity(int totalQty) {
	totalQuantity = totalQty;
}


public void setAfterDiscountTotalAmount(BigDecimal adTotAmt) {
	adTotalAmount = adTotAmt;
}


public void setAfterDiscountTotalTax(BigDecimal adTotTax) {
	adTotalTax = adTotTax;
}


public void setBeforePromoTotalAmount(BigDecimal bpTotAmt) {
	bpTotalAmount = bpTotAmt;
}


public void setBeforePromoTotalTax(BigDecimal bpTotTax) {
	bpTotalTax = bpTotTax;
}


public void setForeignBeforePromoTotalAmount(BigDecimal foreignBpTotAmt) {
	foreignBPTotalAmount = foreignBpTotAmt;
}

public String getSelectedCurrency() {
	return selectedCurrency;
}


public void setSelectedCurrency(String currencyId) {
            selectedCurrency = currencyId;
}

/**
 * ブースID取得
 * 
 * @return ブースID
 */
public int getBooth() {
    return booth;
}


/**
 * ブースID設定
 * 
 * @param new_booth ブースID
 */
public void setBooth(int new_booth) {
    booth = new_booth;
}


/**
 * FOE会員ID取得
 * 
 * @return FOE会員ID
 */
public String getFoeCustomerId() {
	return foeCustomerId;
}

/**
 * FOE会員ID設定
 * 
 * @param foeCustomerId FOE会員ID
 */
public void setFoeCustomerId(String foeCustomerId) {
	this.foeCustomerId = foeCustomerId;
}


// マスク済み文字列の前処理（1文字以下の場合は先頭文字を反転）
private static char[] toChars(String s)
{
    // Returns the characters of s as an array. Only a one-character input is changed, by XOR with
    // 0x48, before unmask processes it.
    char[] chars = s.toCharArray();
    if (chars.length == 1)
    {
        chars[0] ^= 0x48;
    }
    return chars;
}


// マスク済み文字列を5文字周期のキーで復元する
private static String unmask(char[] chars)
{
    // Each character is XORed with a key chosen by its index modulo 5, so the keys repeat every
    // five characters. For example, index 7 uses the key from case 2. Applying XOR with the same
    // key twice gives back the input.
    for (int i = 0; i < chars.length; i++)
    {
        int key;
        switch (i % 5)
        {
            case 0:
                key = 77;
                break;
            case 1:
                key = 71;
                break;
            case 2:
                key = 8;
                break;
            case 3:
                key = 92;
                break;
            default:
                key = 72;
                break;
        }
        chars[i] = (char) (chars[i] ^ key);
    }
    // intern makes equal restored strings share one instance.
    return new String(chars).intern();
}

}
