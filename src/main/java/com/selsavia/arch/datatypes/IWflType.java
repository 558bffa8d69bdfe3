package com.selsavia.arch.datatypes;

/**
 * List of values passed to the constructor of the workflow engine class to 
 * determine its behavior.
 */
public interface IWflType {

    /** 
     * Type of workflow engine to create.  It will process the
     * point of sale fifo.
     */
    public static final int WORKFLOW_TYPE_POS = 0;

    /** 
     * Type of workflow engine to create.  It will process the
     * way fifo.
     */
    public static final int WORKFLOW_TYPE_WAY = 1;

    /** 
     * Total number of fifos that can be processed.  This is
     * used for initializing tables.
     */
    public static final int WORKFLOW_TYPE_TOTAL = 2;

}
