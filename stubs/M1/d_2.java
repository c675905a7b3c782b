// Stand-in for R8's merged class M1.d_2: kotlin.ranges.RangesKt + kotlin.ResultKt + kotlin.collections.CollectionsKt (listOf).
package M1;

import java.util.List;

import kotlin.ResultKt;
import kotlin.ranges.RangesKt;

public final class d_2 {
    /** createFailure */
    public static Object C(Throwable exception) {
        return ResultKt.createFailure(exception);
    }

    public static Object createFailure(Throwable exception) {
        return ResultKt.createFailure(exception);
    }

    /** throwOnFailure */
    public static void e0(Object result) {
        ResultKt.throwOnFailure(result);
    }

    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }

    /** listOf(element) */
    public static <T> List<T> N(T element) {
        return kotlin.collections.CollectionsKt.listOf(element);
    }

    /** coerceIn */
    public static double s(double value, double min, double max) {
        return RangesKt.coerceIn(value, min, max);
    }

    public static float t(float value, float min, float max) {
        return RangesKt.coerceIn(value, min, max);
    }

    public static int u(int value, int min, int max) {
        return RangesKt.coerceIn(value, min, max);
    }

    public static long v(long value, long min, long max) {
        return RangesKt.coerceIn(value, min, max);
    }

    public static double coerceIn(double value, double min, double max) {
        return RangesKt.coerceIn(value, min, max);
    }

    public static float coerceIn(float value, float min, float max) {
        return RangesKt.coerceIn(value, min, max);
    }

    public static int coerceIn(int value, int min, int max) {
        return RangesKt.coerceIn(value, min, max);
    }
}
