// Stand-in for kotlin.jvm.internal.Lambda under R8's package name r1.
package r1;

public abstract class Lambda extends kotlin.jvm.internal.Lambda<Object> {
    public Lambda(int arity) {
        super(arity);
    }
}
