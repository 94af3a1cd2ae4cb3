package com.lanrato.riversdk.global.login.base;

import android.app.Activity;

import com.lanrato.riversdk.common.utils.JsonUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.login.data.LoginDataManager;

import java.util.Map;

public class AnonymousLoginHandler extends BaseLoginManager {
    @Override
    public void onLoginFinished(Activity activity, ResultCallback<Map<String, String>> resultCallback) {
        UserType userType;

        String cachedLoginType = LoginDataManager.getInstance().getLoginType(activity);
        // An empty cached type and the NULL_TYPE marker both mean there is no usable earlier
        // login, so either one falls back to anonymous.
        if (!JsonUtils.isEmpty(cachedLoginType) && !UserType.NULL_TYPE.toString().equals(cachedLoginType)) {
            userType = UserType.toUserType(cachedLoginType);
        } else {
            userType = UserType.ANYNOMOUS_TYPE;
        }

        // 迁移码类型按游客处理,并更新缓存的登录类型
        if (userType == UserType.MIGRATE_CODE) {
            userType = UserType.ANYNOMOUS_TYPE;
            LoginDataManager.getInstance().setLoginType(activity, UserType.ANYNOMOUS_TYPE);
        }

        // No data bundle is passed, so the resolved user type alone drives the login.
        doLoginAction(activity, userType, null, resultCallback);
    }
}
