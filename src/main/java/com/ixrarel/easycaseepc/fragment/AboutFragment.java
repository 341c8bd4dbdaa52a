/*
 * Builds the about screen by inflating its layout, hiding the activity's refresh control, and
 * filling text views with a fixed version line, the app name and the support contact texts.
 */
package com.ixrarel.easycaseepc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AboutFragment extends androidx.fragment.app.Fragment {

    /**
     * The pattern gives eight digits (year, month, day), and the English locale keeps the digits
     * and formatting independent of the device locale.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        // The refresh view belongs to the host activity's layout rather than this fragment's, so
        // it is found through getActivity().
        getActivity().findViewById(R.id.refresh).setVisibility(View.GONE);
        // A fixed millisecond value. Through the format below it becomes a line such as "2.1.78
        // v78 (yyyyMMdd) release", with the pattern's date filled in.
        final Date date = new Date(1612783216595L);
            ((TextView) view.findViewById(R.id.building_app_version)).setText(
                    String.format(Locale.ENGLISH, "%s v%d (%s) %s", "2.1.78",
                            78, DATE_FORMAT.format(date), "release"));
            ((TextView) view.findViewById(R.id.device_uuid)).setText(AppUtils.getAppName(getActivity()));
            ((TextView) view.findViewById(R.id.tvSupportMail)).setText(getString(R.string.support_mail, "support@vendor.example"));
            ((TextView) view.findViewById(R.id.tvWebsite)).setText("https://vendor.example");
            return view;
            }
            }
