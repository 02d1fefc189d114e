/*
 * Caps the character count of an edit field after each change by deleting the excess and showing a
 * toast through the application object.
 */
package com.draberia.msurvey.util;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.draberia.msurvey.base.MSurvey;

/**
 * 限制输入长度，超出的字符被删掉并提示
 */
public class EditTextMaxLengthWatcher implements TextWatcher {
	private int maxLen;
	private EditText editText;
	private boolean intPart;
	private MSurvey app;

	/**
	 * @param intPart true 时只限制小数点前的位数（比例等小数输入）
	 */
	public EditTextMaxLengthWatcher(int maxLen, EditText editText, boolean intPart,
			Activity activity, MSurvey app) {
		this.maxLen = maxLen;
		this.editText = editText;
		this.intPart = intPart;
		this.app = app;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		int dot = s.toString().indexOf('.');
		// With intPart only the text before the first dot counts: for maxLen 3, "1234.5" gives len
		// 4, so delete(3, 4) removes the fourth integer digit and leaves "123.5"; without a dot
		// the whole length counts.
		int len = intPart && dot >= 0 ? dot : s.length();
		if (len > maxLen) {
			// Deleting re-enters afterTextChanged, but the counted part is then exactly maxLen
			// long, so the second pass changes nothing.
			s.delete(maxLen, len);
			editText.setSelection(maxLen);
			app.showToast("最多只能输入" + maxLen + "位", Toast.LENGTH_SHORT);
		}
	}
}
