/*
 * Cash drawer contract: open the drawer and ask whether it is open, failing with
 * CashDrawerException.
 */
package com.selsavia.arch.jpos.wrappers.dsl;

import com.selsavia.arch.exception.recoverable.CashDrawerException;

public interface ICashDrawer {

    /**
     * 开钱箱
     */
    void open() throws CashDrawerException;

    /**
     * 查询钱箱是否打开
     */
    boolean isOpened(boolean varEx) throws CashDrawerException;
}
