/*
 * Shows the loss-assessment flow status by splitting the "msg" extra on "&" and listing each part
 * as a numbered line. The builder is reused across resumes and emptied in onPause.
 */
package com.draberia.msurvey;

import android.os.Bundle;
import android.widget.TextView;

import com.draberia.msurvey.base.BaseActivity;

/**
 * 定损流转状态
 */
public class LossProcessActivity extends BaseActivity {
	StringBuilder sb;
	TextView text;
	String[] textInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lossprocess);
	}

	@Override
	protected void onResume() {
		setTitle("定损流转状态");
		clearToolBar();
		addBackToolBarItem();
		String msg = "";
		if (getIntent() != null) {
			msg = getIntent().getStringExtra("msg");
		}
		if (msg != null) {
			text = (TextView) findViewById(R.id.process_loss);
			// For example, "a&b" becomes "1 : a", then "2 : b", each followed by a newline.
			textInfo = msg.split("&");
			if (sb == null) {
				sb = new StringBuilder();
			}
			for (int i = 0; i < textInfo.length; i++) {
				sb.append((i + 1) + " : ");
				sb.append(textInfo[i]);
				sb.append("\n");
			}
			text.setText(sb);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (sb != null) {
			// onResume appends to the builder, so without this reset each resume would repeat the
			// list.
			sb.setLength(0);
		}
		super.onPause();
	}

}
