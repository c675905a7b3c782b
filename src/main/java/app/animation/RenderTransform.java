/*
 * Immutable scale and offset for each axis plus a float content scale; ActivateLayerAction passes
 * one through to LayoutRenderer.revealElement. Value equality covers all five fields.
 */
package app.animation;

public final class RenderTransform {
    public final double scaleX;
    public final double scaleY;
    public final double offsetX;
    public final double offsetY;
    public final float contentScale;

    public RenderTransform(double scaleX, double scaleY, double offsetX, double offsetY, float contentScale) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.contentScale = contentScale;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof RenderTransform)) return false;
        RenderTransform that = (RenderTransform) other;
        // Double.compare and Float.compare count NaN as equal to itself and 0.0 as different from
        // -0.0, matching Double.hashCode and floatToIntBits below. For example, offsets of 0.0 and
        // -0.0 give unequal transforms.
        if (Double.compare(scaleX, that.scaleX) != 0) return false;
        if (Double.compare(scaleY, that.scaleY) != 0) return false;
        if (Double.compare(offsetX, that.offsetX) != 0) return false;
        if (Double.compare(offsetY, that.offsetY) != 0) return false;
        return Float.compare(contentScale, that.contentScale) == 0;
    }

    @Override
    public int hashCode() {
        // Values are hashed bit for bit, so a scale computed as 0.1 + 0.2 neither equals nor
        // hashes like 0.3.
        int result = Double.hashCode(scaleX);
        result = 31 * result + Double.hashCode(scaleY);
        result = 31 * result + Double.hashCode(offsetX);
        result = 31 * result + Double.hashCode(offsetY);
        return 31 * result + Float.floatToIntBits(contentScale);
    }

    @Override
    public String toString() {
        return "RenderTransform(scaleX=" + scaleX + ", scaleY=" + scaleY + ", offsetX=" + offsetX + ", offsetY=" + offsetY + ", contentScale=" + contentScale + ")";
    }
}
