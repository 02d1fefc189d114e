/*
 * Hosts four tabs: summary, policy, report and damage history. Each tab embeds its own activity
 * and gets the same task id, group and type extras copied from the intent that started this
 * screen. Tabs appear in the order they are added, so the summary tab comes first and is the one
 * shown on open.
 */
package com.draberia.msurvey.assinfo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseTabActivity;
import com.draberia.msurvey.widget.CustTabIndicator;

public class AssInfoTabActivity extends BaseTabActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tab);

        // Defaults of -1, -1 and "" apply only when there is no intent. If the intent lacks
        // ASS_TYPE, getStringExtra returns null and null is passed on.
        long assId = -1;
        int assGroup = -1;
        String assType = "";
        if (getIntent() != null) {
            assId = getIntent().getLongExtra("ASS_ID", -1);
            assGroup = getIntent().getIntExtra("ASS_GROUP", -1);
            assType = getIntent().getStringExtra("ASS_TYPE");
        }

        // 获取唯一的TabHost
        TabHost tabHost = getTabHost();

        // The tab's content is an intent, so TabHost starts AssSummaryActivity inside the tab
        // rather than inflating a view.
        Intent i1 = new Intent().setClass(this, AssSummaryActivity.class);
        i1.putExtra("ASS_ID", assId);
        i1.putExtra("ASS_GROUP", assGroup);
        i1.putExtra("ASS_TYPE", assType);
        CustTabIndicator ti1 = new CustTabIndicator(this);
        ti1.setLabel(R.string.assinfo_summary, R.drawable.ic_tab_assinfo);
        // The Chinese tag identifies the tab within the TabHost; the visible label and icon come
        // from the custom indicator instead.
        TabHost.TabSpec ts = tabHost.newTabSpec("信息").setContent(i1);
        ts.setIndicator(ti1);
        tabHost.addTab(ts);

        Intent i2 = new Intent().setClass(this, PolicyInfoActivity.class);
        i2.putExtra("ASS_ID", assId);
        i2.putExtra("ASS_GROUP", assGroup);
        i2.putExtra("ASS_TYPE", assType);
        CustTabIndicator ti2 = new CustTabIndicator(this);
        ti2.setLabel(R.string.assinfo_insurance, R.drawable.ic_tab_policy);
        ts = tabHost.newTabSpec("保单").setContent(i2);
        ts.setIndicator(ti2);
        tabHost.addTab(ts);

        Intent i3 = new Intent().setClass(this, RegistInfoActivity.class);
        i3.putExtra("ASS_ID", assId);
        i3.putExtra("ASS_GROUP", assGroup);
        i3.putExtra("ASS_TYPE", assType);
        CustTabIndicator ti3 = new CustTabIndicator(this);
        ti3.setLabel(R.string.assinfo_regist, R.drawable.ic_tab_regist);
        ts = tabHost.newTabSpec("报案").setContent(i3);
        ts.setIndicator(ti3);
        tabHost.addTab(ts);

        Intent i4 = new Intent().setClass(this, DamageHistoryActivity.class);
        i4.putExtra("ASS_ID", assId);
        i4.putExtra("ASS_GROUP", assGroup);
        i4.putExtra("ASS_TYPE", assType);
        CustTabIndicator ti4 = new CustTabIndicator(this);
        ti4.setLabel(R.string.assinfo_history, R.drawable.ic_tab_damagehistory);
        ts = tabHost.newTabSpec("历史").setContent(i4);
        ts.setIndicator(ti4);
        tabHost.addTab(ts);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
