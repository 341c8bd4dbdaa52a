/*
 * An AlertDialog.Builder whose create() also shows the dialog and then, if a title color resource
 * was set, colors the platform title text and divider found by resource name. Lookup failures are
 * logged and leave the dialog uncolored.
 */
package com.ixrarel.commons.android.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixrarel.commons.android.DebugTag;

public class TitleColorDialogBuilder extends AlertDialog.Builder {
    /**
     * A color resource id resolved with getColor; null leaves the title as the theme draws it.
     */
    private Integer titleColor;

    public TitleColorDialogBuilder(Context context) {
        super(context);
    }

    public TitleColorDialogBuilder setTitleColor(Integer titleColor) {
        this.titleColor = titleColor;
        return this;
    }


    @Override
    public AlertDialog create() {
        // Coloring runs on every dialog built here; with no title color it does nothing. The
        // dialog is shown first (its title views exist only then), as callers of create() expect.
        final AlertDialog dialog = super.create();
        dialog.show();
        applyColors(dialog);
        return dialog;
    }

    private void applyColors(AlertDialog dialog) {
        if(titleColor!=null) {
            try {
                // getIdentifier resolves the platform id by name; a missing view is skipped, and
                // any exception is logged under DebugTag's tag.
                final View v = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
                if (v != null) {
                    v.setBackgroundColor(dialog.getContext().getResources().getColor(titleColor));
                }
                TextView title = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));
                if (title != null) {
                    title.setTextColor(dialog.getContext().getResources().getColor(titleColor));
                }
            } catch(Exception e) {
                Log.w(DebugTag.buildTag(this), "setColors: res not found"+e.getClass()+" "+e.getMessage());
            }
        }
    }


}
