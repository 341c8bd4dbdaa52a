/*
 * A builder-style wrapper over DialogBuilder: each setter passes its value to the builder and
 * returns this, so calls can be chained. Show returns the AlertDialog that the builder shows.
 */
package com.ixrarel.commons.android.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

/**
 * A list dialog to pick one DialogItem; picking closes it and tells the listener.
 */
public class SelectDialog {
    private final DialogBuilder builder;

    public SelectDialog(Activity activity) {
        builder = new DialogBuilder(activity);
    }

    public SelectDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public SelectDialog setTitle(int resId) {
        builder.setTitle(resId);
        return this;
    }

    public SelectDialog setItems(List<DialogItem> items) {
        builder.addItems(items);
        return this;
    }

    public SelectDialog setOnItemSelectedListener(OnItemSelectedListener listener) {
        // The method reference adapts OnItemSelectedListener to the listener type that
        // DialogBuilder.setItemListener expects, so callers never deal with the builder's own
        // type.
        builder.setItemListener(listener::onItemSelected);
        return this;
    }

    public AlertDialog show() {
        return builder.show();
    }

    public interface OnItemSelectedListener {
        void onItemSelected(DialogItem item);
    }
}
