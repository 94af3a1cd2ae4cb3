/*
 * Holds the current user's login channel, user id and account, plus a pre-registration reward
 * flag, in one shared in-memory instance that is never persisted.
 */
package com.lanrato.riversdk.core.model;

/**
 * The logged-in user, filled by LoginStateManager.saveUserInfo.
 */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();

    private String loginChannel;
    private String userId;
    private String loginAccount;
    private boolean preRegisterRewarded;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public void setLoginChannel(String loginChannel) {
        this.loginChannel = loginChannel;
    }

    public String getLoginChannel() {
        return loginChannel;
    }

    public void setUser(String userId, String loginAccount) {
        this.userId = userId;
        this.loginAccount = loginAccount;
    }

    public String getUserId() {
        return userId;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public boolean isPreRegisterRewarded() {
        return preRegisterRewarded;
    }

    public void setPreRegisterRewarded(boolean preRegisterRewarded) {
        this.preRegisterRewarded = preRegisterRewarded;
    }

    /**
     * Clears the user and the channel but leaves preRegisterRewarded as it was.
     */
    public void reset() {
        setUser(null, null);
        loginChannel = null;
    }
}
