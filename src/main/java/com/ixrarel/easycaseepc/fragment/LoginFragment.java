/*
 * Handles sign-in. The form is prefilled from stored user data and can also be filled by scanning
 * a QR code that carries Base64-encoded credentials. On login, the entered values go to
 * RestClient.checkAuthorization. Only when the server answers true are they saved, followed by a
 * full data sync that leads to the scenario screen. An options dialog from the activity's dots
 * button toggles the URL field or fills in sample values.
 */
package com.ixrarel.easycaseepc.fragment;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ixrarel.commons.android.DebugTag;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrarel.commons.android.dialog.DialogBuilder;
import com.ixrarel.commons.android.dialog.DialogItem;
import com.ixrarel.commons.android.support.MessageUtils;
import com.ixrarel.commons.android.support.ViewStyler;
import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.activity.MainActivity;
import com.ixrarel.easycaseepc.binding.FragmentLoginBinding;
import com.ixrarel.easycaseepc.constants.AppConstants;
import com.ixrarel.easycaseepc.constants.EUserExt;
import com.ixrarel.easycaseepc.d.Outcome;
import com.ixrarel.easycaseepc.d.ProgressListener;
import com.ixrarel.easycaseepc.entities.UserDataV2;
import com.ixrarel.easycaseepc.manager.RestClient;
import com.ixrarel.easycaseepc.manager.UserDataManager;
import com.ixrarel.easycaseepc.manager.scenario.DataSyncManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class LoginFragment extends androidx.fragment.app.Fragment {
    private static final String TAG = DebugTag.buildTag(LoginFragment.class);
    /**
     * The stored map, userData, is loaded once in onCreateView. Successful logins write into it
     * and save it back.
     */
    UserDataManager userDataManager;
    private FragmentLoginBinding binding;
    private boolean advancedVisible = false;
    private Map<EUserExt, String> userData;
    private RestClient restClient;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Installing SplitCompat for this context lets the fragment use code and resources from
        // dynamically installed modules.
        com.google.android.play.core.splitcompat.SplitCompat.install(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentLoginBinding.inflate(inflater, container, false);
        userDataManager = new UserDataManager(getActivity());
        this.restClient = new RestClient(getActivity());
        // Each field is set from its stored entry.
        userData = userDataManager.loadUserData();
        binding.etWsUser.setText(userData.get(EUserExt.WS_USER));
        binding.etWsPwd.setText(userData.get(EUserExt.WS_PWD));
        binding.etWsUrl.setText(userData.get(EUserExt.WS_URL));
        binding.etWsDeviceLabel.setText(userData.get(EUserExt.DEVICE_LABEL));

        // The dots button belongs to the activity layout, so its listener is rebound each time
        // this view is created.
        getActivity().findViewById(R.id.btnDots).setOnClickListener(this::onSettingsClicked);
        ViewStyler.applyTheme(binding.btnWsConnect, R.color.white_custom, R.color.colorSecond);
        ViewStyler.applyTheme(binding.btnAskAccount, R.color.white_custom, R.color.bootstrap_brand_info);
        binding.btnWsConnect.setOnClickListener(this::onLoginClicked);
        binding.btnAskAccount.setOnClickListener(this::onAskAccountClicked);
        ViewStyler.applyTheme(binding.qrCodeLoginButton, R.color.white_custom, R.color.bootstrap_brand_primary);
        binding.qrCodeLoginButton.setOnClickListener(this::onScanClicked);

        return binding.getRoot();
    }

    private void onSettingsClicked(View view) {
        showOptionsMenu();
    }

    private void onLoginClicked(View view) {
        login();
    }

    private void onAskAccountClicked(View view) {
        ((MainActivity) getActivity()).navigateTo(AppConstants.Screen.ASK_ACCOUNT);
    }

    private void onScanClicked(View view) {
        startScan();
    }

    private void startScan() {
        // The scanner result comes back to this fragment's onActivityResult. Orientation is left
        // unlocked, so the scan screen can rotate.
        final IntentIntegrator scanner = IntentIntegrator.forSupportFragment(this).setOrientationLocked(false);
        scanner.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that are not from the scanner, and those go
        // to super. A scanner result with null contents means the scan was cancelled.
        final IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            if (scanResult.getContents() == null) {
                MessageUtils.show(getActivity(), "Cancelled", Toast.LENGTH_LONG);
            } else {
                handleLoginCode(scanResult.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleLoginCode(String authCode) {
        try {
            // Base64.decode throws IllegalArgumentException on bad input. The catch below turns
            // that into the auth error message.
            byte[] data = Base64.decode(authCode, Base64.DEFAULT);
            String login = new String(data);
            // the decoded code carries credentials, so its content is not logged
            Log.d(TAG, "tryLoginCode: ");
            // The decoded text must start with the expected prefix. Only the first occurrence is
            // removed before splitting.
            if (!login.startsWith("xeolis:")) {
                showAuthError(null);
                return;
            }
            login = login.replaceFirst("xeolis:", "");
            // The pipe is escaped because split takes a regex. Trailing empty parts are dropped,
            // so "u|p|" yields two parts and the URL field is left unchanged.
            final String[] split = login.split("\\|");
            // With fewer than two parts nothing is filled in and no message is shown. The code
            // only fills the fields; the user still has to press login.
            if (split.length >= 2) {
                binding.etWsUser.setText(split[0]);
                binding.etWsPwd.setText(split[1]);
                if (split.length >= 3) {
                    binding.etWsUrl.setText(split[2]);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "tryLoginCode: ", e);
            showAuthError(null);
        }
    }

    public void showAuthError(UserDataV2 userData) {
        // A message is shown only when no user data is passed in. Every call in this file passes
        // null.
        if (userData == null) {
            MessageUtils.show(getActivity(), getString(R.string.auth_failed));
        }
    }

    private void login() {
        Log.d(TAG, "tryLogin: ");
        String username = binding.etWsUser.getText().toString().trim();
        String password = binding.etWsPwd.getText().toString().trim();
        // All spaces are stripped from the URL, not just the leading and trailing ones, whereas
        // the other fields are only trimmed.
        String url = binding.etWsUrl.getText().toString().replaceAll(" ", "");
        String deviceLabel = binding.etWsDeviceLabel.getText().toString().trim();

        // The checks run in order (credentials, URL, device label), and only the first failure is
        // reported.
        if (username.isEmpty() || password.isEmpty()) {
            MessageUtils.show(getActivity(), getString(R.string.fragment_login_credentials_required));
            return;
        }
        if (url.isEmpty()) {
            MessageUtils.show(getActivity(), getString(R.string.fragment_login_url_required));
            return;
        }
        if (deviceLabel.isEmpty()) {
            MessageUtils.show(getActivity(), getString(R.string.fragment_login_device_label_required));
            return;
        }

        // Credentials are checked from a temporary map, so a failed attempt leaves the stored data
        // untouched.
        Map<EUserExt, String> userDataTemp = new HashMap<>();
        userDataTemp.put(EUserExt.WS_USER, username);
        userDataTemp.put(EUserExt.WS_PWD, password);
        userDataTemp.put(EUserExt.WS_URL, url);
        userDataTemp.put(EUserExt.DEVICE_LABEL, deviceLabel);

        restClient.checkAuthorization(userDataTemp, new ProgressListener<Object>() {
            @Override
            public void onFinish() {
                Log.d(TAG, "onFinished: ");
            }

            @Override
            public void onResult(Object result) {
                // true is boxed to Boolean.TRUE, so only a Boolean true passes. false, null or any
                // other object counts as an unrecognized device.
                if (Objects.equals(result, true)) {
                    userData.put(EUserExt.WS_USER, username);
                    userData.put(EUserExt.WS_PWD, password);
                    userData.put(EUserExt.WS_URL, url);
                    userData.put(EUserExt.DEVICE_LABEL, deviceLabel);
                    userDataManager.saveUserData(userData);
                    // Moving to the scenario screen waits for the sync to report FINISHED. Any
                    // other outcome leaves the user on this screen.
                    new DataSyncManager(LoginFragment.this.getActivity()).fetchAllData(this::onFetchFinished, true, true);
                } else {
                    MessageUtils.show(LoginFragment.this.getActivity(), LoginFragment.this.getString(R.string.device_not_recognized));
                }

            }

            // A private method of the anonymous listener, referenced through this:: above. It puts
            // the username in the activity's menu header.
            private void onFetchFinished(Outcome outcome, Object[] objects) {
                if (outcome == Outcome.FINISHED) {
                    ((MainActivity) LoginFragment.this.getActivity()).navigateTo(AppConstants.Screen.SCENARIO);
                    ((TextView) LoginFragment.this.getActivity().findViewById(R.id.menu_header)).setText(username);
                }
            }

            @Override
            public void onError(Object error) {
                // An error is only logged, with no message to the user.
                Log.d(TAG, "onFail: " + error);
            }
        });
    }

    private void showOptionsMenu() {
        DialogBuilder dialogBuilder = new DialogBuilder(getActivity());
        dialogBuilder.setTitle(getString(R.string.options));
        // The first DialogItem argument is the key that onOptionSelected switches on. The third
        // argument is the text shown.
        dialogBuilder.addItemsIfNotNull(new DialogItem("ADV_OPTS", null, getString(R.string.advanced_options)));
        dialogBuilder.addItemsIfNotNull(new DialogItem("RESET", null, getString(R.string.reset_config)));
        dialogBuilder.setItemListener(this::onOptionSelected);
        dialogBuilder.create();
    }

    // ListItemListener
    private void onOptionSelected(DialogItem item) {
        switch (item.getTitle()) {
            case "ADV_OPTS":
                // Each selection flips the flag. The URL field starts with whatever visibility the
                // layout gives it, until the first toggle.
                advancedVisible = !advancedVisible;
                updateAdvancedVisibility();
                break;
            case "RESET":
                // Reset fills the user, password and URL fields with fixed sample values. The
                // device label and the stored data stay unchanged until a successful login.
                binding.etWsUser.setText("demo");
                binding.etWsPwd.setText("demo");
                binding.etWsUrl.setText("https://app.vendor.example");
                break;
        }
    }

    private void updateAdvancedVisibility() {
        binding.tilWsUrl.setVisibility(advancedVisible ? View.VISIBLE : View.GONE);
    }
}
