/*
 * Two callbacks: executeUI, and onFinalize, which may throw any Exception.
 */
package com.selsavia.arch.datatypes;

public interface IPOSControllerEvent {
    void executeUI();
    void onFinalize() throws Exception;
}
