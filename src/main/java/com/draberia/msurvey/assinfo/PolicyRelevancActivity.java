/*
 * Lets the user bind or unbind the related policies listed in the global CheckInfo's
 * dutyRevleInfos. initView inflates one row per entry and puts it in the add layout when
 * policyState is "0", and in the delete layout otherwise. Each row's button carries the row view,
 * the entry and a flag (2 for bound, 3 for unbound) as tags. A click checks rule_d or rule_a, then
 * moves the row, changes policyState and removes or appends the matching PolicyInfo in
 * policyInfoList. In state 1, pressing back joins the kind codes of all policies and stores their
 * abbreviations in lossKindCode.
 */
package com.draberia.msurvey.assinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.CheckDutyRevleInfo;
import com.draberia.msurvey.data.PolicyInfo;

public class PolicyRelevancActivity extends BaseActivity implements View.OnClickListener {
	// 已取消关联的保单
	private LinearLayout policy_add_layout;
	// 左侧可取消记录
	private LinearLayout policy_delete_layout;
	// 控件：左侧被关联保单信息
	private TextView tv_policyNo;
	/**
	 * These row fields and btn are reassigned for every row in initView; afterwards they point at
	 * the last row's views.
	 */
	private TextView tv_licenseNo;
	private TextView tv_comCodeCname;
	private TextView tv_insuredName;
	private TextView tv_frameNo;
	private TextView tv_engineNo;
	// 控件：提示
	private TextView tv_releven_delete;
	private Button btn;
	// 保单关联状态
	private static final String UNBIND = "0";
	private static final String BIND = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.policyrelevance);
		// 设置标题栏项
		addBackToolBarItem();
		initFind();
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// Each entry gets its own inflated row; the row holds no reference back except through its
		// button's tags.
		for (int i = 0; i < this.getGlobalCheckInfo().dutyRevleInfos.size(); i++) {
			// 标的数据信息
			CheckDutyRevleInfo revleInfo = this.getGlobalCheckInfo().dutyRevleInfos.get(i);
			// 解析xml布局
			View v = View.inflate(this, R.layout.policyrelevance_item, null);
			// 控件：左侧被关联保单信息
			tv_policyNo = (TextView) v.findViewById(R.id.TextView1);
			tv_licenseNo = (TextView) v.findViewById(R.id.TextView2);
			tv_frameNo = (TextView) v.findViewById(R.id.TextView3);
			tv_engineNo = (TextView) v.findViewById(R.id.TextView4);
			tv_comCodeCname = (TextView) v.findViewById(R.id.TextView5);
			tv_insuredName = (TextView) v.findViewById(R.id.TextView6);
			btn = (Button) v.findViewById(R.id.btn_policy);
			// 非查勘组或状态为3时隐藏按钮
			if (1 != mGroup || 3 == ((MSurvey) this.getApplication()).state)
				btn.setVisibility(View.GONE);
			btn.setOnClickListener(clickListener);
			// A bzFlag of "1" gets the commercial-insurance label; any other value gets the
			// compulsory-insurance label.
			if ("1".equals(revleInfo.bzFlag))
				tv_policyNo.setText("商业险（" + revleInfo.policyNo + "）");
			else
				tv_policyNo.setText("交强险（" + revleInfo.policyNo + "）");
			tv_licenseNo.setText("车牌号：" + revleInfo.licenseNo);
			tv_frameNo.setText("车架号：" + revleInfo.frameNo);
			tv_engineNo.setText("发动机号：" + revleInfo.engineNo);
			tv_comCodeCname.setText("承保机构：" + revleInfo.comCodeCname);
			tv_insuredName.setText("被保险人：" + revleInfo.insuredName);
			// 保存参数
			btn.setTag(R.id.relevel_v, v);
			btn.setTag(R.id.releven_info, revleInfo);
			// State "0" rows start unbound with flag 3. Every other state, "2" included, starts
			// bound with flag 2.
			if ("0".equals(revleInfo.policyState)) {
				btn.setBackgroundResource(R.drawable.add_releven_item);
				btn.setTag(R.id.relevel_flag, 3);
				policy_add_layout.addView(v);
			} else {
				btn.setBackgroundResource(R.drawable.delete_releven_item);
				btn.setTag(R.id.relevel_flag, 2);
				policy_delete_layout.addView(v);
			}
		}
		// 设置“提示”是否显示
		setTextState();
	}

	/**
	 * 监听器：保单关联
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 校验标记
			int f = (Integer) v.getTag(R.id.relevel_flag);
			View view = (View) v.getTag(R.id.relevel_v);
			CheckDutyRevleInfo revleInfo = (CheckDutyRevleInfo) v.getTag(R.id.releven_info);
			if (2 == f) {
				if (rule_d(revleInfo)) {
					// 更改最新添加的标记
					v.setTag(R.id.relevel_flag, 3);
					// 更改背景
					v.setBackgroundResource(R.drawable.add_releven_item);
					// 移动到另一个列表
					policy_delete_layout.removeView(view);
					// Moving the row between layouts also changes the hint's visibility, which
					// setTextState then updates.
					policy_add_layout.addView(view);
					// 设置关联为无效
					revleInfo.policyState = UNBIND;
					// 从集合中删除保单
					for (PolicyInfo policyInfo : getGlobalCheckInfo().policyInfoList) {
						// Only the first PolicyInfo with the same policyNo is removed. The break
						// right after remove is needed, because continuing a for-each over a list
						// just modified would throw ConcurrentModificationException.
						if (revleInfo.policyNo.equals(policyInfo.policyNo)) {
							getGlobalCheckInfo().policyInfoList.remove(policyInfo);
							break;
						}
					}
					// 设置”提示“是否显示
					setTextState();
				}
			} else {
				// Binding appends a new PolicyInfo built from the entry, so its data comes from
				// the related-policy record and not from a stored policy.
				if (rule_a(revleInfo)) {
					// 更改最新添加的标记
					v.setTag(R.id.relevel_flag, 2);
					// 更改背景
					v.setBackgroundResource(R.drawable.delete_releven_item);
					// 移动到另一个列表
					policy_add_layout.removeView(view);
					// The row moves into the bound layout, and its flag is now 2, so the next
					// click will try to unbind it.
					policy_delete_layout.addView(view);
					// 设置关联为有效
					revleInfo.policyState = BIND;
					// 添加保单
					getGlobalCheckInfo().policyInfoList.add(transformToPolicy(revleInfo));
					// 设置”提示“是否显示
					setTextState();
				}
			}
		}
	};

	/**
	 * 初始化控件
	 */
	private void initFind() {
		// 设置标题
		View titleBar = findViewById(R.id.title);
		// The title is set on the label inside the included title bar, not on the activity title.
		TextView titleLabel = (TextView) titleBar.findViewById(R.id.title_label);
		titleLabel.setText("保单关联");
		// 左侧已经取消的被关联保单
		policy_add_layout = (LinearLayout) findViewById(R.id.add_policy);
		// 左侧可取消记录
		policy_delete_layout = (LinearLayout) findViewById(R.id.delete_policy);
		// 提示
		tv_releven_delete = (TextView) findViewById(R.id.text_releven_delete);
	}

	/**
	 * 提示控制 控制提示是否显示
	 */
	public void setTextState() {
		// The hint shows only while the add layout has no rows.
		if (0 < policy_add_layout.getChildCount())
			tv_releven_delete.setVisibility(View.GONE);
		else
			tv_releven_delete.setVisibility(View.VISIBLE);
	}

	/**
	 * 取消关联校验
	 * 
	 * @param revleInfo
	 */
	private boolean rule_d(final CheckDutyRevleInfo revleInfo) {
		// 保单中只剩一条保单
		if (1 == getAmountOfRelated()) {
			// getAmountOfRelated counts every entry not in state "0", so entries in state "2" also
			// count toward this last-policy limit.
			showToast("当前只有一条关联保单，不允许取消！", Toast.LENGTH_SHORT);
		}
		// 当前保单已经立案
		else if ("2".equals(revleInfo.policyState)) {
			showToast("此保单已经发起了立案，不允许取消！", Toast.LENGTH_SHORT);
		} else
			return true;
		return false;
	}

	@Override
	protected void onPause() {
		// Nothing is saved here; every change was already written into the global CheckInfo when
		// it was clicked.
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// lossKindCode is rebuilt only when the application state is 1.
		if (1 == ((MSurvey) this.getApplication()).state && 3 != ((MSurvey) this.getApplication()).state) {
			// 重新计算事故险种
			String kindCode = "";
			// Joins each policy's kindCode with commas and adds "2" after policies of type "2".
			// For example, a type "1" policy with "050200" and a type "2" policy with "050600"
			// give "050200,050600,2", which changeToKindName turns into "A,B,BZ".
			int size = this.getGlobalCheckInfo().policyInfoList.size();
			for (int i = 0; i < size - 1; i++) {
				kindCode = kindCode + this.getGlobalCheckInfo().policyInfoList.get(i).kindCode;
				kindCode = kindCode + ",";
				if ("2".equals(this.getGlobalCheckInfo().policyInfoList.get(i).policyType)) {
					kindCode = kindCode + "2" + ",";
				}
			}
			// The last policy is handled outside the loop so the joined string has no trailing
			// comma.
			kindCode = kindCode + this.getGlobalCheckInfo().policyInfoList.get(size - 1).kindCode;
			if ("2".equals(this.getGlobalCheckInfo().policyInfoList.get(size - 1).policyType)) {
				kindCode = kindCode + "," + "2";
			}
			this.getGlobalCheckInfo().lossKindCode = changeToKindName(kindCode);
		}
		super.onBackPressed();
	}

	/**
	 * 关联校验
	 * 
	 * @param revleInfo
	 */
	private boolean rule_a(CheckDutyRevleInfo revleInfo) {

		// 当前是单方事故，并且关联了交强险保单
		if ("01".equals(this.getGlobalCheckInfo().damageCaseCode) && "2".equals(revleInfo.bzFlag)) {
			// Binding is refused for a bzFlag "2" policy on a "01" damage case, for a policyNo
			// starting with "L", and for an entry whose isCancledFlag is "1".
			showToast("单方事故时，不允许关联交强险保单！", Toast.LENGTH_SHORT);
		}
		// 当前想要关联的保单，是临时保单
		else if ("L".equals(revleInfo.policyNo.substring(0, 1)))
			showToast("临时保单不允许关联其他保单！", Toast.LENGTH_SHORT);
		// 当前想要关联的保单，已经被取消了
		else if ("1".equals(revleInfo.isCancledFlag))
			showToast("取消过的保单，不允许再关联此保单！", Toast.LENGTH_SHORT);
		else
			return true;
		return false;
	}

	private int getAmountOfRelated() {
		// Counts every entry whose state is not UNBIND, including those in state "2".
		int amount = 0;
		for (CheckDutyRevleInfo revleInfo : this.getGlobalCheckInfo().dutyRevleInfos) {
			if (!revleInfo.policyState.equals(UNBIND)) {
				amount++;
			}
		}
		return amount;
	}

	/**
	 * 将关联保单转回成保单
	 * 
	 * @param revleInfo
	 * @return
	 */
	private PolicyInfo transformToPolicy(CheckDutyRevleInfo revleInfo) {
		// The new _id equals the list size before the add, so with three policies already listed
		// it becomes 3.
		PolicyInfo policyInfo = new PolicyInfo();
		policyInfo.taskId = this.getGlobalCheckInfo()._id;
		policyInfo._id = this.getGlobalCheckInfo().policyInfoList.size();
		policyInfo.policyNo = revleInfo.policyNo;
		policyInfo.comCode = revleInfo.comCode;
		policyInfo.licenseNo = revleInfo.licenseNo;
		// 险种
		policyInfo.policyType = revleInfo.bzFlag;
		// 公司名称
		policyInfo.comName = revleInfo.comCodeCname;

		// 保单ID
		policyInfo._id = this.getGlobalCheckInfo().policyInfoList.size();
		// 查勘任务ID
		policyInfo.taskId = this.getGlobalCheckInfo()._id;
		// 保单号
		policyInfo.policyNo = revleInfo.policyNo;
		// 被保险人名称
		policyInfo.insuredName = revleInfo.insuredName;
		// 电话
		policyInfo.insurancePhone = revleInfo.insurancePhone;
		// 证件类型
		policyInfo.insurancePeopleIdType = revleInfo.insurancePeopleIdType;
		// 证件号码
		policyInfo.insurancePeopleId = revleInfo.insurancePeopleId;
		// 起保时间
		policyInfo.startTime = revleInfo.startTime;
		// 终止时间
		policyInfo.endTime = revleInfo.endTime;
		// 机构代码
		policyInfo.comCode = revleInfo.comCode;
		// 交强险标示
		policyInfo.policyType = revleInfo.bzFlag;
		// 险种名称
		policyInfo.kindName = revleInfo.kindName;
		// 承保机构代码
		policyInfo.comChengCode = revleInfo.comChengCode;
		// 承保机构名称
		policyInfo.comChengName = revleInfo.comChengName;
		// 险种代码
		policyInfo.kindCode = revleInfo.kindCode;
		// 座位数
		policyInfo.seatCount = revleInfo.seatCount;
		// 厂牌型号
		policyInfo.modelName = revleInfo.modelName;
		// 车牌照
		policyInfo.licenseNo = revleInfo.licenseNo;
		// 车架号
		policyInfo.frameNo = revleInfo.frameNo;
		// 发动机号
		policyInfo.engineNo = revleInfo.engineNo;
		// 车主
		policyInfo.carOwner = revleInfo.carOwner;
		// 车辆类别
		policyInfo.carKindName = revleInfo.carKindName;
		// 车辆使用性质
		policyInfo.useNatureName = revleInfo.useNatureName;
		// 吨位
		policyInfo.tonCount = revleInfo.tonCount;
		// 登记日期
		policyInfo.enrollDate = revleInfo.enrollDate;
		// 购置价格
		policyInfo.purchasePrice = revleInfo.purchasePrice;
		// 实际价值
		policyInfo.actualValue = revleInfo.actualValue;
		// 规则
		policyInfo.rule = revleInfo.rule;
		// 特约条款
		policyInfo.clauses = revleInfo.clauses;
		// 保额
		policyInfo.sumAmount = revleInfo.sumAmount;
		// 保险金额
		policyInfo.amount = revleInfo.amount;

		// The returned PolicyInfo is a new object holding values read from the entry; the caller
		// appends it to policyInfoList.
		return policyInfo;
	}

	/**
	 * 险种代码转换为险别缩写
	 * 
	 * @param lossKind_code
	 * @return 险别缩写
	 */
	private String codeToDic(String lossKind_code) {
		// Maps each kind code to its abbreviation, maps the "2" marker added in onBackPressed to
		// "BZ", and returns "0" for any other code.
		if (lossKind_code.equals("050200") || lossKind_code.equals("050911"))
			return "A";
		else if (lossKind_code.equals("050600") || lossKind_code.equals("050912"))
			return "B";
		else if (lossKind_code.equals("050231"))
			return "F";
		else if (lossKind_code.equals("050210") || lossKind_code.equals("050922"))
			return "L";
		else if (lossKind_code.equals("050310"))
			return "E";
		else if (lossKind_code.equals("050921") || lossKind_code.equals("050500"))
			return "G";
		else if (lossKind_code.equals("050800"))
			return "D2";
		else if (lossKind_code.equals("050928") ||
				lossKind_code.equals("050929") || lossKind_code.equals("050701") || lossKind_code.equals("050702"))
			return "D1";
		else if (lossKind_code.equals("2"))
			return "BZ";
		return "0";
	}

	private String changeToKindName(String kindCode) {

		// Splits on commas, maps each part through codeToDic and rejoins with commas and no
		// trailing comma; an empty input becomes "0".
		String result = "";
		String[] dic = kindCode.split(",");
		for (int i = 0; i < dic.length - 1; i++) {
			result += codeToDic(dic[i]);
			result += ",";
		}
		result += codeToDic(dic[dic.length - 1]);
		return result;
	}
}
