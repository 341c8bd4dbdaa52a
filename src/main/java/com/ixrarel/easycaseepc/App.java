/*
 * Application entry point that opens the ObjectBox store and installs SplitCompat only outside
 * ACRA's own report-sending process, and configures ACRA crash reporting in every process. Reports
 * go out as JSON by HTTP POST with basic authentication, whose password is derived at startup from
 * a token and the current date. The store built here is reached afterwards through getBoxStore.
 */
package com.ixrarel.easycaseepc;

import com.ixrarel.commons.android.DebugTag;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.ixrarel.commons.android.support.Hasher;
import com.ixrarel.easycaseepc.constants.AppConstants;
import com.ixrarel.easycaseepc.entities.ModelFactory;

import com.google.android.play.core.splitcompat.SplitCompat;

import io.objectbox.BoxStore;

import java.util.Date;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.AcraCore;
import org.acra.annotation.AcraHttpSender;
import org.acra.annotation.AcraLimiter;
import org.acra.annotation.AcraToast;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.HttpSenderConfigurationBuilder;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;

@AcraHttpSender(basicAuthLogin = "acra", uri = "https://reports.example/system/acra", httpMethod = HttpSender.Method.POST)
@AcraToast(resText = R.string.acra_text)
@AcraLimiter(period = 1L)
@AcraCore(buildConfigClass = BuildConfig.class, reportFormat = StringFormat.JSON)
public class App extends Application {

    private static final String logTag = DebugTag.buildTag(App.class);
    private BoxStore boxStore;

    @Override
    public void onCreate() {
        super.onCreate();
        // ACRA sends reports from a separate process that also creates this Application; the store
        // is not built there, so getBoxStore returns null in that process.
        if (!ACRA.isACRASenderServiceProcess()) {
            Log.d(logTag, "onCreate: ");
            boxStore = ModelFactory.createModel().androidContext(this).build();
        }
        // Restricts each report to the listed fields; BUILD_CONFIG is read from the BuildConfig
        // class named in the AcraCore annotation.
        final CoreConfigurationBuilder builder = new CoreConfigurationBuilder(this).setReportContent(
                ReportField.ANDROID_VERSION, ReportField.APP_VERSION_CODE,
                ReportField.USER_CRASH_DATE, ReportField.BUILD_CONFIG,
                ReportField.REPORT_ID, ReportField.PRODUCT,
                ReportField.DEVICE_FEATURES, ReportField.STACK_TRACE,
                ReportField.CRASH_CONFIGURATION, ReportField.BRAND,
                ReportField.LOGCAT, ReportField.BUILD,
                ReportField.PACKAGE_NAME, ReportField.APP_VERSION_NAME,
                ReportField.PHONE_MODEL, ReportField.SETTINGS_SECURE,
                ReportField.SHARED_PREFERENCES, ReportField.EVENTSLOG);

        // Computed once here, so the password reflects the date on which this process started, as
        // formatted by AppConstants.dateFormat.
        String acraKey = buildAcraKey("YOUR_ACRA_SECRET");
        builder.getPluginConfigurationBuilder(HttpSenderConfigurationBuilder.class).setBasicAuthPassword(acraKey);

        // Called after the builder is complete, because init takes the configuration as built
        // here, including the sender password.
        ACRA.init(this, builder);
    }

    /**
     * Null when called in ACRA's sender process, where onCreate does not build the store.
     */
    public BoxStore getBoxStore() {
        return boxStore;
    }

    // Key derived from the secret and the current date
    private String buildAcraKey(String token) {
        // Appends today's formatted date to the token and hashes the result with SHA-1 through
        // Hasher; the same token on days that format differently gives different keys.
        return Hasher.sha1(token + AppConstants.dateFormat.format(new Date()));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // SplitCompat.install makes code and resources from installed on-demand feature modules
        // usable in this process; like the store, it is skipped in ACRA's sender process.
        if (!ACRA.isACRASenderServiceProcess()) {
            Log.d(logTag, "attachBaseContext: ");
            SplitCompat.install(this);
        }
    }
}
