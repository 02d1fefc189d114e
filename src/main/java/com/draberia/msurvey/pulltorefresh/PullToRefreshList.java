/*
 * Supplies a plain ListView as the refreshable child, built only from the passed context because
 * the base constructor calls this method.
 */
package com.draberia.msurvey.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可刷新的 ListView
 */
public class PullToRefreshList extends PullToRefreshBase<ListView> {

	public PullToRefreshList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}
}
