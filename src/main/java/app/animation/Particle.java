/*
 * Immutable value describing one particle by phase, position, size, drift and variant, with
 * equality, hashing and text built from all six fields.
 */
package app.animation;

public final class Particle {
    public final float drift;
    public final float phase;
    public final float posX;
    public final float posY;
    public final float size;
    public final int variant;

    /**
     * Argument order differs from field declaration order: drift comes fifth here, so callers pass
     * phase, x, y, size, drift, variant.
     */
    public Particle(float phase, float posX, float posY, float size, float drift, int variant) {
        this.phase = phase;
        this.posX = posX;
        this.posY = posY;
        this.size = size;
        this.drift = drift;
        this.variant = variant;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Particle)) {
            return false;
        }
        Particle particle = (Particle) obj;
        // Float.compare is used instead of == so NaN equals NaN and 0.0 differs from -0.0,
        // matching the floatToIntBits values hashed below, so equal particles always hash alike.
        if (Float.compare(this.phase, particle.phase) == 0 && Float.compare(this.posX, particle.posX) == 0 && Float.compare(this.posY, particle.posY) == 0 && Float.compare(this.size, particle.size) == 0 && Float.compare(this.drift, particle.drift) == 0 && this.variant == particle.variant) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        return (((((((((Float.floatToIntBits(this.phase) * 31) + Float.floatToIntBits(this.posX)) * 31) + Float.floatToIntBits(this.posY)) * 31) + Float.floatToIntBits(this.size)) * 31) + Float.floatToIntBits(this.drift)) * 31) + this.variant;
    }

    public final String toString() {
        return "Particle(phase=" + this.phase + ", x=" + this.posX + ", y=" + this.posY + ", size=" + this.size + ", drift=" + this.drift + ", variant=" + this.variant + ")";
    }
}
