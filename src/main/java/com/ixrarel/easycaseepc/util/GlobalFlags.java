package com.ixrarel.easycaseepc.util;

/**
 * Global Flags class
 * Holds flags shared across the application
 */
public class GlobalFlags {
    /**
     * False until set. It is not persisted, so it resets whenever the process restarts.
     */
    public static boolean blasterSound;
}
