package com.ixrarel.easycaseepc.util.gui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.ixrarel.easycaseepc.R;

/**
 * The settings row of the web-service user. Its icon shows whether the service accepts the user.
 */
public class WebServicePreference extends Preference {

    public WebServicePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True: accepted (green check), false: refused (red mark), null: no user (no icon).
     */
    public void setValidated(Boolean validated) {
        if (validated == null) {
            setIcon(null);
        } else {
            setIcon(validated ? R.drawable.check_green : R.drawable.denied_red);
        }
    }
}
