/**
 * Runs one of two startup sequences on a GameCanvas, chosen by the phase passed to the
 * constructor.
 */
final class StartupTask implements Runnable
{
    private GameCanvas game;
    private ResourceLoader loader;
    private int phase = 0;

    StartupTask(GameCanvas game, ResourceLoader loader, int phase)
    {
        this.game = game;
        this.loader = loader;
        this.phase = phase;
    }

    public final void run()
    {
        switch(phase)
        {
            // Phase -1 loads the configuration, initializes the game, then has the loader load
            // whatever its next() returns; any exception is printed.
            case -1:
                try
                {
                    this.game.loadConfig();
                    this.game.initGame();
                    this.loader.load(this.loader.next());
                    return;
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                    return;
                }

            // Every other phase runs these init steps in this order and sets ready to 1 only after
            // all of them return; an exception leaves ready unset.
            default:
                game.initAudio();
                game.initFonts();
                game.initSprites();
                game.initStages();
                game.initInput();
                game.initScreens();
                game.initLevels();
                game.ready = 1;
                return;
        }
    }
}
