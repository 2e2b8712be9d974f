/*
 * Finds an IPv4 address for the device by walking its network interfaces; it keeps no state and
 * reads the interfaces afresh on each call.
 */
package com.baidu.liteduapp.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class DeviceUtil {

    /**
     * The first IPv4 address of a network interface that is not loopback, or "0.0.0.0" if none.
     */
    public static String getClientIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // The error is printed and the search ends here, so the method falls through to the
            // fallback address.
            e.printStackTrace();
        }
        return "0.0.0.0";
    }
}
