/*
 * Serves as a typed front end to a module-manager Repository for point-of-sale device drivers.
 * Each device type has a getter that returns the driver stored under a given name, cast to that
 * device type, and most also have a getter that lists the driver names filed for that type. Both
 * kinds of getter resolve the device class lazily from a fixed slot of the static strings table.
 * They cache that class in a static Class field shared by all instances, then query the repository
 * by the class's fully qualified name. The strings table is filled once at class initialization by
 * prepare followed by decode.
 */
package com.selsavia.arch.jpos.wrappers;

import com.selsavia.arch.config.modulemanager.Repository;

import java.util.List;
import java.util.Map;

/**
 * Apart from the repository, instances keep no state of their own; the resolved classes are
 * static, so once any collection has loaded a device class every other collection reuses it.
 */
public class DriverCollection
{
    /**
     * Set once by the constructor; every lookup delegates to it.
     */
    private Repository repository = null;

    public DriverCollection(Repository repository)
    {
        this.repository = repository;
        // The field is assigned before this object is handed to the repository, and a null
        // argument throws NullPointerException here rather than later in a getter.
        this.repository.addImplementor(this);
    }

    /**
     * The cast throws ClassCastException if the repository hands back an object that is not a
     * CashDrawer.
     */
    public CashDrawer getCashDrawer(String driverName)
    {
        CashDrawer toReturn = null;
        // On the first call the assignment inside the ternary loads the class named by strings[3]
        // and stores it in the static cache; later calls skip Class.forName. A class that cannot
        // be found surfaces as NoClassDefFoundError from classForName.
        Class clazz = cashDrawerClass == null
                      ? (cashDrawerClass = classForName(strings[3]))
                      : cashDrawerClass;
        toReturn = (CashDrawer) this.getInstance(driverName, clazz);
        return toReturn;
    }

    /**
     * Shares cashDrawerClass with getCashDrawer, so whichever of the two runs first performs the
     * load and the other reuses it.
     */
    public List getCashDrawerNames()
    {
        List toReturn = null;
        Class clazz = cashDrawerClass == null
                      ? (cashDrawerClass = classForName(strings[3]))
                      : cashDrawerClass;
        toReturn = this.getNames(clazz);
        return toReturn;
    }

    /**
     * Same lazy pattern, reading slot 6 into fiscalPrinterClass; getFiscalPrinterNames shares that
     * cache.
     */
    public FiscalPrinter getFiscalPrinter(String driverName)
    {
        FiscalPrinter toReturn = null;
        Class clazz = fiscalPrinterClass == null
                      ? (fiscalPrinterClass = classForName(strings[6]))
                      : fiscalPrinterClass;
        toReturn = (FiscalPrinter) this.getInstance(driverName, clazz);
        return toReturn;
    }

    public List getFiscalPrinterNames()
    {
        List toReturn = null;
        Class clazz = fiscalPrinterClass == null
                      ? (fiscalPrinterClass = classForName(strings[6]))
                      : fiscalPrinterClass;
        toReturn = this.getNames(clazz);
        return toReturn;
    }

    /**
     * Bump bar drivers resolve through slot 4; the same cache serves getBumpBarNames.
     */
    public BumpBar getBumpBar(String driverName)
    {
        BumpBar toReturn = null;
        Class clazz =
                bumpBarClass == null ? (bumpBarClass = classForName(strings[4])) :
                bumpBarClass;
        toReturn = (BumpBar) this.getInstance(driverName, clazz);
        return toReturn;
    }

    public List getBumpBarNames()
    {
        List toReturn = null;
        Class clazz =
                bumpBarClass == null ? (bumpBarClass = classForName(strings[4])) :
                bumpBarClass;
        toReturn = this.getNames(clazz);
        return toReturn;
    }

    /**
     * Printer drivers resolve through slot 14, shared with getPrinterNames.
     */
    public Printer getPrinter(String driverName)
    {
        Printer toReturn = null;
        Class clazz = printerClass == null
                      ? (printerClass = classForName(strings[14]))
                      : printerClass;
        toReturn = (Printer) this.getInstance(driverName, clazz);
        return toReturn;
    }

    public List getPrinterNames()
    {
        List toReturn = null;
        Class clazz = printerClass == null
                      ? (printerClass = classForName(strings[14]))
                      : printerClass;
        toReturn = this.getNames(clazz);
        return toReturn;
    }

    /**
     * Customer display drivers resolve through slot 9 into customerDisplayClass.
     */
    public CustomerDisplay getCustomerDisplay(String driverName)
    {
        CustomerDisplay toReturn = null;
        Class clazz = customerDisplayClass == null
                      ? (customerDisplayClass = classForName(strings[9]))
                      : customerDisplayClass;
        toReturn = (CustomerDisplay) this.getInstance(driverName, clazz);
        return toReturn;
    }

    public List getCustomerDisplayNames()
    {
        List toReturn = null;
        Class clazz = customerDisplayClass == null
                      ? (customerDisplayClass = classForName(strings[9]))
                      : customerDisplayClass;
        toReturn = this.getNames(clazz);
        return toReturn;
    }

