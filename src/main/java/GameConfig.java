/**
 * Shared mutable static settings: sound flags, image paths, mode, score, stage, phase, time limit
 * and player count.
 */
public final class GameConfig
{
    private static byte spawnBase = 0;
    public static byte musicOn = 0;
    public static byte soundOn = 0;
    public static String sdImagePath = "/sd.png";
    public static byte mode = 0;
    private static byte gridSize = 4;
    public static byte gridScale = 1;
    /**
     * Computed once at class load as gridSize / gridScale (4 / 1 = 4), so later changes to
     * gridScale do not update it.
     */
    public static byte tileSizeDiv = (byte)(gridSize / gridScale);
    public static int score = 0;
    public static byte stage = 0;
    public static byte phase = 0;
    public static int timeLimit = 0;
    public static int playerCount = 2;
    public static String addImagePath = "/add.png";
}
