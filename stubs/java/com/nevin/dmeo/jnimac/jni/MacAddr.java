// Stands in for the native MAC-address library (JNI): reads the MAC through java.net.NetworkInterface.
package com.nevin.dmeo.jnimac.jni;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

public class MacAddr {
	/** 第一个有硬件地址的非回环网卡的 MAC（AA:BB:..），没有时返回 "" */
	public static String getMacAddr(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (ni.isLoopback() || mac == null || mac.length == 0)
					continue;
				StringBuilder sb = new StringBuilder();
				for (byte b : mac)
					sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
				return sb.toString();
			}
		} catch (Exception e) {
		}
		return "";
	}
}
