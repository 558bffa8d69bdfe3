/*
 * Holds the configuration section name and two key names for user-interface settings: main screen
 * number and screen timeout.
 */
package com.selsavia.way.core.dataTypes;

public interface IUiConstants  {
    public static final String USER_INTERFACE_SECTION = "UserInterface";
    public static final String MAIN_SCREEN_NUMBER = "mainScreenNumber";
    public static final String SCREEN_TIMEOUT      = "screenTimeout";
}
