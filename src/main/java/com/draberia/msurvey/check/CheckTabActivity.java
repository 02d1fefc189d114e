/*
 * Hosts a check task as four tabs: photos, case detail, losses and credential documents. Each tab
 * is its own activity and is given the ASS_ID, ASS_GROUP and ASS_TYPE extras from the launching
 * intent. The credential tab's indicator is animated only for group 1 when the global CheckInfo's
 * telOrNot is null or "1". A tab-change listener watches the loss tab. When Config.CHECK_LOSS is
 * set and the check has exactly one car and no property losses, that listener opens
 * CheckCarEditActivity directly.
 */
package com.draberia.msurvey.check;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.draberia.msurvey.PicCollectMainActivity;
import com.draberia.msurvey.PicCollectTabActivity;
import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseTabActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.Config;
import com.draberia.msurvey.util.Anim;
import com.draberia.msurvey.util.AnimUtil;
import com.draberia.msurvey.widget.CustTabIndicator;
import com.nineoldandroids.animation.ObjectAnimator;

public class CheckTabActivity extends BaseTabActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab);

		// Defaults used when no intent is present; -1 marks a missing id or group.
		long assId = -1;
		int assGroup = -1;
		String assType = "";
		int first = 0;

		if (getIntent() != null)
		{
			assId = getIntent().getLongExtra("ASS_ID", -1);
			assGroup = getIntent().getIntExtra("ASS_GROUP", -1);
			assType = getIntent().getStringExtra("ASS_TYPE");
			first = getIntent().getIntExtra("first", 0);
		}

		TabHost tabHost = getTabHost();
		
		// back and first are passed only to the photo tab; the other tabs get just the three ASS_
		// extras.
		int back = getIntent().getIntExtra("back", 0);
		Intent intent = new Intent().setClass(this, PicCollectMainActivity.class);
		intent.putExtra("back", back);
		intent.putExtra("ASS_ID", assId);
		intent.putExtra("ASS_GROUP", assGroup);
		intent.putExtra("ASS_TYPE", assType);
		intent.putExtra("first", first);
		CustTabIndicator indicatorView = new CustTabIndicator(this);
		indicatorView.setLabel(R.string.check_photo, R.drawable.ic_tab_photo);
		// Tab tags double as the ids the change listener compares, so 损失 must match the string
		// checked below.
		TabHost.TabSpec spec = tabHost.newTabSpec("拍照").setContent(intent);
		spec.setIndicator(indicatorView);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, CheckDetailActivity.class);
		intent.putExtra("ASS_ID", assId);
		intent.putExtra("ASS_GROUP", assGroup);
		intent.putExtra("ASS_TYPE", assType);
		CustTabIndicator detailIndicator = new CustTabIndicator(this);
		detailIndicator.setLabel(R.string.check_detail, R.drawable.ic_tab_checkdetail);
		spec = tabHost.newTabSpec("案情").setContent(intent);
		spec.setIndicator(detailIndicator);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, CheckLossActivity.class);
		intent.putExtra("ASS_ID", assId);
		intent.putExtra("ASS_GROUP", assGroup);
		intent.putExtra("ASS_TYPE", assType);
		CustTabIndicator lossIndicator = new CustTabIndicator(this);
		lossIndicator.setLabel(R.string.check_loss, R.drawable.ic_tab_checkloss);
		spec = tabHost.newTabSpec("损失").setContent(intent);
		spec.setIndicator(lossIndicator);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, PicCollectTabActivity.class);
		intent.putExtra("ASS_ID", assId);
		intent.putExtra("ASS_GROUP", assGroup);
		intent.putExtra("ASS_TYPE", assType);
		intent.putExtra("dingsun", 2);
		
		CustTabIndicator credIndicator;
		Anim isAnim = Anim.CLOSE;
		// The animated indicator is chosen only when assGroup is 1 and telOrNot is null or "1";
		// every other case gets a plain indicator.
		if (1 == assGroup)
		{
			if (((MSurvey) this.getApplication()).getGlobalCheckInfo().telOrNot == null
					|| "1".equals(((MSurvey) this.getApplication()).getGlobalCheckInfo().telOrNot))
			{
				isAnim = Anim.OPEN;
				ObjectAnimator animator = AnimUtil.getAnim();
				credIndicator = new CustTabIndicator(this, animator, isAnim);
			}
			else
			{
				credIndicator = new CustTabIndicator(this);
			}

		}
		else
		{
			credIndicator = new CustTabIndicator(this);
		}

		credIndicator.setLabel(R.string.check_cred_info, R.drawable.ic_tab_cred);
		spec = tabHost.newTabSpec("单证").setContent(intent);
		spec.setIndicator(credIndicator);
		tabHost.addTab(spec);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
			@Override
			public void onTabChanged(String tabId)
			{
				// The extras are read again from the activity's intent here, giving the same
				// values as in onCreate.
				if (tabId.equals("损失"))
				{
					long assId = -1;
					int assGroup = -1;
					String assType = "";
					int first = 0;

					if (getIntent() != null)
					{
						assId = getIntent().getLongExtra(
								"ASS_ID", -1);
						assGroup = getIntent().getIntExtra(
								"ASS_GROUP", -1);
						assType = getIntent().getStringExtra(
								"ASS_TYPE");
						first = getIntent().getIntExtra("first", 0);
					}
					CheckInfo mCheckInfo = ((MSurvey) CheckTabActivity.this
							.getApplication()).getGlobalCheckInfo();

					// 只有一辆车且无财产损失时直接进入车辆编辑
					if (Config.CHECK_LOSS)
					{
						// Exactly one car and zero property items skips the loss list. Because
						// this runs on each switch to the loss tab, coming back to it opens the
						// editor again.
						if (mCheckInfo.checkCarList.size() == 1
								&& mCheckInfo.chkPropList.size() == 0)
						{
							Intent intent = new Intent()
									.setClass(
											CheckTabActivity.this
													.getApplicationContext(),
											CheckCarEditActivity.class);
							intent.putExtra("ASS_ID", assId);
							intent.putExtra("ASS_GROUP",
									assGroup);
							intent.putExtra("ASS_TYPE", assType);
							startActivity(intent);
						}
					}

				}
			}

		});
	}
}
