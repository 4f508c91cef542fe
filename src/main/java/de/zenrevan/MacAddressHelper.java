/*
 * Returns the Wi-Fi MAC address as a colon-separated string. It prefers the address the
 * WifiManager reports, but when that is null or starts with 02:00:00 it reads the hardware address
 * of the wlan0 interface instead. It returns null when there is no WifiManager, no wlan0 interface
 * or no address, or when the interface scan throws.
 */
package de.zenrevan;

import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

public abstract class MacAddressHelper {

    public static String getMacAddress2()
    {
        WifiManager wifiManager = DeviceServices.getWifiManager();
        if (wifiManager == null)
        {
            return null;
        }

        String mac = wifiManager.getConnectionInfo().getMacAddress();
        if ((mac == null ) || mac.startsWith("02:00:00"))
        {
            // fallback method
            try
            {
                ArrayList<NetworkInterface> interfaces = Collections
                        .list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface intf : interfaces) {
                    if (!"wlan0".equalsIgnoreCase(intf.getName()))
                    {
                        continue;
                    }
                    byte[] macInt = intf.getHardwareAddress();
                    if (macInt == null || macInt.length==0)
                    {
                        return null;
                    }
                    StringBuilder builder = new StringBuilder(100);
                    final int len = macInt.length;
                    for (int idx = 0; idx < len; ++idx)
                    {
                        // Each byte prints as two uppercase hex digits plus a colon, with negative
                        // bytes shown unsigned. Bytes 0x0A and 0xFF give 0A:FF:, and the trailing
                        // colon is then cut off, leaving 0A:FF.
                        builder.append(String.format("%02X:", macInt[idx]));
                    }
                    if (len > 0)
                    {
                        builder.setLength(builder.length() - 1);
                    }

                    return builder.toString();
                }
            }
            catch (Exception ignored)
            {
                return null;
            }
            return null;
        }

        return mac;
    }


}
