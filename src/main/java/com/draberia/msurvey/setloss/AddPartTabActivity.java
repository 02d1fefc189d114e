/*
 * Builds a three-tab screen for choosing parts to add, with tabs for browsing by part group, by
 * collision mode and by keyword search. The assembly id and group are read once from the launching
 * intent and passed as the same two extras to each tab's child activity, which the TabHost runs as
 * that tab's content. Each tab gets its own CustTabIndicator with a label string and a shared
 * icon. Tabs appear in the order they are added.
 */
package com.draberia.msurvey.setloss;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseTabActivity;
import com.draberia.msurvey.widget.CustTabIndicator;

/**
 * 添加零件标签页
 */
public class AddPartTabActivity extends BaseTabActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab);

        // Both default to -1, which is what the tabs receive when there is no intent or the extras
        // are missing.
        long assId = -1;
        int group = -1;
        if (getIntent()!=null){
            assId = getIntent().getLongExtra("ASS_ID", assId);
            group = getIntent().getIntExtra("ASS_GROUP", group);
        }

        TabHost tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Resusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab
        CustTabIndicator cti;//自定义TabIndicator控件


//--------------------------------------------------------------------------------------------------------
        // 部位分类
        intent = new Intent().setClass(this, AddPartByGroupActivity.class);
        // Each tab intent must carry both extras, because each child activity is started
        // separately and gets only its own intent.
        intent.putExtra("ASS_ID", assId);
        intent.putExtra("ASS_GROUP", group);
        cti=new CustTabIndicator(this);
        cti.setLabel(R.string.addpart_group, R.drawable.ic_tab_survey);
        // The tag string only identifies the tab inside the TabHost; the visible label comes from
        // the indicator set next.
        spec = tabHost.newTabSpec("部位分类").setContent(intent);
        spec.setIndicator(cti);
        tabHost.addTab(spec);
//--------------------------------------------------------------------------------------------
        // 碰撞模式
        intent = new Intent().setClass(this, AddPartByCollsionActivity.class);
        intent.putExtra("ASS_ID", assId);
        intent.putExtra("ASS_GROUP", group);
        cti=new CustTabIndicator(this);
        cti.setLabel(R.string.addpart_collsion, R.drawable.ic_tab_survey);
        spec = tabHost.newTabSpec("碰撞模式").setContent(intent);
        spec.setIndicator(cti);
        tabHost.addTab(spec);
//--------------------------------------------------------------------------------------------
            // 精确查询
            intent = new Intent().setClass(this, AddPartByKeywordActivity.class);
            intent.putExtra("ASS_ID", assId);
            intent.putExtra("ASS_GROUP", group);
            cti=new CustTabIndicator(this);
            cti.setLabel(R.string.addpart_keyword, R.drawable.ic_tab_survey);
            spec = tabHost.newTabSpec("精确查询").setContent(intent);
            spec.setIndicator(cti);
            tabHost.addTab(spec);
    }
}
