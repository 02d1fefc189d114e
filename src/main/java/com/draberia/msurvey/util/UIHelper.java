/*
 * Static helpers that read numbers from text views, test text length and fill spinners from a
 * dictionary.
 */
package com.draberia.msurvey.util;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.draberia.msurvey.R;
import com.draberia.msurvey.data.Dic;

public class UIHelper {

	/** 文本转整数，空或非数字时为 0 */
	public static int getInt(String s) {
		try {
			// Any failure, including a null string, yields 0: " 42 " gives 42, while "4.2" and ""
			// give 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static int getInt(TextView v) {
		return getInt(v.getText().toString());
	}

	/** 文本转小数，空或非数字时为 0 */
	public static double getDouble(String s) {
		try {
			// Forms like "1e3" parse to 1000.0; anything unparsable, or null, gives 0.
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static double getDouble(TextView v) {
		return getDouble(v.getText().toString());
	}

	/** 输入框文字长度是否为 sizes 之一 */
	public static boolean getTextSize(int[] sizes, TextView v) {
		// An empty sizes array always returns false.
		for (int size : sizes) {
			if (v.length() == size)
				return true;
		}
		return false;
	}

	/** 用字典的文字列表填充下拉框 */
	public static void setDic(Context ctx, Spinner spn, Dic dic) {
		// Spinner positions match the order of the dictionary's text array.
		spn.setAdapter(new ArrayAdapter<String>(ctx, R.layout.simple_spinner_item, dic.getTextArray()));
	}
}
