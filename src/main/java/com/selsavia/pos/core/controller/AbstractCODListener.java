package com.selsavia.pos.core.controller;

import com.selsavia.pos.core.ITransactionUpdateListener;

import java.util.LinkedList;
import java.util.List;

/**
 * Abstract superclass for COD Listeners to extend.
 */
public abstract class AbstractCODListener implements ITransactionUpdateListener {

    /** List of the recipients of the Views */
    protected List memberList;

    /** Constructor */
    public AbstractCODListener() {
        this.memberList = new LinkedList();
    }

    /** 
     * Add a new member to the list.
     * 
     * @param member    The member to be added
     */
    public void add(String member) {
        this.memberList.add(member);
    }

}
