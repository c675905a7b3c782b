package app.animation;

/**
 * Phases of GarreVelController. LatencyLearner acts only while the phase is PLAYING.
 */
public enum PlaybackState {
    IDLE,
    PREPARING,
    ARMED,
    PLAYING,
    REJOINING,
    PAUSED
}
