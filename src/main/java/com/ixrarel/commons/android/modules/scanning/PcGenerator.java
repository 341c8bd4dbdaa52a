/*
 * Builds a 16-bit value from a hex string and returns it as hex. The string's length is rounded up
 * to whole 16-bit words, that count fills the top 5 bits, and the remaining 11 bits are zero.
 * generatePc does all the work, and the private helpers only convert through BigInteger.
 */
package com.ixrarel.commons.android.modules.scanning;

import android.util.Log;

import com.annimon.stream.Collectors;
import com.annimon.stream.IntStream;
import com.ixrarel.commons.android.DebugTag;

import java.math.BigInteger;

public class PcGenerator {
    private static final String TAG = DebugTag.buildTag(PcGenerator.class);

    public static String generatePc(String epc) {
        Log.d(TAG,  "generatePC: hex: " + epc);
        // Four hex digits make one 16-bit word, rounded up: 24 digits give 6 words and 25 give 7.
        int words = epc.length()/4 + (epc.length()%4 > 0 ? 1 : 0);
        Log.d(TAG,  "generatePC: words: " + words);

        String wordsBinary = toBinary(words);
        Log.d(TAG,  "generatePC: binary: " + wordsBinary);

        String wordsBinaryPadded = ("0000" + wordsBinary);
        // last 5 characters of the padded binary string
        String first5Bits = wordsBinaryPadded.substring((wordsBinary.length() - 1));
        Log.d(TAG,  "generatePC: binary5Bits: " + first5Bits);

        String remamingBits = IntStream.range(0,11).mapToObj(i -> zeroWordBits(i)).collect(Collectors.joining(""));

        String pcBitsGeneral = first5Bits + remamingBits;
        Log.d(TAG,  "generatePC: pcBits: " + pcBitsGeneral);

        // BigInteger drops leading zeros and prints lowercase. So 6 words give '3000', 1 word
        // gives '800' rather than '0800', and an empty epc gives '0'.
        String pc = toHex(pcBitsGeneral);

        Log.d(TAG,  "generatePC: pc: " + pc);
        return pc;
    }

    private static String toBinary(Integer number) {
        return new BigInteger(number.toString()).toString(2);
    }

    private static String toHex(String binNumber) {
        return new BigInteger(binNumber, 2).toString(16);
    }

    private static String zeroWordBits(int i) {
        return "0";
    }
}
