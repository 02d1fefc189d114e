/*
 * Hosts two tabs for one assignment: a start-set-loss tab backed by SetLossStartActivity and a
 * credential tab backed by PicCollectTabActivity. The ASS_ID and ASS_GROUP extras from the
 * launching intent are read once and forwarded unchanged to both tab intents, so both child
 * activities work on the same assignment. The credential tab also gets flag and firstPic extras,
 * and its indicator gets an animator.
 */
package com.draberia.msurvey.setloss;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.draberia.msurvey.PicCollectTabActivity;
import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseTabActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.util.Anim;
import com.draberia.msurvey.util.AnimUtil;
import com.draberia.msurvey.widget.CustTabIndicator;
import com.nineoldandroids.animation.ObjectAnimator;

public class PrinterTabActivity extends BaseTabActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tab);

        // -1 is kept for both values when there is no intent, and getLongExtra/getIntExtra also
        // return -1 when the extra is absent.
        long assId = -1;
        int group = -1;

        if (getIntent() != null)
        {
            assId = getIntent().getLongExtra("ASS_ID", -1);
            group = getIntent().getIntExtra("ASS_GROUP",-1);
        }

        TabHost tabHost = getTabHost();
        CustTabIndicator indicatorView;
        Intent intent;
        TabHost.TabSpec spec;

        intent = new Intent().setClass(PrinterTabActivity.this,
                SetLossStartActivity.class);

        intent.putExtra("ASS_ID", assId);
        intent.putExtra("ASS_GROUP", group);

        // 开始定损
        indicatorView = new CustTabIndicator(this);
        indicatorView.setLabel(R.string.setloss,R.drawable.ic_tab_startloss);
        spec = tabHost.newTabSpec("开始定损").setContent(intent);
        spec.setIndicator(indicatorView);
        tabHost.addTab(spec);

        // A fresh Intent is built for the second tab, so the extras below do not touch the one the
        // first spec holds.
        intent = new Intent().setClass(PrinterTabActivity.this,
                PicCollectTabActivity.class);

        intent.putExtra("ASS_ID", assId);
        intent.putExtra("ASS_GROUP", group);
        intent.putExtra("flag", 1);
        intent.putExtra("firstPic", 1);

        // the credential tab is animated unless telOrNot is set to something other than "1"
        Anim a = Anim.CLOSE;
        if(((MSurvey)getApplication()).getGlobalCheckInfo().telOrNot==null||((MSurvey)getApplication()).getGlobalCheckInfo().telOrNot.equals("1"))
        {
            a = Anim.OPEN;
        }

        // Unlike the first tab's indicator, this one gets the AnimUtil animator together with the
        // OPEN or CLOSE choice made above.
        ObjectAnimator set = AnimUtil.getAnim();
        indicatorView = new CustTabIndicator(this, set, a);
        indicatorView.setLabel(R.string.check_cred, R.drawable.ic_tab_cred);
        spec = tabHost.newTabSpec("单证").setContent(intent);
        spec.setIndicator(indicatorView);
        tabHost.addTab(spec);
    }
}
