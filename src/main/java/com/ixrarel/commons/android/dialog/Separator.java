/*
 * A divider row for DialogBuilder; each instance gets a random unique key, and its factory reuses
 * the given view or makes an empty one.
 */
package com.ixrarel.commons.android.dialog;

import android.view.View;
import android.view.ViewGroup;

import java.util.UUID;

public class Separator extends DialogItem {

    public Separator() {
        super("SEP"+ UUID.randomUUID(), 0, "--");
        setView((convertView, parent) -> {
            return createView(convertView, parent);
        });
    }

    private static View createView(View convertView, ViewGroup parent) {
        return convertView==null? new View(parent.getContext()) : convertView;
    }


}
