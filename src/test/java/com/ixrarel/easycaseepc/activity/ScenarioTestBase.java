package com.ixrarel.easycaseepc.activity;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.manager.ServiceTestBase;
import com.ixrarel.easycaseepc.manager.scenario.DataSyncManager;
import com.ixrarel.easycaseepc.pojo.ScenarioPendingData;
import com.ixrarel.easycaseepc.util.ScenarioNavigator;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Scenarios fetched from the stand-in; a run of one of them in ScenarioActivity, played as the user does. */
public abstract class ScenarioTestBase extends ServiceTestBase {

    protected ScenarioActivity run;

    @Before
    public void fetchScenarios() {
        new DataSyncManager(activity).fetchAllData(new Recorder(), false, false);
        await(() -> new DataSyncManager(activity).countScenarios() > 0);
    }

    /** Starts the scenario as the list does, on its step number {@code step} (0 = first). */
    protected void start(String scenarioId, int step) {
        ScenarioNavigator.loadScenario(new DataSyncManager(activity).findScenario(scenarioId));
        for (int i = 0; i < step; i++) ScenarioNavigator.goNext();
        run = Robolectric.buildActivity(ScenarioActivity.class).setup().get();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void click(int id) {
        run.findViewById(id).performClick();
        idle();
    }

    /** The view of a field of the shown step (its EditText, or its picture/signature icon). */
    protected View fieldView(String fieldId) {
        return run.findViewById(R.id.stepsContainer).findViewWithTag(fieldId);
    }

    protected void type(String fieldId, String text) {
        ((EditText) fieldView(fieldId)).setText(text);
    }

    protected ScenarioPendingData.Field pending(String fieldId) {
        for (ScenarioPendingData.Field field : ScenarioNavigator.getCurrentStep().getFields()) {
            if (field.getField().getFieldId().equals(fieldId)) return field;
        }
        throw new IllegalArgumentException(fieldId);
    }

    /** A code typed in the manual entry dialog of the scanning panel. */
    protected void addCode(String code) {
        click(R.id.lAdd);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etManualCode)).setText(code);
        dialog.findViewById(android.R.id.button1).performClick();
        idle();
    }

    /** Clicks the shown view with this text (in the top dialog if any), or its clickable parent. */
    protected void clickText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : run.getWindow().getDecorView();
        View view = byText(root, text);
        assertNotNull(text, view);
        view.performClick();
        idle();
    }


    /** A finger stroke on the signature pad. */
    protected void sign() {
        View pad = run.findViewById(R.id.dv);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 10 + 20 * i, 40 - 10 * i, 0));
        }
    }
}
