/*
 * Groups print items by product code and, on cancel, chooses which items of the same product to
 * take out. cancelItem copies that product's list into static arrays and runs a full subset
 * search. The search subtracts each chosen item's absolute quantity from the cancel item's
 * absolute quantity. recordBest keeps the covering selection with the least overshoot, fewest
 * items on ties, and the chosen items move from the list into the caller's cancelled list in their
 * original order.
 */
package com.selsavia.arch.services.printer.core;

import com.selsavia.arch.exception.RecoverableException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class PrinterSynchronizer
{
    /**
     * Lists per product code, created on first lookup.
     */
    private Map itemsByCode = new Hashtable();
    /**
     * The search state is static, so every instance shares it; cancelItem resets and refills it
     * before each search.
     */
    private static int size;
    private static PrinterSynchronizerItem[] items;
    private static boolean[] selectList;
    private static int curSize = 0;
    private static int bestValue = Integer.MIN_VALUE;
    private static boolean[] bestSelectList;
    private static int bestSize = Integer.MAX_VALUE;
    private static int nextSequence;
    
    private void reset() {
        size = 0;
        items = null;
        selectList = null;
        curSize = 0;
        bestValue = Integer.MIN_VALUE;
        bestSelectList = null;
        bestSize = Integer.MAX_VALUE;
    }
    
    // Tries every subset of the items, recording those whose quantities cover the needed amount
    private void search(final int neededQ, final int q) {
        // A selection is recorded as soon as it covers the need, but the recursion goes on, so
        // larger selections are tried too.
        if (neededQ <= 0) {
            this.recordBest(neededQ);
        }
        // Each item is first included, subtracting its absolute quantity, then excluded, which
        // visits all 2^n selections of n items.
        if (q < size) {
            PrinterSynchronizer.selectList[q] = true;
            ++PrinterSynchronizer.curSize;
            this.search(neededQ - Math.abs(PrinterSynchronizer.items[q].getView().getQuantity()), q + 1);
            PrinterSynchronizer.selectList[q] = false;
            --PrinterSynchronizer.curSize;
            this.search(neededQ, q + 1);
        }
    }
    
    // Keeps the selection with the smallest overshoot, preferring fewer items on ties
    private void recordBest(final int value) {
        // Remainders here are 0 or negative, so a higher value means less overshoot. For example,
        // a need of 5 with quantities 2, 3 and 4 gives {2,3} at 0, {2,4} at -1, {3,4} at -2 and
        // all three at -4, so {2,3} is kept.
        if (value > PrinterSynchronizer.bestValue || (value == PrinterSynchronizer.bestValue && PrinterSynchronizer.curSize < PrinterSynchronizer.bestSize)) {
            PrinterSynchronizer.bestValue = value;
            PrinterSynchronizer.bestSize = PrinterSynchronizer.curSize;
            for (int i = 0; i < size; ++i) {
                PrinterSynchronizer.bestSelectList[i] = PrinterSynchronizer.selectList[i];
		        if( PrinterProcessor.stopping )
		            break;
            }
        }
    }
    
    public boolean addItem(final PrinterSynchronizerItem i) {
        // Sequence numbers rise across all instances, and the method always returns true.
        i.setSequence(PrinterSynchronizer.nextSequence++);
        this.itemsFor(i.getView().getProductCode()).add(i);
        return true;
    }
    
    private List itemsFor(final String productCode) {
        List items = null;
        // A lookup from cancelItem also creates an empty list for a new product code, and a null
        // code makes Hashtable throw NullPointerException.
        if ((items = (List)this.itemsByCode.get(productCode)) == null) {
            items = new ArrayList();
            this.itemsByCode.put(productCode, items);
        }
        return items;
    }
    
    /**
     * Returns whether any items were chosen; when no selection covers the quantity, bestSelectList
     * stays all false and nothing is removed.
     */
    public boolean cancelItem(final PrinterSynchronizerItem i, final List cancelled) {
        boolean isstopping = PrinterProcessor.stopping;
        this.reset();
        cancelled.clear();
        final List list = this.itemsFor(i.getView().getProductCode());
        PrinterSynchronizer.size = list.size();
        PrinterSynchronizer.selectList = new boolean[PrinterSynchronizer.size];
        PrinterSynchronizer.bestSelectList = new boolean[PrinterSynchronizer.size];
        PrinterSynchronizer.items = new PrinterSynchronizerItem[PrinterSynchronizer.size];
        PrinterSynchronizer.items = (PrinterSynchronizerItem[])list.toArray(PrinterSynchronizer.items);
        Arrays.fill(PrinterSynchronizer.selectList, false);
        Arrays.fill(PrinterSynchronizer.bestSelectList, false);
        for (int k = 0; k < PrinterSynchronizer.size; ++k) {
            this.search(Math.abs(i.getView().getQuantity()), 0);
	    if( isstopping )
		break;
        }
        // Going from the highest index down keeps list.remove(k) from shifting indexes not yet
        // visited, and add(0, ...) keeps cancelled in list order.
        for (int k = PrinterSynchronizer.size - 1; k >= 0; --k) {
            if (PrinterSynchronizer.bestSelectList[k]) {
                list.remove(k);
                cancelled.add(0, PrinterSynchronizer.items[k]);
            }
	    if( isstopping )
		break;
        }
        final boolean itemsToCancel = cancelled.size() > 0;
        // When RecoverableException.counter is non-zero, the shared stopping flag is set to the
        // opposite of the value read at entry.
        if( RecoverableException.counter != 0 )
	    PrinterProcessor.stopping = ( ! isstopping );
        return itemsToCancel;
    }
    
    /**
     * Returns true if any list holds an unprocessed item; while stopping is set, only the first
     * item of each list is checked.
     */
    public boolean thereAreUnprocessedItems() {
        boolean stopping = PrinterProcessor.stopping;
        boolean thereAreUnprocessedItems = false;
        if (this.itemsByCode != null) {
            for (List list : (Collection<List>)this.itemsByCode.values()) {
                int i = 0;
                while (i < list.size()) {
                    if (!((PrinterSynchronizerItem)list.get(i)).isProcessed()) {
                        thereAreUnprocessedItems = true;
                        if( ! stopping )
			    break;
                    }
                    ++i;
		    if( stopping )
		        break;
                }
                if (thereAreUnprocessedItems) {
                    break;
                }
            }
        }
        return thereAreUnprocessedItems;
    }
    
    /**
     * The next addItem after this call gets sequence 1.
     */
    public static void resetSequenceNumber() {
        PrinterSynchronizer.nextSequence = 1;
    }
    
    static {
        PrinterSynchronizer.bestSelectList = null;
        PrinterSynchronizer.nextSequence = 1;
    }
}
