/*
 * Tests the settings screen, which MainActivity opens from the "settings" fragment extra;
 * openSettings builds it anew each time it is called. Tests act on the pref_ws row and its dialog
 * menu, the theme list, and the reset button, both pressed and long-pressed. Dialogs are confirmed
 * through confirm. Results are read back from the row's summary and icon, the saved user data, the
 * language and theme preferences, DataSyncManager's scenario count, the next started activity and
 * the next scheduled alarm.
 */
package com.ixrarel.easycaseepc.fragment;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.activity.MainActivity;
import com.ixrarel.easycaseepc.activity.SplashScreen;
import com.ixrarel.easycaseepc.constants.EUserExt;
import com.ixrarel.easycaseepc.manager.ServiceTestBase;
import com.ixrarel.easycaseepc.manager.UserDataManager;
import com.ixrarel.easycaseepc.manager.scenario.DataSyncManager;
import com.ixrarel.easycaseepc.util.AppTheme;
import com.ixrarel.easycaseepc.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: the web-service user row and its menu, theme, reset (press) versus wipe (long press), validate. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest extends ServiceTestBase {

    private MainActivity main;
    private SettingsFragment settings;

    private void openSettings() {
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fragment", "settings")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is taken from the frame container only after the looper idles, so it is the
        // one the extra opened.
        settings = (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private Preference wsPref() {
        // pref_ws is the web-service user row: its summary holds the user name or the no-user
        // text, and it gains an icon once the user is checked.
        return settings.findPreference("pref_ws");
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }


    @Test
    public void theUserIsCheckedAndValidateOpensTheScenarios() {
        openSettings();
        // 600 ms of looper time, then a wait until the row gets its icon, which marks the end of
        // the user check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        await(() -> wsPref().getIcon() != null);
        assertEquals("operator", wsPref().getSummary().toString());

        main.findViewById(R.id.validate).performClick();
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ScenariosFragment);
        // Five stored scenarios show that validate fetched the data before opening the scenarios
        // screen.
        assertEquals(5, new DataSyncManager(main).countScenarios());
    }

    @Test
    public void logoutRemovesTheUserThenTheRowOpensLogin() {
        openSettings();
        wsPref().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog menu = ShadowDialog.getLatestDialog();
        // Logout is found by its text among the menu dialog's views.
        byText(menu.getWindow().getDecorView(), main.getString(R.string.fragment_settings_logout)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Map<EUserExt, String> user = new UserDataManager(activity).loadUserData();
        assertNull(user.get(EUserExt.WS_USER));
        assertNull(user.get(EUserExt.WS_PWD));
        // Logout removes only user and password; the service URL stays saved.
        assertEquals("https://webservice.example", user.get(EUserExt.WS_URL));
        assertEquals(main.getString(R.string.rest_no_user), wsPref().getSummary().toString());
        assertNull(wsPref().getIcon());

        // With no user saved, the row leads to the login screen instead of the menu.
        wsPref().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof LoginFragment);
    }

    @Test
    public void anotherThemeRestartsMainOnSettings() {
        openSettings();
        settings.findPreference(main.getString(R.string.PREF_THEME)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView themes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 of the theme list is the item that reads back as THEME_BIG.
        themes.performItemClick(themes.getChildAt(1), 1, 1);
        // 600 ms of looper time cover the restart before the next started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart carries the settings extra, so the user lands back on this screen.
        assertEquals("settings", restart.getStringExtra("fragment"));
        assertEquals(AppTheme.THEME_BIG, PreferencesUtil.getTheme(main));
    }

    /** Press: language and theme back to their defaults, nothing else. Long press: everything goes, Splash is scheduled. */
    @Test
    public void resetRestoresTheDefaultsWhileWipeClearsAllData() {
        Recorder fetched = new Recorder();
        new DataSyncManager(activity).fetchAllData(fetched, false, false);
        fetched.awaitSuccess();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // A non-default language and theme are stored before opening, so reset has something to
        // undo.
        preferences.edit().putString(activity.getString(R.string.PREF_LANGUAGE), "fr")
                .putString(activity.getString(R.string.PREF_THEME), "THEME_BIG").commit();
        openSettings();

        main.findViewById(R.id.btnResetConfig).performClick();
        // A press, once confirmed, brings back en and the light theme, while the user and the five
        // fetched scenarios stay.
        confirm();
        assertEquals("en", PreferencesUtil.getLanguage(main));
        assertEquals(AppTheme.THEME_LIGHT, PreferencesUtil.getTheme(main));
        assertEquals("operator", new UserDataManager(activity).loadUserData().get(EUserExt.WS_USER));
        assertEquals(5, new DataSyncManager(main).countScenarios());

        // the exit the wipe posts 100 ms later is never reached: the clock is not advanced
        main.findViewById(R.id.btnResetConfig).performLongClick();
        confirm();
        // A confirmed long press clears the user back to the fake-user flag and removes every
        // scenario.
        assertEquals("true", new UserDataManager(activity).loadUserData().get(EUserExt.FAKE_USER));
        assertEquals(0, new DataSyncManager(main).countScenarios());
        AlarmManager alarms = main.getSystemService(AlarmManager.class);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        // The alarm's pending intent is unwrapped to check that it relaunches SplashScreen.
        Intent restart = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
    }
}
