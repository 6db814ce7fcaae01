/*
 * Keeps an emulated back stack of Robolectric activity controllers. Each controller is paired by
 * index with the request code it was opened with. open pushes activities and answers permission
 * requests in place. run advances the main looper in 50 ms slices, pops finished activities and
 * opens whatever the top activity started for a result. step calls run and then prints the top
 * screen, the tab bar, open dialogs and any new toast, and tap clicks a view by its exact text.
 * All of these share the stack, so run must be called between user actions for the app's reactions
 * to appear.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sysaro.customer.ui.activity.MainActivity;
import com.sysaro.customer.ui.view.navigation.NavigationItemData;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The device of start.sh: Android (Robolectric) starts the App and the launcher activity, starts
 * the activities the app asks for, hands back their results, lets the app's timers and requests
 * run, and plays a user through the first screens. After each step it prints what the user sees;
 * the main screen is written to target/start-screen.png (drawn where Robolectric ships its native
 * graphics, blank elsewhere).
 */
@RunWith(RobolectricTestRunner.class)
public class Device {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * stack and requestCodes are parallel lists: entry i of requestCodes is the code stack entry i
     * was started with, and -1 for the launcher. They are added to and removed from together.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /**
     * The toast text already printed, so each step reports a toast only when the text changes.
     */
    private String lastToast;

    @Test
    public void run() throws Exception {
        // These are the permissions the manifest requests. They are granted up front only when the
        // system property start.grant is "true"; otherwise the app has to ask, and open answers
        // for the user.
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (Boolean.getBoolean("start.grant")) {
            shadowOf(app).grantPermissions(permissions);
        }
        // Opened with request code -1, so finishing it delivers no result.
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        step("launch", 500);
        step("splash ad", 1500);
        step("4 s later", 4000);
        // tap returns true only when a shown view with exactly this text took the click, so this
        // step runs only if that dialog appeared.
        if (tap("同意")) {
            step("privacy policy agreed", 1000);
        }
        if (tap("取消")) {
            step("guidance dialog closed", 300);
        }
        // The cast fails the run if the top activity is not MainActivity by now.
        MainActivity main = (MainActivity) top();
        // Tabs 1 to 3 are visited and then tab 0 again, so the screenshot shows the first tab.
        for (int tab : new int[]{1, 2, 3, 0}) {
            main.navigationView.setSelectedPos(tab);
            step("tab " + main.navItems.get(tab).title, 1500);
        }
        screenshot("target/start-screen.png");
        // If the presses finish the last activity, step reports that the app has closed.
        main.onBackPressed();
        step("back", 300);
        main.onBackPressed();
        step("back again", 500);
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) throws Exception {
        // A runtime permission request shows up as a started activity with this action; it is
        // answered rather than pushed.
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            // The system's permission screen: the user allows.
            String[] names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            System.out.println("  the system asks for " + Arrays.toString(names) + "; the user allows");
            shadowOf(app).grantPermissions(names);
            // new int[] is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
            // permission reads as granted.
            Intent answer = new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]);
            // This who prefix is the framework's route for permission results, so the top activity
            // receives them through onRequestPermissionsResult.
            shadowOf(top()).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode,
                    Activity.RESULT_OK, answer);
            return;
        }
        // Implicit intents and intents for other packages are only printed; no result ever comes
        // back for them.
        if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
            System.out.println("  opens another program: " + intent);
            return;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) app.getClassLoader().loadClass(intent.getComponent().getClassName());
        // The current top is paused before the new activity comes up, as on a device.
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controller.windowFocusChanged(true);
        stack.add(controller);
        requestCodes.add(requestCode);
    }

    /** Lets the app run for the given time, following what it starts and finishes. */
    private void run(long millis) throws Exception {
        // Each slice both sleeps and advances the looper clock by 50 ms, so background threads
        // such as network calls move along with timers; 1500 ms gives 30 slices.
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The scan runs from the top down, so removing entry i does not shift the entries
            // still to be checked.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).get();
                if (activity.isFinishing() || activity.isDestroyed()) {
                    finished(i);
                }
            }
            ShadowActivity.IntentForResult next;
            // Every pending start is drained. A newly opened activity becomes the top, so its own
            // starts are read on the next pass.
            while (top() != null && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                open(next.intent, next.requestCode);
            }
        }
    }

    private void finished(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        int requestCode = requestCodes.remove(index);
        Activity activity = controller.get();
        // An activity that is finishing but not yet destroyed is taken through pause, stop and
        // destroy.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Only a removed top with something below hands back a result and resumes. Example: with
        // stack [Main, X], X at index 1 finishes, the size drops to 1, and Main gets X's result
        // and resumes. An entry finished deeper in the stack is dropped without either.
        if (index == stack.size() && index > 0) {
            Activity below = stack.get(index - 1).get();
            // Entries opened with a negative code, such as the launcher at -1, give no result.
            if (requestCode >= 0) {
                shadowOf(below).callOnActivityResult(requestCode, shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
            }
            stack.get(index - 1).resume();
        }
    }

    private void step(String name, long millis) throws Exception {
        run(millis);
        System.out.println("== " + name);
        Activity top = top();
        if (top == null) {
            System.out.println("  the app has closed");
            return;
        }
        System.out.println("  screen: " + top.getClass().getSimpleName());
        System.out.println("  shows: " + seen(top.getWindow().getDecorView()));
        if (top instanceof MainActivity) {
            MainActivity main = (MainActivity) top;
            StringBuilder tabs = new StringBuilder();
            for (int i = 0; i < main.navItems.size(); i++) {
                NavigationItemData item = main.navItems.get(i);
                // Brackets mark the tab whose target is the current fragment, and a positive num
                // is appended, e.g. "[Home](2) Mine".
                tabs.append(main.targets[i] == main.currentFragment ? "[" + item.title + "]" : item.title)
                        .append(item.num > 0 ? "(" + item.num + ")" : "").append(' ');
            }
            System.out.println("  tabs: " + tabs.toString().trim());
        }
        // ShadowDialog remembers every dialog ever shown, so only those still showing are printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("  dialog: " + seen(dialog.getWindow().getDecorView()));
            }
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("  toast: " + toast);
            lastToast = toast;
        }
    }

    /** The texts and page addresses shown in a window. */
    private static Set<String> seen(View view) {
        Set<String> seen = new LinkedHashSet<>();
        // A hidden view adds nothing, and neither do its children.
        if (!view.isShown()) {
            return seen;
        }
        if (view instanceof WebView) {
            seen.add("page " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString().replace('\n', ' ');
            seen.add(text.length() > 40 ? text.substring(0, 40) + "…" : text);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                seen.addAll(seen(((ViewGroup) view).getChildAt(i)));
            }
        }
        return seen;
    }

    /** Taps the shown view with this text, in a dialog or on the screen. */
    private boolean tap(String text) {
        // Dialogs are searched before the screen they cover.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && tap(dialog.getWindow().getDecorView(), text)) {
                return true;
            }
        }
        return top() != null && tap(top().getWindow().getDecorView(), text);
    }

    private static boolean tap(View view, String text) {
        // performClick is true only when a click listener ran; a matching view without one returns
        // false, and the search goes on to its siblings.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void screenshot(String path) throws Exception {
        View screen = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the stream is closed by
        // try-with-resources even if compress throws.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture of the screen: " + path);
    }
}
