import javax.microedition.lcdui.Image;

/**
 * Loads the game's images one at a time, in the order of paths. images[n] holds paths[n], or
 * null when it could not be loaded.
 */
final class ResourceLoader
{
    private static String paths[] = { "/tiles.png" };
    Image images[] = new Image[paths.length];
    private int loaded = 0;

    /**
     * Names the next image not yet loaded, or null once every image has had its turn.
     */
    final String next()
    {
        return loaded < paths.length ? paths[loaded] : null;
    }

    // Loads path, the one that next() named, and moves on to the next even if it fails.
    final void load(String path)
    {
        try
        {
            images[loaded] = Image.createImage(path);
        }
        catch(Exception ex)
        {
            System.out.println("Can't load " + path + ": " + ex);
        }
        loaded++;
    }
}
