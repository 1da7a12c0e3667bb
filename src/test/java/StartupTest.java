/*
 * Each test launches a fresh game in MicroEmulator through Phone and reads its fields and methods
 * by reflection once startup has finished. The tests check the loaded strings, key values,
 * settings records and scroller, and the first painted frame. They also check that a pause and
 * resume keep the same canvas, that string reading handles escapes and ends, and that the settings
 * store's defaults hold across two file-backed launches.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Jobs 1 to 4: the start, the resume and the resources and settings that the startup reads. */
public class StartupTest
{
    private Phone phone;

    @Before
    public void start() throws Exception
    {
        // Phone waits until ready is 1, so each test sees the whole startup done; without
        // keepStore the record stores are not kept between launches.
        phone = new Phone(false);
    }

    @Test
    public void startLoadsResourcesAndSettingsAndShowsTheGame() throws Exception
    {
        assertEquals("GameCanvas", phone.canvas.getClass().getName());
        String[] strings = (String[]) phone.get("TextResources", "strings");
        for (int i = 0; i < 45; i++) {
            assertFalse("string " + i, strings[i].isEmpty());
        }
        assertTrue(((String[][]) phone.get(phone.canvas, "keyValues")).length > 0);

        String[] records = (String[]) phone.call(phone.get(phone.canvas, "settings"), "readAllRecords");
        // readAllRecords is indexed from 0 while record ids count from 1, so indexes 6, 7 and 11
        // are the ids 7, 8 and 12 that loadConfig parses.
        assertEquals(records[6], "" + phone.get("GameConfig", "musicOn"));
        assertEquals(records[7], "" + phone.get("GameConfig", "soundOn"));
        assertEquals(records[11], "" + phone.get("GameConfig", "mode"));

        Object scroller = phone.get(phone.canvas, "scroller");
        // initLevels catches its own exceptions, so a level file that fails to load would leave
        // tileMap null rather than stopping startup.
        assertNotNull(phone.get(scroller, "tiles"));
        assertNotNull(phone.get(scroller, "tileMap"));
        // Once ready, the background is painted over the cleared (black) screen.
        assertTrue(phone.screen()[0] != 0xFF000000);
    }

    @Test
    public void resumeShowsTheSameGameWithoutASecondStartup() throws Exception
    {
        MIDletAccess access = MIDletBridge.getMIDletAccess(phone.midlet);
        access.pauseApp();
        access.startApp();
        // The sleep gives the emulator time to act on the resume before the current screen and
        // startCount are read.
        Thread.sleep(500);
        assertSame(phone.canvas, phone.display().getCurrent());
        assertEquals(1, phone.get("KRFJmidlet", "startCount"));
    }

    @Test(timeout = 30000)
    public void stringsTurnEscapesIntoTheirCharactersAndStopAtTheEnd() throws Exception
    {
        String[] strings = (String[]) phone.get("TextResources", "strings");
        String help = strings[7];
        assertTrue(help.indexOf('\n') > 0);
        assertTrue(help.indexOf('"') > 0);
        assertEquals(-1, help.indexOf('\\'));
        // The line after the help text is still read as its own string.
        assertEquals("-", strings[8]);
        assertEquals("", strings[45]);
        // A last line with no newline ends at the end of the file, and lines past it are empty.
        InputStream file = new ByteArrayInputStream("ab\ncd".getBytes("UTF-16LE"));
        for (String line : new String[] {"ab", "cd", ""}) {
            assertEquals(line, phone.call("TextResources", "readLine", file));
        }
    }

    @Test
    public void keyValuesSkipTheFirstPieceAndSplitEachEntryAtItsHash() throws Exception
    {
        String[][] keyValues = (String[][]) phone.get(phone.canvas, "keyValues");
        assertTrue(keyValues.length == 2 || keyValues.length == 3);
        for (String[] entry : keyValues) {
            assertFalse(entry[0].isEmpty());
            assertEquals(-1, entry[0].indexOf('#'));
            assertNotNull(entry[1]);
            assertEquals(-1, entry[1].indexOf('|'));
        }
    }

    @Test
    public void storeWritesItsDefaultsOnTheFirstLaunchOnly() throws Exception
    {
        Phone.wipeStores();
        // wipeStores deletes the file stores first, so launch 0 must create these twelve records
        // and launch 1 must read back the same ones from disk.
        String[] defaults = {"0", "1", "2", "3", "4", "5", "0", "0", "0", "0", "0", "0"};
        for (int launch = 0; launch < 2; launch++) {
            Phone stored = new Phone(true);
            String[] records = (String[]) stored.call(stored.get(stored.canvas, "settings"), "readAllRecords");
            assertArrayEquals(defaults, java.util.Arrays.copyOf(records, 12));
            // The array holds more than twelve slots, and the thirteenth must stay null, so no
            // record beyond id 12 is written.
            assertNull(records[12]);
        }
    }
}
