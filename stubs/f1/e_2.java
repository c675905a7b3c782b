// Stand-in for R8's name of kotlin.SynchronizedLazyImpl (built by kotlin.LazyKt.lazy; a = getValue).
package f1;

import kotlin.jvm.functions.Function0;

public final class e_2 {
    private final kotlin.Lazy<Object> lazy;

    public e_2(Function0<Object> initializer) {
        this.lazy = kotlin.LazyKt.lazy(initializer);
    }

    public Object a() {
        return lazy.getValue();
    }
}
