package de.zenrevan;

/**
 * The encoded device-id source TrackingController.getDeviceId asks after its "did" store. This
 * build carries no encoded id, so loadDeviceId yields none and getDeviceId goes on to the
 * hashed advertising id.
 */
public final class CryptoCodec {

    private CryptoCodec() {
    }

    /** The device id from the encoded source, or null when there is none. */
    public static String loadDeviceId() {
        return null;
    }
}
