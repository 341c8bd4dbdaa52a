/*
 * Drives the account-request screen inside MainActivity through Robolectric. Setup navigates to it
 * and fills all five text fields. Each test then presses the validate view and checks three
 * things: what reached the stub service, which toast showed, and which fragment sits in the frame
 * container. The sent request must carry the typed mail and company, and the screen must move on
 * to LoginFragment. Blanking one field must send nothing and keep AskAccountFragment in place.
 */
package com.ixrarel.easycaseepc.fragment;

import android.os.Looper;
import android.widget.TextView;

import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.activity.MainActivity;
import com.ixrarel.easycaseepc.constants.AppConstants.Screen;
import com.ixrarel.easycaseepc.manager.ServiceTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ask for an account: the five fields, validate in the toolbar, the check-email screen. */
@RunWith(RobolectricTestRunner.class)
public class AskAccountFragmentTest extends ServiceTestBase {

    private MainActivity main;

    @Before
    public void openAskAccount() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navigateTo(Screen.ASK_ACCOUNT);
        // Runs the main looper's pending tasks so the screen reached by navigateTo is in place
        // before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // ids and values are parallel arrays: entry i of one pairs with entry i of the other, so
        // both must keep the same order and length.
        int[] ids = {R.id.et_lastname, R.id.et_firstname, R.id.et_mail, R.id.et_phone, R.id.et_company};
        String[] values = {"Martin", "Anna", "anna@example.org", "0102030405", "Acme"};
        for (int i = 0; i < ids.length; i++) {
            ((TextView) main.findViewById(ids[i])).setText(values[i]);
        }
    }

    @Test
    public void askIsSentThenTheCheckEmailScreenShows() {
        main.findViewById(R.id.validate).performClick();

        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof LoginFragment);
        assertEquals("anna@example.org", stub.getAccountRequests().get(0).get("mail"));
        assertEquals("Acme", stub.getAccountRequests().get(0).get("company"));
        assertEquals(main.getString(R.string.check_email), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyFieldSendsNothing() throws Exception {
        ((TextView) main.findViewById(R.id.et_phone)).setText("");
        main.findViewById(R.id.validate).performClick();
        // No navigation is expected here to wait for, so a short real sleep and then a looper idle
        // give any pending work time to finish before asserting that nothing was sent.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(main.getString(R.string.missing_authorization_informations), ShadowToast.getTextOfLatestToast());
        assertTrue(stub.getAccountRequests().isEmpty());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof AskAccountFragment);
    }
}
