/*
 * Writes an EPC value from the pending scenario to an RFID tag through the first connected,
 * write-capable scanner module, then locks it, showing progress through three status icons.
 * onCreateView takes the first field value found in the scenario steps, decodes it to hex and
 * wires the Write, Read and default-password controls. A write run is a chain of asynchronous
 * steps kept in instance fields: scan and choose a tag, write the access password, the PC, the
 * EPC, then lock EPC and access. Each scanner callback sets its flag and hops to the main thread;
 * the next step runs one second later, and a failed step is retried after three seconds until five
 * failures in a row end the run. The Read button asks the first connected, readable module for
 * EPC-bank status and toasts the returned title.
 */
package com.ixrarel.easycaseepc.fragment;

import com.ixrarel.commons.android.DebugTag;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.annimon.stream.ComparatorCompat;
import com.annimon.stream.Stream;
import com.ixrarel.commons.android.dialog.DialogBuilder;
import com.ixrarel.commons.android.dialog.DialogItem;
import com.ixrarel.commons.android.modules.scanning.MemoryBank;
import com.ixrarel.commons.android.modules.scanning.ScannerConfig;
import com.ixrarel.commons.android.modules.scanning.support.ActionBuilder;
import com.ixrarel.commons.android.modules.scanning.support.ConfigBuilder;
import com.ixrarel.commons.android.modules.scanning.support.FullConfigBuilder;
import com.ixrarel.commons.android.modules.scanning.support.ScannedTag;
import com.ixrarel.commons.android.support.MessageUtils;
import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.activity.ScenarioActivity;
import com.ixrarel.easycaseepc.constants.AppConstants;
import com.ixrarel.easycaseepc.pojo.ScenarioPendingData;
import com.ixrarel.easycaseepc.util.AppUtils;
import com.ixrarel.easycaseepc.util.ScenarioConverter;
import com.ixrarel.easycaseepc.util.ScenarioNavigator;
import com.ixrarel.epc.decode.TagDecoder;
import com.ixrarel.epc.core.tag.EpcTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Holds a single write run at a time in its fields; scanner callbacks are moved onto the UI thread
 * with runOnUiThread before they touch views or post the next step.
 */
public class WriteEpcFragment extends Fragment {

    private static final String TAG = DebugTag.buildTag(WriteEpcFragment.class);

    /**
     * Kept so that callbacks arriving after onCreateView can still find the buttons and status
     * icons.
     */
    private View rootView;

    /**
     * Progress flags for the write chain: startWriteSequence clears them, runNextWriteStep runs
     * the first step whose flag is still false, and updateStatusIcons turns them into icons.
     */
    private boolean epcLocked;
    private boolean accessLocked;
    private boolean pcWritten;
    private boolean epcWritten;
    private boolean accessWritten;
    /**
     * Failures in a row for the current step; reset to 0 on each success, the run stops at 5, and
     * 5 is also set directly when no tag is found or the chooser is cancelled so pending icons
     * turn red.
     */
    private int errorCount = 0;


    /**
     * Target hex value, password typed by the user, and the label of the tag picked in the
     * chooser; accessPassword stays null until a tag is chosen, and that null is what sends
     * runNextWriteStep into scanning.
     */
    private String epc;
    private String password;
    private String accessPassword;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params on the root of the layout file are not
        // applied.
        rootView = inflater.inflate(R.layout.fragment_write_epc, null, false);


        // Without an activity the view is returned with no text or listeners set.
        if (getActivity() == null) {
            return rootView;
        }


        // Walks the steps in order, flattens their fields and takes the first field holding at
        // least one value, serializing only that value; e.g. fields [] then [v] give v, and no
        // value anywhere gives null.
        String epcString = Stream.of(ScenarioNavigator.getPendingData().getSteps())
                .flatMap(step -> stepFields(step))
                .filter(field -> hasFieldValues(field))
                .findFirst().map(field -> formatFieldValue(field))
                .orElse(null);


        ((AppCompatTextView) rootView.findViewById(R.id.tvEpc)).setText(epcString);


