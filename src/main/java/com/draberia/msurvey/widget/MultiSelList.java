/*
 * A list of dictionary entries in single or multiple choice whose checked rows are written and
 * read as comma-separated codes or texts. An optional rule limits which codes may be checked: a
 * click on a disallowed row is undone with a toast, and setCodes skips disallowed codes. Codes and
 * texts are parallel arrays from the dictionary, indexed by list position.
 */
package com.draberia.msurvey.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.Dic;

import java.util.Arrays;

/**
 * 对话框里的字典选择列表（单选或多选），代码和文字都以逗号分隔
 */
public class MultiSelList extends ListView {
	private String[] mCodes;
	private String[] mTexts;
	private int mInfo;
	/** 允许勾选的代码（逗号分隔），为空时都允许 */
	private String mRule;
	private MSurvey mApp;

	public MultiSelList(Context context, Dic dic, boolean single, int info) {
		super(context);
		mCodes = dic.getCodeArray();
		mTexts = dic.getTextArray();
		mInfo = info;
		// This constructor takes the application object from the context; the six-argument one
		// replaces it with the one passed in.
		mApp = (MSurvey) context.getApplicationContext();
		setChoiceMode(single ? CHOICE_MODE_SINGLE : CHOICE_MODE_MULTIPLE);
		setAdapter(new ArrayAdapter<String>(context, single ? android.R.layout.simple_list_item_single_choice
				: android.R.layout.simple_list_item_multiple_choice, mTexts));
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView updates the check state before calling this listener, so isItemChecked
				// already shows the new state; only a fresh check of a disallowed code is
				// reverted, and in single mode that leaves no row checked.
				if (isItemChecked(position) && !allowed(mCodes[position])) {
					setItemChecked(position, false);
					mApp.showToast("该险别不属于保单承保险别！", Toast.LENGTH_SHORT);
				}
			}
		});
	}

	public MultiSelList(Context context, Dic dic, boolean single, int info, String rule, MSurvey app) {
		this(context, dic, single, info);
		mRule = rule;
		mApp = app;
	}

	public void setRule(String rule) {
		mRule = rule;
	}

	private boolean allowed(String code) {
		return mRule == null || mRule.length() == 0 || contains(mRule, code);
	}

	private static boolean contains(String codes, String code) {
		// Matching is on whole comma-separated entries: "01,03" contains "03" but not "3"; null
		// codes never match.
		return codes != null && Arrays.asList(codes.split(",")).contains(code);
	}

	/** 勾选 codes 中（且规则允许）的项，可以改选 */
	public void setCodes(String codes) {
		// Re-enabling undoes a lock left by setCodesDHB before the new selection is applied.
		setEnabled(true);
		clearChoices();
		for (int i = 0; i < mCodes.length; i++) {
			if (contains(codes, mCodes[i]) && allowed(mCodes[i])) {
				setItemChecked(i, true);
			}
		}
	}

	/** 勾选 codes 并锁定，不能改选 */
	public void setCodesDHB(String codes) {
		setCodes(codes);
		setEnabled(false);
	}

	public void setCode(String codes) {
		setCodes(codes);
	}

	public String getCodes() {
		return join(mCodes);
	}

	public String getTexts() {
		return join(mTexts);
	}

	public String getCode() {
		return getCodes();
	}

	public CharSequence getText() {
		return getTexts();
	}

	/** 创建时传入的标记 */
	public int getInfo() {
		return mInfo;
	}

	private String join(String[] values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (isItemChecked(i)) {
				// Output follows list order, not the order codes were given: with codes A, B, C
				// and rows 0 and 2 checked the result is "A,C"; nothing checked gives "".
				sb.append(sb.length() == 0 ? "" : ",").append(values[i]);
			}
		}
		return sb.toString();
	}
}
