/*
 * Runs one scenario as a sequence of step screens and ends with a confirmation screen that pushes
 * the collected data. ScenarioNavigator holds the shared position and pending data: nextStep and
 * prevStep save the current ScenarioStepFragment, move the navigator and call loadStep, which
 * swaps the fragment and buttons for the new position. Reaching the end starts an asynchronous
 * restriction check, and nextStep refuses to send until that check succeeds. Confirming builds a
 * push object, adds location and time, and sends it through DataSyncManager. Scanner modules are
 * loaded once and receive key events and lifecycle calls (stop, reset, release) from this
 * activity.
 */
package com.ixrarel.easycaseepc.activity;

import com.ixrarel.commons.android.DebugTag;
import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Slide;

import com.annimon.stream.Stream;
import com.ixrarel.commons.android.dialog.TitleColorDialogBuilder;
import com.ixrarel.commons.android.modules.scanning.ScannerConfig;
import com.ixrarel.commons.android.modules.scanning.ScannerModuleLoader;
import com.ixrarel.commons.android.modules.scanning.ScanListener;
import com.ixrarel.commons.android.modules.scanning.support.Action;
import com.ixrarel.commons.android.support.MessageUtils;
import com.ixrarel.commons.pojo.easycase.ScenarioPushPojo;
import com.ixrarel.commons.pojo.easycase.ScenarioRestrictionResponse;
import com.ixrarel.commons.pojo.easycase.util.ScenarioCode;
import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.binding.ScenarioBinding;
import com.ixrarel.easycaseepc.d.Outcome;
import com.ixrarel.easycaseepc.d.ScannerConfigListener;
import com.ixrarel.easycaseepc.constants.AppConstants;
import com.ixrarel.easycaseepc.entities.v3.Scenario;
import com.ixrarel.easycaseepc.entities.v3.ScenarioStep;
import com.ixrarel.easycaseepc.fragment.ScenarioResultFragment;
import com.ixrarel.easycaseepc.fragment.ScenarioStepFragment;
import com.ixrarel.easycaseepc.fragment.SignFragment;
import com.ixrarel.easycaseepc.fragment.WriteEpcFragment;
import com.ixrarel.easycaseepc.manager.UserDataManager;
import com.ixrarel.easycaseepc.manager.scenario.DataSyncManager;
import com.ixrarel.easycaseepc.pojo.ScenarioPendingData;
import com.ixrarel.easycaseepc.util.AppUtils;
import com.ixrarel.easycaseepc.util.GlobalFlags;
import com.ixrarel.easycaseepc.util.PreferencesUtil;
import com.ixrarel.easycaseepc.util.ScanStateHolder;
import com.ixrarel.easycaseepc.util.ScenarioConverter;
import com.ixrarel.easycaseepc.util.ScenarioNavigator;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.acra.ACRA;
import org.apache.commons.lang3.LocaleUtils;

/**
 * Also acts as a LocationListener so that it can register for updates, and as an Action whose
 * run() recreates the activity.
 */
public class ScenarioActivity extends AppCompatActivity implements LocationListener, Action {

    private static final String TAG = DebugTag.buildTag(ScenarioActivity.class);
    /**
     * Description row above the step; updateTitle hides it when there is no title to show.
     */
    private View stepDescView;
    /**
     * The fragment currently shown in stepsContainer, replaced on every loadStep call. Navigation
     * code casts it to ScenarioStepFragment whenever the navigator has a current step.
     */
    private Fragment currentFragment;
    private ScenarioBinding binding;
    /**
     * Counts taps on the scenario label; only the fifth tap has an effect.
     */
    private int tapCount;
    /**
     * Stays null until initScanners runs in onCreate, so every loop over it checks for null first.
     */
    private List<ScannerConfig> scannerConfigs;


    /**
     * Outcome of the restriction check on the pending data. It starts out null, and nextStep lets
     * a null state through just as it lets VALIDATED through.
     */
    private enum RestrictionState { VALIDATING, VALIDATED, REJECTED}
    private RestrictionState restrictionState;
    /**
     * Last response from the restriction service; cleared each time a new check starts, and read
     * when the rejection dialog is built.
     */
    private ScenarioRestrictionResponse restrictionResponse;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
        tapCount = 0;

