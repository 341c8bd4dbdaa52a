package com.ixrarel.commons.android.support;

import android.app.Activity;

import com.ixrarel.commons.android.dialog.TitleColorDialogBuilder;

public class DialogHelper {

    /**
     * Asks the user to confirm: OK gives true, Cancel false; closing the dialog otherwise gives
     * no answer.
     */
    public static void showConfirmDialog(Activity activity, String title, String message, ConfirmListener listener) {
        new TitleColorDialogBuilder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onResult(true))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onResult(false))
                .create();
    }

    public interface ConfirmListener {
        void onResult(boolean ok);
    }
}
