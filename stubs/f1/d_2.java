// Stand-in for R8's name of kotlin.Result (a = exceptionOrNull).
package f1;

public final class d_2 {
    public static Throwable a(Object result) {
        return result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null;
    }
}
