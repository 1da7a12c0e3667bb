/*
 * Each test launches the game through Phone and drives the title screen with emulator key codes,
 * then checks fields and painted pixels. The tests cover the scrolling background compared pixel
 * by pixel with the tile map, and the menu highlight moving with UP and DOWN. They also cover
 * music and sound toggles kept across a restart, the help screen and its wrapped lines, both ways
 * to exit, and the TextResources helpers wrapText and replaceFirst.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 5 to 7: the title screen's background and menu, its items and the kept settings. */
public class TitleScreenTest
{
    /**
     * act maps -6 to FIRE and -7 to exit itself, while -1, -2 and -5 reach UP, DOWN and FIRE only
     * through getGameAction.
     */
    private static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * This is the MMAPI value of Player.STARTED, which getState returns while the music plays.
     */
    private static final int STARTED = 400;

    @Test
    public void backgroundGlidesDownTheMapWithoutSeams() throws Exception
    {
        Phone phone = new Phone(false);
        Object scroller = phone.get(phone.canvas, "scroller");
        short[][] map = (short[][]) phone.get(scroller, "tileMap");
        Image tiles = (Image) phone.get(scroller, "tiles");
        int size = tiles.getWidth(), width = phone.canvas.getWidth(), height = phone.canvas.getHeight();
        int firstRow = (Integer) phone.get(scroller, "pendingRows");
        int[] tile = new int[1];
        // The loop counts only consistent frames and sleeps 60 ms a pass, longer than the game
        // thread's 40 ms frame, so the scroll moves between checks.
        for (int frames = 0; frames < 20; Thread.sleep(60)) {
            Object row = phone.get(scroller, "pendingRows"), offset = phone.get(scroller, "pixelOffset");
            int[] pixels = phone.screen();
            if (!row.equals(phone.get(scroller, "pendingRows")) || !offset.equals(phone.get(scroller, "pixelOffset"))) {
                continue; // it scrolled while this frame was painted
            }
            // The top screen row shows map row pendingRows, pixelOffset pixels down into it. The
            // edges beside the menu are checked, each a map column of its own.
            for (int y = 0; y < height; y++) {
                // With a tile size of 16, pendingRows 5, pixelOffset 3 and y 20, this gives (5 +
                // 23 / 16) % rows, which is map row 6.
                int mapRow = ((Integer) row + (y + (Integer) offset) / size) % map[0].length;
                // x takes only two values, 2 and width - 3, which is 237 on a 240 pixel screen,
                // beside the menu that is drawn from 10 to width - 10.
                for (int x = 2; x < width; x += width - 5) {
                    // The sheet is one tile wide, so tile id n starts at y n * size; each screen
                    // pixel is compared with that tile's top-left pixel.
                    tiles.getRGB(tile, 0, 1, 0, map[x / size][mapRow] * size, 1, 1);
                    assertEquals("x " + x + ", y " + y, tile[0], pixels[y * width + x]);
                }
            }
            frames++;
        }
        // pendingRows must have fallen below its first value, so the view moved during the 20
        // frames.
        assertTrue((Integer) phone.get(scroller, "pendingRows") < firstRow);
    }

    @Test
    public void upAndDownMoveTheHighlightWhereDrawMenuPutsIt() throws Exception
    {
        Phone phone = new Phone(false);
        Object menu = phone.get(phone.canvas, "menu");
        int width = phone.canvas.getWidth();
        Image scratch = Image.createImage(width, phone.canvas.getHeight());
        Graphics g = scratch.getGraphics();
        g.setFont((Font) phone.get(phone.canvas, "font"));
        // drawMenu is called with the canvas font and the same arguments paint uses, so the
        // returned y positions match the screen; item n spans itemY[n] to itemY[n + 1].
        int[] itemY = (int[]) phone.call(menu, "drawMenu", g, 10, 0, width - 20);

        phone.press(DOWN);
        // With four items, DOWN gives (0 + 1) % 4 = 1 and UP then gives (1 + 3) % 4 = 0.
        assertEquals(1, phone.get(menu, "selected"));
        assertTrue(highlighted(phone.screen(), width, itemY[1], itemY[2]));
        assertFalse(highlighted(phone.screen(), width, itemY[0], itemY[1]));
        phone.press(UP);
        assertEquals(0, phone.get(menu, "selected"));
        assertTrue(highlighted(phone.screen(), width, itemY[0], itemY[1]));
    }

