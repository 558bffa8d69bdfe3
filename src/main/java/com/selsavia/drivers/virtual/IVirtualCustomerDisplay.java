/*
 * Lists the JavaPOS line display operations an on-screen customer display has to answer: opening
 * and closing, enabling, clearing text and descriptors, creating, refreshing and destroying
 * windows, plain and positioned text output, scrolling and setting descriptors. Every operation
 * may throw JposException.
 */
package com.selsavia.drivers.virtual;

import jpos.JposException;
import jpos.services.EventCallbacks;

/**
 * The virtual line display the customer display service draws on.
 */
public interface IVirtualCustomerDisplay {

    void open(String name, EventCallbacks callbacks) throws JposException;

    void close() throws JposException;

    void setDeviceEnabled(boolean enabled) throws JposException;

    void clearDescriptors() throws JposException;

    void clearText() throws JposException;

    void createWindow(int viewportRow, int viewportColumn, int viewportHeight, int viewportWidth,
            int windowHeight, int windowWidth) throws JposException;

    void destroyWindow() throws JposException;

    void displayText(String data, int attribute) throws JposException;

    /**
     * row and column give where the data starts on the display.
     */
    void displayTextAt(int row, int column, String data, int attribute) throws JposException;

    void refreshWindow(int viewport) throws JposException;

    void scrollText(int direction, int units) throws JposException;

    void setDescriptor(int descriptor, int attribute) throws JposException;
}
