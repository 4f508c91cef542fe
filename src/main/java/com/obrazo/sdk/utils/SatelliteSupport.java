package com.obrazo.sdk.utils;

/**
 * Satellite state shared with SatelliteStateListener, which writes the enabled state.
 */
public final class SatelliteSupport {
    private final boolean isSatelliteSupported;
    private boolean isSatelliteEnabled;

    public SatelliteSupport(boolean isSatelliteSupported) {
        this.isSatelliteSupported = isSatelliteSupported;
    }

    public boolean getIsSatelliteSupported() {
        return isSatelliteSupported;
    }

    public void setIsSatelliteEnabled(boolean enabled) {
        isSatelliteEnabled = enabled;
    }
}
