/*
 * Immutable rectangle given by an origin and a size as doubles, plus a flag marking a wall
 * viewport; value equality covers all five fields.
 */
package app.animation;

public final class Viewport {
    public final double x;
    public final double y;
    public final double width;
    public final double height;
    public final boolean isWallViewport;

    public Viewport(double x, double y, double width, double height, boolean isWallViewport) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.isWallViewport = isWallViewport;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Viewport)) return false;
        Viewport that = (Viewport) other;
        // Double.compare makes NaN equal to itself and 0.0 different from -0.0, consistent with
        // Double.hashCode. For example, an x of 0.0 and an x of -0.0 give unequal viewports.
        if (Double.compare(x, that.x) != 0) return false;
        if (Double.compare(y, that.y) != 0) return false;
        if (Double.compare(width, that.width) != 0) return false;
        if (Double.compare(height, that.height) != 0) return false;
        return isWallViewport == that.isWallViewport;
    }

    @Override
    public int hashCode() {
        int result = Double.hashCode(x);
        result = 31 * result + Double.hashCode(y);
        result = 31 * result + Double.hashCode(width);
        result = 31 * result + Double.hashCode(height);
        // The flag is folded in last, so two viewports with equal bounds that differ only in the
        // flag have hashes 6 apart, the gap between 1231 and 1237.
        return 31 * result + Boolean.hashCode(isWallViewport);
    }

    @Override
    public String toString() {
        return "Viewport(x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + ", isWallViewport=" + isWallViewport + ")";
    }
}
