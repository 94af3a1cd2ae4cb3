// Stand-in for Unity running the game (the start command).
package com.unity3d.player;

import com.lanrato.riversdk.core.model.SdkContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.PrintStream;

/**
 * Stand-in for Unity running the game: starts the program and makes the game script's calls given
 * in the system property "calls" ("name|arg|arg;@action|arg;..."), printing what comes out; a
 * system property sdk.KEY sets the SDK setting KEY. See README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerRun {

    @Test
    public void run() throws Exception {
        // The SDK's log lines; UnitySendMessage lines are already printed once by UnityPlayer.
        ShadowLog.stream = new PrintStream(System.out, true) {
            @Override
            public void println(String line) {
                if (!line.startsWith("I/" + UnityPlayer.TAG + ":")) {
                    super.println(line);
                }
            }
        };
        UnityHost host = new UnityHost();
        // -Dsdk.<key>=<value> changes an SDK setting for this run.
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("sdk.")) {
                SdkContext.getInstance().getConfig().getData().putString(key.substring(4), System.getProperty(key));
            }
        }
        for (String call : System.getProperty("calls", "").split(";")) {
            if (call.trim().isEmpty()) {
                continue;
            }
            String[] parts = call.trim().split("\\|", -1);
            String[] args = new String[parts.length - 1];
            System.arraycopy(parts, 1, args, 0, args.length);
            System.out.println("> " + call.trim());
            if (parts[0].startsWith("@")) {
                host.act(parts[0], args);
            } else {
                Object result = host.call(parts[0], args);
                if (result != null) {
                    System.out.println("returned: " + result);
                }
            }
        }
    }
}
