// Stand-in for R8's name of kotlin.jvm.internal.Ref.BooleanRef (g = element).
package r1;

public final class k_2 {
    public boolean g;
}
