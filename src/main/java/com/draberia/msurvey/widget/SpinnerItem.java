/*
 * A form row pairing a label with a spinner of dictionary entries. The spinner shows texts looked
 * up in the dictionary while a parallel mCodes array holds the codes by position, so selecting and
 * reading are done in codes. A row can be chained to a parent row so that its choices follow the
 * parent's selected code.
 */
package com.draberia.msurvey.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.draberia.msurvey.data.Dic;

import java.util.Map;

/**
 * 表单的一行：标题 + 字典下拉框。必填项标题为红色
 */
public class SpinnerItem extends LinearLayout {
	private TextView mLabel;
	private Spinner mSpinner;
	private Dic mDic;
	/**
	 * Starts empty so getCode and setCode work before any dictionary is set.
	 */
	private String[] mCodes = new String[0];

	public SpinnerItem(Context context, boolean notNull) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		mLabel = new TextView(context);
		mLabel.setTextColor(notNull ? Color.RED : Color.BLACK);
		addView(mLabel);
		mSpinner = new Spinner(context);
		addView(mSpinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setText(CharSequence text) {
		mLabel.setText(text);
	}

	/** 下拉框列出字典的全部项 */
	public void setDic(Dic dic) {
		mDic = dic;
		fill(dic.getCodeArray());
	}

	/**
	 * 级联：只列出 map 中 parent 当前代码对应的字典项，parent 改选时重新列出
	 */
	public void setDic(final SpinnerItem parent, Dic dic, final Map<String, String[]> map) {
		mDic = dic;
		// A parent code with no map entry yields an empty list.
		fill(map.get(parent.getCode()));
		// A spinner holds one selection listener, so this replaces any listener already on the
		// parent and a parent can drive only one child.
		parent.mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> p, View view, int position, long id) {
				fill(map.get(parent.getCode()));
			}

			@Override
			public void onNothingSelected(AdapterView<?> p) {
			}
		});
	}

	/** 换成 codes 各项，原选中的代码仍在时保持选中 */
	private void fill(String[] codes) {
		// The old code is read before mCodes changes: if it was "B" and the new codes are A and B,
		// setCode picks position 1; if it is gone, the first item is selected.
		String old = getCode();
		mCodes = codes == null ? new String[0] : codes;
		String[] texts = new String[mCodes.length];
		for (int i = 0; i < mCodes.length; i++) {
			texts[i] = mDic.get(mCodes[i]);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_spinner_item, texts);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
		setCode(old);
	}

	/** 选中代码 code，没有该代码时选第一项 */
	public SpinnerItem setCode(String code) {
		int pos = 0;
		for (int i = 0; i < mCodes.length; i++) {
			if (mCodes[i].equals(code)) {
				pos = i;
				break;
			}
		}
		mSpinner.setSelection(pos);
		return this;
	}

	/** code 为空时选默认代码 def */
	public SpinnerItem setCodes(String code, String def) {
		// null or "" picks def, which in turn falls back to the first item when it is not in the
		// list.
		return setCode(code == null || code.length() == 0 ? def : code);
	}

	/** 选中项的代码，没有选中项时为 "" */
	public String getCode() {
		int pos = mSpinner.getSelectedItemPosition();
		// With no adapter or an empty list the position is -1, giving "".
		return pos < 0 ? "" : mCodes[pos];
	}

	/** 选中项的文字 */
	public String getVaule() {
		// Returns null when nothing is selected.
		return (String) mSpinner.getSelectedItem();
	}

	/** 下拉框是否可选 */
	public void setEditable(boolean editable) {
		mSpinner.setEnabled(editable);
	}

	public Spinner getSpinner() {
		return mSpinner;
	}
}
