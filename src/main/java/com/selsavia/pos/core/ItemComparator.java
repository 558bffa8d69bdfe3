/*
 * Orders items for display by display order, then product code, then item code. It accepts either
 * a pair of ISummarizedItem or a pair of IItemView objects, through one shared stateless instance.
 */
package com.selsavia.pos.core;

import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.pos.core.ordersummary.ISummarizedItem;

import java.util.Comparator;

/**
 * An implementation of the Comparator interface that compares two items.
 */
public final class ItemComparator implements Comparator {
    private static final ItemComparator INSTANCE = new ItemComparator();

    public static ItemComparator getInstance() {
        return INSTANCE;
    }

    private ItemComparator() {
        // prevent outside instantiation
    }

    /**
     * Both branches use the same three-key order. A pair of mixed or other types returns 0, so
     * such objects are treated as equal and keep their relative order in a stable sort.
     */
    public int compare(Object o1, Object o2) {
        if (o1 instanceof ISummarizedItem && o2 instanceof ISummarizedItem) {
            int order1 = ((ISummarizedItem)o1).getDisplayOrder();
            int order2 = ((ISummarizedItem)o2).getDisplayOrder();
            // For display orders 2 and 5 the result is -3, placing the first item earlier; only
            // equal orders fall through to product code.
            int result = order1 != order2 ? order1 - order2 : ((ISummarizedItem)o1)
                                                            .getProductCode().compareTo(((ISummarizedItem)o2).getProductCode());
            if (result != 0) {
                return result;
            }
            // Item code is the last tie-breaker, compared by StringHelper.compareInt.
            return StringHelper.compareInt(((ISummarizedItem)o1).getItemCode(),
                                           ((ISummarizedItem)o2).getItemCode());
        }
        else if (o1 instanceof IItemView && o2 instanceof IItemView) {
            int order1 = ((IItemView)o1).getDisplayOrder();
            int order2 = ((IItemView)o2).getDisplayOrder();
            int result = order1 != order2 ? order1 - order2 : ((IItemView)o1)
                                                            .getProductCode().compareTo(((IItemView)o2).getProductCode());
            if (result != 0) {
                return result;
            }
            return StringHelper.compareInt(((IItemView)o1).getItemCode(),
                                           ((IItemView)o2).getItemCode());
        }
        return 0;
    }
    
}
