import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point: the first startApp creates and starts a GameCanvas, and each later startApp
 * puts the stored canvas back on the display. initApp builds the canvas that showGame uses and
 * calls its init, so it must run before showGame or resumeGame.
 */
public class KRFJmidlet extends MIDlet
{
    private GameCanvas game;
    private Display display;
    public static int startCount = 0;

    protected void destroyApp(boolean unconditional)
    {
    }

    protected void pauseApp()
    {
    }

    protected void startApp()
    {
        // startCount is static, so only the first startApp in the process takes this branch.
        if( startCount == 0 )
        {
            new GameCanvas(this, 0).start();
            startCount++;
        }
        else
        {
            this.resumeGame();
        }
    }

    public final void exitApp()
    {
        try
        {
            this.destroyApp(true);
            this.notifyDestroyed();
        }
        catch(Exception ex)
        {
            System.err.println("myDestroyApp ERR: " + ex.toString());
        }
    }

    public void initApp()
    {
        display = Display.getDisplay(this);
        game = new GameCanvas(this);
        try
        {
            Thread.sleep(100);
        }
        catch(Exception ex)
        {
        }

        game.init();
    }

    public void showGame()
    {
        display.setCurrent(game);
    }

    public void initialize()
    {
        this.initApp();
    }

    public void resumeGame()
    {
        this.showGame();
    }
}
