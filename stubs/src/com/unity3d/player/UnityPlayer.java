// Stand-in for the Unity engine's message bridge.
package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's message bridge: each message to a game object is printed as one
 * line on standard output and logged under the tag UnityPlayer.
 */
public class UnityPlayer {
    public static final String TAG = "UnityPlayer";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = "UnitySendMessage " + gameObject + " " + method + " " + message;
        System.out.println(line);
        Log.i(TAG, line);
    }
}
