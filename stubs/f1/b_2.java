// Stand-in for R8's name of kotlin.Pair (g = first, h = second).
package f1;

public final class b_2 {
    public final Object g;
    public final Object h;

    public b_2(Object first, Object second) {
        this.g = first;
        this.h = second;
    }

    public String toString() {
        return new kotlin.Pair<>(g, h).toString();
    }
}
