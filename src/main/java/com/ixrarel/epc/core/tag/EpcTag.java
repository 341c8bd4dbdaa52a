package com.ixrarel.epc.core.tag;

import com.ixrarel.epc.core.exception.EpcFormatException;
import com.ixrarel.epc.core.exception.UnknownTagException;
import com.ixrarel.epc.decode.PrefixLookup;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A decoded EPC (GS1 EPC Tag Data Standard): the parts of the pure identity URI
 * urn:epc:id:scheme:prefix[.ref][.serial], read from and written to the binary encoding (hex),
 * the URI and the GS1 element string. Subclasses give their scheme's figures; the partition
 * table and the conversions are shared here. Values read from a URI or an element string get
 * filter value 0.
 */
public abstract class EpcTag {

    /** Company prefix bits by partition value; the company prefix has 12 - partition digits. */
    private static final int[] PREFIX_BITS = {40, 37, 34, 30, 27, 24, 20};
    /** Length of each AI used without parentheses; 0: variable, runs to a GS character or the end. */
    private static final Map<String, Integer> AI_LENGTHS = new HashMap<>();
    private static final char GS = '\u001D';

    static {
        for (String ai : "00:18 01:14 402:17 414:13 8018:18 21:0 254:0 8003:0 8004:0".split(" ")) {
            AI_LENGTHS.put(ai.split(":")[0], Integer.valueOf(ai.split(":")[1]));
        }
    }

    private final String scheme;
    private final int digits;
    private final boolean hasSerial;
    private final String keyAi;
    private final String serialAi;
    private final String header96;
    private final String headerLong;
    private final int longBits;
    private final int refBits;

    protected String prefix;
    protected String ref;
    protected String serial;
    protected int filter;
    /** Header read by fromHex; getHexa then keeps that encoding. */
    protected String header;
    protected String rawValue;

    /**
     * @param scheme     URI scheme name, e.g. "sgtin"
     * @param digits     digits of company prefix + reference together (0: no reference part)
     * @param hasSerial  whether the URI ends with a serial (or extension / asset reference) part
     * @param keyAi      AI of the GS1 key, e.g. "01" (null: no element string)
     * @param serialAi   AI of the serial, "" when the serial follows the key, null when none
     * @param header96   hex header of the 96-bit encoding (null: no binary encoding)
     * @param headerLong hex header of the encoding with a 7-bit character serial (null: none)
     * @param longBits   bit length of that encoding
     * @param refBits    bits of company prefix + reference in the binary encodings
     */
    protected EpcTag(String scheme, int digits, boolean hasSerial, String keyAi, String serialAi,
                     String header96, String headerLong, int longBits, int refBits) {
        this.scheme = scheme;
        this.digits = digits;
        this.hasSerial = hasSerial;
        this.keyAi = keyAi;
        this.serialAi = serialAi;
        this.header96 = header96;
        this.headerLong = headerLong;
        this.longBits = longBits;
        this.refBits = refBits;
    }

    public EpcTag fromHex(String hex) throws UnknownTagException {
        String h = hex.substring(0, 2).toUpperCase();
        int size = h.equals(header96) ? 96 : h.equals(headerLong) ? longBits : -1;
        if (size < 0 || !hex.matches("[0-9A-Fa-f]+") || hex.length() * 4 < size) {
            throw new UnknownTagException("Not a " + scheme + " hex value: " + hex);
        }
        String bits = bits(hex);
        filter = num(bits, 8, 3).intValue();
        int p = num(bits, 11, 3).intValue();
        if (p > 6) {
            throw new UnknownTagException("Bad partition in " + hex);
        }
        int pb = PREFIX_BITS[p];
        int rb = digits > 0 ? refBits - pb : 0;
        int at = 14 + pb + rb;
        prefix = pad(num(bits, 14, pb), 12 - p);
        ref = digits > 0 ? pad(num(bits, 14 + pb, rb), digits - 12 + p) : null;
        if (hasSerial) {
            serial = size == 96 ? num(bits, at, 96 - at).toString() : chars(bits, at, size - at, 7);
        }
        validate();
        header = h;
        rawValue = hex;
        return this;
    }

    public EpcTag fromEpcUri(String uri) throws UnknownTagException, EpcFormatException {
        String head = "urn:epc:id:" + scheme + ":";
        String[] parts = uri.startsWith(head) ? uri.substring(head.length()).split("\\.", -1) : new String[0];
        if (parts.length != 1 + (hasRef() ? 1 : 0) + (hasSerial ? 1 : 0)) {
            throw new EpcFormatException("Invalid " + scheme + " URI: " + uri);
        }
        prefix = unescape(parts[0]);
        ref = hasRef() ? unescape(parts[1]) : null;
        serial = hasSerial ? unescape(parts[parts.length - 1]) : null;
        validate();
        rawValue = uri;
        return this;
    }

