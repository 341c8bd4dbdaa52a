/*
 * Supplies a custom row view; v is null or a view to update.
 */
package com.ixrarel.commons.android.dialog;

import android.view.View;
import android.view.ViewGroup;

public interface ViewFactory {
    View getView(View v, ViewGroup parent);
}
