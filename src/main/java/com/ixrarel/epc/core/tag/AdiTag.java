package com.ixrarel.epc.core.tag;

import com.ixrarel.epc.core.exception.UnknownTagException;

/**
 * Aerospace and defense identifier: urn:epc:id:adi:CAGE.PNO.SER ('/' and '#' escaped as %2F and
 * %23), text form *MFR CAGE/PNO part/SER serial*, ADI-var (header 3B, 6-bit characters).
 */
public class AdiTag extends EpcTag {

    public AdiTag() {
        super("adi", 0, true, null, null, null, null, 0, 0);
    }

    @Override
    protected boolean hasRef() {
        return true;
    }

    @Override
    public EpcTag fromHex(String hex) throws UnknownTagException {
        String bits = bits(hex);
        if (!hex.substring(0, 2).equalsIgnoreCase("3B") || bits.length() < 50) {
            throw new UnknownTagException("Not an adi hex value: " + hex);
        }
        filter = num(bits, 8, 6).intValue();
        // A five-character CAGE code is led by a space.
        prefix = chars(bits, 14, 36, 6).trim();
        ref = chars(bits, 50, bits.length() - 50, 6);
        int at = 50 + 6 * (ref.length() + 1);
        serial = at < bits.length() ? chars(bits, at, bits.length() - at, 6) : null;
        validate();
        header = "3B";
        rawValue = hex;
        return this;
    }

    /** Parts of the "*MFR .../PNO .../SER ...*" form; a missing part number is empty. */
    @Override
    public EpcTag fromMfrParts(String mfr, String pno, String ser) {
        prefix = mfr == null ? null : mfr.trim();
        ref = pno == null ? "" : pno.trim();
        serial = ser == null ? null : ser.trim();
        rawValue = getAi();
        return this;
    }

    @Override
    public void validate() throws UnknownTagException {
        if (prefix == null || !prefix.matches("[A-HJ-NP-Z0-9]{5,6}") || !ref.matches("[A-Z0-9/-]{0,32}")
                || serial == null || !serial.matches("#?[A-Z0-9/-]{1,29}")) {
            throw new UnknownTagException("Invalid adi: " + prefix + "." + ref + "." + serial);
        }
    }

    /** The text form, e.g. *MFR 2S194/PNO 12345ABC/SER 1000*. */
    @Override
    public String getAi() {
        return "*MFR " + prefix + "/PNO " + ref + "/SER " + serial + "*";
    }

    @Override
    public String getHexa() {
        StringBuilder b = new StringBuilder();
        try {
            put(b, 0x3B, 8);
            put(b, filter, 6);
            putChars(b, (prefix.length() == 5 ? " " : "") + prefix, 6);
            putChars(b, ref, 6);
            put(b, 0, 6);
            putChars(b, serial, 6);
            put(b, 0, 6);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return hex(b, 0);
    }
}