    public EpcTag fromAi(String ai) throws UnknownTagException {
        Map<String, String> fields = elementString(ai);
        String key = fields.get(keyAi);
        if (key == null) {
            throw new UnknownTagException("No (" + keyAi + ") in " + ai);
        }
        readKey(key);
        if (serialAi != null && fields.containsKey(serialAi)) {
            serial = fields.get(serialAi);
        }
        validate();
        rawValue = ai;
        return this;
    }

    public EpcTag fromMfrParts(String mfr, String pno, String ser) throws UnknownTagException {
        throw new UnknownTagException(scheme + " has no MFR form");
    }

    /** Checks the parts against the scheme: digit counts of a GS1 key, a serial present. */
    public void validate() throws UnknownTagException {
        if (prefix == null || !prefix.matches("\\d{6,12}")
                || (digits > 0 && !ref.matches("\\d{" + (digits - prefix.length()) + "}"))
                || (hasSerial && (serial == null || serial.isEmpty()))) {
            throw new UnknownTagException("Invalid " + scheme + ": " + prefix + "." + ref + "." + serial);
        }
    }

    public String getPureIdentity() {
        return "urn:epc:id:" + scheme + ":" + escape(prefix) + (hasRef() ? "." + escape(ref) : "")
                + (hasSerial ? "." + escape(serial) : "");
    }

    /** The EPC shown for the tag: its pure identity URI. */
    public String getEpc() {
        return getPureIdentity();
    }

    /** The value stored and pushed for the tag: its pure identity URI. */
    public String toCodeString() {
        return getPureIdentity();
    }

    /** The text the tag was decoded from. */
    public String getRawValue() {
        return rawValue;
    }

    /** GS1 element string, e.g. (01)80614141123458(21)6789; null when the scheme has none. */
    public String getAi() {
        if (keyAi == null) {
            return null;
        }
        return "(" + keyAi + ")" + gs1Key()
                + (serialAi == null ? "" : serialAi.isEmpty() ? serial : "(" + serialAi + ")" + serial);
    }

    /**
     * Binary encoding as upper-case hex: the one read by fromHex, otherwise the 96-bit one when
     * the serial fits, else the one with a character serial. Null when no encoding holds the tag.
     */
    public String getHexa() {
        if (header != null) {
            return encode(header);
        }
        String hex = encode(header96);
        return hex != null || headerLong == null ? hex : encode(headerLong);
    }

    protected boolean hasRef() {
        return digits > 0;
    }

    /** Keys of AI 00 and 01 start with the first digit of the reference (extension / indicator). */
    private boolean indicatorFirst() {
        return "00".equals(keyAi) || "01".equals(keyAi);
    }

    /** The GS1 key with its check digit, e.g. 80614141123458 for sgtin 0614141.812345. */
    protected String gs1Key() {
        String body = indicatorFirst() ? ref.charAt(0) + prefix + ref.substring(1) : prefix + ref;
        return body + checkDigit(body);
    }

    /** Splits a GS1 key into company prefix and reference; the prefix length comes from PrefixTable. */
    protected void readKey(String key) throws UnknownTagException {
        String body = key.substring(0, key.length() - 1);
        if (!key.matches("\\d{" + (digits + 1) + "}") || checkDigit(body) != key.charAt(digits)) {
            throw new UnknownTagException("Invalid GS1 key: " + key);
        }
        String rest = indicatorFirst() ? body.substring(1) : body;
        int length = companyPrefixLength(rest);
        prefix = rest.substring(0, length);
        ref = (indicatorFirst() ? body.substring(0, 1) : "") + rest.substring(length);
    }

    protected static int companyPrefixLength(String digits) throws UnknownTagException {
        int length = PrefixLookup.lookupPrefix(digits);
        if (length < 6 || length > Math.min(12, digits.length())) {
            throw new UnknownTagException("Unknown company prefix in " + digits);
        }
        return length;
    }

