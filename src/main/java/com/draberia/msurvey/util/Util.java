/*
 * Static device, storage, stream, database and formatting helpers. The telephony getters return ""
 * when permission is denied, and the MAC and version lookups return "" or 0 on any failure instead
 * of throwing.
 */
package com.draberia.msurvey.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class Util {

	/** 外部存储根目录，未挂载时为 null */
	public static String getSDPath() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return null;
		return Environment.getExternalStorageDirectory().getPath();
	}

	private static TelephonyManager tm(Context ctx) {
		return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** SIM 卡序列号，无权限时为 "" */
	public static String getSimNumber(Context ctx) {
		// Only SecurityException is caught; the platform call itself may still return null.
		try {
			return tm(ctx).getSimSerialNumber();
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getIMEINumber(Context ctx) {
		try {
			return tm(ctx).getDeviceId();
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getIMSINumber(Context ctx) {
		try {
			return tm(ctx).getSubscriberId();
		} catch (SecurityException e) {
			return "";
		}
	}

	/** 本机号码，取不到时为 "" 或 null */
	public static String getPhoneNum(Context ctx) {
		try {
			return tm(ctx).getLine1Number();
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getMac(Context ctx) {
		try {
			// Any exception during the lookup returns "".
			return ((WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
					.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return "";
		}
	}

	/** 客户端版本号 versionCode */
	public static int getClientVersion(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// The loop ends when read returns -1 at end of stream; both streams stay open for the
		// caller to close.
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		out.flush();
	}

	public static int getSizeInBytes(Bitmap bitmap) {
		return bitmap.getByteCount();
	}

	public static boolean hasTable(SQLiteDatabase db, String table) {
		// COLLATE NOCASE matches the table name case-insensitively, and the name is bound as a
		// parameter; the finally block closes the cursor even if reading throws.
		Cursor c = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=? COLLATE NOCASE",
				new String[] { table });
		try {
			return c.moveToFirst() && c.getInt(0) > 0;
		} finally {
			c.close();
		}
	}

	/** 四舍五入保留两位小数 */
	public static double forShort(double d) {
		// Going through Double.toString rounds the printed decimal, so 2.675 becomes 2.68; new
		// BigDecimal(2.675) would see the binary value just below it and give 2.67.
		return new BigDecimal(Double.toString(d)).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/** 金额转中文大写，如 1005.05 → 壹仟零伍元零伍分 */
	public static String changeToBig(double value) {
		// Works on the absolute amount in whole cents; the sign is only added as a prefix.
		long v = Math.round(Math.abs(value) * 100);
		if (v == 0)
			return "零元整";
		String s = String.valueOf(v), u = "仟佰拾亿仟佰拾万仟佰拾元角分";
		// The unit string has 14 positions and is right-aligned to the digit count, so at most 14
		// cent digits fit; for 1005.05 the digits 100505 take the units 仟佰拾元角分.
		u = u.substring(u.length() - s.length());
		StringBuilder sb = new StringBuilder(value < 0 ? "负" : "");
		for (int i = 0; i < s.length(); i++)
			sb.append("零壹贰叁肆伍陆柒捌玖".charAt(s.charAt(i) - '0')).append(u.charAt(i));
		// The replacements tidy the zeros: 壹仟零佰零拾伍元零角伍分 becomes 壹仟零零伍元零角伍分, then 壹仟零伍元零角伍分, and 零角
		// turns into 零 for 壹仟零伍元零伍分; for 100 the chain ends 壹佰元零角零分 and then 壹佰元整.
		return sb.toString().replaceAll("零[仟佰拾]", "零").replaceAll("零+", "零")
				.replaceAll("零([亿万元])", "$1").replaceAll("亿万", "亿")
				.replaceAll("零角零分$", "整").replaceAll("零分$", "").replaceAll("零角", "零");
	}

	/** 把路径各段对齐，使 "msurvey" 位于下标 2，如 [, sdcard, msurvey, 登记号, 任务号, hesun, …] */
	public static String[] getPathInfo(String[] parts) {
		int i = 0;
		// If "msurvey" is missing, i ends at parts.length and the result is just two empty
		// strings.
		while (i < parts.length && !"msurvey".equals(parts[i]))
			i++;
		// Two empty slots are prepended to the tail from "msurvey" on, so it lands at index 2
		// wherever it appeared.
		String[] ret = new String[parts.length - i + 2];
		ret[0] = ret[1] = "";
		System.arraycopy(parts, i, ret, 2, parts.length - i);
		return ret;
	}
}
