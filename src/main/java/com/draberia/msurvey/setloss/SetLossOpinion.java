/*
 * Collects a damage-assessment opinion, an agree or disagree choice plus free text, and submits it
 * through the toolbar's submit item. The choice is tracked as the checked radio button's label,
 * and check requires text only when the choice is disagree.
 */
package com.draberia.msurvey.setloss;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;

public class SetLossOpinion extends BaseActivity {
	private RadioGroup radiogroup_Button;
	private RadioButton radioButton_Yes;
	private RadioButton radioButton_No;
	private EditText ids_edittext_Opinion;
	/**
	 * Defaults to the agree label, so submitting without touching the radio group sends agree.
	 */
	private String radioButton_Text = "同意";
	private RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int radioButtonId = group.getCheckedRadioButtonId();
			RadioButton rb = (RadioButton) SetLossOpinion.this.findViewById(radioButtonId);
			// Stores the label text itself, which check compares against the disagree label.
			radioButton_Text = rb.getText().toString();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.setloss_opinion);
		setTitle("定损意见");
		addToolBarItem(R.id.ids_opinion, "提交");
		addBackToolBarItem();
		radiogroup_Button = (RadioGroup) findViewById(R.id.ids_radiogroup_button);
		radiogroup_Button.setOnCheckedChangeListener(changeListener);
		ids_edittext_Opinion = (EditText)findViewById(R.id.ids_edittext_opinion);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ids_opinion:
			if(check()){
				// The submitted string is the choice label, a comma, then the typed text.
				String info = radioButton_Text +","+ids_edittext_Opinion.getText();
				String flag = "0";
				if(getIntent() != null){
					// The default "0" is kept only when there is no intent.
					flag = getIntent().getStringExtra("flag");
				}
				submitMessage(info, flag);
			}
			break;
		}
		// Passed on so the base class handles other toolbar items such as back.
		super.onClick(v);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	private boolean check(){
		boolean b = false;
		// Only a disagree choice requires non-empty text; agree may be submitted with an empty
		// opinion.
		if("不同意".equals(radioButton_Text)){
			if(ids_edittext_Opinion.length() == 0){
				showToast("定损意见不能为空！",Toast.LENGTH_SHORT);
				return b;
			}
		}
		b = true;
		return b;
	}
}
