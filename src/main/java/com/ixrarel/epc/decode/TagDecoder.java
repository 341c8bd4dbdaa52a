/*
 * Turns one text value into an EpcTag by recognising it as a hex-encoded tag, a GS1
 * application-identifier string, an EPC pure-identity URN or a "*MFR ...*" string. Each decoder
 * reads a short key from the text, picks a tag class from it and hands the trimmed text to that
 * class's matching parser. decode tries them in that order and moves on whenever one throws, so
 * the first that succeeds decides the result.
 */
package com.ixrarel.epc.decode;

import com.ixrarel.epc.core.tag.AdiTag;
import com.ixrarel.epc.core.tag.BicTag;
import com.ixrarel.epc.core.tag.EpcTag;
import com.ixrarel.epc.core.tag.GiaiTag;
import com.ixrarel.epc.core.tag.GraiTag;
import com.ixrarel.epc.core.tag.GsinTag;
import com.ixrarel.epc.core.tag.GsrnTag;
import com.ixrarel.epc.core.tag.GtinTag;
import com.ixrarel.epc.core.tag.SglnTag;
import com.ixrarel.epc.core.tag.SgtinTag;
import com.ixrarel.epc.core.tag.SsccTag;
import com.ixrarel.epc.core.exception.EpcFormatException;
import com.ixrarel.epc.core.exception.UnknownTagException;

public class TagDecoder {

    /**
     * Every exception, including StringIndexOutOfBoundsException on short input, passes control to
     * the next decoder; null fails all four at trim and ends as UnknownTagException.
     */
    public static EpcTag decode(String column) throws UnknownTagException {
    	EpcTag tag = null;
        try {
        	// Because hex goes first, text starting with a mapped header such as "30" is read as
        	// an AI string only if fromHex throws.
        	tag =  TagDecoder.decodeHexa(column);
        } catch (Exception e) {
        	try {
	        	tag =  TagDecoder.decodeAi(column);
	        } catch (Exception e2) {
	        	try {
		        	tag =  TagDecoder.decodeEpc(column);
		        } catch (Exception e3) {
		        	try {
			        	tag =  TagDecoder.decodeMfr(column);
			        } catch (Exception e4) {
			        	throw new UnknownTagException(String.format("Unknown Tag with data : %s ", column ));
			        }
		        }
	        }
        }
        return tag;

    }
    
    
    public static EpcTag decodeHexa(String column) throws UnknownTagException {
    	EpcTag tag = null;
		column = column.trim();
		// The first byte of the hex encoding selects the tag scheme
		String epcHeader = column.substring(0,2);
        // The match is case-sensitive, so "3b" reaches default even though "3B" is mapped.
        switch (epcHeader) {
            case "30": tag = new SgtinTag(); break;
            case "31": tag = new SsccTag(); break;
            case "32": tag = new SglnTag(); break;
            case "33": tag = new GraiTag(); break;
            case "34": tag = new GiaiTag(); break;
            case "36": tag = new SgtinTag(); break;
            case "37": tag = new GraiTag(); break;
            case "38": tag = new GiaiTag(); break;
            case "39": tag = new SglnTag(); break;
            case "3B": tag = new AdiTag(); break;
            case "2D": tag = new GsrnTag(); break;
            default:
            	throw new UnknownTagException(String.format("Unknown Tag with HEXA header : %s ", epcHeader));		
        }
        return tag.fromHex(column);

    }
    
    public static EpcTag decodeEpc(String column) throws UnknownTagException, EpcFormatException {
    	EpcTag tag = null;
    	column = column.trim();
        String epcType = EpcPatterns.getEpcType(column);
        // Only "sgln" is mapped, so a gln type reaches default.
        switch (epcType) {
            case "sscc": tag = new SsccTag(); break;
            case "grai": tag = new GraiTag(); break;
            case "giai": tag = new GiaiTag(); break;
            case "gsrn": tag = new GsrnTag(); break;
            case "gsin": tag = new GsinTag(); break;
            case "sgtin": tag = new SgtinTag(); break;
            case "sgln": tag = new SglnTag(); break;
            case "adi": tag = new AdiTag(); break;
            case "bic": tag = new BicTag(); break;
            default:
            	throw new UnknownTagException(String.format("Unknown Tag with EPC Type : %s ", epcType));		
        } 
        return tag.fromEpcUri(column);

    }

