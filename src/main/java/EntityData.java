/**
 * Mutable holder for one entity's position, type, size, facing and invulnerability count.
 */
public final class EntityData
{
    public short x;
    public byte type;
    public byte width, height;
    public byte face;
    public short y;
    public byte invulnCount;
}
