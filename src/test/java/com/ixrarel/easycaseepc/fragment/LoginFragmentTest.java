/*
 * Exercises the login screen that MainActivity opens on first use. Each test starts from cleared
 * user data, types into the connection fields and presses Connect, the QR-code button or an option
 * from the dots menu. Outcomes are read from several places: the latest toast, the fragment in the
 * frame container, the saved user data and the scenarios counted by DataSyncManager. Connect
 * reaches the stub service on its port, and port 1 stands for an address where nothing answers. QR
 * results are fed back through the activity's result channel, as a scanner would return them.
 */
package com.ixrarel.easycaseepc.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.activity.MainActivity;
import com.ixrarel.easycaseepc.constants.EUserExt;
import com.ixrarel.easycaseepc.manager.ServiceTestBase;
import com.ixrarel.easycaseepc.manager.UserDataManager;
import com.ixrarel.easycaseepc.manager.scenario.DataSyncManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Login screen on first use: Connect, the order of its checks, the service's refusals, QR codes, options. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest extends ServiceTestBase {

    private MainActivity main;

    @Before
    public void openFirstUse() {
        // Clearing the stored user data before the activity is built puts every test on the
        // first-use screen, whatever an earlier test saved.
        new UserDataManager(activity).clearAllData();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((TextView) main.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Connect, then the message it gives. */
    private String connect() {
        // Counting toasts before the click lets the wait end on a new toast even when its text
        // repeats the previous one, as happens when a test calls connect several times in a row.
        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.btnWsConnect).performClick();
        await(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void connectSavesTheUserAndOpensTheScenarios() {
        type(R.id.etWsUser, "operator");
        type(R.id.etWsPwd, "operator-pass");
        type(R.id.etWsUrl, "http://127.0.0.1:" + stub.getPort());
        type(R.id.etWsDeviceLabel, "DOCK-01");
        main.findViewById(R.id.btnWsConnect).performClick();

        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ScenariosFragment);
        assertEquals("operator", text(R.id.menu_header));
        assertEquals("operator", new UserDataManager(activity).loadUserData().get(EUserExt.WS_USER));
        // Five stored scenarios show that Connect also fetched the scenario data, not only saved
        // the user and changed screen.
        assertEquals(5, new DataSyncManager(main).countScenarios());
    }

    /** User and password, then URL, then device label: only the first missing one is reported. */
    @Test
    public void checksStopAtTheFirstMissingField() {
        type(R.id.etWsUser, "");
        type(R.id.etWsUrl, "");
        // User and URL are both empty, yet only the credentials message comes back; filling the
        // user then brings the URL message, and filling the URL the device-label one.
        assertEquals(main.getString(R.string.fragment_login_credentials_required), connect());
        type(R.id.etWsUser, "operator");
        assertEquals(main.getString(R.string.fragment_login_url_required), connect());
        type(R.id.etWsUrl, "http://127.0.0.1:" + stub.getPort());
        assertEquals(main.getString(R.string.fragment_login_device_label_required), connect());
    }

    @Test
    public void refusalsKeepTheUserUnsaved() {
        type(R.id.etWsUser, "operator");
        type(R.id.etWsPwd, "operator-pass");
        type(R.id.etWsUrl, "http://127.0.0.1:" + stub.getPort());
        type(R.id.etWsDeviceLabel, "DOCK-09");
        // Each refusal changes a single field from the accepted set: first an unknown device
        // label, then a wrong password, then an unreachable URL.
        assertEquals(main.getString(R.string.device_not_recognized), connect());
        type(R.id.etWsDeviceLabel, "DOCK-01");
        type(R.id.etWsPwd, "wrong");
        assertEquals(main.getString(R.string.bad_credentials), connect());
        type(R.id.etWsPwd, "operator-pass");
        // Nothing listens on port 1, so this attempt fails to connect rather than being refused by
        // the service.
        type(R.id.etWsUrl, "http://127.0.0.1:1");
        assertEquals(main.getString(R.string.fail_connect), connect());
        // After the three failures the stored user is still flagged as fake, so none of them saved
        // the operator.
        assertEquals("true", new UserDataManager(activity).loadUserData().get(EUserExt.FAKE_USER));
    }

    /** What the scanner returns for the QR button. */
    private void scan(String contents) {
        main.findViewById(R.id.btnQrCodeLogin).performClick();
        // Taking the started request both proves the QR button launched the barcode capture
        // activity and supplies the intent that receiveResult must answer.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", request.intent.getComponent().getClassName());
        // The scanned text travels in the SCAN_RESULT extra with RESULT_OK, the form the fragment
        // reads the scan from.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void qrCodeFillsTheFieldsAndAnyOtherCodeSaysAuthFailed() {
        // A prefixed code of user, password and URL separated by bars fills all three fields.
        scan(Base64.encodeToString("xeolis:auditor|auditor-pass|http://127.0.0.1:9".getBytes(), Base64.NO_WRAP));
        assertEquals("auditor", text(R.id.etWsUser));
        assertEquals("auditor-pass", text(R.id.etWsPwd));
        assertEquals("http://127.0.0.1:9", text(R.id.etWsUrl));

        // A code carrying only user and password leaves the URL from the previous scan in place.
        scan(Base64.encodeToString("xeolis:operator|operator-pass".getBytes(), Base64.NO_WRAP));
        assertEquals("operator", text(R.id.etWsUser));
        assertEquals("http://127.0.0.1:9", text(R.id.etWsUrl));

        // Without the prefix the code is rejected with the auth-failed toast, and the fields keep
        // the values from the last accepted scan.
        scan(Base64.encodeToString("operator|operator-pass".getBytes(), Base64.NO_WRAP));
        assertEquals(main.getString(R.string.auth_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("operator", text(R.id.etWsUser));
    }

    private void option(String title) {
        main.findViewById(R.id.btnDots).performClick();
        // The options appear in a dialog; 100 ms of looper time let it show before the latest
        // dialog is searched for the option's text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog dialog = ShadowDialog.getLatestDialog();
        byText(dialog.getWindow().getDecorView(), title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }


    @Test
    public void optionsToggleTheUrlFieldAndResetFillsTheDemoAccount() {
        // The URL field starts hidden, and each pick of the advanced option flips it, so two picks
        // bring it back to GONE.
        assertEquals(View.GONE, main.findViewById(R.id.tilWsUrl).getVisibility());
        option(main.getString(R.string.advanced_options));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tilWsUrl).getVisibility());
        option(main.getString(R.string.advanced_options));
        assertEquals(View.GONE, main.findViewById(R.id.tilWsUrl).getVisibility());

        type(R.id.etWsUser, "operator");
        // Reset overwrites what was typed with the demo account and an https URL.
        option(main.getString(R.string.reset_config));
        assertEquals("demo", text(R.id.etWsUser));
        assertEquals("demo", text(R.id.etWsPwd));
        assertTrue(text(R.id.etWsUrl).startsWith("https://"));
    }
}
