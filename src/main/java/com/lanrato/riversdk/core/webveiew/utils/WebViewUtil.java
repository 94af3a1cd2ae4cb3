package com.lanrato.riversdk.core.webveiew.utils;

import android.net.Uri;

import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.SdkContext;
import com.lanrato.riversdk.core.model.UserManager;
import com.lanrato.riversdk.global.config.GlobalConfig;
import com.lanrato.riversdk.global.model.GlobalModelManager;

public class WebViewUtil {
    /**
     * The DataBundle key of the address that a LINK page opens.
     */
    public static final String URL_KEY = "url";

    public enum WebType {
        USER_CENTER("user_center"), FAQ("faq"), ONLINE_CHAT("online_chat"), PAYMENT("payment"),
        WRITE_USER_INFO("write_user_info"), LINK(null);

        private final String page;

        WebType(String page) {
            this.page = page;
        }
    }

    /**
     * The page's address on the platform server, with the game, the user, the user's token and
     * the SDK language; a LINK is the address in the bundle.
     */
    public static String getUrl(WebType type, DataBundle dataBundle) {
        if (type == WebType.LINK) {
            return dataBundle.getStringData(URL_KEY);
        }
        String userId = UserManager.getInstance().getUserId();
        return Uri.parse(GlobalConfig.getBaseUrl() + "web/" + type.page).buildUpon()
                .appendQueryParameter("gameCode", SdkContext.getInstance().getConfig().getStringData("GAMECODE"))
                .appendQueryParameter("userId", userId == null ? "" : userId)
                .appendQueryParameter("token", GlobalModelManager.getInstance().getLoginData().optString("GAME_TOKEN"))
                .appendQueryParameter("language", String.valueOf(SdkContext.getInstance().getLanguage()))
                .build().toString();
    }
}
