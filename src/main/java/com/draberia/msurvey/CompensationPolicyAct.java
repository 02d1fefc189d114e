package com.draberia.msurvey;

import android.os.Bundle;
import android.widget.TextView;

import com.draberia.msurvey.base.BaseActivity;

/**
 * 赔付政策：只有标题和说明文字（布局 compensation_policy 是 DetailChangeActivity 的列表）
 */
public class CompensationPolicyAct extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setPadding(20, 20, 20, 20);
		tv.setText("赔付政策：车险案件的赔付政策说明。");
		setContentView(tv);
		setTitle("赔付政策");
		addBackToolBarItem();
	}
}
