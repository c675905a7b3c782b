// Stand-in for kotlin.jvm.functions.Function1 under R8's package name q1.
package q1;

public interface Function1 extends kotlin.jvm.functions.Function1<Object, Object> {
}
