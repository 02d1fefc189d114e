/*
 * Shows the static loss-adjustment layout with its title and a back button in the toolbar.
 */
package com.draberia.msurvey;

import android.os.Bundle;

import com.draberia.msurvey.base.BaseActivity;

/**
 * 理算定损：只有标题和说明文字
 */
public class BillActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill);
		setTitle("理算定损");
		addBackToolBarItem();
	}
}
