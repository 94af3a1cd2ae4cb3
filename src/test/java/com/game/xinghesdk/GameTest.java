package com.game.xinghesdk;

import com.lanrato.riversdk.core.model.UserManager;
import com.lanrato.riversdk.global.model.GlobalModelManager;
import com.unity3d.player.UnityHost;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the game as Unity does and reads what reaches the game and the services.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected UnityHost host;

    @Before
    public void startGame() throws Exception {
        // A new process: nobody is logged in yet.
        UserManager.getInstance().reset();
        UserManager.getInstance().setPreRegisterRewarded(false);
        GlobalModelManager.getInstance().clear();
        host = new UnityHost();
    }

    /**
     * The game's messages to that method, oldest first.
     */
    protected static List<String> sent(String method) {
        List<String> messages = new ArrayList<>();
        String prefix = "UnitySendMessage $Game " + method + " ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg.substring(prefix.length()));
            }
        }
        return messages;
    }

    /**
     * The JavaCallLua results of that luaFun, oldest first.
     */
    protected static List<JSONObject> lua(String luaFun) throws JSONException {
        List<JSONObject> results = new ArrayList<>();
        for (String message : sent("JavaCallLua")) {
            JSONObject result = new JSONObject(message);
            if (luaFun.equals(result.optString("luaFun"))) {
                results.add(result);
            }
        }
        return results;
    }

    protected static JSONObject last(String luaFun) throws JSONException {
        List<JSONObject> results = lua(luaFun);
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }

    protected static int count(String tag, String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                count++;
            }
        }
        return count;
    }

    protected static boolean logged(String tag, String text) {
        return count(tag, text) > 0;
    }

    /**
     * Whether the attribution service got the event with those values, as "{key=value}".
     */
    protected static boolean tracked(String event, String values) {
        return logged("AppsFlyerLib", "AppsFlyer event " + event + " " + values);
    }
}
