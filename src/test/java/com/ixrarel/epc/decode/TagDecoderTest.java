/*
 * Plain JUnit tests of TagDecoder, without Robolectric. Tables of input and expected output run
 * through decode, which accepts binary hex, EPC URIs, element strings and the MFR form, and
 * through the format-specific entry points. Each assertion passes the input as its message, so a
 * failure names the row. Further tests check the rejected inputs and the helpers PrefixLookup and
 * EpcPatterns.
 */
package com.ixrarel.epc.decode;

import com.ixrarel.epc.core.exception.EpcFormatException;
import com.ixrarel.epc.core.exception.UnknownTagException;
import com.ixrarel.epc.core.tag.EpcTag;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class TagDecoderTest {

    /** Each binary header: hex (filter 0) -> class, pure identity; the URI encodes back to the same hex. */
    @Test
    public void hexDecodesAndRoundTripsThroughUri() throws Exception {
        // Each row holds the hex input, the expected simple class name and the expected pure
        // identity URI.
        String[][] rows = {
                {"3014257BF7194E4000001A85", "SgtinTag", "urn:epc:id:sgtin:0614141.812345.6789"},
                {"3614257BF7194E70E25F8C000000000000000000000000000000", "SgtinTag", "urn:epc:id:sgtin:0614141.812345.ab%2Fc"},
                {"3114257BF4499602D2000000", "SsccTag", "urn:epc:id:sscc:0614141.1234567890"},
                {"3214257BF460720000000190", "SglnTag", "urn:epc:id:sgln:0614141.12345.400"},
                {"3914257BF4607305880000000000000000000000000000000000", "SglnTag", "urn:epc:id:sgln:0614141.12345.A1"},
                {"3314257BF40C0E4000000190", "GraiTag", "urn:epc:id:grai:0614141.12345.400"},
                {"3714257BF40C0E60B100000000000000000000000000", "GraiTag", "urn:epc:id:grai:0614141.12345.A1"},
                {"3414257BF400000000BC6038", "GiaiTag", "urn:epc:id:giai:0614141.12345400"},
                {"3814257BF60C25AC590000000000000000000000000000000000", "GiaiTag", "urn:epc:id:giai:0614141.AB-12"},
                {"2D14257BF4499602D2000000", "GsrnTag", "urn:epc:id:gsrn:0614141.1234567890"},
                {"3B020CF5E76C9047759AD00373DC7602E7200000", "AdiTag", "urn:epc:id:adi:35962.PQ7VZ4.M37GXB92"},
        };
        for (String[] row : rows) {
            EpcTag tag = TagDecoder.decode(row[0]);
            assertEquals(row[0], row[1], tag.getClass().getSimpleName());
            assertEquals(row[0], row[2], tag.getPureIdentity());
            // Encoding the decoded URI again must give back the same hex; this holds for these
            // rows, whose filter is 0.
            assertEquals(row[0], TagDecoder.decodeEpc(tag.getPureIdentity()).getHexa());
        }
    }

    /** Each URI scheme -> its element string (or MFR form); BIC has none. */
    @Test
    public void uriDecodes() throws Exception {
        // Each row holds a URI and its expected getAi text; the BIC row expects null.
        String[][] rows = {
                {"urn:epc:id:sgtin:0614141.812345.6789", "(01)80614141123458(21)6789"},
                {"urn:epc:id:sscc:0614141.1234567890", "(00)106141412345678908"},
                {"urn:epc:id:sgln:0614141.12345.0", "(414)0614141123452"},
                {"urn:epc:id:grai:0614141.12345.400", "(8003)00614141123452400"},
                {"urn:epc:id:giai:0614141.12345400", "(8004)061414112345400"},
                {"urn:epc:id:gsrn:0614141.1234567890", "(8018)061414112345678902"},
                {"urn:epc:id:gsin:0614141.123456789", "(402)06141411234567890"},
                {"urn:epc:id:adi:2S194..%23A1", "*MFR 2S194/PNO /SER #A1*"},
                {"urn:epc:id:bic:CSQU3054383", null},
        };
        for (String[] row : rows) {
            assertEquals(row[0], row[1], TagDecoder.decode(row[0]).getAi());
        }
    }

    /** Element strings with and without parentheses, and the MFR form -> pure identity. */
    @Test
    public void aiAndMfrDecode() throws Exception {
        // Spaces and parentheses are optional; a GTIN without a serial gives an idpat URI ending
        // in '*'.
        String[][] rows = {
                {"(01) 80614141123458 (21) 6789", "urn:epc:id:sgtin:0614141.812345.6789"},
                {"0180614141123458216789", "urn:epc:id:sgtin:0614141.812345.6789"},
                {"(01)80614141123458", "urn:epc:idpat:sgtin:0614141.812345.*"},
                {"00106141412345678908", "urn:epc:id:sscc:0614141.1234567890"},
                {"(414)0614141123452(254)400", "urn:epc:id:sgln:0614141.12345.400"},
                {"(8003)00614141123452400", "urn:epc:id:grai:0614141.12345.400"},
                {"(8004)061414112345400", "urn:epc:id:giai:0614141.12345400"},
                {"(8018)061414112345678902", "urn:epc:id:gsrn:0614141.1234567890"},
                {"(402)06141411234567890", "urn:epc:id:gsin:0614141.123456789"},
                {"*MFR 2S194 /PNO 12345ABC /SER 1000*", "urn:epc:id:adi:2S194.12345ABC.1000"},
        };
        for (String[] row : rows) {
            assertEquals(row[0], row[1], TagDecoder.decode(row[0]).getPureIdentity());
        }
    }

    @Test
    public void rejectsBadInput() {
        // An unknown header, a URI missing its serial, a non-URN link and an MFR text without its
        // enclosing asterisks are each rejected, with the exception type shown.
        assertThrows(UnknownTagException.class, () -> TagDecoder.decodeHexa("FF14257BF7194E4000001A85"));
        assertThrows(EpcFormatException.class, () -> TagDecoder.decodeEpc("urn:epc:id:sgtin:0614141.812345"));
        assertThrows(EpcFormatException.class, () -> TagDecoder.decodeEpc("https://id.example.com/sgtin/1.2"));
        assertThrows(UnknownTagException.class, () -> TagDecoder.decodeMfr("MFR 2S194/PNO 12345ABC/SER 1000"));
        // wrong check digit, then a company prefix missing from PrefixTable
        assertThrows(UnknownTagException.class, () -> TagDecoder.decodeAi("(01)80614141123459(21)6789"));
        assertThrows(UnknownTagException.class, () -> TagDecoder.decodeAi("(01)81234567123451(21)6789"));
    }

    @Test
    public void lookupTakesLongestKnownPrefix() {
        // The answer is a digit count: 7 matches the 0614141 prefix used in the rows above.
        assertEquals(7, PrefixLookup.lookupPrefix("06141411234"));
    }

    @Test
    public void epcTypeAlsoReadsClassUris() throws Exception {
        // getEpcType also reads urn:epc:class URIs, not only urn:epc:id ones.
        assertEquals("lgtin", EpcPatterns.getEpcType("urn:epc:class:lgtin:4012345.012345.998877"));
    }
}
