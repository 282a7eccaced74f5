/*
 * Checks that experiment variants are read from expinfo.dat and runtime values from runtime.dat,
 * with defaults for unknown keys and the last good values kept when a reload fails.
 */
package in.mellavo.common;

import static in.mellavo.Harness.*;
import static org.junit.Assert.*;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void experimentVariantsComeFromTheExperimentFile() throws Exception {
        write("expinfo.dat", "{\"arr\":[{\"expName\":\"deal\",\"chosenVariant\":\"2\"}]}");
        launch();
        assertEquals("2", Experiment.getChosenVariant("deal"));
        // An experiment that is not in the file gives "0".
        assertEquals("0", Experiment.getChosenVariant("other"));
        assertEquals(Map.of("deal", "2"), Experiment.getExpMap());
        write("expinfo.dat", "{\"arr\":[{\"expName\":\"deal\",\"chosenVariant\":\"1\"}]}");
        // get() reads the rewritten file again, and the Dart method call then answers with the new
        // variant "1".
        Experiment.get();
        assertEquals("1", call("experiment", "name", "deal").value);
    }

    @Test
    public void runtimeValuesComeFromTheRuntimeFile() throws Exception {
        write("runtime.dat", "{\"psciMinRRT\":40,\"mode\":\"fast\"}");
        launch();
        assertEquals(40, PSRuntime.getRawRuntimeInt("psciMinRRT"));
        assertEquals("fast", PSRuntime.getRawRuntimeString("mode"));
        // A missing key gives null as a string.
        assertNull(PSRuntime.getRawRuntimeString("missing"));
        // A key holding text gives 0 as an int.
        assertEquals(0, PSRuntime.getRawRuntimeInt("mode"));
        write("runtime.dat", "not json");
        // Invalid JSON makes load return false and leaves the values read earlier in place.
        assertFalse(PSRuntime.load());
        assertEquals("fast", PSRuntime.getRawRuntimeString("mode"));
    }
}
