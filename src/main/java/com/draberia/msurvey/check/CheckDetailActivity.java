/*
 * Shows and edits the basic-information part of a survey task as an expandable list with one
 * group, whose only child is a form bound to the CheckInfo record from getGlobalCheckInfo.
 * getBasicView inflates that form once. It builds the main-car and third-party-car rows, one duty
 * row per policy, rule checkboxes, a column of dictionary spinners registered in mSpnMap, and
 * region-specific fields. Later child requests only rebuild the duty rows and the loss category.
 * save copies every widget back into mCheckInfo; it runs on pause, from the store and submit
 * buttons, and from the auto-save callback. Editing is enabled only when mGroup is 1 and the
 * application state is 1, and car-row rebuilds are driven by comparing mCarInfoVersion with the
 * shared CHECKCAR_INFO_VERSION.
 */
package com.draberia.msurvey.check;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.cust.BeiJing;
import com.draberia.msurvey.data.AccisiteData;
import com.draberia.msurvey.data.CheckCarInfo;
import com.draberia.msurvey.data.CheckDutyInfo;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.Config;
import com.draberia.msurvey.data.Dic;
import com.draberia.msurvey.data.PolicyInfo;
import com.draberia.msurvey.data.SetLossPropInfo;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.util.EditTextMaxLengthWatcher;
import com.draberia.msurvey.util.UIHelper;
import com.draberia.msurvey.util.XMLHelper;
import com.draberia.msurvey.widget.CustGroupView;
import com.draberia.msurvey.widget.MultiSelList;
import com.draberia.msurvey.widget.SpinnerItem;
import com.draberia.msurvey.widget.SqliteArrayAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 查勘任务明细
 */
public class CheckDetailActivity extends BaseActivity {
	/**
	 * These label constants serve two roles: each is the text passed to addLine and also the key
	 * that save uses to fetch the same SpinnerItem from mSpnMap. Changing one string changes both,
	 * so the two stay matched.
	 */
	public static final String CRED_VALID = "保单车驾驶员驾证是否有效";
	public static final String DUI = "保单车驾驶员是否酒后驾车";
	public static final String FIRST_SITE = "第一现场查勘：";
	public static final String ISDUTY = "是否确定责任：";
	public static final String MAIN_PEOPLE_HURT = "本车人伤";
	public static final String OTHER_PEOPLE_HURT = "第三方人伤";
	/**
	 * Used only by setManagerType, which posts the manage-type selection so that it runs after the
	 * new adapter has been set.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Obtained once in onCreate. Every widget in the form is filled from this record, and save
	 * writes every edited value back into it.
	 */
	private CheckInfo mCheckInfo;// 案件记录
	/** 基本信息UI */
	private View mBasicView;
	/** 第三者车辆数目输入框 */
	private EditText otherCarCount;
	/** 互碰快赔A提交省间通赔选项及其提示文字 */
	private View viewBoxInterProvincial, viewTextViewInterProvincial;
	/** 省间通赔checkbox */
	private CheckBox boxInterProvincial;
	/** 是否重新勘查下拉框 */
	private Spinner investigate;
	/** 是否重新勘查remark */
	private EditText investigateText;

	/**
	 * Built over Dic.lossKind. Its current code is copied into mCheckInfo.lossCode by
	 * addLossCategory, by the dialog's OK button and by save.
	 */
	private MultiSelList mMulSelList; // 损失险别多选
	/**
	 * Created on the first click of the loss-kind field and reused afterwards, so the same
	 * mMulSelList view stays inside one dialog.
	 */
	private AlertDialog mSelDlg;
	/**
	 * 附加险170对应的输入框
	 */
	private EditText missLicenseEdt;
	/** 车辆列表版本号 */
	private int mCarInfoVersion = 0;
	/** 保单 是否发生变化 */
	private short mPolicyChanged = 1;

	/**
	 * Set to 1 after addDuties first rebuilds the duty list. With saved at 0, this flag stops the
	 * list from being rebuilt again on every later getChildView call.
	 */
	private short hasInit = 0;

	/**
	 * Holds the chosen repair-factory or fast-processing-point name and code. It is seeded from
	 * checkAddName/checkAddCode and written back to those fields by save.
	 */
	public FactoryInfo mFactoryInfo;
	/**
	 * True until the check-type spinner's first selection callback. That first callback must not
	 * clear the factory name and code restored from the task.
	 */
	public boolean firstEntry;
	// 标志位，用于保存修理厂或快赔点
	public String flag = "0";
	/**
	 * Points at the name field while check type position 1 or 2 is selected, and is set to null
	 * for any other position. save and the submit check skip the name when it is null.
	 */
	public EditText etFactoryName;

	// 责任条数
	static int num = 0;

	private int mDutyRateChangeIndex;

	/**
	 * 保单关联按钮
	 */
	private Button btn_policy_relevan;

	/** 附加险CheckBox列表 */
	private List<CheckBox> ruleBoxes = new ArrayList<CheckBox>();

	/**
	 * 选中的责任下拉位置
	 */
	public int dutyInt = -1;
	

	/**
	 * Loads the shared task record, builds the loss-kind selector and factory holder, and sets up
	 * the toolbar. The form itself is inflated later, when the list first asks for its child.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkdetail);
		// 已保存过的任务重新进入时不重新初始化保单数据
		if (((MSurvey) getApplication()).saved == 1) {
			// With mPolicyChanged at 0, addDuties keeps the duty list already stored on the task
			// instead of regenerating it from the policies.
			mPolicyChanged = 0;
		}
		mCheckInfo = getGlobalCheckInfo();
		firstEntry = true;
		// An empty loss code falls back to lossKindCode, so addLossCategory later preselects those
		// loss kinds in mMulSelList.
		if (mCheckInfo.lossCode.equals("")) {
			mCheckInfo.lossCode = mCheckInfo.lossKindCode;
		}
		mMulSelList = new MultiSelList(this, Dic.lossKind, false, 0,
				mCheckInfo.lossKindCode, (MSurvey) getApplication());

		mFactoryInfo = new FactoryInfo(mCheckInfo.checkAddName,
				mCheckInfo.checkAddCode);
		// Store, submit and message buttons are offered only to group 1 when the state is not 3;
		// every other case gets just the back button.
		if (mGroup == 1 && ((MSurvey) getApplication()).state != 3) {
			addToolBarItem(R.id.btn_store, R.string.string_main_store);
			addToolBarItem(R.id.btn_check_submit, R.string.submit);
			addToolBarItem(R.id.btn_input_message, R.string.message_info);
		}
		addBackToolBarItem();
	}

	/**
	 * Rebuilds the third-party car rows from checkCarList. Entries of type "010" each get a row
	 * through addCar, and a "050" entry restores the three main-car spinners. Because addCar
	 * returns without adding for groups other than 1, the container stays empty for them.
	 */
	private void refreshUIFromArray() {
		LinearLayout otherCars = (LinearLayout) mBasicView
				.findViewById(R.id.checkdetail_basic_otherCars);
		otherCars.removeAllViews();
		for (int i = 0; i < mCheckInfo.checkCarList.size(); ++i) {
			CheckCarInfo info = mCheckInfo.checkCarList.get(i);
			if ("010".equals(info.lossItemType)) {
				addCar(info);
			} else if ("050".equals(info.lossItemType)) {
				Spinner mainCarFrom = (Spinner) mBasicView
						.findViewById(R.id.checkdetail_spn_maincarfrom);
				mainCarFrom.setSelection(Dic.direction
						.getPosByCode(info.travelFrom));
				Spinner mainCarTo = (Spinner) mBasicView
						.findViewById(R.id.checkdetail_spn_maincarto);
				mainCarTo.setSelection(Dic.direction
						.getPosByCode(info.travelTo));
				Spinner mainCarRoute = (Spinner) mBasicView
						.findViewById(R.id.checkdetail_spn_maincarroute);
				mainCarRoute
						.setSelection(Dic.route.getPosByCode(info.travelRoute));
			}
		}
	}

	/**
	 * Single entry point used by onResume and getBasicView whenever the car-list version has
	 * moved.
	 */
	private void tryInitCars() {
		refreshUIFromArray();
	}