        //decode epc
        EpcTag tag = null;
        // Tries three formats in turn (AI, then hex, then plain EPC); the first decoder that does
        // not throw wins, and each failure is only logged.
        try {
            tag = TagDecoder.decodeAi(epcString);
        } catch (Exception e) {
            Log.w(TAG, "onCreateView: " + e.getClass() + " " + e.getMessage());
            try {
                tag = TagDecoder.decodeHexa(epcString);
            } catch (Exception e1) {
                Log.w(TAG, "onCreateView: " + e1.getClass() + " " + e1.getMessage());
                try {
                    tag = TagDecoder.decodeEpc(epcString);
                } catch (Exception e2) {
                    Log.w(TAG, "onCreateView: " + e2.getClass() +  " " + e2.getMessage());
                }
            }
        }

        // When every decoder fails, the raw string stays shown in tvEpc and the hex field is left
        // empty.
        if (tag == null) {
            MessageUtils.show(getActivity(), getString(R.string.fragment_write_epc_error_parse_epc , epcString), Toast.LENGTH_LONG);
        } else {
            ((AppCompatTextView) rootView.findViewById(R.id.tvHexaValue)).setText(tag.getHexa());
        }


        final EditText etDefPwd = rootView.findViewById(R.id.etAccessPwd);

        // Without a decoded tag the undecoded string itself is written; if there was no value at
        // all, the Write button gets no listener.
        final String finalEpc = tag == null ? epcString : tag.getHexa();

        if (finalEpc != null) {
            rootView.findViewById(R.id.btnWrite).setOnClickListener(view -> onWriteClicked(etDefPwd, finalEpc, view));
        }

        rootView.findViewById(R.id.btnRead).setOnClickListener(view -> onReadClicked(view));
        // The icon next to the password field fills in the default password.
        rootView.findViewById(R.id.ivDefPwd).setOnClickListener(view -> clearDefaultPassword(etDefPwd, view));


