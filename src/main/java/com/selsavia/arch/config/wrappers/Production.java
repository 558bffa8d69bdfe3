/*
 * Groups five production sections, NameTable, KSGroups, KVSRoutes, VolumeTable and KitchenGroups,
 * as one XML bean. The constructor creates an empty instance of each, so the getters return
 * non-null objects until a setter replaces one; the setters accept null without checks.
 * retrieveParameters gives the XML layer the five child tag names in TAGORDER, which are restored
 * once at class load by toChars followed by decode. retrieveTagAttributes returns null, so the tag
 * has no attributes.
 */
package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.util.xml.IXMLalizable;

/**
 * Production tag
 */

public class Production implements IXMLalizable {

    private static final long serialVersionUID = 3907370907170643681L;
    /**
     * Five entries, decoded in declaration order during class initialization; each decode call
     * changes the fresh array from toChars in place.
     */
    private static final String[] TAGORDER = new String[] { decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("") ) };
    private NameTable nameTable;
    private KSGroups  ksGroups;
    private KVSRoutes kvsRoutes;
    private VolumeTable volumeTable;
    private KitchenGroups kitchenGroups;

    public NameTable getNameTable() {
        return nameTable;
    }

    public void setNameTable(NameTable nameTable) {
        this.nameTable = nameTable;
    }

    public VolumeTable getVolumeTable() {
        return volumeTable;
    }

    /**
     * Because every section is created here, a new Production has no null section unless a setter
     * installs one.
     */
    public Production() {
        kvsRoutes = new KVSRoutes();
        ksGroups = new KSGroups();
        nameTable = new NameTable();
        volumeTable = new VolumeTable();
        kitchenGroups = new KitchenGroups();
    }

    /**
     * @return Returns the kVSRoutes.
     */
    public KVSRoutes getKVSRoutes() {
        return kvsRoutes;
    }

    /**
     * @return
     * 
     *         Returns the kSGroups.
     */
    public KSGroups getKSGroups() {
        return ksGroups;
    }

    /**
     * @param routes
     *            The kVSRoutes to set.
     */
    public void setKVSRoutes(KVSRoutes routes) {
        kvsRoutes = routes;
    }

    /**
     * @param groups
     *            The kSGroups to set.
     */
    public void setKSGroups(KSGroups groups) {
        ksGroups = groups;
    }

    /**
     * @param volumeTable
     *            The volumeTable to set.
     */
    public void setVolumeTable(VolumeTable volumeTable) {
        this.volumeTable = volumeTable;
    }

    /**
     * @return Returns the kitchenGroups.
     */
    public KitchenGroups getKitchenGroups() {
        return kitchenGroups;
    }

    /**
     * @param kitchenGroups
     *            The kitchenGroups to set.
     */
    public void setKitchenGroups(KitchenGroups kitchenGroups) {
        this.kitchenGroups = kitchenGroups;
    }

    public String[] retrieveTagAttributes() {
        return null;
    }

    public String[] retrieveParameters() {

        return TAGORDER;
    }

    /**
     * Converts an encoded string to chars, masking a single-character string once more.
     */
    private static char[] toChars(String value) {
        char[] tempchars = value.toCharArray();
        if (tempchars.length == 1) {
            // For a one-char input, this 0x3 stacks with decode's index-0 key 0xb, so that char is
            // XORed with both.
            tempchars[0] ^= 0x3;
        }
        return tempchars;
    }

    /**
     * Reverses the rotating XOR mask of an encoded tag name.
     */
    private static String decode(char[] achars) {
        char[] tempchars = achars;
        // The key rotates every five positions: indices 0 to 4 use 0xb, 0x75, 0x62, 0x36 and 0x3,
        // and index 5 starts again at 0xb.
        for (int loopindex = 0, n = tempchars.length; (loopindex) < (n); loopindex++) {
            switch (loopindex % (5)) {
            case 0:
                tempchars[loopindex] ^= 0xb;
                break;
            case 1:
                tempchars[loopindex] ^= 0x75;
                break;
            case 2:
                tempchars[loopindex] ^= 0x62;
                break;
            case 3:
                tempchars[loopindex] ^= 0x36;
                break;
            default:
                tempchars[loopindex] ^= 0x3;
                break;
            }
        }
        // Returns the interned copy, so equal names decoded anywhere share one String instance.
        return new String(tempchars).intern();
    }

}
