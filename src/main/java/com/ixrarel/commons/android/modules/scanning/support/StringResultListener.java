package com.ixrarel.commons.android.modules.scanning.support;

/****************************************************************************************************************
 * Basic interface to represent the result of an operation: a success flag and its value as a pair of strings,
 * one for the success, one for the failure.
 *
 * ***************************************************************************************************************/
public interface StringResultListener {
    /**
     * Both strings are passed on every call; success tells the receiver which one to read.
     */
    void onResult(boolean success, String resultOnSuccess, String resultOnFailure);
}
