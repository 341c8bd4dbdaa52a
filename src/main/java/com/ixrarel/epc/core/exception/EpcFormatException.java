/*
 * Thrown by EpcTag.fromEpcUri when a URI lacks the scheme head or has the wrong number of parts.
 */
package com.ixrarel.epc.core.exception;

public class EpcFormatException extends Exception {

    public EpcFormatException(String message) {
        super(message);
    }
}