    private String encode(String h) {
        if (h == null) {
            return null;
        }
        int size = h.equals(headerLong) ? longBits : 96;
        int p = 12 - prefix.length();
        StringBuilder b = new StringBuilder();
        try {
            put(b, Integer.parseInt(h, 16), 8);
            put(b, filter, 3);
            put(b, p, 3);
            put(b, new BigInteger(prefix), PREFIX_BITS[p]);
            if (digits > 0) {
                put(b, ref.isEmpty() ? BigInteger.ZERO : new BigInteger(ref), refBits - PREFIX_BITS[p]);
            }
            if (hasSerial && size == 96) {
                if (!serial.matches("0|[1-9]\\d*")) {
                    return null;
                }
                put(b, new BigInteger(serial), size - b.length());
            } else if (hasSerial) {
                putChars(b, serial, 7);
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        return b.length() > size ? null : hex(b, size);
    }

    static void put(StringBuilder b, long value, int width) {
        put(b, BigInteger.valueOf(value), width);
    }

    static void put(StringBuilder b, BigInteger value, int width) {
        String s = value.toString(2);
        if (s.length() > width) {
            throw new IllegalArgumentException(value + " needs more than " + width + " bits");
        }
        for (int i = s.length(); i < width; i++) {
            b.append('0');
        }
        b.append(s);
    }

    /** Appends 7-bit ASCII or 6-bit (ASCII & 0x3F) characters. */
    static void putChars(StringBuilder b, String s, int width) {
        for (char c : s.toCharArray()) {
            if (c == 0 || c > 127) {
                throw new IllegalArgumentException("Cannot encode " + s);
            }
            put(b, width == 6 ? c & 0x3F : c, width);
        }
    }

    /** Pads with zeros to size bits, then to whole 16-bit words, and returns upper-case hex. */
    static String hex(StringBuilder b, int size) {
        while (b.length() < size || b.length() % 16 != 0) {
            b.append('0');
        }
        return new BigInteger("1" + b, 2).toString(16).substring(1).toUpperCase();
    }

    static String bits(String hex) throws UnknownTagException {
        if (!hex.matches("[0-9A-Fa-f]+")) {
            throw new UnknownTagException("Not hex: " + hex);
        }
        return new BigInteger("1" + hex, 16).toString(2).substring(1);
    }

    static BigInteger num(String bits, int at, int n) {
        return n == 0 ? BigInteger.ZERO : new BigInteger(bits.substring(at, at + n), 2);
    }

    /** Reads width-bit characters up to an all-zero one or the end of the n bits. */
    static String chars(String bits, int at, int n, int width) {
        StringBuilder s = new StringBuilder();
        for (int i = at; i + width <= at + n; i += width) {
            int c = num(bits, i, width).intValue();
            if (c == 0) {
                break;
            }
            s.append((char) (width == 6 && c < 32 ? c | 64 : c));
        }
        return s.toString();
    }

    private static String pad(BigInteger value, int length) throws UnknownTagException {
        String s = value.signum() == 0 && length == 0 ? "" : value.toString();
        if (s.length() > length) {
            throw new UnknownTagException(value + " has more than " + length + " digits");
        }
        StringBuilder b = new StringBuilder();
        for (int i = s.length(); i < length; i++) {
            b.append('0');
        }
        return b.append(s).toString();
    }

    static char checkDigit(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            sum += (digits.charAt(digits.length() - 1 - i) - '0') * (i % 2 == 0 ? 3 : 1);
        }
        return (char) ('0' + (10 - sum % 10) % 10);
    }

    /** URI escapes of the Tag Data Standard for characters a URI part cannot hold. */
    static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            b.append("\"%&/<>?#".indexOf(c) >= 0 ? String.format("%%%02X", (int) c) : String.valueOf(c));
        }
        return b.toString();
    }

    static String unescape(String s) {
        Matcher m = Pattern.compile("%([0-9A-Fa-f]{2})").matcher(s);
        StringBuffer b = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(b, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        }
        return m.appendTail(b).toString();
    }

    /** Reads "(01)...(21)..." or, without parentheses, AIs of known length; AI -> value. */
    private static Map<String, String> elementString(String s) throws UnknownTagException {
        Map<String, String> fields = new HashMap<>();
        int end = 0;
        if (s.startsWith("(")) {
            Matcher m = Pattern.compile("\\((\\d{2,4})\\)([^(]+)").matcher(s);
            while (m.find() && m.start() == end) {
                fields.put(m.group(1), m.group(2));
                end = m.end();
            }
        } else {
            while (end < s.length()) {
                String ai = null;
                for (String known : AI_LENGTHS.keySet()) {
                    ai = s.startsWith(known, end) ? known : ai;
                }
                if (ai == null) {
                    break;
                }
                int from = end + ai.length();
                int gs = s.indexOf(GS, from);
                int to = AI_LENGTHS.get(ai) > 0 ? from + AI_LENGTHS.get(ai) : gs < 0 ? s.length() : gs;
                if (to > s.length()) {
                    break;
                }
                fields.put(ai, s.substring(from, to));
                end = to < s.length() && s.charAt(to) == GS ? to + 1 : to;
            }
        }
        if (end != s.length()) {
            throw new UnknownTagException("Bad GS1 element string: " + s);
        }
        return fields;
    }
}
