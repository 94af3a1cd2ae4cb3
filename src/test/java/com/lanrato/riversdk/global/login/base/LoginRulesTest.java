/*
 * Checks how AnonymousLoginHandler treats failed logins: no network, a server refusal, and the
 * ERROR_CODE values that turn a failure into a sign-out followed by another login. failWith calls
 * handleLoginFailed directly with the message "refused" and an optional ERROR_CODE, then settles
 * so that any follow-up login finishes before the Outcome is read. Outcome keeps the single answer
 * a callback hears and fails the test on a second one.
 */
package com.lanrato.riversdk.global.login.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.game.xinghesdk.GameTest;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.SdkContext;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Map;

public class LoginRulesTest extends GameTest {
    private final AnonymousLoginHandler loginManager = new AnonymousLoginHandler();

    /**
     * The one outcome that a login callback heard; a second answer fails the test.
     */
    private static class Outcome implements ResultCallback<Map<String, String>> {
        String kind;
        int code;
        String msg;
        Map<String, String> result;

        private void heard(String kind) {
            assertNull("heard " + kind + " after " + this.kind, this.kind);
            this.kind = kind;
        }

        @Override
        public void onSuccess(int code, Map<String, String> result) {
            heard("success");
            this.code = code;
            this.result = result;
        }

        @Override
        public void onFailure(int code, String msg) {
            heard("failure");
            this.code = code;
            this.msg = msg;
        }

        @Override
        public void onError(int code, String msg) {
            heard("error");
            this.code = code;
            this.msg = msg;
        }
    }

    private Outcome failWith(UserType type, String errorCode) throws Exception {
        Outcome outcome = new Outcome();
        // A null code sends no data at all, which covers failures that carry no JSON.
        JSONObject data = errorCode == null ? null : new JSONObject().put("ERROR_CODE", errorCode);
        loginManager.handleLoginFailed(host.activity, type, false, "refused", data, outcome);
        host.settle();
        return outcome;
    }

    @Test
    public void noNetworkIsError10001WithoutARequest() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the guest login answers "10001".
        shadowOf(connectivity).setActiveNetworkInfo(null);
        host.call("gusetLogin");
        assertEquals("10001", last("ReLogin").getString("statusCode"));
        assertEquals("No network connection, please check your network", last("ReLogin").getString("msg"));
    }

    @Test
    public void serverRefusalIsAFailureWithItsMsg() throws Exception {
        // A wrong SECRETKEY makes the server answer "sign error": the game hears status "0", while
        // the tracked failure event carries code 10002.
        SdkContext.getInstance().getConfig().getData().putString("SECRETKEY", "not-the-game-secret");
        host.call("sqSDKLogin", "TWITTER");
        assertEquals("0", last("ReLogin").getString("statusCode"));
        assertEquals("sign error", last("ReLogin").getString("msg"));
        assertTrue(tracked("custom_login_failed", "{code=10002, msg=sign error, user_type=TWITTER_TYPE}"));
    }

    @Test
    public void errorCodeOneTurnsAThirdPartyLoginIntoAGuestLoginButNotAGuestLogin() throws Exception {
        // A Google login failing with ERROR_CODE "1" signs Google out and logs in as a guest
        // instead, reported as a success of ANYNOMOUS_TYPE.
        Outcome outcome = failWith(UserType.GOOGLE_TYPE, "1");
        assertEquals("success", outcome.kind);
        assertEquals("ANYNOMOUS_TYPE", outcome.result.get("USER_TYPE"));
        assertTrue(logged("PlatformSignIn", "GOOGLE_TYPE signed out"));

        // The same code on a guest login does not retry, so the original failure, code 0 and
        // "refused", comes through.
        outcome = failWith(UserType.ANYNOMOUS_TYPE, "1");
        assertEquals("failure", outcome.kind);
        assertEquals(0, outcome.code);
        assertEquals("refused", outcome.msg);
    }

    @Test
    public void expiredFacebookOrTwitterSessionSignsOutAndLogsInAgain() throws Exception {
        // Each platform's own error code signs that platform out and logs in again with the same
        // type.
        Outcome outcome = failWith(UserType.FACEBOOK_TYPE, BaseLoginManager.FACEBOOK_ERROR_CODE);
        assertTrue(logged("PlatformSignIn", "FACEBOOK_TYPE signed out"));
        assertEquals("FACEBOOK_TYPE", outcome.result.get("USER_TYPE"));

        outcome = failWith(UserType.TWITTER_TYPE, BaseLoginManager.TWITTER_ERROR_CODE);
        assertTrue(logged("PlatformSignIn", "TWITTER_TYPE signed out"));
        assertEquals("TWITTER_TYPE", outcome.result.get("USER_TYPE"));

        // A code that belongs to the other platform, any other code, or no data at all, leaves the
        // failure as it is.
        assertEquals("failure", failWith(UserType.FACEBOOK_TYPE, BaseLoginManager.TWITTER_ERROR_CODE).kind);
        assertEquals("failure", failWith(UserType.TWITTER_TYPE, "2").kind);
        assertEquals("failure", failWith(UserType.GOOGLE_TYPE, null).kind);
    }

    @Test
    public void lineNaverAndUnknownMigrateCodeLoginsAreSignedAsTheServerRebuildsThem() throws Exception {
        for (UserType type : new UserType[]{UserType.LINE_TYPE, UserType.NAVER_TYPE}) {
            Outcome outcome = new Outcome();
            // LINE and NAVER log in with no data bundle; the assert message includes the failure
            // msg so a refusal shows why.
            loginManager.doLoginAction(host.activity, type, null, outcome);
            host.settle();
            assertEquals(type + " " + outcome.msg, "success", outcome.kind);
            assertEquals(type.toString(), outcome.result.get("USER_TYPE"));
        }
        Bundle codes = new Bundle();
        // An unknown migrate code fails with the server's message.
        codes.putString(BaseLoginManager.MIGRATE_CODE_KEY, "NO-SUCH");
        codes.putString(BaseLoginManager.MIGRATE_CODE_PWD_KEY, "pw");
        Outcome migrated = new Outcome();
        loginManager.doLoginAction(host.activity, UserType.MIGRATE_CODE, new DataBundle(codes), migrated);
        host.settle();
        assertEquals("failure", migrated.kind);
        assertEquals("unknown migrate code", migrated.msg);
    }
}
