/*
 * Decides which scanner modules a device should use and keeps extra choices as enum names in the
 * string set stored under ScannerUtil.ENABLED_ADDONS. It drives SplitInstallManager to fetch or
 * defer-uninstall those modules. getModulesForDevice is the common source for loadModules and
 * instantiateScanners, so a module added through enableModules changes both the download list and
 * the reflected scanner list. Each install call builds one request, keeps its own AtomicInteger
 * session id and registers a listener that reacts only to that session and unregisters itself on a
 * terminal status. After an install, or when nothing is missing, initializeScanners reflects and
 * initializes every chosen scanner class.
 */
package com.ixrarel.commons.android.modules.scanning;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Picks scanner modules for the device and stored preferences, requests the ones manager.getInstalledModules()
 * lacks, and creates scanners by reflection.
 */
public class ScannerModuleLoader {

    private static final String TAG = "ITOP-DEBUG " + ScannerModuleLoader.class.getSimpleName();

    /**
     * Returns the names of the modules it asked to install, or an empty list when it asked for
     * none. In the empty case, scanners are initialized and the callback runs before this method
     * returns. Otherwise the callback comes later, from the session listener or from the
     * startInstall failure listener. For example, a device set {GENERIC, ALIEN} with only
     * mod_scanning_generic installed returns ['mod_scanning_alien'].
     */
    public static List<String> loadModules(Context context, ResultCallback callback) {

        List<String> moduleNames = new ArrayList<>();
        Set<ScannerModule> cfgs = getModulesForDevice(context);
        Log.d(TAG, "loadModules: configs: " + cfgs);

        for (ScannerModule config : cfgs) {
            moduleNames.add(config.moduleName);
        }

        SplitInstallManager manager = SplitInstallManagerFactory.create(context);
        Log.d(TAG, "loadModules: installed modules: " + manager.getInstalledModules());

        // Iterates from the end so that remove(i) only shifts elements already checked. With
        // ['a','b'] both installed, index 1 goes first and then index 0, which leaves an empty
        // list.
        for (int i = moduleNames.size() - 1; i >= 0; i--) {
            String moduleName = moduleNames.get(i);
            if (manager.getInstalledModules().contains(moduleName)) {
                moduleNames.remove(i);
            }
        }

        // Everything is already installed, so the callback receives the now-empty moduleNames list
        // with success true.
        if (moduleNames.isEmpty()) {
            Log.d(TAG, "loadModules: no module to load");
            initializeScanners(context);
            if (callback != null) {
                callback.onResult(true, moduleNames, null);
            }
            return Collections.emptyList();
        }

        // Below Lollipop no install is requested. Scanners are initialized from the classes
        // already present, and createScanners skips any class it can't load. The callback still
        // reports success, together with the names that were not installed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.d(TAG, "loadModules: app SDK too low for dynamic loading");
            initializeScanners(context);
            if (callback != null) {
                callback.onResult(true, moduleNames, null);
            }
            return Collections.emptyList();
        }

        // All missing modules go into one request, so they share one session id and one session
        // status.
        SplitInstallRequest.Builder requestBuilder = SplitInstallRequest.newBuilder();

        for (String moduleName : moduleNames) {
            requestBuilder.addModule(moduleName);
        }

        // One mutable holder shared by the anonymous listener and the success lambda, neither of
        // which can capture a reassignable local.
        AtomicInteger sessionId = new AtomicInteger();
        SplitInstallRequest request = requestBuilder.build();

