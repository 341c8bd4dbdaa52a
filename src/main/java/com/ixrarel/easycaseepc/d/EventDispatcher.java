/*
 * Callback that receives an Outcome plus any number of untyped objects.
 */
package com.ixrarel.easycaseepc.d;

public interface EventDispatcher {
    void on(Outcome outcome, Object ... objects);
}