        // Applied before inflating the layout so the inflated views pick up the chosen theme.
        AppUtils.applyTheme(this, PreferencesUtil.getTheme(this));

        binding = ScenarioBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Both early exits set a result code on the caller's intent and return before scanners or
        // location updates are registered. This is why onDestroy has to cope with a null
        // scannerConfigs.
        if (AppUtils.isFakeUser(new UserDataManager(this).loadUserData())) {
            setResult(ScenarioCode.ResultCode.NO_USER.toResultCode(), getIntent());
            finish();
            return;
        }

        if (ScenarioNavigator.getScenario() == null) {
            Log.w(TAG, "onCreate: current scenario null, finish");
            setResult(ScenarioCode.ResultCode.SCENARIO_NOT_FOUND.toResultCode(), getIntent());
            finish();
            return;
        }

        // Inicialización del toolbar customizado y asignacion de acciones a controles de la actividad
        setSupportActionBar(findViewById(R.id.toolbar));

        // Kept in a field because updateTitle toggles it on every step change.
        stepDescView = findViewById(R.id.lStepDesc);
        ((TextView)findViewById(R.id.scenario_label)).setText(HtmlCompat.fromHtml(AppUtils.localizedValue(
                LocaleUtils.toLocale(PreferencesUtil.getLanguage(this)), ScenarioNavigator.getScenario().getLabel()),
                HtmlCompat.FROM_HTML_MODE_LEGACY));

        // Listeners are attached only after loadStep(false) has put the first fragment in place,
        // so the buttons always act on a loaded step.
        findViewById(R.id.scenario_label).setOnClickListener(this::onLabelClick);
        loadStep(false);

        findViewById(R.id.onNextButton).setOnClickListener(this::onNextButtonClick);
        findViewById(R.id.onBackButton).setOnClickListener(this::onBackButtonClick);
        findViewById(R.id.lExit).setOnClickListener(this::onExitClick);

