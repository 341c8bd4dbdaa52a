/*
 * The three outcomes that EventDispatcher.on can report to its implementer.
 */
package com.ixrarel.easycaseepc.d;

public enum Outcome {
    SUCCESS,
    FAILED,
    FINISHED
}
