/*
 * Shows an account-request form and sends it through RestClient.askAuthorization when the
 * toolbar's validate button is pressed. All five fields must be non-empty before anything is sent.
 * On a result the app moves to the check-email screen and shows a long message.
 */
package com.ixrarel.easycaseepc.fragment;

import com.ixrarel.commons.android.DebugTag;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ixrarel.commons.android.support.MessageUtils;
import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.activity.MainActivity;
import com.ixrarel.easycaseepc.constants.AppConstants;
import com.ixrarel.easycaseepc.d.ProgressListener;
import com.ixrarel.easycaseepc.manager.RestClient;

public class AskAccountFragment extends androidx.fragment.app.Fragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ask_account, container, false);
        // The validate button lives in the activity's toolbar, not in this fragment's layout, so
        // its listener is set again on every view creation.
        getActivity().findViewById(R.id.toolbar).findViewById(R.id.validate).setOnClickListener(this::onValidateClicked);
        // Resizing the window keeps the lower fields reachable above the soft keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return rootView;
    }

    private void onValidateClicked(View view) {
        sendAsk();
    }

    private void sendAsk() {
        String lastname = ((EditText) rootView.findViewById(R.id.et_lastname)).getText().toString();
        String firstname = ((EditText) rootView.findViewById(R.id.et_firstname)).getText().toString();
        String mail = ((EditText) rootView.findViewById(R.id.et_mail)).getText().toString();
        String phone = ((EditText) rootView.findViewById(R.id.et_phone)).getText().toString();
        String company = ((EditText) rootView.findViewById(R.id.et_company)).getText().toString();
        // Only emptiness is checked. A field holding just spaces passes, because the values are
        // not trimmed.
        if (lastname.isEmpty() || firstname.isEmpty() || mail.isEmpty() || phone.isEmpty() || company.isEmpty()) {
            MessageUtils.show(getActivity(), getString(R.string.missing_authorization_informations));
            return;
        }
        Log.d(DebugTag.buildTag(this),"sendAsk: "+lastname + " "+firstname+" "+mail+" "+phone+" "+company);

        // The arguments are passed in the order company, mail, last name, first name, phone, which
        // differs from the order the fields are read.
        new RestClient(getActivity()).askAuthorization(company, mail, lastname, firstname, phone, new ProgressListener<Object>() {
            @Override
            public void onFinish() {

            }

            // The screen changes and the message shows only on a result.
            @Override
            public void onResult(Object result) {
                ((MainActivity) AskAccountFragment.this.getActivity()).navigateTo(AppConstants.Screen.CHECK_EMAIL);
                MessageUtils.show(AskAccountFragment.this.getActivity(), AskAccountFragment.this.getString(R.string.check_email), Toast.LENGTH_LONG);
            }

            @Override
            public void onError(Object error) {

            }
        });
    }
}