	/**
	 * Runs on every return to the screen. Re-attaching the adapter makes the list ask for its
	 * child again, which refreshes the duty rows and the loss category on the existing form.
	 */
	@Override
	protected void onResume() {
		// Reapplies lossKindCode as the rule of the loss-kind selector before the form reads codes
		// from it.
		mMulSelList.setRule(mCheckInfo.lossKindCode); // 查勘规则
		ExpandableListView exList = (ExpandableListView) findViewById(R.id.exlist);
		exList.setAdapter(mAdapter);
		if (mAdapter.getGroupCount() > 0) {
			exList.expandGroup(0);
		}
		if (mBasicView != null) {
			// 实现editText内容清空后颜色变化
			onEditText();
			// saveCars bumps both counters together, so after a normal pause and resume they match
			// and no rebuild happens. For example, with local 3 and shared 3, a save makes both 4.
			// Only a change to the shared value made without updating this activity's counter
			// triggers tryInitCars here.
			if (mCarInfoVersion != getConfig().CHECKCAR_INFO_VERSION) {
				tryInitCars();
				mCarInfoVersion = getConfig().CHECKCAR_INFO_VERSION;
			}
		}
		// The form is locked unless the user is in group 1 and the state is 1. This matches the
		// same check in getBasicView.
		if (mGroup != 1||((MSurvey) getApplication()).state != 1) {
			setUnEditable(mBasicView);
		}
		if (mGroup == 1 && ((MSurvey) getApplication()).state != 3) {
			// 启动定时器
			timerStart();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// save reads the widgets through mBasicView and mSpnMap, so it can only run once the form
		// has been inflated.
		if (mBasicView != null) {
			save();
		}
		super.onPause();
	}

	// 界面分类
	private BaseExpandableListAdapter mAdapter = new BaseExpandableListAdapter() {

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return false;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			String groupTitle = "基本信息";
			return CustGroupView.getView(CheckDetailActivity.this, groupTitle,
					groupPosition, isExpanded, convertView, parent);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		// One group with one child (getChildrenCount also returns 1), so the whole form is that
		// single child view.
		@Override
		public int getGroupCount() {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return 0;
		}

		// The first call inflates the form through getBasicView, which also builds the duties and
		// loss category. Later calls return the same view, ignore convertView, and only rebuild
		// the duty rows and the loss category.
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (mBasicView == null) {
				getBasicView();
			} else {
				addDuties();
				addLossCategory();	
			}
			return mBasicView;
		}

		// Replaces checkDutyList with one blank duty per policy, in policy order. _id is the list
		// index, and policyFlag/policyNo are copied from the policy. For example, two policies
		// give duties with _id 0 and 1.
		private void initDutyList() {
			long checkId = getCheckId();
			mCheckInfo.checkDutyList = new ArrayList<CheckDutyInfo>();
			for (int i = 0; i < mCheckInfo.policyInfoList.size(); i++) {
				PolicyInfo policy = mCheckInfo.policyInfoList.get(i);
				CheckDutyInfo duty = new CheckDutyInfo();
				duty._id = i;
				duty.taskId = checkId;
				duty.policyFlag = policy.policyType;
				duty.policyNo = policy.policyNo;
				mCheckInfo.checkDutyList.add(duty);
			}
		}

		// Because && binds tighter than ||, the list is rebuilt when mPolicyChanged is 1, or when
		// the task was never saved and no rebuild has happened yet. For example, saved 1 with
		// mPolicyChanged 0 keeps the stored list.
		private void addDuties() {
			// 若保单已改变或未保存过且未被初始化，则初始化保单数据，否则加载保单数据创建界面；
			if (mPolicyChanged == 1
					|| ((MSurvey) getApplication()).saved == 0
					&& hasInit == 0) {
				// Clears the old list first; initDutyList then installs a fresh list built from
				// policyInfoList.
				mCheckInfo.checkDutyList.clear();
				initDutyList();
				mPolicyChanged = 0;
				hasInit = 1;
			}

			LinearLayout policesLayout = (LinearLayout) mBasicView
					.findViewById(R.id.checkdetail_basic_duties);
			// Old rows are dropped on every call, so a repeated getChildView does not duplicate
			// them. Row i is then always the view of checkDutyList.get(i), and save and onItemDuty
			// rely on that pairing.
			policesLayout.removeAllViews();
			// The static count is kept equal to the number of duty rows just built.
			num = mCheckInfo.checkDutyList.size();
			for (int i = 0; i < mCheckInfo.checkDutyList.size(); i++) {
				CheckDutyInfo duty = mCheckInfo.checkDutyList.get(i);
				LinearLayout policyLayout = (LinearLayout) View.inflate(
						CheckDetailActivity.this,
						R.layout.checkdetail_basic_policy, null);
				policesLayout.addView(policyLayout);
				TextView title = (TextView) policyLayout
						.findViewById(R.id.checkdetail_label_policy);
				title.setText(Dic.policyType.get(duty.policyFlag) + "("
						+ duty.policyNo + ") ");
				Spinner dutyRote = (Spinner) policyLayout
						.findViewById(R.id.checkdetail_spn_duty);
				TextView textView_1 = (TextView) policyLayout
						.findViewById(R.id.checkdetail_text_1);
				TextView textView_2 = (TextView) policyLayout
						.findViewById(R.id.checkdetail_text_2);
				TextView textView_3 = (TextView) policyLayout
						.findViewById(R.id.checkdetail_text_3);
				TextView textView_4 = (TextView) policyLayout
						.findViewById(R.id.checkdetail_text_4);
				Spinner hasDuty_1 = (Spinner) policyLayout
						.findViewById(R.id.checkdetail_spn_hasduty_1);
				Spinner dutyRote_1 = (Spinner) policyLayout
						.findViewById(R.id.checkdetail_spn_duty_1);
				LinearLayout layout_1 = (LinearLayout) policyLayout
						.findViewById(R.id.checkdetail_linearlayout_1);
				LinearLayout layout_2 = (LinearLayout) policyLayout
						.findViewById(R.id.checkdetail_linearlayout_2);
				LinearLayout layout_3 = (LinearLayout) policyLayout
						.findViewById(R.id.checkdetail_layout_rote);
				// 机动车交通事故责任强制保险
				if (duty.policyFlag.equals("2")) {
					// This flag hides the rate row. It shows "has duty" from Dic.noYes, bound to
					// ciDutyFlag, and the indemnity duty from Dic.ciDuty, bound to ciIndemDuty.
					layout_3.setVisibility(View.GONE);
					Spinner hasDuty = (Spinner) policyLayout
							.findViewById(R.id.checkdetail_spn_hasduty);
					hasDuty.setAdapter(new ArrayAdapter(CheckDetailActivity.this,
							R.layout.simple_spinner_item,
							Dic.noYes.getTextArray()));
					String hasDutyCode = duty.ciDutyFlag;
					hasDuty.setSelection(Dic.noYes.getPosByCode(hasDutyCode));

					// 赔偿责任
					dutyRote.setAdapter(new ArrayAdapter(CheckDetailActivity.this,
							R.layout.simple_spinner_item,
							Dic.ciDuty.getTextArray()));

					dutyRote.setSelection(Dic.ciDuty
							.getPosByCode(duty.ciIndemDuty));
					// The "has duty" spinner drives the duty spinner only when the form can be
					// edited by group 1, that is, when the state is not 3.
					if (mGroup == 1 && ((MSurvey) getApplication()).state != 3) {
						onItemSelectedListener(hasDuty, dutyRote);
					}

				} // 商业险与交强险
				else if (duty.policyFlag.equals("3")) {
					// This flag shows both pairs. hasDuty and dutyRote_1 use the claimFlag and
					// indemnityDuty codes, while hasDuty_1 and dutyRote use the ciDutyFlag and
					// ciIndemDuty codes. The rate row is hidden, and save always writes "0.00" as
					// the rate for this flag.
					layout_3.setVisibility(View.GONE);
					layout_1.setVisibility(View.VISIBLE);
					layout_2.setVisibility(View.VISIBLE);
					textView_1.setText("商业险是否有责");
					textView_2.setText("交强险是否有责");
					textView_3.setText("商业险事故责任");
					textView_4.setText("交强险事故责任");
					// 商业险是否有责
					Spinner hasDuty = (Spinner) policyLayout
							.findViewById(R.id.checkdetail_spn_hasduty);
					hasDuty.setAdapter(new ArrayAdapter(CheckDetailActivity.this,
							R.layout.simple_spinner_item,
							Dic.claimFlag_noYes.getTextArray()));
					String hasDutyCode = duty.claimFlag;
					hasDuty.setSelection(Dic.claimFlag_noYes
							.getPosByCode(hasDutyCode));
					hasDuty_1.setAdapter(new ArrayAdapter(CheckDetailActivity.this,
							R.layout.simple_spinner_item,
							Dic.noYes.getTextArray()));
					String hasDutyCode_1 = duty.ciDutyFlag;
					hasDuty_1.setSelection(Dic.noYes.getPosByCode(hasDutyCode_1));
					dutyRote_1.setAdapter(new ArrayAdapter(CheckDetailActivity.this,
							R.layout.simple_spinner_item,
							Dic.dutyCode.getTextArray()));
					dutyRote_1.setSelection(Dic.dutyCode
							.getPosByCode(duty.indemnityDuty));
					// 赔偿责任
					dutyRote.setAdapter(new ArrayAdapter(CheckDetailActivity.this,
							R.layout.simple_spinner_item,
							Dic.ciDuty.getTextArray()));
					dutyRote.setSelection(Dic.ciDuty
							.getPosByCode(duty.ciIndemDuty));
					if (mGroup == 1 && ((MSurvey) getApplication()).state != 3) {
						// Each "has duty" spinner is linked only to the duty spinner of its own
						// pair. The ci pair uses the position-0 rule of onItemSelectedListener,
						// and the other pair uses the position-1 rule of itemSelectedListener.
						onItemSelectedListener(hasDuty_1, dutyRote);
						itemSelectedListener(hasDuty, dutyRote_1);
					}

				} else {
					// 商业险责任比例
					layout_3.setVisibility(View.VISIBLE);
					final EditText editText = (EditText) policyLayout
							.findViewById(R.id.checkdetail_edt_rote);
					// 商业险是否有责
					Spinner hasDuty = (Spinner) policyLayout
							.findViewById(R.id.checkdetail_spn_hasduty);

					hasDuty.setAdapter(new ArrayAdapter(CheckDetailActivity.this,
							R.layout.simple_spinner_item,
							Dic.claimFlag_noYes.getTextArray()));
					String hasDutyCode = duty.claimFlag;
					hasDuty.setSelection(Dic.claimFlag_noYes
							.getPosByCode(hasDutyCode));
					// 赔偿责任
					dutyRote.setAdapter(new ArrayAdapter(CheckDetailActivity.this,
							R.layout.simple_spinner_item,
							Dic.dutyCode.getTextArray()));
					editText.addTextChangedListener(new EditTextMaxLengthWatcher(
							3, editText, true, CheckDetailActivity.this,
							((MSurvey) getApplication())));

					check_Count(editText);
					if (mGroup == 1 && ((MSurvey) getApplication()).state != 3) {
						// Listeners are attached before the stored selection and rate are restored
						// below. Both listeners skip their first event, so that restore does not
						// overwrite the stored rate or spread it to other rows.
						itemSelectedListener(hasDuty, dutyRote);
						final int dutyIndex = i;
						spinnerEditSelectedListener(dutyRote, editText, dutyIndex);
					}
					dutyRote.setSelection(Dic.dutyCode
							.getPosByCode(duty.indemnityDuty));
					// With no stored rate, the default comes from Dic.dutyRate keyed by the duty
					// code, with "0" used as the key when the code is empty.
					if (TextUtils.isEmpty(duty.indemnityDutyRate)) {
						// 未设置责任比例时按责任代码取默认比例
						String indemnityDuty = duty.indemnityDuty;
						if (TextUtils.isEmpty(indemnityDuty)) {
							indemnityDuty = "0";
						}
						duty.indemnityDutyRate = Dic.dutyRate
								.get(indemnityDuty);
					}
					editText.setText(duty.indemnityDutyRate);
					// The rate stays fixed when the stored duty code is empty, "0", "4" or "5",
					// but only for group 1 with state not 3.
					if (mGroup == 1
							&& ((MSurvey) getApplication()).state != 3
							&&
							// 根据已定责任设为不可编辑
							("".equals(duty.indemnityDuty)
									|| "0".equals(duty.indemnityDuty)
									|| "4".equals(duty.indemnityDuty) || "5"
										.equals(duty.indemnityDuty))) {
						setEditTextEnable(editText, false);
					}
				}

				// Looks up the first policy with the same number whose has160 is true and shows
				// its indemnityCount read-only. If no such policy exists, the count stays -1 and
				// the row is hidden.
				int indemnityCount = -1;
				for (PolicyInfo policy : mCheckInfo.policyInfoList) {
					if (policy.policyNo != null
							&& policy.policyNo.equals(duty.policyNo)
							&& policy.has160()) {
						indemnityCount = policy.indemnityCount;
						break;
					}
				}
				if (indemnityCount < 0) {
					policyLayout.findViewById(R.id.checkdetail_layout_mulindemnity)
							.setVisibility(View.GONE);
				} else {
					EditText mulindemnityEdt = (EditText) policyLayout
							.findViewById(R.id.checkdetail_edt_mulindemnity);
					mulindemnityEdt.setText(String.valueOf(indemnityCount));
					setUnEditable(mulindemnityEdt);
				}
				// 注销保单
				Spinner cancelDuty = (Spinner) policyLayout
						.findViewById(R.id.checkdetail_spn_cancelPolicy);
				cancelDuty.setAdapter(new ArrayAdapter(CheckDetailActivity.this,
						R.layout.simple_spinner_item, Dic.isDutyFlag
								.getTextArray()));
				// The cancel spinner is hidden but still restored here and read back by save. When
				// only one duty exists, it is also made uneditable.
				cancelDuty.setVisibility(View.GONE);
				cancelDuty.setSelection(Dic.isDutyFlag
						.getPosByCode(duty.cancelFlag));
				if (mCheckInfo.checkDutyList.size() == 1) {
					setUnEditable(cancelDuty);
				}
			}

		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		private View getBasicView() {
			// Cleared before the new inflation because save fetches each spinner item from this
			// map by its title, and entries from an earlier form must not remain.
			mSpnMap.clear();

			mBasicView = View.inflate(CheckDetailActivity.this,
					R.layout.checkdetail_basic, null);

			// 北京
			getBeiJingView();

			getRuleView();
			LinearLayout fixLayout = (LinearLayout) mBasicView
					.findViewById(R.id.checkdetail_basic_fixed);

			// 车辆信息
			CheckCarInfo mainCar = mCheckInfo.getMainCar();
			Spinner mainCarFrom = (Spinner) mBasicView
					.findViewById(R.id.checkdetail_spn_maincarfrom);
			mainCarFrom.setAdapter(new ArrayAdapter(CheckDetailActivity.this,
					R.layout.simple_spinner_item, Dic.direction.getTextArray()));
			Spinner mainCarTo = (Spinner) mBasicView
					.findViewById(R.id.checkdetail_spn_maincarto);
			mainCarTo.setAdapter(new ArrayAdapter(CheckDetailActivity.this,
					R.layout.simple_spinner_item, Dic.direction.getTextArray()));
			// Attached before the stored values are restored, so choosing a from-direction equal
			// to the to-direction moves the to-direction away.
			spinnerOnItem(mainCarFrom, mainCarTo);// 起点与目的地不能一致

			Spinner mainCarRoute = (Spinner) mBasicView
					.findViewById(R.id.checkdetail_spn_maincarroute);
			mainCarRoute.setAdapter(new ArrayAdapter(CheckDetailActivity.this,
					R.layout.simple_spinner_item, Dic.route.getTextArray()));
			if (mainCar != null) {
				mainCarTo.setSelection(Dic.direction
						.getPosByCode(mainCar.travelTo));
				mainCarFrom.setSelection(Dic.direction
						.getPosByCode(mainCar.travelFrom));
				mainCarRoute.setSelection(Dic.route
						.getPosByCode(mainCar.travelRoute));
			}
			// Only group 1 sees the main-car travel block. Its spinners are still created because
			// saveCars reads them.
			if (mGroup != 1) {
				mBasicView.findViewById(R.id.checkdetail_maincar).setVisibility(
						View.GONE);
			}

			otherCarCount = (EditText) mBasicView
					.findViewById(R.id.checkdetail_edt_othercarcount);
			otherCarCount.setText(mCheckInfo.thirdCarCount);

			// A stored value that is literally the string "null" is shown as an empty field.
			if (mCheckInfo.thirdCarCount.equals("null"))
				otherCarCount.setText("");

			investigate = (Spinner) mBasicView
					.findViewById(R.id.checkdetail_spn_newsurvey);
			investigate.setAdapter(new ArrayAdapter(CheckDetailActivity.this,
					R.layout.simple_spinner_item, Dic.noYes.getTextArray()));
			investigate.setSelection(Dic.noYes
					.getPosByCode(mCheckInfo.investigate));
			investigateText = (EditText) mBasicView
					.findViewById(R.id.checkdetail_edt_newsurvey);
			investigateText.setText(mCheckInfo.investigateText);

			// Position 0 of Dic.noYes hides the remark row and position 1 shows it. The row is not
			// otherwise touched, so its text is kept either way.
			investigate
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View v, int position, long id) {
							View layout = mBasicView
									.findViewById(R.id.checkdetail_layout_newsurveyremark);
							if (position == 0) {
								layout.setVisibility(View.GONE);
							} else if (position == 1) {
								layout.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
			// 车辆信息
			if (mCarInfoVersion != getConfig().CHECKCAR_INFO_VERSION) {
				tryInitCars();
				mCarInfoVersion = getConfig().CHECKCAR_INFO_VERSION;
			}

			// 保单列表
			addDuties();
			addLossCategory();	

			// 保单关联
			btn_policy_relevan = (Button) mBasicView
					.findViewById(R.id.policy_relevan);
			// Marks the policies as changed before sendDuty. The next addDuties call then discards
			// the current duty list and rebuilds it from policyInfoList.
			btn_policy_relevan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 将保单状态改为变化，使后面重建保单数据
					mPolicyChanged = 1;
					sendDuty();
				}
			});
			// The policy-link button is hidden when the application flag is "S".
			if(((MSurvey) getApplication()).getlFlag().equals("S")){
				btn_policy_relevan.setVisibility(View.GONE);
			}

			addLine(fixLayout, Dic.reply).setCode(mCheckInfo.surveyReply);

			// 赔案类型
			final SpinnerItem spn = addLine(fixLayout, Dic.claimType).setCode(
					mCheckInfo.claimType);
			// The two inter-provincial views used here are created further down this method, and
			// this listener only reads them once a selection event is delivered. Code "C" shows
			// them and, under flag "S", forces the box on and disables it. Any other code unchecks
			// and hides the box.
			spn.getSpinner()
					.setOnItemSelectedListener(
							new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									String mLFlag = ((MSurvey) getApplication())
											.getlFlag();
									// "C"互碰快赔A时显示省间通赔选项，标志为S时必须勾选
									if ("C".equals(spn.getCode())) {
										mCheckInfo.claimType = "C";
										viewBoxInterProvincial
												.setVisibility(View.VISIBLE);
										viewTextViewInterProvincial
												.setVisibility(View.VISIBLE);
										if ("S".equals(mLFlag)) {
											boxInterProvincial.setChecked(true);
											boxInterProvincial
													.setEnabled(false);
										}
									} else {

										mCheckInfo.claimType = spn.getCode();
										boxInterProvincial.setChecked(false);
										viewBoxInterProvincial
												.setVisibility(View.GONE);
										viewTextViewInterProvincial
												.setVisibility(View.GONE);
									}

									// For codes "C" and "D", a task marked with hurtFlag "1" only
									// gets a warning. Otherwise the task's people directory on
									// external storage is deleted through deletePeopleHurt.
									if ("C".equals(spn.getCode())
											|| "D".equals(spn.getCode())) {
										if ("1".equals(mCheckInfo.hurtFlag)) {
											showToast("此报案下含有人伤，不能选择互碰快赔A/B",
													Toast.LENGTH_SHORT);

										} else {
											deletePeopleHurt();
										}
									}
								}

								@Override
								public void onNothingSelected(AdapterView<?> p) {
								}
							});

			viewTextViewInterProvincial = addViewTextView(fixLayout,
					"勾选后一体化任务自动转成普通任务", false);
			boxInterProvincial = new CheckBox(CheckDetailActivity.this);
			viewBoxInterProvincial = addView(fixLayout, "司内互碰快赔A(一方全责)提交省间通赔",
					boxInterProvincial);
			viewBoxInterProvincial.setVisibility(View.GONE);
			// Restores the box for a stored "C" claim type. The checked state is set before
			// changeListener is attached, so the restore does not fire its side effects.
			if ("C".equals(mCheckInfo.claimType)) {// 回显省间通赔信息
				viewBoxInterProvincial.setVisibility(View.VISIBLE);
				if ("1".equals(mCheckInfo.boxInterProvincial)) {
					boxInterProvincial.setChecked(true);
				} else {
					boxInterProvincial.setChecked(false);
				}
			}
			boxInterProvincial
					.setOnCheckedChangeListener(changeListener);

			// A spinner holds one item listener, so in this region this listener replaces the one
			// above. A selection here stores the code and reloads the manage-type dictionary, and
			// the inter-provincial and people-hurt handling above no longer runs.
			if (BeiJing.belong(((MSurvey) getApplication()))) {
				spn.getSpinner().setOnItemSelectedListener(
						new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								mCheckInfo.claimType = spn.getCode();
								// 按赔案类型刷新处理类型
								setManagerType();
							}

							@Override
							public void onNothingSelected(AdapterView<?> p) {
							}
						});
			}

			// 损失类型
			SpinnerItem item_code = addLine(fixLayout, Dic.LossType).setCode(
					mCheckInfo.lossType);
			// 可编辑状态下校验损失类别
			if (((MSurvey) getApplication()).state == 1) {
			// When the state is 1, loss types "03", "04" and "05" require the letters F, G and L
			// in lossCode. For example, with lossCode "A,F", choosing "04" looks for "G", finds
			// none, warns, and resets the spinner to position 0.
			item_code.getSpinner().setOnItemSelectedListener(
					new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							String LossCode = Dic.LossType.getCodeArray()[position];

							String temp = "";
							if ("03".equals(LossCode)) {
								temp = "F";
							} else if ("04".equals(LossCode)) {
								temp = "G";
							} else if ("05".equals(LossCode)) {
								temp = "L";
							}
							// 损失险别不含对应代码时提示
							if (!temp.equals("")) {
								if (!mCheckInfo.lossCode.contains(temp)) {
									showToast("损失类别不属于保单承保险别，请重新选择！",
											Toast.LENGTH_SHORT);
									parent.setSelection(0);
								}
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> p) {
						}
					});
			}

			// 损坏程度
			addLine(fixLayout, Dic.damageType, false).setCode(
					mCheckInfo.damageTypeCode);

			// 修理方式
			SpinnerItem damageCaseSpn = addLine(fixLayout, Dic.damageCase, true)
					.setCode(mCheckInfo.damageCaseCode);
			// 实定修理单位
			final SpinnerItem item3 = new SpinnerItem(CheckDetailActivity.this,
					true);
			// The repair-unit spinner is tied to the repair-method spinner through
			// Dic.damage_solution. Because it is built directly instead of with addLine, it is put
			// into mSpnMap under its title by hand so that save can find it.
			item3.setDic(damageCaseSpn, Dic.solutionUnit,
					Dic.damage_solution);
			item3.setText(Dic.solutionUnit.getTitle());
			item3.setCode(mCheckInfo.solutionUnit);
			mSpnMap.put(Dic.solutionUnit.getTitle(), item3);
			fixLayout.addView(item3, mParams);

			// 是否责任事故
			addLine(fixLayout, Dic.damage).setCode(mCheckInfo.damageCode);

			// 是否确定责任
			addLine(fixLayout, ISDUTY, Dic.yesNo, true)
					.setCode(mCheckInfo.confirmDutyFlag);

			// 是否报废
			final SpinnerItem spinnerisAbandon = addLine(fixLayout,
					Dic.isAbandon, false).setCode(mCheckInfo.isAbandon);
			// The scrap choice is locked when isAbandonType is "1" or for group 3.
			if ("1".equals(mCheckInfo.isAbandonType)
					|| mGroup == 3) {
				setUnEditable(spinnerisAbandon);
			}
			spinnerisAbandon
					.getSpinner()
					.setOnItemSelectedListener(
							new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									// Choosing position 1 with no recorded scrap time asks for
									// one; the answer arrives through onAbandonTime.
									if (1 == position
											&& (mCheckInfo.abandonTime == null || mCheckInfo.abandonTime
													.length() == 0)) {
										getAbandonTime();
									}
								}

								@Override
								public void onNothingSelected(AdapterView<?> p) {
								}
							});

			/** 第三方人伤 */
			addLine(fixLayout, OTHER_PEOPLE_HURT, Dic.noYes_1, false)
					.setCode(mCheckInfo.otherPeopleHurt);
			/** 本车人伤 */
			addLine(fixLayout, MAIN_PEOPLE_HURT, Dic.noYes_1, false).setCode(
					mCheckInfo.mainCarPeopleHurt);

			// 是否第一现场
			addLine(fixLayout, FIRST_SITE, Dic.yesNo, false).setCode(
					mCheckInfo.firstSiteFlag);

			// The check-type row exists only when the task has a check type and the flag is not
			// "S". save tests the same condition before reading Dic.checkType from mSpnMap, so the
			// two must change together.
			if (!mCheckInfo.checkType.equals("")&&!((MSurvey) getApplication()).getlFlag().equals("S")) {
				/* 查勘类型: 1-修理厂查勘;2-快速处理点查勘; */
				SpinnerItem checkTypeSpn = addLine(fixLayout, Dic.checkType,
						false).setCode(mCheckInfo.checkType);

				// 查勘地点
				final View checkTypeName = View.inflate(CheckDetailActivity.this,
						R.layout.check_type_address_name, null);
				fixLayout.addView(checkTypeName, mParams);

				checkTypeSpn
						.getSpinner()
						.setOnItemSelectedListener(
								new AdapterView.OnItemSelectedListener() {

									@Override
									public void onItemSelected(
											AdapterView<?> arg0, View arg1,
											int position, long id) {
										// 查勘地点 查勘地点名称
										if (!firstEntry) {
											mFactoryInfo.factoryName = "";
											mFactoryInfo.factoryCode = "";
										}
										firstEntry = false;

										// Position 1 sets flag "1" and searches repair factories,
										// position 2 sets flag "2" and searches fast-processing
										// points, and any other position sets flag "0", hides the
										// name row and forgets the field.
										if (1 == position) {
											flag = "1";
											checkTypeName
													.setVisibility(View.VISIBLE);
											TextView tv_checkName = (TextView) checkTypeName
													.findViewById(R.id.tv_check_name);
											tv_checkName.setText("修理厂名称：");
											etFactoryName = (EditText) checkTypeName
													.findViewById(R.id.et_search_check_name);
											etFactoryName
													.setBackgroundResource(R.drawable.edittext_bg_selector_new);
											etFactoryName.requestFocus();
											etFactoryName.setError(null);
											etFactoryName
													.setText(mFactoryInfo.factoryName);
											etFactoryName
													.setHint("请输入修理厂名称或简称");
											ImageView btnQuery = (ImageView) checkTypeName
													.findViewById(R.id.search_cxmc);
											// 仅查勘组且可编辑状态下可查询
											if (mGroup != 1||((MSurvey) getApplication()).state != 1) {
												etFactoryName.clearFocus();
												// 措施：设置其失去焦点
												btnQuery.setEnabled(false);
												// 设置其不可点击
											}
											// 焦点监听
											etFactoryName
													.setOnFocusChangeListener(focusChanged);

											btnQuery.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View arg0) {
													// Leading and trailing spaces, tabs and line breaks
													// are removed. A key that ends up empty clears the
													// field instead of sending a query.
													String factoryName = etFactoryName
															.getText()
															.toString()
															.trim()
															.replaceAll(
																	"[\\t\\n\\r]",
																	"");
													if (factoryName
															.equals("")) {
														showToast(
																"请输入查询关键字！",
																Toast.LENGTH_SHORT);
														etFactoryName
																.setText("");
													} else {
														searchRepair(
																factoryName,
																etFactoryName);
													}
												}
											});
										} else if (2 == position) {
											flag = "2";
											checkTypeName
													.setVisibility(View.VISIBLE);
											TextView tv_checkName = (TextView) checkTypeName
													.findViewById(R.id.tv_check_name);
											tv_checkName.setText("快速处理点名称：");
											etFactoryName = (EditText) checkTypeName
													.findViewById(R.id.et_search_check_name);
											etFactoryName
													.setBackgroundResource(R.drawable.edittext_bg_selector_new);
											etFactoryName.requestFocus();
											etFactoryName.setError(null);
											etFactoryName
													.setText(mFactoryInfo.factoryName);
											etFactoryName
													.setHint("请输入快速处理点名称或简称");
											ImageView btnQuery = (ImageView) checkTypeName
													.findViewById(R.id.search_cxmc);
											if (mGroup != 1||((MSurvey) getApplication()).state != 1) {
												etFactoryName.clearFocus();
												// 措施：设置其失去焦点
												btnQuery.setEnabled(false);
												// 设置其不可点击
											}
											etFactoryName
													.setOnFocusChangeListener(focusChanged);
											btnQuery.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View arg0) {
													String factoryName = etFactoryName
															.getText()
															.toString()
															.trim()
															.replaceAll(
																	"[\\t\\n\\r]",
																	"");
													if (factoryName
															.equals("")) {
														showToast(
																"请输入查询关键字！",
																Toast.LENGTH_SHORT);
														etFactoryName
																.setText("");
													} else {
														searchFastProAdd(
																factoryName,
																etFactoryName);
													}
												}
											});
										} else {
											flag = "0";
											checkTypeName
													.setVisibility(View.GONE);
											mFactoryInfo.factoryName = "";
											mFactoryInfo.factoryCode = "";
											etFactoryName = null;
										}

									}

									@Override
									public void onNothingSelected(
											AdapterView<?> arg0) {
									}
								});
			}
			// 保单车驾驶员驾证是否有效
			addLine(fixLayout, CRED_VALID, Dic.yesNo_1, false).setCode(
					mCheckInfo.licenseValid);

			addLine(fixLayout, DUI, Dic.noYes_1, false).setCode(
					mCheckInfo.drunkenDriving);

			View addCarBtn = mBasicView
					.findViewById(R.id.checkdetail_basic_addcar);
			// Only group 1 gets the add-car button. It is also made unclickable unless the state
			// is 1.
			if (mGroup == 1) {
				addCarBtn.setOnClickListener(mAddOtherCarListener);
			} else {
				addCarBtn.setVisibility(View.GONE);
			}
			// 车辆信息是否可编辑
			if (mGroup != 1||((MSurvey) getApplication()).state != 1) {
				addCarBtn.setClickable(false);
			}
			if (mGroup != 1) {
				mBasicView.findViewById(R.id.layout_newsurvey).setVisibility(
						View.GONE);
			}

			if (mGroup != 1||((MSurvey) getApplication()).state != 1) {
				setUnEditable(mBasicView);
				mBasicView.findViewById(R.id.checkdetail_losskind)
						.setClickable(false);
				mBasicView.findViewById(R.id.checkdetail_losskind)
						.setEnabled(false);
			}
			return mBasicView;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return 0;
		}
	};

	/**
	 * Set while afterTextChanged spreads a rate to other rows, so that the setText calls on those
	 * rows do not spread it again in a loop.
	 */
	private boolean onProcess = false;
	/**
	 * 省间通赔
	 */
	private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			mCheckInfo.boxInterProvincial = isChecked ? "1" : "0";
			if ("1".equals(mCheckInfo.boxInterProvincial)) {// 当勾选为1时
				boolean isLoss = false;
				if (Config.CHECK_LOSS) {
					isLoss = true;
				}
				Config.CHECK_LOSS = false;
				viewWindow(-1);// 省间通赔没有损失信息
				dicInfo(1);
				if (isLoss) {
					store(0);
				}
			}
		};
	};

	/**
	 * With claim type "C" or "D", a second third-party car is refused once the container holds a
	 * row. Otherwise a new "010" car gets the next id, this task's id and the configured car
	 * number. It is added to the list and to the form, and its plate field takes focus.
	 */
	private OnClickListener mAddOtherCarListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			LinearLayout otherCars = (LinearLayout) mBasicView
					.findViewById(R.id.checkdetail_basic_otherCars);
			if (mBasicView != null) {
				if (mCheckInfo.claimType != null
						&& ("C".equals(mCheckInfo.claimType) || "D"
								.equals(mCheckInfo.claimType))
						&& 1 <= otherCars.getChildCount()) {
					showToast("赔案类别选择司内互碰快赔A/B只能有一个三者车！",
							Toast.LENGTH_SHORT);
				} else {
					CheckCarInfo car = new CheckCarInfo();
					car._id = mCheckInfo.getNextCarId();
					car.taskId = getCheckId();
					car.licenseNo = getConfig().getCarNumber();
					car.lossItemType = "010";// 010->三者车
					mCheckInfo.checkCarList.add(car);
					View otherCarView = addCar(car);
					if (otherCarView != null) {
						EditText edt = (EditText) otherCarView
								.findViewById(R.id.othercar_edt_licenseNo);
						edt.requestFocus();
					}
				}
			}
		}
	};

	/**
	 * Returns null without adding anything unless the form exists and mGroup is 1. The row and its
	 * delete button are tagged with the car, which saveCars and the delete listener use to find
	 * the record behind a view.
	 */
	private View addCar(CheckCarInfo car) {
		View otherCarView = null;
		if (mBasicView != null && mGroup == 1) {
			LinearLayout otherCars = (LinearLayout) mBasicView
					.findViewById(R.id.checkdetail_basic_otherCars);
			otherCarView = View
					.inflate(this, R.layout.checkdetail_basic_othercar,
							null);
			otherCars.addView(otherCarView);
			otherCarView.setTag(car);
			View deleteBtn = otherCarView.findViewById(R.id.othercar_btn_delete);
			if (mGroup == 1) {
				deleteBtn.setTag(car);
				deleteBtn.setOnClickListener(mDeleteOtherCarListener);
			} else {
				deleteBtn.setVisibility(View.GONE);
			}
			if (mGroup != 1||((MSurvey) getApplication()).state != 1) {
				deleteBtn.setClickable(false);
			}
			EditText edt = (EditText) otherCarView
					.findViewById(R.id.othercar_edt_licenseNo);
			edt.setText(car.licenseNo);
			carEditTextChage(edt);

			Spinner mainCarFrom = (Spinner) otherCarView
					.findViewById(R.id.checkdetail_spn_othercarfrom);
			mainCarFrom.setAdapter(new ArrayAdapter(CheckDetailActivity.this,
					R.layout.simple_spinner_item, Dic.direction.getTextArray()));
			mainCarFrom.setSelection(Dic.direction.getPosByCode(car.travelFrom));
			Spinner mainCarTo = (Spinner) otherCarView
					.findViewById(R.id.checkdetail_spn_othercarto);

			mainCarTo.setAdapter(new ArrayAdapter(CheckDetailActivity.this,
					R.layout.simple_spinner_item, Dic.direction.getTextArray()));
			mainCarTo.setSelection(Dic.direction.getPosByCode(car.travelTo));
			// Links the from- and to-spinners after their stored values are set; the from-listener
			// still runs on the first layout.
			spinnerOnItem(mainCarFrom, mainCarTo);// 初始化选择焦点代码

			Spinner mainCarRoute = (Spinner) otherCarView
					.findViewById(R.id.checkdetail_spn_othercarroute);
			mainCarRoute.setAdapter(new ArrayAdapter(CheckDetailActivity.this,
					R.layout.simple_spinner_item, Dic.route.getTextArray()));
			mainCarRoute.setSelection(Dic.route.getPosByCode(car.travelRoute));
		}
		return otherCarView;
	}
	
	/**
	 * Writes lossCode into the selector and then reads it back, so lossCode and the shown text
	 * both match what mMulSelList reports.
	 */
	public void addLossCategory() {
	    TextView lossKindTV = (TextView) mBasicView.findViewById(R.id.checkdetail_losskind);
        if (mGroup == 1)
            lossKindTV.setOnClickListener(mLossKindListener);
        mMulSelList.setCode(mCheckInfo.lossCode);
        mCheckInfo.lossCode = mMulSelList.getCode();
        lossKindTV.setText(mMulSelList.getText());
	}
	/**
	 * 损失险别选择
	 */
	private OnClickListener mLossKindListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mSelDlg == null)
				mSelDlg = new AlertDialog.Builder(CheckDetailActivity.this)
						.setPositiveButton(R.string.ok, onLossKindSel)
						.setNegativeButton(R.string.cancel, onLossKindSel)
						.setView(mMulSelList).create();
			mSelDlg.show();
		}
	};

	/**
	 * OK copies the selector's text and code into the field and the task; Cancel just closes the
	 * dialog.
	 */
	private DialogInterface.OnClickListener onLossKindSel = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				TextView text = (TextView) mBasicView
						.findViewById(R.id.checkdetail_losskind);
				text.setText(mMulSelList.getText());
				mCheckInfo.lossCode = mMulSelList.getCode();
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			}
		}
	};

	/**
	 * Removes the car from the list, and when CHECK_LOSS is set, its loss data too. It deletes its
	 * files and its database row keyed by registNo and car id, and removes the row whose tag is
	 * the same object. Both version counters are then bumped to the same new value.
	 */
	private OnClickListener mDeleteOtherCarListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			LinearLayout otherCars;
			if (mBasicView != null && v.getTag() != null) {
				CheckCarInfo car = (com.draberia.msurvey.data.CheckCarInfo) v.getTag();
				mCheckInfo.checkCarList.remove(car);
				if (Config.CHECK_LOSS) {
					// 删除该车的损失信息
					lossCarInfo(car._id);
				}
				setDeleteFile(car);// 删除car对应的文件
				car.delete(CheckDetailActivity.this.getDBHelper().getWritableDatabase(),getGlobalCheckInfo().registNo, car._id);
				otherCars = (LinearLayout) mBasicView
						.findViewById(R.id.checkdetail_basic_otherCars);

				for (int i = 0; i < otherCars.getChildCount(); i++) {
					Object tag = otherCars.getChildAt(i).getTag();
					if (tag == car) {
						otherCars.removeViewAt(i);
						break;
					}
				}
				mCarInfoVersion++;
				getConfig().CHECKCAR_INFO_VERSION = mCarInfoVersion;
			}
		}
	};

	/**
	 * Submit first requires a non-empty factory name when the name field is active. On failure it
	 * returns early, so super.onClick is not called. On success it saves, recolours the rate
	 * fields and submits this task.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_store:
			save();
			break;
		case R.id.btn_check_submit:
			if(checkCheckType(etFactoryName)){
			save();
			onEditText();
			checkSubmit(getCheckId());
			}else{
				return;
			}
			break;
		}
		super.onClick(v);
	}

	/**
	 * Copies the whole form back into mCheckInfo: cars, then rules, then each registered spinner,
	 * then the duty rows and the region fields. It expects getBasicView to have run, because every
	 * item is fetched from mSpnMap and the widgets from mBasicView.
	 */
	private void save() {
		// 保存车辆信息
		saveCars();
		// 保存附加险
		saveRule();

		// 信息回复
		SpinnerItem item = mSpnMap.get(Dic.reply.getTitle());
		mCheckInfo.surveyReply = item.getCode();

		// 赔案类型
		SpinnerItem item1 = mSpnMap.get(Dic.claimType.getTitle());
		mCheckInfo.claimType = item1.getCode();

		// 省间通赔
		mCheckInfo.boxInterProvincial = boxInterProvincial.isChecked() ? "1"
				: "0";

		// 损失类型
		SpinnerItem item2 = mSpnMap.get(Dic.LossType.getTitle());
		mCheckInfo.lossType = item2.getCode();

		// Runs right after lossType is updated, so it sees the value just chosen.
		setGuShiPrice(mCheckInfo, mCheckInfo.lossType);

		// 损坏程度
		SpinnerItem item3 = mSpnMap.get(Dic.damageType.getTitle());
		mCheckInfo.damageTypeCode = item3.getCode();

		// 修理方式
		SpinnerItem item4 = mSpnMap.get(Dic.damageCase.getTitle());
		mCheckInfo.damageCaseCode = item4.getCode();

		// 实定修理单位
		SpinnerItem item5 = mSpnMap.get(Dic.solutionUnit.getTitle());
		mCheckInfo.solutionUnit = item5.getCode();

		// 是否确定责任
		SpinnerItem item6 = mSpnMap.get(ISDUTY);
		mCheckInfo.confirmDutyFlag = item6.getCode();

		// 是否报废
		SpinnerItem item7 = mSpnMap.get(Dic.isAbandon.getTitle());
		mCheckInfo.isAbandon = item7.getCode();


		// 将报废信息存于车信息以及财产信息中
		if (Config.CHECK_LOSS) {
			for (SetlossCarInfo car : mCheckInfo.mlossCarInfos) {
				car.isAbandon = mCheckInfo.isAbandon;
				car.abandonTime = mCheckInfo.abandonTime;
			}
			for (SetLossPropInfo prop : mCheckInfo.mLossPropList) {
				prop.lossmoney_claim = mCheckInfo.isAbandon;
				prop.abandonTime = mCheckInfo.abandonTime;
			}
		}
		mCheckInfo.msmAbandon = "0";



		// 责任事故
		SpinnerItem item8 = mSpnMap.get(Dic.damage.getTitle());
		mCheckInfo.damageCode = item8.getCode();

		// 本车人伤
		SpinnerItem item9 = mSpnMap.get(MAIN_PEOPLE_HURT);
		mCheckInfo.mainCarPeopleHurt = item9.getCode();

		// 第三方人伤
		SpinnerItem item10 = mSpnMap.get(OTHER_PEOPLE_HURT);
		mCheckInfo.otherPeopleHurt = item10.getCode();

		// 是否第一现场
		SpinnerItem item11 = mSpnMap.get(FIRST_SITE);
		mCheckInfo.firstSiteFlag = item11.getCode();

		// 损失险别为多选
		if (mMulSelList != null) {
			// The multi-select selector, not the text field, is the source of the saved loss code.
			mCheckInfo.lossCode = mMulSelList.getCode();
		} else {
			mCheckInfo.lossCode = "";
		}

		// This is the same condition under which getBasicView built the check-type row.
		if (!((MSurvey) getApplication()).getlFlag().equals("S")&&!mCheckInfo.checkType.equals("")) {
			// 查勘类型
			SpinnerItem item12 = mSpnMap.get(Dic.checkType.getTitle());
			mCheckInfo.checkType = item12.getCode();

			if (etFactoryName != null) {
				String factoryName = etFactoryName.getText().toString()
						.trim();
				// If the typed name differs from the picked one, the code is dropped. For example,
				// picking a factory sets both name and code, but editing the text afterwards keeps
				// the new name with an empty code.
				if (!mFactoryInfo.factoryName.equals(factoryName)) {
					mFactoryInfo.factoryName = factoryName;
					mFactoryInfo.factoryCode = "";
				}
			}

			mCheckInfo.checkAddName = mFactoryInfo.factoryName;
			mCheckInfo.checkAddCode = mFactoryInfo.factoryCode;
		}

		// 证件是否有效
		SpinnerItem item12 = mSpnMap.get(CRED_VALID);
		mCheckInfo.licenseValid = item12.getCode();

		// 是否酒后驾车
		SpinnerItem item13 = mSpnMap.get(DUI);
		mCheckInfo.drunkenDriving = item13.getCode();

		mCheckInfo.investigate = Dic.noYes.getCodeByPos(investigate.getSelectedItemPosition());
		mCheckInfo.investigateText = investigateText.getText().toString();

		LinearLayout policesLayout = (LinearLayout)
				mBasicView.findViewById(R.id.checkdetail_basic_duties);
		// Row i is matched with checkDutyList.get(i), the pairing that addDuties builds.
		for (int i = 0; i < policesLayout.getChildCount(); i++) {
			View dutyView = policesLayout.getChildAt(i);
			Spinner hasDuty_1 = (Spinner) dutyView
					.findViewById(R.id.checkdetail_spn_hasduty_1);
			Spinner dutyRote_1 = (Spinner) dutyView
					.findViewById(R.id.checkdetail_spn_duty_1);
			Spinner hasDuty = (Spinner) dutyView
					.findViewById(R.id.checkdetail_spn_hasduty);
			Spinner dutyRote = (Spinner) dutyView
					.findViewById(R.id.checkdetail_spn_duty);
			Spinner cancelDuty = (Spinner) dutyView
					.findViewById(R.id.checkdetail_spn_cancelPolicy);
			EditText text = (EditText) dutyView
					.findViewById(R.id.checkdetail_edt_mulindemnity);
			EditText editText = (EditText) dutyView
					.findViewById(R.id.checkdetail_edt_rote);
			mCheckInfo.checkDutyList.get(i).cancelFlag = Dic.isDutyFlag
					.getCodeByPos(cancelDuty.getSelectedItemPosition());
			// 机动车交通事故责任强制保险
			if ("2".equals(mCheckInfo.checkDutyList.get(i).policyFlag)) {
				// For this flag, the commercial fields are always fixed to rate "0.00", duty "4"
				// and claim flag "2". Only ciDutyFlag depends on the spinner: "1" when the noYes
				// code is "1", and "2" for anything else.
				String hasDutyCode = Dic.noYes
						.getCodeByPos(hasDuty.getSelectedItemPosition());
				if ("1".equals(hasDutyCode)) {
					mCheckInfo.checkDutyList.get(i).ciDutyFlag = "1";
					mCheckInfo.checkDutyList.get(i).indemnityDutyRate = "0.00";
					mCheckInfo.checkDutyList.get(i).indemnityDuty = "4";
					mCheckInfo.checkDutyList.get(i).claimFlag = "2";
				} else {
					mCheckInfo.checkDutyList.get(i).ciDutyFlag = "2";
					mCheckInfo.checkDutyList.get(i).indemnityDutyRate = "0.00";
					mCheckInfo.checkDutyList.get(i).indemnityDuty = "4";
					mCheckInfo.checkDutyList.get(i).claimFlag = "2";
				}
				mCheckInfo.checkDutyList.get(i).ciIndemDuty = Dic.ciDuty
						.getCodeByPos(dutyRote.getSelectedItemPosition());
			} else if ("3".equals(mCheckInfo.checkDutyList.get(i).policyFlag)) {
				mCheckInfo.checkDutyList.get(i).ciDutyFlag = Dic.noYes
						.getCodeByPos(hasDuty_1.getSelectedItemPosition());
				mCheckInfo.checkDutyList.get(i).claimFlag = Dic.claimFlag_noYes
						.getCodeByPos(hasDuty.getSelectedItemPosition());
				mCheckInfo.checkDutyList.get(i).indemnityDutyRate = "0.00";
				mCheckInfo.checkDutyList.get(i).indemnityDuty = Dic.dutyCode
						.getCodeByPos(dutyRote_1.getSelectedItemPosition());
				mCheckInfo.checkDutyList.get(i).ciIndemDuty = Dic.ciDuty
						.getCodeByPos(dutyRote.getSelectedItemPosition());
			} else {
				String hasDutyCode = Dic.claimFlag_noYes
						.getCodeByPos(hasDuty.getSelectedItemPosition());
				mCheckInfo.checkDutyList.get(i).claimFlag = hasDutyCode;
				String dutyCode = Dic.dutyCode
						.getCodeByPos(dutyRote.getSelectedItemPosition());
				mCheckInfo.checkDutyList.get(i).indemnityDuty = dutyCode;
				mCheckInfo.checkDutyList.get(i).indemnityDutyRate = editText
						.getText().toString();
				mCheckInfo.checkDutyList.get(i).ciDutyFlag = "2";
				mCheckInfo.checkDutyList.get(i).ciIndemDuty = "0";
			}
		}
		saveBeiJingInput();
	}

	/**
	 * Joins the tags of the checked boxes with commas, leaving out "1600". That box instead sets
	 * checkDeductFlag: "0" when checked and "1" when not. For example, boxes tagged 1600
	 * (checked), a (checked) and b (unchecked) give selectedRule "a" and checkDeductFlag "0". If
	 * no "1600" box exists, checkDeductFlag keeps its old value.
	 */
	private void saveRule() {
		if (ruleBoxes != null)
		{
			StringBuffer sb = new StringBuffer();
			for (CheckBox chk : ruleBoxes)
			{
				if (chk.getTag() != null && chk.getTag() instanceof String)
				{
					String code = (String) chk.getTag();
					if (chk.isChecked())
					{
						if (code.equals("1600"))
						{
							mCheckInfo.checkDeductFlag = "0";
						}
						if (!code.equals("1600"))
						{
							if (sb.length() != 0)
							{
								sb.append(",");
							}
							sb.append(code);
						}
					}
					else
					{//未选中
						if (code.equals("1600"))
						{
							mCheckInfo.checkDeductFlag = "1";
						}
					}
				}
			}
			mCheckInfo.selectedRule = sb.toString();
			// The "170" rule uses a number field instead of a checkbox, so its value goes into
			// missLicense through UIHelper.getInt.
			if(missLicenseEdt!=null){
				mCheckInfo.missLicense= UIHelper.getInt(missLicenseEdt);
			}
		}
	}

	/**
	 * Copies the main car's travel codes onto both the car record and mainCarFrom/To/Route. It
	 * also copies each third-party row onto the car found in its tag, and stores the typed
	 * third-car count as text.
	 */
	private void saveCars() {
		LinearLayout otherCars;
		if (mBasicView != null) {
			otherCars = (LinearLayout) mBasicView
					.findViewById(R.id.checkdetail_basic_otherCars);
		} else {
			return;
		}
		CheckCarInfo mainCar = mCheckInfo.getMainCar();
		Spinner mainCarFrom = (Spinner) mBasicView
				.findViewById(R.id.checkdetail_spn_maincarfrom);
		Spinner mainCarTo = (Spinner) mBasicView
				.findViewById(R.id.checkdetail_spn_maincarto);
		Spinner mainCarRoute = (Spinner) mBasicView
				.findViewById(R.id.checkdetail_spn_maincarroute);
		if (mainCar != null) {
			// A main car without a plate takes the task's plate, and its type is always reset to
			// "050".
			if (mainCar.licenseNo == null || mainCar.licenseNo.length() == 0) {// 如果本车为空，取任务的车牌号
				mainCar.licenseNo = mCheckInfo.licenseNo;
			}
			mainCar.lossItemType = "050";// 050->本车
			mainCar.travelFrom = Dic.direction.getCodeByPos(mainCarFrom
					.getSelectedItemPosition());
			mainCar.travelTo = Dic.direction.getCodeByPos(mainCarTo
					.getSelectedItemPosition());
			mainCar.travelRoute = Dic.route.getCodeByPos(mainCarRoute
					.getSelectedItemPosition());
		}
		mCheckInfo.mainCarFrom = Dic.direction.getCodeByPos(mainCarFrom
				.getSelectedItemPosition());
		mCheckInfo.mainCarTo = Dic.direction.getCodeByPos(mainCarTo
				.getSelectedItemPosition());
		mCheckInfo.mainCarRoute = Dic.route.getCodeByPos(mainCarRoute
				.getSelectedItemPosition());
		otherCarCount = (EditText) mBasicView
				.findViewById(R.id.checkdetail_edt_othercarcount);
		mCheckInfo.thirdCarCount = otherCarCount.getText().toString();
		// 三者车
		for (int i = 0; i < otherCars.getChildCount(); i++) {
			View otherCarView = otherCars.getChildAt(i);
			CheckCarInfo car = (CheckCarInfo) otherCarView.getTag();
			EditText license = (EditText) otherCarView
					.findViewById(R.id.othercar_edt_licenseNo);
			car.licenseNo = license.getText().toString();
			Spinner from = (Spinner) otherCarView
					.findViewById(R.id.checkdetail_spn_othercarfrom);
			car.travelFrom = Dic.direction.getCodeByPos(from
					.getSelectedItemPosition());
			Spinner to = (Spinner) otherCarView
					.findViewById(R.id.checkdetail_spn_othercarto);
			car.travelTo = Dic.direction.getCodeByPos(to
					.getSelectedItemPosition());
			Spinner route = (Spinner) otherCarView
					.findViewById(R.id.checkdetail_spn_othercarroute);
			car.travelRoute = Dic.route.getCodeByPos(route
					.getSelectedItemPosition());
		}
		// Both counters get the same new value, for example 5 and 5 become 6 and 6, so the next
		// onResume sees no change and keeps the rows as they are.
		mCarInfoVersion++;
		getConfig().CHECKCAR_INFO_VERSION = mCarInfoVersion;
	}

	/** 获取北京view */
	private void getBeiJingView() {
		// This block is shown only for the region BeiJing.belong accepts. In that case it restores
		// the accident letter, road accident, letter number, person apanage, accident site and
		// manage type; otherwise it is hidden and saveBeiJingInput skips it.
		View beijingView = mBasicView.findViewById(R.id.checkdetail_basic_beijing);
		if (BeiJing.belong(((MSurvey) getApplication()))) {
			beijingView.setVisibility(View.VISIBLE);

			Spinner accidentLetter = (Spinner) mBasicView
					.findViewById(R.id.checkdetail_spn_accidentletter);
			UIHelper.setDic(this,accidentLetter, Dic.hasNo);
			accidentLetter.setSelection(Dic.hasNo.getPosByCode(mCheckInfo.accidentLetter));
			Spinner roadAccident = (Spinner) mBasicView
					.findViewById(R.id.checkdetail_spn_roadaccident);
			UIHelper.setDic(this,roadAccident, Dic.nullYesNo);
			roadAccident.setSelection(Dic.nullYesNo.getPosByCode(mCheckInfo.roadAccident));
            EditText accidentLetterNo=(EditText) mBasicView.findViewById(R.id.checkdetail_edt_accidentletterno);
            accidentLetterNo.setText(mCheckInfo.accidentLetterNo);
            Spinner personApanage = (Spinner) mBasicView
                    .findViewById(R.id.checkdetail_spn_personapanage);
            UIHelper.setDic(this,personApanage, Dic.personApanage);
            personApanage.setSelection(Dic.personApanage.getPosByCode(mCheckInfo.personApanage));
            // In state 1, the site field suggests up to 20 names from the acciSite table once one
            // character is typed. Clearing the text empties the code label.
            if (((MSurvey) getApplication()).
                    state ==1) {
            final AutoCompleteTextView autoTv = (AutoCompleteTextView) mBasicView.findViewById(R.id.checkdetail_auto_accisite);
            autoTv.setThreshold(1);
            String sql = "SELECT acciSiteName,acciSiteCode FROM acciSite WHERE acciSiteName LIKE ? LIMIT 20";
            final SqliteArrayAdapter adapter = new SqliteArrayAdapter(this,R.layout.simple_dropdown_item_1line,
            getAcciSiteDb(),sql,0);
            
            autoTv.setAdapter(adapter);
            autoTv.addTextChangedListener(new TextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
            if(s.length() == 0){
            TextView tv = (TextView) mBasicView.findViewById(R.id.checkdetail_tv_accisite);
            tv.setText("");
            }

            }});

            autoTv.setOnItemClickListener(new OnItemClickListener(){

            @Override

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Picking a suggestion stores its code on the task and shows the code beside the
            // field.
            String acciSiteCode = adapter.getCode(position);
            mCheckInfo.acciSite = acciSiteCode;
            TextView tv = (TextView) mBasicView.findViewById(R.id.checkdetail_tv_accisite);
            tv.setText(acciSiteCode);
            

}});

            // A stored site code is shown as the code in the label and as its looked-up name in
            // the field.
            if(mCheckInfo.acciSite!=null){
	            String siteName=AccisiteData.getTextByCode(getAcciSiteDb(), mCheckInfo.acciSite);
	            TextView tv = (TextView) mBasicView.findViewById(R.id.checkdetail_tv_accisite);
	            tv.setText(mCheckInfo.acciSite);
	
	            autoTv.setText(siteName);
            }
            }else{
            	// In other states the input row is hidden, and a stored code is shown as
            	// "code(name)" when it is non-empty.
            	mBasicView.findViewById(R.id.checkdetail_layout_accisite).setVisibility(View.GONE);
            if(mCheckInfo.acciSite!=null&&mCheckInfo.acciSite.length()>0){
            	TextView tv = (TextView) mBasicView.findViewById(R.id.checkdetail_tv_accisite);
            	tv.setText(mCheckInfo.acciSite+"("+AccisiteData.getTextByCode(getAcciSiteDb(), mCheckInfo.acciSite)+")");
            }
            }
            setManagerType();
		}else{
			beijingView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Claim type "A" uses Dic.manageType_codeA and every other type uses Dic.manageType. The
	 * selection is posted through mHandler so it is applied after the new adapter is in place.
	 * saveBeiJingInput makes the same choice, so positions map back to codes through the same
	 * dictionary.
	 */
	private void setManagerType(){
		final Spinner manageType = (Spinner)mBasicView.findViewById(R.id.checkdetail_spn_managetype);
		Dic dic;
		if("A".equals(mCheckInfo.claimType)){
			dic = Dic.manageType_codeA ;
		}else{
			dic = Dic.manageType;
		}
		UIHelper.setDic(this,manageType,dic);
		final Dic _dic =  dic;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				manageType.setSelection(_dic.getPosByCode(mCheckInfo.manageType));
			}
		});
	}
	private void saveBeiJingInput(){
		View beijingView = mBasicView.findViewById(R.id.checkdetail_basic_beijing);
		// Saves the region fields only when getBeiJingView made the block visible.
		if(beijingView.getVisibility() ==View.VISIBLE){
			Spinner accidentLetter = (Spinner)mBasicView.findViewById(R.id.checkdetail_spn_accidentletter);
			mCheckInfo.accidentLetter = Dic.hasNo.getCodeByPos(accidentLetter.getSelectedItemPosition());
			Spinner roadAccident = (Spinner) mBasicView.findViewById(R.id.checkdetail_spn_roadaccident);
			mCheckInfo.roadAccident = Dic.nullYesNo.getCodeByPos(roadAccident.getSelectedItemPosition());
			EditText accidentLetterNo=(EditText) mBasicView.findViewById(R.id.checkdetail_edt_accidentletterno);
			mCheckInfo.accidentLetterNo = accidentLetterNo.getText().toString();
			Spinner  personApanage = (Spinner) mBasicView.findViewById(R.id.checkdetail_spn_personapanage);
			mCheckInfo.personApanage =Dic.personApanage.getCodeByPos(personApanage.getSelectedItemPosition());
			Dic dic;
			if("A".equals(mCheckInfo.claimType)){
				dic = Dic.manageType_codeA ;
			}else{
				dic = Dic.manageType;
			}
			Spinner  manageType = (Spinner) mBasicView.findViewById(R.id.checkdetail_spn_managetype);
			mCheckInfo.manageType =dic.getCodeByPos(manageType.getSelectedItemPosition());
		}
	}

	/**
	 * For each rule code other than "160" that has text in Dic.rule, it adds one control. Code
	 * "170" gets a numeric field of up to 5 characters, and every other code gets a checkbox
	 * ticked if it is in the selected rules. Before the first such code, a "1600" checkbox is
	 * added to the second layout, checked when checkDeductFlag is "0".
	 */
	private void getRuleView()
	{
		LinearLayout ruleLayout = (LinearLayout)
				mBasicView.findViewById(R.id.checkdetail_basic_rule);
		ruleLayout.removeAllViews();

		LinearLayout ruleLayout_Nor = (LinearLayout)
				mBasicView.findViewById(R.id.checkdetail_basic_rule_nor);
		ruleLayout_Nor.removeAllViews();

		ruleBoxes = new ArrayList<CheckBox>();
		List<String> getRuleCodes = mCheckInfo.getRuleCodes();
		for (String ruleCode : getRuleCodes) {
			if (!"160".equals(ruleCode)
					&& Dic.rule.get(ruleCode).length() != 0) {
				if (ruleLayout_Nor.getChildCount() == 0) {
					CheckBox chk = new CheckBox(this);
					chk.setTag("1600");
					if (mCheckInfo.checkDeductFlag.equals("0")) {
						chk.setChecked(true);
					}// checkDeductFlag 为 0 时勾选
					addView(ruleLayout_Nor, Dic.rule.get(1600), chk);
					ruleBoxes.add(chk);
				}
				if("170".equals(ruleCode)){
					missLicenseEdt = new EditText(this);
					missLicenseEdt.setPadding(dip2px(this, 5.0F), 0, 0, 0);
					missLicenseEdt.setWidth(dip2px(this, 160.0F));
					missLicenseEdt.addTextChangedListener(
							new EditTextMaxLengthWatcher(5, missLicenseEdt,
									false, CheckDetailActivity.this,((MSurvey) getApplication())));
					missLicenseEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
					addViewCheckBox(ruleLayout, Dic.rule.get(ruleCode), missLicenseEdt,
							false);
					missLicenseEdt.setText(String.valueOf(mCheckInfo.missLicense));
				} else {// 其他附加险

	 			CheckBox chk = new CheckBox(this);
				chk.setTag(ruleCode);
	 			if (mCheckInfo.getSelectedRules().contains(ruleCode)) {
	 				chk.setChecked(true);
	 			}
				addView(ruleLayout, Dic.rule.get(ruleCode), chk);
	 			ruleBoxes.add(chk);
	 		} 

			}
		}
	}


	 /**
	 * 删除本任务的人伤目录
	 */
	private void deletePeopleHurt() {
		File f;
		CheckInfo info = getGlobalCheckInfo();
		// The directory is /msurvey/<registNo>/<pathCheck()><checkId>/people under external
		// storage.
		f = new File(Environment.getExternalStorageDirectory(), (new StringBuilder(
				"/msurvey/")).append(info.registNo).append("/")
				.append(pathCheck()).append(getCheckId()).append("/people").toString());
		deleteDirs(f);
	}

	/**
	 * @param spinner
	 *            选择框
	 * @param editText
	 */
	private void spinnerEditSelectedListener(Spinner spinner,
			final EditText editText, final int dutyIndex) {
		// Every selection after the first sets the rate for the row's duty position: 0 gives 100,
		// 1 gives 70, 2 gives 50, 3 gives 30, 4 gives 0, and 5 and 6 give 100. Positions 0, 4 and
		// 5 then lock the field. The position is stored in dutyInt, and onItemDuty copies the rate
		// and position to every row whose policy flag is "1".
		spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					private boolean first = true;

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if (first) {
							first = false;
						} else {
							dutyInt = arg2;
							setEditTextEnable(editText, true);// 先把它修改成可编辑
							switch (arg2) {
							case 0:
								editText.setText("100");
								setEditTextEnable(editText, false);// 再把它修改成不可编辑
								onItemDuty("100", -1);
								break;
							case 1:
								editText.setText("70");
								onItemDuty("70", -1);
								break;
							case 2:
								editText.setText("50");
								onItemDuty("50", -1);
								break;
							case 3:
								editText.setText("30");
								onItemDuty("30", -1);
								break;
							case 4:
								editText.setText("0");
								setEditTextEnable(editText, false);// 再把它修改成不可编辑
								onItemDuty("0", -1);
								break;

							case 5:
								editText.setText("100");
								setEditTextEnable(editText, false);// 再把它修改成不可编辑
								onItemDuty("100", -1);
								break;
							case 6:
								editText.setText("100");
								onItemDuty("100", -1);
								break;
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		// The first change is the restore done by addDuties and is ignored. Later non-empty edits
		// are copied to the other flag-"1" rows, and passing dutyIndex keeps the row being typed
		// in from being rewritten.
		editText.addTextChangedListener(new TextWatcher() {
			private boolean first_l = true;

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
				if (first_l) {
					first_l = false;
				} else {
					if (s.length() > 0) {
						if (!onProcess) {
							onProcess = true;
							onItemDuty(s, dutyIndex);
							onProcess = false;
						}
					}
				}
			}
		});

	}

	/**
	 * @param spinner
	 *            选择框
	 * @param spinner1
	 *            选择框
	 */
	private void itemSelectedListener(Spinner spinner, final Spinner spinner1) {
		// Position 1 forces the linked duty spinner to position 4 and locks it. Any other position
		// unlocks it without changing its selection.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (arg2 == 1) {
					spinner1.setSelection(4);// 固定选项
					setUnEditable(spinner1);
				} else {
					spinner1.setEnabled(true);
					spinner1.setClickable(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Position 0 forces the linked duty spinner to position 1 and locks it. Any other position
	 * unlocks it and resets it to position 0, including on the first selection event.
	 */
	private void onItemSelectedListener(Spinner spinner, final Spinner spinner1) {
		spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if (arg2 == 0) {
							spinner1.setSelection(1);// 是否有责与事故责任联动
							setUnEditable(spinner1);
						} else {
							spinner1.setEnabled(true);
							spinner1.setClickable(true);
							spinner1.setSelection(0);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
	}

	// 起点与目的地不能选择相同
	public void spinnerOnItem(final Spinner spinnerFrom,final Spinner spinnerTo) {
		// When the from-position equals the to-position, the to-position moves one step forward,
		// or one step back at the end of the list. For example, with 5 items, from 2 pushes to
		// from 2 to 3, and from 4 pushes to from 4 to 3. The to-spinner gets a listener that does
		// nothing.
		spinnerFrom
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (spinnerTo.getSelectedItemPosition() == position) {
							if (spinnerTo.getCount() - 1 > position) {
								spinnerTo.setSelection(position + 1);
							} else {
								spinnerTo.setSelection(position - 1);
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		spinnerTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Sets each flag-"1" row's duty spinner to dutyInt and its rate text to s, skipping the row at
	 * dutyIndex. Passing -1 updates every such row.
	 */
	public void onItemDuty(CharSequence s, int dutyIndex) {
		int index = dutyIndex;
		if (mBasicView != null) {
			LinearLayout policesLayout = (LinearLayout) mBasicView
					.findViewById(R.id.checkdetail_basic_duties);
			for (int i = 0; i < policesLayout.getChildCount(); i++) {
				View dutyView = policesLayout.getChildAt(i);
				Spinner dutyRote = (Spinner) dutyView
						.findViewById(R.id.checkdetail_spn_duty);
				final EditText editText = (EditText) dutyView
						.findViewById(R.id.checkdetail_edt_rote);
				if ("1".equals(mCheckInfo.checkDutyList.get(i).policyFlag)) {
					onSpinnerDuty(dutyRote);
					if (i != index) {
						editText.setText(s);
					}
				}
			}
		}
	}

	public void onSpinnerDuty(Spinner spinner) {
		// A negative dutyInt means no duty has been picked yet, so the spinner is left alone.
		if (dutyInt >= 0 && spinner.getSelectedItemPosition() != dutyInt)
			spinner.setSelection(dutyInt);
	}

	/**
	 * Applies the single-argument editTextColor check to the rate fields of flag-"1" rows only.
	 */
	public void onEditText() {
		if (mBasicView != null) {
			// 责任部分
			LinearLayout policesLayout = (LinearLayout) mBasicView
					.findViewById(R.id.checkdetail_basic_duties);
			for (int i = 0; i < policesLayout.getChildCount(); i++) {

				View dutyView = policesLayout.getChildAt(i);
				EditText editText = (EditText) dutyView
						.findViewById(R.id.checkdetail_edt_rote);
				if ("1".equals(mCheckInfo.checkDutyList.get(i).policyFlag)) {
					editTextColor(editText);
				}
			}
		}
	}

	// 获取报废时间
	@Override
	public void onAbandonTime(String msg) {
		getGlobalCheckInfo().abandonTime = msg;
	}

	/**
	 * 查勘方式非空判断
	 *
	 * @param editText
	 */
	public boolean checkCheckType(TextView editText) {
		if (editText != null) {
			if (editText.getText().length() == 0) {
				String checkTaskMsg;
				if (flag.equals("1")) {
					checkTaskMsg = "修理厂名称不能为空";
				} else {
					checkTaskMsg = "快速处理点名称不能为空";
				}
				SpannableStringBuilder builder = new SpannableStringBuilder(
						checkTaskMsg);
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(
						Color.BLACK);
				builder.setSpan(colorSpan, 0, checkTaskMsg.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				editText.requestFocus();
				editText.setBackgroundResource(R.drawable.edittext_bg_selector);
				editText.setError(builder);
				return false;
			} else {
				editText.setBackgroundResource(R.drawable.edittext_bg_selector_new);
				editText.setError(null);
				return true;
			}
		}
		return true;
	}
	/**
	 * Plain name/code pair, also used for each search result shown in the factory dialog.
	 */
	public class FactoryInfo {
		public String factoryName = "";
		public String factoryCode = "";

		public FactoryInfo() {
		}

		public FactoryInfo(String factoryName2, String factoryCode2) {
			this.factoryName = factoryName2;
			this.factoryCode = factoryCode2;
		}
	}

	/** 名称输入框失去焦点时非空校验 */
	OnFocusChangeListener focusChanged = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View arg0, boolean hasFocus) {
			if (etFactoryName != null) {
				if (!flag.equals("0")) {
					if (!hasFocus) {
						if (etFactoryName.getText().toString().equals("")) {
							String checkTaskMsg;
							if (flag.equals("1")) {
								checkTaskMsg = "修理厂名称不能为空";
							} else {
								checkTaskMsg = "快速处理点名称不能为空";
							}
							showToast(checkTaskMsg, Toast.LENGTH_SHORT);
							editTextColor(etFactoryName, checkTaskMsg);
						}
					}
				}
			}
		}
	};

	// 查询修理厂
	private void searchRepair(String factoryName, final EditText editText) {
		// 保存从网络端返回的数据factoryList
		final ArrayList<FactoryInfo> factoryList = new ArrayList<FactoryInfo>();
		// Sends request "0102027" with the typed name, the company code and flag "1". It reads
		// factoryCode and factoryName from each result node under factoryVoList. An empty result
		// shows a toast, and otherwise the list is offered in the factory dialog.
		NetTask task = new NetTask("0102027") {
			@SuppressWarnings("unused")
			@Override
			protected void onResponse(NetTask task, Element result) {
				hideProgress();
				factoryList.clear();
				NodeList policyList = XMLHelper.getSub(result,
						"factoryVoList").getElementsByTagName(
						"cn.com.picc.claim.interf.mobilecheck.model.FactoryVo");

				if (policyList.getLength() == 0) {
					showToast("查询结果为空！", Toast.LENGTH_SHORT);
				} else {
					Element policyNode;
					FactoryInfo factory;
					if (policyList.getLength() > 0) {
						for (int i = 0; i < policyList.getLength(); ++i) {
							policyNode = (Element) policyList.item(i);
							factory = new FactoryInfo();
							factoryList.add(factory);
							factory.factoryCode = XMLHelper.get(policyNode,
									"factoryCode").trim();
							factory.factoryName = XMLHelper.get(policyNode,
									"factoryName").trim();
						}
					}
					showFactoryDialog(factoryList, editText);
				}
			}
		};
		task.addParameter("factoryName", factoryName);
		task.addParameter("comCode", ((MSurvey) getApplication())
				.getComCode());
		task.addParameter("flag", "1");
		sendTask(task);
	}

	// 查询快速处理点
	private void searchFastProAdd(String factoryName, final EditText editText) {
		// 保存从网络端返回的数据factoryList
		final ArrayList<FactoryInfo> factoryList = new ArrayList<FactoryInfo>();
		// Sends request "0102097" with the typed name and company code. It reads processCode and
		// processName under fastProcessingVoList and stores them in FactoryInfo objects, then uses
		// the same empty-result toast and dialog as searchRepair.
		NetTask task = new NetTask("0102097") {
			@SuppressWarnings("unused")
			@Override
			protected void onResponse(NetTask task, Element result) {
				hideProgress();
				factoryList.clear();
				NodeList policyList = XMLHelper.getSub(result,
						"fastProcessingVoList").getElementsByTagName(
						"fastProcessingVo");

				if (policyList.getLength() == 0) {
					showToast("查询结果为空！", Toast.LENGTH_SHORT);
				} else {
					Element policyNode;
					FactoryInfo factory;
					if (policyList.getLength() > 0) {
						for (int i = 0; i < policyList.getLength(); ++i) {
							policyNode = (Element) policyList.item(i);
							factory = new FactoryInfo();
							factoryList.add(factory);
							factory.factoryCode = XMLHelper.get(policyNode,
									"processCode").trim();
							factory.factoryName = XMLHelper.get(policyNode,
									"processName").trim();
						}
					}
					showFactoryDialog(factoryList, editText);
				}
			}
		};
		task.addParameter("processName", factoryName);
		task.addParameter("comCode", ((MSurvey) getApplication())
				.getComCode());
		sendTask(task);
	}

	/**
	 * OK copies the dialog's text and code into mFactoryInfo and the name field. Since save then
	 * finds the field text equal to factoryName, the picked code is kept.
	 */
	public void showFactoryDialog(ArrayList<FactoryInfo> factoryList,
			final EditText editText) {
		final FactoryView factoryView = new FactoryView(getApplicationContext(), factoryList);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				CheckDetailActivity.this);
		builder.setView(factoryView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mFactoryInfo.factoryName = factoryView.getTexts();
				mFactoryInfo.factoryCode = factoryView.getCodes();
				editText.setText(mFactoryInfo.factoryName);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog fd = builder.create();
		fd.show();
	}

	/**
	 * 自动保存
	 */
	@Override
	public void onResponseSave(Object activity) {
		// Auto-save runs only when Config.SAVE_OPEN_CLOSE is set and the caller is a BaseActivity.
		if (activity instanceof BaseActivity) {
			if (Config.SAVE_OPEN_CLOSE) {
				// 自动保存
				save();
			}
		}
	};

	/** 改变editText颜色 */
	public void editTextColor(final TextView editText, final String msg) {
		// A non-empty field clears its error; an empty one shows msg in black with the error
		// background. Each call also adds another watcher that restores the normal background on
		// any text change.
		if (editText != null) {
			if (editText.getText().length() > 0) {
				editText.setBackgroundResource(R.drawable.edittext_bg_selector_new);
				editText.setError(null);
			} else {
				String checkTaskMsg = msg;
				SpannableStringBuilder builder = new SpannableStringBuilder(
						checkTaskMsg);
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(
						Color.BLACK);
				builder.setSpan(colorSpan, 0, checkTaskMsg.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				editText.setError(builder);
				editText.setBackgroundResource(R.drawable.edittext_bg_selector);
			}
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					editText.setBackgroundResource(R.drawable.edittext_bg_selector_new);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
	}
}
