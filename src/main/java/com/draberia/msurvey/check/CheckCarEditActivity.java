/*
 * Edits one car record of the current survey: the CheckCarInfo picked from the global checkCarList
 * by the CAR_ID extra, on a screen built entirely in code. onCreate creates each input, fills it
 * from the record or, for the subject car, from the survey's policy list, and adds it to one of
 * four collapsible sections plus a button row. Dic dictionaries are rebuilt from the policy list
 * before the spinners that read them are created, and spinner values are read back through mSpnMap
 * by dictionary title. save() copies every field back into the record and runs on OK, on pause and
 * from onResponseSave. check() then validates amounts, duty rates, required fields and date order,
 * stopping at the first failure with a toast. Date pickers, OCR, vehicle search and the group and
 * institution lookups (sent as NetTask requests) all return their results into the same fields.
 */
package com.draberia.msurvey.check;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.cust.ShangHai;
import com.draberia.msurvey.data.CheckCarInfo;
import com.draberia.msurvey.data.CheckDutyInfo;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.Config;
import com.draberia.msurvey.data.Dic;
import com.draberia.msurvey.data.PolicyInfo;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.setloss.SearchCarActivity;
import com.draberia.msurvey.util.EditTextMaxLengthWatcher;
import com.draberia.msurvey.util.NumberUtil;
import com.draberia.msurvey.util.UIHelper;
import com.draberia.msurvey.util.XMLHelper;
import com.draberia.msurvey.widget.MultiSelList;
import com.draberia.msurvey.widget.SpinnerItem;
import com.draberia.msurvey.widget.ToolBarItem;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 标的车辆查勘
 * 
 */
@SuppressLint("ResourceAsColor")
public class CheckCarEditActivity extends BaseActivity
{
	/* 保险公司标识 商业险和交强险 */
	private static final int BICOM = 1;
	/**
	 * Tags for the two institution rows, BICOM (1) for the commercial row and INCOM (2) for the
	 * compulsory row. addButtonView receives the tag, it reaches addBiIn through the button's view
	 * tag, then searchAddress and MultiSelList, and onLossAdress reads it back with getInfo() to
	 * decide which EditText and which code field receive the picked institutions.
	 */
	private static final int INCOM = 2;
	/**
	 * Static, so the chosen group survives leaving and re-entering this screen; onCreate keeps the
	 * name only when the saved submitGroupId still equals this id, and save() looks the name up
	 * again with getName.
	 */
	private static String selectGroupId = "";
	private static String selectGroupName = "";

	private TextView commStartDate;// 交强险 起保日期
	private TextView commendDate;// 交强险 终保日期
	private TextView insurendDate;// 商业险 终保日期
	private TextView insureStartDate;// 商业险 起保日期

	private EditText biRegistNo; // 商业险报案号
	private EditText biPolicyNo; // 商业险保单号
	private EditText ciRegistNo; // 交强险报案号
	private EditText ciPolicyNo; // 交强险保单号
	private EditText carOwner; // 所有人
	private EditText driverName;// 驾驶员姓名
	private EditText driverLicenseNo; // 档案编号
	private EditText linker; // 联系人
	private EditText phoneNumber; // 电话
	private EditText licenseNo; // 车牌号
	private EditText lossCost; // 估损金额
	private EditText frameNo; // 车架号
	private EditText carOwnerAddress; // 单位地址
	private TextView firstLicenseDate; // 初次领证日期
	private TextView effectiveDate;// 有效起始日期
	private EditText engineNo; // 发动机号
	private EditText drivingLicenseNo; // 驾驶证号
	private EditText unitAddress;// 单位地址
	private TextView enrollDate;// 注册日期
	private TextView acceptLicenseDate; // 发证日期
	private EditText rescueFee; // 施救费
	/**
	 * Snapshot of Config.OPEN_CLOSE taken at the end of onCreate; onPause writes it back, so
	 * toggling the optional-field button only lasts while this screen is open.
	 */
	public static boolean open_Close_Button = false;
	private EditText indemnityDutyRate; // 事故责任比例
	private TextView groupBtn;
	private View biInsureComCode;
	private View insureCom;

	private View licenseColorCode;
	private View licenseTypeCode;
	private View insureComCode;
	private View user_Nature;
	private View carKindCode;
	private View gearboxType;
	private View carColorCode;
	private View carOwnerRow;
	private View acceptLicenseDateRow;
	private View enrollDateRow;
	private View firstLicenseDateRow;
	private View drivingLicenseNoRow;
	private View unitAddressRow;
	private View modelNameRow;
	private View driverNameRow;
	private View biPolicyNoRow;
	private View ciPolicyNoRow;
	private View drivingCarTypeRow;
	private View viewButtonRow;
	private View driverLicenseNoRow;
	private Button mEngineNo;
	private Button mCarNum;
	private Button mFrameNo;
	private View view_InBtn;
	private View view_BiBtn;

	private SpinnerItem view_Spinner;
	private SpinnerItem indemnityDuty;
	private SpinnerItem commercialInsuranceCompany;
	private SpinnerItem insuranceCompany;

	private Button viewButton;
	/**
	 * Parallel lists filled from the same bpmGroup element in each loop step, so index i of idList
	 * and nameList describe the same group; selectGroupIdListener and getName both depend on that
	 * pairing.
	 */
	private static List<String> idList = new ArrayList<String>();// 组id下拉列表数据源
	private static List<String> nameList = new ArrayList<String>();// 组name下拉列表数据源

	private CheckCarInfo mCheckCarInfo;
	private LinearLayout linearLayout_Ocr;
	private LinearLayout linearLayout_Ocr_J;
	private Button button_W_X;
	private Button button_W_J;

	/**
	 * Request codes for startActivityForResult; onActivityResult matches on them to decide which
	 * fields the OCR result fills: OCRRESX for the vehicle licence, OCRRESJ for the driving
	 * licence, OCRRESCJ for the frame number, OCRRESCP for the plate and OCRRESF for the engine
	 * number.
	 */
	private static final int OCRRESX = 9;
	private static final int OCRRESJ = 10;
	private static final int OCRRESCJ = 12;
	private static final int OCRRESCP = 13;
	private static final int OCRRESF = 14;
	private static final int M_OCR_REQUEST_X = 11;
	private static final int M_OCR_REQUEST_J = 22;
	private String mOcrIndex;

	/**
	 * Recognition types passed as the first argument to mOcr; the engine-number button reuses
	 * OCRTYPEX with its own request code OCRRESF.
	 */
	private static final int OCRTYPEJ = 5;
	private static final int OCRTYPEX = 6;
	private static final int OCRTYPECJ = 1100;
	private ToolBarItem barItem;
	private AlertDialog dlg;
	private AlertDialog alertDialog;
	private AlertDialog adressDialog;
	private MultiSelList mMulSelList;
	private MultiSelList mMulSelAddress;
	private EditText editText;

	/**
	 * Text last written into each field by OCR, kept so checkOcrFlag can tell on pause whether the
	 * user kept or edited the recognised value; an empty string means no recognition was done for
	 * that field.
	 */
	private String ocrCarNo = "";
	private String ocrFrameNo = "";
	private String ocrEngineNo = "";
	private String ocrName = "";
	private String ocrDriverNo = "";
	/**
	 * Also used as the mSpnMap key for the compulsory-insurance duty spinner, because that line is
	 * added with this title instead of the dictionary's own; save() reads it back with the same
	 * string.
	 */
	public static final String ISDUTY = "交强险责任：";
	private static final String NEED_RESCUE = "是否需要施救：";
	/**
	 * True after a click has collapsed the section. The base section starts expanded (false); the
	 * other three start true, so their first click expands them. check() only passes a section's
	 * fields to editTextColor while that section is expanded.
	 */
	private boolean show_b = false;
	private boolean show_x = true;
	private boolean show_j = true;
	private boolean show_c = true;
	/**
	 * Set by policyInfo() when the policy list holds a commercial (type "1" or "3") or compulsory
	 * (type "2" or "3") policy; when false for a new, unsaved record, the matching report number
	 * and area are left blank. onPause resets both.
	 */
	private boolean policyS = false;
	private boolean policyJ = false;
	private View lineView_Car = null;
	private EditText cover_EditText;
	private CheckBox cover_CheckBox;
	private Button button_Car = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Index of the date field the next picker result goes to; 0 matches no case in
		// updateDisplay_2, so a stray callback writes nothing until a date field sets it.
		pos = 0;
		setContentView(R.layout.checkcaredit);
		setTitle(R.string.checkcaredit_title);

		// The OK toolbar item exists only when this user may edit (group 1, state 1) or in
		// combined survey-and-loss mode; barItem stays null otherwise, and the submit-type
		// listener only uses it in the CHECK_LOSS case.
		if ((mGroup == 1 && ((MSurvey) getApplication()).state == 1) || Config.CHECK_LOSS) {
			barItem = addToolBarItem(R.id.btn_ok, R.string.ok);
		}
		addBackToolBarItem();
		Intent intent = getIntent();
		long carId = -1;
		if (intent != null) {
			carId = intent.getLongExtra("CAR_ID", -1);
		}
		// Picks the record whose _id equals CAR_ID; if none matches (or the extra is missing,
		// giving -1), the loop ends with the last car in the list selected.
		for (int i = 0; i < getGlobalCheckInfo().checkCarList.size(); i++) {
			mCheckCarInfo = getGlobalCheckInfo().checkCarList.get(i);
			if (carId == getGlobalCheckInfo().checkCarList.get(i)._id) {
				break;
			}
		}

		// Must run before any addLine that uses commerceInsureCode or interweaveInsureCode,
		// because those spinners take their items from the dictionaries at creation time.
		setInDic();
		final LinearLayout layout_B;
		final LinearLayout layout_X;
		final LinearLayout layout_J;
		final LinearLayout layout_C;
		final LinearLayout layout_Button;

		final LinearLayout layout_B_T;
		final LinearLayout layout_X_T;
		final LinearLayout layout_C_T;
		final LinearLayout layout_T;
		final ImageView mChangeImage_B;
		final ImageView mChangeImage_X;
		final ImageView mChangeImage_J;
		final ImageView mChangeImage_C;
		layout_B = (LinearLayout) findViewById(R.id.layout_base_checkcar);
		layout_X = (LinearLayout) findViewById(R.id.layout_base_checkcar_x);
		layout_J = (LinearLayout) findViewById(R.id.layout_base_checkcar_j);
		layout_C = (LinearLayout) findViewById(R.id.layout_base_checkcar_c);
		layout_Button = (LinearLayout) findViewById(R.id.layout_base_checkcar_button);

		layout_B_T = (LinearLayout) findViewById(R.id.layout_base_checkcar_tops);
		layout_X_T = (LinearLayout) findViewById(R.id.layout_base_checkcar_x_tops);
		layout_C_T = (LinearLayout) findViewById(R.id.layout_base_checkcar_c_tops);
		layout_T = (LinearLayout) findViewById(R.id.layout_base_checkcar_tops_j);

