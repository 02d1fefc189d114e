/*
 * Shows the static FAQ layout under a fixed title, with a back button as the only toolbar item.
 */
package com.draberia.msurvey;

import android.os.Bundle;

import com.draberia.msurvey.base.BaseActivity;

/**
 * 常见问题：只有标题和说明文字
 */
public class AllQuestionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allquestion);
		setTitle("常见问题");
		addBackToolBarItem();
	}
}
