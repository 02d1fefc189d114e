/*
 * Runs the vehicle loss-assessment screen as an expandable list of four sections: vehicle,
 * assessment, basic information and fee totals. Each section layout is inflated once and reused,
 * and all of them read from and write back into the shared SetlossCarInfo held in mSetLossCar;
 * readInput copies widget values into that object on pause, on store, before validation and before
 * submission. Choosing a new car model or repair shop, or changing the part or labour price
 * source, clears a set of boolean flags. The edit launchers, check() and onBackPressed use those
 * flags to demand a fresh assessment edit, and returning from the edit screen resets them.
 * Submission first fetches an album id, then sends the assessment, then hands off to photo upload.
 * Location results arrive by broadcast and are held in application-wide maps while the screen is
 * not in the foreground.
 */
package com.draberia.msurvey.setloss;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.PicCollectLossActivity;
import com.draberia.msurvey.PicCollectTabActivity;
import com.draberia.msurvey.Manifest;
import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.check.CheckTabActivity;
import com.draberia.msurvey.data.BankAreaData;
import com.draberia.msurvey.data.CheckCarInfo;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.Config;
import com.draberia.msurvey.data.Dic;
import com.draberia.msurvey.data.PeopleRegistInfo;
import com.draberia.msurvey.data.PrintData;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.data.SimpleAssInfo;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.seachcar.SeachCarTab;
import com.draberia.msurvey.txds.SetLossTool;
import com.draberia.msurvey.util.UIHelper;
import com.draberia.msurvey.util.XMLHelper;
import com.draberia.msurvey.widget.CustGroupView;
import com.draberia.msurvey.widget.MultiSelList;
import com.draberia.msurvey.widget.SpinnerItem;
import com.draberia.msurvey.widget.ToolBarItem;

import java.io.IOException;
import java.io.OptionalDataException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 定损车辆信息
 */
public class SetLossCarActivity extends BaseActivity {
    /**
     * The adapter is mAdapter. Tapping group 2 also opens group 3 through clickListener, and in
     * state 3 only group 0 is expanded at start.
     */
    ExpandableListView exList;
    /**
     * Each layout stays null until its builder inflates it. readInput and onActivityResult test
     * these for null, so they only touch widgets of sections that have actually been built.
     */
    private LinearLayout
            mCarInfoLayout = null,    // 车辆信息
            mLossInfoLayout = null,   // 定损信息
            mBasicInfoLayout = null,  // 基本信息
            mCountInfoLayout = null,  // 定损费用合计
            mBankInfoLayot = null,     //银行卡信息
            mSubrogationLayot = null ; // 代位求偿信息


    /**
     * These hold the text as it stood right after an OCR result filled the matching field. An
     * empty string means no recognition happened on this screen, and checkOcrFlag then leaves the
     * matching statistic alone.
     */
    private String ocrCarNo = "";
    private String ocrEngineNo = "";
    private String ocrFrameNo = "";
    private String abandonTime;

    private EditText  // 二级标题：车辆信息
            setLossEdtCard, // 车牌
            carOwner, // 车主
            engineNo,      // 发动机号
            frameNo,// 车架号

            remark,       // 定损描述
            oprater2,     // 经办人2
            licenseNo,    // 车牌
            setLossAddress,   // 定损地点
            biRegistNo,//交强报案号
            biPolicyNo,//交强保单号
            ciRegistNo,//商责报案号
            ciPolicyNo;//商责保单号
    private TextView

            remark_textView,//核损损失描述文本
            biStartDate,//交强保险起期
            biEndDate,//交强保险止期

            startDate,//商责保险起期
            endDate,//商责保险止期
            enrollDate_null,//初次登记时间必填标识
            setLossShopType,  // 定损地点修理厂类型
            mChooserepairshop2,          // 定损地点所选择的修理厂
            mChoosecar2,     // 定损地点所选汽车
            enrollDate,    // 初次登记时间
            topTextView,    // 是否简易险案件 textView
            textView;        // 定损描述标签
    private Spinner

        biInsureComName,
        biInsureAreaCode,//交强险保险公司区域

        insureComName,
        ciInsureAreaCode,//商责险保险公司区域

        licenseType,     // 号牌种类
            carKindCode,  // 车辆类型
            topspeed,     // 是否简易险案件Spinner
            isAbandon,          // 是否定义全损
            setLossType, // 定损类型
            managerRate,   // 管理费率
            priceType,  // 零件类型
            priceSource,  // 零件价格来源
            gongSource,    // 工时价格来源
            gearBoxStyle,
            lossLevel,    // 损失程度
            reply;
    private LinearLayout layout_isAbandon;
    private LinearLayout remark_linearlayout;

    private MultiSelList mMulSelList;//提交选择
    private MultiSelList mMulSelAddress;//选择地址
    private Button mPossitionButton;
    private ProgressDialog pdialog;
    private ToolBarItem mButtonTakePic;
    private SetlossCarInfo mSetLossCar;
    private CheckCarInfo mCheckCarInfo;
    /**
     * Read from the intent extra "first" in onCreate. A value of 1 locks the total-loss spinner,
     * changes the toolbar for group 3 and decides whether the location receiver is registered.
     */
    int first = 0;        //标识案件是否是新转入的，1是，0否
    /**
     * Set whenever the part price source spinner reports a selection. It is cleared only on return
     * from the edit screen, and check() refuses to pass while it is true.
     */
    private boolean mFlag = false;    //判断零件是否刷新了
    private boolean mGSFlag = false; //判断工时是否刷新了
    /**
     * Android reports the spinner's initial setSelection as a selection event. In group 3, or when
     * the case was saved, that first event is absorbed: the count goes to 1 and the flag goes back
     * to false, so only later user changes stick.
     */
    private int mFlagCount=0; //零件定损标志计数
    private int  mGSFlagCount = 0;//工时定损标志计数，目的在于默认值不触发重新定损
    public static class dismantSeachInfo {
        public String DismantCode;
        public String DismantName;
    }

    /**
     * One repair shop from a keyword search reply. Its position in adressInfos matches the reply
     * position, which is also the key put into Dic.address.
     */
    class facatAdressInfo{
        public String factoryCode;
        public String factoryName;
        public String factoryType;
        public String telNo;
        public String factoryAddress;
    }

    ArrayList<dismantSeachInfo> dismantList = new ArrayList<dismantSeachInfo>();//查询到的修理厂结果列表
    ArrayList<String> dismantInfo = new ArrayList<String>();//查询到的修理厂名称列表
    /**
     * One calendar is shared by every date picker. Each pick writes into it, so the next picker
     * opens on the last chosen date instead of today.
     */
    Calendar dateAndTime = Calendar.getInstance();//日历

