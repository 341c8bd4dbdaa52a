/*
 * Stand-in for the GENERIC reader module (mod_scanning_generic, not in this repository): a plain RFID and barcode reader
 * under the class name ScannerModuleLoader creates by reflection, on the host's class path only (not in the app).
 * What is in its field is the run's input: FIELD holds the tags in range, each by the EPC (hex) it was first put in
 * range with (its identity, like a TID) and its strength; the host sets it (AppStart `tags`, tests through inRange).
 * The trigger key (TRIGGER) reads on press: START_SCANNING, one SCAN per tag in range (RFID mode) or of the strongest
 * one (barcode mode), STOP_SCANNING on release. Each tag keeps its memory banks in TAGS: writes (ACCESS_PWD, EPC_PC from
 * PcGenerator, EPC) and locks need the tag's access password once it is not 00000000, and reads return what is there.
 */
package com.ixrarel.submodules.mod_scanning_generic;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;

import com.ixrarel.commons.android.modules.scanning.MemoryBank;
import com.ixrarel.commons.android.modules.scanning.PcGenerator;
import com.ixrarel.commons.android.modules.scanning.ScanItem;
import com.ixrarel.commons.android.modules.scanning.ScanListener;
import com.ixrarel.commons.android.modules.scanning.ScannerConfig;
import com.ixrarel.commons.android.modules.scanning.support.ActionBuilder;
import com.ixrarel.commons.android.modules.scanning.support.BooleanPairListener;
import com.ixrarel.commons.android.modules.scanning.support.ConfigBuilder;
import com.ixrarel.commons.android.modules.scanning.support.FullConfigBuilder;
import com.ixrarel.commons.android.modules.scanning.support.ScannedTag;
import com.ixrarel.commons.android.modules.scanning.support.StatusListener;
import com.ixrarel.commons.android.modules.scanning.support.StringResultListener;
import com.ixrarel.commons.android.modules.scanning.support.TagSetListener;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GenericScanner implements ScannerConfig {

    public static final int TRIGGER = KeyEvent.KEYCODE_BUTTON_R1;
    /** Tags in range: identity (first EPC, hex) -> strength (RSSI). */
    public static final Map<String, Float> FIELD = new LinkedHashMap<>();
    /** Memory of every tag put in range, by identity. */
    public static final Map<String, Tag> TAGS = new HashMap<>();

    public static final class Tag {
        public final Map<MemoryBank, String> memory = new EnumMap<>(MemoryBank.class);
        public final Set<MemoryBank> locked = EnumSet.noneOf(MemoryBank.class);
        String seenAs;
    }

    /** Sets what is in range, from "EPC:strength" words. */
    public static void inRange(String... words) {
        FIELD.clear();
        for (String word : String.join(" ", words).trim().split("\\s+")) {
            if (word.isEmpty()) continue;
            String[] epcStrength = word.split(":");
            FIELD.put(epcStrength[0], epcStrength.length > 1 ? Float.parseFloat(epcStrength[1]) : -50f);
        }
    }

    private ScanListener stateListener, scanListener;
    private final List<ScanListener> listeners = new ArrayList<>();
    private boolean rfid = true, scanning;
    private int power = 100;

    private static Tag tag(String identity) {
        Tag tag = TAGS.get(identity);
        if (tag == null) {
            tag = new Tag();
            tag.memory.put(MemoryBank.ACCESS_PWD, "00000000");
            tag.memory.put(MemoryBank.EPC, identity);
            tag.memory.put(MemoryBank.EPC_PC, PcGenerator.generatePc(identity));
            TAGS.put(identity, tag);
        }
        tag.seenAs = tag.memory.get(MemoryBank.EPC);
        return tag;
    }

    /** The tag in range known as this EPC now or at the last inventory; null if none or the password is wrong. */
    private static Tag access(String epc, String password) {
        for (String identity : FIELD.keySet()) {
            Tag tag = TAGS.get(identity);
            if (tag != null && (epc.equalsIgnoreCase(tag.seenAs) || epc.equalsIgnoreCase(tag.memory.get(MemoryBank.EPC)))) {
                String pwd = tag.memory.get(MemoryBank.ACCESS_PWD);
                return pwd.equals("00000000") || pwd.equals(password) ? tag : null;
            }
        }
        return null;
    }

    private void emit(ScanListener.ScanEvent event, String epc, boolean state) {
        if (scanListener != null) scanListener.notify(event, epc, state);
        for (ScanListener listener : new ArrayList<>(listeners)) listener.notify(event, epc, state);
    }

    @Override public void initialize(Context context) { }

    @Override
    public void initWithListener(Context context, ScanListener listener) {
        stateListener = listener;
        listener.notify(ScanListener.ScanEvent.READY, null, true);
    }

    @Override
    public void addTagSetListener(TagSetListener listener) {
        Set<ScannedTag> found = new HashSet<>();
        for (Map.Entry<String, Float> inRange : FIELD.entrySet()) {
            ScannedTag scanned = new ScannedTag();
            scanned.setLabel(tag(inRange.getKey()).seenAs);
            scanned.setStrength(inRange.getValue());
            found.add(scanned);
        }
        listener.result(found);
    }

    @Override public void addScanListener(ScanListener listener) { listeners.add(listener); }
    @Override public void removeScanListener(ScanListener listener) { listeners.remove(listener); }
    @Override public boolean isReady() { return true; }
    @Override public boolean isKeySupported(int keyCode) { return keyCode == TRIGGER; }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isKeySupported(keyCode) || scanning) return false;
        scanning = true;
        emit(ScanListener.ScanEvent.START_SCANNING, null, true);
        String strongest = null;
        for (String identity : FIELD.keySet()) {
            if (rfid) emit(ScanListener.ScanEvent.SCAN, tag(identity).seenAs, true);
            if (strongest == null || FIELD.get(identity) > FIELD.get(strongest)) strongest = identity;
        }
        if (!rfid && strongest != null) emit(ScanListener.ScanEvent.SCAN, tag(strongest).seenAs, false);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!isKeySupported(keyCode)) return false;
        stopScan();
        return true;
    }

    @Override public boolean isScanning() { return scanning; }
    @Override public boolean isConnected() { return true; }
    @Override public Integer getBatteryLevel() { return 100; }

    @Override
    public void stopScan() {
        if (!scanning) return;
        scanning = false;
        emit(ScanListener.ScanEvent.STOP_SCANNING, null, false);
    }

    @Override public void resetScanner() { }
    @Override public void release() { listeners.clear(); scanListener = null; }
    @Override public List<ScanItem> getScanItems() { return new ArrayList<>(); }

    /** Write: bank, title = value, message = access password, footer = the tag's EPC. */
    @Override
    public void onScanSettings(FullConfigBuilder builder, StatusListener listener) {
        Tag tag = access(builder.footer, builder.message);
        if (tag == null) {
            listener.onResult(false, null, "tag not found or wrong access password");
            return;
        }
        tag.memory.put(builder.callback, builder.callback == MemoryBank.EPC_PC ? PcGenerator.generatePc(builder.title) : builder.title);
        listener.onResult(true, builder.title, null);
    }

    /** Lock: bank, title = access password, message = the tag's EPC. */
    @Override
    public void onScanRequest(ConfigBuilder builder, BooleanPairListener listener) {
        Tag tag = access(builder.message, builder.title);
        if (tag != null) tag.locked.add(builder.callback);
        listener.onResult(tag != null, tag != null);
    }

    /** Read of a bank of the strongest tag in range. */
    @Override
    public void onModuleStatus(ActionBuilder builder, StringResultListener listener) {
        String strongest = null;
        for (String identity : FIELD.keySet()) {
            if (strongest == null || FIELD.get(identity) > FIELD.get(strongest)) strongest = identity;
        }
        if (strongest == null) {
            listener.onResult(false, null, "no tag in range");
        } else {
            listener.onResult(true, tag(strongest).memory.get(builder.callback), null);
        }
    }

    @Override public boolean canRead() { return true; }
    @Override public boolean canWrite() { return true; }
    @Override public boolean hasRfid() { return true; }
    @Override public boolean hasBarcode() { return true; }

    @Override
    public void enableRfid(ScanListener listener) {
        rfid = true;
        scanListener = listener;
    }

    @Override
    public void enableBarcode(ScanListener listener) {
        rfid = false;
        scanListener = listener;
    }

    @Override public Integer getPower() { return power; }
    @Override public void setPower(int power) { this.power = power; }

    @Override
    public void restart(Activity activity) {
        stopScan();
        if (stateListener != null) stateListener.notify(ScanListener.ScanEvent.READY, null, true);
    }
}
