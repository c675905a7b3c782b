// Stand-in for kotlin.ranges.RangesKt.coerceIn(int, int, int).
package ranges;

public final class ClampUtils {
    public static int clamp(int value, int min, int max) {
        return kotlin.ranges.RangesKt.coerceIn(value, min, max);
    }
}
