// Stand-in for R8's merged kotlin.ranges.RangesKt + kotlin.ResultKt (coerceIn, until, createFailure).
package util;

import kotlin.ResultKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class ClampUtils {
    public static int clamp(int value, int min, int max) {
        return RangesKt.coerceIn(value, min, max);
    }

    public static int clampInt(int value, int min, int max) {
        return RangesKt.coerceIn(value, min, max);
    }

    public static long clampLong(long value, long min, long max) {
        return RangesKt.coerceIn(value, min, max);
    }

    public static float clampFloat(float value, float min, float max) {
        return RangesKt.coerceIn(value, min, max);
    }

    public static double clampDouble(double value, double min, double max) {
        return RangesKt.coerceIn(value, min, max);
    }

    public static IntRange until(int from, int to) {
        return RangesKt.until(from, to);
    }

    public static Object createFailure(Throwable exception) {
        return ResultKt.createFailure(exception);
    }

    public static Object failure(Throwable exception) {
        return ResultKt.createFailure(exception);
    }

    public static Object toFailure(Throwable exception) {
        return ResultKt.createFailure(exception);
    }
}
