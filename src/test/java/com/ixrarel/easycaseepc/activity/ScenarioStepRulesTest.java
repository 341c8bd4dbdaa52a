/*
 * Exercises the checks ScenarioActivity makes before leaving a step, on sc-receive's details step
 * and on sc-ship. Each check is triggered through the UI and read back from the latest toast, the
 * current step in ScenarioNavigator, or a dialog. Further tests cover adding and deleting an
 * iteration of a step, a scan that goes to the scan field after a picture was asked for, a
 * read-only chip, and a failed restriction check that leaves the stub with no events.
 */
package com.ixrarel.easycaseepc.activity;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.util.ScenarioNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What blocks Next in a step, step iterations, and a refusal of the restriction check. */
@RunWith(RobolectricTestRunner.class)
public class ScenarioStepRulesTest extends ScenarioTestBase {

    /**
     * A refused Next shows its message as a toast and leaves ScenarioNavigator on
     * st-receive-details, so every caller expects to stay on that step.
     */
    private void assertRefused(String message) {
        click(R.id.onNextButton);
        assertEquals(message, ShadowToast.getTextOfLatestToast().toString());
        assertEquals("st-receive-details", ScenarioNavigator.getCurrentStep().getStep().getStepId());
    }

    @Test
    public void requiredFormatAndSizeRulesBlockNext() {
        // Starts on step 1, the details step, without going through the scan step.
        start("sc-receive", 1);
        // Three pictures are written straight into the pending values, without the camera, so the
        // photo field is already at its limit for the check at the end.
        pending("f-receive-photo").getValues().add("data:image/jpg;base64,AAAA");
        pending("f-receive-photo").getValues().add("data:image/jpg;base64,AAAA");
        pending("f-receive-photo").getValues().add("data:image/jpg;base64,AAAA");

        // Refusals come one at a time in the order they are checked: the empty lot first, then the
        // count's format, then the lot's length.
        assertRefused("The field Lot is required.");
        type("f-receive-lot", "LOT42");
        // 1.5 is refused while 3 is then accepted.
        type("f-receive-count", "1.5");
        assertRefused("Invalid format.");
        type("f-receive-count", "3");
        // This lot has 21 characters, one over the 20 that the expected message is formatted with.
        type("f-receive-lot", "LOT-0123456789-ABCDEF");
        assertRefused(run.getString(R.string.error_max_size, 20));

        // a fourth picture is refused before the camera is asked
        fieldView("f-receive-photo").performClick();
        assertEquals(run.getString(R.string.error_max_number_image, 3), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(run).getNextStartedActivity());
    }

    /** A code goes to the scan field after a picture was asked for, and a tap on a read-only chip changes nothing. */
    @Test
    public void aScanAfterAPictureAndATapOnAReadOnlyChip() {
        start("sc-ship", 0);
        // The photo field is tapped with no camera set up, then a code is typed; the code must
        // reach f-ship-epc and leave the photo field empty.
        fieldView("f-ship-photo").performClick();
        addCode("urn:epc:id:sgtin:0614141.107346.2018");
        assertEquals(1, pending("f-ship-epc").getValues().size());
        assertTrue(pending("f-ship-photo").getValues().isEmpty());

        View chip = fieldView("o-ship-dispo-1");
        // A down and an up event at the chip's corner form a full tap; the dispo field must stay
        // empty afterwards.
        chip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        chip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertTrue(pending("f-ship-dispo").getValues().isEmpty());
    }

    @Test
    public void anIterationIsAddedThenDeleted() {
        start("sc-receive", 0);
        addCode("urn:epc:id:sgtin:0614141.107346.2017");
        clickText("Receiving");

        // The iteration button adds a second pass of the step: iteration 1, a #2 prefix on the
        // title, empty fields, and pending steps going from 2 to 3.
        click(R.id.btnStepIteration);
        // 600 ms of virtual time instead of a plain idle, so delayed work posted by the button
        // also runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, ScenarioNavigator.getCurrentStep().getIteration());
        assertEquals("#2 Scan the received items", ((TextView) run.findViewById(R.id.step_desc)).getText().toString());
        assertTrue(pending("f-receive-epc").getValues().isEmpty());
        assertEquals(3, ScenarioNavigator.getPendingData().getSteps().size());

        // Deleting returns to iteration 0 with 2 pending steps, and the delete button is hidden
        // again.
        click(R.id.btnStepDelete);
        assertEquals(0, ScenarioNavigator.getCurrentStep().getIteration());
        assertEquals(2, ScenarioNavigator.getPendingData().getSteps().size());
        assertEquals(View.GONE, run.findViewById(R.id.btnStepDelete).getVisibility());
    }

    @Test
    public void aRestrictionRefusalShowsItsFaultsAndBlocksTheSend() {
        start("sc-ship", 0);
        addCode("urn:epc:id:sgtin:0614141.107346.2018");
        type("f-ship-order", "PO-1001");
        // Next runs the restriction check, whose faults dialog is recognised by its tvEpcList view
        // and awaited because the check ends later.
        click(R.id.onNextButton);

        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvEpcList) != null);
        Dialog faults = ShadowDialog.getLatestDialog();
        // Each fault lists the EPC, then the reason on the next line.
        assertEquals("urn:epc:id:sgtin:0614141.107346.2018\nThis aggregation is mandatory.",
                ((TextView) faults.findViewById(R.id.tvEpcList)).getText().toString().trim());
        faults.dismiss();

        // After the dialog is dismissed, Next stays refused with scenario_restrict_send and
        // nothing is pushed.
        click(R.id.onNextButton);
        assertEquals(run.getString(R.string.scenario_restrict_send), ShadowToast.getTextOfLatestToast());
        assertTrue(stub.getEvents().isEmpty());
    }
}
