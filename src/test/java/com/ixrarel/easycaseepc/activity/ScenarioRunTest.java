/*
 * Plays sc-receive end to end in ScenarioActivity. fillReceive fills every field of its steps
 * through the UI, with a set GPS fix and optionally a camera picture, and confirm accepts the send
 * dialog. The first test checks the single pushed event: its location, its time and each field
 * value, with the picture and the signature sent as base64 data URIs. The second test stops the
 * stub before confirming. The run still finishes, but the data is kept locally, counted by
 * DataSyncManager and shown as a badge in MainActivity's navigation drawer.
 */
package com.ixrarel.easycaseepc.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.ixrarel.commons.pojo.easycase.ScenarioFieldData;
import com.ixrarel.commons.pojo.easycase.ScenarioPushPojo;
import com.ixrarel.commons.pojo.easycase.ScenarioStepData;
import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.manager.scenario.DataSyncManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A scenario with every non-scanning field type run to the push, stored by the stand-in or else queued. */
@RunWith(RobolectricTestRunner.class)
public class ScenarioRunTest extends ScenarioTestBase {

    /**
     * sc-receive filled in, Back and Next on the way, to its confirmation page. FileProvider keeps the first
     * test's files folder, so only one test takes a picture.
     */
    private void fillReceive(boolean picture) throws Exception {
        // The permission is granted before the run starts, while the fix is set after it, because
        // the fix goes into the run's own LocationManager.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start("sc-receive", 0);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.85);
        location.setLongitude(2.35);
        shadowOf((LocationManager) run.getSystemService(Activity.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        // Step 0: a typed EPC, then the business step and the disposition, picked by their labels.
        // clickText searches the top dialog when one is showing, so Damaged is found in whatever
        // Condition opened.
        addCode("urn:epc:id:sgtin:0614141.107346.2017");
        clickText("Receiving");
        clickText("Condition");
        clickText("Damaged");
        click(R.id.onNextButton);

        // Step 1 text fields; after the push, each value is asserted exactly as typed here.
        type("f-receive-lot", "LOT42");
        type("f-receive-count", "3");
        type("f-receive-weight", "12.5");
        type("f-receive-link", "https://example.com/note/1");
        type("f-receive-comment", "Two boxes");
        if (picture) takePicture();
        // Tapping the signature field opens the pad R.id.dv that sign draws on, and the idle lets
        // the pad be laid out first.
        fieldView("f-receive-sign").performClick();
        idle();
        sign();
        click(R.id.onNextButton);

        // Back keeps the values
        click(R.id.onBackButton);
        click(R.id.onNextButton);
        // Reading the EditText back proves the typed lot survives leaving the step and coming back
        // to it.
        assertEquals("LOT42", ((EditText) fieldView("f-receive-lot")).getText().toString());
        click(R.id.onNextButton);
        // The run must now be on the confirmation page, so that confirm's Next opens the send
        // dialog.
        assertEquals("Confirmation", ((TextView) run.findViewById(R.id.step_desc)).getText().toString());
    }

    /** The camera app writes its picture where it was asked to. */
    private void takePicture() throws Exception {
        // The package manager is given a camera feature and an activity that answers
        // ACTION_IMAGE_CAPTURE in CATEGORY_DEFAULT, so the photo field finds a camera to launch.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, filter);
        fieldView("f-receive-photo").performClick();
        Intent capture = shadowOf(run).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The app creates the output file before it asks the camera; files[0] assumes the pictures
        // folder holds only that file, and a small JPEG is written into it as a camera would.
        File[] files = run.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        try (FileOutputStream out = new FileOutputStream(files[0])) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK comes with an empty intent, because the picture is already at the location
        // that was asked for.
        shadowOf(run).receiveResult(capture, Activity.RESULT_OK, new Intent());
    }

    private void confirm() {
        // On the confirmation page, Next opens the dialog, and button1 is its positive button.
        click(R.id.onNextButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(android.R.id.button1).performClick();
    }

    @Test
    public void everyFieldTypeIsPushedWithTimeAndLocation() throws Exception {
        // true: this is the test that takes the picture.
        fillReceive(true);
        confirm();
        // Sending finishes the activity later, so the test polls before reading the result code
        // and the toast.
        await(() -> run.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(run).getResultCode());
        assertEquals("Data sent.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, stub.getEvents().size());
        ScenarioPushPojo pushed = stub.getEvents().get(0).event;
        assertEquals("sc-receive", pushed.getScenarioId());
        // Lat and lng equal the fix set in fillReceive exactly, hence the zero delta.
        assertEquals(48.85, pushed.getLat(), 0);
        assertEquals(2.35, pushed.getLng(), 0);
        assertNotNull(pushed.getEventTime());
        // The field values of all steps are flattened by field id; if an id repeated, the last
        // value would be kept.
        Map<String, List<String>> values = new HashMap<>();
        for (ScenarioStepData step : pushed.getSteps()) {
            for (ScenarioFieldData field : step.getFieldData()) values.put(field.getFieldId(), field.getValues());
        }
        assertEquals("urn:epc:id:sgtin:0614141.107346.2017", values.get("f-receive-epc").get(0));
        assertEquals("urn:epcglobal:cbv:bizstep:receiving", values.get("f-receive-bizstep").get(0));
        assertEquals("urn:epcglobal:cbv:disp:damaged", values.get("f-receive-dispo").get(0));
        assertEquals("LOT42", values.get("f-receive-lot").get(0));
        assertEquals("3", values.get("f-receive-count").get(0));
        assertEquals("12.5", values.get("f-receive-weight").get(0));
        assertEquals("https://example.com/note/1", values.get("f-receive-link").get(0));
        assertEquals("Two boxes", values.get("f-receive-comment").get(0));
        // Picture and signature are checked by their data URI prefix only.
        assertTrue(values.get("f-receive-photo").get(0).startsWith("data:image/jpg;base64,"));
        assertTrue(values.get("f-receive-sign").get(0).startsWith("data:image/png;base64,"));
    }

    @Test
    public void withTheStandInStoppedThePushIsQueuedAndTheBadgeCountsIt() throws Exception {
        // false: no picture, since only one test may take one.
        fillReceive(false);
        // Stopping the stub after filling but before confirm makes only the push fail, because the
        // scenarios were already fetched.
        stub.stop();
        confirm();
        await(() -> run.isFinishing());

        // The unsent run sits in the local store that countScenarioData counts.
        assertEquals(1, new DataSyncManager(activity).countScenarioData());
        // A fresh MainActivity reads that count into the action view of the nav_waitsend menu
        // item.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("1", ((TextView) nav.getMenu().findItem(R.id.nav_waitsend).getActionView()).getText().toString());
    }
}
