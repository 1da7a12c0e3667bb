/**
 * Holds two mutable static integers, a start value and a limit.
 */
public final class Constants
{
    public static int startValue = 1;
    public static int limit = 16;
}
