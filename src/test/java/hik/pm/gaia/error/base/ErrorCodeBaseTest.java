/*
 * Checks that an ErrorCodeBase subclass, on dispatch, records an ErrorPair through ErrorDispatcher
 * as the calling thread's last error, with the type from getErrorType and the description looked
 * up in its SparseArray table. A thread that never dispatched reads a default pair instead.
 */
package hik.pm.gaia.error.base;

import static org.junit.Assert.assertEquals;

import android.util.SparseArray;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A dispatched code becomes the last error of the dispatching thread only, described from its table. */
@RunWith(RobolectricTestRunner.class)
public class ErrorCodeBaseTest {
    /**
     * A fixed table whose only entry maps code 7 to "offline"; getErrorType supplies the type name
     * put on each dispatched pair.
     */
    private static final ErrorCodeBase TABLE = new ErrorCodeBase() {
        private final SparseArray<String> messages = new SparseArray<>();

        {
            messages.put(7, "offline");
        }

        @Override
        public String getErrorType() {
            return "TestError";
        }

        @Override
        public SparseArray<String> getErrorTable() {
            return messages;
        }
    };

    @Test
    public void dispatchSetsTheThreadsLastError() throws Exception {
        TABLE.dispatch(7);
        assertEquals("TestError", ErrorDispatcher.getLastError().getErrorType());
        assertEquals(7, ErrorDispatcher.getLastError().getErrorCode());
        assertEquals("offline", ErrorDispatcher.getLastError().getDescription());

        // Code 8 has no table entry, so the description falls back to the type name followed by "
        // :8".
        TABLE.dispatch(8);
        assertEquals("TestError :8", ErrorDispatcher.getLastError().getDescription());

        final AtomicReference<ErrorPair> other = new AtomicReference<>();
        // A fresh thread has dispatched nothing, so it sees code -1 and type UnknownError; join
        // before the reads makes the value set by that thread visible here.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                other.set(ErrorDispatcher.getLastError());
            }
        });
        thread.start();
        thread.join();
        assertEquals(-1, other.get().getErrorCode());
        assertEquals("UnknownError", other.get().getErrorType());
    }
}
