// Stand-in for Unity's part in a run and for Android's system apps.
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.game.xinghesdk.MainActivity;
import com.lanrato.riversdk.core.model.SdkContext;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.global.config.GlobalConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import platform.server.PlatformServer;

/**
 * Stand-in for Unity's part in a run, under Robolectric: it starts MainActivity and the platform
 * server stand-in on the settings' address, makes the game script's calls on MainActivity by name,
 * and does what the user and Android's system apps would (permission prompt, gallery pick, camera,
 * crop, the web view's page load). After each step it runs the main looper until pending work and
 * network answers are done, and prints each activity started, each dialog and toast shown.
 */
public class UnityHost {
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    /**
     * Each activity started, in order.
     */
    public final List<Intent> startedActivities = new ArrayList<>();
    /**
     * The SDK's own screens started over MainActivity, the newest last.
     */
    private final List<Screen> screens = new ArrayList<>();
    private final Set<Dialog> printedDialogs = new HashSet<>();
    /**
     * The permission prompt on screen: the system's activity that MainActivity started.
     */
    private ShadowActivity.IntentForResult permissionPrompt;
    private int printedToasts;

    private static class Screen {
        ActivityController<? extends Activity> controller;
        Activity caller;
        ShadowActivity.IntentForResult started;
    }

    public UnityHost() throws Exception {
        // The system's browser, which opens web addresses.
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(browser);
        packageManager.addIntentFilterForActivity(browser, web);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        PlatformServer.start(GlobalConfig.getBaseUrl(), SdkContext.getInstance().getConfig().getStringData("SECRETKEY"));
        settle();
    }

