/*
 * Robolectric tests that run RestClient calls against the local web service started by
 * ServiceTestBase and check what reaches a ProgressListener. Each test makes a fresh Listener,
 * starts one call, then blocks in awaitFinish, which runs the main looper until onFinish has been
 * called; only after that are results and errors read. The same saved credentials authorize with
 * device label DOCK-02 but fail with OTHER. askAuthorization is checked on the service side,
 * through the requests it recorded.
 */
package com.ixrarel.easycaseepc.manager;

import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.d.ProgressListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest extends ServiceTestBase {

    /** Records results, errors and the end of the request. */
    static class Listener implements ProgressListener<Object> {
        /**
         * Both lists keep callbacks in arrival order; a test that reads get(0) from an empty list
         * fails with an exception instead of an assertion message.
         */
        final List<Object> results = new ArrayList<>();
        final List<Object> errors = new ArrayList<>();
        boolean finished;

        @Override
        public void onFinish() {
            finished = true;
        }

        @Override
        public void onResult(Object result) {
            results.add(result);
        }

        @Override
        public void onError(Object error) {
            errors.add(error);
        }

        /**
         * Returns this so a test can wait and read a list in one expression; after ten seconds
         * without onFinish, await fails with "no answer in time".
         */
        Listener awaitFinish() {
            await(() -> finished);
            return this;
        }
    }

    @Test
    public void checkAuthorizationAcceptsKnownUserAndDevice() {
        Listener listener = new Listener();
        // This device label differs from the DOCK-01 that setup saved, so the map passed here, not
        // the stored user, decides the check.
        new RestClient(activity).checkAuthorization(user("operator", "operator-pass", stub.getPort(), "DOCK-02"), listener);

        assertEquals(Boolean.TRUE, listener.awaitFinish().results.get(0));
    }

    @Test
    public void unknownDeviceShowsItsMessage() {
        Listener listener = new Listener();
        new RestClient(activity).checkAuthorization(user("operator", "operator-pass", stub.getPort(), "OTHER"), listener);

        // The rejected device gives no result, exactly one error and a toast with the
        // device_not_recognized text.
        assertTrue(listener.awaitFinish().results.isEmpty());
        assertEquals(1, listener.errors.size());
        assertEquals(activity.getString(R.string.device_not_recognized), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void askAuthorizationIsRecordedByTheService() {
        Listener listener = new Listener();
        new RestClient(activity).askAuthorization("ACME", "jane@acme.example", "Doe", "Jane", "+100", listener);
        listener.awaitFinish();

        Map<String, String> request = stub.getAccountRequests().get(0);
        assertEquals("jane@acme.example", request.get("mail"));
        assertEquals("ACME", request.get("company"));
        // askedBy is not among the call's arguments; it comes from the user "operator" that setup
        // saved, so the client fills it from stored user data.
        assertEquals("operator", request.get("askedBy"));
    }
}
