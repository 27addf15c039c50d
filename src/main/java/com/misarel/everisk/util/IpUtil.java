/*
 * Provides two IPv4 helpers: converting a packed int into dotted text, and finding the device's
 * first non-loopback IPv4 address by walking all network interfaces.
 */
package com.misarel.everisk.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 *
 * 
 *         IP相关工具类
 */
public class IpUtil {

	/**
	 * 将int类型的ip转为字符串类型
	 */
	public static String Int2IpAddress(int ipInt) {
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}

	/**
	 * 将获取的IP地址转成字符串返回
	 */
	public static String getMobileIP() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Returns the first match in enumeration order, which skips loopback and IPv6
					// addresses.
					if (!inetAddress.isLoopbackAddress()) {
						if (inetAddress instanceof Inet4Address) {
							return inetAddress.getHostAddress().toString();
						}
					}
				}
			}
		} catch (Exception e) {
			EveriskLog.e("getMobileIP" + "errors" + e.toString());
		}
		// Reached when no address matches or the enumeration throws.
		return null;
	}


}
