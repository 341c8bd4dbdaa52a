package com.ixrarel.easycaseepc.d;

/**
 * Result and error are untyped Objects, so each listener must know what to cast.
 */
public interface ProgressListener {
    void onStart();
    void onResult(Object result);
    void onError(Object error);
}
