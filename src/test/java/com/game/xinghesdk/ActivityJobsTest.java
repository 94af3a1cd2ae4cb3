/*
 * Robolectric tests that call the game activity's native jobs the way Unity would, through
 * GameTest's host. They check what the game and the system see: messages sent to the game,
 * JavaCallLua results, log lines, started intents and toasts. host.act plays the user or system
 * answer, such as granting or denying a permission, so most tests call a job first and act second.
 * Permission and store cases are stepped through in order, and each step depends on the state the
 * one before left.
 */
package com.game.xinghesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

public class ActivityJobsTest extends GameTest {

    @Test
    public void startInitialisesTheSdkAndLogsTheLaunchExtras() {
        // The init line comes from the activity that GameTest's host has already started, before
        // any activity is built here.
        assertTrue(logged(MainActivity.TAG, "----------sqSDKInit-------------com.game.xinghesdk  :xinghe  :1001 :GOOGLEPLAY :"));
        // A second MainActivity launched with a "push" extra logs that extra's key and content.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("push", "sale")).setup();
        assertTrue(logged("Notification Content", "Key=push, content=sale"));
    }

    @Test
    public void lifecycleIsForwardedAndANotificationTapReachesTheGame() {
        // Together with the host's start-up, this drives all seven lifecycle events; each must
        // appear as a RiverSDKApi log that names the activity class.
        host.controller.pause().stop().restart().destroy();
        for (String event : new String[]{"onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart", "onDestroy"}) {
            assertTrue(event, logged("RiverSDKApi", event + " com.game.xinghesdk.MainActivity"));
        }
        // A notification tap carrying "7" reaches the game as one OnAction message; a later intent
        // without extras must not add a second.
        host.act("@notify", "7");
        assertEquals(List.of("7"), sent("OnAction"));
        host.controller.newIntent(new Intent());
        assertEquals(1, sent("OnAction").size());
    }

    @Test
    public void pushTokenReachesTheGame() throws Exception {
        host.call("GetToken");
        List<String> tokens = sent("SetToken");
        // Exactly one SetToken per GetToken, and the token is not empty.
        assertEquals(1, tokens.size());
        assertFalse(tokens.get(0).isEmpty());
    }

    @Test
    public void roleLevelIsTrackedAsAchieved() throws Exception {
        host.call("reportRoleLevel", "12");
        // Level 12 is tracked as af_level_achieved with af_level=12.
        assertTrue(tracked("af_level_achieved", "{af_level=12}"));
    }

    @Test
    public void rateTheAppOpensTheMarketElseTheWebStoreElseAToast() throws Exception {
        // With no market app installed, the first call falls back to the store's web page over
        // https.
        host.call("openAppStore");
        assertEquals("https://play.google.com/store/apps/details?id=com.game.xinghesdk", lastStarted().getDataString());

        ComponentName market = new ComponentName("com.android.vending", "com.android.vending.Market");
        shadowOf(host.activity.getPackageManager()).addActivityIfNotPresent(market);
        shadowOf(host.activity.getPackageManager()).addIntentFilterForActivity(market, filter("market"));
        host.call("openAppStore");
        assertEquals("market://details?id=com.game.xinghesdk", lastStarted().getDataString());

        shadowOf(host.activity.getPackageManager()).removeActivity(market);
        shadowOf(host.activity.getPackageManager()).removeActivity(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
        // With both market and browser removed, the started count must stay the same, so the third
        // call starts nothing and only shows the toast.
        int started = host.startedActivities.size();
        host.call("openAppStore");
        assertEquals(started, host.startedActivities.size());
        assertEquals("您没安装应用市场，连浏览器也没有", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openBrowserStartsAViewElseAToast() throws Exception {
        host.call("openBrowser", "https://example.com/news");
        assertEquals(Intent.ACTION_VIEW, lastStarted().getAction());
        assertEquals("https://example.com/news", lastStarted().getDataString());
        // A scheme that no activity handles gives the NOT DETECTED BROWSER toast instead of a
        // start.
        host.call("openBrowser", "unknown://page");
        assertEquals("NOT DETECTED BROWSER", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryAvatarIsCroppedAndSavedOnceGranted() throws Exception {
        host.call("requestOpenGallery");
        // Nothing reaches the game until the permission is answered.
        assertTrue(sent("JavaCallLua").isEmpty());
        host.act("@grant");
        // After the grant the game gets an UploadHead result naming head.jpg, the file is written
        // and not empty, and the last started intent is a crop with outputX 300.
        assertEquals("{\"name\":\"head.jpg\",\"luaFun\":\"UploadHead\"}", sent("JavaCallLua").get(0));
        assertTrue(new File(host.activity.getExternalFilesDir(null), "head.jpg").length() > 0);
        Intent crop = lastStarted();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(300, crop.getIntExtra("outputX", 0));
    }

    @Test
    public void cameraAvatarIsCapturedCroppedAndSaved() throws Exception {
        host.call("requestOpenCamera");
        host.act("@grant");
        assertEquals(1, lua("UploadHead").size());
        // Second to last, because the crop intent is started after the capture.
        Intent capture = host.startedActivities.get(host.startedActivities.size() - 2);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertEquals("content://com.game.xinghesdk.fileprovider/files/temp.png", capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        // Once granted, the camera opens without a prompt.
        host.call("requestOpenCamera");
        // The second call adds an UploadHead without another act, which shows no prompt was
        // needed.
        assertEquals(2, lua("UploadHead").size());
    }

    @Test
    public void deniedAvatarPermissionsAreReported() throws Exception {
        host.call("requestOpenGallery");
        host.act("@deny");
        host.call("requestOpenCamera");
        host.act("@deny");
        // Denials are reported in call order, gallery and then camera, and no avatar is uploaded.
        assertEquals("gallery", lua("PermissionDeniedHandle").get(0).getString("type"));
        assertEquals("camera", lua("PermissionDeniedHandle").get(1).getString("type"));
        assertTrue(lua("UploadHead").isEmpty());
    }

    @Test
    public void storagePermissionForGmIsGrantedOrDenied() throws Exception {
        host.call("requestGM");
        host.act("@deny");
        assertEquals("GM", last("PermissionDeniedHandle").getString("type"));
        // A grant after a denial is reported as GM; the third request needs no act and is still
        // answered as granted, giving two results.
        host.call("requestGM");
        host.act("@grant");
        assertEquals("GM", last("PermissionGrantedHandle").getString("type"));
        host.call("requestGM");
        assertEquals(2, lua("PermissionGrantedHandle").size());
    }

    @Test
    public void permissionChecksFollowTheGrants() throws Exception {
        // Every check is false before any grant; granting gallery does not grant camera, and GM
        // needs its own grant.
        assertEquals(false, host.call("canAccessCamera"));
        assertEquals(false, host.call("canAccessGallery"));
        assertEquals(false, host.call("canAccessGM"));
        host.call("requestOpenGallery");
        host.act("@grant");
        assertEquals(true, host.call("canAccessGallery"));
        assertEquals(false, host.call("canAccessCamera"));
        host.call("requestGM");
        host.act("@grant");
        assertEquals(true, host.call("canAccessGM"));
    }

    private Intent lastStarted() {
        return host.startedActivities.get(host.startedActivities.size() - 1);
    }

    private static android.content.IntentFilter filter(String scheme) {
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        return filter;
    }
}
