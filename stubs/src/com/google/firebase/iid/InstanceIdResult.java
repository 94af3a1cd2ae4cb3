// Stand-in for Firebase's instance-id result.
package com.google.firebase.iid;

/**
 * Stand-in for Firebase's instance-id result: the push token.
 */
public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
