// Stand-in for R8's name of kotlin.jvm.functions.Function1 (b = invoke).
package q1;

@SuppressWarnings("rawtypes")
public interface l_2 extends kotlin.jvm.functions.Function1 {
    Object b(Object p);

    @Override
    default Object invoke(Object p) {
        return b(p);
    }
}
