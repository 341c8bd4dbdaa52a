/*
 * Drives ProxyActivity under Robolectric as an outside app would, with an Intent carrying the
 * start_scenario action, a scenarioId extra and an optional initialData bundle. Each test builds
 * the proxy with start, which idles the main looper and polls until the proxy has either finished
 * with a result code or launched ScenarioActivity for a result. The first test plays that
 * ScenarioActivity to its end and hands its result back to the proxy. The others read the
 * prefilled values from ScenarioNavigator's pending data, or read the refusal code. Pushed events
 * come from the stub, whose latest event is the one the run sent.
 */
package com.ixrarel.easycaseepc.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.ixrarel.commons.pojo.easycase.ScenarioFieldData;
import com.ixrarel.commons.pojo.easycase.ScenarioPushPojo;
import com.ixrarel.commons.pojo.easycase.ScenarioStepData;
import com.ixrarel.commons.pojo.easycase.util.ScenarioCode;
import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.constants.EUserExt;
import com.ixrarel.easycaseepc.manager.ServiceTestBase;
import com.ixrarel.easycaseepc.manager.UserDataManager;
import com.ixrarel.easycaseepc.pojo.ScenarioPendingData;
import com.ixrarel.easycaseepc.util.ScenarioNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another app starts a scenario through ProxyActivity (action start_scenario) and gets a result code back. */
@RunWith(RobolectricTestRunner.class)
public class ProxyActivityTest extends ServiceTestBase {