    private static boolean highlighted(int[] pixels, int width, int fromY, int toY)
    {
        for (int i = fromY * width; i < toY * width; i++) {
            // The alpha byte is masked off, so a highlight is any pure red pixel in the item's
            // band.
            if ((pixels[i] & 0xFFFFFF) == 0xFF0000) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void musicAndSoundFlipAndStayFlippedAfterARestart() throws Exception
    {
        Phone.wipeStores();
        Phone phone = new Phone(true);
        String[] items = (String[]) phone.get(phone.canvas, "menuItems");
        String musicOff = items[0], soundOff = items[1];
        // The wiped store gives musicOn 0, so FIRE on item 0 flips it to 1, and the label and
        // Player state must follow.
        phone.press(FIRE);
        assertEquals((byte) 1, phone.get("GameConfig", "musicOn"));
        assertNotEquals(musicOff, items[0]);
        assertEquals(STARTED, phone.call(phone.get(phone.canvas, "music"), "getState"));
        phone.press(DOWN);
        // The left soft key counts as FIRE, so on item 1 it flips sound.
        phone.press(LEFT_SOFT);
        assertEquals((byte) 1, phone.get("GameConfig", "soundOn"));
        assertNotEquals(soundOff, items[1]);

        Phone again = new Phone(true);
        assertEquals((byte) 1, again.get("GameConfig", "musicOn"));
        assertEquals((byte) 1, again.get("GameConfig", "soundOn"));
        // items is the array Menu keeps, so it holds the flipped labels; the new launch must
        // rebuild the same ones from the stored records.
        assertArrayEquals(items, (String[]) again.get(again.canvas, "menuItems"));
        assertEquals(STARTED, again.call(again.get(again.canvas, "music"), "getState"));
    }

    @Test
    public void helpShowsLinesThatFitAndAnyKeyGoesBack() throws Exception
    {
        Phone phone = new Phone(false);
        phone.press(DOWN);
        // Two DOWNs move the selection to item 2, where FIRE opens help.
        phone.press(DOWN);
        phone.press(FIRE);
        assertEquals(true, phone.get(phone.canvas, "showHelp"));
        Font font = (Font) phone.get(phone.canvas, "font");
        String[] lines = (String[]) phone.get(phone.canvas, "helpLines");
        assertTrue(lines.length > 1);
        for (String line : lines) {
            assertTrue(line, font.stringWidth(line) <= phone.canvas.getWidth() - 20);
        }
        assertTrue(lines.length * font.getHeight() <= phone.canvas.getHeight());
        // act checks showHelp before any other case, so any key, even the right soft key, only
        // closes help.
        phone.press('1');
        assertEquals(false, phone.get(phone.canvas, "showHelp"));
    }

    @Test
    public void exitAndTheRightSoftKeyEndTheGame() throws Exception
    {
        // UP from item 0 wraps to (0 + 3) % 4 = 3, the item whose FIRE exits.
        int[][] keys = {{UP, FIRE}, {RIGHT_SOFT}};
        for (int[] presses : keys) {
            Phone phone = new Phone(false);
            for (int key : presses) {
                phone.press(key);
            }
            assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
            // After exitApp the emulator's current MIDlet is its launcher, not the game.
            assertEquals("org.microemu.app.launcher.Launcher", MIDletBridge.getCurrentMIDlet().getClass().getName());
        }
    }

    @Test
    public void wrapTextBreaksAtNewlinesAndBeforeTheCharacterThatOverflows() throws Exception
    {
        Phone phone = new Phone(false);
        Font font = (Font) phone.get(phone.canvas, "font");
        assertArrayEquals(new String[] {"ab", "cd"}, (String[]) phone.call("TextResources", "wrapText", "ab\ncd", 100, font));
        String text = "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW";
        String[] lines = (String[]) phone.call("TextResources", "wrapText", text, 100, font);
        assertTrue(lines.length > 1);
        StringBuilder joined = new StringBuilder();
        for (String line : lines) {
            // A width of 100 leaves lines at most 80 pixels wide, since wrapText keeps the width
            // less 20.
            assertTrue(font.stringWidth(line) <= 80);
            joined.append(line);
        }
        // The lines joined again must give the text back, so no character is lost or repeated at a
        // break.
        assertEquals(text, joined.toString());
    }

    @Test
    public void replaceFirstReplacesOnlyTheFirstMatchEvenAtPositionZero() throws Exception
    {
        Phone phone = new Phone(false);
        // The match at index 0 must be replaced, and the second % kept.
        assertEquals("Onx%", phone.call("TextResources", "replaceFirst", "%x%", "%", "On"));
        assertEquals("aOnb%", phone.call("TextResources", "replaceFirst", "a%b%", "%", "On"));
    }
}