        return rootView;

    }

    private static Stream<ScenarioPendingData.Field> stepFields(ScenarioPendingData.Step step) {
        return Stream.of(step.getFields());
    }

    private static String formatFieldValue(ScenarioPendingData.Field field) {
        // Only the first value is used; hasFieldValues runs earlier in the stream, so get(0) sees
        // a non-empty list.
        return ScenarioConverter.toSerializedString(field.getValues().get(0));
    }

    private static boolean hasFieldValues(ScenarioPendingData.Field field) {
        return field.getValues().size() > 0;
    }


    private void onWriteClicked(EditText etDefPwd, String finalEpc, View view) {
        Log.d(TAG, "onCreateView: BTNWRITE");

        // The password must be exactly eight characters that parseInt accepts: "1234567" fails the
        // length check, "abcdefgh" fails parsing, "12345678" passes; eight digits cannot overflow
        // an int, since 99999999 is below 2147483647.
        String pwd = etDefPwd.getText().toString();
        if (pwd.isEmpty()) {
            MessageUtils.show(getActivity(), getString(R.string.fragment_write_epc_error_missing_pwd));
            return;
        }
        if (pwd.length() != 8) {
            MessageUtils.show(getActivity(), getString(R.string.fragment_write_epc_error_length_pwd));
            return;

        }

        try {
            Integer.parseInt(pwd);
        } catch (Exception e) {
            MessageUtils.show(getActivity(), getString(R.string.fragment_write_epc_error_format_pwd));
            return;
        }


        ///1st EPC module, if possible
        for (ScannerConfig conf : ((ScenarioActivity) getActivity()).getScannerConfigs()) {
            Log.d(TAG, "onCreateView: call for " + conf.getClass());


            try {
                if (!conf.isConnected()) continue;

                if (!conf.canWrite()) {
                    continue;
                }


                startWriteSequence(conf, finalEpc, pwd);

                break;
            } catch (Exception e) {
                Log.e(TAG, "onCreateView: ", e);
            }

        }
    }

    private void onReadClicked(View view) {
        Log.d(TAG, "onCreateView: BTN READ");


        ///1st EPC module, if possible
        for (ScannerConfig conf : ((ScenarioActivity) getActivity()).getScannerConfigs()) {

            // Same selection as for writing, but only the first readable, connected module is
            // queried.
            if (!conf.canRead()) continue;
            if (!conf.isConnected()) continue;

            Log.d(TAG, "onCreateView: READING ONE: " +conf.getClass());

            // The EPC-bank status request answers through onReadResult.
            conf.onModuleStatus(new ActionBuilder()
                            .withMemoryBank(MemoryBank.EPC)
                    , this::onReadResult);


            break;
        }

    }

    /**
     * The callback may come after the fragment is detached, so it does nothing then; otherwise
     * only the title is shown, on the UI thread.
     */
    private void onReadResult(boolean success, String title, String body) {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(() -> this.showReadResult(title));
    }

    private void showReadResult(String title) {
        Log.d(TAG, "notify: READ " + title);

        if (title != null)
            MessageUtils.show(getActivity(), title, Toast.LENGTH_LONG);
    }

    /**
     * Puts the eight-character default into the field, which passes every check in onWriteClicked.
     */
    private static void clearDefaultPassword(EditText etDefPwd, View view) {
        etDefPwd.setText("00000000");
    }

   private void startWriteSequence(ScannerConfig conf, String finalEpc, String pwd) {
        if (getActivity() == null) return;
        AppUtils.hideKeyboard(getActivity());

        //vars for the process
        epc = finalEpc;
        password = pwd;
        accessPassword = null;
        // Every flag is cleared and the chosen tag forgotten, so each run starts again from tag
        // selection even after a partial earlier run.
        epcWritten = accessWritten = pcWritten = epcLocked = accessLocked = false;

        // Disables Write and Read for the length of the run; they are enabled again only on
        // completion or after a failure stops the run.
        setBusy(true);
        errorCount = 0;
        refreshStatusOnUi();

        runNextWriteStep(conf);
    }


    /**
     * Picks the next step from the flags in a fixed order (tag, access password, PC, EPC, EPC
     * lock, access lock) and starts exactly one asynchronous call; its callback re-enters here
     * through scheduleNextStep or, on failure, through retryStep.
     */
    private void runNextWriteStep(ScannerConfig conf) {


        if (accessPassword == null) {
            //no tag chosen yet: scan for one

            conf.addTagSetListener((tags) -> onTagsFound(conf, tags));


            return;
        }

        if (!accessWritten) {

            Log.d(TAG, "chain: WRITING ACCESS");

            // Access-password write: the typed password goes as title, the eight-character
            // constant as message and the chosen tag's label as footer.
            conf.onScanSettings(new FullConfigBuilder()
                            .withMemoryBank(MemoryBank.ACCESS_PWD)
                            .withTitle(password)
                            .withMessage("00000000")
                            .withFooter(accessPassword)
                    , (success, title, body) -> onAccessPwdWritten(conf, success, title, body));
            return;
        }

        if (!pcWritten) {
            Log.d(TAG, "chain: WRITING PC");
            // PC and EPC writes send the target hex as title, the password as message and the tag
            // label as footer.
            conf.onScanSettings(new FullConfigBuilder()
                            .withMemoryBank(MemoryBank.EPC_PC)
                            .withTitle(epc)
                            .withMessage(password)
                            .withFooter(accessPassword)
                    , (success, title, body) -> onPcWritten(conf, success, title, body));
            return;
        }

        if (!epcWritten) {
            Log.d(TAG, "chain: WRITING EPC");
            conf.onScanSettings(new FullConfigBuilder()
                            .withMemoryBank(MemoryBank.EPC)
                            .withTitle(epc)
                            .withMessage(password)
                            .withFooter(accessPassword)
                    , (success, title, body) -> onEpcWritten(conf, success, title, body));
            return;
        }

        if (!epcLocked) {
            //next step: lock
            Log.d(TAG, "chain: LOCKING EPC");
            // Lock requests take the password as title and the tag label as message; the EPC bank
            // is locked before the access-password bank.
            conf.onScanRequest(new ConfigBuilder()
                            .withMemoryBank(MemoryBank.EPC)
                            .withTitle(password)
                            .withMessage(accessPassword)
                    , (success, func) -> onEpcLocked(conf, success, func));
            return;
        }


        if (!accessLocked) {
            //next step: lock
            Log.d(TAG, "chain: LOCKING ACCESS");
            conf.onScanRequest(new ConfigBuilder()
                            .withMemoryBank(MemoryBank.ACCESS_PWD)
                            .withTitle(password)
                            .withMessage(accessPassword)
                    , (success, func) -> onAccessLocked(conf, success, func));
            return;
        } else {
            // Every flag is set, so the run ends here: the done message is shown and the buttons
            // are enabled again.
            MessageUtils.show(getActivity(), getString(R.string.fragment_write_epc_operation_done));
            setBusy(false);
        }

    }

    private void onTagsFound(ScannerConfig conf, Set<ScannedTag> tags) {

        if (getActivity() == null) {
            return;
        }

        // An empty or null scan ends the run like a cancel: with errorCount at 5 and no tag
        // chosen, every icon turns red.
        if (tags == null || tags.size() == 0) {
            accessPassword = null;
            errorCount = 5;
            setBusy(false);
            refreshStatusOnUi();
            return;
        }

        getActivity().runOnUiThread(() -> showTagChooser(tags, conf));
    }

    private void showTagChooser(Set<ScannedTag> tags, ScannerConfig conf) {

        //sort


        List<ScannedTag> tagsList = new ArrayList<>(tags);

        // Tags are ordered by signal strength, strongest first, before they are listed.
        Collections.sort(tagsList, ComparatorCompat.comparing(ScannedTag::getStrength).reversed());


        DialogBuilder dialogBuilder = new DialogBuilder(getActivity());
        dialogBuilder.setTitle(R.string.fragment_write_epc_tag_choose);

        // One dialog row per tag, titled with its label; that title later becomes accessPassword
        // in onTagChosen.
        for (ScannedTag tag : tagsList) {
            dialogBuilder.addItems(new DialogItem().setTitle(tag.getLabel())
                    .setView((cv, vg) -> buildTagItemView(tag, cv, vg)));
        }


        dialogBuilder.setItemListener((item) -> onTagChosen(conf, item));
        // Cancelling the chooser ends the run through abortWrite.
        dialogBuilder.setCancelListener(() -> abortWrite());

        dialogBuilder.create();

    }

    /**
     * Reuses the recycled row when one is given, otherwise inflates the two-line platform layout,
     * with the label in bold and the RSSI below it.
     */
    private View buildTagItemView(ScannedTag tag, View cv, ViewGroup vg) {


        if (cv == null) {
            cv = LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_2, null, false);
        }

        ((TextView) cv.findViewById(android.R.id.text1)).setText(HtmlCompat.fromHtml("<b>" + tag.getLabel() + "</b>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        ((TextView) cv.findViewById(android.R.id.text2)).setText(String.format("RSSI: %s", tag.getStrength()));

        return cv;
    }

    private void onTagChosen(ScannerConfig conf, DialogItem item) {
        accessPassword = item.getTitle();
        // With a tag now chosen, the next pass of runNextWriteStep moves on to the access-password
        // write.
        scheduleNextStep(conf);
    }

    private void abortWrite() {
        accessPassword = null;
        // Setting errorCount straight to 5 makes setStatusIcon show red for each unfinished step.
        errorCount = 5;
        setBusy(false);

        refreshStatusOnUi();
    }

    private void onAccessPwdWritten(ScannerConfig conf, boolean success, String title, String body) {
        //next step: write pc

        accessWritten = true;

        scheduleNextStep(conf);

    }

    private void onPcWritten(ScannerConfig conf, boolean success, String title, String body) {
        Log.d(TAG, "chain: written pc : " + success);
        //next step:write epc
        if (success) {

            pcWritten = true;

            scheduleNextStep(conf);
        } else {
            //error
            onStepFailed(conf, R.string.fragment_write_epc_error_write_epc);
        }
    }

    private void onEpcWritten(ScannerConfig conf, boolean success, String title, String body) {
        //next step: lock epc
        if (success) {

            epcWritten = true;

            scheduleNextStep(conf);
        } else {
            //error
            onStepFailed(conf, R.string.fragment_write_epc_error_write_epc);
        }
    }

    private void onEpcLocked(ScannerConfig conf, boolean success, boolean p2) {
        //next step: lock AP

        if (success) {
            epcLocked = true;
            scheduleNextStep(conf);

        } else {
            //error
            onStepFailed(conf, R.string.fragment_write_epc_error_lock_epc);
        }
    }

    private void onAccessLocked(ScannerConfig conf, boolean success, boolean p2) {


        if (success) {
            accessLocked = true;
            scheduleNextStep(conf);


        } else {
            //error
            onStepFailed(conf, R.string.fragment_write_epc_error_lock_ap);
        }

    }

    private void scheduleNextStep(ScannerConfig conf) {

        // The activity is read once and passed on; if the fragment is already detached the chain
        // stops quietly with the buttons still disabled.
        Activity runningActivity = getActivity();

        if (runningActivity == null) {
            return;
        }

        runningActivity.runOnUiThread(() -> scheduleDelayedStep(runningActivity, conf));
    }

    private void scheduleDelayedStep(Activity runningActivity, ScannerConfig conf) {

        // Resetting here gives each step its own budget of five attempts; the icons refresh before
        // the one-second pause.
        errorCount = 0;
        refreshStatusOnUi();

        new Handler(runningActivity.getMainLooper()).postDelayed(() -> proceedToNextStep(conf)
                , 1000
        );
    }

    private void proceedToNextStep(ScannerConfig conf) {
        // Checked again because the fragment may have been detached during the delay.
        if (getActivity() == null) return;
        runNextWriteStep(conf);
    }

    private void onStepFailed(ScannerConfig conf, int msg) {
        Activity runningActivity = getActivity();

        if (runningActivity == null) {
            return;
        }

        runningActivity.runOnUiThread(() ->
                handleStepFailure(runningActivity, msg, conf));
    }

    private void handleStepFailure(Activity runningActivity, int msg, ScannerConfig conf) {


        // The failed step's flag is still false, so a retry sends the same request again; failures
        // one to four retry after three seconds, and the fifth stops the run with the step's
        // message.
        errorCount += 1;


        Log.d(TAG, "fail: errorCnt: " + errorCount);

        if (errorCount >= 5) {
            setBusy(false);
            MessageUtils.show(runningActivity, getString(msg), Toast.LENGTH_LONG);

            refreshStatusOnUi();
            return;
        }


        new Handler(runningActivity.getMainLooper()).postDelayed(() -> retryStep(conf), 3000);

    }

    private void retryStep(ScannerConfig conf) {
        runNextWriteStep(conf);
    }

    private void setBusy(boolean actWait) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> applyBusyState(actWait));
    }

    /**
     * Passing false only re-enables the buttons; the progress layout is made visible when busy and
     * is not hidden here.
     */
    private void applyBusyState(boolean actWait) {

        rootView.findViewById(R.id.btnWrite).setEnabled(!actWait);
        rootView.findViewById(R.id.btnRead).setEnabled(!actWait);

        if (actWait) {
            rootView.findViewById(R.id.lStatusProgress).setVisibility(View.VISIBLE);
        }
    }

    private void refreshStatusOnUi() {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> updateStatusIcons());
    }

    private void updateStatusIcons() {


        AppCompatImageView acImR = rootView.findViewById(R.id.ivReadStatus);
        AppCompatImageView acImW = rootView.findViewById(R.id.ivWriteStatus);
        AppCompatImageView acImL = rootView.findViewById(R.id.ivLockStatus);


        // Read icon means a tag was chosen, write icon needs all three writes, lock icon needs
        // both locks.
        setStatusIcon(acImR, accessPassword != null);
        setStatusIcon(acImW, epcWritten && accessWritten && pcWritten);
        setStatusIcon(acImL, epcLocked && accessLocked);

    }

    private void setStatusIcon(AppCompatImageView icon, boolean done) {


        //success!
        if (done) {
            icon.setAnimation(null);
            icon.setImageResource(R.drawable.check_green);
            return;
        }


        //fail
        if (errorCount >= 5) {
            icon.setAnimation(null);
            icon.setImageResource(R.drawable.denied_red);
            return;
        }


        icon.setImageResource(R.drawable.loading);
        // Spins the loading image about its centre, one turn per second and repeating without end,
        // until a later call clears the animation.
        RotateAnimation r3 = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        r3.setStartOffset(0L);
        r3.setDuration(1000L);
        r3.setRepeatCount(Animation.INFINITE);
        r3.setRepeatMode(Animation.RESTART);
        r3.setInterpolator(getActivity(), android.R.anim.decelerate_interpolator);
        icon.startAnimation(r3);
    }
}
