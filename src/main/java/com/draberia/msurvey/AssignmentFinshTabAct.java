/*
 * Builds a two-tab screen in which each tab hosts its own AssignmentListActivity, launched with
 * extras that select state 3 and group 1 or group 2. The class also holds private helpers that
 * clear and refill the local SQLite tables with sample data: assignment rows, check records with
 * policies and damage history, and setloss car and property rows. insertTestData drives the
 * helpers with ids chosen to match the _checkId values it writes.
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

public class AssignmentFinshTabAct extends BaseTabActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the layout before asking for the TabHost, so that the host comes from R.layout.tab.
        setContentView(R.layout.tab);
        TabHost tabHost = getTabHost(); // 获取Tab实例
        // 定义新的Tab
        Intent intent = null;
        TabHost.TabSpec spec = null;
        CustTabIndicator indicatorView = null;
        // 查勘
        intent = new Intent().setClass(this, AssignmentListActivity.class);
    	// These extras tell the list which assignments to show: state 3 with group 1 here and
    	// group 2 in the next tab, and ASS_SAVED -1 for both.
    	intent.putExtra("ASS_STATE", 3);
        intent.putExtra("ASS_GROUP", 1);
        intent.putExtra("ASS_SAVED", -1);
        indicatorView = new CustTabIndicator(this);
        indicatorView.setLabel(
        		R.string.newass_survey,
        		R.drawable.ic_tab_survey);
        // The spec takes its content from the Intent and uses the custom indicator view in place
        // of a text label; the order of addTab calls gives this tab index 0 and the next index 1.
        spec = tabHost.newTabSpec("查勘").setContent(intent);
        spec.setIndicator(indicatorView);
        tabHost.addTab(spec);
        // 定损
        intent = new Intent().setClass(this, AssignmentListActivity.class);
    	intent.putExtra("ASS_STATE", 3);
        intent.putExtra("ASS_GROUP", 2);
        intent.putExtra("ASS_SAVED", -1);
        indicatorView = new CustTabIndicator(this);
        indicatorView.setLabel(
        		R.string.newass_setloss,
        		R.drawable.ic_tab_setloss);
        spec = tabHost.newTabSpec("定损").setContent(intent);
        spec.setIndicator(indicatorView);
        tabHost.addTab(spec);
    }
    
    /**
     * 插入测试数据
     */
    private void insertTestData(){
     	// Deletes every SimpleAssInfo row, then writes 20 group-1 and 20 group-2 assignments with
     	// ids 0–19 in each group; callState cycles 1, 2, 3 through i%3+1 (i=4 gives 2), and times
     	// are spaced one second apart.
     	SQLiteDatabase db = ((MSurvey)this.getApplication()).getDBHelper().getWritableDatabase();
    	new SimpleAssInfo().deleteAll(db);
    	for(int i=0;i<20;i++){
    		SimpleAssInfo ass = new SimpleAssInfo();
    		ass._id = i;
    		ass._lossItemName = "标的";
    		ass._group = 1;
    		ass._state = 1;
    		ass._licenseNo = "京A201010_"+i;
    		ass._callState = i%3+1;
    		ass._time = System.currentTimeMillis()+i*1000;
    		ass.saveToDB(db);
    	}
    	for(int i=0;i<20;i++){
    		SimpleAssInfo ass = new SimpleAssInfo();
    		ass._id = i;
    		ass._group = 2;
    		ass._setlossType = 2;
    		// Even i becomes a property setloss (type 1) and odd i a car setloss (type 2).
    		if(i %2 == 0){
    			ass._lossItemName = "财产";
    			ass._setlossType = 1;
    		}
    		ass._state = 1;
    		ass._licenseNo = "京A201010_"+i;
    		ass._callState = i%3+1;
    		// checkId is i+1, so i=0 gives 1; row i=5 is pointed at 19 instead, so it matches the
    		// check record inserted below.
    		ass._checkId = i+1;
    		ass._time = System.currentTimeMillis()+i*1000;
    		if(i == 5){
    			ass._checkId = 19;
    		}
    		ass.saveToDB(db);
    	}
    	// Check records 19 and 1 match checkId values written above; a setloss car with id 18 and
    	// a property with id 5 are then added.
    	insertTestCheckData(19);
    	insertTestCheckData(1);
    	inserTestSetLoss(18);
    	insertTestSetlossProp(5);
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
    	car.licenseNo = "苏K56454";
    	car.frameNo = "FDZC69094891234";
    	car.engineNo = "JFGIR78457JFI";
    	car.carOwner = "张三";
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

	/**
	 * Builds a check record with id taskId, three policies, three damage-history entries and one
	 * check car. The policies and the car are saved one by one, while the damage-history list is
	 * only attached to the record before sum.saveToDB.
	 */
	private CheckInfo insertTestCheckData(long taskId) {
		SQLiteDatabase db = ((MSurvey)this.getApplication()).getDBHelper().getWritableDatabase();
    	CheckInfo sum = new CheckInfo();
    	sum._id = taskId;
    	sum.registNo = "RDZA201232010000001087";
    	sum.lossItemTypeCode = 50;
    	sum.reportTime = System.currentTimeMillis();
    	sum.damageTime = System.currentTimeMillis();
    	sum.linkerName = "张三";
    	sum.linkerMobile = "10086";
    	sum.driversName = "张三";
    	sum.damageTypeCode = "2";
    	sum.damageAreaName = "海淀区海淀南路";
    	sum.registRemark = "驾驶人张三于2012-07-02 16:43:45在海淀南路发生碰撞，导致主车损失，人员伤亡不详，需要查勘";
    	sum.reportorMobile = "10086";
    	sum.licenseNo = "苏K56454";
    	sum.comName = "示例保险公司";
    	sum.customerLevel = "2级";
    	sum.repairShopInfo = "北京修理厂";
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
    		policy.kindName = "商业险";
    		policy.sumAmount = 1000;
    		policy.clauses = "clauses";
    		policy.carOwner = "张三";
    		policy.carKindName = "客车";
    		policy.useNatureName = "家庭使用";
    		policy.enrollDate = System.currentTimeMillis();
    		policy.modelName = "宝马X6";
    		policy.licenseNo = "京A99999";
    		policy.frameNo = "HGJFEJ45475847";
    		policy.engineNo = "GKJNGJF37483MGKR";
    		policy.seatCount = "6";
    		policy.tonCount = "23";
    		policy.purchasePrice = 8900000;
    		policy.actualValue = "10000000";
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
    	CheckCarInfo car = new CheckCarInfo();
    	car._id = 0;
    	// The car is linked through the record's id and copies its plate.
    	car.taskId = sum._id;
    	car.licenseNo = sum.licenseNo;
    	car.lossItemType = "050";
    	car.saveToDB(db);
    	// The record is saved last, after its policies and car.
    	sum.saveToDB(db);
    	return sum;
    }
}
