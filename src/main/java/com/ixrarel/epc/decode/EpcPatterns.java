/*
 * Holds regular expressions for EPC identifiers in HTTP, URN and combined ANY forms, plus
 * getEpcType, which reads the scheme name from a pure-identity URN and is what
 * TagDecoder.decodeEpc uses to choose a tag class. Each ANY pattern joins the HTTP pattern with a
 * URN pattern by alternation, so one match covers both forms.
 */
package com.ixrarel.epc.decode;

import com.ixrarel.epc.core.exception.EpcFormatException;

/**
 * Carries regex and constant values that are used to discover EPC values
 * and structures.
 *
 */
public class EpcPatterns {

    /* Identification System Patterns */
    public static String GLN_URN = "(^urn:\\w+(:id)?:(s)?gln:\\w+\\.[\\w\\.]+$)";
    public static String ADI_URN = "(^urn:\\w+(:id)?:adi:[A-HJ-NP-Z0-9]{5,6}\\.[\\w\\-/]+\\.[\\w\\-/]+$)";
    public static String BIC_URN = "(^urn:\\w+(:id)?:bic:[A-Z]{3}[U|J|Z][\\w\\-]+$)";
    /**
     * The optional ":id" group lets urn:x:sgtin:... match as well as urn:x:id:sgtin:...; these
     * short URN forms allow no hyphens.
     */
    public static String SGTIN_URN = "(^urn:\\w+(:id)?:sgtin:\\w+\\.\\w+$)";
    public static String GRAI_URN = "(^urn:\\w+(:id)?:grai:\\w+\\.\\w+$)";
    public static String SSCC_URN = "(^urn:\\w+(:id)?:sscc:\\w+$)";
    public static String GIAI_URN = "(^urn:\\w+(:id)?:giai:\\w+$)";
    public static String GSRN_URN = "(^urn:\\w+(:id)?:gsrn:\\w+$)";
    public static String GSIN_URN = "(^urn:\\w+(:id)?:gsin:\\w+$)";

    /**
     * Same text as GLN_URN; the optional "s" accepts both gln and sgln.
     */
    public static String GLN_URN_ALT = "(^urn:\\w+(:id)?:(s)?gln:\\w+\\.[\\w\\.]+$)";

    public static String ADI_PURE_URN = "(^urn:\\w+(:id)?:adi:[A-HJ-NP-Z0-9]{5,6}\\.[\\w\\-/]+$)";
    public static String BIC_PURE_URN = "(^urn:\\w+(:id)?:bic:[A-Z]{3}[U|J|Z]$)";
    
    public static String SGTIN_ANY = "(^http(s)?://[\\w\\.\\-_]+\\.[\\w\\.\\-_]+/sgtin/\\w+\\.[\\w\\-]+$)|(^urn:\\w+(:id)?:sgtin:\\w+\\.\\w+\\.[\\w\\-]+$)";
    public static String GRAI_ANY = "(^http(s)?://[\\w\\.\\-_]+\\.[\\w\\.\\-_]+/grai/\\w+\\.[\\w\\-]+$)|(^urn:\\w+(:id)?:grai:\\w+\\.\\w+\\.[\\w\\-]+$)";
    public static String SSCC_ANY = "(^http(s)?://[\\w\\.\\-_]+\\.[\\w\\.\\-_]+/sscc/[\\w\\-]+$)|(^urn:\\w+(:id)?:sscc:\\w+\\.[\\w\\-]+$)";
    public static String GIAI_ANY = "(^http(s)?://[\\w\\.\\-_]+\\.[\\w\\.\\-_]+/giai/[\\w\\-]+$)|(^urn:\\w+(:id)?:giai:\\w+\\.[\\w\\-]+$)";
    public static String GSRN_ANY = "(^http(s)?://[\\w\\.\\-_]+\\.[\\w\\.\\-_]+/gsrn/[\\w\\-]+$)|(^urn:\\w+(:id)?:gsrn:\\w+\\.[\\w\\-]+$)";
    public static String GSIN_ANY = "(^http(s)?://[\\w\\.\\-_]+\\.[\\w\\.\\-_]+/gsin/[\\w\\-]+$)|(^urn:\\w+(:id)?:gsin:\\w+\\.[\\w\\-]+$)";

