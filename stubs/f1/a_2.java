// Stand-in for R8's name of kotlin.Function (the marker super-interface of function objects).
package f1;

@SuppressWarnings("rawtypes")
public interface a_2 extends kotlin.Function {
}
