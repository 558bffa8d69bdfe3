/*
 * Holds a product entry with a fixed code, name and type, mutable quantities and visibility, and
 * child items added through addComponent.
 */
package com.selsavia.pos.workflowcmd;

import java.util.ArrayList;
import java.util.List;

public class Item {
    public final String name;
    public final int pCode;
    public final String type;
    public int qty=0;
    public int modifiedQty;
    public boolean isVisible = false;
    /**
     * Child items, with initial capacity 3; addComponent appends without checking for duplicates.
     */
    public List components = new ArrayList(3);

    public Item(int pCode, String name, String type)
    {
        this.pCode = pCode;
        this.name = name;
        this.type = type;
    }

    public final void addComponent(Item item)
    {
        components.add(item);
    }

}
