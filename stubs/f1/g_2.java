// Stand-in for R8's name of kotlin.Unit (a = INSTANCE).
package f1;

public final class g_2 {
    public static final kotlin.Unit a = kotlin.Unit.INSTANCE;
}
