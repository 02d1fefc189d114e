/*
 * Converts between date strings, epoch seconds and epoch milliseconds using the default time zone.
 * Failures are logged and returned as 0, as the input unchanged, or as fixed strings, never
 * thrown.
 */
package com.draberia.msurvey.util;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间类工具
 *
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtil {
	/**
	 * 根据时间转换成秒
	 * 
	 * @param expireDate
	 * @return 秒
	 */
	public static long getSecondsFromDate(String expireDate) {
		long time = 0;
		// A null input returns 0, and so does an unparseable string, through the null date below.
		if (expireDate == null || expireDate.trim().equals(" ")) {
			return time;
		}
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			String inputDate = expireDate + "";
			Date date = null;
			try {
				date = sdf.parse(inputDate);
			} catch (final ParseException e) {
				e.printStackTrace();
			}
			if (date != null) {
				// Milliseconds to whole seconds: midnight of the parsed day in the local zone.
				time = date.getTime() / 1000;
			}
		} catch (final android.net.ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * 从秒数转换到日期
	 * 
	 * @param seconds
	 * @return
	 */
	public static String getDateFromSeconds(String seconds) {
		if (seconds == null) {
			return " ";
		}
		final Date date = new Date();
		try {
			// Input seconds are scaled to milliseconds. A non-numeric string returns the message
			// text below instead of a date.
			date.setTime(Long.parseLong(seconds) * 1000);

		} catch (final NumberFormatException nfe) {
			nfe.printStackTrace();
			return "Input   string: " + seconds + "   not   correct,   eg:2007-01-31 ";
		}
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		seconds = sdf.format(date);
		return seconds;
	}
	
	/**
	 *修改时间格式,去掉秒后类似毫秒的格式 
	 * @return 时间
	 */
	public static String compare_Date(String DATE1) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Only strings containing '.' are reparsed. For example, a value ending 12:30:45.678 comes
        // back ending 12:30:45; anything else is returned unchanged.
        if (DATE1.contains("."))
        {
            try {
                Date dt1 = df.parse(DATE1);
                DATE1 = df1.format(dt1);
            } catch (Exception exception) {
            	exception.printStackTrace();
            }
        }
        return DATE1;
    }
	
	/**
	 * 时间戳转换成日期的方法
	 * @param lStr
	 * @return
	 */
	public static String getDate(long lStr) {
		String str = "";
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
        // Zero is treated as no time and gives "". Other values are epoch milliseconds, which
        // DateFormat.format accepts as a Number.
        if (0 != lStr){
        	try {
        		return df.format(lStr);
        	} catch (Exception e) {
        		return str;
        	}
        }else{
        	return str;
        }	
	}

}
