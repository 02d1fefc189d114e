/*
 * Shows the test layout, fills the @ViewInit-annotated field through ViewUtilx, then passes a
 * fixed name string to the bound CustomDocConnectLayout.
 */
package com.draberia.msurvey.test;

import android.os.Bundle;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.widget.CustomDocConnectLayout;
import com.lianzhan.viewinit.ViewUtilx;
import com.lianzhan.viewinit.ann.ViewInit;

public class TestActivity extends BaseActivity{
	@ViewInit(id =R.id.lin)
	private CustomDocConnectLayout layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.test);
		
        
		try {
			// Fills the annotated field from the view with the given id. Any failure is only
			// printed, and execution still goes on to setName.
			ViewUtilx.init(this);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		
		
		layout.setName("张三");
	}
}
