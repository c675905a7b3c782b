// Stand-in for R8's name of kotlin.ranges.IntProgression.
package u1;

public final class c_2 extends kotlin.ranges.IntProgression {
    public c_2(int start, int endInclusive, int step) {
        super(start, endInclusive, step);
    }
}