    public PointCard getPointCard(String driverName)
    {
        PointCard toReturn = null;
        Class clazz = pointCardClass == null
                      ? (pointCardClass = classForName(strings[1]))
                      : pointCardClass;
        toReturn = (PointCard) this.getInstance(driverName, clazz);
        return toReturn;
    }

    public List getPointCardNames()
    {
        List toReturn = null;
        Class clazz = pointCardClass == null
                      ? (pointCardClass = classForName(strings[1]))
                      : pointCardClass;
        toReturn = this.getNames(clazz);
        return toReturn;
    }

    /**
     * Resolves slot 2 into magneticCardClass, the same cache read by getMagneticCardNames further
     * down.
     */
    public MagneticCard getMagneticCard(String driverName)
    {
        MagneticCard toReturn = null;
        Class clazz = magneticCardClass == null
                      ? (magneticCardClass = classForName(strings[2]))
                      : magneticCardClass;
        toReturn = (MagneticCard) this.getInstance(driverName, clazz);
        return toReturn;
    }

    public CashChanger getCashChanger(String driverName)
    {
        CashChanger toReturn = null;
        Class clazz = cashChangerClass == null
                      ? (cashChangerClass = classForName(strings[11]))
                      : cashChangerClass;
        toReturn = (CashChanger) this.getInstance(driverName, clazz);
        return toReturn;
    }

    public List getCashChangerNames()
    {
        List toReturn = null;
        Class clazz = cashChangerClass == null
                      ? (cashChangerClass = classForName(strings[11]))
                      : cashChangerClass;
        toReturn = this.getNames(clazz);
        return toReturn;
    }

    /**
     * Slot 13 backs this getter, and no matching name-listing getter exists for this type.
     */
    public RfmPackageChooser getRfmPackageChooser(String driverName)
    {
        RfmPackageChooser toReturn = null;
        Class clazz = rfmPackageChooserClass == null
                      ? (rfmPackageChooserClass = classForName(strings[13]))
                      : rfmPackageChooserClass;
        toReturn = (RfmPackageChooser) this.getInstance(driverName, clazz);
        return toReturn;
    }

    public ImageCapture getImageCapture(String driverName)
    {
        ImageCapture toReturn = null;
        Class clazz = imageCaptureClass == null
                      ? (imageCaptureClass = classForName(strings[0]))
                      : imageCaptureClass;
        toReturn = (ImageCapture) this.getInstance(driverName, clazz);
        return toReturn;
    }

    public List getImageCaptureNames()
    {
        List toReturn = null;
        Class clazz = imageCaptureClass == null
                      ? (imageCaptureClass = classForName(strings[0]))
                      : imageCaptureClass;
        toReturn = this.getNames(clazz);
        return toReturn;
    }

    /**
     * Price display drivers resolve through slot 15 and, like getRfmPackageChooser, have no
     * name-listing getter.
     */
    public PriceDisplay getPriceDisplay(String driverName)
    {
        PriceDisplay toReturn = null;
        Class clazz = priceDisplayClass == null
                      ? (priceDisplayClass = classForName(strings[15]))
                      : priceDisplayClass;
        toReturn = (PriceDisplay) this.getInstance(driverName, clazz);
        return toReturn;
    }

    /**
     * Reuses magneticCardClass and slot 2 from getMagneticCard, so the two always query the same
     * class name.
     */
    public List getMagneticCardNames()
    {
        List toReturn = null;
        Class clazz = magneticCardClass == null
                      ? (magneticCardClass = classForName(strings[2]))
                      : magneticCardClass;
        toReturn = this.getNames(clazz);
        return toReturn;
    }

    public ToneIndicator getToneIndicator(String driverName)
    {
        ToneIndicator toReturn = null;
        Class clazz = toneIndicatorClass == null
                      ? (toneIndicatorClass = classForName(strings[5]))
                      : toneIndicatorClass;
        toReturn = (ToneIndicator) this.getInstance(driverName, clazz);
        return toReturn;
    }

    public List getToneIndicatorNames()
    {
        List toReturn = null;
        Class clazz = toneIndicatorClass == null
                      ? (toneIndicatorClass = classForName(strings[5]))
                      : toneIndicatorClass;
        toReturn = this.getNames(clazz);
        return toReturn;
    }

    /**
     * codClass is filled from slot 10 and shared with getCODNames.
     */
    public COD getCOD(String driverName)
    {
        COD toReturn = null;
        Class clazz = codClass == null
                      ? (codClass = classForName(strings[10])) : codClass;
        toReturn = (COD) this.getInstance(driverName, clazz);
        return toReturn;
    }

    /**
     * Cashless names and getCashless below both resolve slot 8 into cashlessClass.
     */
    public List getCashlessNames()
    {
        List toReturn = null;
        Class clazz = cashlessClass == null
                      ? (cashlessClass = classForName(strings[8]))
                      : cashlessClass;
        toReturn = this.getNames(clazz);
        return toReturn;
    }

    public Cashless getCashless(String driverName)
    {
        Cashless toReturn = null;
        Class clazz = cashlessClass == null
                      ? (cashlessClass = classForName(strings[8]))
                      : cashlessClass;
        toReturn = (Cashless) this.getInstance(driverName, clazz);
        return toReturn;
    }

