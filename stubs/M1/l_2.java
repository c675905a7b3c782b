// Stand-in for R8's merged class M1.l_2: kotlin.math.MathKt + kotlin.io.CloseableKt + kotlin.collections.MapsKt.
package M1;

import java.io.Closeable;

public final class l_2 {
    /** roundToInt */
    public static int P(double value) {
        return kotlin.math.MathKt.roundToInt(value);
    }

    public static int roundToInt(double value) {
        return kotlin.math.MathKt.roundToInt(value);
    }

    /** closeFinally */
    public static void i(Closeable closeable, Throwable cause) {
        kotlin.io.CloseableKt.closeFinally(closeable, cause);
    }

    /** mapCapacity */
    public static int z(int expectedSize) {
        return kotlin.collections.MapsKt.mapCapacity(expectedSize);
    }
}
