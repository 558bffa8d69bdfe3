package com.selsavia.newprod.persistence;

import org.hsqldb.Trigger;

/**
 * Hsql trigger that keeps a count of the rows inserted minus the rows deleted.
 */
public final class HsqlTrigger implements Trigger {

    private static int detailsCount = 0;

    /**
     * This method is responsible for counting any deleting or inserting
     *
     * @param p1 specifies the type of trigger (INSERT_BEFORE_ROW, INSERT_AFTER_ROW, ...)
     * @param p2 name of the trigger
     * @param p3 name of the table
     * @param oldRow the row before the change, null on insert
     * @param newRow the row after the change, null on delete
     */
    public void fire(int p1, String p2, String p3, Object[] oldRow, Object[] newRow) {
        //a row is inserted
        if (oldRow == null) {
            detailsCount++;
        }
        //a row is deleted
        if (newRow == null) {
            detailsCount--;
        }
    }

    public static void setCountDetails(int s) {
        detailsCount = s;
    }
    
    public static int countDetails() {
        return detailsCount;
    }
}
