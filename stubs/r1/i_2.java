// Stand-in for R8's name of kotlin.jvm.internal.Lambda.
package r1;

@SuppressWarnings("rawtypes")
public abstract class i_2 extends kotlin.jvm.internal.Lambda {
    public i_2(int arity) {
        super(arity);
    }
}