    /**
     * The only action the proxy accepts; refusalsAnswerErrorNotFoundAndNoUser shows that any other
     * action is answered with ERROR.
     */
    private static final String ACTION = "com.ixrarel.easycase.start_scenario";
    private static final String EPC = "urn:epc:id:sgtin:0614141.112345.400";
    /**
     * An opaque value passed through the EXT:signature key; the test only checks that it reaches
     * f-receive-sign unchanged.
     */
    private static final String SIGNATURE = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    @Test
    public void intentRunsScenarioPushesInitialDataAndAnswersOk() {
        Bundle initialData = new Bundle();
        // Keys are either mapping names such as EPC and BIZSTEP or the prefixed forms
        // FIELD:<fieldId> and EXT:<key>, and each value must be a string list.
        initialData.putStringArrayList("EPC", list(EPC));
        initialData.putStringArrayList("BIZSTEP", list("urn:epcglobal:cbv:bizstep:receiving"));
        initialData.putStringArrayList("FIELD:f-receive-lot", list("L42"));
        initialData.putStringArrayList("EXT:signature", list(SIGNATURE));
        Activity proxy = start(new Intent(ACTION).putExtra("scenarioId", "sc-receive").putExtra("initialData", initialData));
        // This call consumes the recorded launch, and its intent is reused below both to build the
        // real ScenarioActivity and to route the result back.
        ShadowActivity.IntentForResult run = shadowOf(proxy).getNextStartedActivityForResult();
        // Pins the request code the proxy launches the scenario with.
        assertEquals(5687, run.requestCode);

        Activity scenario = Robolectric.buildActivity(ScenarioActivity.class, run.intent).setup().get();
        // Three Next clicks, each followed by an idle so the step views rebuild, carry the run
        // until the send dialog shows; this only happens if the prefilled values pass every step
        // check.
        for (int i = 0; i < 3; i++) {
            scenario.findViewById(R.id.onNextButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The scenario finishes only after the positive button's work completes, so the test polls
        // before reading its result.
        await(scenario::isFinishing);
        // Robolectric does not link the two activities, so the scenario's result code and intent
        // are passed to the proxy by hand; the proxy then answers its own caller from them.
        shadowOf(proxy).receiveResult(run.intent, shadowOf(scenario).getResultCode(), shadowOf(scenario).getResultIntent());

        assertEquals(Activity.RESULT_OK, shadowOf(proxy).getResultCode());
        assertTrue(proxy.isFinishing());
        // The run's push is the latest event the stub recorded.
        ScenarioPushPojo event = stub.getEvents().get(stub.getEvents().size() - 1).event;
        assertEquals("sc-receive", event.getScenarioId());
        // The EPC mapping and the EXT:signature key each land in a field of sc-receive, so the
        // proxy resolves mapping names and EXT keys to field ids.
        assertEquals(list(EPC), pushed(event, "f-receive-epc"));
        assertEquals(list("L42"), pushed(event, "f-receive-lot"));
        assertEquals(list(SIGNATURE), pushed(event, "f-receive-sign"));
    }

    @Test
    public void initialDataKeyForms() {
        // Each key below is checked against the pending value of the field it should fill or leave
        // empty.
        Bundle initialData = new Bundle();
        initialData.putStringArrayList("f-receive-comment", list("a", "b"));               // bare field id
        initialData.putStringArrayList("FIELD:f-receive-carrier", list("DHL"));            // FIELD:<fieldId>
        initialData.putStringArrayList("BIZLOC", list("urn:epc:id:sgln:0614141.00001.0")); // mapping without key
        initialData.putStringArrayList("ILMD", list("L1"));       // f-receive-lot is ILMD with key "lot": not filled
        initialData.putStringArrayList("EXT:weight", list("12.5")); // EXT with its key
        initialData.putStringArrayList("EXT:noteUrl", list("http://x")); // excludeAutocomplete: not filled
        initialData.putString("DISPO", "urn:epcglobal:cbv:disp:damaged"); // not a string list: skipped
        // No scenario is played here; start returns once the proxy has launched ScenarioActivity,
        // and by then the prefill is already in ScenarioNavigator's pending data.
        start(new Intent(ACTION).putExtra("scenarioId", "sc-receive").putExtra("initialData", initialData));

        assertEquals(list("a", "b"), values("f-receive-comment"));
        assertEquals(list("DHL"), values("f-receive-carrier"));
        assertEquals(list("urn:epc:id:sgln:0614141.00001.0"), values("f-receive-bizloc"));
        // An unfilled field reads as an empty list, because values throws only when the field id
        // does not exist.
        assertEquals(list(), values("f-receive-lot"));
        assertEquals(list("12.5"), values("f-receive-weight"));
        assertEquals(list(), values("f-receive-link"));
        assertEquals(list(), values("f-receive-dispo"));
    }

    @Test
    public void refusalsAnswerErrorNotFoundAndNoUser() {
        // A foreign action and a missing scenarioId both give ERROR, and an unknown id gives
        // SCENARIO_NOT_FOUND; resultOf requires each proxy to be finishing already.
        assertEquals(ScenarioCode.ResultCode.ERROR.toResultCode(),
                resultOf(start(new Intent("com.other.action").putExtra("scenarioId", "sc-receive"))));
        assertEquals(ScenarioCode.ResultCode.ERROR.toResultCode(), resultOf(start(new Intent(ACTION))));
        assertEquals(ScenarioCode.ResultCode.SCENARIO_NOT_FOUND.toResultCode(),
                resultOf(start(new Intent(ACTION).putExtra("scenarioId", "sc-unknown"))));

        // Saving an empty map of user extras makes the proxy answer NO_USER, so this case comes
        // after the ones that still need a user.
        new UserDataManager(activity).saveUserData(new EnumMap<>(EUserExt.class));
        assertEquals(ScenarioCode.ResultCode.NO_USER.toResultCode(),
                resultOf(start(new Intent(ACTION).putExtra("scenarioId", "sc-receive"))));
    }

    /** Starts ProxyActivity as the system does for another app, then lets it sync until it answers or runs the scenario. */
    private static Activity start(Intent intent) {
        Activity proxy = Robolectric.buildActivity(ProxyActivity.class, intent).setup().get();
        // Half a second of virtual time lets posted and delayed callbacks run; await then keeps
        // polling until one of the two outcomes shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // peek leaves the launch recorded, so the first test can still take it with
        // getNextStartedActivityForResult.
        await(() -> proxy.isFinishing() || shadowOf(proxy).peekNextStartedActivityForResult() != null);
        return proxy;
    }

    private static int resultOf(Activity proxy) {
        // A refusal must finish the proxy; if the proxy launched the scenario instead, this fails
        // before the code is read.
        assertTrue(proxy.isFinishing());
        return shadowOf(proxy).getResultCode();
    }

    private static List<Object> values(String fieldId) {
        // Walks every pending step and field of the run held by ScenarioNavigator, and the first
        // field with a matching id wins.
        for (ScenarioPendingData.Step step : ScenarioNavigator.getPendingData().getSteps()) {
            for (ScenarioPendingData.Field field : step.getFields()) {
                if (field.getField().getFieldId().equals(fieldId)) return field.getValues();
            }
        }
        throw new AssertionError("no field " + fieldId);
    }

    private static List<Object> pushed(ScenarioPushPojo event, String fieldId) {
        for (ScenarioStepData step : event.getSteps()) {
            for (ScenarioFieldData field : step.getFieldData()) {
                // The copy widens the element type to Object, so the result compares with
                // list(...) values.
                if (field.getFieldId().equals(fieldId)) return new ArrayList<>(field.getValues());
            }
        }
        // A missing field gives an empty list, so the assertion reports the difference instead of
        // throwing.
        return Collections.emptyList();
    }

    /**
     * Returns a mutable ArrayList, the type Bundle.putStringArrayList takes.
     */
    private static <T> ArrayList<T> list(T... values) {
        return new ArrayList<>(Arrays.asList(values));
    }
}
