import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * The game's screen. init() runs the startup on a thread of its own: StartupTask phase -1, the
 * ResourceLoader's remaining images, then the other init steps, which set ready to 1 last.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    // Record ids in SoundSettingsStore, counted from 1.
    private static final int MUSIC_RECORD = 7, SOUND_RECORD = 8, MODE_RECORD = 12;

    private KRFJmidlet midlet;
    private ResourceLoader loader;
    private SoundSettingsStore settings;
    private Player music;
    private Font font;
    private Image tileSheet;
    private TileScroller scroller;
    private Menu menu;
    private String menuItems[];
    private String helpLines[];
    private boolean showHelp = false;
    private volatile int pendingKey = 0;
    volatile int ready = 0;
    String keyValues[][];

    GameCanvas(KRFJmidlet midlet, int arg1)
    {
        this.midlet = midlet;
    }

    GameCanvas(KRFJmidlet midlet)
    {
        this(midlet, 0);
    }

    /**
     * initialize builds the game's own canvas, which showGame then puts on screen.
     */
    final void start()
    {
        this.midlet.initialize();
        this.midlet.showGame();
    }

    final void init()
    {
        this.loader = new ResourceLoader();
        new Thread(this).start();
    }

    public final void run()
    {
        new StartupTask(this, this.loader, -1).run();
        String path;
        while((path = this.loader.next()) != null)
        {
            this.loader.load(path);
        }

        new StartupTask(this, this.loader, 0).run();
        // The game thread: acts on the noted key, scrolls one pixel and repaints, once a frame.
        while(true)
        {
            int key = this.pendingKey;
            this.pendingKey = 0;
            if(key != 0 && !this.act(key))
            {
                return;
            }

            this.scroller.scrollStep(1);
            this.repaint();
            this.serviceRepaints();
            try
            {
                Thread.sleep(40);
            }
            catch(Exception ex)
            {
            }
        }
    }

    /**
     * Acts on a key on the title screen or the help screen. Returns false once the game has
     * exited.
     */
    private boolean act(int key)
    {
        int action = (key == -6) ? FIRE : (key == -7 ? 0 : this.getGameAction(key));
        try
        {
            if(this.showHelp)
            {
                this.showHelp = false;
            }
            else if(key == -7 || (action == FIRE && this.menu.getSelected() == 3))
            {
                this.midlet.exitApp();
                return false;
            }
            else if(action == UP || action == DOWN)
            {
                int count = this.menuItems.length;
                this.menu.selected = (this.menu.selected + (action == UP ? count - 1 : 1)) % count;
                if(GameConfig.soundOn == 1)
                {
                    Manager.playTone(72, 80, 60);
                }
            }
            else if(action == FIRE && this.menu.getSelected() == 2)
            {
                this.showHelp = true;
            }
            else if(action == FIRE && this.menu.getSelected() == 0)
            {
                GameConfig.musicOn ^= 1;
                this.settings.updateRecord("" + GameConfig.musicOn, MUSIC_RECORD);
                this.setLabels();
                this.playMusic();
            }
            else if(action == FIRE)
            {
                GameConfig.soundOn ^= 1;
                this.settings.updateRecord("" + GameConfig.soundOn, SOUND_RECORD);
                this.setLabels();
            }
        }
        catch(MediaException ex)
        {
            System.out.println("Sound ERR: " + ex);
        }
        return true;
    }

    final void loadConfig()
    {
        this.settings = new SoundSettingsStore();
        String records[] = this.settings.readAllRecords();
        GameConfig.musicOn = Byte.parseByte(records[MUSIC_RECORD - 1]);
        GameConfig.soundOn = Byte.parseByte(records[SOUND_RECORD - 1]);
        GameConfig.mode = Byte.parseByte(records[MODE_RECORD - 1]);
    }

    final void initGame()
    {
        new TextResources(this).splitKeyValues();
    }

    final void initAudio()
    {
        try
        {
            this.music = Manager.createPlayer(this.getClass().getResourceAsStream("/music.mid"), "audio/midi");
            this.music.setLoopCount(-1);
            this.playMusic();
        }
        catch(Exception ex)
        {
            System.out.println("Can't create music: " + ex);
        }
    }

    // Plays the music while musicOn is 1, and stops it otherwise.
    private void playMusic() throws MediaException
    {
        if(GameConfig.musicOn == 1)
        {
            this.music.start();
        }
        else
        {
            this.music.stop();
        }
    }

    final void initFonts()
    {
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        TextResources.loadStrings();
    }

    final void initSprites()
    {
        this.tileSheet = this.loader.images[0];
    }

    /**
     * The sheet is one tile wide, so its width is the tile size.
     */
    final void initStages()
    {
        this.scroller = new TileScroller(this.getWidth(), this.getHeight(), this.tileSheet.getWidth());
        this.scroller.tiles = this.tileSheet;
    }

    final void initInput()
    {
        this.pendingKey = 0;
    }

    final void initScreens()
    {
        this.menuItems = new String[4];
        this.setLabels();
        this.menuItems[2] = TextResources.strings[2];
        this.menuItems[3] = TextResources.strings[3];
        this.menu = new Menu(this.menuItems, TextResources.strings[6], TextResources.strings[3]);
        this.helpLines = TextResources.wrapText(TextResources.strings[7], this.getWidth(), this.font);
    }

    // Menu keeps this array, so the Music and Sound labels change in place.
    private void setLabels()
    {
        this.menuItems[0] = TextResources.replaceFirst(TextResources.strings[0], "%", TextResources.strings[GameConfig.musicOn == 1 ? 4 : 5]);
        this.menuItems[1] = TextResources.replaceFirst(TextResources.strings[1], "%", TextResources.strings[GameConfig.soundOn == 1 ? 4 : 5]);
    }

    /**
     * The level file holds the column and row counts, then the tile ids row by row, each a
     * little-endian short. The view starts at the bottom of the map.
     */
    final void initLevels()
    {
        try
        {
            this.scroller.dataStream = this.getClass().getResourceAsStream("/level" + GameConfig.stage + ".bin");
            int cols = this.readShort(), rows = this.readShort();
            this.scroller.tileMap = new short[cols][rows];
            for(int row = 0; row < rows; row++)
            {
                for(int col = 0; col < cols; col++)
                {
                    this.scroller.tileMap[col][row] = this.readShort();
                }
            }

            this.scroller.dataStream.close();
            this.scroller.scrollRow = rows;
            this.scroller.resetView(true);
        }
        catch(Exception ex)
        {
            System.out.println("Can't load level: " + ex);
        }
    }

    private short readShort() throws IOException
    {
        InputStream in = this.scroller.dataStream;
        return TileScroller.combineBytes((byte)in.read(), (byte)in.read());
    }

    protected final void keyPressed(int key)
    {
        this.pendingKey = key;
    }

    protected final void paint(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        if(this.ready != 1)
        {
            return;
        }

        g.setFont(this.font);
        if(this.showHelp)
        {
            // wrapText keeps each line within the width less 20, so a 10 pixel margin is left.
            g.setColor(0xFFFFFF);
            for(int i = 0; i < this.helpLines.length; i++)
            {
                g.drawString(this.helpLines[i], 10, 10 + i * this.font.getHeight(), 0);
            }
            return;
        }

        // The buffer is a ring of rows, and the top row on screen is the one after bufferRow.
        // What the ring holds below the buffer's end is drawn from its top.
        TileScroller s = this.scroller;
        int top = (s.bufferRow + 1) % s.bufferRows * s.tileSize + s.pixelOffset;
        g.drawImage(s.buffer, 0, -top, 0);
        g.drawImage(s.buffer, 0, s.bufferHeightPx - top, 0);
        this.menu.drawMenu(g, 10, 0, this.getWidth() - 20);
    }
}