    public static String GLN_ANY = "(^http(s)?://[\\w\\.\\-_]+\\.[\\w\\.\\-_]+/(s)?gln/[\\w\\.]+$)|(^urn:\\w+(:id)?:(s)?gln:\\w+\\.[\\w\\.]+$)";
    /**
     * The middle alternative is tied to urn:epc:id and allows an empty middle part, so
     * urn:epc:id:adi:ABCDE..X1 matches it but not the third alternative.
     */
    public static String ADI_ANY = "(^http(s)?://[\\w\\.\\-_]+\\.[\\w\\.\\-_]+/adi/[A-HJ-NP-Z0-9]{5,6}\\.[\\w\\-]+$)|(^urn:epc:id:adi:[A-HJ-NP-Z0-9]{5,6}\\.[\\w\\-]*\\.[\\w\\-]+$)|(^urn:\\w+(:id)?:adi:[A-HJ-NP-Z0-9]{5,6}\\.[\\w\\-/]+\\.[\\w\\-/]+$)";
    public static String BIC_ANY = "(^http(s)?://[\\w\\.\\-_]+\\.[\\w\\.\\-_]+/bic/[A-Z]{3}[U|J|Z][\\w\\-]+$)|(^urn:epc:id:bic:[A-Z]{3}[U|J|Z]$)|(^urn:\\w+(:id)?:bic:[A-Z]{3}[U|J|Z][\\w\\-]+$)";

    /* Generic HTTP Patterns */
    public static String GENERIC_URI = "(^http(s)?://[\\w\\.\\-_]+\\.[\\w\\.\\-_]+/[\\w\\./\\-]*$)";
    /**
     * The * lets an empty string match.
     */
    public static String PATH_CHARS = "^[\\w\\./\\-_%]*$";
    
    /* HTTP Identification System Patterns */
    public static String SGTIN_HTTP = "(^http(s)?://[\\w\\.\\-_]+\\.[\\w\\.\\-_]+/sgtin/\\w+\\.[\\w\\-]+$)";
    /**
     * The host needs at least one dot; here the first dotted part of the path may not hold hyphens
     * but the last may.
     */
    public static String GRAI_HTTP = "(^http(s)?://[\\w\\.\\-_]+\\.[\\w\\.\\-_]+/grai/\\w+\\.[\\w\\-]+$)";
    public static String SSCC_HTTP = "(^http(s)?://[\\w\\.\\-_]+\\.[\\w\\.\\-_]+/sscc/[\\w\\-]+$)";
    public static String GIAI_HTTP = "(^http(s)?://[\\w\\.\\-_]+\\.[\\w\\.\\-_]+/giai/[\\w\\-]+$)";
    public static String GSRN_HTTP = "(^http(s)?://[\\w\\.\\-_]+\\.[\\w\\.\\-_]+/gsrn/[\\w\\-]+$)";
    public static String GSIN_HTTP = "(^http(s)?://[\\w\\.\\-_]+\\.[\\w\\.\\-_]+/gsin/[\\w\\-]+$)";

    public static String GLN_HTTP = "(^http(s)?://[\\w\\.\\-_]+\\.[\\w\\.\\-_]+/(s)?gln/[\\w\\.]+$)";
    public static String ADI_HTTP = "(^http(s)?://[\\w\\.\\-_]+\\.[\\w\\.\\-_]+/adi/[A-HJ-NP-Z0-9]{5,6}\\.[\\w\\-]+$)";
    public static String BIC_HTTP = "(^http(s)?://[\\w\\.\\-_]+\\.[\\w\\.\\-_]+/bic/[A-Z]{3}[U|J|Z][\\w\\-]+$)";

    /**
     * The FULL forms add a final part that may hold hyphens, e.g.
     * urn:epc:id:sgtin:0614141.812345.6789 matches here but not SGTIN_URN.
     */
    public static String SGTIN_URN_FULL = "(^urn:\\w+(:id)?:sgtin:\\w+\\.\\w+\\.[\\w\\-]+$)";
    public static String GRAI_URN_FULL = "(^urn:\\w+(:id)?:grai:\\w+\\.\\w+\\.[\\w\\-]+$)";
    public static String SSCC_URN_FULL = "(^urn:\\w+(:id)?:sscc:\\w+\\.[\\w\\-]+$)";
    public static String GIAI_URN_FULL = "(^urn:\\w+(:id)?:giai:\\w+\\.[\\w\\-]+$)";
    public static String GSRN_URN_FULL = "(^urn:\\w+(:id)?:gsrn:\\w+\\.[\\w\\-]+$)";
    public static String GSIN_URN_FULL = "(^urn:\\w+(:id)?:gsin:\\w+\\.[\\w\\-]+$)";

    /* Pure Identity Class Types... */
    public static String getEpcType( String epc ) throws EpcFormatException {
        // A null epc throws NullPointerException here, not EpcFormatException.
        if (!epc.startsWith("urn:epc:id:") && !epc.startsWith("urn:epc:class:")) {
            throw new EpcFormatException( "Invalid 'pure identity' EPC format: must start with \"urn:epc:id:\"" );
        }
        // "urn:epc:id:sgtin:0614141.812345.6789" loses its 11-character prefix, leaving
        // "sgtin:0614141...", from which the next line returns "sgtin".
        String type = (epc.startsWith("urn:epc:id") ? epc.substring(11) : epc.substring(14));
        // With no colon after the type, indexOf gives -1 and substring throws
        // StringIndexOutOfBoundsException.
        return type.substring(0, type.indexOf(":"));
    }
}
