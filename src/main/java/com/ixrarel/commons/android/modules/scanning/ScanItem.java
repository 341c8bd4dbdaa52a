/*
 * Base type for one item in a scan list. It holds a type and a text with chainable setters. Its
 * layout, view, lifecycle and loading hooks do nothing, return 0 or return null.
 */
package com.ixrarel.commons.android.modules.scanning;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

public class ScanItem {

    private ItemType type;

    private String text;

    public ItemType getType() {
        return type;
    }

    public ScanItem setType(ItemType type) {
        this.type = type;
        return this;
    }

    public String getText() {
        return text;
    }

    public ScanItem setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * 0 means no layout resource, and createView below also gives no view.
     */
    public int getLayoutRes() {
        return 0;
    }

    public View createView(Context context, LayoutInflater li) {
        return null;
    }

    public void onAttached(Context context) {

    }

    /**
     * This base version never calls the listener, so no ScanData list is delivered.
     */
    public void loadItems(Context context, ItemsListener listener) {

    }

    public void onBind(Context context, ScanData scanData) {
    }

    public void onDetached(Context context) {

    }

    public void onUnbind(Context context, ScanData scanData) {

    }

    public void onDestroy(Context context) {

    }

    public enum ItemType {
        PAIRING, TEXT
    }

    public interface ItemsListener {
        void update(List<ScanData> list);
    }
}
