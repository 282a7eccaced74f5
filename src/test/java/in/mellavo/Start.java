package in.mellavo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches AppActivity as Android does and prints the log. Asserts nothing; left out of
 * the default test run (mvn test -Dtest=Start runs it).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void launch() {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(AppActivity.class).create().start().resume();
        // past the 1.5 s Flutter delay and the critical queue's first ticks
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }
}
