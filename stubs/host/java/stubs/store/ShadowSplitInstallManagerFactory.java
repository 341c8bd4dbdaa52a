/*
 * Stand-in for the Play Store's split install (the host these machines lack): a Robolectric shadow of
 * SplitInstallManagerFactory handing out one plain SplitInstallManager for the run. As on a device, the installed
 * modules are the package's splits (PackageInfo.splitNames) plus the install-time module mod_scanning_generic;
 * startInstall adds the requested modules to the splits and reports the session states PENDING, DOWNLOADING,
 * DOWNLOADED, INSTALLING, INSTALLED (one every 200 ms) under a session id; deferredUninstall removes them; a module the
 * store doesn't know fails startInstall with MODULE_UNAVAILABLE (-2). The modules it knows: -Dstubs.store.modules
 * (comma-separated), else mod_scanning_zebra and mod_scanning_rp100.
 * Registered for every test by src/test/resources/robolectric.properties (one sandbox, so ObjectBox's JNI library is
 * loaded once) and by AppStart's @Config; Robolectric does not reset it between tests, so tests call reset() first.
 */
package stubs.store;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.common.IntentSenderForResultStarter;
import com.google.android.play.core.splitinstall.SplitInstallException;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallErrorCode;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Hands every caller of SplitInstallManagerFactory.create the same Store, which is kept in a
 * static field until reset and built without using the context, whereas Play's factory gives a
 * manager that talks to the Play Store. Here, installing and uninstalling only rewrite the
 * splitNames of the package info that Robolectric keeps, and nothing is downloaded.
 */
@Implements(SplitInstallManagerFactory.class)
public class ShadowSplitInstallManagerFactory {

    private static Store store;

    @Implementation
    protected static SplitInstallManager create(Context context) {
        if (store == null) {
            store = new Store();
        }
        return store;
    }

    public static void reset() {
        store = null;
    }

    /** The store of this run: what it knows and what is installed. */
    public static Store store() {
        return (Store) create(null);
    }

    public static class Store implements SplitInstallManager {
        public final Set<String> known = new HashSet<>(Arrays.asList(
                System.getProperty("stubs.store.modules", "mod_scanning_zebra,mod_scanning_rp100").split(",")));
        private final List<SplitInstallStateUpdatedListener> listeners = new ArrayList<>();
        private final Map<Integer, SplitInstallSessionState> sessions = new LinkedHashMap<>();
        private int lastSessionId;
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public Task<Integer> startInstall(SplitInstallRequest request) {
            List<String> modules = request.getModuleNames();
            if (!known.containsAll(modules)) {
                return Tasks.forException(new SplitInstallException(SplitInstallErrorCode.MODULE_UNAVAILABLE));
            }
            int sessionId = ++lastSessionId;
            TaskCompletionSource<Integer> result = new TaskCompletionSource<>();
            // the id reaches the caller first, then the states follow
            handler.post(() -> {
                result.setResult(sessionId);
                int[] states = {SplitInstallSessionStatus.PENDING, SplitInstallSessionStatus.DOWNLOADING,
                        SplitInstallSessionStatus.DOWNLOADED, SplitInstallSessionStatus.INSTALLING,
                        SplitInstallSessionStatus.INSTALLED};
                for (int i = 0; i < states.length; i++) {
                    int status = states[i];
                    // Play reports states as the download actually progresses, but this stub
                    // reports each one on a fixed 200 ms schedule, so INSTALLED arrives 1000 ms
                    // after the session id is set.
                    handler.postDelayed(() -> report(sessionId, status, modules), 200L * (i + 1));
                }
            });
            return result.getTask();
        }

        private void report(int sessionId, int status, List<String> modules) {
            if (status == SplitInstallSessionStatus.INSTALLED) {
                Set<String> splits = splits();
                splits.addAll(modules);
                setSplits(splits);
            }
            SplitInstallSessionState state = SplitInstallSessionState.create(sessionId, status, 0, 100, 100,
                    modules, new ArrayList<>());
            sessions.put(sessionId, state);
            for (SplitInstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
                listener.onStateUpdate(state);
            }
        }

        /**
         * Takes the modules out of the splits at once, whereas Play only schedules their removal
         * for later.
         */
        @Override
        public Task<Void> deferredUninstall(List<String> modules) {
            Set<String> splits = splits();
            splits.removeAll(modules);
            setSplits(splits);
            return Tasks.forResult(null);
        }

        @Override
        public Set<String> getInstalledModules() {
            Set<String> installed = splits();
            installed.add("mod_scanning_generic");
            return installed;
        }

        private static PackageInfo packageInfo() {
            Context app = RuntimeEnvironment.getApplication();
            return Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        }

        private static Set<String> splits() {
            String[] splitNames = packageInfo().splitNames;
            return splitNames == null ? new HashSet<>() : new HashSet<>(Arrays.asList(splitNames));
        }

        private static void setSplits(Set<String> splits) {
            packageInfo().splitNames = splits.toArray(new String[0]);
        }

        @Override
        public Task<List<SplitInstallSessionState>> getSessionStates() {
            return Tasks.forResult(new ArrayList<>(sessions.values()));
        }

        @Override
        public Task<SplitInstallSessionState> getSessionState(int sessionId) {
            return Tasks.forResult(sessions.get(sessionId));
        }

        @Override
        public void registerListener(SplitInstallStateUpdatedListener listener) {
            listeners.add(listener);
        }

        @Override
        public void unregisterListener(SplitInstallStateUpdatedListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void zza(SplitInstallStateUpdatedListener listener) {
            registerListener(listener);
        }

        @Override
        public void zzb(SplitInstallStateUpdatedListener listener) {
            unregisterListener(listener);
        }

        /**
         * Returns success without stopping the session or its later state reports, unlike Play,
         * which cancels a pending install.
         */
        @Override
        public Task<Void> cancelInstall(int sessionId) {
            return Tasks.forResult(null);
        }

        /**
         * Does nothing, whereas Play schedules the modules for a later install.
         */
        @Override
        public Task<Void> deferredInstall(List<String> modules) {
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> deferredLanguageInstall(List<Locale> languages) {
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> deferredLanguageUninstall(List<Locale> languages) {
            return Tasks.forResult(null);
        }

        @Override
        public Set<String> getInstalledLanguages() {
            return new HashSet<>();
        }

        @Override
        public boolean startConfirmationDialogForResult(SplitInstallSessionState state,
                ActivityResultLauncher<IntentSenderRequest> launcher) {
            return false;
        }

        @Override
        public boolean startConfirmationDialogForResult(SplitInstallSessionState state, Activity activity, int requestCode) {
            return false;
        }

        @Override
        public boolean startConfirmationDialogForResult(SplitInstallSessionState state,
                IntentSenderForResultStarter starter, int requestCode) {
            return false;
        }
    }
}
