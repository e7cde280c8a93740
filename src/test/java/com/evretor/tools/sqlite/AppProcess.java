// The stand-in for the device's app_process: it starts Main with Android's framework in place,
// which on the JVM is Robolectric's sandbox.
package com.evretor.tools.sqlite;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppProcess {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The sandbox loads this class again, so the arguments cross as a property.
        System.setProperty("sqlite.args", String.join("\0", args));
        Result result = JUnitCore.runClasses(AppProcess.class);
        // Main ends by System.exit, or by throwing: then print it and exit 1, as a JVM does.
        result.getFailures().forEach(failure -> System.err.println(failure.getException()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        String args = System.getProperty("sqlite.args");
        Main.main(args.isEmpty() ? new String[0] : args.split("\0", -1));
    }
}
