/*
 * Robolectric tests of DataSyncManager against the local web service. Each call reports through a
 * Recorder, and the test blocks in awaitSuccess until FINISHED has been dispatched; the array it
 * returns is the SUCCESS payload, or null when no SUCCESS came. The expected counts (5 scenarios,
 * 4 models) and values come from the service's data folder. event builds the push payloads, and
 * ScenarioRepositoryTest reuses it.
 */
package com.ixrarel.easycaseepc.manager.scenario;

import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.ixrarel.commons.pojo.easycase.ReadDataPojo;
import com.ixrarel.commons.pojo.easycase.ScenarioFieldData;
import com.ixrarel.commons.pojo.easycase.ScenarioPushPojo;
import com.ixrarel.commons.pojo.easycase.ScenarioRestrictionResponse;
import com.ixrarel.commons.pojo.easycase.ScenarioStepData;
import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.d.Outcome;
import com.ixrarel.easycaseepc.entities.v3.Scenario;
import com.ixrarel.easycaseepc.entities.v3.ScenarioStep;
import com.ixrarel.easycaseepc.manager.ServiceTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataSyncManagerTest extends ServiceTestBase {

    /** An event of the given scenario with one value per field (field id, value pairs), in one step. */
    public static ScenarioPushPojo event(String scenarioId, String stepId, String... fieldValues) {
        ScenarioPushPojo event = new ScenarioPushPojo();
        event.setScenarioId(scenarioId);
        ScenarioStepData step = new ScenarioStepData();
        step.setStepId(stepId);
        for (int i = 0; i < fieldValues.length; i += 2) {
            ScenarioFieldData field = new ScenarioFieldData();
            field.setFieldId(fieldValues[i]);
            field.setValues(Collections.singletonList(fieldValues[i + 1]));
            step.getFieldData().add(field);
        }
        event.getSteps().add(step);
        return event;
    }

    static final String EPC = "urn:epc:id:sgtin:0614141.112345.400";

    @Test
    public void fetchAllDataStoresScenariosModelsAndSha() {
        DataSyncManager manager = new DataSyncManager(activity);
        Recorder recorder = new Recorder();
        manager.fetchAllData(recorder, false, false);
        // The payload is not used; the call only waits until the fetch has finished.
        recorder.awaitSuccess();

        assertEquals(5, manager.countScenarios());
        Scenario receive = manager.findScenario("sc-receive");
        ScenarioStep scan = receive.getSteps().get(0);
        assertEquals("st-receive-scan", scan.getStepId());
        assertEquals("f-receive-epc", scan.getFields().get(0).getFieldId());
        assertEquals(2, scan.getFields().get(1).getOptions().size());
        assertEquals(4, new ModelRepository(activity).getModels().size());
        // The fetch also stores a non-empty hash under share_pref_hashcode, which the checkSha
        // tests compare against.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getString("share_pref_hashcode", "").isEmpty());
    }

    @Test
    public void checkShaAppliesChangedData() {
        DataSyncManager manager = new DataSyncManager(activity);
        Recorder recorder = new Recorder();
        // Nothing has been fetched before this call, so checkSha answers false and still leaves 5
        // scenarios stored: a mismatch both reports the change and applies the new data.
        manager.checkSha(recorder);

        assertEquals(false, recorder.awaitSuccess()[0]);
        assertEquals(5, manager.countScenarios());
    }

    @Test
    public void checkShaReportsCurrentData() {
        DataSyncManager manager = new DataSyncManager(activity);
        manager.fetchAllData(new Recorder(), false, false);
        Recorder recorder = new Recorder();
        manager.checkSha(recorder);

        // Once fetchAllData has run, the payload is true.
        assertEquals(true, recorder.awaitSuccess()[0]);
    }

    @Test
    public void pushDataIsStoredByTheService() {
        Recorder recorder = new Recorder();
        new DataSyncManager(activity).pushScenarios(Collections.singletonList(event("sc-read", "st-read", "f-read-epc", EPC)), true, true, recorder);
        recorder.awaitSuccess();

        // The service records each event it receives, so one push of one event yields exactly one
        // entry.
        assertEquals(1, stub.getEvents().size());
        assertEquals("sc-read", stub.getEvents().get(0).event.getScenarioId());
    }

    /** Service stopped: the push fails with the cannot-connect message and is queued; the next push drains the queue. */
    @Test
    public void failedPushIsQueuedThenDrained() throws Exception {
        // Stopping the service first makes the push fail to connect.
        stub.stop();
        DataSyncManager manager = new DataSyncManager(activity);
        Recorder failed = new Recorder();
        manager.pushScenarios(Collections.singletonList(event("sc-read", "st-read", "f-read-epc", EPC)), false, true, failed);
        // Here awaitSuccess only waits for FINISHED; no SUCCESS is expected.
        failed.awaitSuccess();

        assertTrue(failed.outcomes.contains(Outcome.FAILED));
        assertEquals(activity.getString(R.string.fail_connect), ShadowToast.getTextOfLatestToast());
        // The failed event is kept locally as one queued ScenarioData row.
        assertEquals(1, manager.countScenarioData());

        // A restarted service gets a new free port, so the user is saved again; otherwise the
        // stored URL would still point at the old port.
        stub = startStandIn();
        saveUser("operator", "operator-pass", stub.getPort());
        Recorder drained = new Recorder();
        manager.pushLocalData(drained);
        drained.awaitSuccess();

        assertEquals(0, manager.countScenarioData());
        // The queue is empty and the service received the original EPC value, so draining resends
        // the stored event unchanged.
        assertEquals(EPC, stub.getEvents().get(0).event.getSteps().get(0).getFieldData().get(0).getValues().get(0));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void fetchAppVersionGivesMajor() {
        Recorder recorder = new Recorder();
        new DataSyncManager(activity).fetchAppVersion(recorder);

        // The payload is a map from part name to number; 70 is the major version in the service's
        // data.
        assertEquals(Integer.valueOf(70), ((Map<String, Integer>) recorder.awaitSuccess()[0]).get("major"));
    }

    @Test
    public void readEpcDataAnswersFromPushedEvents() {
        DataSyncManager manager = new DataSyncManager(activity);
        Recorder pushed = new Recorder();
        manager.pushScenarios(Collections.singletonList(event("sc-receive", "st-receive-scan",
                "f-receive-epc", EPC, "f-receive-dispo", "urn:epcglobal:cbv:disp:in_progress")), false, false, pushed);
        pushed.awaitSuccess();
        Recorder read = new Recorder();
        manager.readEpcData(event("sc-read", "st-read", "f-read-epc", EPC), false, read);

        // The payload's toString is parsed as JSON into ReadDataPojo; the single event returned
        // carries the disposition pushed above.
        ReadDataPojo data = new Gson().fromJson(read.awaitSuccess()[0].toString(), ReadDataPojo.class);
        assertEquals(1, data.getEvents().size());
        assertEquals("urn:epcglobal:cbv:disp:in_progress", data.getEvents().get(0).getDispo());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void verifyRestrictionListsFaults() {
        Recorder recorder = new Recorder();
        // Three field pairs describe one packing event; the service judges it against the
        // scenario's restrictions.
        new DataSyncManager(activity).verifyRestriction(event("sc-pack", "st-pack",
                "f-pack-items", EPC, "f-pack-dispo", "urn:epcglobal:cbv:disp:damaged",
                "f-pack-bizloc", "urn:epc:id:sgln:0614141.00001.0"), recorder);

        // The payload is a list of responses; the first one fails with exactly one fault, of type
        // dispo, naming the EPC.
        ScenarioRestrictionResponse response = ((List<ScenarioRestrictionResponse>) recorder.awaitSuccess()[0]).get(0);
        assertFalse(response.isStatus());
        assertEquals(1, response.getFaults().size());
        assertEquals("dispo", response.getFaults().get(0).getType());
        assertEquals(EPC, response.getFaults().get(0).getEpc());
    }

    @Test
    public void badCredentialsShowTheirMessage() {
        // Overwriting the saved user with a wrong password turns the next call into an
        // authentication failure.
        saveUser("operator", "wrong", stub.getPort());
        Recorder recorder = new Recorder();
        new DataSyncManager(activity).fetchAppVersion(recorder);
        recorder.awaitSuccess();

        // The outcomes are exactly FAILED then FINISHED, with no SUCCESS, so awaitSuccess returned
        // null above.
        assertEquals(Arrays.asList(Outcome.FAILED, Outcome.FINISHED), recorder.outcomes);
        assertEquals(activity.getString(R.string.bad_credentials), ShadowToast.getTextOfLatestToast());
    }
}
