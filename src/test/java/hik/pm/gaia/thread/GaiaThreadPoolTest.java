/*
 * Verifies that GaiaThreadPool reports an exception thrown by a submitted task through
 * Gaia.logger. A throwing Callable must lead to a warn call whose message names the cause in
 * brackets and holds a stack frame from this test class. Gaia.logger is a static field, so the
 * test swaps in a recording logger and puts the old one back in finally.
 */
package hik.pm.gaia.thread;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import hik.pm.gaia.app.Gaia;
import hik.pm.gaia.module.init.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An exception swallowed by a submitted task is surfaced as a warning with the task's own stack. */
@RunWith(RobolectricTestRunner.class)
public class GaiaThreadPoolTest {
    @Test
    public void exceptionOfASubmittedTaskIsLoggedWithItsStack() throws Exception {
        final StringBuilder warned = new StringBuilder();
        final CountDownLatch logged = new CountDownLatch(1);
        Logger previous = Gaia.logger;
        // Only warn records anything, and the latch lets the test thread wait for the pool thread
        // that runs the task.
        Gaia.logger = new Logger() {
            public void debug(String tag, String message) { }
            public void info(String tag, String message) { }
            public void error(String tag, String message) { }
            public void warn(String tag, String message) {
                warned.append(message);
                logged.countDown();
            }
        };
        try {
            GaiaThreadPool.getInstance().submit(new Callable<Object>() {
                @Override
                public Object call() {
                    throw new IllegalStateException("task failed");
                }
            });
            // If no warning arrives within 5 seconds the test fails; the frame check matches the
            // anonymous task, whose class name starts with this test's name.
            assertTrue(logged.await(5, TimeUnit.SECONDS));
            assertTrue(warned.toString().contains("because [task failed]"));
            assertTrue(warned.toString().contains("at " + GaiaThreadPoolTest.class.getName()));
        } finally {
            // Restoring the shared logger keeps later tests from writing into this test's builder.
            Gaia.logger = previous;
        }
    }
}
