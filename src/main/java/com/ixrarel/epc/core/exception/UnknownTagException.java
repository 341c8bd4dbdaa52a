/*
 * Thrown when hex, URI parts or an element string fail EpcTag decoding or validation.
 */
package com.ixrarel.epc.core.exception;

public class UnknownTagException extends Exception {

    public UnknownTagException(String message) {
        super(message);
    }
}