    /**
     * 设置初次登记时间
     */
    DatePickerDialog.OnDateSetListener mCommit = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The picker and Calendar both count months from zero, so monthOfYear passes straight
            // through. Index 2 is the third month and formats as "03".
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String curDate = dateFormat.format(dateAndTime.getTime());
            enrollDate.setText(curDate);
        }

    };

    /**
     * 设置交强险保险期起期
     */

    DatePickerDialog.OnDateSetListener biStartDate_l = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String curDate = dateFormat.format(dateAndTime.getTime());
            biStartDate.setText(curDate);
        }

    };

    /**
     * 设置交强险保险期止期
     */

    DatePickerDialog.OnDateSetListener biEndDate_l = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String curDate = dateFormat.format(dateAndTime.getTime());
            biEndDate.setText(curDate);
        }

    };

    /**
     * 设置商责险保险期起期
     */

    DatePickerDialog.OnDateSetListener startDate_l = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String curDate = dateFormat.format(dateAndTime.getTime());
            startDate.setText(curDate);
        }

    };

    /**
     * 设置商责险保险期止期
     */

    DatePickerDialog.OnDateSetListener endDate_l = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String curDate = dateFormat.format(dateAndTime.getTime());
            endDate.setText(curDate);
        }

    };

    /**
     * 定损地点定位
     */

    private BroadcastReceiver mLocReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored; otherwise the text is applied even when it is null, while
            // a null hint is replaced by the default prompt below.
            if (intent == null) return;
            String text = intent.getStringExtra("text");
            // setTextDelay writes the field straight away when the screen is in front. Otherwise
            // it parks the text in the application's delayTextMap, and onResume applies it later.
            setTextDelay(R.id.setlosscar_autotext_setlossaddress, text);
            String hint = intent.getStringExtra("hint");
            if (hint != null) {
                setHintDelay(R.id.setlosscar_autotext_setlossaddress, hint);
            } else {
                setHintDelay(R.id.setlosscar_autotext_setlossaddress, "请进行定位");
            }
            // Storing on the model directly keeps the address even if the assessment section was
            // never inflated.
            mSetLossCar.lossAddress = text;
            mSetLossCar.lossAddressHint = hint;
            if (null != getGlobalCheckInfo() ) {
                // Only in the combined check-and-assess mode with state 1 does the located address
                // also become the check site of the shared check record.
                if (Config.CHECK_LOSS && ((MSurvey) getApplication()).state == 1) {
                    getGlobalCheckInfo().checkSite = text;
                }
            }

            ((MSurvey) getApplication()).getLocText();
            ((MSurvey) getApplication()).getLocHint();
        }

    };

    /**
     * 关键字查询修理厂
     */

    private View.OnClickListener mChooseDismant = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            searchAddress();
        }
    };
    /**
     * 选择修理厂
     */

    private View.OnClickListener mChooseRepairShop = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Group 3 may not change the shop; only the toast is shown.
            if (mGroup == 3) {
                showToast("不能修改修理厂！", Toast.LENGTH_SHORT);
            } else {
                // Snapshot of the current shop name. After the chooser returns, tv_watch compares
                // against it to detect a real change of shop.
                mBeforeRepairShop = mChooserepairshop2.getText().toString();
                Intent intent = new Intent(SetLossCarActivity.this, SearchRepairShopActivity.class);
                putExtra(intent);
                // The result arrives in onActivityResult under request_repairshop, which rewrites
                // the shop name and type and resets the price sources.
                startActivityForResult(intent, R.id.request_repairshop);
            }
        }
    };

    /**
     * 定损地点选择车型
     */

    private View.OnClickListener mChooseCar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mGroup == 3) {
                showToast("不能修改车型！", Toast.LENGTH_SHORT);
            } else {
                // Same snapshot idea for the car model. tv_watch sees a change only when this is
                // non-empty and differs from the new text.
                mBeforeChooseCar = mChoosecar2.getText().toString();
                Intent intent = new Intent(SetLossCarActivity.this, SeachCarTab.class);
                intent.putExtra("losscheck", "loss");
                putExtra(intent);
                startActivityForResult(intent, R.id.request_vehicleinfo);
            }
        }
    };

    /**
     * 定损编辑
     */

    private View.OnClickListener mLossEditListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When dataType is "01" every precondition and rate step is skipped, and the edit
            // screen opens directly.
            if (!"01".equals(((MSurvey) getApplication()).dataType)) {

                // Preconditions run in a fixed order and the first failure stops the launch: car
                // model, repair shop, part type versus price source, 4S availability, then
                // stale-price checks.
                if (mSetLossCar.typeId == null || mSetLossCar.typeId.length() == 0) {
                    showToast("请先选择车型", Toast.LENGTH_SHORT);
                    return;
                }
                if (!mSetLossCar.hasFactory()) {
                    showToast("请先选择修理厂", Toast.LENGTH_SHORT);
                    return;
                }
                // Part type "3" combined with part price source "1" is refused.
                if ("3".contentEquals(mSetLossCar.chgPriceType) && mSetLossCar.chgCompSet.equals("1")) {
                    showToast("零件类型为合格件时，零件价格来源只能为市场价！", Toast.LENGTH_SHORT);
                    return;
                }
                // setRepairBrand is applied before set4SPrice, whose false result means 4S prices
                // are not allowed. The launch is blocked only if part source "1" or labour source
                // "2" is actually chosen.
                setRepairBrand(mSetLossCar.repairBrandCode, mSetLossCar.brandCode);
                if (!mSetLossCar.set4SPrice((MSurvey) getApplication())) {
                    if (mSetLossCar.chgCompSet.equals("1")) {
                        showToast("零件价格来源不能选择4S店价！", Toast.LENGTH_SHORT);
                        return;
                    } else if (mSetLossCar.gongCompSet.equals("2")) {
                        showToast("工时价格类型不能选择4S店价！", Toast.LENGTH_SHORT);
                        return;
                    }
                }

                // The stale-price check applies only outside group 3, in state 1, and when both
                // the part and labour lists already hold items.
                if (mGroup != 3 && ((MSurvey) getApplication()).state == 1
                        && mSetLossCar.partList.size() > 0 && mSetLossCar.repairList.size() > 0) {

                    // Going by the prompts, labour position 0 is the market price, and part
                    // position 0 is a source the user must move away from after a shop change.
                    int priceSourcePos = priceSource.getSelectedItemPosition();
                    int gongSourcePos = gongSource.getSelectedItemPosition();

                    // Both flags false means tv_watch judged both lists stale. Example: part
                    // position 0 and labour position 2 give the combined prompt; part position 1
                    // and labour position 0 pass.
                    if (!mLossShopFlag && !mLossRepairFlag) {
                        if (priceSourcePos == 0 && gongSourcePos != 0) {
                            showToast("请将工时价格改为市场价，零件价格改为市场价或协议价！",
                                    Toast.LENGTH_SHORT);
                            return;
                        } else if (priceSourcePos == 0) {
                            showToast("请将零件价格改为市场价或协议价！", Toast.LENGTH_SHORT);
                            return;
                        } else if (gongSourcePos != 0) {
                            showToast("请将工时价格改为市场价！", Toast.LENGTH_SHORT);
                            return;
                        }
                    } else {
                        // With only one list stale, only that list's source is checked. Example:
                        // mLossShopFlag false and part position 0 gives the part prompt, whatever
                        // the labour source is.
                        if (!mLossShopFlag && priceSourcePos == 0) {
                            //零件切换了修理厂，但是没有定损，零件价格来源是市场价的时候
                            showToast("请将零件价格改为市场价或协议价！", Toast.LENGTH_SHORT);
                            return;
                        } else if (!mLossRepairFlag && gongSourcePos != 0) {
                            //工时切换了修理厂，但是没有定损，工时价格来源不是市场价的时候
                            showToast("请将工时价格改为市场价！", Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                }
                if (mGroup != 3 && ((MSurvey) getApplication()).state == 1 && mSetLossCar.gongCompSets.length() > 0
                        && !mSetLossCar.gongCompSets.equals(mSetLossCar.gongCompSet) && mSetLossCar.repairList.size() > 0) {
                }
                // The hour-assist database is needed for every ratio step below; without it the
                // launch stops with a toast.
                SQLiteDatabase db = getDB(getResources().getString(R.string.hourassist));
                if (db == null) {
                    showToast("请检查车型库中的/msurvey/db/hourAssist.db文件是否存在！", Toast.LENGTH_SHORT);
                    return;
                }
                // The ratio setters run in this order on the model. gongCompSets is snapshotted
                // between them, and the three history fields then record the discount rates and
                // sqlType this edit starts from.
                mSetLossCar.setManHourRatioFlag((MSurvey) getApplication(), db);
                mSetLossCar.setManHourRatio((MSurvey) getApplication(), db);
                mSetLossCar.setSmallOrgRatio((MSurvey) getApplication(), db);
                mSetLossCar.gongCompSets = mSetLossCar.gongCompSet;
                mSetLossCar.setSmallFactRatioNew4S((MSurvey) getApplication(), db);
                mSetLossCar.chgDisCountRateHistory = mSetLossCar.chgDisCountRate;
                mSetLossCar.manHourDiscountHistory = mSetLossCar.manHourDiscount;
                mSetLossCar.sqlTypeHistory = mSetLossCar.sqlType;
            }
            // Re-read from the intent rather than taken from the field, so a change made to the
            // field elsewhere does not reach the edit screen.
            int first = 0;
            if (getIntent() != null) {
                first = getIntent().getIntExtra("first", 0);
            }
            Intent intent = new Intent(SetLossCarActivity.this, SetLossEditActivity.class);
            intent.putExtra("first", first);
            //重新定损
            intent.putExtra("reflag", mFlag || !mLossShopFlag || !mLossShopRateFlag);
            //重新定损
            intent.putExtra("gongRefreshFlag", mGSFlag || !mLossRepairFlag || !mLossRepairRateFlag);
            putExtra(intent);
            startActivityForResult(intent, R.id.request_setlossedit);
        }
    };
    /**
     * True means no fresh assessment is owed for that list. tv_watch clears them, and returning
     * from the edit screen sets all four back to true.
     */
    private boolean mLossShopFlag = true;
    private boolean mLossRepairFlag = true;
    private boolean mLossShopRateFlag = true;
    private boolean mLossRepairRateFlag = true;
    /**
     * Empty until a chooser is opened, so the initial texts set while the section is built never
     * count as a change of shop or car.
     */
    private String mBeforeRepairShop = "";
    private String mBeforeChooseCar = "";
    /**
     * 修理厂类型及车型变化监听
     */
    private TextWatcher tv_watch = new android.text.TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String mShopTypeAfter = setLossShopType.getText().toString().trim();
            boolean mRepairBrandFlag = true;
            // Plant type 1 adds a brand match between shop and car. Plant type 2 keeps both flags
            // true whatever the shop type is.
            int ismRepairPlantType = ((MSurvey) getApplication()).ismRepairPlantType();
            if (ismRepairPlantType == 1) {
                mRepairBrandFlag = getRepairBrand(mSetLossCar.repairBrandCode, mSetLossCar.brandCode);
            }
            // The flags stay true when plant type is 2, or when the shop type equals the
            // dictionary text for "01" and the brand matches, or when sqlType is not 2. Otherwise
            // a list is marked stale only if it already has items.
            if (ismRepairPlantType == 2 ||
                    (mShopTypeAfter.equals(Dic.repairInfo.get("01")) && mRepairBrandFlag) ||
                        mSetLossCar.sqlType != 2) {
                mLossShopFlag = true;
                mLossRepairFlag = true;
            } else {

                if (mSetLossCar.partList.size() > 0) {
                    mLossShopFlag = false;
                } else {
                    mLossShopFlag = true;
                }
                if (mSetLossCar.repairList.size() > 0) {
                    mLossRepairFlag = false;
                } else {
                    mLossRepairFlag = true;
                }
            }
            // && binds tighter than ||, so this reads as "shop changed" or "car changed". Example:
            // snapshot shop "A", now "B", three parts and no labour lines gives a part rate flag
            // of false and a labour rate flag of true.
            if (mBeforeRepairShop.length() > 0 &&
                    !mBeforeRepairShop.equals(mChooserepairshop2.getText().toString())
                    ||
                    (mBeforeChooseCar.length() > 0
                            && !mBeforeChooseCar.equals(mChoosecar2.getText().toString()))) {

                if (mSetLossCar.partList.size() > 0) {
                    mLossShopRateFlag = false;
                } else {
                    mLossShopRateFlag = true;
                }
                if (mSetLossCar.repairList.size() > 0) {
                    mLossRepairRateFlag = false;
                } else {
                    mLossRepairRateFlag = true;
                }
            } else {
                mLossShopRateFlag = true;
                mLossRepairRateFlag = true;
            }

        }
    };

    /**
     * 拨打查勘人员电话
     */

    private View.OnClickListener mDialListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // ACTION_CALL dials at once without a confirmation screen and needs the call-phone
            // permission.
            Intent intent = new Intent(Intent.ACTION_CALL);
            String phone = mSetLossCar.checkPhone;
            // Group 3 dials the contact from the print data, matching the number shown in the
            // vehicle section.
            if (mGroup == 3) {
                // 核损再提交时拨打显示的联系人电话
                phone = ((MSurvey) getApplication()).getPrintData().linkerMobile;
            }
            intent.setData(Uri.parse("tel:" + phone));
            startActivity(intent);
        }
    };

    /**
     * 主体可折叠界面
     */

    private BaseExpandableListAdapter mAdapter = new BaseExpandableListAdapter() {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            // The builders return cached layouts, so convertView is never reused; every call hands
            // back the same view for that group.
            View v;
            switch (groupPosition) {
                case 0:
                    v = getCarInfoView();  // 车辆信息
                    break;
                case 1:
                    v = getLossInfoView();  // 定损信息
                    break;
                case 2:
                    v = getBasicInfoView(groupPosition, childPosition, isLastChild, convertView,
                            parent);  // 基本信息
                    break;
                case 3:
                    v = getCountInfoView(groupPosition, childPosition, isLastChild, convertView,
                            parent);  // 定损费用合计
                    break;
                default:
                    v = new View(SetLossCarActivity.this);
                    break;
            }
            // Both branches below apply setUnMoreEditable each time the child is fetched, so the
            // lock survives rebuilds by notifyDataSetChanged.
            int first = 0;
            if (null != getIntent()) {
                first = getIntent().getIntExtra("first", 0);
            }

            //区分定损修改和单证修改
            if (((MSurvey) getApplication()).state == 1) {
                if (mGroup == 3 && first == 1) {
                    setUnMoreEditable(v);  // 不允许修改
                }
            } else if (((MSurvey) getApplication()).state == 3) {
                setUnMoreEditable(v);  // 不允许修改
            }

            return v;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return 0;
        }

        @Override
        public int getGroupCount() {
            if (Config.CHECK_LOSS) {
                return 4;
            }
            return 4;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            String[] groupTitles;
            String groupTitle = "";
            if (Config.CHECK_LOSS) {
                groupTitles = new String[]{"车辆信息", "定损信息", "基本信息", "定损合计"};
            } else {
                groupTitles = new String[]{"车辆信息", "定损信息", "基本信息", "定损合计"};
            }
            // Guards the title lookup; a position outside the array gets an empty title.
            if (groupPosition < groupTitles.length) {
                groupTitle = groupTitles[groupPosition];
            }
            return CustGroupView.getView(SetLossCarActivity.this, groupTitle, groupPosition,
                    isExpanded,
                    convertView, parent);
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    };
    private DialogInterface.OnClickListener onLossSubmit = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            switch (whichButton) {
                // BUTTON1 is the positive button of the dialog built in printSubmit.
                case Dialog.BUTTON1: // ok
                    dialog.dismiss();
                    // The codes picked in the multi-select list replace the operationTaskId set in
                    // onClick before the album request starts.
                    mSetLossCar.operationTaskId = mMulSelList.getCodes();
                    lossAlbumId();
                    break;

                case Dialog.BUTTON2: // cancel
                    dialog.dismiss();
                    break;
            }
        }
    };

    List<facatAdressInfo> adressInfos = new ArrayList<facatAdressInfo>();
    private AlertDialog alertDialog;
    private AlertDialog adressDialog;
    private DialogInterface.OnClickListener onLossAdress = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            switch (whichButton) {
                case Dialog.BUTTON1: // ok
                    dialog.dismiss();
                    // getCodes returns the chosen index as text. It is parsed back to look up
                    // adressInfos, whose positions match the keys put into Dic.address.
                    String index = mMulSelAddress.getCodes();
                    String addressInfo = mMulSelAddress.getTexts().toString();
                    setLossAddress.setText(addressInfo);
                    setLossAddress.setError(null);

                    // Nothing is sent when no entry was picked, because the index string is then
                    // empty.
                    if(adressInfos != null && index != null && index.length() > 0){
                        sendInterstMessage(Integer.parseInt(index));//发送常用修理厂信息
                    }
                    // Dropping the dialog makes showAdressDialog build a new one around the next
                    // result list.
                    adressDialog = null;
                    break;

                case Dialog.BUTTON2: // cancel
                    dialog.dismiss();
                    adressDialog = null;
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        HashMap<Integer, CharSequence> delayTextMap;
        delayTextMap = ((MSurvey) getApplication()).delayTextMap;

        // Only the address entry is replayed and removed; entries for other ids stay in the shared
        // map. Removing through the iterator avoids a concurrent-modification failure.
        Iterator<Map.Entry<Integer, CharSequence>> textIterator = delayTextMap.entrySet().iterator();
        while (textIterator.hasNext()) {
            Map.Entry<Integer, CharSequence> entry = textIterator.next();
            int textId = entry.getKey();
            if (textId == R.id.setlosscar_autotext_setlossaddress && null != setLossAddress) {
                setLossAddress.setText(entry.getValue());
                textIterator.remove();
            }
        }
        HashMap<Integer, CharSequence> delayHintMap;
        delayHintMap = ((MSurvey) getApplication()).delayHintMap;

        Iterator<Map.Entry<Integer, CharSequence>> hintIterator = delayHintMap.entrySet().iterator();
        while (hintIterator.hasNext()) {
            Map.Entry<Integer, CharSequence> entry = hintIterator.next();
            int textId = entry.getKey();
            if (textId == R.id.setlosscar_autotext_setlossaddress && null != setLossAddress) {
                setLossAddress.setHint(entry.getValue());
                hintIterator.remove();
            }
        }
        // The timer starts on every resume except in group 3 or state 3.
        if (mGroup != 3 && ((MSurvey) getApplication()).state != 3) {
            timerStart();
        }
        // Reapplied on each resume so the repair-brand type follows the current factoryType, which
        // a chooser may have changed.
        setRepairBrandType(getLossCarInfo().factoryType);
    }

    @Override
    protected void setTextDelay(int textId, CharSequence text) {
        // The address id goes to the cached field instead of a lookup. In the background the value
        // is buffered, and only the last value per id is kept because the map is keyed by id.
        if (foreground) {
            TextView tv;
            if (textId == R.id.setlosscar_autotext_setlossaddress) {
                tv = setLossAddress;
            } else {
                tv = (TextView) findViewById(textId);
            }
            if (tv != null) {
                tv.setText(text);
            }

            // A null text still clears the field but leaves the model's address unchanged.
            if (text != null) {
                mSetLossCar.lossAddress = text.toString();
            }
        } else {
            HashMap<Integer, CharSequence> delayTextMap = ((MSurvey) getApplication()).delayTextMap;
            delayTextMap.put(textId, text);
        }

    }

    @Override
    protected void setHintDelay(int textId, CharSequence text) {
        // Same routing as setTextDelay, for the hint.
        if (foreground) {
            TextView tv;
            if (textId == R.id.setlosscar_autotext_setlossaddress) {
                tv = setLossAddress;
            } else {
                tv = (TextView) findViewById(textId);
            }
            if (tv != null) {
                tv.setHint(text);
            }

            if (text != null) {
                mSetLossCar.lossAddressHint = text.toString();
            }
        } else {
            HashMap<Integer, CharSequence> delayHintMap = ((MSurvey) getApplication()).delayHintMap;
            delayHintMap.put(textId, text);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setlosscar);
        setTitle("车辆定损");

        System.out.println("setlosscar:" + this);

        // Assigned before any section is built, since every builder reads defaults from this
        // object.
        mSetLossCar = getLossCarInfo();

        /**
         * 主体可折叠界面
         */
        exList = (ExpandableListView) findViewById(R.id.exlist);
        exList.setAdapter(mAdapter);
        // State 3 expands only group 0 and sets no group click listener.
        if (((MSurvey) getApplication()).state == 3) {
            for (int i = 0; i < 1; i++) {
                exList.expandGroup(i);
            }
        }else{
            exList.setOnGroupClickListener(clickListener);
            // The loop expands groups 0 and 1, selects group 1 and then breaks, so groups 2 and 3
            // stay closed until group 2 is tapped.
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                exList.expandGroup(i);
                if (1 == i) {
                    exList.setSelectedGroup(i);
                    break;
                }
            }
        }

        if (null != getIntent()) {
            first = getIntent().getIntExtra("first", 0);
        }

        ///ToolBar 及 Home 按钮
        if (((MSurvey) getApplication()).state == 1) {
            if (mGroup == 2) {
                addToolBarItem(R.id.btn_setloss_submit, R.string.submit);
                addToolBarItem(R.id.btn_store, R.string.store);

                addToolBarItem(R.id.btn_input_message, R.string.message_info);
            } else if (mGroup == 3) {

                if (first == 1) {
                	 // For a newly transferred group 3 case the screen switches to the audit
                	 // record, and later reads of mSetLossCar on this screen use it.
                	 mSetLossCar = ((MSurvey) getApplication()).getAudit();
                    addToolBarItem(R.id.btn_print, "事故处理单");
                     addToolBarItem(R.id.btn_clect_danzheng, "单证收集");
                    if (((MSurvey) getApplication()).dataType.equals("01")) {
                        addToolBarItem(R.id.btn_input_message, R.string.message_info);
                    } else {
                        addToolBarItem(R.id.btn_modify_setloss, "修改定损");
                    }
                } else {
                    addToolBarItem(R.id.btn_setloss_submit, R.string.submit);
                    addToolBarItem(R.id.btn_input_message, R.string.message_info);
                }
            }
        }

        // Combined mode outside groups 2 and 3 gets OK and store (except in state 3) plus a photo
        // button that opens the photo collector.
        if (Config.CHECK_LOSS && mGroup != 2 && mGroup != 3) {
            if (((MSurvey) getApplication()).state != 3) {
                addToolBarItem(R.id.btn_ok, "确定");
                addToolBarItem(R.id.btn_store, R.string.store);
            }

            mButtonTakePic = new ToolBarItem(this, "拍照");
            addToolBarItem(mButtonTakePic);
            mButtonTakePic.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(SetLossCarActivity.this, PicCollectLossActivity.class);
                    putExtra(intent);
                    startActivity(intent);
                }
            });
        }

        // Group 1 gets the home button only outside combined mode in state 1, or in state 3; every
        // other group always gets it.
        if (mGroup != 1
                || (!Config.CHECK_LOSS && mGroup == 1 && ((MSurvey) getApplication()).state == 1)
                || ((MSurvey) getApplication()).state == 3) {
            addBackToolBarItem();//初始化Title Bar Home按钮
        }

        //检测SD卡及车型库
        if (!checkSdCard()) {
            String errMsg = getString(R.string.msg_no_sdcard);
            showToast(errMsg, Toast.LENGTH_SHORT);
        } else if (getDB(getResources().getString(R.string.car_vehicle)) == null) {
            String errMsg = getString(R.string.msg_no_vehicledb);
            showToast(errMsg, Toast.LENGTH_SHORT);
        }
        //初始化定位功能
        if ((((MSurvey) getApplication()).state == 1 && (mGroup == 2 || (mGroup == 3 && first != 1))) || (mGroup == 1 && Config.CHECK_LOSS)) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.draberia.msurvey.base.BaseActivity.location");
            filter.setPriority(1);
            // Only senders holding the app's broadcast permission reach the receiver; priority 1
            // orders it among receivers of this ordered broadcast.
            registerReceiver(mLocReceiver, filter, Manifest.permission.BROADCAST, null);
            String text = ((MSurvey) getApplication()).getLocText();
            String hint = ((MSurvey) getApplication()).getLocHint();
            // Replays the last known location to this package, so the receiver fills the address
            // field at once instead of waiting for a new fix.
            if (null != text || null != hint) {
                Intent intent = new Intent("com.draberia.msurvey.base.BaseActivity.location");
                intent.setPackage(getPackageName());
                intent.putExtra("text", text);
                intent.putExtra("hint", hint);
                sendOrderedBroadcast(intent, null);
            }
        }
        /**
         *  初始化多选选择框
         */
        mMulSelList = new MultiSelList(SetLossCarActivity.this, Dic.lossSubmit, true, 0);
        // Automatic location runs only when state is 1, group is 2, the config flag is set and no
        // address exists. The flag is then cleared so it happens once.
        if (((MSurvey) getApplication()).state == 1 && mGroup == 2
                && getConfig().getLocationFlag()) {
            if (mSetLossCar.lossAddress == null || mSetLossCar.lossAddress.length() == 0) {
                startLocation(2);
                getConfig().setLocationFlag(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        System.out.println("SetlossCarActivity onDestroy");
        super.onDestroy();
        int first = 0;
        if (null != getIntent()) {
            first = getIntent().getIntExtra("first", 0);
        }
        if (((MSurvey) getApplication()).state == 1 && (mGroup == 2 || (mGroup == 3 && first != 1)) || (mGroup == 1 && Config.CHECK_LOSS)) {
            unregisterReceiver(mLocReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case below falls through to super.onClick at the end, so the base handler still
        // runs for every id after the local step.
        switch (v.getId()) {
            case R.id.btn_store:
                checkOcrFlag();
                readInput();
                break;

            case R.id.btn_modify_setloss:
                // A deep copy taken before editing. printSubmit later compares the edited record
                // against it; if cloning throws, null is stored and printSubmit falls back to the
                // plain flag codes.
                SetlossCarInfo part = null;
                try {
                    part = (SetlossCarInfo) mSetLossCar.deepClone();
                } catch (OptionalDataException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                ((MSurvey) getApplication()).setSetLossCar_Temp(part);
                ((MSurvey) getApplication()).setOperationTaskFlag("0");
                ((MSurvey) getApplication()).setPrinterCheckFlag("1");
                startActivity(PrinterTabActivity.class);
                break;

            case R.id.btn_clect_danzheng:
                startActivity(PicCollectTabActivity.class, 0);
                break;

            case R.id.btn_print:

                // Operation task flag "0", set by the modify button, blocks the accident form
                // until the task has been submitted.
                if ("0".equals(((MSurvey) getApplication()).getOperationTaskFlag())) {
                    showToast("请先提交任务，通过后才能点击事故处理单", Toast.LENGTH_SHORT);
                    break;
                }
                // 事故处理单
                startActivity(PrinterActivity.class);
                break;

            case R.id.btn_ok:

                checkOcrFlag();
                if (check()) {
                    // The total feeds lossNum, which either asks about leaving combined mode or
                    // validates again and closes.
                    double sumloss = mSetLossCar.sumLossFee();
                    lossNum(sumloss);
                }
                break;

            case R.id.btn_setloss_submit:
                checkOcrFlag();
                if (check()) {
                    //提交

                    if (mGroup == 3 && "2".equals(((MSurvey) getApplication()).getUnderWriteFlag())) {
                        // 核损再提交窗口
                        mSetLossCar.operationTaskId = "02";
                        printSubmit("02", "2");
                    } else if (mGroup == 2) {
                        // 提交
                        mSetLossCar.operationTaskId = "01";
                        lossSubmit();
                    } else if (mGroup == 3 && "0".equals(((MSurvey) getApplication()).getUnderWriteFlag())) {//核损提交窗口
                        printSubmit("02", "0");

                    } else if (mGroup == 3 && "1".equals(((MSurvey) getApplication()).getUnderWriteFlag())) {//核损再提交窗口
                        printSubmit("03", "1");
                    }
                }

                break;

            case R.id.bt_back:
                checkOcrFlag();
                // Zero marks the car as not confirmed; lossNum sets 1 when OK succeeds.
                mSetLossCar.id_Info = 0;
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    private void readInput() {
        // Each block reads only widgets whose section is built; an unbuilt section leaves the
        // model's values unchanged.
        if (null != mCarInfoLayout) {
            mSetLossCar.carOwner = carOwner.getText().toString();
            mSetLossCar.licenseNo = licenseNo.getText().toString();
            mSetLossCar.engineNo = engineNo.getText().toString().replace(" ", "");//去除编辑中的空格字符
            mSetLossCar.frameNo = frameNo.getText().toString().replace(" ", "");
            // mSpnMap is keyed by the spinner title, so these keys must match the titles given to
            // addLine in getCarInfoView exactly.
            mSetLossCar.lossType = mSpnMap.get(Dic.LossType.getTitle()).getCode();
            mSetLossCar.insuredFlag = mSpnMap.get(Dic.insuredFlag.getTitle()).getCode();
            mSetLossCar.ciIndemDuty = mSpnMap.get("交强险类型：").getCode();
            // The dismantle spinner exists only for groups 2 and 3, the same groups getCarInfoView
            // builds it for.
            if (mGroup == 2 || mGroup == 3) {
                mSetLossCar.isDeconstruct = mSpnMap.get("车辆是否拆解：").getCode();
            }
            mSetLossCar.licenseType = mSpnMap.get(Dic.carLicenseType.getTitle()).getCode();
        }
        if (null != mCountInfoLayout) {
            mSetLossCar.manageRate = Dic.managerRate.getCodeByPos(managerRate.getSelectedItemPosition());
            EditText edt = (EditText) mCountInfoLayout.findViewById(R.id.setlosscar_edt_rescueFee);
            mSetLossCar.sumRescueFee = edt.getText().toString();
        }
        if (null != mBasicInfoLayout) {
            mSetLossCar.handlerCode2 = oprater2.getText().toString();
            mSetLossCar.lossDescription = remark.getText().toString();
            // Combined mode hides both spinners and forces quicklyClaim to "1"; the total-loss
            // flag is then not read.
            if (Config.CHECK_LOSS) {
                mSetLossCar.quicklyClaim = "1"; // 是否简易险案件
            } else {
                if (mGroup == 2 || mGroup == 3) {
                    mSetLossCar.isAbandon = Dic.isAbandon.getCodeByPos(isAbandon.getSelectedItemPosition());
                }

                mSetLossCar.quicklyClaim = Dic.noYes.getCodeByPos(topspeed.getSelectedItemPosition()); // 是否简易险案件
            }
        }
        if (null != mLossInfoLayout) {
            mSetLossCar.enrollDate = enrollDate.getText().toString();   // 初次登记时间
            mSetLossCar.lossAddress = setLossAddress.getText().toString(); // 定损地点
            // getLossInfoView always sets a hint, so the hint is present once this section is
            // built.
            mSetLossCar.lossAddressHint = setLossAddress.getHint().toString(); // 定损地址hint
            mSetLossCar.cetainLossType = Dic.setLossType.getCodeByPos(setLossType.getSelectedItemPosition());//定损类型
            mSetLossCar.lossLevel = Dic.lossLevel.getCodeByPos(lossLevel.getSelectedItemPosition());      //损失程度
            mSetLossCar.carKindCode = Dic.setLossCarKind.getCodeByPos(carKindCode.getSelectedItemPosition());  // 车辆类型
        }
        if(null != mSubrogationLayot){
            if ("050".equals(mSetLossCar.lossItemType)) {
                mSetLossCar.biInsureComCode = Dic.commerceInsureComCode.getCodeByPos(biInsureComName.getSelectedItemPosition());//交强险保险公司名称编码
                mSetLossCar.biInsureComName = Dic.commerceInsureComCode.get(mSetLossCar.biInsureComCode);//交强险保险公司名称

                mSetLossCar.insureComCode = Dic.commerceInsureComCode.getCodeByPos(insureComName.getSelectedItemPosition());//商业险保险公司名称编码
                mSetLossCar.insureComName = Dic.commerceInsureComCode.get(mSetLossCar.insureComCode);//商业险保险公司名称
            } else {
                mSetLossCar.biInsureComCode = Dic.insureComCode.getCodeByPos(biInsureComName.getSelectedItemPosition());//交强险保险公司名称编码
                mSetLossCar.biInsureComName = Dic.insureComCode.get(mSetLossCar.biInsureComCode);//交强险保险公司名称

                mSetLossCar.insureComCode = Dic.insureComCode.getCodeByPos(insureComName.getSelectedItemPosition());//商业险保险公司名称编码
                mSetLossCar.insureComName = Dic.insureComCode.get(mSetLossCar.insureComCode);//商业险保险公司名称
            }
            mSetLossCar.biInsureAreaCode= Dic.intercommInsureComCode.getCodeByPos(biInsureAreaCode.getSelectedItemPosition());//交强险保险公司区域
            mSetLossCar.biRegistNo = biRegistNo.getText().toString();//交强险报案号
            mSetLossCar.biPolicyNo = biPolicyNo.getText().toString();//交强保单号
            mSetLossCar.biStartDate= biStartDate.getText().toString();//交强险保险期起期
            mSetLossCar.biEndDate= biEndDate.getText().toString();//交强险保险期止期
            mSetLossCar.ciInsureAreaCode = Dic.intercommInsureComCode.getCodeByPos(ciInsureAreaCode.getSelectedItemPosition());//商责险保险公司区域
            mSetLossCar.ciRegistNo = ciRegistNo.getText().toString();//商责险报案号
            mSetLossCar.ciPolicyNo = ciPolicyNo.getText().toString();//商责保单号
            mSetLossCar.startDate = startDate.getText().toString();//商责险保险期起期
            mSetLossCar.endDate = endDate.getText().toString();//商责险保险期止期

        }
    }

    @Override
    protected void onPause() {
        // Runs before super so the model is current for any screen opened next; the edit and
        // chooser screens work on the same object.
        readInput();
        super.onPause();
    }

    /**
     * 提交数据
     */

    protected void lossAlbumId() {
        // Request "0102011" creates an album captioned with the report number. Its id is stored on
        // the check record and passed to the assessment submit.
        final CheckInfo check = this.getGlobalCheckInfo();
        final String registNo = check.registNo;

        NetTask taskAlbumId = new NetTask("0102011") {
            @Override
            protected void onResponse(NetTask task, Element result) {
                final String albumId = XMLHelper.get(result, "albumId");
                check.albumId = albumId;

                setLossCarSubmit(albumId);
            }
        };

        taskAlbumId.addParameter("caption", registNo);
        this.sendTask(taskAlbumId);
    }

    private void setLossCarSubmit(final String albumId) {
        // 提交定损信息
        readInput();
        // Cleared just before the assessment submit is queued.
        clearTask();
        // 获取ID
        final long id = getSetlossId();
        NetTask task = new NetTask("0102033") {
            protected void onResponse(NetTask task, Element result) {
                System.out.println("0102033---->");
                // 提交图片
                lossCarPotoSubmit("02", albumId);
            }
        };

        // 获取数据
        final String comCode = ((MSurvey) getApplication()).getComCode();
        final String userId = ((MSurvey) getApplication()).getUserId_2();
        int RepairPlant = ((MSurvey) getApplication()).getRepairPlant();
        String serverTime = getLossCarInfo().serverTime;
        String toolFlag = getLossCarInfo().toolFlag;
        // Toolbar flag "1" makes the submit use serverTimeTool instead of serverTime.
        if (toolFlag.equals("1")) {
            serverTime = getLossCarInfo().serverTimeTool;
        }
        // Seven OCR statistics are joined by "|" in this fixed order: number, plate, drive, frame,
        // engine, driver, ID card. With all set to "1" the string is "1|1|1|1|1|1|1".
        String ocrStatistics = getGlobalCheckInfo().ocrCarNumber + "|" +
                getGlobalCheckInfo().ocrCarNo + "|" + getGlobalCheckInfo().ocrDriveNo + "|" +
                getGlobalCheckInfo().ocrFrameNo + "|" + getGlobalCheckInfo().ocrEngineNo + "|" +
                getGlobalCheckInfo().ocrDriverNo + "|" + getGlobalCheckInfo().ocrIDCardNo;
        // getElement writes the whole assessment into this task's XML document before it is sent;
        // the response then triggers photo upload with the same album id.
        mSetLossCar.getElement(RepairPlant, task.getDocumnet(), task.getRoot(), comCode, String.valueOf(id), userId, albumId, "", ""
                , serverTime, toolFlag,ocrStatistics);
        sendTask(task);
    }

    /*****************************************	onActivityResult	 **************************************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**************		车辆车架号识别返回			******/
        if (12 == requestCode && Activity.RESULT_OK == resultCode) {
            // Request 12 comes from the frame number OCR button, 13 from the plate button, and 14
            // from the engine button. The recognized text is captured right after it fills the
            // field, for checkOcrFlag.
            int size = 12;
            mOcrTest(data, size, null, frameNo, null);
            ocrFrameNo = frameNo.getText().toString();
        }

        /**************		车辆车牌号识别返回			******/
        else if (13 == requestCode && Activity.RESULT_OK == resultCode) {

            mOcrCarNoTest(data, 13, licenseNo, null);
            ocrCarNo = licenseNo.getText().toString();
        }
        /**************		发动机号识别返回			******/
        if (14 == requestCode && Activity.RESULT_OK == resultCode) {
            int size = 14;
            mOcrTest(data, size, null, engineNo, null);
            ocrEngineNo = engineNo.getText().toString();
        }
        /***************************************************/

        else if (requestCode == R.id.request_vehicleinfo) {
            if (resultCode == Activity.RESULT_OK) {
                if (null != mLossInfoLayout) {
                    mChoosecar2 = (TextView) mLossInfoLayout.findViewById(R.id.setlosscar_tv_choosecar);
                    // The chooser has already updated the model. Setting the text fires tv_watch,
                    // which compares it against the snapshot taken when the chooser opened.
                    mChoosecar2.setText(mSetLossCar.modelName);
                }
            }
        } else if (requestCode == R.id.request_repairshop) {
            if (resultCode == Activity.RESULT_OK) {
                if (null != mLossInfoLayout) {
                    mChooserepairshop2 = (TextView) mLossInfoLayout.findViewById(R.id.setlosscar_tv_chooserepairshop);
                    mChooserepairshop2.setText(mSetLossCar.factoryName);
                    // Setting the shop type fires tv_watch; the shop name view itself carries no
                    // watcher.
                    setLossShopType = (TextView) mLossInfoLayout.findViewById(R.id.setlosscar_tv_repairshop_type);
                    setLossShopType.setText(getRepairIndex());
                    // A 4S shop gets part source "1" and labour source "2", any other shop "3" and
                    // "1". Moving the spinners may fire their listeners and mark prices for
                    // re-assessment.
                    if ("4s店".equals(getRepairIndex())) {
                        mSetLossCar.chgCompSet = "1";
                        mSetLossCar.gongCompSet = "2";
                        priceSource.setSelection(Dic.chgCompSet.getPosByCode("1"));
                        gongSource.setSelection(Dic.gongCompSet.getPosByCode("2"));
                    } else {
                        mSetLossCar.chgCompSet = "3";
                        mSetLossCar.gongCompSet = "1";
                        priceSource.setSelection(Dic.chgCompSet.getPosByCode("3"));
                        gongSource.setSelection(Dic.gongCompSet.getPosByCode("1"));
                    }
                }
            }
        } else if (requestCode == R.id.request_setlossedit) {
            // Every flag resets on return from either edit screen, whatever the result code, since
            // both launch with request_setlossedit.
            mFlag = false;
            mGSFlag = false;
            mLossShopFlag = true;
            mLossRepairFlag = true;
            mLossShopRateFlag = true;
            mLossRepairRateFlag = true;
            getCarInfoView();
            if (null != mBasicInfoLayout) {
                EditText et_remark = (EditText) mBasicInfoLayout.findViewById(R.id.setlosscar_edt_remark);
                et_remark.setText(mSetLossCar.lossDescription);
            }
            // Redraws all sections so the totals and the description pick up the edited lists.
            mAdapter.notifyDataSetChanged();
        }
    }

    private String getRepairIndex() {
        // Falls back to a zero-padded code. Example: factoryType "1" looks up "01"; a non-numeric
        // type returns an empty string.
        String repairType = Dic.repairInfo.get(mSetLossCar.factoryType);
        if (repairType.length() <= 0) {
            repairType = "";
            int info;
            try {
                info = Integer.valueOf(mSetLossCar.factoryType);
            } catch (Exception e) {
                return repairType;
            }
            repairType = Dic.repairInfo.get("0" + info);
        }
        return repairType;
    }

    private int getIndex() {
        int index = -1;
        if (setLossShopType != null && setLossShopType.getText().length() > 0) {
            String lossShopType = setLossShopType.getText().toString();
            index = Dic.repairInfo.getIndex(lossShopType);
        }
        return index;
    }

    private View getCountInfoView(int groupPosition, int childPosition, boolean isLastChild,
                                  View convertView, ViewGroup parent) {
        // The spinner and its listener are created only once. The totals below are rewritten on
        // every call, so notifyDataSetChanged keeps them current.
        if (mCountInfoLayout == null) {
            mCountInfoLayout = (LinearLayout) LinearLayout.inflate(SetLossCarActivity.this,
                    R.layout.setlosscar_countinfo, null);
            managerRate = (Spinner) mCountInfoLayout.findViewById(R.id.setlosscar_spn_manager);
            managerRate.setAdapter(
                    new ArrayAdapter(SetLossCarActivity.this, R.layout.simple_spinner_item,
                            Dic.managerRate.getTextArray()));

            managerRate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {//设置管理费的监听方法
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Changing the management rate recomputes the totals through the adapter
                    // refresh, because sumManageFee() and sumLossFee() are evaluated again in the
                    // redraw.
                    mSetLossCar.manageRate = Dic.managerRate.getCodeByPos(
                            managerRate.getSelectedItemPosition());
                    mAdapter.notifyDataSetChanged();
                }


                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            //设置默认值
            managerRate.setSelection(Dic.managerRate.getPosByCode(mSetLossCar.manageRate));
        }

        TextView tv = (TextView) mCountInfoLayout.findViewById(R.id.setlosscar_tv_count_parts);
        tv.setText(mSetLossCar.sumChgCompFee + "");

        TextView tv1 = (TextView) mCountInfoLayout.findViewById(R.id.setlosscar_tv_count_manager);
        if (mGroup == 3) {
            tv1.setText(mSetLossCar.sumManageFee + "");
        }
        tv1.setText(mSetLossCar.sumManageFee() + "");

        TextView tv2 = (TextView) mCountInfoLayout.findViewById(R.id.setlosscar_tv_count_repair);
        tv2.setText(mSetLossCar.sumRepairFee + "");

        TextView tv3 = (TextView) mCountInfoLayout.findViewById(R.id.setlosscar_tv_count_accessories);
        tv3.setText(mSetLossCar.sumMaterialFee + "");

        TextView tv4 = (TextView) mCountInfoLayout.findViewById(R.id.setlosscar_tv_count_all);
        if (mGroup == 3) {
            tv4.setText(mSetLossCar.sumLossFee_1 + "");
        }
        tv4.setText(mSetLossCar.sumLossFee() + "");

        EditText edt = (EditText) mCountInfoLayout.findViewById(R.id.setlosscar_edt_rescueFee);//施救费

        // The tag marks the rescue fee as loaded once, so later redraws do not overwrite what the
        // user typed.
        if (edt.getTag() == null) {
            edt.setTag(mSetLossCar.sumRescueFee);
            edt.setText(mSetLossCar.sumRescueFee);
        }

        TextView tv5 = (TextView) mCountInfoLayout.findViewById(R.id.setlosscar_tv_sumRemnant);
        tv5.setText(mSetLossCar.sumRemnant + "");

        return mCountInfoLayout;
    }

    private View getBasicInfoView(int groupPosition, int childPosition, boolean isLastChild,
                                  View convertView, ViewGroup parent) {
        if (null != mBasicInfoLayout) {
            return mBasicInfoLayout;
        }
        mBasicInfoLayout = (LinearLayout) LinearLayout.inflate(SetLossCarActivity.this,
                R.layout.setlosscar_basicinfo, null);

        topspeed = (Spinner) mBasicInfoLayout.findViewById(R.id.setlosscar_spn_topspeed);//是否简易险案件Spinner

        /**
         * 全损标志
         */

        layout_isAbandon = (LinearLayout) mBasicInfoLayout.findViewById(R.id.setlosscar_spn_isAbandon_lin);
        isAbandon = (Spinner) mBasicInfoLayout.findViewById(R.id.setlosscar_spn_isAbandon);
        isAbandon.setAdapter(
                new ArrayAdapter(SetLossCarActivity.this, R.layout.simple_spinner_item,
                        Dic.isAbandon.getTextArray()));//设置全损标志内容
        isAbandon.setSelection(Dic.isAbandon.getPosByCode(mSetLossCar.isAbandon));

        // Locked when the model marks the total-loss type as "1" or when the case is newly
        // transferred.
        if("1".equals(mSetLossCar.isAbandonType)||first==1){
            setUnEditable(isAbandon);
        }
        isAbandon.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 is the total-loss choice. The abandon time is fetched once, and the
                // result comes back through onAbandonTime.
                if (1 == position) {
                    // 定全损时获取全损时间
                    if (null == mSetLossCar.abandonTime || mSetLossCar.abandonTime.length() == 0) {
                        getAbandonTime();
                    }

                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 判断是否简易险案件
        topspeed.setAdapter(
                new ArrayAdapter(SetLossCarActivity.this, R.layout.simple_spinner_item,
                        Dic.noYes.getTextArray()));
        topspeed.setSelection(Dic.noYes.getPosByCode(mSetLossCar.quicklyClaim));


        topTextView = (TextView) mBasicInfoLayout.findViewById(R.id.setlosscar_text_topspeed);
        // Combined mode hides the quick-claim and total-loss controls, because readInput fixes
        // quicklyClaim there.
        if (Config.CHECK_LOSS) {
            topspeed.setVisibility(View.GONE);
            topTextView.setVisibility(View.GONE);
            isAbandon.setVisibility(View.GONE);
            layout_isAbandon.setVisibility(View.GONE);
        }

        oprater2 = (EditText) mBasicInfoLayout.findViewById(R.id.setlosscar_edt_oprater2);//设置签字框
        oprater2.setText(mSetLossCar.handlerCode2);
        oprater2.setKeyListener(keyListener);//设置签字框-监听
        // 设置textView
        textView = (TextView) mBasicInfoLayout.findViewById(R.id.setlosscar_label_remark_1);
        remark_linearlayout = (LinearLayout) mBasicInfoLayout.findViewById(R.id.lin_remark_text);
        remark_textView = (TextView) mBasicInfoLayout.findViewById(R.id.setlosscar_edt_remark_text);
        remark = (EditText) mBasicInfoLayout.findViewById(R.id.setlosscar_edt_remark);
        remark.setText(mSetLossCar.lossDescription);

        //核损再次提交时，显示核损的损失描述
        if (mGroup == 3) {
            //非首次导入时才显示核损的损失描述
            if (first != 1) {
                remark_linearlayout.setVisibility(View.VISIBLE);
                remark_textView.setText(((MSurvey) getApplication()).getAudit().lossDescription);
                remark.setText("");
            }else{
                remark_linearlayout.setVisibility(View.GONE);
                remark.setText(mSetLossCar.lossDescription);
            }
        }

        return mBasicInfoLayout;
    }

    private View getSubrogationView(){
        if(null != mSubrogationLayot){
            return mSubrogationLayot;
        }
        mSubrogationLayot = (LinearLayout) LinearLayout.inflate(SetLossCarActivity.this,
                R.layout.subrogation_lossinfo, null);

        biInsureComName = (Spinner) mSubrogationLayot.findViewById(R.id.setlosscar_spn_subrogation_source);
        if (!"050".equals(mSetLossCar.lossItemType)) {
            UIHelper.setDic(this, biInsureComName, Dic.insureComCode);
            biInsureComName.setSelection(Dic.insureComCode.getPosByCode(mSetLossCar.biInsureComCode));
        } else {
            UIHelper.setDic(this, biInsureComName, Dic.commerceInsureComCode);
            biInsureComName.setSelection(Dic.commerceInsureComCode.getPosByCode(mSetLossCar.biInsureComCode));
        }

        biInsureAreaCode = (Spinner) mSubrogationLayot.findViewById(R.id.setlosscar_text_subrogation_setlossaddress);
        UIHelper.setDic(this, biInsureAreaCode, Dic.intercommInsureComCode);
        biInsureAreaCode.setSelection(Dic.intercommInsureComCode.getPosByCode(mSetLossCar.biInsureAreaCode));

        biRegistNo = (EditText)mSubrogationLayot.findViewById(R.id.setlosscar_spn_subrogation_losslevel);
        biRegistNo.setText(mSetLossCar.biRegistNo);
        biPolicyNo = (EditText) mSubrogationLayot.findViewById(R.id.setlosscar_spn_subrogation_carkind);
        biPolicyNo.setText(mSetLossCar.biPolicyNo);
        biStartDate = (TextView) mSubrogationLayot.findViewById(R.id.setlosscar_spn_subrogation_pricesource);
        biStartDate.setText(mSetLossCar.biStartDate);
        showDate(biStartDate);
        biStartDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    DatePickerDialog dialog = new DatePickerDialog(SetLossCarActivity.this, biStartDate_l,
                            dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH));
                    dialog.show();
                }
            }
        });
        biStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(SetLossCarActivity.this, biStartDate_l,
                        dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });

        biEndDate = (TextView) mSubrogationLayot.findViewById(R.id.setlosscar_spn_subrogation_gearboxstyle);
        biEndDate.setText(mSetLossCar.biEndDate);
        showDate(biEndDate);
        biEndDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    DatePickerDialog dialog = new DatePickerDialog(SetLossCarActivity.this, biEndDate_l,
                            dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH));
                    dialog.show();
                }
            }
        });
        biEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(SetLossCarActivity.this, biEndDate_l,
                        dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });



        insureComName = (Spinner) mSubrogationLayot.findViewById(R.id.setlosscar_spn_subrogation_source_ci);
        if (!"050".equals(mSetLossCar.lossItemType)) {
            UIHelper.setDic(this, insureComName, Dic.insureComCode);
            insureComName.setSelection(Dic.insureComCode.getPosByCode(mSetLossCar.insureComCode));
        } else {
            UIHelper.setDic(this, insureComName, Dic.commerceInsureComCode);
            insureComName.setSelection(Dic.commerceInsureComCode.getPosByCode(mSetLossCar.insureComCode));
        }

        ciInsureAreaCode = (Spinner)mSubrogationLayot.findViewById(R.id.setlosscar_text_subrogation_setlossaddress_ci);
        UIHelper.setDic(this,ciInsureAreaCode,Dic.intercommInsureComCode);
        ciInsureAreaCode.setSelection(Dic.intercommInsureComCode.getPosByCode(mSetLossCar.ciInsureAreaCode));

        ciRegistNo = (EditText) mSubrogationLayot.findViewById(R.id.setlosscar_spn_subrogation_losslevel_ci);
        ciRegistNo.setText(mSetLossCar.ciRegistNo);
        ciPolicyNo = (EditText)mSubrogationLayot.findViewById(R.id.setlosscar_spn_subrogation_carkind_ci);
        ciPolicyNo.setText(mSetLossCar.ciPolicyNo);
        startDate = (TextView)mSubrogationLayot.findViewById(R.id.setlosscar_spn_subrogation_pricesource_ci);
        showDate(startDate);
        startDate.setText(mSetLossCar.startDate);
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(SetLossCarActivity.this, startDate_l,
                        dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });
        endDate = (TextView) mSubrogationLayot.findViewById(R.id.setlosscar_spn_subrogation_gearboxstyle_ci);
        showDate(endDate);
        endDate.setText(mSetLossCar.endDate);
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(SetLossCarActivity.this, endDate_l,
                        dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });
       return mSubrogationLayot;
    }

    /**
     * 定损信息界面；颜色取自颜色资源
     */
    @SuppressLint({"ResourceAsColor", "ResourceAsColor"})
    private View getLossInfoView() {

        // The whole section, with its listeners, is built once; later calls return the same
        // layout.
        if (null == mLossInfoLayout) {
            mLossInfoLayout = (LinearLayout) LinearLayout.inflate(SetLossCarActivity.this,
                    R.layout.setlosscar_lossinfo, null);

            mLossInfoLayout.findViewById(R.id.setlosscar_btn_chooserepairshop).setOnClickListener(
                    mChooseRepairShop);
            mLossInfoLayout.findViewById(R.id.setlosscar_btn_edit).setOnClickListener(mLossEditListener);
            mLossInfoLayout.findViewById(R.id.setlosscar_btn_choosecar).setOnClickListener(mChooseCar);//设置车选的监听

            // 设置维修地点关键字监听
            mLossInfoLayout.findViewById(R.id.setlosscar_btn_choosefactory_button).setOnClickListener(mChooseDismant);

            setLossAddress = (EditText) mLossInfoLayout.findViewById(//设置定损地点数据和监听
                    R.id.setlosscar_autotext_setlossaddress);

            setLossAddress.setText(mSetLossCar.lossAddress);//设置定损地点内容

            mChooserepairshop2 = (TextView) mLossInfoLayout.findViewById(R.id.setlosscar_tv_chooserepairshop);//设置定损地点：即修理厂，和车型
            mChooserepairshop2.setTextColor(getResources().getColor(R.color.black));//修理厂选择设置字体颜色
            mChooserepairshop2.setText(mSetLossCar.factoryName);//设置修理厂名称
            mChoosecar2 = (TextView) mLossInfoLayout.findViewById(R.id.setlosscar_tv_choosecar);
            mChoosecar2.setTextColor(getResources().getColor(R.color.black));//设置车型选择字体颜色
            // The watcher is attached before the texts below are set, so tv_watch runs during
            // construction. The snapshots are still empty then, so only the shop flags can change.
            mChoosecar2.addTextChangedListener(tv_watch);//设置车型变化监听

            setLossShopType = (TextView) mLossInfoLayout.findViewById(
                    R.id.setlosscar_tv_repairshop_type);
            setLossShopType.addTextChangedListener(tv_watch);

            mChoosecar2.setText(mSetLossCar.modelName);//设置车型名称
            setLossShopType.setText(getRepairIndex());//设置修理厂类别

            if (null == mSetLossCar.lossAddressHint) {
                setLossAddress.setHint("请进行定位");//设置定损地点默认值
            } else {
                setLossAddress.setHint(mSetLossCar.lossAddressHint);//设置定损地点hint
            }
            mPossitionButton = (Button) mLossInfoLayout.findViewById(//设置定损地点的重新定位按钮和监听
                    R.id.setlosscar_b_setlossaddress);
            // Manual relocation uses mode 1, while the automatic first fix in onCreate uses mode
            // 2.
            mPossitionButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startLocation(1);
                }
            });
            setLossType = (Spinner) mLossInfoLayout.findViewById(R.id.setlosscar_spn_setlosstype);//设置定损类别数据
            setLossType.setAdapter(new ArrayAdapter(this, R.layout.simple_spinner_item, Dic.setLossType.getTextArray()));
            setLossType.setSelection(Dic.setLossType.getPosByCode(mSetLossCar.cetainLossType));

            carKindCode = (Spinner) mLossInfoLayout.findViewById(R.id.setlosscar_spn_carkind);// 设置车辆类型
            UIHelper.setDic(this, carKindCode, Dic.setLossCarKind);
            carKindCode.setSelection(Dic.setLossCarKind.getPosByCode(mSetLossCar.carKindCode));

            lossLevel = (Spinner) mLossInfoLayout.findViewById(R.id.setlosscar_spn_losslevel);//设置损失程度
            UIHelper.setDic(this, lossLevel, Dic.lossLevel);
            lossLevel.setSelection(Dic.lossLevel.getPosByCode(mSetLossCar.lossLevel));

            priceSource = (Spinner) mLossInfoLayout.findViewById(R.id.setlosscar_spn_pricesource);//零件价格来源
            UIHelper.setDic(this, priceSource, Dic.chgCompSet);
            priceSource.setSelection(Dic.chgCompSet.getPosByCode(mSetLossCar.chgCompSet));
            // 设置零件来源的监听
            priceSource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Object o = parent.getSelectedItem();
                    // The selected text is mapped back to its code through the dictionary.
                    mSetLossCar.chgCompSet = Dic.chgCompSet.getPosByValue((String) o);
                    mFlag = true;
                    if (mFlagCount == 0) {
                        if (mGroup == 3
                                || (((MSurvey) getApplication()).saved == 1)) {
                            mFlagCount += 1;
                            mFlag = false;
                        }
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            priceType = (Spinner) mLossInfoLayout.findViewById(R.id.setlosscar_spn_part_type);
            UIHelper.setDic(this, priceType, Dic.chgPartType);
            priceType.setSelection(Dic.chgPartType.getPosByCode(mSetLossCar.chgPriceType));
            // Changing the part type sets no flag; it only updates the model's chgPriceType.
            priceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    mSetLossCar.chgPriceType = Dic.chgPartType.getCodeByPos(position);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            gongSource = (Spinner) mLossInfoLayout.findViewById(R.id.setlosscar_spn_gongshi); // 工时来源
            UIHelper.setDic(this, gongSource, Dic.gongCompSet);
            gongSource.setSelection(Dic.gongCompSet.getPosByCode(mSetLossCar.gongCompSet));
            // 设置工时来源的监听
            gongSource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    mSetLossCar.gongCompSet = Dic.gongCompSet.getCodeByPos(position);
                    mGSFlag = true;
                    //核损或已保存时，首次选择默认值不触发重新定损
                    if (mGSFlagCount == 0) {
                        if (mGroup == 3
                                || (((MSurvey) getApplication()).saved == 1)) {
                            mGSFlagCount += 1;
                            mGSFlag = false;
                        }
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            enrollDate_null = (TextView) mLossInfoLayout.findViewById(R.id.setlosscar_date_chudate_null);

            // The first registration date is marked required, and check() enforces it, only when
            // the loss item type is "050".
            if ("050".equals(mSetLossCar.lossItemType)) {
                enrollDate_null.setVisibility(View.VISIBLE);
            } else {
                enrollDate_null.setVisibility(View.GONE);
            }
            /**
             * 初次登记时间设置
             */

            enrollDate = (TextView) mLossInfoLayout.findViewById(R.id.setlosscar_date_chudate);//设置初次登记时间，数据设置
            enrollDate.setText(mSetLossCar.enrollDate);//设置初次登记时间，默认值
            enrollDate.setHint("点击设置日期");
            // Not focusable, so no keyboard opens; a click opens the picker through mCommit.
            enrollDate.setFocusable(false);
            enrollDate.setBackgroundResource(R.drawable.bg_infogroup);
            enrollDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        DatePickerDialog dialog = new DatePickerDialog(SetLossCarActivity.this, mCommit,
                                dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH));
                        dialog.show();
                    }
                }
            });
            enrollDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DatePickerDialog dialog = new DatePickerDialog(SetLossCarActivity.this, mCommit
                            , dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH));
                    dialog.show();
                }
            });

            if (getIntent() != null) {
                getIntent().getIntExtra("first", 0);
            }
            Button setlosscar_btn_edit_fast = (Button) mLossInfoLayout.findViewById(R.id.setlosscar_btn_edit_fast);//快速定损编辑
            // The quick-edit button is shown only when TXDX_FLAG is set.
            if (!Config.TXDX_FLAG) {
                setlosscar_btn_edit_fast.setVisibility(View.GONE);
            }
            // The same preconditions as mLossEditListener, but this opens SetLossTool. It uses the
            // same request code, so the return resets the flags the same way.
            setlosscar_btn_edit_fast.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!"01".equals(((MSurvey) getApplication()).dataType)) {

                        if (mSetLossCar.typeId == null || mSetLossCar.typeId.length() == 0) {
                            showToast("请先选择车型", Toast.LENGTH_SHORT);
                            return;
                        }
                        if (!mSetLossCar.hasFactory()) {
                            showToast("请先选择修理厂", Toast.LENGTH_SHORT);
                            return;
                        }
                        if ("3".contentEquals(mSetLossCar.chgPriceType) && mSetLossCar.chgCompSet.equals("1")) {
                            showToast("零件类型为合格件时，零件价格来源只能为市场价！", Toast.LENGTH_SHORT);
                            return;
                        }
                        setRepairBrand(mSetLossCar.repairBrandCode, mSetLossCar.brandCode);
                        if (!mSetLossCar.set4SPrice((MSurvey) getApplication())) {
                            if (mSetLossCar.chgCompSet.equals("1")) {
                                showToast("零件价格来源不能选择原厂价！", Toast.LENGTH_SHORT);
                                return;
                            } else if (mSetLossCar.gongCompSet.equals("2")) {
                                showToast("工时价格类型不能选择4S店价！", Toast.LENGTH_SHORT);
                                return;
                            }
                        }

                        if (mGroup != 3 && ((MSurvey) getApplication()).state == 1
                                && mSetLossCar.partList.size() > 0 && mSetLossCar.repairList.size() > 0) {
                            int priceSourcePos = priceSource.getSelectedItemPosition();
                            int gongSourcePos = gongSource.getSelectedItemPosition();
                            if (!mLossShopFlag && !mLossRepairFlag) {

                                if (priceSourcePos == 0 && gongSourcePos != 0) {
                                    showToast("请将工时价格改为市场价，零件价格改为市场价或协议价！",
                                            Toast.LENGTH_SHORT);
                                    return;
                                } else if (priceSourcePos == 0) {
                                    showToast("请将零件价格改为市场价或协议价！", Toast.LENGTH_SHORT);
                                    return;
                                } else if (gongSourcePos != 0) {
                                    showToast("请将工时价格改为市场价！", Toast.LENGTH_SHORT);
                                    return;
                                }
                            } else {
                                if (!mLossShopFlag && priceSourcePos == 0) {
                                    //零件切换了修理厂，但是没有定损，零件价格来源是市场价的时候
                                    showToast("请将零件价格改为市场价或协议价！", Toast.LENGTH_SHORT);
                                    return;
                                } else if (!mLossRepairFlag && gongSourcePos != 0) {
                                    //工时切换了修理厂，但是没有定损，工时价格来源不是市场价的时候
                                    showToast("请将工时价格改为市场价！", Toast.LENGTH_SHORT);
                                    return;
                                }
                            }
                        }
                        if (mGroup != 3 && ((MSurvey) getApplication()).state == 1 && mSetLossCar.gongCompSets.length() > 0
                                && !mSetLossCar.gongCompSets.equals(mSetLossCar.gongCompSet) && mSetLossCar.repairList.size() > 0) {
                        }
                        SQLiteDatabase db = getDB(getResources().getString(R.string.hourassist));
                        if (db == null) {
                            showToast("请检查车型库中的/msurvey/db/hourAssist.db文件是否存在！", Toast.LENGTH_SHORT);
                            return;
                        }
                        mSetLossCar.setManHourRatioFlag((MSurvey) getApplication(), db);
                        mSetLossCar.setManHourRatio((MSurvey) getApplication(), db);
                        mSetLossCar.setSmallOrgRatio((MSurvey) getApplication(), db);
                        mSetLossCar.gongCompSets = mSetLossCar.gongCompSet;
                        mSetLossCar.setSmallFactRatioNew4S((MSurvey) getApplication(), db);
                        mSetLossCar.chgDisCountRateHistory = mSetLossCar.chgDisCountRate;
                        mSetLossCar.manHourDiscountHistory = mSetLossCar.manHourDiscount;
                        mSetLossCar.sqlTypeHistory = mSetLossCar.sqlType;
                    }
                    int first = 0;
                    if (null != getIntent()) {
                        first = getIntent().getIntExtra("first", 0);
                    }
                    Intent intent = new Intent(SetLossCarActivity.this, SetLossTool.class);
                    intent.putExtra("first", first);
                    intent.putExtra("reflag", mFlag || !mLossShopFlag || !mLossShopRateFlag);
                    intent.putExtra("gongRefreshFlag", mGSFlag || !mLossRepairFlag || !mLossRepairRateFlag);
                    putExtra(intent);
                    startActivityForResult(intent, R.id.request_setlossedit);
                }
            });
        }

        return mLossInfoLayout;
    }

    private boolean isChgDisCountRateChanged() {
        return mSetLossCar.chgDisCountRateHistory == mSetLossCar.chgDisCountRate;
    }

    private boolean isManHourDiscount() {
        return mSetLossCar.manHourDiscountHistory == mSetLossCar.manHourDiscount;
    }

    private View getCarInfoView() {
        if (null != mCarInfoLayout) {
            return mCarInfoLayout;
        }
        // Rows are built in code with the addView and addLine helpers instead of a layout file.
        mCarInfoLayout = (LinearLayout) LinearLayout.inflate(SetLossCarActivity.this,
                R.layout.linearlayout, null);

        carOwner = new EditText(SetLossCarActivity.this);
        setMaxLength(carOwner, 50); // 车主

        carOwner.setText(mSetLossCar.carOwner);
        addView(true, mCarInfoLayout, "车主：", carOwner, true);

        TextView tv = new TextView(SetLossCarActivity.this);
        tv.setText(mSetLossCar.checkTime);
        // Group 3 shows the check date and contact number from the print data instead of the
        // model's values.
        if (mGroup == 3) {
            // 核损再提交时
            PrintData data = ((MSurvey) getApplication()).getPrintData();
            tv.setText(data.checkDate);
        }
        View checkTime = addView(mCarInfoLayout, "查勘时间：", tv);

        // 查勘人员电话
        LinearLayout layout = new LinearLayout(SetLossCarActivity.this);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        TextView tv1 = new TextView(SetLossCarActivity.this);
        // Width 0 with weight 1 lets the number take the remaining width and keeps the dial button
        // at the end of the row.
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f);//设置查勘人员电话
        layout.addView(tv1, tvParams);
        tv1.setText(mSetLossCar.checkPhone);
        if (mGroup == 3) {
            // 核损再提交时
            PrintData data = ((MSurvey) getApplication()).getPrintData();
            tv1.setText(data.linkerMobile);
        }


        ImageButton dialBtn = new ImageButton(SetLossCarActivity.this);
        dialBtn.setBackgroundResource(R.drawable.telephone_bg);
        dialBtn.setImageResource(R.drawable.telephone_src);
        dialBtn.setOnClickListener(mDialListener);// 设置查勘电话

        layout.addView(dialBtn);
        View checkPhone = addView(mCarInfoLayout, "查勘人员电话：", layout);

        if(Config.CHECK_LOSS){
            checkTime.setVisibility(View.GONE);
            checkPhone.setVisibility(View.GONE);
        }

        TextView tv2 = new TextView(SetLossCarActivity.this);
        tv2.setText(Dic.lossItemType.get(mSetLossCar.lossItemType));
        addView(mCarInfoLayout, "损失方标志：", tv2);

        SpinnerItem item_code = addLine(mCarInfoLayout, Dic.LossType, true).setCode(mSetLossCar.lossType);

        // Validation runs only in state 1 and not for a newly transferred case.
        if (((MSurvey) getApplication()).state == 1 && first != 1) {
            item_code.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String code = Dic.LossType.getCodeArray()[position];
                    String temp = "";
                    // Loss codes "03", "04" and "05" need the letters F, G and L in the policy's
                    // lossCode. Example: code "04" against lossCode "AF" shows the toast and
                    // resets to position 0.
                    if ("03".equals(code)) {
                        temp = "F";
                    } else if ("04".equals(code)) {
                        temp = "G";
                    } else if ("05".equals(code)) {
                        temp = "L";
                    }

                    if (!temp.equals("") && !getGlobalCheckInfo().lossCode.contains(temp)) {
                        // 损失类别不属于保单承保险别
                        showToast("损失类别不属于保单承保险别，请重新选择！", Toast.LENGTH_SHORT);
                        parent.setSelection(0);
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {

                }

            });
        }

        licenseNo = new EditText(SetLossCarActivity.this);//车牌号码
        setMaxLength(licenseNo, 16);
        licenseNo.setText(mSetLossCar.licenseNo);
        carEditTextChage(licenseNo);
        // With CHANGEEFFECT set, each number field gets a scan button that starts OCR with the
        // request code handled in onActivityResult.
        if (Config.CHANGEEFFECT) {
            addViewButton(mCarInfoLayout, " 车牌号 ", licenseNo, true)
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            mOcr(13, "C");
                        }
                    });
        } else {
            addView(mCarInfoLayout, "车牌号：", licenseNo, true);
        }

        addLine(mCarInfoLayout, Dic.carLicenseType, true)
                .setCodes(mSetLossCar.licenseType, "02");

        engineNo = new EditText(SetLossCarActivity.this);//发动机编号
        engineNo.setMaxLines(2);
        engineNo.setText(mSetLossCar.engineNo.replace(" ", ""));
        engineNo.setFilters(new InputFilter[]{inputFilter1});//设置输入过滤
        engineNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (engineNo.getText().toString().contains(" ")) {
                    engineNo.setText(engineNo.getText().toString().replace(" ", ""));
                }
            }
        });
        if (Config.CHANGEEFFECT) {
            addViewButton(mCarInfoLayout, "   发动机号  ", engineNo, false)
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            mOcr(6, 14, "F");
                        }
                    });
        } else {
            addView(mCarInfoLayout, "发动机号：", engineNo);
        }

        frameNo = new EditText(SetLossCarActivity.this);//车架号
        frameNo.setMaxLines(2);
        frameNo.setText(mSetLossCar.frameNo.replace(" ", ""));
        frameNo.setKeyListener(keyListener);
        // Frame numbers are limited to 17 characters.
        setMaxLength(frameNo, 17);
        frameNo.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            @Override
            public void afterTextChanged(Editable s) {
                if (frameNo.getText().toString().contains(" ")) {
                    frameNo.setText(frameNo.getText().toString().replace(" ", ""));
                }

            }
        });
        if (Config.CHANGEEFFECT) {
            addViewButton(mCarInfoLayout, "    车架号    ", frameNo, false)
                    .setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            mOcr(1100, 12, "cj");
                        }
                    });
        } else {
            addView(mCarInfoLayout, "车架号：", frameNo);
        }

        addLine(mCarInfoLayout, Dic.insuredFlag, true).setCode(mSetLossCar.insuredFlag).//设置承保情况
                setEditable(true);
        //交强险责任
        addLine(mCarInfoLayout,"交强险类型：",Dic.hasDuty,true).setCode(mSetLossCar.ciIndemDuty);
        //拆解标志
        if (mGroup == 2 || mGroup == 3) {
            addLine(mCarInfoLayout, "车辆是否拆解：", Dic.isDeconstruct, false).setCode(mSetLossCar.isDeconstruct);
        }

        return mCarInfoLayout;
    }

    private View getBankInfoView(){
        if(null != mBankInfoLayot){
            return mBankInfoLayot;
        }
        mBankInfoLayot =  (LinearLayout) LinearLayout.inflate(SetLossCarActivity.this,
                R.layout.bankinfolayout, null);

        List<PeopleRegistInfo> peopleRegistList = getGlobalCheckInfo().peopleRegistList;
        if (peopleRegistList.size() > 0) {
            for (int i = 0; i < peopleRegistList.size(); i++) {
               LinearLayout mBankLayoutItem = (LinearLayout) LinearLayout.inflate(SetLossCarActivity.this,
                        R.layout.bankinfolayout_item, null);

                PeopleRegistInfo peopleInfo = peopleRegistList.get(i);//遍历LIST并显示
                TextView et = new TextView(SetLossCarActivity.this);
                et.setText(peopleInfo.peopleName);
                addView(mBankLayoutItem, "收款人姓名：", et);
                TextView et1 = new TextView(SetLossCarActivity.this);
                String mProvice = BankAreaData.getProvinceName(getBankDb(), peopleInfo.provance);
                et1.setText(mProvice);
                addView(mBankLayoutItem, "省市：", et1);
                TextView et2 = new TextView(SetLossCarActivity.this);
                String mBranchBankName = BankAreaData.getOpenBankName(getBankDb(), peopleInfo.branchBankName);
                et2.setText(mBranchBankName);
                addView(mBankLayoutItem, "开户行：", et2);
                TextView et3 = new TextView(SetLossCarActivity.this);
                et3.setText(peopleInfo.bankNumber);
                addView(mBankLayoutItem, "银行账号：", et3);
                TextView et4 = new TextView(SetLossCarActivity.this);
                et4.setText(peopleInfo.peopleId);
                addView(mBankLayoutItem, "身份证号：", et4);
                TextView et5 = new TextView(SetLossCarActivity.this);
                et5.setText(peopleInfo.telephoneNumber);
                addView(mBankLayoutItem, "电话号码：", et5);
                mBankInfoLayot.addView(mBankLayoutItem);
            }
        }
        return mBankInfoLayot;
    }



    public boolean check() {
        // readInput runs first so every model check below sees the current widget values.
        readInput();
        editTextColor(setLossAddress);//设置定损地点监听
        editTextColor(licenseNo);
        editTextColor(carOwner);
        setLossAddress.setOnTouchListener(new View.OnTouchListener() {

            // Returns false so the touch still reaches the field after its error is cleared.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (setLossAddress.getError() != null) {
                    setLossAddress.setError(null);
                }
                return false;
            }
        });
        // Checks run in order and the first failure shows a toast and returns false.
        if("050".equals(mSetLossCar.lossItemType) && (null == enrollDate ||  enrollDate.getText().length() ==0)){
            showToast("初次登记日期不能为空！",Toast.LENGTH_SHORT);
            return false;
        }
        if (null == mSetLossCar.typeId || mSetLossCar.typeId.length() == 0) {
            showToast("请先选择车型！", Toast.LENGTH_SHORT);
            return false;
        }

        if (null == mSetLossCar.insuredFlag || mSetLossCar.insuredFlag.length() == 0) {
            showToast("承保情况不能为空！", Toast.LENGTH_SHORT);
            return false;
        }

        if (null == mSetLossCar.lossType || mSetLossCar.lossType.length() == 0) {
            showToast("损失类别不能为空！", Toast.LENGTH_SHORT);
            return false;
        }
        if (null != licenseNo && licenseNo.getText().length() == 0) {
            showToast("车牌号不能为空！", Toast.LENGTH_SHORT);
            return false;
        }

        if (null != carOwner && carOwner.getText().length() == 0) {
            showToast("车主不能为空！", Toast.LENGTH_SHORT);
            return false;
        }
        if (null != setLossAddress && setLossAddress.getText().length() == 0) {
            showToast("定损地点不能为空！", Toast.LENGTH_SHORT);
            return false;
        }

        SetlossCarInfo info = getLossCarInfo();
        // Passes when at least one of the labour, part or accessory lists has items.
        if (info.repairList.size() == 0 && info.partList.size() == 0
                && info.accList.size() == 0) {
            showToast("请先进行定损编辑！", Toast.LENGTH_SHORT);
            return false;
        }

        if (info.checkRemant() == false) {
            showToast("扣残总计不为0，请先分摊！", Toast.LENGTH_SHORT);
            return false;
        }
        // The photo requirement does not apply in combined mode.
        if (!checkDefault()  && !Config.CHECK_LOSS) {
            showToast("选取单证至少拍摄一张照片！", Toast.LENGTH_SHORT);
            return false;
        }

        // Example: mFlag true and mGSFlag false gives the part-price prompt. Both false falls
        // through to the shop and rate flags.
        if (mFlag && mGSFlag) {
            showToast("没有更新零件价格和工时价格，请重新定损编辑！", Toast.LENGTH_SHORT);
            return false;
        } else if (mFlag) {
            showToast("没有更新零件价格，请重新定损编辑！", Toast.LENGTH_SHORT);
            return false;
        } else if (mGSFlag) {
            showToast("没有更新工时价格，请重新定损编辑！", Toast.LENGTH_SHORT);
            return false;
        } else if ((!mLossShopFlag && !mLossRepairFlag) || (!mLossShopRateFlag && !mLossRepairRateFlag)) {
            showToast("没有更新零件价格和工时价格，请重新定损编辑！",
                    Toast.LENGTH_SHORT);
            return false;
        } else if (mLossShopFlag
                && mLossShopRateFlag) {
            // Example: both part flags true but mLossRepairFlag false gives the labour-price
            // prompt and returns false.
            if (mLossRepairFlag
                    && mLossRepairRateFlag) {
                // Only a first insured person with an empty name fails; an empty list passes.
                if (getGlobalCheckInfo().insuredPeopleList.size() > 0 &&
                        getGlobalCheckInfo().insuredPeopleList.get(0).peopleName.equals("")) {
                    showToast("被保险人姓名不能为空！", Toast.LENGTH_SHORT);
                    return false;
                }
                return true;
            } else {
                showToast("没有更新工时价格，请重新定损编辑！",
                        Toast.LENGTH_SHORT);
            }
        } else {
            showToast("没有更新零件价格，请重新定损编辑！",
                    Toast.LENGTH_SHORT);
        }
        return false;
    }


    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;

        switch (id) {

            case R.id.dlg_gps:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(android.R.string.dialog_alert_title);
                builder.setMessage(R.string.msg_no_gps);
                builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // The user is sent to the location settings screen from the GPS prompt.
                        startActivityForResult(intent, 0);
                    }
                });
                dialog = builder.create();
                break;

            default:
                dialog = super.onCreateDialog(id, args);
                break;
        }

        return dialog;
    }

    /**
     * 定损金额超过设定值时提示是否调整，否则校验后返回
     */

    public void lossNum(double num) {
        // At or above the configured amount the user is asked; below it the assessment is
        // validated and the screen closes.
        if (num >= ((MSurvey) getApplication()).getmLossCarPropMoney()) {

            new AlertDialog.Builder(SetLossCarActivity.this).setTitle("判断").setMessage("定损金额超过" + ((MSurvey) getApplication()).getmLossCarPropMoney() + "，" + "是否调整！")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        // Choosing to adjust only closes the dialog and keeps the user on this
                        // screen.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setNegativeButton("否", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining leaves combined mode for the whole app. It clears the loss
                            // list, updates the record, copies photos from the checksum folder
                            // into the case folder, stores, and returns to the check tabs.
                            Config.CHECK_LOSS = false;
                            getGlobalLossCarList().clear();
                            SimpleAssInfo.update(getDBHelper().getWritableDatabase(), 0, getCheckId());
                            dicInfo(1);
                            viewWindow(-1);
                            Intent intent = new Intent(SetLossCarActivity.this, CheckTabActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("ASS_GROUP", mGroup);
                            intent.putExtra("ASS_ID", getCheckId());
                            copyPhoto(Environment.getExternalStorageDirectory() + "/msurvey/" + getGlobalCheckInfo().registNo + "/checksum/" + getGlobalCheckInfo()._id, Environment.getExternalStorageDirectory() + "/msurvey/" + getGlobalCheckInfo().registNo + "/" + getGlobalCheckInfo()._id);
                            store(0);
                            startActivity(intent);
                            SetLossCarActivity.this.finish();
                        }
                    })
                    .show();
        } else {
            if (check()) {
                readInput();
                // One marks the car as confirmed; the computed cost is written to the matching car
                // in the check record before closing.
                mSetLossCar.id_Info = 1;
                // 从查勘信息中获取对应车辆
                mCheckCarInfo = getGlobalCheckInfo().getCar(Config.CARPOPID);
                mCheckCarInfo.lossCost = num + "".trim();
                System.out.println("lossCost--->" + mCheckCarInfo.lossCost);
                finish();
            }
        }
    }


    private void searchDismant() {
        NetTask task = new NetTask("0102027") {
            protected void onResponse(NetTask task, Element result) {
                dismantInfo.clear();
                dismantList.clear();
                NodeList policyList = XMLHelper.getSub(result, "factoryVoList").
                        getElementsByTagName("cn.com.picc.claim.interf.mobilecheck.model.FactoryVo");
                for (int i = 0; i < policyList.getLength(); i++) {
                    Element policyNode = (Element) policyList.item(i);
                    dismantSeachInfo factory = new dismantSeachInfo();
                    dismantList.add(factory);
                    factory.DismantCode = XMLHelper.get(policyNode, "factoryCode");
                    factory.DismantName = XMLHelper.get(policyNode, "factoryName");
                    dismantInfo.add(factory.DismantName);
                }
                if (dismantInfo.size() == 0) {
                    showToast("查询为空！", Toast.LENGTH_SHORT);
                }
            }
        };
        task.addParameter("factoryName", setLossAddress.getText().toString());
        task.addParameter("comCode", ((MSurvey) getApplication()).getComCode());
        sendTask(task);
    }

    private void showDate(TextView v){
        v.setHint("点击设置日期");
        v.setFocusable(false);
        v.setBackgroundResource(R.drawable.bg_infogroup);
    }

    /**
     *  打印提交的窗口
     *
     * @param flag 提交节点
     * @param state 节点状态
     */
    private void printSubmit(String flag, String state) {

        // Chooses which submission codes the multi-select list starts with before the dialog is
        // shown.
        String dhbFlag = ((MSurvey) getApplication()).getDHBFlag();
        SetlossCarInfo car = ((MSurvey) getApplication()).getSetLossCar_Temp();

        // DHB flag "1": an unchanged record pre-selects "03" in DHB mode for state "1", or "02"
        // otherwise. A changed record shows the toast and forces "03".
        if("1".equals(dhbFlag)){
            if (null != car) {
                boolean mFlag = mSetLossCar.equalsByDBH(car);
                if (mFlag) {
                    if ("1".equals(state)) {
                        mMulSelList.setCodesDHB("03");
                    } else {
                        mMulSelList.setCodes("02");
                    }
                } else {
                    showToast("零件有变更，必须重新提交至报价环节！", Toast.LENGTH_SHORT);
                    mMulSelList.setCodesDHB("03");
                }
            } else {
                mMulSelList.setCodes(flag);
            }
        }else{
            // Otherwise the other comparison applies. Example: unchanged with state "1" selects
            // "03"; a changed record forces "02" in DHB mode.
            if (car != null) {
                boolean mFlag = mSetLossCar.equalsByDHB(car);
                if (mFlag) {
                    if ("0".equals(state)) {
                        mMulSelList.setCodesDHB("02");
                    } else {
                        mMulSelList.setCodes("03");
                    }
                } else {
                    showToast("工时或辅料有变更，必须重新提交至核损环节！", Toast.LENGTH_SHORT);
                    mMulSelList.setCodesDHB("02");
                }
            } else {
                mMulSelList.setCodes(flag);
            }
        }
        // 显示多选框进行提交
        if (null == alertDialog) {

            alertDialog = new AlertDialog.Builder(SetLossCarActivity.this)
                    .setTitle("注意")
                    .setPositiveButton("提交", onLossSubmit)
                    .setNegativeButton("取消", onLossSubmit)
                    .setView(mMulSelList)
                    .create();
        }
        alertDialog.show();
    }


    /**
     * 提交
     */
    private void lossSubmit() {
        // A plain confirmation; confirming starts the same album-then-submit chain as printSubmit.
        AlertDialog.Builder builder = new AlertDialog.Builder(SetLossCarActivity.this);

        builder.setTitle(android.R.string.dialog_alert_title);
        builder.setMessage("确定要提交此任务？");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 提交任务
                lossAlbumId();
            }
        });
        builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        checkOcrFlag();
        // In combined mode, group 1 in state 1 may never leave by back and must use the OK button.
        if (Config.CHECK_LOSS && ((MSurvey) getApplication()).state == 1 && mGroup == 1) {
            showToast("请先定损完成，再点击确定按钮！", Toast.LENGTH_SHORT);
        } else if ((Config.CHECK_LOSS || mGroup == 2 || mGroup == 3)
                && (((MSurvey) getApplication()).state == 1)) {
            // 定损未完成时不可退出
            if (mLossRepairFlag && mLossShopFlag
                    && mLossShopRateFlag
                    && mLossRepairRateFlag) {
                super.onBackPressed();
            } else {
                showToast("请先定损完成，再点击确定按钮！", Toast.LENGTH_SHORT);
            }
        } else {
            super.onBackPressed();
        }

    }

    /**
     * 保存回调
     * @param object
     */
    @Override
    public void onResponseSave(Object object){
        // 保存数据调用
        if(object instanceof BaseActivity && Config.SAVE_OPEN_CLOSE){

            readInput();
        }

    }

    /**
     * 修理厂查询
     */
    private void searchAddress(){
        NetTask task = new NetTask("0102027"){

            protected void onResponse(NetTask task, Element result) {
                // An empty reply only shows a toast and keeps the previous list and dialog.
                NodeList policyList = XMLHelper.getSub(result,"factoryVoList").
                        getElementsByTagName("cn.com.picc.claim.interf.mobilecheck.model.FactoryVo");
                if(policyList.getLength()==0){
                    showToast("查询结果为空！", Toast.LENGTH_SHORT);
                    return;
                }else{
                    // Entries with a blank name stay in adressInfos but are left out of
                    // Dic.address, so keys keep their reply positions. Example: three results with
                    // a blank middle name give keys 0 and 2 and a list of size 3.
                    Dic.address.clear();
                    adressInfos.clear();
                    for (int i = 0; i < policyList.getLength(); i++) {
                        Element policyNode = (Element) policyList.item(i);

                        facatAdressInfo adressInfo = new facatAdressInfo();
                        adressInfo.factoryCode = XMLHelper.get(policyNode,"factoryCode").trim();
                        adressInfo.factoryName = XMLHelper.get(policyNode,"factoryName").trim();
                        adressInfo.factoryType = XMLHelper.get(policyNode,"factoryType").trim();
                        adressInfo.telNo = XMLHelper.get(policyNode,"telNo").trim();
                        adressInfo.factoryAddress = XMLHelper.get(policyNode,"address").trim();
                        adressInfos.add(adressInfo);
                        if(adressInfo.factoryName==null || adressInfo.factoryName.equals("")){
                           continue;
                        }
                        Dic.address.put(i, adressInfo.factoryName);
                    }
                }
                // A new list, and a nulled dialog, make showAdressDialog show the fresh results.
                mMulSelAddress = new MultiSelList(SetLossCarActivity.this.getApplicationContext(),Dic.address,true,0);
                adressDialog = null;
                showAdressDialog();

            }
        };
        task.addParameter("factoryName",setLossAddress.getText().toString().trim());
        task.addParameter("comCode",((MSurvey)getApplication()).getComCode());
        task.addParameter("lflag", ((MSurvey)getApplication()).getlFlag());
        task.addParameter("flag", "2");

        sendTask(task);
    }

    public void showAdressDialog() {
        if (null == adressDialog) {

            adressDialog = new AlertDialog.Builder(SetLossCarActivity.this)
                    .setTitle("选择地址")
                    .setPositiveButton("确定", onLossAdress)
                    .setNegativeButton("取消", onLossAdress)
                    .setView(mMulSelAddress)
                    .create();
        }
        adressDialog.show();
    }

    /**
     * 发送常用修理厂信息到服务器
     * @param index
     */
    private void sendInterstMessage(int index){
        NetTask taskMessageDate = new NetTask("0102024"){
            @Override
            protected void onResponse(NetTask task, Element result) {
            }
        };
        // The index comes from the chosen key, so it points at the same reply position in
        // adressInfos.
        facatAdressInfo adressInfo = adressInfos.get(index);
        taskMessageDate.addParameter("name",adressInfo.factoryName);
        taskMessageDate.addParameter("type",adressInfo.factoryType);
        taskMessageDate.addParameter("address",adressInfo.factoryAddress);
        // The shop name is sent as the contact person, and the coordinates are sent empty.
        taskMessageDate.addParameter("contactPerson", adressInfo.factoryName);
        taskMessageDate.addParameter("contactPhone", adressInfo.telNo);

        taskMessageDate.addParameter("longitude", "");
        taskMessageDate.addParameter("latitude", "");

        sendTask(taskMessageDate,false);

    }

    @Override
    public void onAbandonTime(String time) {
        // Called with the fetched time after total loss is chosen.
        getLossCarInfo().abandonTime = time;
    }

    private ExpandableListView.OnGroupClickListener clickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Tapping group 2 also opens the totals group. Returning false lets the list still
            // toggle group 2 itself.
            if(groupPosition == 2){
                exList.expandGroup(3);
            }
            return false;
        }
    };

    //统计OCR识别结果是否被修改
    public void checkOcrFlag(){
        // For each field, a statistic changes only when OCR ran and the statistic is not already
        // "1". It becomes "1" if the text still equals the recognized value, else "0", and once
        // "1" it is never lowered.
        CheckInfo info = getGlobalCheckInfo();
        if(!ocrFrameNo.equals("") && !info.ocrFrameNo.equals("1")){
            if(frameNo.getText().toString().equals(ocrFrameNo)){
                info.ocrFrameNo = "1";
            }else{
                info.ocrFrameNo = "0";
            }
        }
        if(!ocrEngineNo.equals("") && !info.ocrEngineNo.equals("1")){
            if(engineNo.getText().toString().equals(ocrEngineNo)){
                info.ocrEngineNo = "1";
            }else{
                info.ocrEngineNo = "0";
            }
        }
        // The drive statistic needs both frame and engine OCR. Example: the frame still matches
        // but the engine was edited, so it becomes "0".
        if(!ocrFrameNo.equals("") && !ocrEngineNo.equals("") && !info.ocrDriveNo.equals("1")){
            if(frameNo.getText().toString().equals(ocrFrameNo) &&
                    engineNo.getText().toString().equals(ocrEngineNo)){
                info.ocrDriveNo = "1";
            }else{
                info.ocrDriveNo = "0";
            }
        }
        if(!ocrCarNo.equals("") && !info.ocrCarNo.equals("1")){
            if(licenseNo.getText().toString().equals(ocrCarNo)){
                info.ocrCarNo = "1";
            }else{
                info.ocrCarNo = "0";
            }
        }
    }
}
