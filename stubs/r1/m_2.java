// Stand-in for R8's name of kotlin.jvm.internal.Ref.LongRef (g = element).
package r1;

public final class m_2 {
    public long g;
}
