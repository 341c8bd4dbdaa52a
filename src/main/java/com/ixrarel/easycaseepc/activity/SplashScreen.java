/*
 * Shows the animated splash views and opens MainActivity only once three conditions hold: the
 * server version check has finished without blocking, the scanner module install callback has
 * fired, and 3.5 seconds have passed. Each of these events sets its own field and calls
 * tryStartMain. tryStartMain checks all of them plus the back-press flag and posts the start to
 * the UI thread, and startMainActivity drops a repeat start once the activity is finishing. A
 * separate SHA check only shows a toast. When the server minimum is above this build, a
 * non-cancelable dialog lets the user leave or open the store instead.
 */
package com.ixrarel.easycaseepc.activity;

import com.ixrarel.commons.android.DebugTag;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrarel.commons.android.dialog.DialogBuilder;
import com.ixrarel.commons.android.modules.scanning.ScannerModuleLoader;
import com.ixrarel.commons.android.support.MessageUtils;
import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.constants.AppConstants;
import com.ixrarel.easycaseepc.d.Outcome;
import com.ixrarel.easycaseepc.manager.scenario.DataSyncManager;

import java.util.List;
import java.util.Map;

public class SplashScreen extends Activity {

    private static final String TAG = DebugTag.buildTag(SplashScreen.class);
    /**
     * Screen to open when ready; it is set to MainActivity in onCreate and read in
     * startMainActivity.
     */
    private Class<?> targetActivity;

    /**
     * Both flags only go from false to true. tryStartMain needs both, so neither a fast module
     * install nor the timer alone can open the next screen.
     */
    private boolean modulesReady;
    private boolean minDelayElapsed;

    /**
     * Set when the user backs out, so callbacks that arrive later do not open the next screen
     * after this one has closed.
     */
    private boolean backPressed;

    /**
     * Three states: null until the version check gives an outcome, and tryStartMain waits then;
     * false when the start may go ahead; true when the server minimum is above this build.
     */
    private Boolean versionBlocked;

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        this.minDelayElapsed = false;
        this.modulesReady = false;
        this.targetActivity = MainActivity.class;

        /* load the splash animations */
        Animation bounce_animation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        findViewById(R.id.imgLogo).startAnimation(bounce_animation);  //bounce
        final Animation fade_in = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        findViewById(R.id.app_name).setAlpha(0f);
        Animation move_in = AnimationUtils.loadAnimation(this, R.anim.slide_up_in);
        findViewById(R.id.itopText).startAnimation(move_in);

        final DataSyncManager syncManager = new DataSyncManager(this);
        syncManager.checkSha(this::handleShaCheck);

        // The app name starts at alpha 0 and fades in 2 seconds after creation.
        new Handler().postDelayed(() -> showAppName(fade_in), 2000);
        Log.d(TAG, "onCreate: version code: 78");
        // Runs on a background thread, so the module callback may arrive off the UI thread; UI
        // work from it goes through runOnUiThread.
        AsyncTask.execute(this::loadModules);

        // Minimum display time of 3.5 seconds, counted from onCreate.
        new Handler().postDelayed(this::onMinDelayElapsed, 3500);

