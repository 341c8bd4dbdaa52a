package com.ixrarel.commons.android.modules.scanning.support;

/**
 * Takes no input and returns nothing, so any state it needs must live in the implementation.
 */
public interface Action {
    /****************************************************************************************************************
     * Basic interface to represent a command or an action.
     * ***************************************************************************************************************/
    void run();
}
