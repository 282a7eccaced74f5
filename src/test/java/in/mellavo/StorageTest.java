/*
 * Checks the file helpers: text written with the append flag builds up line by line, a deleted
 * internal file is still read back from its mirror, missing files read as empty, and raw bytes
 * land in internal storage.
 */
package in.mellavo;

import static in.mellavo.Harness.context;
import static org.junit.Assert.*;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    @Test
    public void filesGoToInternalStorageAndTheMirrorAndAreReadBack() throws Exception {
        Context c = context();
        Util.writeToFile(c, "one", "game.dat", false);
        // The second call passes true and adds to the file, so the read gives both lines, each
        // ending in a newline.
        GameSpecific.saveToLocalStorage(c, "two", "game.dat", true);
        assertEquals("one\ntwo\n", GameSpecific.loadFromLocalStorage(c, "game.dat", false));
        // false starts the file over, leaving only "three".
        Util.writeToFile(c, "three", "game.dat", false);
        assertTrue(new File(c.getFilesDir(), "game.dat").delete());
        // The internal copy was just deleted, so this "three\n" comes from the mirror.
        assertEquals("three\n", Util.readFileContents(c, "game.dat", false));
        // A missing file reads as an empty string rather than null or an exception.
        assertEquals("", Util.readFileContents(c, "missing.dat", false));

        byte[] photo = {1, 2, 3};
        // No context is passed, yet the bytes end up in the app's files directory.
        Util.saveFileAs("pic.png", photo);
        assertArrayEquals(photo, Files.readAllBytes(new File(c.getFilesDir(), "pic.png").toPath()));
    }
}
