// Stand-in for R8's name of kotlin.jvm.internal.Ref.ObjectRef (h = element).
package r1;

public final class n_2 {
    public Object h;
}
