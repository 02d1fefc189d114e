/*
 * Builds a three-tab screen in which each tab hosts an AssignmentListActivity, launched with state
 * 1 and group 1, 2 or 3. An incoming "index" extra from 0 to 2 picks the tab that opens first.
 * Private helpers fill the local database with sample data. The assignment rows are written inside
 * one transaction, and the matching setloss detail rows are saved as each assignment is written.
 * Check records are added after that transaction ends.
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
import java.util.Random;

public class AssignmentNewTabActivity extends BaseTabActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab);
        
        TabHost tabHost = getTabHost(); // 获取Tab实例
        // 定义新的Tab
        Intent intent = null;
        TabHost.TabSpec spec = null;
        CustTabIndicator indicatorView = null;
        // 查勘
        intent = new Intent().setClass(this, AssignmentListActivity.class);
        // All three tabs pass state 1; only the group differs, taking the values 1, 2 and 3.
        intent.putExtra("ASS_STATE", 1);
        intent.putExtra("ASS_GROUP", 1);
        intent.putExtra("ASS_SAVED", 0);
        indicatorView = new CustTabIndicator(this);
        indicatorView.setLabel(
        		R.string.newass_survey,
        		R.drawable.ic_tab_survey);
        spec = tabHost.newTabSpec("查勘").setContent(intent);
        spec.setIndicator(indicatorView);
        tabHost.addTab(spec);
        // 定损
        intent = new Intent().setClass(this, AssignmentListActivity.class);
        intent.putExtra("ASS_STATE", 1);
        intent.putExtra("ASS_GROUP", 2);
        intent.putExtra("ASS_SAVED", 0);
        indicatorView = new CustTabIndicator(this);
        indicatorView.setLabel(
        		R.string.newass_setloss,
        		R.drawable.ic_tab_setloss);
        spec = tabHost.newTabSpec("定损").setContent(intent);
        spec.setIndicator(indicatorView);
        tabHost.addTab(spec);
        // 核报
        intent = new Intent().setClass(this, AssignmentListActivity.class);
        // Unlike the first two tabs, this one puts no ASS_SAVED extra.
        intent.putExtra("ASS_STATE", 1);
        intent.putExtra("ASS_GROUP", 3);
        indicatorView = new CustTabIndicator(this);
        indicatorView.setLabel(
        		R.string.newass_print,
        		R.drawable.ic_tab_print);
        spec = tabHost.newTabSpec("核报").setContent(intent);
        spec.setIndicator(indicatorView);
        tabHost.addTab(spec);
        
        // The index extra chooses the opening tab. The default of -1, or any value outside 0–2,
        // leaves the TabHost on its first tab.
        if (getIntent() != null) {
            int index = getIntent().getIntExtra("index", -1);
            if (index != -1 && index < 3 && index >= 0) {
                this.getTabHost().setCurrentTab(index);
            }
        }
    }
    
    /**
     * 插入测试数据
     */
    private void insertTestData(){
     	// The assignment writes share one transaction. endTransaction in the finally block commits
     	// only if setTransactionSuccessful was reached, so an exception rolls back both the wipe
     	// and the inserts.
     	SQLiteDatabase db = ((MSurvey)this.getApplication()).getDBHelper().getWritableDatabase();
     	
     	db.beginTransaction();
     	
     	try {
	    	new SimpleAssInfo().deleteAll(db);
	    	// One SimpleAssInfo object is reused for all 40 saves, so a field set in one pass
	    	// keeps its value unless it is overwritten. For example, _integrated ends the first
	    	// loop at 0 (i=19), and that value and _userId carry into every group-2 row.
	    	SimpleAssInfo ass = new SimpleAssInfo();
	    	for(int i=0;i<20;i++){
	    		// Even i marks the row as integrated (1) and odd i as not integrated (0).
	    		if (i % 2 == 0) {
	    			ass._integrated = 1;
	    		}else {
	    			ass._integrated = 0;
	    		}
	    		ass._id = i;
	    		ass._lossItemName = "标的";
	    		ass._group = 1;
	    		ass._state = 1;
	    		ass._licenseNo = "京A201010_"+i;
	    		ass._callState = i%3+1;
	    		ass._time = System.currentTimeMillis()+i*1000;
	    		ass._userId = ((MSurvey)this.getApplication()).getUserId_2();
	    		ass.saveToDB(db);
	    	}
	    	((MSurvey)this.getApplication()).getConfig().setNewCheckRecordCount(20);
	    	
	    	// Ids 20–39 keep group-2 rows apart from group-1 ids 0–19, and each row gets a setloss
	    	// detail row with the same id.
	    	for(int i=20;i<40;i++){
	    		ass._id = i;
	    		ass._group = 2;
	    		ass._setlossType = 2;
	    		if(i %2 == 0){
	    			insertTestSetlossProp(i);//插入测试数据
	    			ass._lossItemName = "财产定损";
	    			ass._setlossType = 1;
	    		} else {
	    			ass._lossItemName = "标的车";
	    			inserTestSetLoss(i); //插入测试数据
	    		}
	    		ass._state = 1;
	    		ass._licenseNo = "京A201010_"+i;
	    		ass._callState = i%3+1;
	    		// checkId is i+1 (i=20 gives 21), except that i=25 is set to 19.
	    		ass._checkId = i+1;
	    		ass._time = System.currentTimeMillis()+i*1000;
	    		if(i == 25){
	    			ass._checkId = 19;
	    		}
	    		ass.saveToDB(db);
	    	}
	    	((MSurvey)this.getApplication()).getConfig().newSetLossListCount = 20;
	    	db.setTransactionSuccessful();
     	} finally {
    		db.endTransaction();
     	}
    	// Check data is written after endTransaction, so the rollback above does not cover it.
    	insertTestCheckData(19);
    	insertTestCheckData(1);
    }

	/**
	 * Saves one setloss car under the given id, linked to check 19 for any id passed.
	 */
	private void inserTestSetLoss(long checkId) {
    	SQLiteDatabase db = ((MSurvey)this.getApplication()).getDBHelper().getWritableDatabase();
    	SetlossCarInfo car = new SetlossCarInfo();
    	car._id = checkId;
    	car.checkId = 19;
    	if(checkId == 5){
    		car.checkId = 19;
    	}
    	car.modelName = "modelName";
    	car.licenseNo = "京A12345";
    	car.frameNo = "frameNo1234";
    	car.engineNo = "engineNo1234";
    	car.carOwner = "张";
    	car.checkTime = "1998-10-21";
    	car.checkPhone = "10086";
    	car.saveToDB(db);
    }
    
    /**
     * Saves a property setloss row with only its id set.
     */
    private void insertTestSetlossProp(long checkId) {
    	SQLiteDatabase db = ((MSurvey)this.getApplication()).getDBHelper().getWritableDatabase();
    	SetLossPropInfo prop = new SetLossPropInfo();
    	prop._id = checkId;
    	prop.saveToDB(db);
	}

	private CheckInfo insertTestCheckData(long taskId) {
    	SQLiteDatabase db = ((MSurvey)this.getApplication()).getDBHelper().getWritableDatabase();
    	CheckInfo sum = new CheckInfo();
    	// The record id is a random value from 0 to 99 rather than taskId. The check car below
    	// takes that random id, while the policies and damage-history entries use taskId.
    	sum._id = new Random().nextInt(100);
    	sum.registNo = "rgistNo12345";
    	sum.lossItemTypeCode = 50;
    	sum.reportTime = System.currentTimeMillis();
    	sum.damageTime = System.currentTimeMillis();
    	sum.linkerName = "张";
    	sum.linkerMobile = "13411112222";
    	sum.driversName = "张x";
    	sum.damageTypeCode = "2";
    	sum.damageAreaName = "朝阳路甲8号";
    	sum.registRemark = "原因不明";
    	sum.reportorMobile = "13499999999";
    	sum.licenseNo = "京A12345";
    	sum.comName = "昌平分公司";
    	sum.customerLevel = "25级";
    	sum.repairShopInfo = " 修理xxooo";
    	sum.policyInfoList = new ArrayList<PolicyInfo>();
    	for(int i=0;i<3;i++){
    		PolicyInfo policy = new PolicyInfo();
    		policy._id = i;
    		policy.taskId = taskId;
    		policy.policyNo = "policyNo"+i;
    		policy.insuredName = "insuredName";
    		policy.startTime = System.currentTimeMillis();
    		policy.comName = "comName";
    		policy.policyType = "1";
    		// The first policy gets type "1" and the other two get "2".
    		if(i!=0){
    			policy.policyType = "2";
    		}
    		policy.kindName = "能繁母猪保险";
    		policy.sumAmount = 1000000;
    		policy.clauses = "clauses";
    		policy.carOwner = "carOwner";
    		policy.carKindName = "carKindName";
    		policy.useNatureName = "useNatureName";
    		policy.enrollDate = System.currentTimeMillis();
    		policy.modelName = "modelName";
    		policy.licenseNo = "licenseNo";
    		policy.frameNo = "frameNo";
    		policy.engineNo = "engineNo";
    		policy.seatCount = "seatCount";
    		policy.tonCount = "tonCount";
    		policy.purchasePrice = 10000000;
    		policy.actualValue = "4万亿";
    		policy.saveToDB(db);
    		sum.policyInfoList.add(policy);
    	}
    	sum.damageHistoryInfoList_new = new ArrayList<DamageHistoryInfo>();
    	for(int i=0;i<3;i++){
    		DamageHistoryInfo dh = new DamageHistoryInfo();
    		dh._id = i;
    		dh.taskId = taskId;
    		dh.damageArea = "北京市海淀区海淀南路口"+i+"号";
    		dh.damagePart = "全车";
    		dh.damageReason = "碰撞";
    		dh.oMoney = "4500";
    		dh.cMoney = "5000";
    		dh.damageTime = 20121212000000l;
    		sum.damageHistoryInfoList_new.add(dh);
    	}
    	// The car is linked through the record's random id and copies its plate.
    	CheckCarInfo car = new CheckCarInfo();
    	car._id = 0;
    	car.taskId = sum._id;
    	car.licenseNo = sum.licenseNo;
    	car.lossItemType = "050";
    	car.saveToDB(db);
    	// The record is saved last, with the damage-history list attached but never saved on its
    	// own.
    	sum.saveToDB(db);
    	return sum;
    }
}
