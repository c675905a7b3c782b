// Stand-in for R8's name of kotlin.jvm.internal.Intrinsics.Kotlin (the owner class of local-function references).
package r1;

public final class g_2 {
    private g_2() {
    }
}
