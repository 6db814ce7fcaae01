/*
 * Sets the system properties that Device and the app read, starts the backend on a free port, runs
 * Device through JUnitCore, then stops the backend and exits with the outcome. The properties must
 * be set before runClasses, because they are read during the run.
 */
package start;

import java.util.Arrays;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import backend.BackendServer;

/**
 * The start of start.sh: the backend stand-in on a free loopback port, then the app as Android
 * runs it, in Robolectric (see {@link Device}). "--no-permissions" starts it on a device that has
 * not granted the permissions the app asks for.
 */
public class Start {
    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Robolectric's native graphics (for the picture of the screen) ship for x86-64 Linux only.
        if (System.getProperty("os.arch").matches("amd64|x86_64")) {
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        }
        // Port 0 lets the system pick a free port; the port actually bound is returned and goes
        // into api.base.
        int port = BackendServer.start(0);
        System.setProperty("api.base", "http://127.0.0.1:" + port);
        // start.grant is "true" unless "--no-permissions" is among the arguments.
        System.setProperty("start.grant", String.valueOf(!Arrays.asList(args).contains("--no-permissions")));
        Result result = JUnitCore.runClasses(Device.class);
        BackendServer.stop();
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status is 0 only when every test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
