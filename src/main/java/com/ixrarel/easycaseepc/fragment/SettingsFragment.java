/*
 * Runs the settings screen: it loads the preference hierarchy and wires listeners on the
 * web-service entry, the theme list and buttons in the host activity. It also builds the REST
 * client, user store and sync manager that these handlers share. Half a second after creation it
 * reads the stored user map, shows the user as the web-service summary and asks the REST client to
 * check the credentials, feeding the outcome back into that preference. Clicking the entry opens
 * either the login screen or a change-user/logout menu, and the reset button restores defaults on
 * click or wipes everything and restarts on long click.
 */
package com.ixrarel.easycaseepc.fragment;

import com.ixrarel.commons.android.DebugTag;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.ixrarel.commons.android.dialog.DialogBuilder;
import com.ixrarel.commons.android.dialog.DialogItem;
import com.ixrarel.commons.android.support.DialogHelper;
import com.ixrarel.commons.android.support.MessageUtils;
import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.activity.MainActivity;
import com.ixrarel.easycaseepc.activity.SplashScreen;
import com.ixrarel.easycaseepc.d.Outcome;
import com.ixrarel.easycaseepc.d.ProgressListener;
import com.ixrarel.easycaseepc.constants.AppConstants;
import com.ixrarel.easycaseepc.constants.EUserExt;
import com.ixrarel.easycaseepc.manager.RestClient;
import com.ixrarel.easycaseepc.manager.UserDataManager;
import com.ixrarel.easycaseepc.manager.scenario.DataSyncManager;
import com.ixrarel.easycaseepc.util.AppUtils;
import com.ixrarel.easycaseepc.util.PreferencesUtil;
import com.ixrarel.easycaseepc.util.gui.WebServicePreference;

import java.util.Map;

public class SettingsFragment extends androidx.preference.PreferenceFragmentCompat {

    // Dependencies
    private DataSyncManager scenarioManager; 
    private RestClient restClient;
    /**
     * Assigned in onCreatePreferences from key pref_ws; validateWsUser and onValidationResult both
     * write to it, so they must run only after that assignment.
     */
    private WebServicePreference webServicePref;
    /**
     * Source of the user map read by validateWsUser and showUserMenuOrLogin, rewritten on logout
     * and cleared on wipe.
     */
    private UserDataManager userStore;
    
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Log.d(DebugTag.buildTag(this), "onCreate: ");

        // load preferences from fragment_settings.xml
        PreferencesUtil.initLanguage(getActivity());
        // Must come before the findPreference calls below, which look up keys defined in this
        // resource.
        addPreferencesFromResource(R.xml.fragment_settings);

        // web service preference
        webServicePref = findPreference("pref_ws");
        // User menu onclick
        webServicePref.setOnPreferenceClickListener(preference -> onWebServicePrefClick(preference));

        // Theme change listener to force direct apply
        Preference choiceListPref = findPreference(getString(R.string.PREF_THEME));
        choiceListPref.setOnPreferenceChangeListener((preference, newValue) -> onThemeChanged(preference, newValue));

        // register rest client
        restClient = new RestClient(getActivity());
        userStore = new UserDataManager(getActivity());

        // scenario data manager
        scenarioManager = new DataSyncManager(getActivity());

        // reset config if user wants to (after confirmation)
        getActivity().findViewById(R.id.btnResetConfig).setOnClickListener(v -> onResetConfigClick(v));

        // wipe all data if user wants to (after confirmation)
        getActivity().findViewById(R.id.btnResetConfig).setOnLongClickListener(v -> onResetConfigLongClick(v));

        // These controls are looked up in the host activity's layout, not in this fragment's view,
        // so the activity must contain them by the time preferences are created.
        getActivity().findViewById(R.id.validate).setOnClickListener(v -> onValidateClick(v));
        getActivity().findViewById(R.id.refresh).setVisibility(View.GONE);

