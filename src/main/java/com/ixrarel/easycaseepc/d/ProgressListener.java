package com.ixrarel.easycaseepc.d;

/**
 * The result has the type argument's type (Object when used raw) and the error is an untyped
 * Object, so each listener must know what to cast.
 */
public interface ProgressListener<T> {
    void onFinish();
    void onResult(T result);
    void onError(Object error);
}
