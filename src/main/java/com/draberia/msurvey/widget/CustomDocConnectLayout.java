/*
 * Lays out an insured person's card: an info line on top, then label/value rows for phone, name,
 * sex, ethnicity, address, ID number, issuing authority and validity dates. The phone row is an
 * EditText, the others read-only text views filled by setters or XML attributes. Phone edits reach
 * the hosting activity's onDo only while setE(true) is in force, so setPhone calls made before
 * that are not reported.
 */
package com.draberia.msurvey.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;

/**
 * 被保险人信息卡片：险种保单号、电话（可编辑时能改）和证件信息。
 * setE(true) 之后改电话会调用所在界面的 onDo()
 */
public class CustomDocConnectLayout extends LinearLayout {
	private boolean mE;
	private TextView mInfo, mName, mSex, mNation, mAddres, mIdnumber, mGovement, mStartTime, mEndTime;
	private EditText mPhone;

	/**
	 * @param editable 电话是否可编辑
	 * @param flag 1 时电话为必填，显示提示
	 */
	public CustomDocConnectLayout(Context context, boolean editable, int flag) {
		super(context);
		// init must run before any setter, since it creates every view the setters write to.
		init(editable, flag);
	}

	/** 布局中使用，各项取自 connect_custom 属性 */
	public CustomDocConnectLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Built from XML, the phone is not editable and has no hint; the attribute values are then
		// copied into the rows.
		init(false, -1);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.connect_custom);
		setTextInfo(a.getString(R.styleable.connect_custom_risk));
		setName(a.getString(R.styleable.connect_custom_name));
		setSex(a.getString(R.styleable.connect_custom_sex));
		setNation(a.getString(R.styleable.connect_custom_ethnic));
		setAddres(a.getString(R.styleable.connect_custom_addres));
		setIdnumber(a.getString(R.styleable.connect_custom_cardId));
		setGovement(a.getString(R.styleable.connect_custom_issuingauthority));
		setStartTime(a.getString(R.styleable.connect_custom_startTime));
		setEndTime(a.getString(R.styleable.connect_custom_endTime));
		// recycle returns the TypedArray to the system, and it must not be read afterwards.
		a.recycle();
	}

	private void init(boolean editable, int flag) {
		setOrientation(VERTICAL);
		mInfo = new TextView(getContext());
		addView(mInfo);
		mPhone = new EditText(getContext());
		mPhone.setInputType(InputType.TYPE_CLASS_PHONE);
		// A disabled field still fires its text watcher when the text is set in code.
		mPhone.setEnabled(editable);
		if (flag == 1) {
			mPhone.setHint("请输入电话号码");
		}
		mPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The cast requires the context to be a BaseActivity whenever mE is true; mE stays
				// false until setE(true).
				if (mE) {
					((BaseActivity) getContext()).onDo();
				}
			}
		});
		// Rows appear in the order of these calls, below mInfo, which was added first.
		addRow("电话：", mPhone);
		mName = addRow("姓名：", new TextView(getContext()));
		mSex = addRow("性别：", new TextView(getContext()));
		mNation = addRow("民族：", new TextView(getContext()));
		mAddres = addRow("住址：", new TextView(getContext()));
		mIdnumber = addRow("身份证号：", new TextView(getContext()));
		mGovement = addRow("签发机关：", new TextView(getContext()));
		mStartTime = addRow("有效期起：", new TextView(getContext()));
		mEndTime = addRow("有效期止：", new TextView(getContext()));
	}

	private TextView addRow(String label, TextView value) {
		LinearLayout row = new LinearLayout(getContext());
		TextView tv = new TextView(getContext());
		tv.setText(label);
		row.addView(tv);
		// The value view gets zero width and weight 1 so it fills what the label leaves; it is
		// returned so init can keep a reference to it.
		row.addView(value, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(row);
		return value;
	}

	/** 是否把电话的修改通知界面 */
	public void setE(boolean e) {
		// Because setPhone also triggers the watcher, loading data before calling setE(true)
		// avoids an onDo that no user edit caused.
		mE = e;
	}

	public void setTextInfo(String text) {
		mInfo.setText(text);
	}

	public void setPhone(String phone) {
		mPhone.setText(phone);
	}

	public String getPhone() {
		// Returns the current text, including any edits by the user.
		return mPhone.getText().toString();
	}

	public void setName(String name) {
		mName.setText(name);
	}

	public void setSex(String sex) {
		mSex.setText(sex);
	}

	public void setNation(String nation) {
		mNation.setText(nation);
	}

	public void setAddres(String addres) {
		mAddres.setText(addres);
	}

	public void setIdnumber(String idnumber) {
		mIdnumber.setText(idnumber);
	}

	public void setGovement(String govement) {
		mGovement.setText(govement);
	}

	public void setStartTime(String startTime) {
		mStartTime.setText(startTime);
	}

	public void setEndTime(String endTime) {
		mEndTime.setText(endTime);
	}
}
