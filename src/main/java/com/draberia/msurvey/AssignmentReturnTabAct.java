/*
 * Builds a two-tab screen in which each tab hosts AssignmentListActivity, differing only in the
 * ASS_GROUP extra (1 for the survey tab, 2 for the loss-assessment tab). Both tabs share ASS_STATE
 * 2 and ASS_SAVED -1. Private helpers also write sample rows through the application's writable
 * database: assignment rows in both groups, check records with policies and a car entry, one
 * loss-assessment car record and one property record. insertTestData drives the other helpers, and
 * the ids it hands them line up with the check ids stored on the assignment rows.
 */
package com.draberia.msurvey;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.TabHost;

import com.draberia.msurvey.base.BaseTabActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.CheckCarInfo;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.DamageHistoryInfo;
import com.draberia.msurvey.data.PolicyInfo;
import com.draberia.msurvey.data.SetLossPropInfo;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.data.SimpleAssInfo;
import com.draberia.msurvey.widget.CustTabIndicator;

import java.util.ArrayList;

public class AssignmentReturnTabAct extends BaseTabActivity {

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, and setContentView must come before getTabHost, because
        // TabActivity looks up its TabHost in the layout that has just been set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab);
        TabHost tabHost = getTabHost(); // The activity TabHost
        TabHost.TabSpec spec; // Resusable TabSpec for each tab

        // 查勘
        Intent intent1 = new Intent().setClass(this, AssignmentListActivity.class);
        intent1.putExtra("ASS_STATE", 2);
        intent1.putExtra("ASS_GROUP", 1);
        intent1.putExtra("ASS_SAVED", -1);
        CustTabIndicator cti = new CustTabIndicator(this);
        cti.setLabel(R.string.newass_survey, R.drawable.ic_tab_survey);
        spec = tabHost.newTabSpec("查勘").setContent(intent1);
        spec.setIndicator(cti);
        tabHost.addTab(spec);

