/*
 * Checks the SDK's web screens (user centre, FAQ, online chat and opened links) and the tools on
 * them, by calling the game's entry points and then inspecting the GlobalWebViewActivity on top.
 * The helpers chain together: screen casts the top activity, view finds a view by its id name,
 * webView takes the first child of "fl_content_view", and page reads the last URL that
 * Robolectric's shadow recorded. All of them therefore need a web screen to be on top. Several
 * tests count the show and dismiss lines logged under MainActivity.TAG to prove each screen
 * reports once.
 */
package com.game.xinghesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.SdkContext;
import com.lanrato.riversdk.global.webview.GlobalWebViewActivity;
import com.lanrato.riversdk.global.webview.view.GlobalWebContentView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class WebJobsTest extends GameTest {

    private GlobalWebViewActivity screen() {
        return (GlobalWebViewActivity) host.top();
    }

    /**
     * Ids are looked up by name in the screen's package at run time; an unknown name gives id 0,
     * and findViewById then returns null.
     */
    private View view(String idName) {
        return screen().findViewById(screen().getResources().getIdentifier(idName, "id", screen().getPackageName()));
    }

    private WebView webView() {
        // Assumes the web view is the first child of the content frame.
        return (WebView) ((ViewGroup) view("fl_content_view")).getChildAt(0);
    }

    private String page() {
        // The shadow records the requested URL without loading any page.
        return shadowOf(webView()).getLastLoadedUrl();
    }

    @Test
    public void userCentreOpensOnTheUsersPageAndIsHeardShowingAndClosingOnce() throws Exception {
        host.call("gusetLogin");
        host.call("requestSDKUserProfile");
        // The user id in the URL must be the one the guest login answered with.
        assertTrue(page().startsWith("http://127.0.0.1:18181/web/user_center?gameCode=xinghe&userId=" + last("ReLogin").getString("userId")));
        host.act("@click", "iv_close");
        // Opening and closing the FAQ as well shows that the UserCenter lines belong to the user
        // centre alone: one show and one dismiss.
        host.call("requestSDKFAQView");
        host.act("@click", "iv_close");
        assertEquals(1, count(MainActivity.TAG, "UserCenter onViewShow"));
        assertEquals(1, count(MainActivity.TAG, "UserCenter onViewDismiss"));
    }

    @Test
    public void gameEventReachesTheAttributionService() throws Exception {
        host.call("trackGameEvent", "boss", "level", "3");
        assertTrue(tracked("boss", "{level=3}"));
    }

    @Test
    public void onlineChatOpensTheChatPage() throws Exception {
        host.call("requestSDKGMChat");
        assertTrue(page().startsWith("http://127.0.0.1:18181/web/online_chat?"));
    }

    @Test
    public void faqIsShownInTheLanguageSetAndItsVisitReported() throws Exception {
        host.call("setLocalLanguage", "jp");
        host.call("requestSDKFAQView");
        // The language set by the game is sent as a number: "jp" gives 8, and the unknown "xx"
        // below gives 2.
        assertTrue(page().endsWith("&language=8"));
        assertTrue(logged(MainActivity.TAG, "faq: onViewShow"));
        host.act("@back");
        assertTrue(logged(MainActivity.TAG, "faq: onViewDismiss"));
        // The FAQ visit is reported to the attribution service, whose log line ends with the page
        // path.
        assertTrue(logged("AppsFlyerLib", "/web/faq}"));
        host.call("setLocalLanguage", "xx");
        host.call("requestSDKFAQView");
        assertTrue(page().endsWith("&language=2"));
    }

    @Test
    public void shareAnswersItsMsgAndFailsWithoutTheImage() throws Exception {
        host.call("sdkFacebookShare");
        // The share answer is logged with status 0 and a message naming the missing image path.
        assertTrue(logged(MainActivity.TAG, "statusCode=0 msg=share failed: no image at /sdcard/com.ujoy.qyj/123.png"));
    }

    @Test
    public void linkOpensInTheSdkScreenAndATapOnTheWordCloseClosesIt() throws Exception {
        host.call("requestOpenLink", "https://example.com/notice");
        assertEquals("https://example.com/notice", page());
        // The word "Close" is taken as the second child of the close icon's parent.
        TextView word = (TextView) ((ViewGroup) view("iv_close").getParent()).getChildAt(1);
        assertEquals("Close", word.getText().toString());
        // A real down and up touch is sent through the decor view, one pixel inside the word's
        // top-left corner, so the screen's own touch handling decides what the tap does.
        int[] at = new int[2];
        word.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            screen().getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + 1, at[1] + 1, 0));
        }
        // Lets posted work finish before the show and dismiss lines are counted.
        host.settle();
        assertEquals(1, count(MainActivity.TAG, "webview: onViewShow"));
        assertEquals(1, count(MainActivity.TAG, "webview: onViewDismiss"));
    }

    @Test
    public void backGoesBackInThePageAndTheLogoHidesBySetting() throws Exception {
        host.call("requestSDKFAQView");
        assertEquals(View.VISIBLE, view("iv_sdk_icon").getVisibility());
        // Once the page reports it can go back, the back button calls goBack instead of closing
        // the screen.
        shadowOf(webView()).setCanGoBack(true);
        host.act("@click", "iv_back");
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());
        assertFalse(screen().isFinishing());
        // The hide-logo setting takes effect on the next screen opened, where the icon is
        // INVISIBLE.
        SdkContext.getInstance().getConfig().getData().putString("RiverSDK.HideSDKLogo", "true");
        host.call("requestSDKFAQView");
        assertEquals(View.INVISIBLE, view("iv_sdk_icon").getVisibility());
    }

    @Test
    public void fiveLogoTapsUploadTheLogOnce() throws Exception {
        host.call("requestSDKUserProfile");
        for (int i = 0; i < 5; i++) {
            view("iv_sdk_icon").performClick();
        }
        // The five taps ask for a log upload, which fails with code 1.
        host.settle();
        // No debug log yet: nothing to send.
        assertTrue(logged(GlobalWebContentView.TAG, "salvageLog onError code=1"));
        // A long click on the logo switches debug logging on, as
        // debugLoggingSwitchedOnStaysOnAtTheNextStart relies on.
        host.act("@longclick", "iv_sdk_icon");
        for (int i = 0; i < 4; i++) {
            view("iv_sdk_icon").performClick();
        }
        host.settle();
        assertEquals(1, count(GlobalWebContentView.TAG, "salvageLog onReady"));
        // The fifth tap uploads; a second series while it runs is ignored.
        for (int i = 0; i < 6; i++) {
            view("iv_sdk_icon").performClick();
        }
        host.settle();
        // Six more taps give one more onReady but a single start and finish, so only one upload
        // ran.
        assertEquals(2, count(GlobalWebContentView.TAG, "salvageLog onReady"));
        assertEquals(1, count(GlobalWebContentView.TAG, "salvageLog onStart"));
        assertEquals(1, count(GlobalWebContentView.TAG, "salvageLog onFinished"));
        assertTrue(logged(GlobalWebContentView.TAG, "salvageLog onProgress"));
        assertTrue(logged("DownloadManager", "nothing left to upload"));
    }

    @Test
    public void debugLoggingSwitchedOnStaysOnAtTheNextStart() throws Exception {
        host.call("requestSDKUserProfile");
        host.act("@longclick", "iv_sdk_icon");
        // Debug logging is switched off in memory and a fresh MainActivity is built as the next
        // start; the log file growing after one info line proves the setting was restored.
        LogHelper.setDebugable(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        File logFile = LogHelper.getLogFile();
        long size = logFile.length();
        LogHelper.i("test", "kept");
        assertTrue(logFile.length() > size);
    }
}