        // The listener is registered before the request starts so early updates are not lost.
        // Updates whose sessionId() differs from the stored id are ignored.
        SplitInstallStateUpdatedListener stateListener = new SplitInstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(SplitInstallSessionState state) {
                Log.d(TAG, "onStateUpdate: " + state);
                Log.d(TAG, "onStateUpdate: split session:" + state.sessionId() + " <> sessionId: " + sessionId.get());

                // Only INSTALLED, FAILED and CANCELED are handled. Other statuses, such as
                // DOWNLOADING, fall through the switch and leave the listener registered.
                if (state.sessionId() == sessionId.get()) {
                    switch (state.status()) {
                        case SplitInstallSessionStatus.INSTALLED:
                            // initializeScanners re-instantiates every scanner from
                            // getModulesForDevice, not only those in state.moduleNames(). The
                            // callback gets the session's module names rather than the local list.
                            initializeScanners(context);
                            if (callback != null) {
                                callback.onResult(true, state.moduleNames(), null);
                            }
                            // Posting delays unregisterListener until this onStateUpdate call has
                            // returned; new Handler() uses the calling thread's Looper.
                            new Handler().post(() -> onInstalled(manager));
                            break;
                        case SplitInstallSessionStatus.FAILED:
                            if (callback != null) {
                                // A FAILED session carries no Throwable, so its errorCode is
                                // wrapped in a RuntimeException whose message is 'errorCode: '
                                // followed by that number.
                                callback.onResult(false, state.moduleNames(), new RuntimeException("errorCode: "+ state.errorCode()));
                            }
                            new Handler().post(() -> onFailed(manager));
                            break;
                        case SplitInstallSessionStatus.CANCELED:
                            if (callback != null) {
                                // CANCELED reports failure with a null exception, which is what
                                // tells it apart from FAILED in the callback.
                                callback.onResult(false, state.moduleNames(), null);
                            }
                            new Handler().post(() -> onCanceled(manager));
                            break;
                    }
                }
            }

            // Inside these helpers, this is the anonymous listener, the same object registered
            // just below, so each helper removes exactly that registration.
            private void onCanceled(SplitInstallManager manager) {
                manager.unregisterListener(this);
            }

            private void onFailed(SplitInstallManager manager) {
                manager.unregisterListener(this);
            }

