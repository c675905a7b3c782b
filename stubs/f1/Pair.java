// Stand-in for kotlin.Pair under R8's package name f1, with its fields readable as first/second.
package f1;

public final class Pair {
    public final Object first;
    public final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
