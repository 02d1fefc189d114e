/*
 * Keeps the app's settings in two places. Compile-time switches and limits sit in static
 * constants. User-changeable values live in the private SharedPreferences file named "config" and
 * are read and written through paired get/set methods. Each getter falls back to a private DEFALT_
 * constant or a literal when its key has never been written, and each setter puts one value and
 * commits it at once. A few mutable static flags and the per-instance counters live only in
 * memory. getCarBing and setCarBing key their value by whatever getLastUserID returns, so
 * setLastUserID must run first for the flag to belong to the intended user.
 */
package com.draberia.msurvey.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Config {

	// 是否关闭MDM
	public static final boolean MDM = false;

	/**
	 * These static final booleans and numbers are compile-time constants, so javac copies their
	 * values into every class that reads them; after changing one, rebuild all callers or they
	 * keep the old value.
	 */
	public final static boolean VERSION = true;
	
	public static final boolean LOG = true ; // 是否开启LOG功能
	
	public static final boolean XML = false; // 多保单模式
	
	public static final boolean HTTPS = true; // https模式 关闭为http模式

	public static final boolean HPKP = true;

	public static final boolean KEY = false; // 是否开启秘钥功能

	public static final boolean CAR_VEHICLE = true ; // 车型模批量选择车型
	
	public static final boolean DOC = true ;//  是否有单证
	
	public static final boolean TEST_FLAG = false; // 是否测试GPS采集频率
	
	public static final boolean CARDH = true ; // 卡代换业务
		
	public static final boolean COMMONPART = true; //通用件 处理 
	
	public static final boolean RELEVANCECP = true ; // 通用件不需要关联车辆型号
	
	public static final boolean TEST_DATA = false ;  // 数据测试用 数据全部装载
	
	public static final boolean TEST_TIME = false;  // 测试 删除和自动保存时间缩短
	
	public static final boolean REPAIR_TEST = false ; // 是否修理厂录入时间测试
	
	public static final boolean REPAIR_TEST_DATA = false; // 修理厂数据测试用 数据全部装载
	
	public static final boolean INCREMENTAL_UNPDATE = true ;

	/**
	 * The private DEFALT_ values are only fallbacks passed to the getters. For example,
	 * getListCapacity returns 20 until setListCapacity has stored a number, and from then on
	 * returns the stored number.
	 */
	private static final int DEFALT_LIST_CAPACITY = 20; // 默认列表个数
	
	private static final String DEFALT_SETTING_MAINADDRESS = "203.0.113.10"; // 主用服务器地址
	
	private static final String DEFALT_SETTING_OTHERDDRESS = "203.0.113.10"; //  备用服务器地址
	
	private static final int DEFALT_SETTING_PORTNUMBER = 8443; // 端口号
	
	private static final String DEFALT_SETTING_PROVINCENUMBER = ""; // 车牌号省份
	
	private static final String DEFALT_SETTING_CARNUMBER = "湘A"; // 车牌号
	
	private static final String DEFALT_SETTING_LOCALNUMBER = "0731"; // 默认本机号
	
	private static final String DEFALT_SETTING_PHONENUMBER = ""; // 默认的电话号码
	
	private static final String DEFALT_SETTING_RECORDER_TAB = "1"; //摄像默认录像长度
	
	private static final boolean DEFALT_SETTING_WORK = false; // 默认工作模式
	
	private static final int DEFALT_BANK_IDNUMBER = 1; // bank 银行信息表id
	
	/**
	 * Returned by getBankDBVersion only while "mBankVersion" has never been written.
	 */
	private static final long DEFALT_BANK_VERSION = 1395217533551l; // bank 银行信息表版本号
	
	public static final boolean AUTO_COUNT = true; // 是否启用定时保存
	
	public static final int PART_MAX_COUNT = 100; 
	
	public static final int MIN_PASSWORD_LEN = 6; // 签到界面最小密码长度
	
	public static final double ACC_MAX_SETLOSS = 3000.0; //定责单价最大

	// 设置单证人工费（工单1）的单价
	public static final double MAN_HOUR_PRICE = 1000000.0;
	
	// 设置单证配件（工单2）的单价金额
	public static final double PART_MAX_PRICE = 10000.0;

	// 车型数据版本号默认为-1
	public static final int VEHICLE_VERSION = -1;

	/**
	 * Default for getMaxVersion when "maxversion" is absent. Any stored version of 0 or more
	 * compares higher than this -1.
	 */
	private static final int MAX_FILETYPE_VERSION = -1;
	
    public static final int MAX_LIST_CAPACITY = 100;

	// 上次登陆时间
	private static final String LAST_TELEPHONE_TIME = "0";
	
	/**
	 * These non-final statics are shared by every Config instance in the process and are never
	 * written to the preferences file, so they reset to these values when the process restarts.
	 */
	public static boolean CAR_BING = false;
	
	public static boolean TXDX_FLAG = false;
	
	/**
	 * Both fields are opened once in the constructor. The single editor is reused by every setter,
	 * and each commit writes whatever that editor holds at that moment.
	 */
	private SharedPreferences mPrf;
	
	private SharedPreferences.Editor mEditor;
	
	public static boolean OPEN_CLOSE = false; //是否开启车辆定损报价 （true  开启  false 关闭）
	
	public static boolean SAVE_OPEN_CLOSE = true; // 保存时是否 开启定损报价（true 保存 开启  false 关闭）
	// 报错FLAG
	public static boolean ERROFLAG = false ; 
	// 班车用到的 标记
	public static boolean FLAGBOO = false;
	
	// 表示有定损
	public static final boolean HANG_LIU = true ;
	
	// 标记 使用中心定损所用专用环境 查勘阶段
	public static boolean GPSTEST = false;
	
	// 采集GPS频率
	public static long GPS_INFO = 1;
	// 采集照相 的存储路径>..../SAVE ...../SAVEZHONG ..../SAVEXIA 默认-1为一般
	public static long PICTURE_PATH= -1;
	public static long CARPOPID = -1; // 车辆类型
	public static String CAROWNER = "";
	/**
	 * 车型与照片关联时 没有进行配件录入时 处理方式 （true: 拍照无定损号始终通过类型选择  
	 *                              false: 没有进行配件录入 应选择未定损）
	 */
	public static boolean LOSSITEMTYPECAR = true;
	// 标识 设置照片描述页面中 选中对应项个数 与后面颜色字体变颜色实现有关（true：表示全选了 否则为不全选）
	public static boolean PICCEDITTEXTCOLOR = false;
	public static boolean CHANGEEFFECT = true ;
	
    /**
     * 设置页面 车辆型号录入时 是否显示车辆照片（标识 false ：不显示车辆照片 true: 显示车辆照片）
     */
	public static boolean VEHICLEPICE = true;
	
	// 车损照片 定损节点 生成照片描述 出来的数据 如费定损继续录入 需要将拍照和车型的关系删除
	public static boolean CHECK_LOSS = false ;
	
	// 标识 电话 还是 CALL退 
	public static boolean PHONE = true;
	/**
	 * Starts as null; any code using it must assign it first or check for null.
	 */
	public static Handler handler = null;
	
	/**
	 * Instance fields, not persisted: every new Config starts from these values no matter what an
	 * earlier instance held.
	 */
	public int CHECKCAR_INFO_VERSION = 1;// 定义标的车被保险人车辆信息表的版本号
	public int CHECKPROP_INFO_VERSION = 1;// 定义财产车辆信息表的版本号
	public int PEOPLE_INFO_VERSION = 1; // 定义涉案人身伤亡车辆信息表的版本号
	private int newCheckListCount = 0;
	public int newSetLossListCount = 0;
	public int finishCheckListCount = 0;
	public int finishSetLossListCount = 0;
	public int backCheckListCount = 0;
	public int backSetLossListCount = 0;
	public int newPrintListCount = 0;
	public long callBlankTime = 10;
	/**
	 * An empty array rather than null, so callers can read its length or loop over it without a
	 * null check.
	 */
	public long[] credIds = new long[0];
	public Map<Long, String> CRED_DIC = new HashMap<Long, String>();
	public Map<Long, Integer> CRED_GROUP_MAP = new HashMap<Long, Integer>();
	public List<DocImprove> docImproves = new ArrayList<DocImprove>();//定义需要修复的单证
	public Map<Integer,Boolean> itemState=new HashMap<Integer,Boolean>();
	/**
	 * Static, so one start/stop pair is shared by the whole process, not per instance.
	 */
	public static long starTime = 0L;  // 开始时间
	public static long stopTime = 0L;  // 结束时间 用于看定损阶段 新增配件 修理费红色字体 问题
	
	/**
	 * Every Config built on the same process context reads and writes the same "config" file, so a
	 * value set through one instance is seen by a getter on another.
	 */
	public Config(Context ctx) {
		mPrf = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
		mEditor = mPrf.edit();
	
	}
	/**
	 * OCR识别号
	 * 
	 * @param taskid
	 *            新建任务ID
	 * @return
	 */
	public String getOcrRegNo(String taskid) {
		// The task ID itself is the key, in the same file as the fixed keys below. A task with no
		// saved number returns "".
		return mPrf.getString(taskid, "");
	}

	/**
	 * 保存OCR识别号
	 * 
	 * @param taskid
	 * @param regNo
	 */
	public void setOcrRegNo(String taskid, String regNo) {
		mEditor.putString(taskid, regNo);
		// commit() writes to disk synchronously before returning; its boolean success result is
		// not checked here or in the other setters.
		mEditor.commit();
	}
    
	/**
	 * 清除OCR识别号
	 * 
	 * @param taskid
	 */
	public void clearOcrRegNo(String taskid) {
		// remove() only stages the deletion; the chained commit() is what applies it.
		mEditor.remove(taskid).commit();
	}
	  
	/**
	 * 获得系统文件最大版本号
	 * @return
	 */
	public int getMaxVersion() {
		return mPrf.getInt("maxversion", MAX_FILETYPE_VERSION);
	}
	
	/**
	 * 设置系统文件最大版本号
	 * @param version
	 */
	public void setMaxVersion(int version) {
		mEditor.putInt("maxversion", version);
		mEditor.commit();
	}
	
	/**
	 * 获得数据库最近一次登陆用户的信息
	 * @return
	 */
	public String getLastUserID() {
		return mPrf.getString("lastUserId", "");
	}
	
	
	/**
	 * 设置数据库最近一次登陆用户的信息
	 * 
	 * @param lastUserId
	 */
	public void setLastUserID(String lastUserId) {
		mEditor.putString("lastUserId", lastUserId);
		mEditor.commit();
	}
	/**
	 * 获得车牌号
	 * @return
	 */
	public String getCarNumber() {
		// The key strings in this class must stay spelled exactly as they are (including
		// "mLacalString" and "VAULE"), or values saved earlier can no longer be read.
		return mPrf.getString("mCarString", DEFALT_SETTING_CARNUMBER);
	}
	
	/**
	 * 设置车牌号
	 * @param carNumber
	 */
	public void setCarNumber(String carNumber) {
		mEditor.putString("mCarString", carNumber);
		mEditor.commit();
	}
	
	
	/**
	 * 获得默认的电话号码
	 * @return
	 */
	public String getPhoneNumber() {
		return mPrf.getString("mPhoneNumber", DEFALT_SETTING_PHONENUMBER);
	}
	
	
	/**
	 * 设置 默认的电话号码
	 * @param phoneNumber
	 */
	public void setPhoneNumber(String phoneNumber) {
		mEditor.putString("mPhoneNumber", phoneNumber);
		mEditor.commit();
	}

	
	/**
	 * 获得是否关联车辆型号来草拟责任
	 * @return
	 */
	public boolean getRelevanceReplaceCZ() {
		// Each of the four relevance flags defaults to true until its setter stores a value.
		return mPrf.getBoolean("mRelevanceReplaceCZ", true);
	}
	
	/**
	 * 设置是否关联车辆型号来草拟责任
	 * @param flag
	 */
	public void setRelevanceReplaceCZ(boolean flag) {
		mEditor.putBoolean("mRelevanceReplaceCZ", flag);
		mEditor.commit();
	}
	
	/**
	 * 获得是否关联车辆型号配件来草拟责任
	 * @return
	 */
	public boolean getRelevanceReplacePQ() {
		return mPrf.getBoolean("mRelevanceReplacePQ",true);
	}
	
	/**
	 * 设置是否关联车辆型号来草拟责任
	 * @param flag
	 */
	public void setRelevanceReplacePQ(boolean flag) {
		mEditor.putBoolean("mRelevanceReplacePQ", flag);
		mEditor.commit();
	}
	/**
	 * 获得是否关联车辆型号来草拟责任
	 * @return
	 */
	public boolean getRelevanceRepairCZ() {
		return mPrf.getBoolean("mRelevanceRepairCZ", true);
	}
	
	/**
	 * 设置是否关联车辆型号来草拟责任
	 * @param flag
	 */
	public void setRelevanceRepairCZ(boolean flag) {
		mEditor.putBoolean("mRelevanceRepairCZ", flag);
		mEditor.commit();
	}
	
	/**
	 * 获得是否关联车辆型号配件来草拟责任
	 * @return
	 */
	public boolean getRelevanceRepairPQ() {
		return mPrf.getBoolean("mRelevanceRepairPQ",true);
	}
	
	/**
	 * 设置是否关联车辆型号来草拟责任
	 * @param flag
	 */
	public void setRelevanceRepairPQ(boolean flag) {
		mEditor.putBoolean("mRelevanceRepairPQ", flag);
		mEditor.commit();
	}
	
	
	/**
	 * 获得默认的本地号码
	 * @return
	 */
	public String getLocalNumber() {
		return mPrf.getString("mLacalString", DEFALT_SETTING_LOCALNUMBER);
	}

	/**
	 * 设置默认本地号码
	 * @param localNumber
	 */
	public void setLocalNumber(String localNumber) {
		mEditor.putString("mLacalString", localNumber);
		mEditor.commit();
	}
	/**
	 * 获得车牌号省份信息
	 * @return
	 */
	public String getProvincNumber() {
		return mPrf.getString("mProvinceString", DEFALT_SETTING_PROVINCENUMBER);
	}

	
	/**
	 * 设置 车牌号省份信息
	 * @param provinceNumber
	 */
	public void setProvinceNumber(String provinceNumber) {
		mEditor.putString("mProvinceString", provinceNumber);
		mEditor.commit();
	}

	/**
	 * 摄像 录像标签 默认录制 1 分钟
	 * @return
	 */
	public String getRecorderTab() {
		// The length is kept as a String, so callers must parse it. It is "1" when never set.
		return mPrf.getString("mRecorderTab", DEFALT_SETTING_RECORDER_TAB);
	}
	
	/**
	 * 设置摄像录像长度
	 * @param recorderTab
	 */
	public void setRecorderTab(String recorderTab) {
		mEditor.putString("mRecorderTab", recorderTab);
		mEditor.commit();
	}
	/**
	 * 获得是否开启位置
	 * @return
	 */
	public boolean getLocationFlag() {
		return mPrf.getBoolean("mLocationFlag", false);
	}
	
	/**
	 * 设置是否开启位置
	 * @param flag
	 */
	public void setLocationFlag(boolean flag) {
		mEditor.putBoolean("mLocationFlag", flag);
		mEditor.commit();
	}
	
	/**
	 * 获得最大列表个数
	 * @return
	 */
	public int getListCapacity() {
		return mPrf.getInt("list_capacity", DEFALT_LIST_CAPACITY);
	}
	
	/**
	 * 设置最大列表个数
	 * @param data
	 */
	public void setListCapacity(int data) {
		mEditor.putInt("list_capacity", data);
		mEditor.commit();
	}
	
	/**
	 * 获得保持的主用服务器地址
	 * @return
	 */
	public String getMainAddress() {
		return mPrf.getString("mMainAddressString", DEFALT_SETTING_MAINADDRESS);
	}

	/**
	 * 设置主用服务器地址
	 * @param address
	 */
	public void setMainAddress(String address) {
		mEditor.putString("mMainAddressString", address);
		mEditor.commit();
	}

	/**
	 * 获得备用服务器地址
	 * @return
	 */
	public String getOtherAddress() {
		return mPrf.getString("mOtherAddressString", DEFALT_SETTING_OTHERDDRESS);
	}
	
	/**
	 * 设置备用服务器地址
	 * @param address
	 */
	public void setOtherAddress(String address) {
		mEditor.putString("mOtherAddressString", address);
		mEditor.commit();
	}


	/**
	 * 获得端口号
	 * @return
	 */
	public int getPortNumber() {
 		// Stored with putInt under this key. Reading the same key with getString would make
 		// SharedPreferences throw ClassCastException, so the key must only ever hold an int.
 		return mPrf.getInt("mPortString", DEFALT_SETTING_PORTNUMBER);
	}
	
	
	/**
	 * 设置端口号
	 * @param data
	 */
	public void setPortNumber(int data) {
		mEditor.putInt("mPortString", data);
		mEditor.commit();
	}
	
	
	/**
	 * 获得画面保存时间
	 * @return
	 */
	public int getAutoSaveTime() {
		// Returns 30 until setAutoSavveTime has stored a value.
		return mPrf.getInt("mAutoSaveTime", 30);
	}
	
	/**
	 * 设置画面保存时间
	 * @param time
	 */
	public void setAutoSavveTime(int time) {
		mEditor.putInt("mAutoSaveTime", time);
		mEditor.commit();
	}
	
	/**
	 * 获得工作模式
	 * @return
	 */
	public boolean getWorkFlag() {
		return mPrf.getBoolean("mWorkBoolean", DEFALT_SETTING_WORK);
	}
	
	/**
	 * 设置工作模式
	 * @param data
	 */
	public void setWorkFlag(boolean data) {
		mEditor.putBoolean("mWorkBoolean", data);
		mEditor.commit();
	}
	
	
	/**
	 * 获得默认 MAC 地址
	 * @return
	 */
	public String getMACAddress() {
		return mPrf.getString("MAC", "");
	}
	
	
	/**
	 * 设置默认 MAC 地址
	 * @param macAddress
	 */
	public void setMACAddress(String macAddress) {
		mEditor.putString("MAC", macAddress);
		mEditor.commit();
		
	}
	/**
	 * 获得配件默认车型
	 * @return
	 */
	public boolean getVauleType() {
		return mPrf.getBoolean("VAULE", false);
	}
	
	/**
	 * 设置配件默认车型
	 * @param value
	 */
	public void setVauleType(boolean value) {
		mEditor.putBoolean("VAULE", value);
		mEditor.commit();
		
	}
	
	/**
	 * Unlike most getters here, this count comes from the in-memory field, not from the
	 * preferences file.
	 */
	public int getNewCheckRecordCount() {
		return newCheckListCount;
	}

	public void setNewCheckRecordCount(int count) {
		newCheckListCount = count;
	}
	
	// 银行信息表Id
	public int getBankId() {
		return mPrf.getInt("mBankString", DEFALT_BANK_IDNUMBER);
	}
	
	// 设置银行信息表Id
	public void setBankId(int data) {
		mEditor.putInt("mBankString", data);
		mEditor.commit();
	}
	//获取银行信息表版本号
	public long getBankDBVersion() {
		return mPrf.getLong("mBankVersion", DEFALT_BANK_VERSION);
	}
	
	//设置银行信息表版本号
	public void setBankDBVersion(long v) {
		mEditor.putLong("mBankVersion", v);
		mEditor.commit();
	}
	
	public boolean getCarBing() {
		// The key is the last user ID, so each user ID gets its own flag, defaulting to false when
		// none has been stored for that user.
		return mPrf.getBoolean(getLastUserID(), false);
	}
	
	public void setCarBing(boolean bing) {
		mEditor.putBoolean(getLastUserID(), bing);
		mEditor.commit();
	}
	
	public String getCarNo() {
		return mPrf.getString("car_no", "");
	}
	
	public void setCarNo(String carNo) {
		mEditor.putString("car_no", carNo);
		mEditor.commit();
	}
	/**
	 * The date is stored as given, with no parsing. getLastDate returns "" if it was never set.
	 */
	public void setLastDate(String date) {
		mEditor.putString("last_date", date);
		mEditor.commit();
	}
	public String getLastDate() {
		return mPrf.getString("last_date","");
	}		
}
