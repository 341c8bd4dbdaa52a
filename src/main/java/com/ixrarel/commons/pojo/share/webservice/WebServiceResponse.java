/*
 * Catalogue of web-service error outcomes, each pairing an HTTP status, a numeric error code and a
 * message, with linear lookups back from either number. Several constants share a status (403 and
 * 400 recur), so a lookup by status cannot tell them apart, while each error code appears on just
 * one constant.
 */
package com.ixrarel.commons.pojo.share.webservice;

public enum WebServiceResponse {
    // Authentication
    NO_AUTHENTICATION(401, 1001, "No authentication"),

    //  Device
    DEVICE_NOT_RECOGNIZED(403, 1002, "Device is not recognized"),

    //  Authorization
    DEVICE_NOT_AUTHORIZED(403, 1003, "Device authorization is limitted to demo account"),

    // Access
    RESOURCE_DENIED(403, 1004, "You don't have access to this ressource"),

    // Bad request
    NO_ACCESS_DELIVERY(400, 1005, "This account doesn't have DeliveryLoop API access"),

    // Bad credentials
    BAD_CREDENTIALS(403, 1006, "Bad credentials"),

    // Address internal reference already exists
    ADDRESS_REF_CONFLICT(409, 1007, "Internal reference already exist"),

    // Address hasn't been found
    ADDRESS_NOT_FOUND(400, 1008, "Address not found"),

    // Party doesn't match any party instrutor
    PARTY_INSTRUTOR_NOT_FOUND(400, 1009, "Cannot match party instructor "),

    // Planning date format error
    PLANNING_DATE_ERROR(400, 1010, "Planning date format error"),

    // mission object error
    MISSION_POJO_ERROR(400, 1011, "Mission object error"),

    ADDRESS_MISSING_INFORMATIONS(400, 1012, "Missing informations for address"),

    // Invalid URI
    URI_NOT_VALID(400, 1013, "Uri is not valid"),

    //if Address can not be saved
    ADDRESS_CANTBE_SAVE(400, 1014, "Address can not be saved"),

    // Unknown errors
    UNKNOWN_ERROR(400, 1999, "Unknown Error"),

    // Server error
    INTERNAL_SERVER_ERROR(500, 0, "Internal server error");

    /**
     * HTTP status to send; not unique across constants.
     */
    private int statusCode;

    /**
     * Application-level code, distinct per constant; INTERNAL_SERVER_ERROR carries 0 and
     * UNKNOWN_ERROR carries 1999.
     */
    private int errorCode;

    /**
     * Human-readable text, which WebServiceResponseObject.from copies into its response field.
     */
    private String msg;

    WebServiceResponse(int statusCode, int errorCode, String msg) {
        this.statusCode = statusCode;
        this.errorCode = errorCode;
        this.msg = msg;
    }

    /**
     * Scans values() in declaration order and returns the constant with this error code, or null
     * when none has it; for example 1008 gives ADDRESS_NOT_FOUND and 1500 gives null.
     */
    public static WebServiceResponse fromErrorCode(int errorCode) {
        for (WebServiceResponse webServiceResponse : values()) {
            if (webServiceResponse.getErrorCode() == errorCode)
                return webServiceResponse;
        }
        return null;
    }

    /**
     * Returns the first constant in declaration order with this status, or null; because statuses
     * repeat, 403 always yields DEVICE_NOT_RECOGNIZED and 400 yields NO_ACCESS_DELIVERY, never the
     * later constants with the same status.
     */
    public static WebServiceResponse fromStatusCode(int statusCode) {
        for (WebServiceResponse webServiceResponse : values()) {
            if (webServiceResponse.getStatusCode() == statusCode)
                return webServiceResponse;
        }
        return null;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMsg() {
        return msg;
    }

}
