package com.selsavia.arch.product;

import com.selsavia.arch.util.xml.IXMLalizable;

public class Production implements IXMLalizable {
	
	// static variable to hold the tagorder definition
	private static final String[] TAGORDER = { decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")) };

	private boolean autoGrill;

	private Grillable grillable;

	private KVSdisplay kVSdisplay;

	private KVSRoutes kVSRoutes;

	private GrillRoutes grillRoutes;

	private UseBufferEngine useBufferEngine;
	
    private int bunPrepId;

    private boolean displayNumbersInsteadofModifiers;

    private RapidTurnoverMonitor rapidTurnoverMonitor;

	/**
	 * Retrieves the autoGrill field from this Production
	 * 
	 * @return the autoGrill field from this Production
	 * 
	 * @see Production
	 * @see boolean
	 * 
	 */
	public boolean getAutoGrill() {
		return this.autoGrill;
	}

	/**
	 * Retrieves the grillable field from this Production
	 * 
	 * @return the grillable field from this Production
	 * 
	 * @see Production
	 * @see Grillable
	 * 
	 */
	public Grillable getGrillable() {
		return this.grillable;
	}

	/**
	 * Retrieves the grillRoutes field from this Production
	 * 
	 * @return the grillRoutes field from this Production
	 * 
	 * @see Production
	 * @see GrillRoutes
	 * 
	 */
	public GrillRoutes getGrillRoutes() {
		return this.grillRoutes;
	}

	/**
	 * Retrieves the kVSdisplay field from this Production
	 * 
	 * @return the kVSdisplay field from this Production
	 * 
	 * @see Production
	 * @see KVSdisplay
	 * 
	 */
	public KVSdisplay getKVSdisplay() {
		return this.kVSdisplay;
	}

	/**
	 * Retrieves the kVSRoutes field from this Production
	 * 
	 * @return the kVSRoutes field from this Production
	 * 
	 * @see Production
	 * @see KVSRoutes
	 * 
	 */
	public KVSRoutes getKVSRoutes() {
		return this.kVSRoutes;
	}

	/**
	 * Retrieves the useBufferEngine field from this Production
	 * 
	 * @return the useBufferEngine field from this Production
	 * 
	 * @see Production
	 * @see UseBufferEngine
	 * 
	 */
	public UseBufferEngine getUseBufferEngine() {
		return this.useBufferEngine;
	}

	/**
	 * Assigns a new value to the autoGrill field from this Production
	 * 
	 * @param autoGrill
	 *            The new autoGrill value for this Production
	 * 
	 * @see Production
	 * @see boolean
	 * 
	 */
	public void setAutoGrill(boolean autoGrill) {
		this.autoGrill = autoGrill;
	}

	/**
	 * Assigns a new value to the grillable field from this Production
	 * 
	 * @param grillable
	 *            The new grillable value for this Production
	 * 
	 * @see Production
	 * @see Grillable
	 * 
	 */
	public void setGrillable(Grillable grillable) {
		this.grillable = grillable;
	}

	/**
	 * Assigns a new value to the grillRoutes field from this Production
	 * 
	 * @param grillRoutes
	 *            The new grillRoutes value for this Production
	 * 
	 * @see Production
	 * @see GrillRoutes
	 * 
	 */
	public void setGrillRoutes(GrillRoutes grillRoutes) {
		this.grillRoutes = grillRoutes;
	}

	/**
	 * Assigns a new value to the kVSdisplay field from this Production
	 * 
	 * @param kVSdisplay
	 *            The new kVSdisplay value for this Production
	 * 
	 * @see Production
	 * @see KVSdisplay
	 * 
	 */
	public void setKVSdisplay(KVSdisplay kVSdisplay) {
		this.kVSdisplay = kVSdisplay;
	}

	/**
	 * Assigns a new value to the kVSRoutes field from this Production
	 * 
	 * @param kVSRoutes
	 *            The new kVSRoutes value for this Production
	 * 
	 * @see Production
	 * @see KVSRoutes
	 * 
	 */
	public void setKVSRoutes(KVSRoutes kVSRoutes) {
		this.kVSRoutes = kVSRoutes;
	}

	/**
	 * Assigns a new value to the useBufferEngine field from this Production
	 * 
	 * @param useBufferEngine
	 *            The new useBufferEngine value for this Production
	 * 
	 * @see Production
	 * @see UseBufferEngine
	 * 
	 */
	public void setUseBufferEngine(UseBufferEngine useBufferEngine) {
		this.useBufferEngine = useBufferEngine;
	}

	/**
	 * Retrieves the tag and attribute string array for this Production
	 * 
	 * @return the tag and attribute string array for this Production
	 * 
	 * @see com.selsavia.arch.util.xml.IXMLalizable
	 */
	public String[] retrieveTagAttributes() {
		return null;
	}

	/**
	 * Retrieves the parameter string array for this Production object.
	 * 
	 * @return the parameter string array for this Production object.
	 * 
	 * @see com.selsavia.arch.util.xml.IXMLalizable
	 */
	public String[] retrieveParameters() {
		return Production.TAGORDER;
	}
	
	/**
     * Retrieves the bunPrepTypeID of the production
     * 
     * @return the bunPrepId of the production
     * 
     * @see Production
     */
    public int getBunPrepTypeID() {
        return this.bunPrepId;
    }
    
    /**
     * Sets the bunPrepTypeID.
     * 
     * @param bunPrepId
     *            the bunPrepId of the production
     * 
     * @see Production
     */
    public void setBunPrepTypeID(int bunPrepId) {
    	this.bunPrepId = bunPrepId;
    }

    /**
     * Retrieves the displayNumbersInsteadofModifiers of the production
     * 
     * @return the displayNumbersInsteadofModifiers of the production
     * 
     * @see Production
     */
    public boolean getDisplayNumbersInsteadofModifiers() {
        return this.displayNumbersInsteadofModifiers;
    }

    /**
     * Set the displayNumbersInsteadofModifiers field from this Production
     * 
     * @param displayNumbersInsteadofModifiers
     * 
     * @see Production
     */
    public void setDisplayNumbersInsteadofModifiers(
            boolean displayNumbersInsteadofModifiers) {
        this.displayNumbersInsteadofModifiers = displayNumbersInsteadofModifiers;
    }

    /**
     * Retrieves the rapidTurnoverMonitor of the production
     * 
     * @return rapidTurnoverMonitor
     * 
     * @see Production
     */
    public RapidTurnoverMonitor getRapidTurnoverMonitor() {
        return rapidTurnoverMonitor;
    }

    /**
     * Set the rapidTurnoverMonitor field from this Production
     * 
     * @param rapidTurnoverMonitor
     *            The new rapidTurnoverMonitor value for this Production
     * 
     * @see Production
     * @see RapidTurnoverMonitor
     * 
     */
    public void setRapidTurnoverMonitor(
            RapidTurnoverMonitor rapidTurnoverMonitor) {
        this.rapidTurnoverMonitor = rapidTurnoverMonitor;
    }
    
	static private char[] toChars(String str) {
		char[] cs = str.toCharArray();
		if ( cs.length == 1 ) {
			cs[0]^=0x40;
		}
		return cs;
	}

	static private String decode(char[] cs) {
		for (int i = 0, j = cs.length; i < j; i++) {
				switch (i%5) {
				case 0: cs[i]^=0x59;
						break;
				case 1: cs[i]^=0x58;
						break;
				case 2: cs[i]^=0x6c;
						break;
				case 3: cs[i]^=0x63;
						break;
				default: cs[i]^=0x40;
						break;
				}
		}
		return (new String(cs)).intern();
	}   
}