    public static EpcTag decodeAi(String column) throws UnknownTagException {
    	EpcTag tag = null;
		column = column.trim();
        String aiPrefix = "";
        // Removing all whitespace lets "(01) 0950..." parse like "(01)0950...".
        column = column.replaceAll( "\\s+", "" );
        if ( column.startsWith( "(" ) ) {
        	// With no ")" the end index is -1 and substring throws, which decode treats as a
        	// failed attempt.
        	aiPrefix = column.substring( column.indexOf( "(" ) + 1, column.indexOf( ")" ) );
        } else {
	        // Tests run in this order: "00..." takes 2 characters, "414..." takes 3, "8003..."
	        // takes 4, and "30" is taken by the first test; any other first character leaves the
	        // prefix empty for default.
	        if ( column.matches( "^(0|1|20|21|22|30|9).*" ) ) {
	        	aiPrefix = column.substring( 0, 2 );
	        } else if ( column.matches( "^(2|4).*" ) ) {
	        	aiPrefix = column.substring( 0, 3 );
	        } else if ( column.matches( "^(3|8).*" ) ) {
	        	aiPrefix = column.substring( 0, 4 );
	        }
        }
		
        switch (aiPrefix) {
            case "00": tag = new SsccTag(); break;
            case "01": 
                // The whole text is measured: "01" plus 14 digits is 16 and "(01)" plus 14 digits
                // is 18, both GtinTag; anything longer, such as one with a (21) serial, becomes
                // SgtinTag.
                if ( column.length() > 18 ) {
                    tag = new SgtinTag();
                } else {
                    tag = new GtinTag();
                }
                break;
            case "8003": 
                tag = new GraiTag(); break;
            case "8004": 
                tag = new GiaiTag(); break;
            case "8018": 
                tag = new GsrnTag(); break;
            case "402": 
                tag = new GsinTag(); break;
            case "414": 
                tag = new SglnTag(); break;
            default:
            	throw new UnknownTagException(String.format("Unknown Tag with AI prefix : %s ", aiPrefix));		
        }
        return tag.fromAi(column);

    }
    
    public static EpcTag decodeMfr(String column) throws UnknownTagException {

        column = column.trim();
    	// For example "*MFR ABC12/PNO 555/SER 9*" passes both checks.
    	if ( !column.startsWith( "*MFR " ) || !column.endsWith( "*" ) ) {
    		throw new UnknownTagException(String.format("Unknown Tag with data : %s ", column ));
        }
    	
    	// Dropping the closing "*" keeps it out of the last segment, which would otherwise read
    	// "SER 9*".
    	column = column.substring(0,column.length()-1);
    	
    	String[] code = column.split("/");
    	String mfr = null;
    	String pno = null;
    	String ser = null;
    	
    	// Unknown segments are ignored, a repeated key keeps its last value and a missing one
    	// stays null; SER and SEQ both lose their first four characters, so the example gives
    	// ABC12, 555 and 9.
    	for (String c : code) {
    		if (c.startsWith( "*MFR ")) {
    			mfr = c.substring(5);
    		} else if (c.startsWith( "PNO ")) {
    			pno = c.substring(4);
    		} else if (c.startsWith( "SER ") || c.startsWith( "SEQ")) {
    			ser = c.substring(4);
    		} 
    	}
    	
        EpcTag tag = new AdiTag();
        // Any failure building or validating the tag becomes UnknownTagException, matching how
        // decode reports the other decoders.
        try {
        	tag = tag.fromMfrParts(mfr, pno, ser);
        	tag.validate();
        } catch (Exception e) {
        	throw new UnknownTagException(String.format("Unknown Tag with data : %s ", column ));
        }
        return tag;

    }
}
