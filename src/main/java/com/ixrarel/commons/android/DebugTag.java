/*
 * Builds a log tag from a Class, or an object's runtime class.
 */
package com.ixrarel.commons.android;

public class DebugTag {
    public static String buildTag(Object o) {
        Class clazz = o instanceof Class? (Class)o : o.getClass();
        return "IXRAREL DEBUG COMMONS "+clazz.getName();
    }
}
