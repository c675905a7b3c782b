// Stand-in for kotlin.Result's exceptionOrNull.
package core;

public final class ResultUtils {
    public static Throwable exceptionOrNull(Object result) {
        return f1.d_2.a(result);
    }
}
