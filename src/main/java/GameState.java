/**
 * Mutable state record with public fields only: position, movement counters, score and lives,
 * scroll values and hit points.
 */
public final class GameState
{
    public boolean active;
    public byte type;
    public int x, y;
    public byte status;
    public short dashCharge, glideTicks, jumpFlag;
    public byte lastDir, idleTicks;
    public short score;
    public byte lives, multiplier, levelIndex, layerIndex, stageWidth;
    public short step;
    public byte posture;
    public int dstPosition, disPosition, position, mode;
    public int scroll, scrollSpeed, dis_x, dis_y;
    public byte airTicks, groundTicks, slideTicks, climbTicks, dashTicks, jumpTicks, HP;
}
