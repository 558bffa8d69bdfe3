package com.selsavia.arch.datatypes.views;

/**
 * This interface puts all methods related to times i.e: TC, TP, THC, THT(i.e
 * TC + THC)
 * 
 */

public interface IViewTimes {

    /**
     * All times are longs. Total, store and recall times are documented in milliseconds, so values
     * combined with them should use the same unit.
     */
    public long getOrderTime();

    public long getPayTime();

    public long getServeTime();

    public void setOrderTime(long orderTime);

    public void setPayTime(long payTime);

    public void setServeTime(long serveTime);

    /**
     * Held times have no setter here; they change only through startHeldTime and endHeldTime.
     */
    public long getHeldTime();

    public long getHeldStartTime();

    /**
     * This takes no time argument, so the held interval is bounded by when start and end are
     * called, not by values passed in.
     */
    public void startHeldTime();

    public void endHeldTime();
    
    /**
     * Unlike held time, undo time can also be set directly, alongside startUndoTime and
     * endUndoTime below.
     */
    public void setUndoTime(long undoTime);

    public void setUndoStartTime(long undoStartTime);
    /**
     * This method should return the total time spent in a transaction: TC + THC.
     * 
     * @return time in milisecond
     */
    public long getTotalTime();

    /**
     * This method should set the total time spent in a transaction: TC + THC.
     * @param totalTime time in milisecond
     */
    public void setTotalTime(long totalTime);

    /**
     * @return the undo time
     */
    public long getUndoTime();

    /**
     * @return the undo start time
     */
    public long getUndoStartTime();

    /**
     * Pair this with endUndoTime, the same way startHeldTime pairs with endHeldTime.
     */
    public void startUndoTime();

    public void endUndoTime();

    /**
     * To make this times be also an XML item, it
     * must return an XML representation for itself.
     * @param itemBuffer string buffer that will receive the result of the
     * process
     */
    public void toXML(StringBuffer itemBuffer);
    
    /**
     * This one is used for a very special case: when the same view can
     * appear in more than one way (multiple restaurants).
     * @param cl : the class method
     * @param value  : the value you have to assign to the ClassLabel
     */
    public void setTimesAttribute(String cl, String value);

    /**
     * This method returns the time when the view was stored.
     * @return time in milisecond when the order was stored.
     */
    public long getStoreTime();
    
    /**
     * This method sets the time when the view was stored.
     */
    public void setStoreTime(long storeTime);

    /**
     * This method returns the time when the view was recalled from DT.
     * @return time in milisecond when the order was recalled.
     */
    public long getRecallTime();
    
    /**
     * This method sets the time when the view was recalled from DT.
     * @param recallTime time in milisecond when the order was recalled.
     */
    public void setRecallTime(long recallTime);

    /**
     * 
     * @return the close drawer timestamp
     */
    public long getCloseDrawerTime();
    
    /**
     * Store the close drawer timestamp
     * @param closeDrawerTime
     */
    public void setCloseDrawerTime(long closeDrawerTime);
    
    /**
     * 
     * @return if the held time first is computed time
     */
    public boolean isFirstTimeInHeld();
    
    /**
     * 
     * @return if the held tc is computed time
     */
    public boolean isHeldTcComputed();
    
    /**
     * Marks the held tc as computed
     */
    public void markHeldTcComputed();
    
    /**
     * Marks the held time as computed
     */
    public void markHeldTimeComputed();
    
  /**
   * 
   * @return the computed time in recall
   */
    public long getComputedHeldTime();
}
