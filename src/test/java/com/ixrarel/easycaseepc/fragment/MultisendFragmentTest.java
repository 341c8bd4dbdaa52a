/*
 * Tests the waiting-events screen, which MainActivity opens from the "persist" fragment extra.
 * Setup leaves a queue of two scenario pushes unsent by pointing the user at port 1. Tests either
 * repoint the user at the stub's port and press validate, leave the screen while the send runs,
 * press validate with the service still away, or long-press a row and confirm. Each outcome is
 * checked in the list adapter, the stored scenario data count, the events the stub received and
 * the drawer's waiting-send badge.
 */
package com.ixrarel.easycaseepc.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.ixrarel.commons.pojo.easycase.ScenarioPushPojo;
import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.activity.MainActivity;
import com.ixrarel.easycaseepc.constants.AppConstants.Screen;
import com.ixrarel.easycaseepc.manager.ServiceTestBase;
import com.ixrarel.easycaseepc.manager.scenario.DataSyncManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Waiting events: the queue listed, one removed after confirmation, all sent (or kept when the service is away). */
@RunWith(RobolectricTestRunner.class)
public class MultisendFragmentTest extends ServiceTestBase {

    private MainActivity main;
    private RecyclerView list;

    /** Two pushes of "Receive goods" fail (nothing listens on port 1) and wait in the queue. */
    @Before
    public void queueTwoPushes() {
        Recorder fetched = new Recorder();
        // Fetching the scenarios first gives the queued pushes a known scenario, whose label the
        // list then shows as Receive goods.
        new DataSyncManager(activity).fetchAllData(fetched, false, false);
        fetched.awaitSuccess();
        // With the user pointed at port 1 both pushes below fail and stay queued instead of being
        // sent.
        saveUser("operator", "operator-pass", 1);
        ScenarioPushPojo push = new ScenarioPushPojo();
        push.setScenarioId("sc-receive");
        Recorder queued = new Recorder();
        // The same push object is listed twice, which gives two queued entries for one scenario.
        new DataSyncManager(activity).pushScenarios(Arrays.asList(push, push), false, true, queued);
        queued.awaitSuccess();

        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fragment", "persist")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list = main.findViewById(R.id.mutlisend_recycle_view);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String badge() {
        // The badge is the action view of the waiting-send item in the drawer menu; its text is
        // the queue size, or empty once nothing waits.
        return ((TextView) ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_waitsend).getActionView()).getText().toString();
    }

    @Test
    public void validateSendsAllAndEmptiesTheList() {
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Receive goods", text(list.getChildAt(0), R.id.multi_send_label));
        assertEquals(View.VISIBLE, main.findViewById(R.id.validate).getVisibility());
        assertEquals("2", badge());

        // Only now does the saved user point at the stub, so validate can reach the service.
        saveUser("operator", "operator-pass", stub.getPort());
        main.findViewById(R.id.validate).performClick();
        await(() -> list.getAdapter().getItemCount() == 0);

        assertEquals(2, stub.getEvents().size());
        assertEquals(0, new DataSyncManager(main).countScenarioData());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvNoEvents).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.validate).getVisibility());
        assertEquals("", badge());
    }

    /** The answer comes after the user left the screen: the events are sent all the same. */
    @Test
    public void aSendAnsweredAfterLeavingTheScreen() {
        saveUser("operator", "operator-pass", stub.getPort());
        main.findViewById(R.id.validate).performClick();
        // Navigating away right after the click means the answer arrives with the list screen
        // gone; the queue must still empty.
        main.navigateTo(Screen.ABOUT);
        // The stored count is polled instead of the list, since the list is no longer on screen.
        await(() -> new DataSyncManager(main).countScenarioData() == 0);

        assertEquals(2, stub.getEvents().size());
    }

    @Test
    public void withTheServiceAwayTheListStays() {
        int toasts = ShadowToast.shownToastCount();
        // The user still points at port 1, so the send fails with a toast; waiting for a new toast
        // marks the end of the attempt.
        main.findViewById(R.id.validate).performClick();
        await(() -> ShadowToast.shownToastCount() > toasts);

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, new DataSyncManager(main).countScenarioData());
        assertEquals(View.VISIBLE, main.findViewById(R.id.validate).getVisibility());
    }

    @Test
    public void aLongPressRemovesOneAfterConfirmation() {
        View row = list.getChildAt(0);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // The long press is built by hand: ACTION_DOWN at the row's centre, one second of looper
        // time so the long-press delay passes, then ACTION_UP at the same point.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Confirming removes one entry from both the list and the store, and the badge follows
        // down to 1.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, new DataSyncManager(main).countScenarioData());
        assertEquals("1", badge());
    }
}
