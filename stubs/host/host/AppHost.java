/*
 * Plays the device around the app for Robolectric tests. A list of ActivityControllers is the
 * task's back stack, and requests records how each was started. settle idles the main looper until
 * 300 ms pass with no activity change and no thread inside HttpRequest.send.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Android device that hosts the app (not the app's code): it starts the launcher activity
 * of the manifest, keeps the task's activity stack (singleTask, results, finish), answers the system camera
 * and gallery with a plain image and permission requests with what was granted, and lets a user act on the
 * screen by the texts and ids they see.
 * Run: mvn -q test -Dtest=AppHost -Dsteps="type edt_tel 13800000000; click 登录" (-Dmerchant.server=...).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
    private int toasts;
    /** Whether the user allows what the app asks for at the permission dialog (on the command line, yes). */
    private boolean userAllows;
    private final int[] touchAt = new int[2];
    private long touchDown;

    /** The command-line start: launches the app, does each step of -Dsteps and prints the screen. */
    @Test public void run() {
        userAllows = true;
        launch();
        System.out.println(screen());
        for (String step : System.getProperty("steps", "").split(";")) {
            String[] w = step.trim().split(" ", 3);
            if (w[0].isEmpty()) continue;
            if (w[0].equals("click")) click(step.trim().substring(6));
            else if (w[0].equals("longclick")) longClick(step.trim().substring(10));
            else if (w[0].equals("type")) type(w[1], w.length > 2 ? w[2] : "");
            else if (w[0].equals("back")) back();
            System.out.println("> " + step.trim() + "\n" + screen());
        }
    }

    /** Starts the manifest's launcher activity, as the device's launcher does. */
    public AppHost launch() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg), -1);
        return settle();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Clicks the view or its nearest clickable parent; a list's row is tapped as an item; else a finger taps it. */
    public AppHost click(String what) {
        View v = find(what), row = v;
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) (row = v).getParent();
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            int at = list.getPositionForView(row);
            list.performItemClick(row, at, list.getItemIdAtPosition(at));
        } else if (v.isClickable()) {
            v.performClick();
        } else {
            touch(row = find(what), MotionEvent.ACTION_DOWN, 0).touch(row, MotionEvent.ACTION_UP, 0);
        }
        return settle();
    }

    /** Long-clicks the view or its nearest long-clickable parent; else a finger rests on it. */
    public AppHost longClick(String what) {
        View v = find(what);
        while (!v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        if (v.isLongClickable()) {
            v.performLongClick();
        } else {
            touch(v = find(what), MotionEvent.ACTION_DOWN, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
            touch(v, MotionEvent.ACTION_UP, 0);
        }
        return settle();
    }

    /** A finger on the view: down on its middle, moved down by dy pixels in small steps, lifted. */
    public AppHost drag(String what, int dy) {
        View v = find(what);
        touch(v, MotionEvent.ACTION_DOWN, 0);
        for (int y = 0; Math.abs(y) < Math.abs(dy); y += Integer.signum(dy) * 10) {
            touch(v, MotionEvent.ACTION_MOVE, y);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
        touch(v, MotionEvent.ACTION_MOVE, dy).touch(v, MotionEvent.ACTION_UP, dy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The frame drawn once the row has settled (the drag helper tidies up as it draws).
        View root = v.getRootView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return settle();
    }

    /** One touch event at the middle of where the view lay when touched first (down), dy lower. */
    private AppHost touch(View v, int action, int dy) {
        if (action == MotionEvent.ACTION_DOWN) {
            v.getLocationInWindow(touchAt);
            touchAt[0] += v.getWidth() / 2;
            touchAt[1] += v.getHeight() / 2;
            touchDown = SystemClock.uptimeMillis();
        }
        MotionEvent e = MotionEvent.obtain(touchDown, SystemClock.uptimeMillis(), action, touchAt[0], touchAt[1] + dy, 0);
        v.getRootView().dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    public AppHost type(String what, String text) {
        ((EditText) find(what)).setText(text);
        return settle();
    }

    public AppHost back() {
        Dialog dialog = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) dialog = d;
        }
        if (dialog != null) dialog.onBackPressed();
        else top().onBackPressed();
        return settle();
    }

    /** The latest toast shown since the last look, or null. */
    public String toast() {
        if (ShadowToast.shownToastCount() == toasts) return null;
        toasts = ShadowToast.shownToastCount();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The top activity's class and the texts of its visible views and of open dialogs. */
    public String screen() {
        StringBuilder b = new StringBuilder("[" + top().getClass().getSimpleName() + "]");
        for (View root : roots()) texts(root, b);
        String toast = toast();
        return toast == null ? b.toString() : b + "\n(toast) " + toast;
    }

    /** Finds a visible view by its id name, its text or its hint; the last match wins (dialogs lie on top). */
    public View find(String what) {
        View found = null;
        for (View root : roots()) {
            View v = find(root, what);
            if (v != null) found = v;
        }
        if (found == null) throw new IllegalArgumentException("nothing shows \"" + what + "\":\n" + screen());
        return found;
    }

    /** Runs the main thread and the requests it waits on until nothing changes, then follows started and finished activities. */
    public AppHost settle() {
        long quiet = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < quiet) {
            shadowOf(Looper.getMainLooper()).idle();
            if (follow() | requesting()) quiet = System.currentTimeMillis() + 300;
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        return this;
    }

    /** Whether a request of the app is still on its way: a thread is inside HttpRequest.send. */
    private static boolean requesting() {
        for (StackTraceElement[] trace : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : trace) {
                if (e.getClassName().equals("com.torlezo.merchant.http.HttpRequest") && e.getMethodName().equals("send")) return true;
            }
        }
        return false;
    }

    private boolean follow() {
        boolean changed = false;
        ShadowActivity.IntentForResult next;
        while (top() != null && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            changed = true;
            if (!answerAsDevice(next)) start(next.intent, next.requestCode);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing()) continue;
            changed = true;
            stack.remove(i).pause().stop().destroy();
            ShadowActivity.IntentForResult request = requests.remove(i);
            if (i > 0 && i == stack.size()) {
                Activity caller = stack.get(i - 1).get();
                if (request.requestCode >= 0) {
                    shadowOf(caller).callOnActivityResult(request.requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                }
                stack.get(i - 1).resume();
            }
        }
        return changed;
    }

    private void start(Intent intent, int requestCode) {
        int at = indexOf(intent);
        // Only singleTask is honoured here, by clearing the activities above it. Every other
        // launch mode, singleTop included, pushes a new instance, unlike Android.
        if (at >= 0 && launchMode(intent) == ActivityInfo.LAUNCH_SINGLE_TASK) {
            while (stack.size() > at + 1) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                requests.remove(requests.size() - 1);
            }
            stack.get(at).newIntent(intent).resume();
            return;
        }
        // The covered activity is only paused, not also stopped as on a device.
        if (top() != null) stack.get(stack.size() - 1).pause();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.add(Robolectric.buildActivity(type, intent).setup());
            requests.add(new ShadowActivity.IntentForResult(intent, requestCode));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The camera writes a plain picture where it is asked to; the gallery hands one back. */
    private boolean answerAsDevice(ShadowActivity.IntentForResult request) {
        String action = request.intent.getAction();
        // No permission dialog is ever shown: the answer is given at once, from userAllows and
        // earlier grants.
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(action)) {
            // The permission dialog: the user allows what was granted before (shadowOf(app).grantPermissions), or all
            // when userAllows, and denies the rest.
            String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            if (userAllows) shadowOf(top().getApplication()).grantPermissions(names);
            int[] results = new int[names.length];
            for (int i = 0; i < names.length; i++) results[i] = top().checkSelfPermission(names[i]);
            top().onRequestPermissionsResult(request.requestCode, names, results);
            return true;
        }
        if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(action) && !Intent.ACTION_PICK.equals(action)
                && !Intent.ACTION_GET_CONTENT.equals(action)) return false;
        Uri out = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = out != null ? new File(out.getPath()) : new File(top().getCacheDir(), "picked" + System.nanoTime() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // The camera or gallery always returns the same 64 by 48 solid-colour JPEG, with no
            // data intent when EXTRA_OUTPUT was given and a file URI otherwise.
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF3366CC);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Intent data = out != null ? null : new Intent().setData(Uri.fromFile(file));
        shadowOf(top()).callOnActivityResult(request.requestCode, Activity.RESULT_OK, data);
        return true;
    }

    private int indexOf(Intent intent) {
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).get().getComponentName().equals(intent.getComponent())) return i;
        }
        return -1;
    }

    private static int launchMode(Intent intent) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(top().getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) roots.add(d.getWindow().getDecorView());
        }
        return roots;
    }

    private static View find(View v, String what) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() > 0 && what.equals(idName(v))) return v;
        if (v instanceof TextView && (what.equals(((TextView) v).getText().toString())
                || what.equals(String.valueOf(((TextView) v).getHint())))) return v;
        View found = null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = find(((ViewGroup) v).getChildAt(i), what);
                if (child != null) found = child;
            }
        }
        return found;
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void texts(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            b.append(" | ").append(v instanceof EditText ? idName(v) + "=" : "").append(((TextView) v).getText());
        } else if (v instanceof EditText) {
            b.append(" | ").append(idName(v)).append("=(").append(((EditText) v).getHint()).append(")");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
        }
    }
}
