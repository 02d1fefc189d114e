/*
 * Builds a two-tab screen for one assessment: the start screen and document photos. ASS_ID and
 * ASS_GROUP are forwarded to both tabs, and default to -1 when the incoming intent lacks them. The
 * photo tab also gets flag and dingsun set to 1. Its indicator is built with an animator and opens
 * when telOrNot is null or "1"; any other value closes it.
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

public class SetLossTabActivity extends BaseTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab);

        // These -1 defaults reach both tabs unchanged if the launching intent is missing.
        long assId = -1;
        int group = -1;
        if (getIntent() != null) {
            assId = getIntent().getLongExtra("ASS_ID", -1);
            group = getIntent().getIntExtra("ASS_GROUP", -1);
        }

        TabHost tabHost = getTabHost();

        Intent intent = new Intent().setClass(this, SetLossStartActivity.class);
        intent.putExtra("ASS_ID", assId);
        intent.putExtra("ASS_GROUP", group);

        CustTabIndicator indicatorView = new CustTabIndicator(this);
        indicatorView.setLabel(R.string.setloss, R.drawable.ic_tab_startloss);
        TabHost.TabSpec spec = tabHost.newTabSpec("开始定损").setContent(intent);
        spec.setIndicator(indicatorView);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, PicCollectTabActivity.class);
        intent.putExtra("ASS_ID", assId);
        intent.putExtra("ASS_GROUP", group);
        intent.putExtra("flag", 1);//定损报案单证拍照
        intent.putExtra("dingsun", 1);//定损报案单证拍照
        Anim anim = Anim.CLOSE;
        // A null telOrNot is treated the same as "1", so the indicator animation opens.
        if (((MSurvey) getApplication()).getGlobalCheckInfo().telOrNot == null || "1".equals(((MSurvey) getApplication()).getGlobalCheckInfo().telOrNot)) {
            anim = Anim.OPEN;
        }

        ObjectAnimator set = AnimUtil.getAnim();
        CustTabIndicator indicatorView1 = new CustTabIndicator(this, set, anim);
        indicatorView1.setLabel(R.string.check_cred, R.drawable.ic_tab_cred);
        spec = tabHost.newTabSpec("单证").setContent(intent);
        spec.setIndicator(indicatorView1);
        tabHost.addTab(spec);
    }

}
