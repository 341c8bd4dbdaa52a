package com.ixrarel.commons.android.modules.scanning.support;

/*****************************************************************************************************************************
 * Functional interface used to have the status of an operation as a result:
 * a success flag, a string for the success and a string for the failure.
 *
 ********************************************************************************************************************************/
public interface StatusListener {
    /**
     * Same parameters as StringResultListener, yet a distinct type: an instance of one cannot be
     * assigned to the other.
     */
    void onResult(boolean success, String resultOnSuccess, String resultOnFailure);
}