            private void onInstalled(SplitInstallManager manager) {
                manager.unregisterListener(this);
            }
        };
        manager.registerListener(stateListener);

        // sessionId is filled here asynchronously; updates that arrive before it is set compare
        // against 0. A request that fails to start gets no update, so its listener goes here.
        manager.startInstall(request)
                .addOnSuccessListener(newSessionId -> onLoadSessionIdChanged(sessionId, newSessionId))
                .addOnFailureListener(ex -> {
                    manager.unregisterListener(stateListener);
                    // The callback receives the whole missing-module list together with the
                    // startInstall exception.
                    onLoadErrorWithModules(callback, moduleNames, ex);
                });

        // Queried only to log an exception from that task; the returned session list is never
        // read.
        manager.getSessionStates().addOnCompleteListener(new OnCompleteListener<List<SplitInstallSessionState>>() {
            @Override
            public void onComplete(Task<List<SplitInstallSessionState>> task) {
                Log.d(TAG, "onComplete: Ex:" + task.getException());
            }
        });
        // The returned list is the same object that the start-failure path later passes to the
        // callback.
        return moduleNames;
    }

    /**
     * From here on, updates whose sessionId() equals newSessionId pass the filter in
     * onStateUpdate.
     */
    private static void onLoadSessionIdChanged(AtomicInteger sessionId, Integer newSessionId) {
        Log.d(TAG, "loadModules: success listeener " + newSessionId);
        sessionId.set(newSessionId);
    }

    private static void onLoadErrorWithModules(ResultCallback callback, List<String> moduleNames, Exception ex) {
        Log.e(TAG, "loadModules: ", ex);
        if (callback != null) {
            callback.onResult(false, moduleNames, ex);
        }
    }

    /**
     * manufacturer is only logged here, and device matching happens in getModulesForDevice. Every
     * call returns fresh, uninitialized instances.
     */
    public static List<ScannerConfig> instantiateScanners(Context context) {
        String manufacturer = android.os.Build.MANUFACTURER;
        Log.d(TAG, "instanciateScanners: manufacturer: " + manufacturer);

        Set<ScannerModule> cfgs = getModulesForDevice(context);
        return createScanners(cfgs);
    }

    /**
     * Each class is loaded with Class.forName and built through its no-argument constructor. A
     * class that can't be found, can't be constructed or doesn't implement ScannerConfig throws,
     * is logged and is skipped, so the result can be shorter than cfgs or empty. The private
     * scannerClassName field can be read here because ScannerModule is nested in this class.
     */
    public static List<ScannerConfig> createScanners(Set<ScannerModule> cfgs) {
        List<String> scannerNames = new ArrayList<>();
        for (ScannerModule config : cfgs) {
            scannerNames.add(config.scannerClassName);
        }

        List<ScannerConfig> scanners = new ArrayList<>();
        for (String scannerClassName : scannerNames) {
            try {
                Class<?> scannerClass = Class.forName(scannerClassName);
                ScannerConfig instance = (ScannerConfig) scannerClass.newInstance();
                scanners.add(instance);
            } catch (Exception ex) {
                Log.e(TAG, "instanciateScanners: ", ex);
            }
        }
        return scanners;
    }

    /**
     * Unlike getModulesForDevice, this keeps only modules whose module name manager.getInstalledModules() contains.
     * Stored names that are no longer constants throw in valueOf and are skipped.
     */
    public static Set<ScannerModule> getEnabledModules(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // getStringSet returns the supplied empty HashSet when the key is absent, so a preference
        // that was never set gives an empty result.
        Set<String> enableds = sharedPreferences.getStringSet("ScannerUtil.ENABLED_ADDONS", new HashSet<>());
        Log.d(TAG, "getEnabledModules: enableds: " + enableds);

        SplitInstallManager manager = SplitInstallManagerFactory.create(context);
        Set<String> installed = manager.getInstalledModules();
        Log.d(TAG, "getEnabledModules: installed: " + installed);

        Set<ScannerModule> enableModules = new HashSet<>();
        for (String enabled : enableds) {
            try {
                ScannerModule module = ScannerModule.valueOf(enabled);
                if (installed.contains(module.getModuleName())) {
                    enableModules.add(module);
                }
            } catch (Exception ex) {
                Log.e(TAG, "getEnabledModules: ", ex);
            }
        }
        return enableModules;
    }

    /**
     * Adds the enum names to the stored set, then requests every given module whether or not it is
     * already installed. It reports through the same session listener pattern as loadModules. If
     * startInstall itself fails, the callback gets null module names instead of a list.
     */
    public static void enableModules(Context context, Collection<ScannerModule> modules, ResultCallback callback) {
        //enable on preferences
        Log.d(TAG, "enableModules: " + modules);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> enableds = sharedPreferences.getStringSet("ScannerUtil.ENABLED_ADDONS", new HashSet<>());
        for (ScannerModule module : modules) {
            // Stored values are enum constant names such as GENERIC, which getModulesForDevice and
            // getEnabledModules turn back into constants with valueOf.
            enableds.add(module.name());
        }

        Log.d(TAG, "enableModules: new enableds cl: " + enableds);
        // An empty set is never written; the key is removed instead, and readers fall back to
        // their empty default. A non-empty set is removed in one apply and put in the next, so the
        // put replaces an absent key and not a set the store may already hold.
        if (enableds.size() > 0) {
            sharedPreferences.edit().remove("ScannerUtil.ENABLED_ADDONS").apply();
            sharedPreferences.edit().putStringSet("ScannerUtil.ENABLED_ADDONS", enableds).apply();
        } else {
            sharedPreferences.edit().remove("ScannerUtil.ENABLED_ADDONS").apply();
        }

        //download modules
        SplitInstallManager manager = SplitInstallManagerFactory.create(context);


        AtomicInteger sessionId = new AtomicInteger();
        // Mirrors the loadModules listener: it is registered before startInstall, reacts only to
        // this session's terminal statuses and unregisters itself through a posted Handler call.
        SplitInstallStateUpdatedListener stateListener = new SplitInstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(SplitInstallSessionState state) {
                if (state.sessionId() == sessionId.get()) {
                    switch (state.status()) {
                        case SplitInstallSessionStatus.INSTALLED:
                            // Every module chosen by getModulesForDevice is re-instantiated and
                            // initialized, and that now includes the newly enabled ones.
                            initializeScanners(context);
                            if (callback != null) {
                                callback.onResult(true, state.moduleNames(), null);
                            }
                            new Handler().post(() -> onInstalled(manager));
                            break;
                        case SplitInstallSessionStatus.FAILED:
                            if (callback != null) {
                                callback.onResult(false, state.moduleNames(), new RuntimeException("errorCode: "+ state.errorCode()));
                            }
                            new Handler().post(() -> onFailed(manager));
                            break;
                        case SplitInstallSessionStatus.CANCELED:
                            if (callback != null) {
                                callback.onResult(false, state.moduleNames(), null);
                            }
                            new Handler().post(() -> onCanceled(manager));
                            break;
                    }
                }
            }

            private void onCanceled(SplitInstallManager manager) {
                manager.unregisterListener(this);
            }

            private void onFailed(SplitInstallManager manager) {
                manager.unregisterListener(this);
            }

            private void onInstalled(SplitInstallManager manager) {
                manager.unregisterListener(this);
            }
        };
        manager.registerListener(stateListener);

        // Unlike loadModules, modules that are already installed are not filtered out before the
        // request is built.
        SplitInstallRequest.Builder requestBuilder = SplitInstallRequest.newBuilder();
        for (ScannerModule module : modules) {
            requestBuilder.addModule(module.getModuleName());
        }


        manager.startInstall(requestBuilder.build())
                .addOnSuccessListener(newSessionId -> onSessionIdChanged(sessionId, newSessionId))
                .addOnFailureListener(ex -> {
                    manager.unregisterListener(stateListener);
                    onLoadError(callback, ex);
                });
    }

    private static void onSessionIdChanged(AtomicInteger sessionId, Integer newSessionId) {
        Log.d(TAG, "loadModules: success listeener " + newSessionId);
        sessionId.set(newSessionId);
    }

    /**
     * Passes null as the module list, unlike onLoadErrorWithModules, so a callback has to handle a
     * null addonsList.
     */
    private static void onLoadError(ResultCallback callback, Exception ex) {
        Log.e(TAG, "loadModules: ", ex);
        if (callback != null) {
            callback.onResult(false, null, ex);
        }
    }

    /**
     * Preferences store enum names, but manager.deferredUninstall receives module names.
     */
    public static void disableModules(Context context, Collection<ScannerModule> modules) {
        //disable on preferences
        Log.d(TAG, "disableModules: " + modules);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> enableds = sharedPreferences.getStringSet("ScannerUtil.ENABLED_ADDONS", new HashSet<>());
        for (ScannerModule module : modules) {
            // Removal uses enum names, matching what enableModules stored; Set.remove ignores
            // names that are not present.
            enableds.remove(module.name());
        }

        Log.d(TAG, "disableModules: new enableds cll: " + enableds);
        // Same rewrite as in enableModules, so removing the last module deletes the key rather
        // than storing an empty set.
        if (enableds.size() > 0) {
            sharedPreferences.edit().remove("ScannerUtil.ENABLED_ADDONS").apply();
            sharedPreferences.edit().putStringSet("ScannerUtil.ENABLED_ADDONS", enableds).apply();
        } else {
            sharedPreferences.edit().remove("ScannerUtil.ENABLED_ADDONS").apply();
        }

        // deferredUninstall schedules removal for a later time instead of removing now. Its
        // returned task is ignored, and no callback reports the outcome.
        SplitInstallManager manager = SplitInstallManagerFactory.create(context);
        List<String> moduleList = new ArrayList<>();
        for (ScannerModule module : modules) {
            moduleList.add(module.getModuleName());
        }

        manager.deferredUninstall(moduleList);
    }

    /**
     * Each instance is initialized with the given context and then dropped; this method keeps no
     * reference to the scanners it creates.
     */
    private static void initializeScanners(Context context) {
        List<ScannerConfig> cfgs = instantiateScanners(context);
        for (ScannerConfig config : cfgs) {
            if (config != null) {
                config.initialize(context);
            }
        }
    }


    /**
     * At most one hardware module is chosen from Build values. The manufacturer must equal 'Alien'
     * exactly, or equal 'Senter' ignoring case. Failing both, ZEBRA needs 'zebra' anywhere in the
     * lower-cased manufacturer plus 'MC33' in Build.DEVICE. Earlier branches win, and BOARD is
     * only logged. For example, a stored set {'RP100'} on a device matching none of these gives
     * {GENERIC, RP100}.
     */
    public static Set<ScannerModule> getModulesForDevice(Context context) {
        String manufacturer = Build.MANUFACTURER;
        String board = Build.BOARD;
        String device = Build.DEVICE;
        Log.d(TAG, "getConfig: manufacturer " + manufacturer);
        Log.d(TAG, "getConfig: board " + board);
        Log.d(TAG, "getConfig: device " + device);

        Set<ScannerModule> modules = new HashSet<>();
        if (manufacturer.equals("Alien")) {
            modules.add(ScannerModule.ALIEN);
        } else if (manufacturer.equalsIgnoreCase("Senter")) {
            modules.add(ScannerModule.SENTER_PAD);
        } else if (manufacturer.toLowerCase().contains("zebra") && device.contains("MC33")) {
            modules.add(ScannerModule.ZEBRA);
        }

        // Added on every device, so the returned set is never empty.
        modules.add(ScannerModule.GENERIC);

        //addons
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> enableds = sharedPreferences.getStringSet("ScannerUtil.ENABLED_ADDONS", new HashSet<>());
        if (!enableds.isEmpty()) {
            Log.d(TAG, "getConfig: enableds: " + enableds);
            for (String enabled : enableds) {
                try {
                    // An unknown name makes valueOf throw IllegalArgumentException, which is
                    // logged and skipped. A module that both the device match and the stored set
                    // name appears once, because modules is a Set.
                    ScannerModule module = ScannerModule.valueOf(enabled);

                    modules.add(module);
                } catch (Exception ex) {
                    Log.e(TAG, "getConfig: ", ex);
                }
            }
        }

        return modules;
    }

    /**
     * Each constant pairs a split install module name, which loadModules and enableModules
     * request, with the class name that createScanners loads by reflection.
     */
    public enum ScannerModule {
        GENERIC("mod_scanning_generic", "com.ixrarel.submodules.mod_scanning_generic.GenericScanner", false),
        ALIEN("mod_scanning_alien", "com.ixrarel.submodules.mod_scanning_alien.AlienScanner", false),
        SENTER_PAD("mod_scanning_senter_pad", "com.ixrarel.submodules.mod_scanning_senter_pad.SPadScanner", false),
        ZEBRA("mod_scanning_zebra", "com.ixrarel.submodules.mod_scanning_zebra.ZebraScanning", true),
        RP100("mod_scanning_rp100", "com.ixrarel.submodules.mod_scanning_rp100.RP100Scanner", true);

        private final String moduleName;
        private final String scannerClassName;
        private final boolean dynamic;

        ScannerModule(String moduleName, String scannerClassName, boolean dynamic) {
            this.moduleName = moduleName;
            this.scannerClassName = scannerClassName;
            this.dynamic = dynamic;
        }

        public String getModuleName() {
            return moduleName;
        }

        public boolean isDynamic() {
            return dynamic;
        }
    }

    /**
     * Maps percent linearly onto minTarget..maxTarget and truncates toward zero. For example, 10,
     * 50, 25 gives 10 + (int)(40 × 0.25) = 20, and 10, 50, 33 gives 10 + 13 = 23. Percent is not
     * clamped, so 150 gives 70.
     */
    public static int scaleByPercent(int minTarget, int maxTarget, int percent) {
        return minTarget + (int) ((maxTarget - minTarget)*(percent/100d));
    }

    /**
     * Inverse of scaleByPercent: minTarget 10, maxTarget 50, target 20 gives 10 × 100 / 40 = 25.
     * If maxTarget equals minTarget, the double division gives Infinity or NaN, which casts to
     * Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
     */
    public static int percentOf(int minTarget, int maxTarget, int target) {
        // The cast truncates too, so a round trip can lose a point: percentOf(10, 50, 23) is (int)
        // 32.5 = 32, not 33.
        return (int) ((target - minTarget) * 100.0 / (maxTarget - minTarget));
    }
}
