/*
 * Keeps downloaded scenarios and pending push records in the application's ObjectBox store.
 * Scenarios are always replaced as a whole set. Each pending push record is a ScenarioData row
 * holding the record's JSON and the time it was saved, and it stays until it is removed.
 */
package com.ixrarel.easycaseepc.manager.scenario;

import com.ixrarel.commons.android.DebugTag;
import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.ixrarel.commons.pojo.easycase.ScenarioPushPojo;
import com.ixrarel.easycaseepc.App;
import com.ixrarel.easycaseepc.constants.AppConstants;
import com.ixrarel.easycaseepc.entities.v3.Scenario;
import com.ixrarel.easycaseepc.entities.v3.ScenarioData;
import com.ixrarel.easycaseepc.entities.v3.ScenarioEntityInfo;
import com.ixrarel.easycaseepc.entities.v3.ScenarioField;
import com.ixrarel.easycaseepc.entities.v3.ScenarioFieldOption;
import com.ixrarel.easycaseepc.entities.v3.ScenarioStep;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.Query;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScenarioRepository {
    private static final String tag = DebugTag.buildTag(ScenarioRepository.class);
    private BoxStore boxStore;

    public ScenarioRepository(Activity activity) {
        if (activity != null) {
            boxStore = ((App) activity.getApplication()).getBoxStore();
        }
    }

    /**
     * clearAll runs first, so the new list replaces every earlier scenario instead of adding to
     * it.
     */
    public void insertScenarios(List<Scenario> scenarioList) {
        this.clearAll();

        Box<Scenario> scenarioBox = boxStore.boxFor(Scenario.class);
        scenarioBox.put(scenarioList);

        Log.d(tag, "insertScenarii: inserted " + scenarioList.size());
    }

    /**
     * Empties the option, field and step boxes as well as the scenario box, so none of their rows
     * from an earlier set remain after a reload.
     */
    public void clearAll() {
        Box<Scenario> scenarioBox = boxStore.boxFor(Scenario.class);
        boxStore.boxFor(ScenarioFieldOption.class).removeAll();
        boxStore.boxFor(ScenarioField.class).removeAll();
        boxStore.boxFor(ScenarioStep.class).removeAll();
        scenarioBox.removeAll();
    }

    public List<Scenario> getScenarios() {
        return boxStore.boxFor(Scenario.class).getAll();
    }

    public Scenario getScenarioById(String scenarioId) {
        Box<Scenario> scenarioBox = boxStore.boxFor(Scenario.class);
        // findFirst returns null when no scenario has this id, and try-with-resources closes the
        // query.
        try (Query<Scenario> query = scenarioBox.query().equal(ScenarioEntityInfo.scenarioIdProperty, scenarioId).build()) {
            return query.findFirst();
        }
    }

    public List<Scenario> getScenariosByIds(List<String> scenarioIds) {
        Box<Scenario> scenarioBox = boxStore.boxFor(Scenario.class);
        // Matches any of the given ids; an id with no stored scenario simply adds nothing to the
        // result.
        try (Query<Scenario> query = scenarioBox.query().in(ScenarioEntityInfo.scenarioIdProperty, scenarioIds.toArray(new String[0])).build()) {
            return query.find();
        }

    }

    /**
     * Each record is saved as its Gson JSON with the current date, and toPushPojo in
     * DataSyncManager parses that JSON back.
     */
    public void insertScenarioData(List<ScenarioPushPojo> data) {
        List<ScenarioData> scenarioDatas = new ArrayList<>();
        for (ScenarioPushPojo pojo : data) {
            ScenarioData scenarioData = new ScenarioData();
            scenarioData.setData(new Gson().toJson(pojo));
            scenarioData.setDate(new Date());
            scenarioDatas.add(scenarioData);
        }
        boxStore.boxFor(ScenarioData.class).put(scenarioDatas);
    }

    public List<ScenarioData> getScenarioData() {
        return boxStore.boxFor(ScenarioData.class).getAll();
    }

    public void removeScenarioData(List<ScenarioData> scenarioData) {
        // ObjectBox removes entities by their ids, so the list should hold rows read from this
        // box, such as those from getScenarioData.
        boxStore.boxFor(ScenarioData.class).remove(scenarioData);

    }

    public long countScenarioData() {
        return boxStore.boxFor(ScenarioData.class).count();
    }

    public long countScenarios() {
        return boxStore.boxFor(Scenario.class).count();
    }
}