        // wait for display
        new Handler().postDelayed(()->validateWsUser(),500);
    }

    private boolean onWebServicePrefClick(Preference preference) {
        Log.d(DebugTag.buildTag(this), "onCreate: preference click pref_ws");
        showUserMenuOrLogin();
        // Returning false reports the click as not consumed, so default preference handling still
        // runs after the menu or login is shown.
        return false;
    }

    private boolean onThemeChanged(Preference preference, Object newValue) {
        // Returning true lets the new theme value be stored; the relaunch waits 500 ms so it runs
        // after this listener returns.
        new Handler().postDelayed(this::relaunchMain,500);
        return true;
    }

    private void relaunchMain() {
        Intent  intent=new Intent(getActivity(), MainActivity.class);
        // Passes key fragment with value settings to MainActivity alongside the restart.
        intent.putExtra("fragment","settings");
        getActivity().startActivity(intent);

        MessageUtils.show(getActivity(), getString(R.string.applying_theme));
    }

    private void onResetConfigClick(View v) {
        DialogHelper.showConfirmDialog(getActivity(),
                getString(R.string.title_confirmation),
                getString(R.string.reset_config),
                this::resetPreferencesIfConfirmed);
    }

    private void resetPreferencesIfConfirmed(boolean ok) {
        if (ok) {
            // restore default language and theme
            resetPreferenceDefaults();
        }
    }

    /**
     * The same reset button carries both handlers; a short press only resets language and theme, a
     * long press wipes all data.
     */
    private boolean onResetConfigLongClick(View v) {
        DialogHelper.showConfirmDialog(getActivity(),
                getString(R.string.confirmation_wipe_title),
                getString(R.string.confirmation_wipe_message),
                this::wipeAppDataIfConfirmed);
        // Returning true consumes the long press, so the short-click reset dialog is not also
        // triggered.
        return true;
    }

    private void wipeAppDataIfConfirmed(boolean ok) {
        if (ok) {
            // remove all data from application storage
            userStore.clearAllData();
            // Stored user data, scenarios and preferences are all cleared before the restart is
            // scheduled, so the splash screen starts from an empty state.
            scenarioManager.clearScenarios();
            PreferencesUtil.clearPreferences(getActivity());

            // Call the SplashScreen to restart the app from scratch
            Intent intent = new Intent(getActivity(), SplashScreen.class);
            // Cancel any pending intent with the same request code
            PendingIntent pendIntent = PendingIntent.getActivity(getActivity(), 1234567, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager manager = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
            if (manager != null) {
                // The alarm is held by the system, so it still fires 100 ms later after exitApp
                // has killed the process; if no AlarmManager is available the app just exits
                // without restarting.
                manager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendIntent);
            }

            MessageUtils.show(getActivity(), getString(R.string.restarting_app));
            // Exit the app after a short delay so the message can be shown.
            new Handler().postDelayed(SettingsFragment::exitApp,100);
       }
    }

    private static void exitApp() {
        // Ends the whole process rather than finishing the activity, which drops any in-memory
        // state left from the wiped data.
        System.exit(0);
    }


    private void onValidateClick(View v) {
        scenarioManager.fetchAllData(this::onScenarioLoaded,true, true);
    }
    
    private void onScenarioLoaded(Outcome outcome, Object[] objects) {
        // Only a FINISHED outcome moves to the scenario screen; any other outcome leaves the
        // settings screen in place.
        if (outcome == Outcome.FINISHED) {
            ((MainActivity)getActivity()).navigateTo(AppConstants.Screen.SCENARIO);
        }
    }

    private void resetPreferenceDefaults() {

        // Language -> default value
        ListPreference langPref =
                findPreference(getString(R.string.PREF_LANGUAGE));
        // Language falls back to whatever findSupportedLanguage picks for this context, while
        // theme uses the fixed default string.
        langPref.setValue(PreferencesUtil.findSupportedLanguage(getActivity()));

        // Theme -> default value
        ListPreference themePref = findPreference(getString(R.string.PREF_THEME));
        themePref.setValue(getString(R.string.PREF_THEME_DEFAULT));

        // store the reset values
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Writes both keys to the default shared preferences, using the values just set on the two
        // list preferences.
        prefs.edit()
                .putString(getString(R.string.PREF_LANGUAGE), langPref.getValue())
                .putString(getString(R.string.PREF_THEME), themePref.getValue())
                .apply();
    }

    private void validateWsUser() {
        final Map<EUserExt, String> userData = userStore.loadUserData();

        // With no stored user, no authorization request is made and the summary shows the no-user
        // text.
        if (userData.get(EUserExt.WS_USER) == null) {
            webServicePref.setSummary(R.string.rest_no_user);
        }
        else {

            webServicePref.setSummary(userData.get(EUserExt.WS_USER));
            // Try authenticate
            restClient.checkAuthorization(userData, new ProgressListener() {
                @Override
                public void onResult(Object param) {
                    // Only a result equal to Boolean.TRUE counts as authorized; any other result
                    // object gives false.
                    onValidationResult(param.equals(Boolean.TRUE));
                }

                @Override
                public void onError(Object param) {
                    // A failed request is shown the same way as rejected credentials.
                    onValidationResult(false);
                }

                @Override
                public void onFinish() {
                }
            });
        }
    }

    public void onValidationResult(Boolean authOk) {
        // A null argument comes from the logout path; in that case the summary is also reset to
        // the no-user text.
        webServicePref.setValidated(authOk);

        if (authOk == null) {
            webServicePref.setSummary(R.string.rest_no_user);
        }
    }

    public void showUserMenuOrLogin() {

        final Map<EUserExt, String> userData = userStore.loadUserData();

        // A fake user or one without WS_USER goes straight to login instead of the menu.
        if (AppUtils.isFakeUser(userData) || userData.get(EUserExt.WS_USER) == null) {
            // open login screen
            ((MainActivity)getActivity()).navigateTo(AppConstants.Screen.LOGIN);
            return;
        }

        // show user menu
        DialogBuilder menu = new DialogBuilder(getActivity());
        menu.setTitle(R.string.fragment_settings_user_menu);
        // The strings CHANGE_USER and LOGOUT must match the case labels compared against
        // getTitle() in onUserMenuItemSelected.
        menu.addItemsIfNotNull(new DialogItem("CHANGE_USER",null,getString(R.string.fragment_settings_change_user)),
                new DialogItem("LOGOUT", null,getString(R.string.fragment_settings_logout)));

        // The listener keeps the map loaded when the menu opened, and logout edits and saves that
        // same map.
        menu.setItemListener(item -> onUserMenuItemSelected(userData,item));

        menu.create();
    }



    private void onUserMenuItemSelected(Map userData, DialogItem choice) {

        // ignore if the fragment is no longer attached
        if (getActivity() == null) {
            return;
        }

        // A title matching neither case does nothing.
        switch (choice.getTitle()) {

            case "CHANGE_USER":
                ((MainActivity)getActivity()).navigateTo(AppConstants.Screen.LOGIN);
                break;

            case "LOGOUT":
                // remove stored credentials
                userData.remove(EUserExt.WS_USER);
                // Removing both user and password makes validateWsUser and showUserMenuOrLogin
                // treat the store as having no user.
                userData.remove(EUserExt.WS_PWD);

                // reset WS_URL to the default web service address
                if (userData.get(EUserExt.WS_URL) != null) {
                    // WS_URL is only replaced when one was already stored; a missing URL stays
                    // missing.
                    userData.put(EUserExt.WS_URL, "https://webservice.example");
                }

                // Store the new empty user
                userStore.saveUserData(userData);
                // Null marks the logged-out state so the summary switches to the no-user text.
                onValidationResult(null);
                break;
        }
    }


}
