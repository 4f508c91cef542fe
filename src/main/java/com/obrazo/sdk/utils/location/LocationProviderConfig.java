package com.obrazo.sdk.utils.location;

/**
 * Per source: whether it runs, the minimum time (ms) and distance (m) between fixes; the fused
 * source also takes a fastest interval (ms).
 */
public final class LocationProviderConfig {
    public final boolean passiveEnabled;
    public final long passiveMinTime;
    public final float passiveMinDistance;
    public final boolean gpsEnabled;
    public final long gpsMinTime;
    public final float gpsMinDistance;
    public final boolean fusedEnabled;
    public final long fusedMinTime;
    public final float fusedMinDistance;
    public final long fusedFastInterval;

    public LocationProviderConfig(boolean passiveEnabled, long passiveMinTime, float passiveMinDistance,
                                  boolean gpsEnabled, long gpsMinTime, float gpsMinDistance,
                                  boolean fusedEnabled, long fusedMinTime, float fusedMinDistance,
                                  long fusedFastInterval) {
        this.passiveEnabled = passiveEnabled;
        this.passiveMinTime = passiveMinTime;
        this.passiveMinDistance = passiveMinDistance;
        this.gpsEnabled = gpsEnabled;
        this.gpsMinTime = gpsMinTime;
        this.gpsMinDistance = gpsMinDistance;
        this.fusedEnabled = fusedEnabled;
        this.fusedMinTime = fusedMinTime;
        this.fusedMinDistance = fusedMinDistance;
        this.fusedFastInterval = fusedFastInterval;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LocationProviderConfig)) {
            return false;
        }
        final LocationProviderConfig c = (LocationProviderConfig) o;
        return passiveEnabled == c.passiveEnabled && passiveMinTime == c.passiveMinTime
                && passiveMinDistance == c.passiveMinDistance && gpsEnabled == c.gpsEnabled
                && gpsMinTime == c.gpsMinTime && gpsMinDistance == c.gpsMinDistance
                && fusedEnabled == c.fusedEnabled && fusedMinTime == c.fusedMinTime
                && fusedMinDistance == c.fusedMinDistance && fusedFastInterval == c.fusedFastInterval;
    }
}
