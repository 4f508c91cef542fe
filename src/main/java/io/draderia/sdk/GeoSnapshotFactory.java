/*
 * Builds a DeviceNetwork from the connection tracker's current type and VPN flag plus the masked
 * IP and ISP of a geo result; a null result gives null IP and ISP.
 */
package io.draderia.sdk;

public final class GeoSnapshotFactory {
   public static final GeoSnapshotFactory INSTANCE = new GeoSnapshotFactory();

   private GeoSnapshotFactory() {
   }

   public final DeviceNetwork createSnapshot(GeoipResult geo) {
      ConnectionTracker tracker = ConnectionTracker.INSTANCE;
      return new DeviceNetwork(tracker.getCurrentType(), IpAddressMasker.INSTANCE.maskAddress(geo != null ? geo.getIp() : null), geo != null ? geo.getIsp() : null, tracker.getVpnActive());
   }
}
