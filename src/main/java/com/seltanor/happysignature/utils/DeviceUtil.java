/*
 * Finds the device's first IPv4 address that is not loopback, walking each network interface and
 * its addresses in enumeration order and skipping IPv6.
 */
package com.seltanor.happysignature.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class DeviceUtil {

    //第一个非回环 IPv4 地址，没有时返回 ""
    public static String getIPAddress(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // An error while listing interfaces is only logged, and the method falls through to
            // the empty result.
            e.printStackTrace();
        }
        return "";
    }
}
