// Stand-in for R8's name of kotlin.jvm.functions.Function0 (a = invoke).
package q1;

import kotlin.jvm.functions.Function0;

@SuppressWarnings("rawtypes")
public interface a_2 extends Function0 {
    Object a();

    @Override
    default Object invoke() {
        return a();
    }
}