        // 定损
        Intent intent2 = new Intent().setClass(this, AssignmentListActivity.class);
        intent2.putExtra("ASS_STATE", 2);
        intent2.putExtra("ASS_GROUP", 2);
        intent2.putExtra("ASS_SAVED", -1);
        cti = new CustTabIndicator(this);
        cti.setLabel(R.string.newass_setloss, R.drawable.ic_tab_setloss);
        spec = tabHost.newTabSpec("定损").setContent(intent2);
        spec.setIndicator(cti);
        tabHost.addTab(spec);
    }

    /**
     * Clears the SimpleAssInfo table, then writes 20 rows for group 1 and 20 for group 2, each
     * with state 1. Both loops use ids 0 to 19.
     */
    private void insertTestData() {
        SQLiteDatabase db = ((MSurvey) getApplication()).getDBHelper().getWritableDatabase();
        new SimpleAssInfo().deleteAll(db);
        for (int i = 0; i < 20; i++) {
            SimpleAssInfo ass = new SimpleAssInfo();
            ass._id = i;
            ass._lossItemName = "标的";
            ass._group = 1;
            ass._state = 1;
            ass._licenseNo = "京A201010_" + i;
            // Call state cycles through 1, 2, 3; for example i = 4 gives 4 % 3 + 1 = 2.
            ass._callState = i % 3 + 1;
            // Each row is stamped i seconds later than the current time, so rows differ in time by
            // 1000 ms.
            ass._time = System.currentTimeMillis() + i * 1000;
            ass.saveToDB(db);
        }

        // Test Check Task
        for (int i = 0; i < 20; i++) {
            SimpleAssInfo ass = new SimpleAssInfo();
            ass._id = i;
            // Loss type defaults to 2 and is switched to 1 with a property item name for even i,
            // so i = 0, 2, 4 … are property items and odd i are car items.
            ass._group = 2;
            ass._setlossType = 2;
            if (i % 2 == 0) {
                ass._lossItemName = "财产";
                ass._setlossType = 1;
            }
            ass._state = 1;
            ass._licenseNo = "京A201010_" + i;
            ass._callState = i % 3 + 1;
            // Rows point at check ids 1 to 20, except i = 5, which is redirected to 19. Check 19
            // is therefore shared by i = 5 and i = 18.
            ass._checkId = i + 1;
            ass._time = System.currentTimeMillis() + i * 1000;

            if (i == 5)
                ass._checkId = 19;
            ass.saveToDB(db);
        }
        // Creates check records for the ids referenced above: 19 covers rows i = 5 and i = 18, and
        // 1 covers row i = 0. The returned CheckInfo is not kept.
        insertTestCheckData(19);
        insertTestCheckData(1);

        // test setloss car
        inserTestSetLoss(18);

        // 定损 -- 财产
        insertTestSetlossProp(5);
    }

    /**
     * Saves one loss-assessment car record under taskId. Its checkId is 19 for every taskId, so it
     * links to the check record written by insertTestCheckData(19).
     */
    private void inserTestSetLoss(long taskId) {
        SQLiteDatabase db = ((MSurvey) getApplication()).getDBHelper().getWritableDatabase();
        SetlossCarInfo carInfo = new SetlossCarInfo();
        carInfo._id = taskId;
        carInfo.checkId = 19;
        if (taskId == 5) {
            carInfo.checkId = 19;
        }
        carInfo.modelName = "modelName";
        carInfo.licenseNo = "京A12345";
        carInfo.frameNo = "frameNo1234";
        carInfo.engineNo = "engineNo1234";
        carInfo.carOwner = "刘";
        carInfo.checkTime = "1998-10-21";
        carInfo.checkPhone = "10086";
        carInfo.saveToDB(db);
    }

    /**
     * 保存定损-财产
     *
     * @param taskId
     *            任务id
     */
    private void insertTestSetlossProp(long taskId) {
        SQLiteDatabase db = ((MSurvey) getApplication()).getDBHelper().getWritableDatabase();
        SetLossPropInfo propInfo = new SetLossPropInfo();
        // Only the id is assigned before saving; every other field keeps its default value.
        propInfo._id = taskId;
        propInfo.saveToDB(db);
    }

    /**
     * Fills a CheckInfo with fixed sample values under insertId, attaches three policies and three
     * damage-history entries, saves a linked CheckCarInfo, then saves the check and returns it.
     */
    private CheckInfo insertTestCheckData(long insertId) {
        SQLiteDatabase db = ((MSurvey) getApplication()).getDBHelper().getWritableDatabase();
        CheckInfo checkInfo = new CheckInfo();
        checkInfo._id = insertId;
        checkInfo.registNo = "rgistNo12345";
        checkInfo.lossItemTypeCode = 50;
        checkInfo.reportTime = System.currentTimeMillis();
        checkInfo.damageTime = System.currentTimeMillis();
        checkInfo.linkerName = "刘";
        checkInfo.linkerMobile = "13411112222";
        checkInfo.driversName = "刘x";
        checkInfo.damageTypeCode = "2";
        checkInfo.damageAreaName = "朝阳路甲8号";
        checkInfo.registRemark = "原因不明";
        checkInfo.reportorMobile = "13499999999";
        checkInfo.licenseNo = "京A12345";
        checkInfo.comName = "昌平分公司";
        checkInfo.customerLevel = "25级";
        checkInfo.repairShopInfo = " 修理xxooo";

        checkInfo.policyInfoList = new ArrayList<PolicyInfo>();
        for (int i = 0; i < 3; i++) {
            PolicyInfo polInfo = new PolicyInfo();
            // Policy ids 0, 1 and 2 are reused for every check id; the link to the check is
            // carried by taskId.
            polInfo._id = i;
            polInfo.taskId = insertId;
            polInfo.policyNo = "policyNo" + i;
            polInfo.insuredName = "insuredName";
            polInfo.startTime = System.currentTimeMillis();
            polInfo.comName = "comName";
            polInfo.policyType = "1";
            // Only the first policy has type "1"; the other two get "2".
            if (i != 0) {
                polInfo.policyType = "2";
            }
            polInfo.kindName = "能繁母猪保险";
            polInfo.sumAmount = 1000000;
            polInfo.clauses = "clauses";
            polInfo.carOwner = "carOwner";
            polInfo.carKindName = "carKindName";
            polInfo.useNatureName = "useNatureName";
            polInfo.enrollDate = System.currentTimeMillis();
            polInfo.modelName = "modelName";
            polInfo.licenseNo = "licenseNo";
            polInfo.frameNo = "frameNo";
            polInfo.engineNo = "engineNo";
            polInfo.seatCount = "seatCount";
            polInfo.tonCount = "tonCount";
            polInfo.purchasePrice = 10000000;
            polInfo.actualValue = "4万亿";
            // Each policy is saved on its own and also added to the check's list.
            polInfo.saveToDB(db);
            checkInfo.policyInfoList.add(polInfo);
        }

        checkInfo.damageHistoryInfoList_new = new ArrayList<DamageHistoryInfo>();
        for (int i = 0; i < 3; i++) {
            DamageHistoryInfo dhInfo = new DamageHistoryInfo();
            // Damage-history entries are only added to the check's list; no saveToDB is called on
            // them in this method.
            dhInfo._id = i;
            dhInfo.taskId = insertId;
            dhInfo.damageArea = "北京市海淀区海淀南路口" + i + "号";
            dhInfo.damagePart = "全车";
            dhInfo.damageReason = "碰撞";
            dhInfo.oMoney = "4500";
            dhInfo.cMoney = "5000";
            dhInfo.damageTime = 20121212000000L;
            checkInfo.damageHistoryInfoList_new.add(dhInfo);
        }
        // new CarType
        CheckCarInfo checkCarInfo = new CheckCarInfo();
        checkCarInfo._id = 0;
        // The car entry takes its taskId and licence number from the check so that the two records
        // match.
        checkCarInfo.taskId = checkInfo._id;
        checkCarInfo.licenseNo = checkInfo.licenseNo;
        checkCarInfo.lossItemType = "050";
        checkCarInfo.saveToDB(db);

        checkInfo.saveToDB(db);
        return checkInfo;
    }
}