    /**
     * Smart card lookups use slot 7 in both this getter and getSmartCard.
     */
    public List getSmartCardNames()
    {
        List toReturn = null;
        Class clazz = smartCardClass == null
                      ? (smartCardClass = classForName(strings[7]))
                      : smartCardClass;
        toReturn = this.getNames(clazz);
        return toReturn;
    }

    public SmartCard getSmartCard(String driverName)
    {
        SmartCard toReturn = null;
        Class clazz = smartCardClass == null
                      ? (smartCardClass = classForName(strings[7]))
                      : smartCardClass;
        toReturn = (SmartCard) this.getInstance(driverName, clazz);
        return toReturn;
    }

    public List getCODNames()
    {
        List toReturn = null;
        Class clazz = codClass == null
                      ? (codClass = classForName(strings[10])) : codClass;
        toReturn = this.getNames(clazz);
        return toReturn;
    }

    /**
     * The repository key is the fully qualified name from Class.getName, so a nested class is
     * looked up as Outer$Inner and drivers must be filed under that exact form.
     */
    public List getNames(Class clazz)
    {
        return this.repository.getKeys(clazz.getName());
    }

    /**
     * Passes the id straight to the repository with no class resolution.
     */
    public List getDrivers(String id)
    {
        return this.repository.getValues(id);
    }

    /**
     * Untyped lookup by key; callers must cast the result themselves.
     */
    public Object getDriver(String key)
    {
        return this.repository.getValue(key);
    }

    /**
     * Returns whatever map the repository exposes.
     */
    public Map getRepository()
    {
        return this.repository.getRepository();
    }

    /**
     * Every typed getter funnels through here, and the repository receives the driver key plus the
     * class name, not the Class object.
     */
    public Object getInstance(String key, Class clazz)
    {
        return this.repository.getInstance(key, clazz.getName());
    }


    /**
     * Slot 12 backs this getter; no name-listing getter exists for this type.
     */
    public SaleOptimizer getSaleOptimizer(String driverName)
    {
        SaleOptimizer toReturn = null;
        Class clazz = saleOptimizerClass == null
                      ? (saleOptimizerClass = classForName(strings[12]))
                      : saleOptimizerClass;
        toReturn = (SaleOptimizer) this.getInstance(driverName, clazz);
        return toReturn;
    }

    /**
     * Each cache starts null and is filled on first use by its getter pair. Each field is tied to
     * exactly one slot of strings, and the sixteen fields use all sixteen slots once.
     */
    static Class cashDrawerClass;
    static Class fiscalPrinterClass;
    static Class bumpBarClass;
    static Class printerClass;
    static Class customerDisplayClass;
    static Class pointCardClass;
    static Class magneticCardClass;
    static Class cashChangerClass;
    static Class rfmPackageChooserClass;
    static Class imageCaptureClass;
    static Class priceDisplayClass;
    static Class toneIndicatorClass;
    static Class codClass;
    static Class cashlessClass;
    static Class smartCardClass;
    static Class saleOptimizerClass;

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the getters
     * need no throws clause; only the message is carried over, not the cause.
     */
    static Class classForName(String s)
    {
        try {
            // Class.forName loads with the caller's class loader and initializes the class on
            // first load.
            return Class.forName(s);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // XORs each char with a key chosen by its position modulo 5
    private static String decode(char[] array)
    {
        for (int i = 0, l = array.length; i < l; i++)
        {
            int key;
            // The key cycles with period five, so position 7 takes case 2 (7 % 5 = 2) and key 89.
            switch (i % 5)
            {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 102;
                    break;
            }
            // XOR with the same key sequence is its own inverse, so running decode twice over one
            // array restores it; the caller's array is overwritten in place.
            array[i] ^= key;
        }
        // Interning makes equal results share a single String instance from the JVM pool.
        return new String(array).intern();
    }

    /**
     * Produces the char array decode works on, with one extra step for single-char input.
     */
    private static char[] prepare(String prekey)
    {
        char[] array = prekey.toCharArray();
        if (array.length == 1)
        {
            // A single char is XORed with 0x66 here and then with key 7 at position 0 in decode,
            // so its net change is XOR 0x61 (0x66 ^ 0x07). Inputs of any other length reach decode
            // unchanged.
            array[0] ^= 0x66;
        }
        return array;
    }

    /**
     * Filled during static initialization, so prepare and decode each run sixteen times per class
     * load. Each slot must hold a name Class.forName can load, and the slot order is what ties
     * each getter to its device class.
     */
    private static String strings[] = new String[] {decode(prepare("")), decode(prepare("")),
                                      decode(prepare("")), decode(prepare("")),
                                      decode(prepare("")), decode(prepare("")),
                                      decode(prepare("")), decode(prepare("")),
                                      decode(prepare("")), decode(prepare("")),
                                      decode(prepare("")), decode(prepare("")),
                                      decode(prepare("")), decode(prepare("")),
                                      decode(prepare("")), decode(prepare(""))};
}
