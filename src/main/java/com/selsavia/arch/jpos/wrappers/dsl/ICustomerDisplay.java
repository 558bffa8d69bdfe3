/*
 * Customer display contract: show a text string or clear the display, failing with
 * CustomerDisplayException.
 */
package com.selsavia.arch.jpos.wrappers.dsl;

import com.selsavia.arch.exception.recoverable.CustomerDisplayException;

public interface ICustomerDisplay
{
    void displayText(String s) throws CustomerDisplayException;
    void clearText() throws CustomerDisplayException;
}