		mChangeImage_B = (ImageView) findViewById(R.id.info_image_checkcar);
		mChangeImage_X = (ImageView) findViewById(R.id.info_image_checkcar_x);
		mChangeImage_J = (ImageView) findViewById(R.id.info_image_checkcar_j);
		mChangeImage_C = (ImageView) findViewById(R.id.info_image_checkcar_c);
		mChangeImage_B.setImageResource(R.drawable.expand_groupdown);
		// Each header toggles its section between VISIBLE and GONE, swaps the arrow image and
		// flips the matching show_ flag that check() consults.
		layout_B_T.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v != null) {
					if (show_b) {
						layout_B.setVisibility(View.VISIBLE);
						mChangeImage_B.setImageResource(R.drawable.expand_groupdown);
						show_b = false;
					} else {
						layout_B.setVisibility(View.GONE);
						mChangeImage_B.setImageResource(R.drawable.expand_groupleft);
						show_b = true;
					}
				}
			}
		});
		layout_X_T.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v != null) {
					if (show_x) {
						layout_X.setVisibility(View.VISIBLE);
						mChangeImage_X.setImageResource(R.drawable.expand_groupdown);
						show_x = false;
					} else {
						layout_X.setVisibility(View.GONE);
						mChangeImage_X.setImageResource(R.drawable.expand_groupleft);
						show_x = true;
					}
				}
			}
		});
		layout_T.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v != null) {
					if (show_j) {
						layout_J.setVisibility(View.VISIBLE);
						mChangeImage_J.setImageResource(R.drawable.expand_groupdown);
						show_j = false;
					} else {
						layout_J.setVisibility(View.GONE);
						mChangeImage_J.setImageResource(R.drawable.expand_groupleft);
						show_j = true;
					}
				}
			}
		});
		layout_C_T.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v != null) {
					if (show_c) {
						layout_C.setVisibility(View.VISIBLE);
						mChangeImage_C.setImageResource(R.drawable.expand_groupdown);
						show_c = false;
					} else {
						layout_C.setVisibility(View.GONE);
						mChangeImage_C.setImageResource(R.drawable.expand_groupleft);
						show_c = true;
					}
				}
			}
		});
		// Sets the static Config.LOSSITEMTYPECAR before any row is built, because several required
		// flags below, plus check() and setViewInfo(), read it instead of the record.
		lossItemTypeCar(mCheckCarInfo);
		TextView tv = new TextView(this);
		tv.setText(Dic.lossItemType.get(mCheckCarInfo.lossItemType));
		addView(layout_B, "标的类型：", tv);

		licenseNo = new EditText(this);
		setMaxLength(licenseNo, 16);
		licenseNo.setText(mCheckCarInfo.licenseNo);

		// With CHANGEEFFECT the plate row gets a scan button that starts plate OCR (button_C_N);
		// otherwise it is a plain required row.
		if (Config.CHANGEEFFECT) {
			mCarNum = addViewButton(layout_B, "车牌号码", licenseNo, true);
			mCarNum.setOnClickListener(button_C_N);
		} else
			addView(layout_B, "车牌号码：", licenseNo, true);
		carEditTextChage(licenseNo);

		linker = new EditText(this);
		setMaxLength(linker, 16);
		linker.setText(mCheckCarInfo.linker);
		if (mCarType()) {
			addView(layout_B, "联系人：", linker, true);
		} else {
			addView(layout_B, "联系人：", linker, true, true);
		}

		phoneNumber = new EditText(this);
		setMaxLength(phoneNumber, 32);
		phoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneNumber.setText(mCheckCarInfo.phoneNumber);
		if (mCarType()) {
			addView(layout_B, "联系电话：", phoneNumber, true);
		} else {
			addView(layout_B, "联系电话：", phoneNumber, true, true);
		}
		licenseTypeCode = addLine(layout_B, Dic.carLicenseType, true).setCodes(mCheckCarInfo.licenseTypeCode, "02");
		licenseColorCode = addLine(layout_B, Dic.licenseColor, false).setCode(mCheckCarInfo.licenseColorCode);
		gearboxType = addLine(layout_B, Dic.gearboxType, false).setCode(mCheckCarInfo.gearboxType);
		carColorCode = addLine(layout_B, Dic.carColorCode, false).setCode(mCheckCarInfo.carColorCode);
		addLine(layout_B, Dic.isDeconstruct, false).setCode(mCheckCarInfo.isDeconstruct);

		// Only an empty, non-null insuredFlag is filled in by setInsuredFlag; a null flag is left
		// as it is.
		if (mCheckCarInfo.insuredFlag != null) {// 若承保情况数据为空
			if (mCheckCarInfo.insuredFlag.length() == 0) {
				setInsuredFlag(mCheckCarInfo);
			}
		}

		// 标的车的承保情况不可编辑
		if ("050".equals(mCheckCarInfo.lossItemType)) {
			SpinnerItem item1 = addLine(layout_B, Dic.insuredFlag, true).setCode(mCheckCarInfo.insuredFlag);
			setUnEditable(item1);
		} else {
			addLine(layout_B, Dic.insuredFlag, true).setCodes(mCheckCarInfo.insuredFlag, "3");
		}

		addLine(layout_B, ISDUTY, Dic.hasDuty, true).setCode(mCheckCarInfo.ciIndemDuty);

		// Kept in a local because its listener is attached below, after rescueFee exists; the
		// listener clears and disables the fee whenever position 0 is chosen.
		SpinnerItem needResceItem = addLine(layout_B, NEED_RESCUE, Dic.noYes, true).setCode(mCheckCarInfo.rescueFlag);

		rescueFee = new EditText(this);
		rescueFee.setId(R.id.ids_check_shijiufei);
		check_Num(rescueFee);
		rescueFee.setText(mCheckCarInfo.rescueFee);
		System.out.println("rescueFee:" + rescueFee.getText());
		addView(layout_B, "施救费：", rescueFee, false);
		// The limit for the rescue fee depends on the car kind: the subject car ("050") uses
		// car_Main_Shi_Cotrol, any other car uses car_Other_Shi_Cotrol; check() compares against
		// the same two values.
		setCheckEditText(rescueFee, "050".equals(mCheckCarInfo.lossItemType) ? getGlobalCheckInfo().car_Main_Shi_Cotrol : getGlobalCheckInfo().car_Other_Shi_Cotrol);

		// 三者车辆
		if (!"050".equals(mCheckCarInfo.lossItemType)) {
			// Duty and duty-rate rows exist only for third-party cars, so indemnityDuty and
			// indemnityDutyRate stay null for the subject car and check() and save() guard on
			// lossItemType before using them.
			indemnityDuty = addLine(layout_B, Dic.dutyCode, false); // 事故责任
			indemnityDutyRate = new EditText(this); // 事故责任比例
			indemnityDutyRate.setInputType(InputType.TYPE_CLASS_NUMBER |
					InputType.TYPE_NUMBER_FLAG_DECIMAL);
			// Accepts numbers with a decimal point, capped by EditTextMaxLengthWatcher at 3, which
			// is enough for "100"; check() then enforces the 0–100 range.
			indemnityDutyRate
					.addTextChangedListener(new EditTextMaxLengthWatcher(
							3, indemnityDutyRate, true,
							this, (MSurvey) this.getApplication()));
			check_Count(indemnityDutyRate);
			addView(layout_B, "事故责任比例：", indemnityDutyRate, true);

			// The listener is attached before setCode on purpose: the first selection event it
			// receives is the one triggered by restoring the saved duty, and the listener ignores
			// that first event so the stored rate is not overwritten.
			if (mGroup == 1) {
				spinnerEditSelectedListener(indemnityDuty.getSpinner(), indemnityDutyRate);
			}

			indemnityDuty.setCode(mCheckCarInfo.indemnityDuty);
			// 事故责任比例初始化
			indemnityDutyRate.setText(newInfo("100", mCheckCarInfo.indemnityDutyRate));
			// For an editable record whose duty is empty, "0", "4" or "5", the rate box is locked;
			// an empty duty also gets the rate "100", matching what position 0 of the duty spinner
			// sets.
			if ((mGroup == 1)
					&&
					("".equals(mCheckCarInfo.indemnityDuty)
							|| ("0".equals(mCheckCarInfo.indemnityDuty)) || "4".equals(mCheckCarInfo.indemnityDuty) || "5".equals(mCheckCarInfo.indemnityDuty))) {
				setEditTextEnable(indemnityDutyRate, false);
				if ("".equals(mCheckCarInfo.indemnityDuty)) {
					setDutyText(indemnityDutyRate, "100");
				}
			}
		}
		// Position 0 of the rescue spinner clears the fee and disables the box; any other position
		// re-enables it without restoring a value.
		needResceItem.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				if (rescueFee != null) {
					if (position == 0) {
						rescueFee.setText("");
						rescueFee.setEnabled(false);
					} else {
						rescueFee.setEnabled(true);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// 提交状态
		view_Spinner = addLine(layout_B, Dic.submitType, false);
		// Second submit-type spinner, only shown in CHECK_LOSS mode when the first spinner is at
		// position 1; save() and selectGroup read its code when the first spinner's code is "0".
		final SpinnerItem spinnerItem = addLine(layout_B, Dic.submitTypeLoss, false);

		lossCost = new EditText(this);
		lossCost.setId(R.id.ids_check_gusun);
		check_Num(lossCost);
		lossCost.setText(mCheckCarInfo.lossCost);
		// view_line is the whole loss-cost row, hidden by the submit-type listener when position 0
		// is chosen in CHECK_LOSS mode.
		final View view_line = addView(layout_B, "估损金额：", lossCost, true);
		setCheckEditText(lossCost, "050".equals(mCheckCarInfo.lossItemType) ? getGlobalCheckInfo().car_Main_Cotrol :
				getGlobalCheckInfo().car_Other_Money_Cotrol);

		// In CHECK_LOSS mode, position 0 relabels OK as "定损" and hides the loss-cost row and the
		// second spinner, and other positions restore "确定" and the row. Otherwise any position but
		// 2 clears the chosen group. groupBtn is created after this line, but the listener only
		// reads it when a selection event is delivered.
		view_Spinner.setCode(submitType(mCheckCarInfo.submitType, spinnerItem)).getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(Config.CHECK_LOSS){
					if(position==0){
						barItem.setText("定损");
						view_line.setVisibility(View.GONE);
						spinnerItem.setVisibility(View.GONE);
					}else{
						if(position==1){
							spinnerItem.setVisibility(View.VISIBLE);
						}else{
							spinnerItem.setVisibility(View.GONE);
						}
						barItem.setText("确定");
						view_line.setVisibility(View.VISIBLE);
					}
				}else{
					spinnerItem.setVisibility(View.GONE);
					if(position!=2)
					{
						selectGroupId="";
						selectGroupName="";
						groupBtn.setText("");
						}
					
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Acts as a button: a click runs selectGroup, which loads the group list from the server
		// only when the submit type allows a group.
		groupBtn = new TextView(this);
		groupBtn.setTextColor(getResources().getColor(R.color.black));
		groupBtn.setHint("如提交到组请选择");

		// When no group was saved, the static selection is cleared. Otherwise the saved group id is
		// restored, and the name kept from an earlier visit is shown only for that same id.
		if (mCheckCarInfo.submitGroupId.length() == 0 || mCheckCarInfo.submitGroupId == null) {
			groupBtn.setText("");
			selectGroupName = "";
			selectGroupId = "";
		} else {
			if (!mCheckCarInfo.submitGroupId.equals(selectGroupId)) {
				selectGroupName = "";
			}
			selectGroupId = mCheckCarInfo.submitGroupId;
			groupBtn.setText(selectGroupName);
		}
		groupBtn.setBackgroundResource(R.drawable.bg_infogroup);
		groupBtn.setOnClickListener(selectGroup);
		addView(layout_B, "提交目标组：", groupBtn, false);
		// The recognition buttons are added only when the application's ocrFlag is 1;
		// linearLayout_Ocr and linearLayout_Ocr_J stay null otherwise, and the lock-down code
		// below tests the same flag before touching them.
		if (((MSurvey) getApplication()).ocrFlag == 1) {
			linearLayout_Ocr = new LinearLayout(this);
			linearLayout_Ocr.setLayoutParams(mParams);
			linearLayout_Ocr.setOrientation(LinearLayout.HORIZONTAL);

			button_W_X = new Button(this);
			button_W_X.setLayoutParams(mParamOcr);
			button_W_X.setText("行驶证识别");
			button_W_X.setTextColor(Color.WHITE);
			button_W_X.setBackgroundResource(R.drawable.people_info_delate);
			button_W_X.setOnClickListener(button_W_X_L);
			linearLayout_Ocr.addView(button_W_X);
			addView(layout_X, "", linearLayout_Ocr, false);
		}

		// Spaces are removed three times: from the stored value here, after every edit by the
		// watcher, and again in save().
		frameNo = new EditText(this);
		frameNo.setMaxLines(2);
		frameNo.setKeyListener(keyListener);
		frameNo.setText(mCheckCarInfo.frameNo.replace(" ", ""));
		setMaxLength(frameNo, 17);
		// Calling setText inside afterTextChanged fires this watcher again; the second pass finds
		// no space and stops, so the recursion is one level deep.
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
		// The frame and engine rows are required only for the subject car (mCarType()); check()
		// enforces the same rule.
		if (Config.CHANGEEFFECT) {
			mFrameNo = addViewButton(layout_X, "    车架号    ", frameNo, mCarType());
			mFrameNo.setOnClickListener(button_V_I_N);
		} else
			addView(layout_X, "车架号：", frameNo, mCarType());
		engineNo = new EditText(this);
		engineNo.setMaxLines(2);
		engineNo.setText(mCheckCarInfo.engineNo.replace(" ", ""));
		engineNo.setFilters(new InputFilter[]{inputFilter1});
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
			mEngineNo = addViewButton(layout_X, "   发动机号  ", engineNo, mCarType());
			mEngineNo.setOnClickListener(button_E_N);
		} else
			addView(layout_X, "发动机号：", engineNo, mCarType());
		// 增加车型选择
		lineView_Car = View.inflate(this, R.layout.line_item_button, null);
		// The vehicle-model row comes from a layout: cover_EditText shows the model name,
		// cover_CheckBox marks an uncovered model and button_Car opens SearchCarActivity.
		cover_EditText = (EditText) lineView_Car.findViewById(R.id.check_et_choosecar);
		cover_CheckBox = (CheckBox) lineView_Car.findViewById(R.id.check_tv_choosecar_checkbox);

		// 车型代码存在而品牌名为空时重新设置车型信息
		if(("050".equals(mCheckCarInfo.lossItemType))&&(mCheckCarInfo.modelCode!=null)&&(mCheckCarInfo.brandName!=null)&&(mCheckCarInfo.brandName.length()==0)&&(mCheckCarInfo.modelCode.length()>0)) {
			// Only a subject car with a model code but no brand name is refreshed through
			// carTypeInfoSet.
			carTypeInfoSet(null,mCheckCarInfo.modelCode,mCheckCarInfo);
		}
		cover_EditText.setText(mCheckCarInfo.brandName);
		// 品牌名为空时显示 brandNames
		if("".equals(mCheckCarInfo.brandName)&&!("".equals(mCheckCarInfo.brandNames))) {
			cover_EditText.setText(mCheckCarInfo.brandNames);
		}
		// 车型信息为空时默认勾选未涵盖车型
		if (mCheckCarInfo.lossItemType.equals("050")&&(mCheckCarInfo.brandName!=null) && (mCheckCarInfo.brandName.length()==0) && (mCheckCarInfo.unCoveredModelFlag.length()==0)) {
			// A subject car with no brand name and no stored flag starts with the uncovered box
			// checked, which in CHECK_LOSS mode also sets the submit type to "0" through
			// setCheckCar.
			setCheckCar(true);
		}
		// A stored flag wins over the default above: "1" checks the box and any other non-empty
		// value clears it.
		if ((mCheckCarInfo.unCoveredModelFlag != null) && (mCheckCarInfo.unCoveredModelFlag.length() > 0)) {
			cover_CheckBox.setChecked(mCheckCarInfo.unCoveredModelFlag.equals("1"));
		}
		button_Car = (Button) lineView_Car.findViewById(R.id.check_btn_choosecar);
		button_Car.setOnClickListener(carListener);
		// Only checking the box changes the submit type; unchecking leaves it, unlike
		// setCheckCar(false), which sets "11" for the subject car.
		cover_CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// 勾选未涵盖车型时提交类型改为 0
					if(Config.CHECK_LOSS) {
						view_Spinner.setCode("0");
					}
				}
			}
		});
		layout_X.addView(lineView_Car);

		// 行驶证部分
		enrollDate = new TextView(this); // 注册日期
		enrollDate.setText(mCheckCarInfo.enrollDate);
		enrollDate.setHint("点击设置日期");
		enrollDate.setTextColor(getResources().getColor(R.color.black));
		enrollDate.setBackgroundResource(R.drawable.bg_infogroup);
		enrollDate.setOnClickListener(selectDate);

		// 注册日期为空时取第一张保单的注册日期
		if ("050".equals(mCheckCarInfo.lossItemType) && ((mCheckCarInfo.phoneNumber == null)
				|| (mCheckCarInfo.enrollDate.length() == 0))
				&& (getGlobalCheckInfo().policyInfoList.size() > 0)) {
			// The policy's enrollDate is a millisecond timestamp, formatted here as yyyy-MM-dd;
			// this branch also runs when phoneNumber is null, and then reads enrollDate.length()
			// regardless.
			long time = getGlobalCheckInfo().policyInfoList.get(0).enrollDate;
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			enrollDate.setText(df.format(time));
		}
		// The registration date is required only for the subject car, since the flag is
		// Config.LOSSITEMTYPECAR; check() tests the same flag before rejecting an empty date.
		enrollDateRow = addView(layout_X, "注册日期：", enrollDate, Config.LOSSITEMTYPECAR);

		acceptLicenseDate = new TextView(this); // 发证日期
		System.out.println(mCheckCarInfo.acceptLicenseDate + "xxxxxxxxxxxxxxx");
		acceptLicenseDate.setText(mCheckCarInfo.acceptLicenseDate);
		acceptLicenseDate.setHint("点击设置日期");
		acceptLicenseDate.setTextColor(getResources().getColor(R.color.black));
		acceptLicenseDate.setBackgroundResource(R.drawable.bg_infogroup);
		acceptLicenseDate.setOnClickListener(selectLicenseDate);
		acceptLicenseDateRow = addView(layout_X, "发证日期：", acceptLicenseDate, false);

		carKindCode = addLine(layout_X, Dic.carKind, false).setCode(mCheckCarInfo.carKindCode);

		user_Nature = addLine(layout_X, Dic.nature, false).setCode(mCheckCarInfo.natrueCode);

		carOwner = new EditText(this);
		setMaxLength(carOwner, 50);
		// The first policy's owner is the new value offered to newInfo; for a third-party car
		// edited in group 1 the stored owner replaces it at once.
		String nInfo = "";
		if (getGlobalCheckInfo().policyInfoList.size() > 0) {
			nInfo = getGlobalCheckInfo().policyInfoList.get(0).carOwner;
		}
		carOwner.setText(newInfo(nInfo, mCheckCarInfo.carOwner));
		if (!mCarType()) {
			if (mGroup == 1) {
				carOwner.setText(mCheckCarInfo.carOwner);
			}
		}
		carOwnerRow = addView(layout_X, "所有人：", carOwner, false);

		if (((MSurvey) getApplication()).ocrFlag == 1) {
			linearLayout_Ocr_J = new LinearLayout(this);
			linearLayout_Ocr_J.setLayoutParams(mParams);
			linearLayout_Ocr_J.setOrientation(LinearLayout.HORIZONTAL);

			button_W_J = new Button(this);
			button_W_J.setLayoutParams(mParamOcr);
			button_W_J.setText("驾驶证识别");
			button_W_J.setTextColor(Color.WHITE);
			button_W_J.setBackgroundResource(R.drawable.people_info_delate);
			button_W_J.setOnClickListener(button_W_J_L);
			linearLayout_Ocr_J.addView(button_W_J);
			addView(layout_J, "", linearLayout_Ocr_J, false);
		}

		driverName = new EditText(this);
		InputFilter[] filters = {new InputFilter.LengthFilter(16)};
		driverName.setFilters(filters);
		driverName.setText(mCheckCarInfo.driverName);
		driverNameRow = addView(layout_J, "驾驶员姓名：", driverName, mCarType());

		// 上海地区的驾驶员档案编号
		boolean notnull = false;
		if (ShangHai.belong((MSurvey) getApplication())) {
			if ("050".equals(mCheckCarInfo.lossItemType)) {
				notnull = true;
			}
		}

		if (ShangHai.belong((MSurvey) getApplication())) {
			driverLicenseNo = new EditText(this); // 档案编号
			InputFilter[] filters1 = {new InputFilter.LengthFilter(12)};
			driverLicenseNo.setFilters(filters1);
			driverLicenseNo.setText(mCheckCarInfo.driverLicenseNo);
			driverLicenseNoRow = addView(layout_J, "驾驶员档案编号", driverLicenseNo, notnull);
		}

		drivingLicenseNo = new EditText(this);
		// The licence number keeps only the characters allowed by keyListener, has spaces removed
		// as it is typed, and check() accepts only lengths 10, 15 or 18.
		drivingLicenseNo.setText(mCheckCarInfo.drivingLicenseNo.replace(" ", ""));
		setMaxLength(drivingLicenseNo, 18);
		drivingLicenseNo.setKeyListener(keyListener);
		drivingLicenseNo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (drivingLicenseNo.getText().toString().contains(" ")) {
					drivingLicenseNo.setText(drivingLicenseNo.getText().toString().replace(" ", ""));
				}

			}
		});

		drivingLicenseNoRow = addView(layout_J, "驾驶证号：", drivingLicenseNo, Config.LOSSITEMTYPECAR);
		unitAddress = new EditText(this);
		setMaxLength(unitAddress, 40);
		unitAddress.setText(mCheckCarInfo.unitAddress);
		unitAddressRow = addView(layout_J, "地址：", unitAddress, false);
		// Only an editable record gets a spinner for the driving car type; otherwise a read-only
		// label shows the dictionary text, so no mSpnMap entry exists and save() checks for null
		// before reading it.
		if ((mGroup == 1) && (((MSurvey) getApplication()).state == 1)) {
			drivingCarTypeRow = addLine(layout_J, Dic.drivingCarType, false).setCode(mCheckCarInfo.drivingCarType);// 驾驶车型
		} else {
			TextView tv1 = new TextView(this);
			tv1.setText(Dic.drivingCarType.get(mCheckCarInfo.drivingCarType));
			drivingCarTypeRow = addView(layout_J, Dic.drivingCarType.getTitle(), tv1, false);
		}
		firstLicenseDate = new TextView(this);
		firstLicenseDate.setText(mCheckCarInfo.firstLicenseDate);// 初次领证日期
		firstLicenseDate.setHint("点击设置日期");
		firstLicenseDate.setTextColor(getResources().getColor(R.color.black));
		firstLicenseDate.setBackgroundResource(R.drawable.bg_infogroup);
		firstLicenseDate.setOnClickListener(selectFirstLicenseDate);
		firstLicenseDateRow = addView(layout_J, "初次领证日期：", firstLicenseDate, false);

		effectiveDate = new TextView(this);
		effectiveDate.setText(mCheckCarInfo.effectiveDate);// 有效起始日期
		effectiveDate.setHint("点击设置日期");
		effectiveDate.setTextColor(getResources().getColor(R.color.black));
		effectiveDate.setBackgroundResource(R.drawable.bg_infogroup);
		effectiveDate.setOnClickListener(effectiveLicenseDate);
		addView(layout_J, "有效起始日期：", effectiveDate, false);

		addLine(layout_J, Dic.validity, false).setCode(mCheckCarInfo.validity);// 有效期限

		biPolicyNo = new EditText(this); // 商业险保单号
		setMaxLength(biPolicyNo, 22);
		biPolicyNo.setKeyListener(keyListener);
		biPolicyNo.setText(mCheckCarInfo.biPolicyNo);
		// For the subject car, an empty saved policy number (or a null phone number) is replaced
		// by the commercial policy number from the survey.
		if (("050".equals(mCheckCarInfo.lossItemType)) && ((mCheckCarInfo.phoneNumber == null)
				|| (mCheckCarInfo.biPolicyNo.length() == 0))) {
			biPolicyNo.setText(getGlobalCheckInfo().getBiPolicyNo());
		}
		biPolicyNoRow = addView(layout_C, "商业险保单号：", biPolicyNo, false);
		// The subject car chooses the insurer from the policy-derived dictionary; a third-party
		// car chooses from the full insureComCode list, and its listener switches the institution
		// box between manual and search entry.
		if ("050".equals(mCheckCarInfo.lossItemType)) {
			commercialInsuranceCompany = addLine(layout_C, Dic.commerceInsureCode, false).setCode(mCheckCarInfo.biComCode);// 商业险保险公司代码
		} else {
			commercialInsuranceCompany = addLine(layout_C, Dic.insureComCode, false).setCode(mCheckCarInfo.biComCode);
			commercialInsuranceCompany.getSpinner().setOnItemSelectedListener(itemInSelectedListener);
		}

		// dicInComm is called before policyInfo so the institution dictionaries are rebuilt from
		// the policy list; policyInfo then only runs for an editable, unsaved first entry
		// (inputInfo "0") and sets policyS/policyJ and the institution codes the spinner below
		// restores.
		if ("050".equals(mCheckCarInfo.lossItemType)) {
			dicInComm();
			if (((mGroup == 1) && (((MSurvey) getApplication()).state != 3))
					&& ("0".equals(mCheckCarInfo.inputInfo))) {
				policyInfo();
			}
			biInsureComCode = addLine(layout_C, Dic.commerceInsureComCode, false).setCode(mCheckCarInfo.biInsureComCode);
		} else {
			// For a third-party car the institution is a text box; addButtonView adds a search
			// button tagged BICOM that opens addBiIn, and save() takes the name from this box.
			biInsureComCode = new EditText(this);
			setMaxLength((EditText) biInsureComCode, 30);
			((EditText) biInsureComCode).setText(mCheckCarInfo.biInsureComName);
			view_InBtn = addButtonView(layout_C, "商业险承保机构", biInsureComCode, false, BICOM);
		}

		// 商业险承保地区
		if ("050".equals(mCheckCarInfo.lossItemType)) {
			dicInArea();
		}
		// For the subject car dicInArea may rewrite biInsureAreaCode just before this spinner is
		// restored from it.
		addLine(layout_C, Dic.comminterInsureComCode, false).setCode(mCheckCarInfo.biInsureAreaCode);

		insureStartDate = new TextView(this); // 商业险起保日期
		insureStartDate
				.setText(newInfo(getGlobalCheckInfo().getBiPolicyStartDate(), mCheckCarInfo.biStartDate));
		insureStartDate.setHint("点击设置日期");

		insureStartDate.setTextColor(getResources().getColor(R.color.black));
		insureStartDate.setBackgroundResource(R.drawable.bg_infogroup);
		insureStartDate.setOnClickListener(insureStartLicenseDate);
		addView(layout_C, "商业险起保日期：", insureStartDate, false);

		// The record's commercial dates are overwritten with the survey's dates right after
		// display, so newInfo above sees the saved value only on this visit; save() later stores
		// whatever the date fields show.
		mCheckCarInfo.biStartDate = getGlobalCheckInfo().getBiPolicyStartDate();

		insurendDate = new TextView(this); // 商业险终保日期
		insurendDate
				.setText(newInfo(getGlobalCheckInfo().getBiPolicyEndDate(), mCheckCarInfo.biEndDate));
		insurendDate.setHint("点击设置日期");
		insurendDate.setTextColor(getResources().getColor(R.color.black));
		insurendDate.setBackgroundResource(R.drawable.bg_infogroup);
		insurendDate.setOnClickListener(insurendLicenseDate);
		addView(layout_C, "商业险终保日期：", insurendDate, false);

		mCheckCarInfo.biEndDate = getGlobalCheckInfo().getBiPolicyEndDate();

		biRegistNo = new EditText(this); // 商业险报案号
		setMaxLength(biRegistNo, 22);
		biRegistNo.setKeyListener(keyListener);

		// 无商业险保单时不带出报案号
		if ((!policyS) && ((mGroup == 1) && (((MSurvey) getApplication()).state != 3))
				&& (((MSurvey) getApplication()).saved != 1)
				&& ("0".equals(mCheckCarInfo.inputInfo))) {
			// A new, unsaved record with no commercial policy gets no commercial report number;
			// otherwise the survey's report number is offered through newInfo and also written
			// into the record.
			biRegistNo.setText("");
		} else {
			biRegistNo.setText(newInfo(getGlobalCheckInfo().registNo, mCheckCarInfo.biRegistNo));
			mCheckCarInfo.biRegistNo = getGlobalCheckInfo().registNo;
		}

		addView(layout_C, "商业险报案号：", biRegistNo, false);

		ciPolicyNo = new EditText(this); // 交强险保单号
		setMaxLength(ciPolicyNo, 22);
		ciPolicyNo.setKeyListener(keyListener);

		ciPolicyNo.setText(mCheckCarInfo.ciPolicyNo);
		// 交强险保单号为空时取保单信息中的交强险保单号
		if (("050".equals(mCheckCarInfo.lossItemType)) && ((mCheckCarInfo.phoneNumber == null)
				|| (mCheckCarInfo.ciPolicyNo.length() == 0))) {
			ciPolicyNo.setText(getGlobalCheckInfo().getCiPolicyNo());
		}
		ciPolicyNoRow = addView(layout_C, "交强险保单号：", ciPolicyNo, false);

		// 交强险
		if ("050".equals(mCheckCarInfo.lossItemType)) {
			insuranceCompany = addLine(layout_C, Dic.interweaveInsureCode, false).setCode(mCheckCarInfo.inComCode);// 交强险保险公司代码
		} else {
			insuranceCompany = addLine(layout_C, Dic.commComCode, false).setCode(mCheckCarInfo.inComCode);
			insuranceCompany.getSpinner().setOnItemSelectedListener(itemBiSelectedListener);
		}

		if ("050".equals(mCheckCarInfo.lossItemType)) {
			dicInComm();
			insureCom = addLine(layout_C, Dic.interweaveInsureComCode, false).setCode(mCheckCarInfo.insureComCode);
		} else {
			insureCom = new EditText(this);
			setMaxLength((EditText) insureCom, 30);
			((EditText) insureCom).setText(mCheckCarInfo.insureComName);
			view_BiBtn = addButtonView(layout_C, "交强险承保机构", insureCom, false, INCOM);
		}

		addLine(layout_C, Dic.intercommInsureComCode, false).setCode(mCheckCarInfo.ciInsureAreaCode);

		commStartDate = new TextView(this); // 交强险起保日期
		commStartDate
				.setText(newInfo(getGlobalCheckInfo().getInPolicyStartDate(), mCheckCarInfo.ciStartDate));
		commStartDate.setHint("点击设置日期");
		commStartDate.setTextColor(getResources().getColor(R.color.black));
		commStartDate.setBackgroundResource(R.drawable.bg_infogroup);
		commStartDate.setOnClickListener(commStartLicenseDate);
		addView(layout_C, "交强险起保日期：", commStartDate, false);

		mCheckCarInfo.ciStartDate = getGlobalCheckInfo().getInPolicyStartDate();

		commendDate = new TextView(this); // 交强险终保日期
		commendDate
				.setText(newInfo(getGlobalCheckInfo().getInPolicyEndDate(), mCheckCarInfo.ciEndDate));
		commendDate.setHint("点击设置日期");
		commendDate.setTextColor(getResources().getColor(R.color.black));
		commendDate.setBackgroundResource(R.drawable.bg_infogroup);
		commendDate.setOnClickListener(commEndLicenseDate);
		addView(layout_C, "交强险终保日期：", commendDate, false);

		mCheckCarInfo.ciEndDate = getGlobalCheckInfo().getInPolicyEndDate();

		ciRegistNo = new EditText(this); // 交强险报案号
		setMaxLength(ciRegistNo, 22);
		ciRegistNo.setKeyListener(keyListener);

		// Same rule as the commercial report number, driven by policyJ for the compulsory policy.
		if ((!policyJ) && ((mGroup == 1) && (((MSurvey) getApplication()).state != 3))
				&& (((MSurvey) getApplication()).saved != 1)
				&& ("0".equals(mCheckCarInfo.inputInfo))) {
			ciRegistNo.setText("");
		} else {
			ciRegistNo.setText(newInfo(getGlobalCheckInfo().registNo, mCheckCarInfo.ciRegistNo));
			mCheckCarInfo.ciRegistNo = getGlobalCheckInfo().registNo;
		}

		addView(layout_C, "交强险报案号：", ciRegistNo, false);

		viewButton = new Button(this);// 显示、隐藏
		viewButton.setBackgroundResource(R.drawable.btn_delcar);

		// OPEN_CLOSE true means optional rows are currently hidden, so the button offers to show
		// them.
		if (Config.OPEN_CLOSE) {
			viewButton.setText("显示非必录项");
		} else {
			viewButton.setText("隐藏非必录项");
		}
		viewButton.setOnClickListener(clickListener);
		viewButtonRow = addView(layout_Button, "", viewButton, false);

		// In CHECK_LOSS mode the optional-field button row is hidden; the line after the lock-down
		// block hides it again whenever OPEN_CLOSE is false.
		if (Config.CHECK_LOSS) {
			layout_Button.setVisibility(View.GONE);
		} else {
			layout_Button.setVisibility(View.VISIBLE);
		}

		// 不可编辑时锁定各字段
		if ((mGroup != 1) || (((MSurvey) getApplication()).state == 3)) {
			// Read-only mode: any group other than 1, or application state 3. Besides
			// setUnEditable, each custom clickable view (date labels, group label, scan buttons,
			// model button) is disabled one by one.
			setUnEditable();
			groupBtn.setClickable(false);
			enrollDate.setClickable(false);
			acceptLicenseDate.setClickable(false);
			firstLicenseDate.setClickable(false);

			viewButtonRow.setClickable(false);
			viewButtonRow.setFocusable(false);

			insureStartDate.setClickable(false);
			insurendDate.setClickable(false);
			commStartDate.setClickable(false);
			commendDate.setClickable(false);

			button_Car.setClickable(false);
			effectiveDate.setClickable(false);

			if (mCarNum != null) {
				mCarNum.setClickable(false);
			}
			if (mFrameNo != null) {
				mFrameNo.setClickable(false);
			}
			if (mEngineNo != null) {
				mEngineNo.setClickable(false);
			}

			if (insureCom != null) {
				insureCom.setFocusable(false);
				insureCom.setEnabled(false);
			}
			if (biInsureComCode != null) {
				biInsureComCode.setFocusable(false);
				biInsureComCode.setEnabled(false);
			}

			if (button_W_J != null) {
				button_W_J.setClickable(false);
			}
			// Both recognition rows exist whenever ocrFlag is 1, so hiding them is guarded by the
			// same test used when they were created.
			if (((MSurvey) getApplication()).ocrFlag == 1) {
				linearLayout_Ocr_J.setVisibility(View.GONE);
				linearLayout_Ocr.setVisibility(View.GONE);
			}

			viewButton.setVisibility(View.GONE);
		}
		open_Close_Button = Config.OPEN_CLOSE;
		if ((Config.OPEN_CLOSE == false)) {
			layout_Button.setVisibility(View.GONE);
		}
		// Runs after every row exists, because it hides rows through the fields assigned above.
		setViewInfo();

		// carName on the shared survey record is cleared every time this screen is built.
		getGlobalCheckInfo().carName = "";
	}

	/**
	 * Linear search over the parallel lists; returns null when the id is not in the last loaded
	 * group list, including the empty id, so save() can set selectGroupName to null.
	 */
	private String getName(String id) {
		String name = null;
		for (int i = 0; i < idList.size(); i++) {
			if (idList.get(i).equals(id)) {
				name = nameList.get(i);
				break;
			}
		}
		return name;
	}

	/**
	 * Each date listener shows its own dialog id (0–7) and sets pos to that id plus one;
	 * updateDisplay_2 uses pos to choose which label gets the date.
	 */
	private View.OnClickListener selectDate = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDialog(0);
			pos = 1;
		}
	};
	private View.OnClickListener selectLicenseDate = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDialog(1);
			pos = 2;
		}
	};
	private View.OnClickListener selectFirstLicenseDate = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDialog(2);
			pos = 3;
		}
	};
	private View.OnClickListener effectiveLicenseDate = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDialog(7);
			pos = 8;
		}
	};

	private View.OnClickListener insureStartLicenseDate = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDialog(3);
			pos = 4;
		}
	};
	private View.OnClickListener insurendLicenseDate = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDialog(4);
			pos = 5;
		}
	};

	private View.OnClickListener commStartLicenseDate = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDialog(5);
			pos = 6;
		}
	};
	private View.OnClickListener commEndLicenseDate = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDialog(6);
			pos = 7;
		}
	};

	/**
	 * Loads today's date into year, month and day; month is zero-based as in Calendar, so
	 * updateDisplay_2 adds one when printing.
	 */
	public void Dateshow() {
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Shared by all eight pickers: onDateSet overwrites year, month and day before updateDisplay_2
	 * formats them.
	 */
	private int pos;
	private int year;
	private int month;
	private int day;

	/**
	 * Android calls onCreateDialog once per id and then reuses the dialog, so each picker opens on
	 * the day it was first shown; all eight cases build the same picker and differ only through
	 * pos.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0:
				Dateshow();
				dialog = new DatePickerDialog(this, mSetDateListener, year, month, day);
				break;
			case 1:
				Dateshow();
				dialog = new DatePickerDialog(this, mSetDateListener, year, month, day);
				break;
			case 2:
				Dateshow();
				dialog = new DatePickerDialog(this, mSetDateListener, year, month, day);
				break;
			case 3:
				Dateshow();
				dialog = new DatePickerDialog(this, mSetDateListener, year, month, day);
				break;
			case 4:
				Dateshow();
				dialog = new DatePickerDialog(this, mSetDateListener, year, month, day);
				break;
			case 5:
				Dateshow();
				dialog = new DatePickerDialog(this, mSetDateListener, year, month, day);
				break;
			case 6:
				Dateshow();
				dialog = new DatePickerDialog(this, mSetDateListener, year, month, day);
				break;
			case 7:
				Dateshow();
				dialog = new DatePickerDialog(this, mSetDateListener, year, month, day);
				break;
		}
		return dialog;
	}

	/**
	 * The parameters shadow the fields, so the assignments go through CheckCarEditActivity.this to
	 * store the picked date.
	 */
	private DatePickerDialog.OnDateSetListener mSetDateListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			CheckCarEditActivity.this.year = year;
			CheckCarEditActivity.this.month = monthOfYear;
			CheckCarEditActivity.this.day = dayOfMonth;
			updateDisplay_2(pos);
		}
	};

	/**
	 * Writes year-month-day without zero padding and with a trailing space: a picker month of 2
	 * and day 5 give "year-3-5 ". Positions 1–8 match the labels set up in onCreate.
	 */
	private void updateDisplay_2(int pos) {
		switch (pos) {
			case 1:
				enrollDate.setText(new StringBuilder().append(year).append("-").append(month + 1)
						.append("-").append(day).append(" "));
				break;
			case 2:
				acceptLicenseDate.setText(new StringBuilder().append(year).append("-")
						.append(month + 1).append("-").append(day).append(" "));
				break;
			case 3:
				firstLicenseDate.setText(new StringBuilder().append(year).append("-")
						.append(month + 1).append("-").append(day).append(" "));
				break;
			case 4:
				insureStartDate.setText(new StringBuilder().append(year).append("-")
						.append(month + 1).append("-").append(day).append(" "));
				break;
			case 5:
				insurendDate.setText(new StringBuilder().append(year).append("-").append(month + 1)
						.append("-").append(day).append(" "));
				break;
			case 6:
				commStartDate.setText(new StringBuilder().append(year).append("-").append(month + 1)
						.append("-").append(day).append(" "));
				break;
			case 7:
				commendDate.setText(new StringBuilder().append(year).append("-").append(month + 1)
						.append("-").append(day).append(" "));
				break;
			case 8:
				effectiveDate.setText(new StringBuilder().append(year).append("-")
						.append(month + 1).append("-").append(day).append(" "));
				break;
		}
	}

	/**
	 * 提交目标组
	 */
	private View.OnClickListener selectGroup = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 只有提交类型为提交到组时才请求后台获取组列表，否则清空已选的组
			String info = mSpnMap.get(Dic.submitType.getTitle()).getCode();
			// Without CHECK_LOSS only submit type "3" may pick a group; any other type clears the
			// choice and stops before a request is sent.
			if(!Config.CHECK_LOSS){
				mCheckCarInfo.submitType = info;  
				if(!"3".equals(mCheckCarInfo.submitType)) {
					selectGroupId = "";
					selectGroupName = "";
					groupBtn.setText(selectGroupName);
					showToast("只有选择\"提交到组\"才需要选择组ID",Toast.LENGTH_SHORT);
					return;  
				}
				
			}else{
				// In CHECK_LOSS mode a first-spinner code of "0" defers to the second spinner; the
				// group may only be chosen when that gives "3" and the first code is neither "11"
				// nor "4".
				if(info.equals("0")){
					mCheckCarInfo.submitType=mSpnMap.get(Dic.submitTypeLoss.getTitle()).getCode();
				} 
				if(!"3".equals(mCheckCarInfo.submitType) || "11".equals(info) || "4".equals(info)) {
					selectGroupId = "";
					selectGroupName = "";
					groupBtn.setText(selectGroupName);
					showToast("只有选择\"提交到组\"才需要选择组ID",Toast.LENGTH_SHORT);
					return;  
				}
			}

			// Request "0102023" for the task id and the next node "LossAsseCar"; the reply's
			// returnVo holds one bpmGroup element per selectable group.
			NetTask task = new NetTask("0102023") {
				@Override
				protected void onResponse(NetTask task, Element result) {
					Element e = XMLHelper.getSub(result, "returnVo");
					NodeList groupList = e.getElementsByTagName("bpmGroup");
					// Both static lists are replaced on every reply, so indexes from an older
					// dialog would no longer match.
					idList = new ArrayList<String>();
					nameList = new ArrayList<String>();
					for (int i = 0; i < groupList.getLength(); i++) {
						Element group = (Element) groupList.item(i);
						idList.add(XMLHelper.get(group, "groupId"));
						nameList.add(XMLHelper.get(group, "groupName"));
					}

					String[] items = new String[nameList.size()];
					nameList.toArray(items);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(CheckCarEditActivity.this,
							R.layout.simple_spinner_item, items);

					// No item is preselected (-1), and picking one runs selectGroupIdListener,
					// which stores the id and closes the dialog.
					dlg = new AlertDialog.Builder(CheckCarEditActivity.this)
							.setSingleChoiceItems(adapter, -1, selectGroupIdListener).show();
				}
			};
			task.addParameter("taskId", getCheckId());
			task.addParameter("nextNode", "LossAsseCar");
			sendTask(task);
		}
	};

	private DialogInterface.OnClickListener selectGroupIdListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the position in the adapter built from nameList, so the same index gives
			// the matching id.
			selectGroupId = idList.get(which);
			groupBtn.setText(nameList.get(which));
			dialog.dismiss();
			dlg = null;
		}
	};

	/**
	 * Validation for the OK button. Fields in expanded sections are first passed to editTextColor,
	 * then rules are tested in a fixed order; the first failure shows a toast and returns false.
	 * The loss cost and rescue fee are checked against the survey limits before the remaining
	 * rules, whose failure toasts are at the end of the method.
	 */
	public boolean check() {
		final String submitType = mSpnMap.get(Dic.submitType.getTitle()).getCode();
		if (Config.LOSSITEMTYPECAR) {
			if (!show_j) {
				editTextColor(drivingLicenseNo);
				editTextColor(driverName);
			}

			if (!show_x) {
				editTextColor(frameNo);
				editTextColor(engineNo);
			}
		}
		if(!Config.LOSSITEMTYPECAR)
		{
			if (!show_b) {
				editTextColor(indemnityDutyRate);
			}	
		}
		
		// The loss cost is passed to editTextColor except when CHECK_LOSS is on and the submit
		// type is "11".
		if ((Config.CHECK_LOSS && !"11".equals(submitType)) || (!Config.CHECK_LOSS)) 
		{
			if (!show_b) {
				editTextColor(lossCost);
			}
		}
	
		
		if (Config.LOSSITEMTYPECAR) {
			if (!show_b) {
				editTextColor(phoneNumber);
				editTextColor(linker);
			}
		}
		if (!show_b) {
			editTextColor(licenseNo);
		}
		// fee sums the loss cost and rescue fee; money is the duty rate, and getDouble(null) for a
		// subject car is expected to yield a value inside 0–100, since the range test below runs
		// for every car.
		double fee = 0;
		double money = 0;
		fee = UIHelper.getDouble(lossCost) + UIHelper.getDouble(rescueFee);
		money = UIHelper.getDouble(indemnityDutyRate);
		// The range test comes before the emptiness test: "120" fails as out of range, and an
		// empty box passes the range test and fails the next one.
		if ((money < 0) || (money > 100)) {
			showToast("事故责任比例范围为 0% ~ 100% ", Toast.LENGTH_SHORT);
			return false;
		} else if ((indemnityDutyRate != null) && (indemnityDutyRate.getText() != null)
				&& (indemnityDutyRate.length() == 0)) {
			showToast("事故责任比例不能为空！ ", Toast.LENGTH_SHORT);
			return false;
		} else {
			// 全部车辆责任比例之和
			int i = 0;
			// The sum starts from the first duty entry with policyFlag "1"; with no duty list it
			// starts at 100, so any "010" car with a positive rate pushes the total over the
			// limit. Example: a duty rate of 60 plus one "010" car at 50 gives 110, which is
			// rejected.
			if (getGlobalCheckInfo().checkCarList.size() > 0) {
				if (getGlobalCheckInfo().checkDutyList != null && getGlobalCheckInfo().checkDutyList.size() != 0) {
					for (CheckDutyInfo dutyInfo : getGlobalCheckInfo().checkDutyList) {
						if ("1".equals(dutyInfo.policyFlag)) {
							i = i + UIHelper.getInt(dutyInfo.indemnityDutyRate);
							break;
						}
					}
				} else
					i = 100;
			}

			// Only cars with lossItemType "010" add their stored rate, so the rate being edited
			// counts through the record, which save() has already updated before check() runs.
			for (CheckCarInfo carInfo : getGlobalCheckInfo().checkCarList) {
				if ("010".equals(carInfo.lossItemType))
					i = i + UIHelper.getInt(carInfo.indemnityDutyRate);
			}
			if (i > 100) {
				showToast("全部车辆责任比例之和不允许大于100%！", Toast.LENGTH_SHORT);
				return false;
			}

			// Submit type "4" may have a zero total; outside CHECK_LOSS any other type needs a
			// loss cost plus rescue fee above 0. The CHECK_LOSS version below also exempts "11".
			if (!"4".equals(submitType) && fee <= 0 && !Config.CHECK_LOSS) {
				showToast("估损金额及施救金额不能全为0", Toast.LENGTH_SHORT);
				return false;
			} else if ((licenseNo != null) && (licenseNo.getText() != null)
					&& (licenseNo.length() == 0)) {// 车牌
				showToast("车牌号不能为空！", Toast.LENGTH_SHORT);
				return false;
			} else if (Config.CHECK_LOSS && !"4".equals(submitType) && !"11".equals(submitType) && fee <= 0) {
				showToast("估损金额及施救金额不能全为0", Toast.LENGTH_SHORT);
				return false;
			} else if (mCarType() && (frameNo != null) && (frameNo.getText() != null)
					&& (frameNo.length() == 0))
			{
				showToast("车架号不能为空！", Toast.LENGTH_SHORT);
				return false;
			} else if (mCarType() && (engineNo != null) && (engineNo.getText() != null)
					&& (engineNo.length() == 0)) {
				showToast("发动机号不能为空！", Toast.LENGTH_SHORT);
				return false;
			}
			else if (Config.LOSSITEMTYPECAR && (linker != null) && (linker.getText() != null)
					&& (linker.length() == 0)) {
				showToast("联系人不能为空！", Toast.LENGTH_SHORT);
				return false;
			} else if (Config.LOSSITEMTYPECAR && (phoneNumber != null) && (phoneNumber.getText() != null)
					&& (phoneNumber.length() == 0)) {
				showToast("联系电话不能为空！", Toast.LENGTH_SHORT);
				return false;
			} else if ((rescueFee != null) && (rescueFee.getText().length() != 0)
					&& !isNumericEx(rescueFee)) {
				showToast("施救费金额填写错误！", Toast.LENGTH_SHORT);
				return false;
			} else if ((lossCost != null) && (lossCost.getText() != null)
					&& ((lossCost.length() == 0 || !isNumericEx(lossCost))&&!Config.CHECK_LOSS)) {
				showToast("估损金额填写错误！", Toast.LENGTH_SHORT);
				return false;
			}
			else if ((lossCost != null) && (lossCost.getText() != null)
					&& ((lossCost.length() == 0 || !isNumericEx(lossCost))&&Config.CHECK_LOSS && !"11".equals(submitType))) {
				showToast("估损金额填写错误！", Toast.LENGTH_SHORT);
				return false;
			}
			else if (("11".equals(submitType)) || (!Config.LOSSITEMTYPECAR && (UIHelper.getDouble(lossCost.getText()
					.toString()) <= getGlobalCheckInfo().car_Other_Money_Cotrol)) || (Config.LOSSITEMTYPECAR && (UIHelper.getDouble(lossCost.getText()
							.toString()) <= getGlobalCheckInfo().car_Main_Cotrol))) {
				// Inner gate for the rescue fee against its limit; a larger fee skips to the
				// rescue-fee toast further down.
				if ((!Config.LOSSITEMTYPECAR && (UIHelper.getDouble(rescueFee.getText().toString()) <= getGlobalCheckInfo().car_Other_Shi_Cotrol))
						|| (Config.LOSSITEMTYPECAR && (UIHelper.getDouble(rescueFee.getText().toString()) <= getGlobalCheckInfo().car_Main_Shi_Cotrol))) {
					// Outside CHECK_LOSS, type "3" requires a group; the CHECK_LOSS equivalent is
					// tested later, where the second spinner supplies the "3".
					if (!Config.CHECK_LOSS
							&& "3".equals(submitType)
							&& ((selectGroupId == null) || (selectGroupId.length() == 0))) {
						showToast("选择提交到组必须选择提交的组ID!", Toast.LENGTH_SHORT);
						return false;
					} else if (mSpnMap.get(Dic.insuredFlag.getTitle()).getCode().length() == 0) {
						showToast("承保情况不能为空!", Toast.LENGTH_SHORT);
						return false;
					}
					else if ((Config.LOSSITEMTYPECAR) && (enrollDate != null) 
							&& (enrollDate.getText() != null)
							&& (enrollDate.length() == 0)) {
						showToast("注册日期不能为空！", Toast.LENGTH_SHORT);
						return false;
					} else if ((Config.LOSSITEMTYPECAR) && (drivingLicenseNo != null)
							&& (drivingLicenseNo.getText() != null) && (drivingLicenseNo.length() == 0)) {
						showToast("驾驶证号不能为空！", Toast.LENGTH_SHORT);
						return false;
					} else if ((Config.LOSSITEMTYPECAR)
							&& (drivingLicenseNo != null)&&!UIHelper.getTextSize(new int[]{10,15,18},drivingLicenseNo)) {
						showToast("驾驶证号必须为10位，15位或者18位！", Toast.LENGTH_SHORT);
						return false;
					} else if ((cover_CheckBox != null) && cover_CheckBox.isChecked() 
							&& mCheckCarInfo.submitType.equals("11")){
						showToast("未涵盖车型勾选后发起定损项不能选择开始定损！", Toast.LENGTH_SHORT);
						return false;
					} else if ("050".equals(mCheckCarInfo.lossItemType)) {
						// 填写了商业险相关信息时承保地区必录
						if ((mSpnMap.get(Dic.commerceInsureComCode.getTitle()).getCode().length() > 0)
								|| (biRegistNo.getText().length() > 0)
								|| (biPolicyNo.getText().length() > 0)) {
							// For the subject car, naming a commercial institution or entering a
							// commercial report or policy number makes the commercial area
							// mandatory; the compulsory block below applies the same rule.
							if ((mSpnMap.get(Dic.comminterInsureComCode.getTitle()).getCode() == null)
									|| (mSpnMap.get(Dic.comminterInsureComCode.getTitle())
									.getCode().length() == 0)) {
								showToast("商业险承保地区不能为空！", Toast.LENGTH_SHORT);
								return false;
							}
						}
						if ((mSpnMap.get(Dic.interweaveInsureComCode.getTitle()).getCode().length() > 0)
								|| (ciRegistNo.getText().length() > 0)
								|| (ciPolicyNo.getText().length() > 0)) {
							if ((mSpnMap.get(Dic.intercommInsureComCode.getTitle()).getCode() == null)
									|| (mSpnMap.get(Dic.intercommInsureComCode.getTitle())
									.getCode().length() == 0)) {
								showToast("交强险承保地区不能为空！", Toast.LENGTH_SHORT);
								return false;
							}
						}
					}
					// Third-party cars apply the same area rule through their own insurer
					// spinners; the subject car, through the else branch, gets the driver-name and
					// CHECK_LOSS group checks instead.
					if (!"050".equals(mCheckCarInfo.lossItemType) && mSpnMap.get(Dic.insureComCode.getTitle()) != null) {
						if ((mSpnMap.get(Dic.insureComCode.getTitle()).getCode().length() > 0)
								|| (biRegistNo.getText().length() > 0)
								|| (biPolicyNo.getText().length() > 0)) {
							if (mSpnMap.get(Dic.comminterInsureComCode.getTitle()).getCode()
									.length() == 0) {
								showToast("商业险承保地区不能为空！", Toast.LENGTH_SHORT);
								return false;
							}
						}
						if ((mSpnMap.get(Dic.commComCode.getTitle()).getCode().length() > 0)
								|| (ciRegistNo.getText().length() > 0)
								|| (ciPolicyNo.getText().length() > 0)) {
							if (mSpnMap.get(Dic.intercommInsureComCode.getTitle()).getCode()
									.length() == 0) {
								showToast("交强险承保地区不能为空！", Toast.LENGTH_SHORT);
								return false;
							}
						}
					} else {
						if ((driverName != null) && (driverName.getText() != null)
								&& (driverName.length() == 0)
								&& "050".equals(mCheckCarInfo.lossItemType)) {
							showToast("标的车的驾驶员姓名为必录项！", Toast.LENGTH_SHORT);
							return false;
						}
						// 提交目标组校验
						if (Config.CHECK_LOSS
								&& "0".equals(submitType)
								&& ((selectGroupId == null) || (selectGroupId.length() == 0))
								&& mSpnMap.get(Dic.submitTypeLoss.getTitle()).getCode().equals("3")) {
							showToast("选择提交到组必须选择提交的组ID!", Toast.LENGTH_SHORT);
							return false;
						}
					}
					// 上海地区校验驾驶员档案编号
					if (ShangHai.belong((MSurvey) getApplication())) {
						// The archive number may be empty for third-party cars, but when filled it
						// must have exactly 12 characters; for the subject car it is mandatory.
						if ((driverLicenseNo != null) && (driverLicenseNo.getText() != null)
								&& ((driverLicenseNo.length() != 12) && (driverLicenseNo.length() > 0))) {
							showToast("驾驶员档案编号必须为12位！", Toast.LENGTH_SHORT);
							return false;
						} else if ((driverLicenseNo != null) && (driverLicenseNo.getText() != null)
								&& ((driverLicenseNo.length() == 0) && "050".equals(mCheckCarInfo.lossItemType))) {
							showToast("标的车的驾驶员档案编号 为必录项！", Toast.LENGTH_SHORT);
							return false;
						}
					}
					// 商业险起保日期不能大于终保日期
					String insuSD = insureStartDate.getText().toString();
					String insuRD = insurendDate.getText().toString();
					if ((insureStartDate != null) && (insuSD.length() > 0)) {
						if ((insurendDate != null) && (insuRD.length() > 0)) {
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
							try {
								// Date.compareTo returns 1 only when the start is later, so equal
								// dates pass; text that does not parse as yyyy-MM-dd is skipped by
								// the empty catch, and the picker's trailing space does not stop
								// parsing.
								int f = df.parse(insuSD).compareTo(df.parse(insuRD));
								if (1 == f) {
									showToast("商业险起保日期不能大于终保日期！", Toast.LENGTH_SHORT);
									return false;
								}
							} catch (ParseException r) {
								;
							}
						}
					}
					String comstSD = commStartDate.getText().toString();
					String comedRD = commendDate.getText().toString();
					if ((commStartDate != null) && (comstSD.length() > 0)) {
						if ((commendDate != null) && (comedRD.length() > 0)) {
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
							try {
								int f = df.parse(comstSD).compareTo(df.parse(comedRD));
								if (1 == f) {
									showToast("交强险起保日期不能大于终保日期！", Toast.LENGTH_SHORT);
									return false;
								}
							} catch (ParseException r) {
								;
							}
						}
					}

					// 三者车校验事故责任比例
					if (!"050".equals(mCheckCarInfo.lossItemType)) {
						// For duty codes "1", "2" and "3" the saved rate must lie between 1 and
						// 99, so 100 or 0 are rejected there even though the spinner default for
						// position 6 is 100.
						String duty = Dic.dutyCode.get(mCheckCarInfo.indemnityDuty);

						if (("1".equals(mCheckCarInfo.indemnityDuty))
								|| ("2".equals(mCheckCarInfo.indemnityDuty))
								|| ("3".equals(mCheckCarInfo.indemnityDuty))) {
							if ((UIHelper.getDouble(mCheckCarInfo.indemnityDutyRate) > 99)
									|| (UIHelper.getDouble(mCheckCarInfo.indemnityDutyRate) < 1)) {
								showToast("事故责任选择" + duty + "时，事故责任比例的范围在1%-99%之间！", Toast.LENGTH_SHORT);
								return false;
							}
						}
					}
					return true;
				}
				// Reached when the rescue fee exceeds the limit for the car kind; the limit is
				// formatted by NumberUtil for the toast.
				String s;
				if (Config.LOSSITEMTYPECAR) {
					s = NumberUtil.getNumberFormat(getGlobalCheckInfo().car_Main_Shi_Cotrol);
				} else {
					s = NumberUtil.getNumberFormat(getGlobalCheckInfo().car_Other_Shi_Cotrol);
				}
				showToast("施救费已超过保额/责任限额" + s + "！", Toast.LENGTH_SHORT);
				return false;
			}
			// Reached when the loss cost exceeds the limit and the submit type is not "11".
			String s;
			if (Config.LOSSITEMTYPECAR) {
				s = NumberUtil.getNumberFormat(getGlobalCheckInfo().car_Main_Cotrol);
			} else {
				s = NumberUtil.getNumberFormat(getGlobalCheckInfo().car_Other_Money_Cotrol);
			}
			showToast("估损金额已超过保额/责任限额" + s + "！", Toast.LENGTH_SHORT);
			return false;
		}
	}

	// 字段信息转换
	private void save() {
		// A first-spinner code of "0" is replaced by the second spinner's code, so the record
		// never keeps "0" as its submit type.
		mCheckCarInfo.submitType = mSpnMap.get(Dic.submitType.getTitle()).getCode();
		if(mCheckCarInfo.submitType.equals("0")){
			mCheckCarInfo.submitType=mSpnMap.get(Dic.submitTypeLoss.getTitle()).getCode();
		}
		// The group name is refreshed from the last loaded list so onCreate can show it on the
		// next visit for the same id.
		selectGroupName = getName(selectGroupId);
		mCheckCarInfo.submitGroupId = selectGroupId;

		mCheckCarInfo.licenseNo = licenseNo.getText().toString();
		mCheckCarInfo.licenseColorCode = mSpnMap.get(Dic.licenseColor.getTitle()).getCode();
		mCheckCarInfo.licenseTypeCode = mSpnMap.get(Dic.carLicenseType.getTitle()).getCode();
		mCheckCarInfo.validity = mSpnMap.get(Dic.validity.getTitle()).getCode();
		mCheckCarInfo.carOwner = carOwner.getText().toString();
		mCheckCarInfo.enrollDate = enrollDate.getText().toString();
		mCheckCarInfo.acceptLicenseDate = acceptLicenseDate.getText().toString();
		// 删除车架号中所有空格
		mCheckCarInfo.frameNo = frameNo.getText().toString().replace(" ", "");
		// 删除发动机号中所有空格
		mCheckCarInfo.engineNo = engineNo.getText().toString().replace(" ", "");
		mCheckCarInfo.carKindCode = mSpnMap.get(Dic.carKind.getTitle()).getCode();
		mCheckCarInfo.natrueCode = mSpnMap.get(Dic.nature.getTitle()).getCode();
		// 变速箱/车身颜色/是否拆解
		mCheckCarInfo.gearboxType = mSpnMap.get(Dic.gearboxType.getTitle()).getCode();
		mCheckCarInfo.carColorCode = mSpnMap.get(Dic.carColorCode.getTitle()).getCode();
		mCheckCarInfo.isDeconstruct = mSpnMap.get(Dic.isDeconstruct.getTitle()).getCode();
		// 是否拆解同步到对应的定损车辆
		if (Config.CHECK_LOSS) {
			// In CHECK_LOSS mode the disassembly flag is copied to the loss car with the same _id,
			// if one exists.
			for (int i = 0; i < getGlobalLossCarList().size(); i++) {
				if (((SetlossCarInfo) getGlobalLossCarList().get(i))._id == mCheckCarInfo._id) {
					SetlossCarInfo loss = (SetlossCarInfo) getGlobalLossCarList().get(i);
					loss.isDeconstruct = mCheckCarInfo.isDeconstruct;
					break;
				}
			}

		}
		mCheckCarInfo.insuredFlag = mSpnMap.get(Dic.insuredFlag.getTitle()).getCode();
		// The subject car gets port "A" and takes codes and names from the policy-derived
		// spinners, but only when the survey has policies; otherwise those fields keep their
		// previous values.
		if (("050".equals(mCheckCarInfo.lossItemType))) { // 访问端口
			mCheckCarInfo.port = "A";
			// 标的查勘车保单信息
			if (getGlobalCheckInfo().policyInfoList.size() > 0) {// 保单信息数量大于0

				mCheckCarInfo.biInsureComCode = mSpnMap.get(Dic.commerceInsureComCode.getTitle()).getCode();
				mCheckCarInfo.biInsureComName = Dic.commerceInsureComCode.get(mSpnMap.get(Dic.commerceInsureComCode.getTitle()).getCode());

				mCheckCarInfo.insureComCode = mSpnMap.get(Dic.interweaveInsureComCode.getTitle())
						.getCode();// 交强险承保机构代码
				mCheckCarInfo.insureComName = Dic.interweaveInsureComCode.get(mSpnMap.get(Dic.interweaveInsureComCode.getTitle()).getCode());

				mCheckCarInfo.biComCode = mSpnMap.get(Dic.commerceInsureCode.getTitle()).getCode();
				mCheckCarInfo.biComName = Dic.commerceInsureCode.get(mSpnMap.get(Dic.commerceInsureCode.getTitle()).getCode());
				mCheckCarInfo.inComName = Dic.interweaveInsureCode.get(mSpnMap
						.get(Dic.interweaveInsureCode.getTitle()).getCode());
				mCheckCarInfo.inComCode = mSpnMap.get(Dic.interweaveInsureCode.getTitle()).getCode();// 交强险保险公司代码
			}
		} else {
			// Third-party cars get a port made from "B" and the record id, so id 7 gives "B7".
			mCheckCarInfo.port = "B" + mCheckCarInfo._id;
			mCheckCarInfo.biComCode = mSpnMap.get(Dic.insureComCode.getTitle()).getCode();
			mCheckCarInfo.biComName = Dic.insureComCode.get(mSpnMap.get(Dic.insureComCode.getTitle()).getCode());
			mCheckCarInfo.inComCode = mSpnMap.get(Dic.commComCode.getTitle()).getCode();
			mCheckCarInfo.inComName = Dic.commComCode.get(mSpnMap.get(Dic.commComCode.getTitle()).getCode());
			// An empty institution name also clears its code, so a code chosen earlier through
			// search is not kept without a name.
			mCheckCarInfo.biInsureComName = ((EditText) biInsureComCode).getText().toString();
			if (mCheckCarInfo.biInsureComName.length() == 0) {
				mCheckCarInfo.biInsureComCode = "";
			}
			mCheckCarInfo.insureComName = ((EditText) insureCom).getText().toString();
			if (mCheckCarInfo.insureComName.length() == 0) {
				mCheckCarInfo.insureComCode = "";
			}
		}

		mCheckCarInfo.biPolicyNo = biPolicyNo.getText().toString();
		mCheckCarInfo.ciPolicyNo = ciPolicyNo.getText().toString();
		mCheckCarInfo.ciIndemDuty = mSpnMap.get(ISDUTY).getCode(); // 交强险责任
		mCheckCarInfo.driverName = driverName.getText().toString();
		if (ShangHai.belong((MSurvey) getApplication()) && (driverLicenseNo != null)) {
			mCheckCarInfo.driverLicenseNo = driverLicenseNo.getText().toString(); // 驾驶员档案编号
		}
		mCheckCarInfo.drivingLicenseNo = drivingLicenseNo.getText().toString().replace(" ", "");
		mCheckCarInfo.unitAddress = unitAddress.getText().toString();
		mCheckCarInfo.firstLicenseDate = firstLicenseDate.getText().toString();
		mCheckCarInfo.effectiveDate = effectiveDate.getText().toString();
		if (mSpnMap.get(Dic.drivingCarType.getTitle()) != null) {
			mCheckCarInfo.drivingCarType = mSpnMap.get(Dic.drivingCarType.getTitle()).getCode();
		}

		mCheckCarInfo.lossCost = lossCost.getText().toString();
		mCheckCarInfo.rescueFlag = mSpnMap.get(NEED_RESCUE).getCode();
		mCheckCarInfo.rescueFee = rescueFee.getText().toString();

		mCheckCarInfo.linker = linker.getText().toString();
		mCheckCarInfo.phoneNumber = phoneNumber.getText().toString();

		mCheckCarInfo.biInsureAreaCode = mSpnMap.get(Dic.comminterInsureComCode.getTitle()).getCode();
		mCheckCarInfo.biRegistNo = biRegistNo.getText().toString();
		mCheckCarInfo.biStartDate = insureStartDate.getText().toString();
		mCheckCarInfo.biEndDate = insurendDate.getText().toString();

		mCheckCarInfo.ciInsureAreaCode = mSpnMap.get(Dic.intercommInsureComCode.getTitle()).getCode();
		mCheckCarInfo.ciRegistNo = ciRegistNo.getText().toString();
		mCheckCarInfo.ciStartDate = commStartDate.getText().toString();
		mCheckCarInfo.ciEndDate = commendDate.getText().toString();
		mCheckCarInfo.brandNames=cover_EditText.getText().toString();
		mCheckCarInfo.brandName= mCheckCarInfo.brandNames;//保存的是名称而不是编码
		// The flag is stored as "1" when checked and "2" when not.
		mCheckCarInfo.unCoveredModelFlag = cover_CheckBox.isChecked() ? "1" : "2";

		if (!"050".equals(mCheckCarInfo.lossItemType)) { // 三者车
			mCheckCarInfo.indemnityDuty = mSpnMap.get(Dic.dutyCode.getTitle()).getCode(); // 事故责任
			mCheckCarInfo.indemnityDutyRate = indemnityDutyRate.getText().toString(); // 事故责任比例
		}
		// Each save increments the shared version counter, including the save run by every
		// onPause.
		getConfig().CHECKCAR_INFO_VERSION += 1;

	}

	@Override
	public void onClick(View v) {

		// save() runs before check() so that check() reads the updated record (submit type, duty
		// rate) and so that values are kept even when validation fails.
		switch (v.getId()) {
			case R.id.btn_ok:// 确定
				save();
				// In state 3 the record is read-only and validation is skipped entirely.
				if (((MSurvey) getApplication()).state == 3 || (check())) {
					// Submit type "11" in CHECK_LOSS mode opens car_Dialog instead of closing; in
					// state 3 it passes the record's lossCar, otherwise the record id and an owner
					// possibly replaced by the first policy's owner.
					if (Config.CHECK_LOSS && mCheckCarInfo.submitType.equals("11")) {
						if (((MSurvey) getApplication()).state == 3) {
							car_Dialog(0, CheckCarEditActivity.this, mCheckCarInfo.lossCar,
									mCheckCarInfo.carOwner, getGlobalCheckInfo().checkSite,
									mCheckCarInfo, null);
						} else {
							car_Dialog(0, CheckCarEditActivity.this, mCheckCarInfo._id,
									carOwener(mCheckCarInfo.carOwner), getGlobalCheckInfo().checkSite,
									mCheckCarInfo, null);
						}

					} else {
						finish();
					}

				}
				break;
			// The tag set by addButtonView says which institution row's search button was pressed
			// (BICOM or INCOM).
			case R.id.check_btn_choose:
				int tag = (Integer) v.getTag();
				addBiIn(tag);
				break;
			default:
				break;
		}
		super.onClick(v);
	}

	/**
	 * 开启定损时标的车的车主姓名取第一张保单中的车主
	 */
	public String carOwener(String info) {
		// For the subject car in CHECK_LOSS mode the owner of the first policy replaces the given
		// one; the loop always stops after its first step, and with no policies the given value is
		// returned.
		String owner = info;
		if (mCheckCarInfo.lossItemType.equals("050") && Config.CHECK_LOSS) {
			int i = 0;
			while (i < getGlobalCheckInfo().policyInfoList.size()) {
				owner = getGlobalCheckInfo().policyInfoList.get(i).carOwner;
				break;
			}
		}
		return owner;
	}

	/** 标的车辆标记 */
	public void lossItemTypeCar(CheckCarInfo mCheckCarInfo) {
		// Other kinds leave the static flag as set by the previous screen.
		if (mCheckCarInfo.lossItemType.equals("050")) {
			Config.LOSSITEMTYPECAR = true;
		} else if (mCheckCarInfo.lossItemType.equals("010")) {
			Config.LOSSITEMTYPECAR = false;
		}
	}

	/**
	 * 点击显示非必录项
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		// Flips Config.OPEN_CLOSE and re-runs setViewInfo, which decides row visibility through
		// setGone.
		public void onClick(View v) { // 点击《显示非必录项》
			if (Config.OPEN_CLOSE) {
				Config.OPEN_CLOSE = false;
				viewButton.setText("隐藏非必录项");
				setViewInfo();
			} else {
				Config.OPEN_CLOSE = true;
				viewButton.setText("显示非必录项");
				setViewInfo();
			}
		}
	};

	// 隐藏非必录项
	private void setViewInfo() {

		// Each listed row is handed to setGone, which decides by itself whether to hide it; null
		// rows such as insureComCode and modelNameRow are passed as well.
		setGone(licenseColorCode);
		setGone(carKindCode);
		setGone(user_Nature);
		setGone(gearboxType);
		setGone(carColorCode);
		setGone(insureComCode);

		if (!ShangHai.belong((MSurvey) getApplication())) {
			setGone(driverLicenseNoRow);
		}

		// Both branches pass acceptLicenseDateRow; only third-party cars also pass the
		// registration date row.
		if (Config.LOSSITEMTYPECAR) {
			setGone(acceptLicenseDateRow);
		} else {
			setGone(acceptLicenseDateRow);
			setGone(enrollDateRow);
		}

		// For the subject car the first-licence date, address, owner and driving car type rows are
		// treated as optional too.
		if("050".contentEquals(mCheckCarInfo.lossItemType)) {
			setGone(firstLicenseDateRow);
			setGone(unitAddressRow);
			setGone(modelNameRow);
			setGone(carOwnerRow);
			setGone(drivingCarTypeRow);
		}

	}

	// 初始化商业险、交强险承保机构
	private void dicInComm() {
		// Both institution dictionaries are cleared and start with a blank entry, so the spinners
		// always offer an empty choice.
		Dic.commerceInsureComCode.clear();
		Dic.interweaveInsureComCode.clear();

		Dic.commerceInsureComCode.put("", "");
		Dic.interweaveInsureComCode.put("", "");
		// Group 2 only shows the institutions stored on the record; other groups list the
		// institution of every policy, duplicates collapsing if the dictionary keys by code.
		if (mGroup == 2) {
			Dic.interweaveInsureComCode.put(mCheckCarInfo.insureComCode, mCheckCarInfo.insureComName);
			Dic.commerceInsureComCode.put(mCheckCarInfo.biInsureComCode, mCheckCarInfo.biInsureComName);
		} else {

			for (int i = 0; i < getGlobalCheckInfo().policyInfoList.size(); i++) {
				Dic.interweaveInsureComCode.put(getGlobalCheckInfo().policyInfoList.get(i).comCode,
						getGlobalCheckInfo().policyInfoList.get(i).comName);
				Dic.commerceInsureComCode.put(getGlobalCheckInfo().policyInfoList.get(i).comCode,
						getGlobalCheckInfo().policyInfoList.get(i).comName);
			}
		}

	}

	// 由第一张保单的机构代码带出承保地区
	public void dicInArea() {
		// Only for an editable, unsaved first entry with at least one policy. The first policy's
		// comCode gives a six-character area: its first four characters plus "00", or, when that
		// code is not in intercommInsureComCode, its first two characters plus "0000". For
		// "12345678" that is "123400", or "120000" as fallback.
		if((getGlobalCheckInfo().policyInfoList.size()>0)&&(((MSurvey) getApplication()).state==1)&&(mGroup==1)&&("0".equals(mCheckCarInfo.inputInfo))){
			String area="";
			area=getGlobalCheckInfo().policyInfoList.get(0).comCode;
			String area_info=(new StringBuilder(String.valueOf(area.substring(0, 4)))).append("00").toString();
			mCheckCarInfo.ciInsureAreaCode=area_info;
			mCheckCarInfo.biInsureAreaCode=area_info;
			String area_info_s=Dic.intercommInsureComCode.get(area_info);
			if((area_info_s==null)||(area_info_s.length()==0)){
				area_info=(new StringBuilder(String.valueOf(area.substring(0, 2)))).append("0000").toString();
				mCheckCarInfo.ciInsureAreaCode=area_info;
				mCheckCarInfo.biInsureAreaCode=area_info;
			}
			// The derived area is then dropped for a policy type the survey does not hold, using
			// the policyJ and policyS flags set by policyInfo.
			if((policyJ==false)&&(mGroup==1)&&(((MSurvey) getApplication()).saved!=1)&&("0".equals(mCheckCarInfo.inputInfo))){
				mCheckCarInfo.ciInsureAreaCode="";
			}
			if((policyS==false)&&(mGroup==1)&&(((MSurvey) getApplication()).saved!=1)&&("0".equals(mCheckCarInfo.inputInfo))){
				mCheckCarInfo.biInsureAreaCode="";
			}
		}
	}

	/**
	 * 在新值和已保存的值中选择显示的值
	 * 
	 * @param nInfo 新值
	 * @param fInfo 已保存的值
	 * @return
	 */
	public String newInfo(String nInfo, String fInfo) {
		// Returns the new value only for the subject car while editable (state not 3, group 1) and
		// not yet saved (saved not 1) with inputInfo not "1"; in every other case the stored value
		// is kept. onPause sets inputInfo to "1", so after the first visit the stored values win.
		String info = fInfo;
		if ("050".equals(mCheckCarInfo.lossItemType)) {
			if ((((MSurvey) getApplication()).state != 3)
					&& (((MSurvey) getApplication()).saved != 1)
					&& (mGroup == 1)) {
				if (("1".equals(mCheckCarInfo.inputInfo)) && (mGroup == 1)) {
					info = fInfo;
				} else {// 若数据为否 则赋新值
					info = nInfo;
				}
			}
		}
		return info;
	}

	/**
	 * 设置编辑框中文本
	 * */
	private void setDutyText(View v, String d) {
		EditText e = (EditText) v;
		e.setText(d);
	}

	/**
	 * 选择事故责任后设置事故责任比例
	 * */
	private void spinnerEditSelectedListener(Spinner spinner, final EditText editText) {
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// The spinner reports the selection set by setCode once, so the first call is skipped
			// and only user choices overwrite the rate.
			private boolean first = true;

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (first) {
					first = false;
				} else {
					setEditTextEnable(editText, true);
					// Positions map to preset rates: 0 gives 100, 1 gives 70, 2 gives 50, 3 gives
					// 30, 4 gives 0, 5 and 6 give 100. Positions 0, 4 and 5 lock the box; the
					// others leave it editable.
					switch (position) {
						case 0:
							setDutyText(editText, "100");
							setEditTextEnable(editText, false);
							break;
						case 1:
							setDutyText(editText, "70");
							break;
						case 2:
							setDutyText(editText, "50");
							break;
						case 3:
							setDutyText(editText, "30");
							break;
						case 4:
							setDutyText(editText, "0");
							setEditTextEnable(editText, false);
							break;
						case 5:
							setDutyText(editText, "100");
							setEditTextEnable(editText, false);
							break;
						case 6:
							setDutyText(editText, "100");
							break;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each OCR result is written into its fields and then copied into the ocr strings, so
		// checkOcrFlag can compare later edits with what was recognised.
		if (OCRRESX == requestCode && RESULT_OK == resultCode) {
			mOcrTest(data, OCRRESX, frameNo, engineNo, enrollDate, acceptLicenseDate);
			ocrFrameNo = frameNo.getText().toString();
			ocrEngineNo = engineNo.getText().toString();
		} else if (OCRRESJ == requestCode && RESULT_OK == resultCode) {
			mOcrTest(data, OCRRESJ, drivingLicenseNo, firstLicenseDate, driverName);
			ocrDriverNo = drivingLicenseNo.getText().toString();
			ocrName = driverName.getText().toString();
		} else if (OCRRESCJ == requestCode && RESULT_OK == resultCode) {
			mOcrTest(data, OCRRESCJ, null, frameNo, null);
			ocrFrameNo = frameNo.getText().toString();
		} else if (OCRRESCP == requestCode && RESULT_OK == resultCode) {
			mOcrCarNoTest(data, OCRRESCP, licenseNo, null);
			ocrCarNo = licenseNo.getText().toString();
		} else if ((OCRRESF == requestCode) && RESULT_OK == resultCode) {
			mOcrTest(data, OCRRESF, null, engineNo, null);
			ocrEngineNo = engineNo.getText().toString();
		}else if (requestCode == R.id.request_vehicleinfo && resultCode == RESULT_OK){
			if (lineView_Car != null&&data!=null) {
				String carInfo=data.getStringExtra("vehicleName");
				String modelCode = data.getStringExtra("modelCode");
				EditText editText = (EditText) lineView_Car.findViewById(R.id.check_et_choosecar);
				editText.setText(carInfo);
				mCheckCarInfo.brandName=carInfo;
				mCheckCarInfo.brandNames=carInfo;
				mCheckCarInfo.modelCode=modelCode;
				setCheckCar(false);
			}
		}else if (requestCode == R.id.request_vehicleinfo && resultCode == RESULT_CANCELED){
			if (lineView_Car != null&&data!=null) {
				String carInfo=data.getStringExtra("vehicleName");
				EditText editText = (EditText) lineView_Car.findViewById(R.id.check_et_choosecar);
				editText.setText(carInfo);
				mCheckCarInfo.brandNames=carInfo;
				mCheckCarInfo.modelCode="";//清空为了判断未涵盖的车型是否为覆盖车型
				if(carInfo.equals(""))
					//点击取消后车型输入为空自动勾选
					setCheckCar(true);
				else
					setCheckCar(false);
			}
		}
	}

	/**
	 * 行驶证识别
	 */
	private View.OnClickListener button_W_X_L = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// mOcrIndex records which recognition was started: "3" for the vehicle licence and "2"
			// for the driving licence.
			mOcrIndex = "3";
			mOcr(OCRTYPEX, OCRRESX, "X");
		}
	};
	/**
	 * 驾驶证识别
	 */
	private View.OnClickListener button_W_J_L = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mOcrIndex = "2";
			mOcr(OCRTYPEJ, OCRRESJ, "j");
		}
	};
	/**
	 * 车架号识别
	 */
	private View.OnClickListener button_V_I_N = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mOcr(OCRTYPECJ, OCRRESCJ, "cj");
		}
	};

	private View.OnClickListener button_C_N = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Plate recognition uses the two-argument mOcr with its request code only.
			mOcr(OCRRESCP, "C");
		}
	};

	private View.OnClickListener button_E_N = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mOcr(OCRTYPEX, OCRRESF, "F");
		}
	};

	
	private View.OnClickListener carListener= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 三者车传入已有的车型代码
			Intent intent = new Intent(CheckCarEditActivity.this, SearchCarActivity.class);
			// The subject car always sends an empty model code; a third-party car sends its stored
			// code along with the trimmed model name.
			String carCode="";
			intent.putExtra("losscheck", "check");
			if(!"050".equals(mCheckCarInfo.lossItemType)) {
				carCode=mCheckCarInfo.modelCode;
			}
			intent.putExtra("modelName", mCheckCarInfo.modelName.trim());
			intent.putExtra("modelCode", carCode);
			putExtra(intent);
			startActivityForResult(intent, R.id.request_vehicleinfo);

		}
	};

	/** 机构多选对话框按钮 */
	private DialogInterface.OnClickListener onLossAdress = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The positive case has no break, so after filling the field and code it falls through
			// and dismisses the dialog like the negative case.
			String codestr = null;
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					int tag = mMulSelAddress.getInfo();
					codestr = mMulSelAddress.getCodes();
					String codetext = mMulSelAddress.getTexts().toString();

					// The codes and text come from the multi-select list; the instanceof checks
					// skip the subject car, whose institution rows are spinners.
					if (tag == BICOM) {
						if (biInsureComCode instanceof EditText) {
							// 商业险承保机构
							((EditText) biInsureComCode).setText(codetext);
							mCheckCarInfo.biInsureComCode = codestr;
						}
					} else if (tag == INCOM) {
						if (insureCom instanceof EditText) {
							// 交强险承保机构
							((EditText) insureCom).setText(codetext);
							mCheckCarInfo.insureComCode = codestr;
						}
					}
					// 确定后同样关闭对话框
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					adressDialog = null;
					break;
			}
		}
	};

	/**
	 * 商业险保险公司选择监听器
	 */
	private AdapterView.OnItemSelectedListener itemInSelectedListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
			// For the "PICC" insurer the text box is locked and the search button shown, so the
			// institution comes only from the search; any other insurer allows free text and drops
			// the searched code.
			mCheckCarInfo.biComCode = commercialInsuranceCompany.getCode();
			if (biInsureComCode instanceof EditText && !(view_InBtn instanceof SpinnerItem)) {
				// The spinner fires once when its saved code is restored; mInFlag is 1 only on
				// that call, so the stored institution survives it and every later change clears
				// the box.
				Button inbtn = (Button) view_InBtn.findViewById(R.id.check_btn_choose);
				// 第一次选择时不清空承保机构
				if (1 != mInFlag++) {
					((EditText) biInsureComCode).setText("");
				}
				if ("PICC".equals(mCheckCarInfo.biComCode)) {
					biInsureComCode.setEnabled(false);
					inbtn.setVisibility(View.VISIBLE);
				} else {
					biInsureComCode.setEnabled(true);
					mCheckCarInfo.biInsureComCode = "";
					inbtn.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * 交强险保险公司选择监听器
	 */
	private AdapterView.OnItemSelectedListener itemBiSelectedListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
			// Same pattern as itemInSelectedListener for the compulsory insurer, using mBiFlag; a
			// non-"PICC" insurer also clears the stored institution name.
			mCheckCarInfo.inComCode = insuranceCompany.getCode();
			if ((insureCom instanceof EditText) && !(view_BiBtn instanceof SpinnerItem)) {
				Button inbtn = (Button) view_BiBtn.findViewById(R.id.check_btn_choose);
				// 第一次选择时不清空承保机构
				if (1 != mBiFlag++) {
					((EditText) insureCom).setText("");
				}
				if ("PICC".equals(mCheckCarInfo.inComCode)) {
					insureCom.setEnabled(false);
					inbtn.setVisibility(View.VISIBLE);
				} else {
					mCheckCarInfo.insureComCode = "";
					mCheckCarInfo.insureComName = "";
					insureCom.setEnabled(true);
					inbtn.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * Counters for the first-selection skip in the two insurer listeners; each starts at 1 and
	 * grows on every selection.
	 */
	private int mInFlag = 1;
	private int mBiFlag = 1;

	/**
	 * For each recognised field, stores "1" on the survey when the field still matches the OCR
	 * text and "0" when it was edited; a stored "1" is never overwritten here. The vehicle-licence
	 * flag needs both frame and engine numbers to match, the driving-licence flag both number and
	 * name.
	 */
	public void checkOcrFlag() {
		CheckInfo info = getGlobalCheckInfo();

		if (!ocrFrameNo.equals("") && !info.ocrFrameNo.equals("1")) {
			if (frameNo.getText().toString().equals(ocrFrameNo)) {
				info.ocrFrameNo = "1";
			} else {
				info.ocrFrameNo = "0";
			}
		}
		if (!ocrEngineNo.equals("") && !info.ocrEngineNo.equals("1")) {
			if (engineNo.getText().toString().equals(ocrEngineNo)) {
				info.ocrEngineNo = "1";
			} else {
				info.ocrEngineNo = "0";
			}
		}
		if (!ocrFrameNo.equals("") && !ocrEngineNo.equals("") && !info.ocrDriveNo.equals("1")) {
			if (frameNo.getText().toString().equals(ocrFrameNo)
					&& engineNo.getText().toString().equals(ocrEngineNo)) {
				info.ocrDriveNo = "1";
			} else {
				info.ocrDriveNo = "0";
			}
		}
		if (!ocrDriverNo.equals("") && !ocrName.equals("") && !info.ocrDriverNo.equals("1")) {
			if (drivingLicenseNo.getText().toString().equals(ocrDriverNo)
					&& driverName.getText().toString().equals(ocrName)) {
				info.ocrDriverNo = "1";
			} else {
				info.ocrDriverNo = "0";
			}
		}
		if (!ocrCarNo.equals("") && !info.ocrCarNo.equals("1")) {
			if (licenseNo.getText().toString().equals(ocrCarNo)) {
				info.ocrCarNo = "1";
			} else {
				info.ocrCarNo = "0";
			}
		}
	}

	@Override
	protected void onPause() {
		// Runs on every pause, before save(), so the OCR flags reflect the values about to be
		// saved.
		checkOcrFlag();
		// 结束定时器
		timerStop();
		Config.OPEN_CLOSE = open_Close_Button;

		policyJ = false;
		policyS = false;
		// Marks the record as entered, which makes newInfo and the report-number rules keep saved
		// values on the next visit.
		mCheckCarInfo.inputInfo = "1";
		save();
		super.onPause();
	}

	/**
	 * Policy type "1" sets the commercial flag and code, "2" the compulsory ones, "3" both; later
	 * policies overwrite codes from earlier ones.
	 */
	private void policyInfo() {
		if (getGlobalCheckInfo().policyInfoList.size() > 0) {
			for (int i = 0; i < getGlobalCheckInfo().policyInfoList.size(); i++) {
				if ("1".equals(getGlobalCheckInfo().policyInfoList.get(i).policyType)) {
					policyS = true;
					mCheckCarInfo.biInsureComCode = getGlobalCheckInfo().policyInfoList.get(i).comCode;

				} else if ("2".equals(getGlobalCheckInfo().policyInfoList.get(i).policyType)) {
					policyJ = true;
					mCheckCarInfo.insureComCode = getGlobalCheckInfo().policyInfoList.get(i).comCode;

				} else if ("3".equals(getGlobalCheckInfo().policyInfoList.get(i).policyType)) {
					policyJ = true;
					policyS = true;
					mCheckCarInfo.biInsureComCode = getGlobalCheckInfo().policyInfoList.get(i).comCode;

					mCheckCarInfo.insureComCode = getGlobalCheckInfo().policyInfoList.get(i).comCode;

				}
			}

		}
	}

	/**
	 * 判断是不是标的车
	 * 
	 * @return true false
	 */
	private boolean mCarType() {

		// True only when lossItemType is "050"; any other or null type gives false.
		boolean boo = false;
		if (!"050".equals(mCheckCarInfo.lossItemType)) {
			boo = false;
		} else if ("050".equals(mCheckCarInfo.lossItemType)) {
			boo = true;
		}
		return boo;
	}

	@Override
	protected void onResume() {
		// The timer only runs in the same cases in which the OK item exists.
		if ((((mGroup == 1) && (((MSurvey) getApplication()).state == 1)) || Config.CHECK_LOSS)) {
			timerStart();
		}
		super.onResume();
	}

	@Override
	public void onResponseSave(Object object) {
		// Saves when the object is a BaseActivity and the SAVE_OPEN_CLOSE setting is on.
		if (object instanceof BaseActivity && Config.SAVE_OPEN_CLOSE) {
			this.save();
		}
	}
	/**
	 * Checking always sets submit type "0" in CHECK_LOSS mode; unchecking sets "11" only for the
	 * subject car in that mode.
	 */
	private void  setCheckCar(boolean boo){
		cover_CheckBox.setChecked(boo);
		if(Config.CHECK_LOSS&&boo){
			view_Spinner.setCode("0");  //将提交类型置为0
		}else if(Config.CHECK_LOSS&&!boo&& "050".equals(mCheckCarInfo.lossItemType)){
			view_Spinner.setCode("11");  //将提交类型置为11
		}
	}
	/**
	 * 初始化商业险、交强险保险公司Dic
	 */
	private void setInDic()
	{
		// Both insurer dictionaries are rebuilt with a blank first entry and then one entry per
		// policy whose comChengCode and comChengName are both non-null.
		Dic.commerceInsureCode.clear();
		Dic.commerceInsureCode.put("", "");
		Dic.interweaveInsureCode.clear();
		Dic.interweaveInsureCode.put("", "");
		for (int i = 0; i < getGlobalCheckInfo().policyInfoList.size(); i++) {
			PolicyInfo policy= getGlobalCheckInfo().policyInfoList.get(i);
			if (policy.comChengCode!=null && policy.comChengName!=null) {
				Dic.commerceInsureCode.put(policy.comChengCode,policy.comChengName);
				Dic.interweaveInsureCode.put(policy.comChengCode,policy.comChengName);
			}
		}
	}
	/**
	 * Request "0102077" searches institutions by the typed name; a non-empty reply replaces
	 * Dic.comName and opens the multi-select dialog for the given tag, an empty one only shows a
	 * toast.
	 */
	private void searchAddress(final int tag, final String chikanama) {
		NetTask task = new NetTask("0102077") {
			@SuppressWarnings("unchecked")
			@Override
			protected void onResponse(NetTask task, Element result) {
				Element e = (Element) XMLHelper.getSub(result, "toCompanyList");
				NodeList policyS = e.getElementsByTagName("toCompany");
				if(policyS.getLength()!=0) {
					Dic.comName.clear();
					for (int i = 0; i < policyS.getLength(); i++) {
						Element toCompany = (Element) policyS.item(i);
						String code = XMLHelper.get(toCompany, "comCode");
						String name = XMLHelper.get(toCompany, "comName");
						if (code!=null && name!=null) {
							Dic.comName.put(code,name);
						}
					}
					mMulSelAddress = new MultiSelList(getApplicationContext(), Dic.comName, true, tag);
					showAdressDialog(tag);
				}else{
					showToast("查询结果为空！",Toast.LENGTH_SHORT);
				}
			};
		};
		task.addParameter("comName", chikanama);
		sendTask(task);
	}
	public void showAdressDialog(int tag) {
		// The dialog is built only when adressDialog is null; onLossAdress sets it back to null on
		// either button, so each new search normally gets a dialog with the fresh list.
		if(adressDialog == null) {
			adressDialog = new AlertDialog.Builder(this)
			.setTitle("选择机构")
			.setPositiveButton("确定", onLossAdress)
			.setNegativeButton("取消", onLossAdress)
			.setView(mMulSelAddress)
			.create();
		}
		adressDialog.show();
	}
	private void addBiIn(final int tag) {
		// Asks for a keyword in a small dialog; the text box uses mBXFilter as its input filter.
		LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.in_bi_item, null);
        editText = (EditText)textEntryView.findViewById(R.id.username_edit);
        editText.setFilters(mBXFilter);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
        	.setTitle(R.string.alert_dialog_text_biin)
            .setView(textEntryView)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                try {
                	String chishi = editText.getText().toString();
            		// Setting Dialog's private mShowing to true lets the automatic dismiss after
            		// the click go through before the search runs; for an empty keyword it is set
            		// to false, so that dismiss is skipped and the dialog stays open for another
            		// try.
            		if(chishi.length() > 0) {
            			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing"); 
    					field.setAccessible(true);
    					field.set(dialog, true);
    					searchAddress(tag, chishi);
                	} else {
                		showToast("请输入关键信息！",Toast.LENGTH_SHORT);
                		Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing"); 
    					field.setAccessible(true);
    					field.set(dialog, false);
                	}
                }catch (Exception e) {   
                	e.printStackTrace();
                }
                }
                })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	try {
                		// mShowing is set back to true before dismissing so Cancel closes the
                		// dialog even after an empty-keyword attempt set it to false.
                		Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing"); 
    					field.setAccessible(true);
    					field.set(dialog, true);
                	}catch (Exception e) {   
                		e.printStackTrace();
                	}
                	dialog.dismiss();
                }
            })
            .create();
        alertDialog.show();
	}
	

}
