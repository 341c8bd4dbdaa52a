package com.ixrarel.easycaseepc.manager;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrarel.easycaseepc.App;
import com.ixrarel.easycaseepc.constants.EUserExt;
import com.ixrarel.easycaseepc.d.EventDispatcher;
import com.ixrarel.easycaseepc.d.Outcome;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.ws.WebServiceStub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the web-service stand-in on a free loopback port and stores its user, as the login screen does. */
public abstract class ServiceTestBase {

    protected WebServiceStub stub;
    protected Activity activity;

    @Before
    public void startStub() throws Exception {
        stub = startStandIn();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        saveUser("operator", "operator-pass", stub.getPort());
    }

    @After
    public void stopStub() {
        stub.stop();
        ((App) activity.getApplication()).getBoxStore().close();
    }

    /** On a free port; the pom gives the data folder (surefire runs in target/). */
    protected static WebServiceStub startStandIn() throws java.io.IOException {
        return WebServiceStub.start(0, Paths.get(System.getProperty("stubs.ws.data", "../stubs/host/data")));
    }

    protected void saveUser(String user, String password, int port) {
        Map<EUserExt, String> userData = user(user, password, port, "DOCK-01");
        new UserDataManager(activity).saveUserData(userData);
    }

    protected static Map<EUserExt, String> user(String user, String password, int port, String deviceLabel) {
        Map<EUserExt, String> userData = new EnumMap<>(EUserExt.class);
        userData.put(EUserExt.WS_USER, user);
        userData.put(EUserExt.WS_PWD, password);
        userData.put(EUserExt.WS_URL, "http://127.0.0.1:" + port);
        userData.put(EUserExt.DEVICE_LABEL, deviceLabel);
        return userData;
    }

    /** Runs the main looper (where the HTTP callbacks are posted) until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("no answer in time", condition.getAsBoolean());
    }

    /** The shown view with this text, or its clickable parent. */
    protected static View byText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            while (!view.isClickable()) view = (View) view.getParent();
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = byText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Records what a DataSyncManager call dispatches. */
    public static class Recorder implements EventDispatcher {
        public final List<Outcome> outcomes = new ArrayList<>();
        public final List<Object[]> payloads = new ArrayList<>();

        @Override
        public void on(Outcome outcome, Object... objects) {
            outcomes.add(outcome);
            payloads.add(objects);
        }

        /** Waits for FINISHED and returns the payload of the first SUCCESS (null if none). */
        public Object[] awaitSuccess() {
            await(() -> outcomes.contains(Outcome.FINISHED));
            int i = outcomes.indexOf(Outcome.SUCCESS);
            return i < 0 ? null : payloads.get(i);
        }
    }
}
