package com.lanrato.riversdk.core.login.model;

public enum UserType {
    NULL_TYPE, ANYNOMOUS_TYPE, NORMAL_TYPE, FACEBOOK_TYPE, GOOGLE_TYPE, TWITTER_TYPE, MIGRATE_CODE, LINE_TYPE, NAVER_TYPE;

    /**
     * The type of that name; null or an unknown name give NULL_TYPE.
     */
    public static UserType toUserType(String name) {
        for (UserType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return NULL_TYPE;
    }
}
