package com.ixrarel.commons.android.modules.scanning.support;

/****************************************************************************************************************
 * Functional interface used to have a boolean pair as a result.
 *
 * ****************************************************************************************************************/
public interface BooleanPairListener {
    /**
     * The two flags have no fixed meaning here; whoever calls onResult defines them.
     */
    void onResult( boolean result1 , boolean result2 );
}