        // Reset before the fetch starts, so the start waits for its result.
        versionBlocked = null;
        syncManager.fetchAppVersion(this::handleVersionCheck);


    }

    /**
     * result[0] carries a Boolean. A mismatch only shows a long toast and never delays or blocks
     * the start, and any outcome other than SUCCESS is ignored.
     */
    private void handleShaCheck(Outcome outcome, Object[] result) {

        if (outcome == Outcome.SUCCESS) {
            boolean sameSha = (Boolean) result[0];
            Log.d(TAG, "onCreate: sameSha: " + sameSha);
            if (!sameSha) {
                MessageUtils.show(this, getString(R.string.update_scenario), Toast.LENGTH_LONG);
            }
        }
    }

    @SuppressLint("CheckResult")
    private void showAppName(Animation fade_in) {
        findViewById(R.id.app_name).startAnimation(fade_in);
        findViewById(R.id.app_name).setAlpha(1.0f);
    }

    @SuppressLint("CheckResult")
    private void loadModules() {
        // The returned list is shown on the UI thread as a loading status; completion is reported
        // later through onModulesInstalled.
        final List<String> modules = ScannerModuleLoader.loadModules(getApplication(), this::onModulesInstalled);
        runOnUiThread(() -> showModulesLoading(modules));
    }

    /**
     * A failure is logged and reported to the user but still sets modulesReady, so a failed
     * install never holds the splash screen open.
     */
    private void onModulesInstalled(boolean success, List<String> modules, Exception e) {
        if (success) {
            Log.d(TAG, "split install: ok");
            modulesReady = true;
        } else {
            if (e != null) {
                Log.e(TAG, "split install error modules: " + modules, e);
            } else {
                Log.e(TAG, "split install error modules: " + modules);
            }
            runOnUiThread(this::showModulesError);
            modulesReady = true;
        }
        tryStartMain();
    }

    private void showModulesError() {
        MessageUtils.show(this, getString(R.string.modules_loading_failed, "support@company.example"));
    }

    /**
     * Shows the status only for a non-null, non-empty list. With 3 modules, loading_modules is
     * formatted with 3; otherwise the status view keeps its layout visibility.
     */
    private void showModulesLoading(List<String> modules) {
        if (modules != null && modules.size() > 0) {

            findViewById(R.id.tvStatus).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tvStatus)).setText(getString(R.string.loading_modules, modules.size()));
        }
    }

    private void onMinDelayElapsed() {
        minDelayElapsed = true;
        tryStartMain();
    }

    /**
     * SUCCESS and FAILED only decide versionBlocked, and the start is attempted only on FINISHED.
     * A failed check counts as not blocked, so the app still opens when the version can't be
     * fetched.
     */
    private void handleVersionCheck(Outcome outcome, Object[] result) {
        if (outcome == Outcome.SUCCESS) {
            versionBlocked = false;
            Map<String,Object> limits = (Map<String,Object>) result[0];
            // The minimum comes from the "major" entry of the map in result[0]. With a major of
            // 80, 78 < 80 blocks; with 78 or no entry, the version passes.
            Integer minVersionCode = (Integer) limits.get("major");
            // 78 is this build's version code
            if (minVersionCode != null && 78 < minVersionCode) {
                versionBlocked = true;
                Log.d(TAG, "block version");
                DialogBuilder b = new DialogBuilder(this);
                b.setTitle(R.string.version_update_required);
                b.setMessage(R.string.version_update_msg);
                b.setNegativeButton(R.string.cancel, this::closeOnCancel);
                b.setPositiveButton(R.string.version_update_go_store, this::openStore);
                // The dialog is not cancelable and cannot be dismissed by touching outside, so the
                // user must pick a button. Any dismissal finishes the activity through
                // closeOnDismiss.
                b.setCancelable(false);
                b.setOnDismissListener(this::closeOnDismiss);
                b.create().setCanceledOnTouchOutside(false);
            }
        } else if (outcome == Outcome.FAILED) {
            versionBlocked = false;
        } else if (outcome == Outcome.FINISHED) {
            Log.d(TAG, "check version: finished");
            // A blocked version never calls tryStartMain here, which leaves the dialog as the only
            // way forward.
            if (versionBlocked == false) {
                tryStartMain();
            }
        }
    }

    private void closeOnCancel(DialogInterface dialog, int whichButton) {
        finish();
    }

    /**
     * Tries the market: scheme first. When no installed app handles it, opens the Play Store web
     * page for the same package name.
     */
    private void openStore(DialogInterface dialog, int whichButton) {
        String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private void closeOnDismiss(DialogInterface dialog) {
        finish();
    }

    @Override
    public void onBackPressed() {
        backPressed = true;
        finish();
    }

    /**
     * Called from the timer, the module callback and the version check, possibly on different
     * threads. It only checks the conditions and leaves the actual start to the UI thread.
     */
    private void tryStartMain() {
        if (backPressed) {
            return;
        }
        // A null versionBlocked counts as not ready, so the start waits for the version check even
        // when the other two conditions hold.
        if (versionBlocked != null && versionBlocked == false && modulesReady && minDelayElapsed) {
            Log.d(TAG, "checkGoActivity: GO !");
            runOnUiThread(this::startMainActivity);
        }
    }

    private void startMainActivity() {
        // Two callbacks may both find all conditions met; only the first start goes through.
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(this, targetActivity);
        startActivity(intent);
        finish();
    }
}
