/*
 * Copies error lines from the device log into msurvey/log.txt on a background thread. run first
 * appends a banner with the start time. It then reads the output of "logcat -d", which dumps the
 * current buffer and exits, and appends only lines starting with "E/". stop sets a volatile flag
 * that the read loop checks.
 */
package com.draberia.msurvey.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogPrinter implements Runnable {
	private volatile boolean stopFlag = false;

	public LogPrinter() {
	}

	public void start() {
		new Thread(this).start();
	}

	public void stop() {
		stopFlag = true;
	}

	public void run() {
		File f = new File(Util.getSDPath() + "/msurvey/log.txt");
		FileOutputStream outputStream = null;
		Process mLogcatProc = null;
		BufferedReader reader = null;
		byte[] separation = System.getProperty("line.separator").getBytes();
		try {
			Date date = new Date();
			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String example = "\n-----------------\n-----------------\n-----------------start app at "
					+ df.format(date);
			// Opened in append mode, so each run adds to the existing file.
			outputStream = new FileOutputStream(f, true);
			outputStream.write(example.getBytes());
			outputStream.write(separation);

			// 启动一个执行logcat的java进程并且持有它的引用,利用它我们得到返回的结果
			mLogcatProc = Runtime.getRuntime().exec(
					new String[] { "logcat", "-d" });
			// 得到Input Stream从我们输入数据
			reader = new BufferedReader(new InputStreamReader(
					mLogcatProc.getInputStream()));

			if (Util.getSDPath() == null) {
				return;
			}

			String line = null;
			// The flag is checked only between lines, so stop takes effect after the current
			// readLine returns.
			while (!stopFlag) {
				line = reader.readLine();
				if (line == null) {
					// 已读到末尾
					break;
				} else if (line.startsWith("E/")) {
					outputStream.write(line.getBytes());
					outputStream.write(separation);
					outputStream.flush();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each resource is released independently, in reverse order of creation, and close
			// failures are ignored.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
			if (mLogcatProc != null) {
				mLogcatProc.destroy();
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
