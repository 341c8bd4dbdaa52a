/*
 * Handles an external request to run one scenario and passes the scenario screen's result back to
 * the caller. onCreate checks, in order, that a real user is stored, that the action is
 * com.ixrarel.easycase.start_scenario and that extras are present; otherwise it answers NO_USER or
 * ERROR. Given a scenarioId, it clears ScenarioNavigator and starts a full sync half a second
 * later. When the sync reports FINISHED, the scenario is looked up, loaded into the shared
 * ScenarioNavigator, pre-filled from the initialData bundle and opened in ScenarioActivity for a
 * result. That result code and data go back unchanged as this activity's result.
 */
package com.ixrarel.easycaseepc.activity;

import com.ixrarel.commons.android.DebugTag;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrarel.commons.pojo.easycase.type.EScenarioEpcisMapping;
import com.ixrarel.commons.pojo.easycase.util.ScenarioCode;
import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.d.Outcome;
import com.ixrarel.easycaseepc.constants.AppConstants;
import com.ixrarel.easycaseepc.constants.EUserExt;
import com.ixrarel.easycaseepc.entities.v3.Scenario;
import com.ixrarel.easycaseepc.manager.UserDataManager;
import com.ixrarel.easycaseepc.manager.scenario.DataSyncManager;
import com.ixrarel.easycaseepc.pojo.ScenarioPendingData;
import com.ixrarel.easycaseepc.util.AppUtils;
import com.ixrarel.easycaseepc.util.PreferencesUtil;
import com.ixrarel.easycaseepc.util.ScenarioNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ProxyActivity extends AppCompatActivity {

    private static final String tag = DebugTag.buildTag(ProxyActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyTheme(this, PreferencesUtil.getTheme(this));
        setContentView(R.layout.activity_proxy);

        Map<EUserExt, String> user = new UserDataManager(this).loadUserData();
        if (AppUtils.isFakeUser(user)) {
            // With NO_USER the original intent is returned as result data, so the caller gets its
            // own extras back.
            setResult(ScenarioCode.ResultCode.NO_USER.toResultCode(), getIntent());
            finish();
        } else {
            String action = getIntent().getAction();
            Log.d(tag, "onCreate: action: " + action);

            if (! Objects.equals(action, "com.ixrarel.easycase.start_scenario")) {
                setResult(ScenarioCode.ResultCode.ERROR.toResultCode());
                finish();
            } else {
                Bundle bundle = getIntent().getExtras();
                if (bundle == null) {
                    setResult(ScenarioCode.ResultCode.ERROR.toResultCode());
                    finish();
                    return;
                }

                String scenarioId = bundle.getString("scenarioId");
                Log.d(tag, "onCreate: scenarioId: " + scenarioId);
                // Without a scenarioId, no sync is started and no result is set here.
                if (scenarioId != null) {
                    ScenarioNavigator.clear();

                    DataSyncManager syncManager = new DataSyncManager(this);
                    // The sync starts 500 ms later on a Handler bound to this thread's looper. The
                    // lambda carries the sync manager, the id and the bundle into the callback.
                    new Handler().postDelayed(() -> syncThenLoad(syncManager, scenarioId, bundle), 500);
                }
            }
        }
    }

    private void syncThenLoad(DataSyncManager syncManager, String scenarioId, Bundle bundle) {
        syncManager.fetchAllData((outcome, data) -> onSyncFinished(syncManager, scenarioId, bundle, outcome, data), true, true);
    }

    private void onSyncFinished(DataSyncManager sync, String scenarioId, Bundle bundle, Outcome outcome, Object[] data) {
        // Outcomes other than FINISHED take no action here. Whether the scenario opens depends on
        // what ScenarioNavigator holds; when it holds no scenario, the caller gets
        // SCENARIO_NOT_FOUND.
        if (outcome == Outcome.FINISHED) {
            Scenario dbScenario = sync.findScenario(scenarioId);
            Log.d(tag, "onCreate: dbScenario " + dbScenario);

            if (dbScenario != null) {
                ScenarioNavigator.loadScenario(dbScenario);
                Log.d(tag, "onCreate: initialized db scenario");

                Bundle initialData = bundle.getBundle("initialData");
                if (initialData != null) {
                    loadInitialData(initialData);
                }
            }

            if (ScenarioNavigator.getScenario() != null) {
                Intent intent = getIntent();
                Intent scenarioIntent = new Intent(this, ScenarioActivity.class);
                if (intent != null && intent.getExtras() != null)
                    scenarioIntent.putExtras(intent.getExtras());
                // The caller's extras, including scenarioId and initialData, are copied to
                // ScenarioActivity. Request code 5687 is the one onActivityResult matches.
                startActivityForResult(scenarioIntent, 5687);
            } else {
                setResult(ScenarioCode.ResultCode.SCENARIO_NOT_FOUND.toResultCode());
                finish();
            }
        }
    }

    /**
     * Each key of initialData names target fields, and its string list holds the values to append.
     * "FIELD:lot" appends to every field whose id is lot. "EXT:color" appends to fields mapped to
     * EXT whose key is color. Any other mapping name matches fields with that mapping and a null
     * key, because text after its colon is ignored. Mapping matches skip fields marked
     * excludeAutocomplete. A key that is neither FIELD nor a mapping name is used whole as a field
     * id. All pending steps are searched, and values are added to existing ones, not replacing
     * them.
     */
    private void loadInitialData(Bundle initialData) {
        for (String key : initialData.keySet()) {
            String[] parts = key.split(":");
            String fieldId = null;

            EScenarioEpcisMapping epcisMapping = null;
            String mappingKey = null;

            // A bare "FIELD" key leaves fieldId null with no mapping, so it matches no field.
            if (parts[0].equals("FIELD")) {
                fieldId = parts.length > 1 ? parts[1] : null;
            } else {
                try {
                    // valueOf is case-sensitive and throws IllegalArgumentException for an unknown
                    // name; that exception is how old-format keys are recognised.
                    epcisMapping = EScenarioEpcisMapping.valueOf(parts[0]);
                    if (epcisMapping == EScenarioEpcisMapping.EXT) {
                        mappingKey = parts.length > 1 ? parts[1] : null;
                    }
                } catch (IllegalArgumentException e) {
                    Log.w(tag, "initScenarioBundle: found old format: " + key);
                    fieldId = key;
                }
            }

            // A key whose value is missing or is not a string list gives null and is skipped.
            ArrayList<String> values = initialData.getStringArrayList(key);
            Log.d(tag, "initScenarioBundle: parsingg " + key
                    + " > fieldId:" + fieldId
                    + " mapping:" + epcisMapping
                    + " key:" + mappingKey
                    + " val:" + values);

            if (values != null) {
                List<ScenarioPendingData.Step> pendingSteps = ScenarioNavigator.getPendingData().getSteps();
                for (ScenarioPendingData.Step step : pendingSteps) {
                    for (ScenarioPendingData.Field field : step.getFields()) {
                        Log.d(tag, "initScenarioBundle: searchingg " + field.getField().getFieldId() + " " + field.getField().getEpcisData() + " " + field.getField().getEpcisDataKey());
                        if (fieldId != null) {
                            if (field.getField().getFieldId().equals(fieldId)) {
                                field.getValues().addAll(values);
                            }
                        } else if (epcisMapping != null) {
                            if (    field.getField().getEpcisData() == epcisMapping
                                    && Objects.equals(field.getField().getEpcisDataKey(), mappingKey)
                                    && !field.getField().isExcludeAutocomplete()) {
                                field.getValues().addAll(values);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(tag, "onActivityResult:  rq: " + requestCode + " rc: " + resultCode + " " + data);

        // Only the ScenarioActivity request is forwarded. The caller receives exactly its result
        // code and data, then this activity closes.
        if (requestCode == 5687) {
            Log.d(tag, "onActivityResult: finishing");
            setResult(resultCode, data);
            finish();
        }
    }



}
