/*
 * Truncates an IP address string to a prefix whose length comes from the remote privacy config,
 * choosing the IPv4 or IPv6 bit count by the byte length of the parsed address.
 */
package io.draderia.sdk;

import java.net.InetAddress;

import kotlin.ranges.RangesKt;

public final class IpAddressMasker {
   public static final IpAddressMasker INSTANCE = new IpAddressMasker();

   private IpAddressMasker() {
   }

   // Keeps only the configured number of leading address bits and zeroes the rest;
   // on any failure the given address is returned unchanged.
   public final String maskAddress(String ip) {
      try {
         // A null or empty input throws here, so the catch hands back the same null or empty
         // string.
         if (ip == null || ip.length() == 0) {
            throw new IllegalArgumentException("Failed requirement.");
         }

         RemoteConfig config = ConfigManager.INSTANCE.getConfig();
         PrivacyConfig privacy;
         if (config != null) {
            privacy = config.getPrivacy();
         } else {
            privacy = null;
         }

         if (privacy == null) {
            throw new IllegalArgumentException("Required value was null.");
         }

         byte[] address = InetAddress.getByName(ip).getAddress();
         Integer maskBits;
         if (address.length == 4) {
            maskBits = privacy.getIpv4MaskBits();
         } else {
            maskBits = privacy.getIpv6MaskBits();
         }

         if (maskBits == null) {
            throw new IllegalArgumentException("Required value was null.");
         }

         // Allowed counts run from 0 to one below the address width in bits, so a count of 32 for
         // IPv4 or 128 for IPv6 throws and the input is returned as given.
         if (!RangesKt.until(0, address.length * 8).contains(maskBits)) {
            throw new IllegalArgumentException("Failed requirement.");
         }

         byte[] masked = new byte[address.length];
         int length = address.length;
         for (int i = 0; i < length; i++) {
            int bits = RangesKt.coerceIn(maskBits.intValue() - i * 8, 0, 8);
            masked[i] = bits != 0 ? bits != 8 ? (byte) (255 << 8 - bits & address[i]) : address[i] : (byte) 0;
         }

         return InetAddress.getByAddress(masked).getHostAddress();
      } catch (Throwable e) {
         return ip;
      }
   }
}
