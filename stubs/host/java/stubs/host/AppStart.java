/*
 * Stand-in for the device and its user: starts the app under Robolectric the way Android does (the launcher intent to
 * SplashScreen, every started activity created in turn, results handed back), prints the visible texts and saves a
 * screenshot (target/screens) after each step, then plays the user's part from action lines on standard input:
 *   type ID TEXT | click ID-or-TEXT | item ID N | drawer ID | back | wait MS | result CODE [KEY=VALUE...] | location LAT LNG
 *   | hold ID-or-TEXT (long press) | draw ID (a finger stroke across the view)
 * ID is a view id name of the app (android:ID for the framework's, e.g. android:button1 in a dialog) or a view tag.
 * `result` answers the pending activity of another app (camera, QR scanner, store) as that app would: CODE ok or
 * cancel, string extras; the camera writes a picture where it was asked to.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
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
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppStart.class).wasSuccessful() ? 0 : 1);
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> startedBy = new ArrayList<>();
    private Activity otherAppCaller;
    private Intent otherAppIntent;
    private int toasts, shots;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the user grants what the app asks for
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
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
            settle(w[0].equals("wait") ? Long.parseLong(w[1]) : 1500);
            show(w[0]);
        }
    }

    private void act(String[] w) throws Exception {
        switch (w[0]) {
            case "type": ((TextView) find(w[1])).setText(w.length > 2 ? w[2] : ""); break;
            case "click": find(w[1] + (w.length > 2 ? " " + w[2] : "")).performClick(); break;
            case "hold": find(w[1] + (w.length > 2 ? " " + w[2] : "")).performLongClick(); break;
            case "item":
                View list = find(w[1]);
                int position = Integer.parseInt(w[2]);
                if (list instanceof RecyclerView) {
                    ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView.performClick();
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
            case "result": answerOtherApp(w); break;
            case "location":
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(Double.parseDouble(w[1]));
                location.setLongitude(Double.parseDouble(w[2]));
                location.setTime(System.currentTimeMillis());
                LocationManager manager = (LocationManager) top().getSystemService(Activity.LOCATION_SERVICE);
                shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
                shadowOf(manager).simulateLocation(location);
                break;
            case "draw":
                View pad = find(w[1]);
                long now = android.os.SystemClock.uptimeMillis();
                for (int i = 0; i < 3; i++) {
                    pad.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, i == 0 ? 0 : i == 1 ? 2 : 1,
                            pad.getWidth() * (1 + i) / 4f, pad.getHeight() * (3 - i) / 4f, 0));
                }
                break;
            default: System.out.println("! unknown action " + w[0]);
        }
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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
            View clickable = view;
            while (!clickable.isClickable() && clickable.getParent() instanceof View) clickable = (View) clickable.getParent();
            return clickable.isClickable() ? clickable : view;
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
            String name = view.getId() > 0xffffff ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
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
