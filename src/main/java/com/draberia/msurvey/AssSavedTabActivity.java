/*
 * Builds a two-tab screen in which each tab hosts AssignmentListActivity with the same state and
 * saved extras but a different group value: group 1 under the 查勘 tag and group 2 under 定损. An
 * optional int extra chooses which tab starts selected. A private helper can also wipe the
 * SimpleAssInfo table and refill it with forty sample rows split across the two groups.
 */
package com.draberia.msurvey;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.TabHost;

import com.draberia.msurvey.base.BaseTabActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.SimpleAssInfo;
import com.draberia.msurvey.widget.CustTabIndicator;

public class AssSavedTabActivity extends BaseTabActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tab);

        TabHost host = getTabHost();
        Intent intent;

        // 查勘
        intent = new Intent().setClass(this, AssignmentListActivity.class);
        // These three extras go to the list activity, and only ASS_GROUP differs between the tabs:
        // 1 here and 2 below.
        intent.putExtra("ASS_STATE", 1);
        intent.putExtra("ASS_GROUP", 1);
        intent.putExtra("ASS_SAVED", 1);

        CustTabIndicator tabIndicator = new CustTabIndicator(this);
        tabIndicator.setLabel(R.string.newass_survey,
                R.drawable.ic_tab_survey);

        TabHost.TabSpec spec = host.newTabSpec("查勘")
                .setContent(intent);
        spec.setIndicator(tabIndicator);
        host.addTab(spec);

        // 定损
        intent = new Intent().setClass(this, AssignmentListActivity.class);
        intent.putExtra("ASS_STATE", 1);
        intent.putExtra("ASS_GROUP", 2);
        intent.putExtra("ASS_SAVED", 1);

        tabIndicator = new CustTabIndicator(this);
        tabIndicator.setLabel(R.string.newass_setloss,
                R.drawable.ic_tab_setloss);

        spec = host.newTabSpec("定损").setContent(intent);
        spec.setIndicator(tabIndicator);
        host.addTab(spec);
        // Tabs are indexed in the order they were added, so only 0 or 1 is accepted. A missing
        // extra (-1) or any other value leaves the first tab selected.
        if (getIntent() != null) {
            int index = getIntent().getIntExtra("index", -1);
            if (index != -1 && index < 2 && index >= 0) {
                getTabHost().setCurrentTab(index);
            }
        }
    }

    /**
     * Deletes every stored SimpleAssInfo row first, so repeated runs do not pile up. It then saves
     * twenty group 1 rows and twenty group 2 rows, each group using ids 0 to 19.
     */
    private void insertTestData() {
        SQLiteDatabase database =
                ((MSurvey) getApplication()).getDBHelper().getWritableDatabase();

        SimpleAssInfo simpleAssInfo = new SimpleAssInfo();
        simpleAssInfo.deleteAll(database);
        for (int i = 0; i < 20; i++) {
            SimpleAssInfo data = new SimpleAssInfo();
            data._id = i;
            data._lflag = "S";
            data._lossItemName = "标的"; //名称
            data._group = 1; // 任务归属
            data._state = 1;
            data._licenseNo = "京A201010_" + i; // 号牌号码
            // Cycles through 1, 2 and 3; for i = 7, 7 % 3 + 1 gives 2. Row times are spaced one
            // second apart.
            data._callState = i % 3 + 1;
            data._time = System.currentTimeMillis() + i * 1000;
            data._userId = ((MSurvey) getApplication()).getUserId_2();
            data.saveToDB(database);
        }

        // 定损的
        for (int i = 0; i < 20; i++) {
            SimpleAssInfo data = new SimpleAssInfo();
            data._id = i;
            data._lossItemName = "标的";
            data._group = 2; // 任务归属
            data._setlossType = 2;
            // Row 5 is the only exception in the group 2 batch, with set-loss type 1 and check id
            // 19; the other rows get type 2 and check id i + 1.
            if (i == 5) {
                data._setlossType = 1;
            }
            data._lflag = "S";
            data._state = 1;
            data._licenseNo = "京A201010_" + i; // 号牌号码
            data._callState = i % 3 + 1;

            data._checkId = i + 1;
            data._time = System.currentTimeMillis() + i * 1000;
            if (i == 5) {
                data._checkId = 19L;
            }
            data.saveToDB(database);
        }
    }
}
