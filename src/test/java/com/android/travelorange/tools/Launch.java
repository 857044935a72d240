package com.android.travelorange.tools;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command: mvn -q -B test-compile exec:java [-Dapp.activity=CLASS] [-Dapp.screenshot=FILE.png]
 * opens the manifest's launcher (or the named activity) and prints what is on screen.
 */
public final class Launch {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(ShowActivity.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.flush();
        // Robolectric's main thread is not a daemon thread: exec:java would wait for it forever
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