    /**
     * Calls MainActivity's public method of that name and argument count, as the game script
     * does, and answers its return value.
     */
    public Object call(String name, String... args) throws Exception {
        for (Method method : MainActivity.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = method.getParameterTypes()[i] == int.class ? Integer.valueOf(args[i]) : args[i];
                }
                Object result = method.invoke(activity, values);
                settle();
                return result;
            }
        }
        throw new IllegalArgumentException("MainActivity has no public " + name + " with " + args.length + " arguments");
    }

    /**
     * A user's or Android's action: @grant, @deny, @click|text or id name, @longclick|id name,
     * @touch (the see-through dialog), @back, @notify|id.
     */
    public void act(String action, String... args) {
        switch (action) {
            case "@grant":
            case "@deny":
                // Every asked permission gets the same answer, all granted or all denied, unlike
                // Android's prompt, where the user answers each permission on its own.
                answerPermission(action.equals("@grant"));
                break;
            case "@click":
                click(args[0]);
                break;
            case "@longclick":
                findView(args[0]).performLongClick();
                break;
            case "@touch":
                long now = SystemClock.uptimeMillis();
                // Only an ACTION_DOWN at (10,10) is sent, with no ACTION_UP, where a real tap
                // gives both.
                latestDialog().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
                break;
            case "@back":
                Dialog dialog = latestDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top().onBackPressed();
                }
                break;
            case "@notify":
                controller.newIntent(new Intent().putExtra("id", args[0]));
                break;
            default:
                throw new IllegalArgumentException("unknown action " + action);
        }
        settle();
    }

    public Activity top() {
        return screens.isEmpty() ? activity : screens.get(screens.size() - 1).controller.get();
    }

    /**
     * Runs the main looper until it is idle, no request is on the wire and no screen is left to
     * start or close.
     */
    public void settle() {
        int quietChecks = 0;
        while (quietChecks < 2) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = startScreens() | closeFinishedScreens() | requestsInFlight();
            // A request's answer may reach the looper just after it was found idle.
            quietChecks = busy || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quietChecks + 1;
            try {
                Thread.sleep(quietChecks == 0 ? 2 : 20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        printDialogs();
    }

    private static boolean requestsInFlight() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(HttpClient.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean startScreens() {
        boolean started = false;
        List<Activity> activities = new ArrayList<>();
        activities.add(activity);
        for (Screen screen : screens) {
            activities.add(screen.controller.get());
        }
        for (Activity caller : activities) {
            ShadowActivity shadow = shadowOf(caller);
            ShadowActivity.IntentForResult next;
            while ((next = shadow.getNextStartedActivityForResult()) != null) {
                shadow.getNextStartedActivity();
                startedActivities.add(next.intent);
                if (REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                    permissionPrompt = next;
                    System.out.println("permission asked: " + String.join(",", next.intent.getStringArrayExtra(PERMISSION_NAMES)));
                } else {
                    System.out.println("activity started: " + next.intent + " extras=" + next.intent.getExtras());
                    answerStart(caller, next);
                }
                started = true;
            }
        }
        return started;
    }

    /**
     * Some starts are neither the app's own screens nor a pick, capture or crop, such as a web
     * address for the browser registered in the constructor; they are only printed, and no other
     * app runs and no result comes back, unlike on Android.
     */
    private void answerStart(Activity caller, ShadowActivity.IntentForResult started) {
        Intent intent = started.intent;
        if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(activity.getPackageName())) {
            openScreen(caller, started);
        } else if (Intent.ACTION_PICK.equals(intent.getAction())) {
            // No gallery opens and no user chooses: a fresh 640 by 480 solid blue PNG is written
            // to the cache folder, and its file URI comes back at once with RESULT_OK.
            File picked = new File(activity.getCacheDir(), "gallery_photo.png");
            writeImage(Uri.fromFile(picked), Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG, Color.BLUE);
            shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            // The picture is a solid green 800 by 600 PNG written to EXTRA_OUTPUT; with no
            // EXTRA_OUTPUT the stub has nowhere to write, whereas Android's camera then returns a
            // small bitmap in the data extra.
            writeImage((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888),
                    Bitmap.CompressFormat.PNG, Color.GREEN);
            shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, null);
        } else if ("com.android.camera.action.CROP".equals(intent.getAction())) {
            // Nothing is cut: the whole source image is scaled to outputX by outputY, each
            // defaulting to the source's own size, and saved as JPEG, where a crop app lets the
            // user choose a region.
            Bitmap source = readImage(intent.getData());
            Bitmap cropped = Bitmap.createScaledBitmap(source, intent.getIntExtra("outputX", source.getWidth()),
                    intent.getIntExtra("outputY", source.getHeight()), true);
            writeImage((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), cropped, Bitmap.CompressFormat.JPEG, 0);
            shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, null);
        }
    }

    private void openScreen(Activity caller, ShadowActivity.IntentForResult started) {
        Screen screen = new Screen();
        screen.caller = caller;
        screen.started = started;
        try {
            Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen.controller = Robolectric.buildActivity(type, started.intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        screens.add(screen);
        WebView webView = findWebView(screen.controller.get().getWindow().getDecorView());
        // The page is not fetched: only progress 100 and onPageFinished are sent, at once, while a
        // real WebView first calls onPageStarted and loads the page.
        if (webView != null && shadowOf(webView).getLastLoadedUrl() != null) {
            // The renderer's part: the page loads.
            String url = shadowOf(webView).getLastLoadedUrl();
            shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
            shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
            System.out.println("page loaded: " + url);
        }
    }

    private boolean closeFinishedScreens() {
        for (Screen screen : new ArrayList<>(screens)) {
            Activity closing = screen.controller.get();
            if (closing.isFinishing()) {
                screens.remove(screen);
                int resultCode = shadowOf(closing).getResultCode();
                Intent resultData = shadowOf(closing).getResultIntent();
                screen.controller.pause().stop().destroy();
                System.out.println("activity finished: " + closing.getClass().getSimpleName() + " resultCode=" + resultCode);
                if (screen.started.requestCode >= 0) {
                    shadowOf(screen.caller).receiveResult(screen.started.intent, resultCode, resultData);
                }
                return true;
            }
        }
        return false;
    }

    private void answerPermission(boolean grant) {
        if (permissionPrompt == null) {
            throw new IllegalStateException("no permission prompt is on screen");
        }
        String[] permissions = permissionPrompt.intent.getStringArrayExtra(PERMISSION_NAMES);
        int[] results = new int[permissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(permissions);
        }
        System.out.println("permission " + (grant ? "granted: " : "denied: ") + String.join(",", permissions));
        Intent answer = new Intent().putExtra(PERMISSION_NAMES, permissions).putExtra(PERMISSION_RESULTS, results);
        shadowOf(activity).receiveResult(permissionPrompt.intent, Activity.RESULT_OK, answer);
        permissionPrompt = null;
    }

    /**
     * A dialog's button or list item with that text, else a view of that id name on the top
     * screen.
     */
    private void click(String name) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int d = shown.size() - 1; d >= 0; d--) {
            Dialog dialog = shown.get(d);
            if (!dialog.isShowing()) {
                continue;
            }
            if (dialog instanceof AlertDialog) {
                for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                    Button button = ((AlertDialog) dialog).getButton(which);
                    if (button != null && button.getVisibility() == View.VISIBLE && name.contentEquals(button.getText())) {
                        button.performClick();
                        return;
                    }
                }
                CharSequence[] items = ((AlertDialog) dialog).getListView() == null ? null : ((ShadowAlertDialog) shadowOf(dialog)).getItems();
                for (int i = 0; items != null && i < items.length; i++) {
                    if (name.contentEquals(items[i])) {
                        ((ShadowAlertDialog) shadowOf(dialog)).clickOnItem(i);
                        return;
                    }
                }
            }
        }
        findView(name).performClick();
    }

    private View findView(String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = id == 0 ? null : top().findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("nothing to click named " + idName + " on " + top().getClass().getSimpleName());
        }
        return view;
    }

    private static Dialog latestDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int d = shown.size() - 1; d >= 0; d--) {
            if (shown.get(d).isShowing()) {
                return shown.get(d);
            }
        }
        return null;
    }

    private void printDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing() || !printedDialogs.add(dialog)) {
                continue;
            }
            StringBuilder line = new StringBuilder("dialog shown: ").append(dialog.getClass().getSimpleName());
            if (dialog instanceof AlertDialog) {
                ShadowAlertDialog shadow = (ShadowAlertDialog) shadowOf(dialog);
                line.append(" title=").append(shadow.getTitle()).append(" message=").append(shadow.getMessage());
                for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                    Button button = ((AlertDialog) dialog).getButton(which);
                    if (button != null && button.getVisibility() == View.VISIBLE) {
                        line.append(" [").append(button.getText()).append(']');
                    }
                }
                if (((AlertDialog) dialog).getListView() != null) {
                    line.append(" items=").append(String.join(", ", shadow.getItems()));
                }
            }
            System.out.println(line);
        }
        if (ShadowToast.shownToastCount() > printedToasts) {
            printedToasts = ShadowToast.shownToastCount();
            System.out.println("toast shown: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Bitmap readImage(Uri uri) {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void writeImage(Uri uri, Bitmap bitmap, Bitmap.CompressFormat format, int color) {
        if (color != 0) {
            bitmap.eraseColor(color);
        }
        try (OutputStream out = "file".equals(uri.getScheme()) ? new FileOutputStream(uri.getPath())
                : activity.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(format, 90, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