        initScanners();

        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Location updates are requested only when the service exists and either the fine or the
        // coarse permission is granted. The loop then registers on every provider with zero
        // minimum time and distance.
        if(locationManager != null
              && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            for (String provider : locationManager.getAllProviders()) {
                locationManager.requestLocationUpdates(provider, 0, 0, this);
            }
        }
    }

    private void onLabelClick(View v) {
        tapCount ++;
        // The check uses ==, so the sound plays once, on exactly the fifth tap; later taps raise
        // the counter without replaying it. The player releases itself when playback ends.
        if (tapCount == 5) {
            Log.d(TAG, "--__--O_O--__--");
            MediaPlayer mp = MediaPlayer.create(this, R.raw.starwar_blaster);
            mp.start();
            mp.setOnCompletionListener(MediaPlayer::release);
            GlobalFlags.blasterSound = true;
        }
    }

    private void onNextButtonClick(View v) {
        nextStep();
    }

    private void onBackButtonClick(View v) {
        prevStep();
    }

    private void onExitClick(View view) {
        finish();
    }

    /**
     * The system back key goes through prevStep instead of super, so prevStep alone decides
     * whether the activity closes.
     */
    @Override
    public void onBackPressed() {
        prevStep();
    }

    public void nextStep() {
        // Processing runs in a fixed order. First, a visible top overlay is closed, and any
        // SignFragment sends its image to the current fragment. Next, an active scan just closes
        // the activity. Then the restriction state can block the send. Only after that are the
        // step values saved and validated before moving on.
        if (findViewById(R.id.topView).getVisibility() == View.VISIBLE) {
            for (Fragment frag : getSupportFragmentManager().getFragments()) {
                Log.d(TAG, "nextStep: fragment: "+frag.getClass());
                if (frag instanceof SignFragment) {
                    ((SignFragment) frag).sendImage(currentFragment);
                }
            }
            findViewById(R.id.topView).setVisibility(View.GONE);
            return;
        }

        if (ScanStateHolder.getInstance().isScanning()) {
            finish();
            overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
            return;
        }

        Log.d(TAG, "nextStep: ");
        if (restrictionState == RestrictionState.REJECTED) {
            MessageUtils.show(this, getString(R.string.scenario_restrict_send));
            return;
        }

        if (restrictionState == RestrictionState.VALIDATING) {
            MessageUtils.show(this, getString(R.string.scenario_restrict_send_validating));
            return;
        }

        try {
            // Values are saved before validation, so the navigator keeps what was entered even
            // when validation fails and the user stays on the step.
            if (currentFragment != null && ScenarioNavigator.hasCurrentStep()) {
                ((ScenarioStepFragment) currentFragment).saveStepValues();

                if (!((ScenarioStepFragment) currentFragment).validateFields()) {
                    return;
                }
            }

            // Having no current step means the confirmation screen is showing, so Next becomes the
            // push confirmation instead of a move.
            if (!ScenarioNavigator.hasCurrentStep()) {
                confirmPush();
            } else {
                ScenarioNavigator.goNext();
                loadStep(false);

                // For example, pressing Next on the last step leaves the navigator with no current
                // step. loadStep then shows the final fragment with the check icon, and
                // validateRestrictions starts; until it reports back, a second Next only shows the
                // validating message.
                if (ScenarioNavigator.hasCurrentStep()) {
                    restrictionState = RestrictionState.VALIDATED;
                } else {
                    validateRestrictions();
                }
            }
        } catch (Exception ex) {
            MessageUtils.show(this, getString(R.string.error_next_step));
            Log.e(TAG, "nextStep: ", ex);
            ACRA.getErrorReporter().handleSilentException(new RuntimeException(ex));
        }
    }

    public void prevStep() {
        if (ScanStateHolder.getInstance().isScanning()) {
            finish();
            overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
            return;
        }

        Log.d(TAG, "prevStep: ");
        // A visible overlay is closed first, and the hidden step view is shown again, without
        // moving the navigator.
        if (findViewById(R.id.topView).getVisibility() == View.VISIBLE) {
            findViewById(R.id.topView).setVisibility(View.GONE);
            if (currentFragment != null && currentFragment.getView() != null) {
                currentFragment.getView().setVisibility(View.VISIBLE);
            }
            return;
        }

        try {
            if (ScenarioNavigator.hasCurrentStep()) {
                if (currentFragment != null) {
                    ((ScenarioStepFragment) currentFragment).saveStepValues();
                }
            }

            ScenarioNavigator.goPrev();
            // Moving back always clears a rejection or a pending validation; a fresh check starts
            // only when the end is reached again through nextStep.
            restrictionState = RestrictionState.VALIDATED;

            // If going back leaves no current step, the user has moved back past the first step
            // and the activity closes.
            if (ScenarioNavigator.hasCurrentStep()) {
                loadStep(true);
            } else {
                finish();
                overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
            }
        } catch (Exception ex) {
            MessageUtils.show(this, getString(R.string.error_prev_step));
            Log.e(TAG, "prevStep: ", ex);
            ACRA.getErrorReporter().handleSilentException(new RuntimeException(ex));
        }
    }

    /**
     * A null step means the navigator sits past the last step. In that case the fragment depends
     * on the scenario type (WRITE_EPC and READ_EPC get their own screens), and the next icon
     * becomes a check mark. The backward flag mirrors the slide direction, so moving back slides
     * the old fragment toward the end edge and the new one in from the start edge.
     */
    private void loadStep(final boolean backward) {
        AppUtils.hideKeyboard(this);
        final Scenario scenario = ScenarioNavigator.getScenario();
        // The step is captured once and reused by the button lambdas, so those buttons act on the
        // step that was loaded, not on whatever the navigator points to later.
        final ScenarioStep step = ScenarioNavigator.getCurrentStep() != null
                ? ScenarioNavigator.getCurrentStep().getStep() : null;

        binding.btnStepIteration.setVisibility(step != null && step.isRepeatable() ? View.VISIBLE : View.GONE);
        binding.btnStepIteration.setOnClickListener((v) -> onDuplicateClick(step, v));

        // The delete button is only shown for a repeated iteration of the step
        boolean onlyStep = step == null || (ScenarioNavigator.getCurrentStep().getIteration() == 0
                && Stream.of(ScenarioNavigator.getPendingData().getSteps())
                .filter(i -> isSameStep(step, i))
                .count() <= 1);

        // For example, if step X has pending iterations 0 and 1, iteration 0 counts two matching
        // entries, so the button is shown; iteration 1 shows it because its iteration is not 0.
        binding.btnStepDelete.setVisibility(onlyStep ? View.GONE : View.VISIBLE);
        binding.btnStepDelete.setOnClickListener((v) -> onResetStepClick(step, v));

        updateTitle();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            currentFragment.setExitTransition(new Slide(backward ? Gravity.END : Gravity.START));
        }

        if(step == null){
            switch (scenario.getScenarioType()) {
                case WRITE_EPC:
                    currentFragment = new WriteEpcFragment();
                    break;
                case READ_EPC:
                    currentFragment = new ScenarioResultFragment();
                    break;
                default:
                    currentFragment = new ScenarioStepFragment();
                    break;
            }
        } else{
            currentFragment = new ScenarioStepFragment();
        }

        currentFragment.setEnterTransition(new Slide(backward ? Gravity.START : Gravity.END));
        Log.i(TAG, currentFragment.getClass().toString());
        ft.replace(R.id.stepsContainer, currentFragment);
        ft.commit();

        final AppCompatImageView img = findViewById(R.id.ivNext);

        // The write and read result screens replace Next and the bottom panel with an Exit
        // control, since the user finishes there rather than advancing.
        if (currentFragment instanceof WriteEpcFragment || currentFragment instanceof ScenarioResultFragment) {
            findViewById(R.id.lBottomPanel).setVisibility(View.GONE);
            findViewById(R.id.onNextButton).setVisibility(View.GONE);
            findViewById(R.id.lExit).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.onNextButton).setVisibility(View.VISIBLE);
            findViewById(R.id.lExit).setVisibility(View.GONE);
        }

        if (step == null) {
            img.setImageResource(R.drawable.check);
        } else {
            img.setImageResource(R.drawable.ic_arrow_right);
        }
    }

    /**
     * The current values must pass validation before a new iteration is added. After a 500 ms
     * delay nextStep runs, which saves and validates again and then moves forward.
     */
    private void onDuplicateClick(ScenarioStep step, View v) {
        if (step != null) {
            ((ScenarioStepFragment) currentFragment).saveStepValues();

            if (!((ScenarioStepFragment) currentFragment).validateFields()) {
                return;
            }

            ScenarioNavigator.addIteration(step.getStepId());
            MessageUtils.show(this, getString(R.string.step_duplicated));
            updateTitle();
            new Handler().postDelayed(this::nextStep, 500);
        }
    }

    /**
     * Matches pending entries to a step by equal step id, so every iteration of the same step
     * counts.
     */
    private static boolean isSameStep(final ScenarioStep step, final ScenarioPendingData.Step i) {
        return i.getStep().getStepId().equals(step.getStepId());
    }

    /**
     * Removes the current entry from the navigator and reloads with a forward slide, so whatever
     * the navigator now points to is shown.
     */
    private void onResetStepClick(ScenarioStep step, View v) {
        if (step != null) {
            ScenarioNavigator.removeCurrentStep();
            loadStep(false);
        }
    }

    /**
     * Uses the localized resume of the current step as the title, or the confirmation title when
     * there is no step. The title is rendered as HTML.
     */
    private void updateTitle() {
        ScenarioPendingData.Step currentStep = ScenarioNavigator.getCurrentStep();
        String title = currentStep != null
                ? AppUtils.localizedValue(LocaleUtils.toLocale(PreferencesUtil.getLanguage(this)), currentStep.getStep().getResume())
                : getString(R.string.title_confirmation);

        // A step whose resume has no localized value hides the description row.
        stepDescView.setVisibility(title != null ? View.VISIBLE : View.GONE);

        if (title != null) {
            // For example, a step at iteration 1 is shown as "#2 " followed by its title, while a
            // step with a single iteration gets no prefix.
            boolean onlyStep = currentStep == null || (ScenarioNavigator.getCurrentStep().getIteration() == 0
                    && Stream.of(ScenarioNavigator.getPendingData().getSteps())
                    .filter(i -> isSameStepPending(currentStep, i))
                    .count() <= 1);

            // Repeated steps are prefixed with their iteration number
            binding.stepDesc.setText(HtmlCompat.fromHtml(
                    (onlyStep ? "" : "#"+(ScenarioNavigator.getCurrentStep().getIteration()+1)+" ")+title,
                    HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
    }

    /**
     * Same comparison as isSameStep, but between two pending entries.
     */
    private static boolean isSameStepPending(final ScenarioPendingData.Step step, final ScenarioPendingData.Step i) {
        return i.getStep().getStepId().equals(step.getStep().getStepId());
    }


    /**
     * Builds the confirmation dialog. OK runs onConfirmPush, and cancel has no listener, so the
     * user stays on the screen.
     */
    private void confirmPush() {
        TitleColorDialogBuilder builder = new TitleColorDialogBuilder(this);
        builder.setTitle(R.string.confirmation_title);
        builder.setMessage(R.string.confirmation_push_data);
        builder.setPositiveButton("OK", this::onConfirmPush);
        builder.setNegativeButton(R.string.cancel,  null);
        builder.create();
    }

    private void onConfirmPush(DialogInterface dialog, int which) {
        // The pending data is converted before anything else in the push path runs, so the push
        // object holds the entered values. Location and time are added, and then a one-element
        // list is handed to the sync manager.
        ScenarioPushPojo pojo = ScenarioConverter.toPushPojo(ScenarioNavigator.getPendingData());
        onDataCleared();
        fillEvent(pojo);
        DataSyncManager syncManager = new DataSyncManager(this);
        syncManager.pushScenarios(Collections.singletonList(pojo), true, true,
                this::onPushResult);
    }

    public void onDataCleared(){}

    /**
     * The sync callback can report several outcomes: success and failure only show a message, and
     * FINISHED ends the activity.
     */
    private void onPushResult(Outcome outcome, Object[] values) {
        if (outcome == Outcome.SUCCESS) {
            MessageUtils.show(this, getString(R.string.push_success));
        } else if (outcome == Outcome.FAILED) {
            MessageUtils.show(this, getString(R.string.push_fail));
        } else if (outcome == Outcome.FINISHED) {
            // Posting defers finishing until the current callback has returned. The no-argument
            // Handler is bound to the looper of the thread that calls this method.
            new Handler().post(this::finishWithResult);
        }
    }

    private void finishWithResult() {
        // RESULT_OK tells the caller that the push finished, whether or not it succeeded.
        setResult(RESULT_OK, getIntent());
        finish();
        overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
    }

    /**
     * Fills the event with the last known location and the current time
     *
     * @param event - DTO to be filled
     */
    public void fillEvent(ScenarioPushPojo event) {
        // The position is read through AppUtils; the update callbacks below do not store anything.
        Location location = AppUtils.getLastKnownLocation(this);

        Log.d(TAG, "fillEvent: location: " + location);
        // Coordinates are copied only when both are non-zero, so a fix at latitude 40.4, longitude
        // 0 leaves the event without a position.
        if (location != null && (location.getLatitude() != 0 && location.getLongitude() != 0)) {
            event.setLat(location.getLatitude());
            event.setLng(location.getLongitude());
        }

        // The event time is always set, in the format given by AppConstants.DateFormats.
        event.setEventTime(AppConstants.DateFormats.format(new Date()));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key events reach the scanners only once a step fragment is loaded. They are then still
        // passed to super, so normal key handling continues.
        if (currentFragment != null && scannerConfigs != null) {
            for (ScannerConfig scannerConfig : scannerConfigs) {
                scannerConfig.onKeyUp(keyCode, event);
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (currentFragment != null && scannerConfigs != null) {
            for (ScannerConfig scannerConfig : scannerConfigs) {
                scannerConfig.onKeyDown(keyCode, event);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Empty callbacks: the registration in onCreate does not consume updates here.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    /**
     * Each scanner is initialised inside its own try block, so one that throws is logged and the
     * others still start. The listener lambda captures its scanner, so each event knows which
     * scanner sent it.
     */
    private void initScanners() {
        Log.d(TAG, "initScanners: ");
        scannerConfigs = ScannerModuleLoader.instantiateScanners(this);
        for (final ScannerConfig scannerConfig : scannerConfigs) {
            try {
                scannerConfig.initWithListener(this, (evt, epc, state) -> onScannerEvent(scannerConfig, evt, epc, state));
            } catch (Exception ex) {
                Log.e(TAG, "initScanners: ", ex);
            }
        }
        Log.d(TAG, "initScanners: DONE");
    }

    /**
     * The EPC and state arguments are dropped here; only the event type is passed on.
     */
    private void onScannerEvent(final ScannerConfig scannerConfig,
                                ScanListener.ScanEvent evt, String epc, boolean state) {
        onScannerStateChanged(scannerConfig, evt);
    }

    private void onScannerStateChanged(final ScannerConfig scannerConfig,
                                       ScanListener.ScanEvent evt) {

        // Only READY events matter. The scanner is handed to the current fragment on the UI
        // thread, because scanner events may arrive on another thread.
        if(evt == ScanListener.ScanEvent.READY){
            Log.d(TAG, "scannerReady: scannerConfig:" + scannerConfig);
            if(currentFragment instanceof ScannerConfigListener){
                runOnUiThread(() -> ((ScannerConfigListener) currentFragment).onScannerConfig(scannerConfig));
            }
        }
    }

    public List<ScannerConfig> getScannerConfigs(){
        return scannerConfigs;
    }

    /**
     * Scanners are released, and location updates removed, before super.onDestroy; a failing
     * release is logged without stopping the others.
     */
    @Override
    protected void onDestroy() {
        if (scannerConfigs != null) {
            for (ScannerConfig scannerConfig : scannerConfigs) {
                try {
                    scannerConfig.release();
                } catch (Exception ex) {
                    Log.e(TAG, "onDestroy: ", ex);
                }
            }
        }

        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Scanning stops whenever the activity leaves the foreground, and onResume resets each
        // scanner when it comes back.
        if (scannerConfigs != null) {
            for (ScannerConfig scannerConfig : scannerConfigs) {
                try {
                    scannerConfig.stopScan();
                } catch (Exception ex) {
                    Log.e(TAG, "onPause: ", ex);
                }
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (scannerConfigs != null) {
            for (ScannerConfig scannerConfig : scannerConfigs) {
                try {
                    scannerConfig.resetScanner();
                } catch (Exception ex) {
                    Log.e(TAG, "onResume: ", ex);
                }
            }
        }
    }

    /**
     * Checks the restrictions of the pending data asynchronously.
     */
    private void validateRestrictions() {
        // Sets VALIDATING right away, so nextStep blocks sending until onRestrictionResult reports
        // back. Scenarios without restrictions become VALIDATED at once, with no network call.
        restrictionResponse = null;
        restrictionState = RestrictionState.VALIDATING;
        Scenario scenario = ScenarioNavigator.getScenario();
        ScenarioPendingData pendingData = ScenarioNavigator.getPendingData();

        if (scenario.isRestrictions()) {
            DataSyncManager sync = new DataSyncManager(this);
            sync.verifyRestriction(ScenarioConverter.toPushPojo(pendingData),
                    this::onRestrictionResult);
        } else {
            restrictionState = RestrictionState.VALIDATED;
        }
    }

    private void onRestrictionResult(final Outcome outcome, final Object[] values) {
        if (outcome == Outcome.SUCCESS) {
            try {
                // values[0] is expected to be a list of responses, and only the first one is used.
                // A wrong type or an empty list lands in the catch block and counts as a
                // rejection.
                final ScenarioRestrictionResponse response = ((List<ScenarioRestrictionResponse>) values[0]).get(0);
                restrictionState = response.isStatus() ? RestrictionState.VALIDATED : RestrictionState.REJECTED;
                restrictionResponse = response;
            } catch (Exception ex) {
                Log.w(TAG, "checkRestrictions error ", ex);
                restrictionState = RestrictionState.REJECTED;
            }
        } else if (outcome == Outcome.FAILED) {
            restrictionState = RestrictionState.REJECTED;
        }

        // The view is refreshed only on FINISHED, after SUCCESS or FAILED has already set the
        // state.
        if (outcome == Outcome.FINISHED) {
            updateRestrictionView();
        }
    }

    private void updateRestrictionView() {
        Log.d(TAG, "updateRestrictionView: restrictionState: " + restrictionState);
        // Only a rejection changes the view: the next icon becomes a warning triangle and a dialog
        // lists each fault. With no response or no fault list, a short message is shown instead.
        if (restrictionState == RestrictionState.REJECTED) {
            final AppCompatImageView img = findViewById(R.id.ivNext);
            img.setImageResource(R.drawable.excl_triangle);

            final TitleColorDialogBuilder b = new TitleColorDialogBuilder(ScenarioActivity.this);

            if (restrictionResponse != null && restrictionResponse.getFaults() != null) {
                b.setTitle(R.string.scenario_restrict_dialog_title);
                final View view = LayoutInflater.from(this).inflate(
                        R.layout.dialog_scenario_restrict, null, false);
                final StringBuilder sb = new StringBuilder();

                String value;
                for (ScenarioRestrictionResponse.Fault fault : restrictionResponse.getFaults()) {

                    // For a non-aggregation fault, the shown value starts as the provided value
                    // for exclusions or the URI list otherwise, and attributes can then replace
                    // it.
                    if (!fault.isAggregationFault()) {
                        value = fault.isExclusion() ? fault.getProvided() : fault.getUris().toString();

                        // A label in the current language wins over the generic label
                        for (Map.Entry<String, String> entry : fault.getAttributs().entrySet()) {
                            if(entry.getKey().equals("label")){
                                value = entry.getValue();
                            }

                            // For example, with language "es" and attributes label=A and
                            // es_label=B, B wins in either order. If es_label comes first, the
                            // loop stops, so a later "label" cannot override it.
                            if(entry.getKey().equals(PreferencesUtil.getLanguage(this) + "_label")){
                                value = entry.getValue();
                                break;
                            }
                        }

                        sb.append("<b>").append(fault.getEpc()).append("</b><br />");
                        // The fault text is found by resource name, built from the fault type plus
                        // "_fault".
                        sb.append("<i>").append(AppUtils.getStringByName(this,fault.getType() + "_fault"))
                                .append(String.format(" ( %s ) ", value))
                                .append(getString(R.string.not_allowed)).append("</i><br/>");
                        sb.append("<br />");
                    } else {
                        // Aggregation faults show only the EPC and whether the aggregation is
                        // forbidden (exclusion) or mandatory.
                        sb.append("<b>").append(fault.getEpc()).append("</b><br />");
                        sb.append("<i>")
                                .append(getString(fault.isExclusion() ? R.string.restricted_aggregation_forbidden
                                        : R.string.restricted_aggregation_mandatory))
                                .append("</i>");
                    }
                }

                ((AppCompatTextView)view.findViewById(R.id.tvEpcList))
                        .setText(HtmlCompat.fromHtml(sb.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY));
                b.setView(view);
                b.setPositiveButton("OK", null);
                b.create();
            } else {
                MessageUtils.show(this, "Error retrieving restriction response");
            }
        }
    }

    /**
     * Action callback: recreates the activity, so onCreate runs again and reloads the current step
     * and scanners.
     */
    @Override
    public void run() {
        recreate();
    }
}
