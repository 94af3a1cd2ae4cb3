/*
 * Robolectric tests of the login jobs the game calls: auto, guest and third-party login, the
 * choice screen, migrate codes, the server report, logout, bind and unbind, and the user-info
 * prompt. Results are read from JavaCallLua messages, picked out by luaFun names such as Login,
 * ReLogin, Exit, Bind and Unbind, with last giving the newest one. Each test starts from
 * GameTest's reset, so nobody is logged in at first. Later steps in a test depend on the login
 * state the earlier ones left.
 */
package com.game.xinghesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.global.login.data.LoginDataManager;
import com.lanrato.riversdk.global.model.GlobalModelManager;
import com.lanrato.riversdk.global.view.TransparentViewDialog;
import com.lanrato.riversdk.global.webview.GlobalWebViewActivity;
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LoginJobsTest extends GameTest {

    @Test
    public void autoLoginRepeatsTheSavedLoginElseLogsInAsGuest() throws Exception {
        // With nothing saved, autoLogin logs in as a guest; after a Google login it repeats Google
        // and keeps that userId.
        host.call("autoLogin");
        assertEquals("ANYNOMOUS_TYPE", last("Login").getString("userType"));
        host.call("sqSDKLogin", "GOOGLE");
        host.call("autoLogin");
        JSONObject login = last("Login");
        assertEquals("GOOGLE_TYPE", login.getString("userType"));
        assertEquals(last("ReLogin").getString("userId"), login.getString("userId"));
    }

    @Test
    public void guestLoginGivesTheDeviceTheSameUserIdAgain() throws Exception {
        // Two guest logins on one device give the same userId, with UID equal to userId and
        // channel "mac"; registration is tracked only once.
        host.call("gusetLogin");
        host.call("gusetLogin");
        JSONObject first = lua("ReLogin").get(0);
        assertEquals("1", first.getString("statusCode"));
        assertEquals("mac", first.getString("channelId"));
        assertEquals(first.getString("UID"), first.getString("userId"));
        assertEquals(first.getString("userId"), lua("ReLogin").get(1).getString("userId"));
        assertEquals(1, count("AppsFlyerLib", "af_complete_registration {af_registration_method=ANYNOMOUS_TYPE}"));
    }

    @Test
    public void thirdPartyLoginTakesTheTypeInCapitalsOnly() throws Exception {
        host.call("sqSDKLogin", "GOOGLE");
        host.call("sqSDKLogin", "FACEBOOK");
        host.call("sqSDKLogin", "TWITTER");
        // Type names are matched in capitals only: lowercase "google" gives no ReLogin, only an
        // error log, so four calls give three results. Facebook's channel is "fb".
        host.call("sqSDKLogin", "google");
        assertEquals(3, lua("ReLogin").size());
        assertEquals("GOOGLE_TYPE", lua("ReLogin").get(0).getString("userType"));
        assertEquals("fb", lua("ReLogin").get(1).getString("channelId"));
        assertEquals("TWITTER_TYPE", lua("ReLogin").get(2).getString("userType"));
        assertTrue(logged(MainActivity.TAG, "error  type  : google"));
    }

    @Test
    public void loginScreenLogsInWithTheChoice() throws Exception {
        host.call("startSDKLoginView");
        // Seven rows, one for each entry of LoginChoiceDialog's CHOICES.
        assertEquals(7, ((ShadowAlertDialog) shadowOf(ShadowDialog.getLatestDialog())).getItems().length);
        host.act("@click", "Facebook");
        assertEquals("FACEBOOK_TYPE", last("Login").getString("userType"));
        assertEquals("1", last("Login").getString("statusCode"));
    }

    @Test
    public void migrateCodeMovesTheAccountToThisDevice() throws Exception {
        host.call("gusetLogin");
        String userId = last("ReLogin").getString("userId");
        // The migrate code is read from the guest's login data before the device is wiped.
        String code = GlobalModelManager.getInstance().getLoginData().getString("MIGRATE_CODE");
        // A new device: no saved login id, another device id.
        host.activity.getSharedPreferences("river_sdk", Context.MODE_PRIVATE).edit().clear().commit();
        host.activity.getSharedPreferences("river_device", Context.MODE_PRIVATE).edit().clear().commit();
        // Recreating after clearing both preference files makes the activity start as if on a
        // fresh device; exitLogin then drops the login held in memory.
        host.controller.recreate();
        host.call("exitLogin");
        host.call("startSDKLoginView");
        host.act("@click", "Migrate code");
        // Child 0 is the code field and child 1 the password field, in the order
        // showMigrateCodeInput adds them.
        LinearLayout inputs = (LinearLayout) ((ShadowAlertDialog) shadowOf(ShadowDialog.getLatestDialog())).getView();
        ((EditText) inputs.getChildAt(0)).setText(code);
        ((EditText) inputs.getChildAt(1)).setText("secret");
        host.act("@click", "Login");
        // The old guest's userId is restored on this device, with type MIGRATE_CODE.
        assertEquals(userId, last("Login").getString("userId"));
        assertEquals("MIGRATE_CODE", last("Login").getString("userType"));
        // The migrated account is this device's guest account from now on.
        host.call("autoLogin");
        assertEquals("ANYNOMOUS_TYPE", last("Login").getString("userType"));
        assertEquals(userId, last("Login").getString("userId"));
    }

    @Test
    public void serverReportIsRecordedThenThePreRegistrationRewardAsked() throws Exception {
        host.call("gusetLogin");
        // After the report, the role id is logged and the pre-registration reward is queried for
        // pre_register_pack.
        host.call("reportServerCode", "s1", "r1", "Hero");
        assertTrue(logged("RiverSDKApi", "server report recorded"));
        assertTrue(logged("RiverSDKApi", "roleId=r1"));
        assertTrue(logged("GlobalPurchaseManagerImpl", "getGooglePreRegisterRewardIfNeed productId=pre_register_pack"));
    }

    @Test
    public void logoutClearsTheSavedLoginAndAnswersOnlyWhenLoggedIn() throws Exception {
        host.call("exitLogin");
        // With nobody logged in, exitLogin answers nothing; after a logout, a second exitLogin
        // does not answer again either.
        assertTrue(lua("Exit").isEmpty());
        host.call("gusetLogin");
        host.call("exitLogin");
        assertEquals("1", last("Exit").getString("statusCode"));
        assertFalse(RiverSDKApi.getInstance("global").sqSDKhasLogin());
        // Logout also resets the saved login type to NULL_TYPE, so autoLogin has nothing to
        // repeat.
        assertEquals("NULL_TYPE", LoginDataManager.getInstance().getLoginType(host.activity));
        host.call("exitLogin");
        assertEquals(1, lua("Exit").size());
    }

    @Test
    public void bindAndUnbindAPlatformOfTheLoggedInUser() throws Exception {
        host.call("gusetLogin");
        String userId = last("ReLogin").getString("userId");
        host.call("BindPlatform", "FACEBOOK");
        assertEquals("1", last("Bind").getString("statusCode"));
        // The Bind result carries the platform under the key "bingType".
        assertEquals("FACEBOOK", last("Bind").getString("bingType"));
        // The bound Facebook account now logs in to the same user.
        host.call("sqSDKLogin", "FACEBOOK");
        assertEquals(userId, last("ReLogin").getString("userId"));
        host.call("UnbindPlatform", "FACEBOOK");
        assertEquals("1", last("Unbind").getString("statusCode"));
        host.call("UnbindPlatform", "FACEBOOK");
        // Unbinding a platform that is no longer bound fails with status 0.
        assertEquals("0", last("Unbind").getString("statusCode"));
        // An unknown platform name ends up as NULL_TYPE and is refused by the bindable-type check,
        // with its message passed to the game.
        host.call("BindPlatform", "WECHAT");
        assertEquals("0", last("Bind").getString("statusCode"));
        assertEquals("can't bind or unbind NULL_TYPE", last("Bind").getString("msg"));
    }

    @Test
    public void loginThatAsksForUserInfoPromptsUntilItIsWritten() throws Exception {
        host.call("gusetLogin");
        // The first guest login shows no prompt; the second one returns NEED_COMPLETE "1" and
        // asks.
        assertFalse(tracked("custom_show_userinfo_tip_dialog", "{}"));
        host.call("gusetLogin");
        assertEquals("1", last("ReLogin").getString("NEED_COMPLETE"));
        host.act("@click", "Write");
        assertTrue(host.top() instanceof GlobalWebViewActivity);
        // Closing the page leaves a TransparentViewDialog, and touching it brings back the prompt
        // dialog.
        host.act("@click", "iv_close");
        assertTrue(ShadowDialog.getLatestDialog() instanceof TransparentViewDialog);
        host.act("@touch");
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        host.act("@click", "Write");
        // Completion is not tracked before the page reports the info.
        assertFalse(tracked("custom_complete_user_info", "{}"));
        GlobalWebViewActivity page = (GlobalWebViewActivity) host.top();
        // The WebView is the first child of fl_content_view, and the page's bridge is registered
        // on it as "RiverSDK".
        android.webkit.WebView webView = (android.webkit.WebView) ((android.view.ViewGroup) page.findViewById(
                page.getResources().getIdentifier("fl_content_view", "id", page.getPackageName()))).getChildAt(0);
        ((GlobalJSMethod) shadowOf(webView).getJavascriptInterface("RiverSDK")).onUserInfoWritten();
        // onUserInfoWritten does its setResult and finish through runOnUiThread, so the checks
        // come after host.settle.
        host.settle();
        assertTrue(tracked("custom_complete_user_info", "{}"));
        assertNotEquals(page, host.top());
    }
}
