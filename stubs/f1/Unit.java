// Stand-in for kotlin.Unit under R8's package name f1.
package f1;

public final class Unit {
    public static final kotlin.Unit INSTANCE = kotlin.Unit.INSTANCE;
}
