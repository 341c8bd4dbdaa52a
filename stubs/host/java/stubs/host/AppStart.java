/*
 * Stand-in for the device and its user: starts the app under Robolectric the way Android does (the launcher intent to
 * SplashScreen, every started activity created in turn, results handed back), prints the visible texts and saves a
 * screenshot (target/screens) after each step, then plays the user's part from action lines on standard input:
 *   type ID TEXT | click ID-or-TEXT | item ID N [ID] | drawer ID | back | wait MS | launch | result CODE [KEY=VALUE...]
 *   | location LAT LNG | intent ACTION [scenarioId=ID] [KEY=V1,V2...] | press ID-or-TEXT [N] | swipe ID N | tap ID
 *   | bluetooth ADDRESS NAME | draw ID | tags EPC:STRENGTH... | trigger
 * ID is a view id name of the app (android:ID for the framework's, e.g. android:button1 in a dialog) or a view tag.
 * `launch` starts the app again from its icon, its data kept. `result` answers the pending activity of another app
 * (camera, QR scanner, store) as that app would: CODE ok or cancel, string extras; the camera writes a picture where it
 * was asked to. `intent` plays another app starting the app's activity for ACTION for a result (by component,
 * ProxyActivity, when no activity of the app declares it); each KEY=values pair goes to the initialData bundle as a
 * string list; the result code it gets back is printed. `press` is a long press (of row N of a list), `swipe` moves
 * row N to the left, `tap` is a finger's touch on a view, `draw` a finger's stroke across it. `item LIST N ID` clicks
 * view ID in row N. `bluetooth` puts a device in range that answers the running discovery. `tags` sets the RFID tags
 * (EPC hex and strength) in the field of the reader stand-in (GenericScanner), `trigger` presses and releases its trigger.
 * When the app ends its process (System.exit) its activities are destroyed and Android fires the alarm it left, if any.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.ixrarel.submodules.mod_scanning_generic.GenericScanner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.store.ShadowSplitInstallManagerFactory;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowSplitInstallManagerFactory.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        boolean ok = JUnitCore.runClasses(AppStart.class).wasSuccessful();
        System.setSecurityManager(null);
        System.exit(ok ? 0 : 1);
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> startedBy = new ArrayList<>();
    private Activity otherAppCaller;
    private Intent otherAppIntent;
    private int toasts, shots;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the device's id, and the user grants what the app asks for
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c8a1b9d3e4f60");
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // the app's System.exit ends its process, not this JVM
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission permission) { }
            @Override public void checkExit(int status) { if (!stack.isEmpty()) throw new ProcessEnd(); }
        });
        // the device has a camera, and a camera app answers ACTION_IMAGE_CAPTURE (see `result`)
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle(6000);
        show("start");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+", 3);
            if (w[0].isEmpty() || w[0].startsWith("#")) continue;
            System.out.println("> " + line.trim());
            try {
                act(w);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle(w[0].equals("wait") ? Long.parseLong(w[1]) : w[0].equals("launch") ? 6000 : 1500);
            show(w[0]);
        }
    }

    private void act(String[] w) throws Exception {
        switch (w[0]) {
            case "type": ((TextView) find(w[1])).setText(w.length > 2 ? w[2] : ""); break;
            case "click":
                View target = find(w[1] + (w.length > 2 ? " " + w[2] : ""));
                while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
                target.performClick();
                break;
            case "press": touch(w.length > 2 ? row(w[1], w[2]) : find(w[1]), 0, 1000); break;
            case "swipe": View swiped = row(w[1], w[2]); touch(swiped, -0.8f * swiped.getWidth(), 0); break;
            case "tap": touch(find(w[1]), 0, 0); break;
            case "item":
                View list = find(w[1]);
                String[] row = w[2].split("\\s+");
                int position = Integer.parseInt(row[0]);
                if (row.length > 1) {
                    ((ViewGroup) list).getChildAt(position).findViewById(id(row[1])).performClick();
                } else if (list instanceof RecyclerView) {
                    row(w[1], row[0]).performClick();
                } else {
                    AdapterView<?> adapterView = (AdapterView<?>) list;
                    adapterView.performItemClick(adapterView.getChildAt(position), position, adapterView.getItemIdAtPosition(position));
                }
                break;
            case "drawer": ((NavigationView) find("nav_view")).getMenu().performIdentifierAction(id(w[1]), 0); break;
            case "back":
                Dialog dialog = topDialog();
                if (dialog != null) dialog.onBackPressed(); else top().onBackPressed();
                break;
            case "wait": break;
            case "tags": GenericScanner.inRange(Arrays.copyOfRange(w, 1, w.length)); break;
            case "trigger": for (int a : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) top().dispatchKeyEvent(new KeyEvent(a, GenericScanner.TRIGGER)); break;
            case "launch": // the user closes the app and taps its icon again; its data stays
                while (!stack.isEmpty()) {
                    stack.remove(stack.size() - 1).pause().stop().destroy();
                    startedBy.remove(startedBy.size() - 1);
                }
                Application app = RuntimeEnvironment.getApplication();
                start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
                break;
            case "result": answerOtherApp(w); break;
            case "intent": callFromOtherApp(w); break;
            case "location":
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(Double.parseDouble(w[1]));
                location.setLongitude(Double.parseDouble(w[2]));
                location.setTime(System.currentTimeMillis());
                LocationManager manager = (LocationManager) top().getSystemService(Activity.LOCATION_SERVICE);
                shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
                shadowOf(manager).simulateLocation(location);
                break;
            case "bluetooth":
                top().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_NAME, w[2])
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(w[1])));
                break;
            case "draw": View pad = find(w[1]); touch(pad, pad.getWidth() / 3f, 0); break;
            default: System.out.println("! unknown action " + w[0]);
        }
    }

    private View row(String list, String position) {
        return ((RecyclerView) find(list)).findViewHolderForAdapterPosition(Integer.parseInt(position)).itemView;
    }

    /** The user's finger on a view: down at its centre, held, moved by dx, lifted (long press, swipe, tap). */
    private void touch(View view, float dx, long holdMillis) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        settle(holdMillis);
        for (int i = 1; i <= 10 && dx != 0; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /** Thrown by the app's System.exit. */
    private static class ProcessEnd extends SecurityException {
    }

    /** Android's part when the process ends: its activities go, then the alarm it left (if any) fires. */
    private void endProcess() {
        System.out.println("* the app ends its process");
        for (boolean top = true; !stack.isEmpty(); top = false) {
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            startedBy.remove(startedBy.size() - 1);
            (top ? done.pause().stop() : done).destroy();
        }
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        if (alarm != null) alarms.fireAlarm(alarm);
    }

    /** The other app's part: a camera writes its picture where it was asked to, a scanner returns its text. */
    private void answerOtherApp(String[] w) throws Exception {
        if (otherAppIntent == null) throw new IllegalStateException("no activity of another app is waiting");
        Intent data = new Intent();
        if (w.length > 2) {
            for (String pair : w[2].split("\\s+")) {
                String[] kv = pair.split("=", 2);
                data.putExtra(kv[0], kv[1]);
            }
        }
        boolean ok = w[1].equals("ok");
        Uri output = otherAppIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (ok && output != null) {
            Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xff3366cc);
            try (OutputStream out = otherAppCaller.getContentResolver().openOutputStream(output)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        shadowOf(otherAppCaller).receiveResult(otherAppIntent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        otherAppIntent = null;
    }

    /** Another app's activity, held by the host, starts the app for a result and prints what comes back. */
    public static class OtherApp extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            System.out.println("* the other app got result " + resultCode + (data != null ? " " + data.getExtras() : ""));
        }
    }

    private void callFromOtherApp(String[] w) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(w[1]).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // resolved here as Android would, so the host finds the request again when the result comes back
        intent.setClassName(app, info != null ? info.activityInfo.name : app.getPackageName() + ".activity.ProxyActivity");
        Bundle initialData = new Bundle();
        for (String pair : w.length > 2 ? w[2].split("\\s+") : new String[0]) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals("scenarioId")) intent.putExtra("scenarioId", kv[1]);
            else initialData.putStringArrayList(kv[0], new ArrayList<>(Arrays.asList(kv[1].split(","))));
        }
        if (!initialData.isEmpty()) intent.putExtra("initialData", initialData);
        ActivityController<OtherApp> caller = Robolectric.buildActivity(OtherApp.class).setup();
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        stack.add(caller);
        startedBy.add(caller.get().getIntent());
        caller.get().startActivityForResult(intent, 9);
    }

    private void start(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : info != null ? info.activityInfo.name : null;
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) return;
        if (name == null || !name.startsWith(app.getPackageName())) {
            otherAppCaller = top();
            otherAppIntent = intent;
            System.out.println("* another app is asked: " + intent);
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) below.pause();
        stack.add(Robolectric.buildActivity(type, intent).setup());
        if (below != null) below.stop();
        startedBy.add(intent);
        System.out.println("* activity " + type.getSimpleName());
    }

    /** Runs the main looper about as fast as the clock, starting and finishing activities as Android would. */
    private void settle(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            } catch (ProcessEnd end) {
                endProcess();
            }
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                start(next);
            }
            while (!stack.isEmpty() && top().isFinishing()) {
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                Intent intent = startedBy.remove(startedBy.size() - 1);
                done.pause().stop().destroy();
                System.out.println("* finished " + done.get().getClass().getSimpleName()
                        + " result " + shadowOf(done.get()).getResultCode());
                if (!stack.isEmpty()) {
                    try {
                        shadowOf(top()).receiveResult(intent, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                    } catch (RuntimeException notForResult) {
                        // started without a request code
                    }
                    stack.get(stack.size() - 1).restart().resume();
                }
            }
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) return dialogs.get(i);
        }
        return null;
    }

    private int id(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return name.startsWith("android:") ? app.getResources().getIdentifier(name.substring(8), "id", "android")
                : app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** A view of the top dialog, else of the top activity, by id name or else by its text. */
    private View find(String name) {
        List<View> roots = new ArrayList<>();
        Dialog dialog = topDialog();
        if (dialog != null) roots.add(dialog.getWindow().getDecorView());
        if (!stack.isEmpty()) roots.add(top().getWindow().getDecorView());
        int id = id(name);
        for (View root : roots) {
            View view = id != 0 ? root.findViewById(id) : null;
            if (view == null) view = root.findViewWithTag(name);
            if (view == null) view = byText(root, name);
            if (view != null) return view;
        }
        throw new IllegalArgumentException("no view " + name);
    }

    private View byText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void show(String step) throws Exception {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (stack.isEmpty()) {
            System.out.println("(no activity)");
            return;
        }
        System.out.println("[" + top().getClass().getSimpleName() + "]");
        View root = top().getWindow().getDecorView();
        texts(root, "  ");
        save(root, step);
        Dialog dialog = topDialog();
        if (dialog != null) {
            System.out.println("[dialog]");
            texts(dialog.getWindow().getDecorView(), "  ");
            save(dialog.getWindow().getDecorView(), step + "-dialog");
        }
    }

    private void texts(View view, String indent) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String name = view.getId() > 0xffffff ? view.getResources().getResourceEntryName(view.getId()) + ": " : ""; // generated ids have no name
            System.out.println(indent + name + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    private void save(View root, String step) throws Exception {
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens", "target/screens"));
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shots, step));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
