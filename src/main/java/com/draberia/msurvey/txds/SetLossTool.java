/*
 * Builds a vehicle loss estimate from the three working lists mRepairList (labour), mPartList
 * (replaced parts) and mAccList (accessories). onCreate may first refresh stored part prices over
 * the network. showItems then loads the car's saved records into those lists, starts SearchTask to
 * read each button's candidate items from the local database, and builds the views. Body buttons,
 * popups and accordion lists move beans between candidate lists and the working lists, and edits
 * are followed by setLossCount, which rewrites every total. Negotiated totals are spread back over
 * items by SetFentanProcess, setFentan and fentanRemnant, and on confirmation checkInfo validates
 * the amounts before save rebuilds the car's records from the lists.
 */
package com.draberia.msurvey.txds;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.Dic;
import com.draberia.msurvey.data.SetLossAccInfo;
import com.draberia.msurvey.data.SetLossPartInfo;
import com.draberia.msurvey.data.SetLossRepairInfo;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.data.vehicle.Vehicle;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.quickaction.ActionItem;
import com.draberia.msurvey.quickaction.QuickAction;
import com.draberia.msurvey.setloss.SetLossCarPotoActivity;
import com.draberia.msurvey.txds.view.PopupHelper;
import com.draberia.msurvey.txds.view.SlidingUpPanelLayout;
import com.draberia.msurvey.txds.view.SwipeDismissListView;
import com.draberia.msurvey.util.UIHelper;
import com.draberia.msurvey.util.Util;
import com.draberia.msurvey.util.XMLHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 预算工具箱
 *
 * Screen that apportions negotiated prices across loss items by repair type, parts residual value
 * and the overall labour total.
 *
 * Editing screen for loss items. Six category buttons (main, wheel, glass, lamp, carpet,
 * whole-car) open a popup of selected and unselected repair items. mCheckModel chooses between
 * repair mode and part mode.
 *
 * Loss-assessment screen logic. Items are stored per button in repair. They are sorted by isAnd
 * into the tab lists, and totals are shown on each body-part button.
 *
 * Loss-assessment tool screen. It converts the car's repair, part and accessory records to and
 * from the RepairBean lists used on screen.
 *
 * Settlement screen for the graphic part picker. The button states for both panels and the two
 * BtnState groups are saved as one string of digits in mSetLossCar.colorState, and restored from
 * it.
 */
public class SetLossTool extends SetLossToolBase implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, View.OnLongClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Sliding panel that hosts the order view; its listener in initView rebuilds the order and
	 * tabs when it expands and repaints the body buttons when it collapses.
	 */
	private SlidingUpPanelLayout layout;
	/**
	 * Second row of tab titles above the candidate list; initTab2 recreates its adapter, column
	 * count and width whenever the levels in mBtnColor or mBtnColor_2 change.
	 */
	private GridView mGv_repair_tab2;
	/**
	 * Grid with the three fixed titles 工时, 零件 and 辅料; its click listener in initTab1 decides which
	 * of the three order containers is visible.
	 */
	private GridView mGv_part_tab1;
	/**
	 * Read for the display width when sizing tab columns, so it must be set in initView before
	 * initTab1, initTab2 or any MenuTitleAdapter is created.
	 */
	private WindowManager wm;


	/**
	 * 存储预估项目数据类bean的集合
	 */
	public static ArrayList<RepairBean> all_list_tab = new ArrayList<RepairBean>();
	// isAnd 为 2 的项目
	public ArrayList<RepairBean> other_list_tab;
	/**
	 * Adapter of the second tab row; initTab2 replaces it on every call and the row's click
	 * listener reads this field, so a click always focuses the current adapter.
	 */
	private MenuTitleAdapter titleAdapter2;
	/**
	 * 存储配件
	 */
	public static ArrayList<RepairBean> partShowList = new ArrayList<RepairBean>();

	/**
	 * 记录tab选中的position
	 */
	private int tab1Po, tab2Po;

	/**
	 * View ids behind the titles of the second tab row in the three labour tabs; index 0 holds 0
	 * for the "全部" title, and refreshTabData treats tab2Po 0 as every listed button.
	 */
	private ArrayList<Integer> id_list;

	/**
	 * Same as id_list but filled from mBtnColor_2 for the 零件 tab, and also walked by
	 * getSelPartPrice to load the parts of every marked button.
	 */
	private ArrayList<Integer> part_id_list;


	/**
	 * 记录是否是多选的状态
	 */
	// 是否为定损模式
	// 美损或工时的默认选择，计算按钮的颜色层级需要。
	/**
	 * True means repair mode, which uses mRepairList and the repair map. False means part mode,
	 * which uses mPartList and partQueryList.
	 */
	// 是否开启核对模式
	private boolean mCheckModel;
	//报价手风琴
	private LinearLayout mRepair_Order;
	//报价手风琴零件部分
	private LinearLayout mPart_Order;
	/**
	 * Container of accessory rows; updateAccOrder clears and refills it from mAccList.
	 */
	private LinearLayout mAcc_Order;

	/**
	 * Sets up the shared maps and lists and the listeners that initView later attaches, then
	 * either waits for a part price reply or goes straight to showItems. The listeners must exist
	 * before showItems calls initView, because initView hands them to the buttons.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demo);
		mSetLossCar = getLossCarInfo();
		// Read later by updateManHourData, which recomputes self-configured labour items from the
		// local database only when this extra is true.
		mGongRefreshFlag = getIntent().getBooleanExtra("gongRefreshFlag", false);
		mCheckModel = true;// 默认定损模式
		// Both maps are keyed by button view id; mBtnColor holds levels in repair mode and
		// mBtnColor_2 in part mode, and getBtnColor picks between them by mCheckModel.
		mBtnColor = new SparseArray<Integer>();
		mBtnColor_2 = new SparseArray<Integer>();
		// Placeholder until SearchTask replaces it with the per-button candidate lists in
		// onPostExecute; code reading it before then finds no entries.
		repair = new SparseArray<ArrayList<RepairBean>>();
		// SearchTask 为这 20 个按钮各查一组项目
		btnArray = new int[] { R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5,
				R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9, R.id.btn10, R.id.btn11,
				R.id.btn12, R.id.btn13, R.id.qdfbl, R.id.hdfbl, R.id.btn_zhu,
				R.id.btn_lun, R.id.btn_boli, R.id.btn_deng, R.id.btn_ditan };
		// gsState serves repair mode and hjState part mode; each keeps an on or off value for the
		// five extra buttons and the whole-car paint toggle.
		gsState = new BtnState();
		hjState = new BtnState();
		// These lists are cleared or filled by the popup and tab code without null checks, so they
		// have to exist before any click can arrive.
		listSel = new ArrayList<RepairBean>();
		listUnsel = new ArrayList<RepairBean>();
		mPop_Main_List = new ArrayList<RepairBean>();
		mPop_Main_And_List = new ArrayList<RepairBean>();
		id_list = new ArrayList<Integer>();
		part_id_list = new ArrayList<Integer>();
		other_list_tab = new ArrayList<RepairBean>();
		// The field is declared null further down, so it must be created here before getManhour
		// clears and fills it.
		other_list_tab_other = new ArrayList<RepairBean>();
		// 柱、轮、玻、灯、低碳：定损模式直接弹出项目，换件模式先查零件及参考价
		mBtnListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In part mode the popup cannot open yet: getPartFromDB loads the parts for the
				// button's code, and the popup is opened from the reply handler of
				// requestPartPriceRef.
				if (mCheckModel)
					showPop(v, true);
				else
					getPartFromDB(1, getBwbmById(v.getId()), v);
			}
		};
		// 预算书框的总计按钮：把勾选类别的协商金额分摊到各项目
		mFenTanListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each ticked category is spread only over the labour items of that type, using
				// the text the user left in the matching field.
				if (is_selected_banjin)
					SetFentan(mEdt_setloss_banjin_count.getText().toString(), "钣金");
				if (is_selected_penqi)
					SetFentan(mEdt_setloss_penqi_count.getText().toString(), "喷漆");
				if (is_selected_chaizhuang)
					SetFentan(edt_setloss_chaizhuang_count.getText().toString(), "拆装");
				if (is_selected_other)
					SetFentan(edt_setloss_other_count.getText().toString(), "other");
				// The whole-labour split runs after the category splits and rewrites the shown
				// value of every labour item; ticking its box on the main screen unticks the four
				// category boxes, so normally only one of the two paths runs.
				if (is_selected_gszj)
					setFentan(UIHelper.getDouble(mTv_setloss_count.getText().toString()));
				// The residual box has no listener of its own; its checked state is read directly
				// here.
				if (mCBox_setloss_canzhi.isChecked())
					fentanRemnant(UIHelper.getDouble(edt_setloss_canzhi.getText().toString()));
				// The order rows are rebuilt first so they show the new shown values, then
				// setLossCount refreshes every total field from the lists.
				updateOrder();
				setLossCount();
			}
		};
		mOk = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		};
		// Runs before anything copies mSetLossCar.repairList into beans, so initOrderData later
		// sees the recomputed hours and fees.
		updateManHourData();
		// When stored parts exist, setup is deferred: requestPartPrice calls showItems from both
		// its reply and its error handler, so the screen is built once either way.
		if (mSetLossCar.partList.size() > 0) {
			// 先取零件本地化价格，回复后再加载
			requestPartPrice();
			return;
		}
		// 没有零件时无需询价，直接按回复中的顺序加载
		showItems();
	}

	/**
	 * 定损模式用工时按钮颜色，换件模式用零件按钮状态
	 */
	private SparseArray<Integer> getBtnColor() {
		return mCheckModel ? mBtnColor : mBtnColor_2;
	}

	/**
	 * Fills mRepair_Order_Other with one row per candidate bean, leaving out beans already in the
	 * working list. For labour tabs a bean counts as present when name and type match an item of
	 * mRepairList; for the 零件 tab the original part code must match as well, checked against
	 * mPartList. Each row's up button moves the bean into the order and rebuilds the tabs.
	 */
	private void addTabData(final ArrayList<RepairBean> tabList,
			boolean isRepariItem) {

		for (final RepairBean bean : tabList) {
			View item_and = View.inflate(SetLossTool.this,
					R.layout.popup_repair_main_item, null);
			TextView mItem_repair = (TextView) item_and
					.findViewById(R.id.tv_main_item_name);
			mItem_repair.setTextColor(Color.WHITE);
			mItem_repair.setText(bean.name);

			TextView tvType = (TextView) item_and
					.findViewById(R.id.tv_main_repair_type);
			tvType.setTextColor(Color.WHITE);
			// Type "" marks a part and "1" an accessory, as in getLossMoney, so those rows show no
			// repair-type label.
			if (bean.type.equals("") || bean.type.equals("1"))
				tvType.setVisibility(View.GONE);
			else
				tvType.setText(bean.type);

			TextView mTv_main_item_money = (TextView) item_and
					.findViewById(R.id.tv_main_item_money);
			mTv_main_item_money.setTextColor(Color.WHITE);
			// Parts show their unit price from getShowMoney, while labour rows show the loss
			// amount from getLossMoney.
			if (bean.type.equals(""))
				mTv_main_item_money.setText(getShowMoney(bean) + "");
			else
				mTv_main_item_money.setText(getLossMoney(bean) + "");

			// Only part rows carry a remark line.
			if (bean.type.equals("")) {
				TextView tvRemark = (TextView) item_and
						.findViewById(R.id.item_bz);
				tvRemark.setTextColor(Color.WHITE);
				tvRemark.setVisibility(View.VISIBLE);
				tvRemark.setText(bean.remark);
			}
			Button mBtn_up = (Button) item_and
					.findViewById(R.id.btn_main_item_up);
			mBtn_up.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tab position 3 is the 零件 title, so the bean goes to the part list; every
					// other tab feeds the labour list.
					if (3 == tab1Po)
						mPartList.add(bean);
					else
						mRepairList.add(bean);
					// initTab2 ends in refreshTabData, and because the bean is now in the working
					// list the duplicate check drops its row from the candidates.
					updateOrder();
					initTab2();
					setLossCount();
				}
			});

			// Rows are inflated for every bean but attached only when no matching item is already
			// in the order.
			boolean mAddFlag = true;
			if (isRepariItem) {
				for (RepairBean bean2 : mRepairList) {
					if (bean2.name.equals(bean.name)
							&& bean2.type.equals(bean.type)) {
						mAddFlag = false;
						break;
					}
				}
			} else {
				for (RepairBean bean2 : mPartList) {
					if (bean2.name.equals(bean.name)
							&& bean2.type.equals(bean.type)
							&& bean2.orginalPartCode.equals(bean.orginalPartCode)) {
						mAddFlag = false;
						break;
					}
				}
			}

			if (mAddFlag)
				mRepair_Order_Other.addView(item_and);

		}
	}

	/**
	 * Redraws the candidate rows for the current pair of tabs. tab1Po picks the source: 0
	 * all_list_tab (isAnd 1), 1 other_list_tab (isAnd 2), 2 other_list_tab_other (isAnd 3) and 3
	 * partShowList. tab2Po 0 keeps beans whose part code belongs to any button listed in id_list;
	 * any other tab2Po is a button view id and keeps only that button's beans, compared through
	 * getBwbmById.
	 */
	private void refreshTabData() {
		mRepair_Order_Other.removeAllViews();
		// tab1Po indexes the titles set in initView: 常用工时, 备选工时, 其他工时 and 零件.
		if (tab1Po == 0) {// tab1 选择的是工时
			if (tab2Po == 0) {// 显示全部
				ArrayList<RepairBean> temp_list = new ArrayList<RepairBean>();
				for (RepairBean bean : all_list_tab) {
					// A bean is added once for each listed button whose code equals its part code.
					for (Integer id : id_list) {
						int part = Integer.parseInt(getBwbmById(id));
						if (part == bean.part)
							temp_list.add(bean);
					}
				}
				addTabData(temp_list, true);
			} else {// 显示某一种动态分类
				ArrayList<RepairBean> temp_list = new ArrayList<RepairBean>();
				for (RepairBean bean : all_list_tab) {
					int part = Integer.parseInt(getBwbmById(tab2Po));
					if (bean.part == part)
						temp_list.add(bean);
				}
				addTabData(temp_list, true);

			}
		} else if (tab1Po == 1) {// tab1 选择的是零件
			if (tab2Po == 0) {// 显示全部
				ArrayList<RepairBean> temp_list = new ArrayList<RepairBean>();
				for (RepairBean bean : other_list_tab) {
					for (Integer id : id_list) {
						int part = Integer.parseInt(getBwbmById(id));
						if (part == bean.part)
							temp_list.add(bean);
					}
				}
				addTabData(temp_list, true);
			} else {// 显示某一种动态分类
				ArrayList<RepairBean> temp_list = new ArrayList<RepairBean>();
				for (RepairBean bean : other_list_tab) {
					int part = Integer.parseInt(getBwbmById(tab2Po));
					if (bean.part == part)
						temp_list.add(bean);
				}
				addTabData(temp_list, true);
			}
		} else if (tab1Po == 2) {// tab1 选择的是辅料
			if (tab2Po == 0) {// 显示全部

				ArrayList<RepairBean> temp_list = new ArrayList<RepairBean>();
				for (RepairBean bean : other_list_tab_other) {
					for (Integer id : id_list) {
						int part = Integer.parseInt(getBwbmById(id));
						if (part == bean.part)
							temp_list.add(bean);
					}
				}
				addTabData(temp_list, true);
			} else {// 显示某一种动态分类
				ArrayList<RepairBean> temp_list = new ArrayList<RepairBean>();
				for (RepairBean bean : other_list_tab_other) {
					int part = Integer.parseInt(getBwbmById(tab2Po));
					if (bean.part == part)
						temp_list.add(bean);
				}
				addTabData(temp_list, true);
			}
		} else if (tab1Po == 3) {
			// The 零件 tab checks candidates against mPartList, so addTabData gets false here.
			if (tab2Po == 0) {
				// partShowList is already built only from the marked part buttons by
				// getSelPartPrice, so "全部" shows all of it without filtering.
				addTabData(partShowList, false);
			} else {
				ArrayList<RepairBean> temp_list = new ArrayList<RepairBean>();
				for (RepairBean bean : partShowList) {
					int part = Integer.parseInt(getBwbmById(tab2Po));
					if (bean.part == part)
						temp_list.add(bean);
				}
				addTabData(temp_list, false);
			}
		}
	}

	/**
	 * 更新第二个tab  工时 项目
	 */
	private void initTab2() {
		// Both id lists and their titles are rebuilt from the current levels each time, with 0 and
		// "全部" always first.
		id_list.clear();
		part_id_list.clear();
		int size = mBtnColor.size();
		int part_size = mBtnColor_2.size();
		ArrayList<String> title_list = new ArrayList<String>();
		ArrayList<String> part_title_list = new ArrayList<String>();
		title_list.add("全部");
		part_title_list.add("全部");
		id_list.add(0);
		part_id_list.add(0);
		for (int i = 0; i < size; i++) {
			int key = mBtnColor.keyAt(i);
			Integer level = mBtnColor.get(key);
			// Only buttons with a positive level get a title, so a button cleared to 0 by a long
			// click or by updateBtnView drops out of the row.
			if (level > 0 || 6 == level) {

				String title = getTitleById(key);
				title_list.add(title);
				id_list.add(key);
			}
		}

		for (int i = 0; i < part_size; i++) {
			int part_key = mBtnColor_2.keyAt(i);
			Integer part_level = mBtnColor_2.get(part_key);
			if (part_level > 0 || 6 == part_level) {

				String part_title = getTitleById(part_key);
				part_title_list.add(part_title);
				part_id_list.add(part_key);
			}
		}
		// The 零件 tab takes its titles from the part-mode map; every other tab uses the repair-mode
		// map.
		if (tab1Po == 3) {
			mGv_repair_tab2.setNumColumns(part_title_list.size());
			int width;
			// Up to two titles share the screen width; more titles get a third of the width each
			// and the grid grows past the screen inside mHsv_tab2. On a 1080 pixel display five
			// titles give 360 pixel columns and an 1800 pixel grid, while two titles give 540
			// pixel columns.
			if (part_title_list.size() > 2)
				width = wm.getDefaultDisplay().getWidth() / 3;
			else
				width = wm.getDefaultDisplay().getWidth()
						/ part_title_list.size();
			ViewGroup.LayoutParams params = mGv_repair_tab2.getLayoutParams();
			params.width = part_title_list.size() * width;
			mGv_repair_tab2.setStretchMode(GridView.NO_STRETCH);
			mGv_repair_tab2.setColumnWidth(width);
			mGv_repair_tab2.setLayoutParams(params);
			titleAdapter2 = new MenuTitleAdapter(SetLossTool.this,
					part_title_list.toArray(new String[part_title_list.size()]),
					16, 0xFF222222, 0xFFCCCCCC, Color.WHITE, 2);
		} else {
			mGv_repair_tab2.setNumColumns(title_list.size());
			int width;
			if (title_list.size() > 2)
				width = wm.getDefaultDisplay().getWidth() / 3;
			else
				width = wm.getDefaultDisplay().getWidth() / title_list.size();
			ViewGroup.LayoutParams params = mGv_repair_tab2.getLayoutParams();
			params.width = title_list.size() * width;
			mGv_repair_tab2.setStretchMode(GridView.NO_STRETCH);
			mGv_repair_tab2.setColumnWidth(width);
			mGv_repair_tab2.setLayoutParams(params);
			titleAdapter2 = new MenuTitleAdapter(SetLossTool.this,
					title_list.toArray(new String[title_list.size()]), 16,
					0xFF222222, 0xFFCCCCCC, Color.WHITE, 2);
		}

		// Every rebuild returns the row to "全部", so refreshTabData at the end lists every marked
		// button.
		mGv_repair_tab2.setSelection(0);
		titleAdapter2.SetFocus(0);
		tab2Po = 0;
		mGv_repair_tab2.setAdapter(titleAdapter2);
		mGv_repair_tab2.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGv_repair_tab2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				mGv_repair_tab2.setSelection(arg2);
				titleAdapter2.SetFocus(arg2);
				// Positions in the labour tabs map through id_list and in the 零件 tab through
				// part_id_list, so tab2Po always holds a view id or 0.
				if (tab1Po != 3)
					tab2Po = id_list.get(arg2);
				else
					tab2Po = part_id_list.get(arg2);

				refreshTabData();

			}
		});
		refreshTabData();

	}

	private void initTab1() {
		mGv_part_tab1 = (GridView) findViewById(R.id.gv_part_tab1);
		mGv_part_tab1.setNumColumns(3);
		int width = wm.getDefaultDisplay().getWidth();
		mGv_part_tab1.setStretchMode(GridView.NO_STRETCH);
		mGv_part_tab1.setColumnWidth(width / 3);
		final MenuTitleAdapter titleAdapter3 = new MenuTitleAdapter(
				SetLossTool.this, new String[] { "工时", "零件", "辅料" }, 16,
				0xFF222222, 0xFFCCCCCC, Color.WHITE, 0);
		// The first title starts focused; the visible container stays as mWhichOrderShow left it,
		// which is 0 at start.
		mGv_part_tab1.setSelection(0);
		titleAdapter3.SetFocus(0);
		mGv_part_tab1.setAdapter(titleAdapter3);
		mGv_part_tab1.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGv_part_tab1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				mGv_part_tab1.setSelection(arg2);
				titleAdapter3.SetFocus(arg2);

				if (arg2 == 0) {
					mRepair_Order.setVisibility(View.VISIBLE);
					mPart_Order.setVisibility(View.GONE);
					mAcc_Order.setVisibility(View.GONE);
				} else if (1 == arg2) {
					mRepair_Order.setVisibility(View.GONE);
					mPart_Order.setVisibility(View.VISIBLE);
					mAcc_Order.setVisibility(View.GONE);
				} else if (2 == arg2) {
					mRepair_Order.setVisibility(View.GONE);
					mPart_Order.setVisibility(View.GONE);
					mAcc_Order.setVisibility(View.VISIBLE);
				}

				// Remembered so the accordion header can reopen the same container after it was
				// collapsed.
				mWhichOrderShow = arg2;

			}
		});

	}

	/**
	 * Used by the whole-car paint toggle. With level 0 every body button still at 0 is raised to 1
	 * and its level-1 items are added through AutoAddSetLossOrder; with level 1, in repair mode,
	 * every button exactly at 1 is lowered to 0 and its items are removed. Buttons at higher
	 * levels are left as they are, and qdfbl and hdfbl are skipped in both directions.
	 */
	private void setAllGreen(int level) {
		int size = getBtnColor().size();
		for (int i = 0; i < size; i++) {
			int btnId = getBtnColor().keyAt(i);
			if (btnId != R.id.qdfbl && btnId != R.id.hdfbl) {
				Integer integer = getBtnColor().get(btnId);
				if (integer == 0 && level == 0) {
					setBtnBackgroundGreen(findViewById(btnId), btnId);
					getBtnColor().put(btnId, 1);
					AutoAddSetLossOrder(findViewById(btnId), btnId);
				} else if (1 == integer && mCheckModel && 1 == level) {
					setBtnBackground(findViewById(btnId), btnId);
					getBtnColor().put(btnId, 0);
					clearRepairList(btnId);
				}
			}
		}

	}


    /**
     * 车身件分类菜单标题
     */
    private MenuTitleAdapter titleAdapter;
    private Button mBtn_setloss_all;//预算书框的总计按钮
    private CheckBox mCBox_setloss_banjin;//预算书框的钞板金
    private CheckBox mCBox_setloss_penqi;//预算书框的钞喷漆
    private CheckBox mCBox_setloss_chaizhuang;//预算书框的钞拆装
    private CheckBox mCBox_setloss_other;//预算书框的钞其他
    private CheckBox mCBox_setloss_gszj;//预算书框的钞钣喷拆其他入框
    private CheckBox mCBox_setloss_canzhi;//预算书框的钞残值

    /**
     * These four fields show the per-type labour totals from getCount; focusing one ticks the
     * matching category box unless the whole-labour box is ticked.
     */
    private EditText mEdt_setloss_banjin_count;
    private EditText mEdt_setloss_penqi_count;
    private EditText edt_setloss_chaizhuang_count;
    private EditText edt_setloss_other_count;

    private boolean show_p;//手风琴是否扩展开
    /**
     * True while the candidate accordion (tab rows and mRepair_Order_Other) is open; it starts
     * closed.
     */
    private boolean show_o;
    /**
     * Drives the totals block layout_money_all through the third accordion header.
     */
    private boolean show_m;//手风琴是否扩展开
    private LinearLayout mRepair_Order_Other;//报价手风琴


    /**
     * save copies it into mSetLossCar and initOrderData reads it back, so the toggle state
     * survives reopening the screen.
     */
    public String quancheqiFlag;// 全车漆标志 0非全车漆  1全车漆

	/******************** 主界面控件 *******************/
    private Button btn_lun;
    private Button btn_boli;
    private Button btn_deng;
    private Button btn_ditan;
    private Button btn_zhu;

    private LinearLayout ll_huanjian;
    /**
     * Shows the part total getCount("huanjian"); setLossCount writes the same value into
     * edt_setloss_part.
     */
    private TextView tv_huanjian;

    /**
     * Residual value input; setLossCount overwrites it with the sum of part remnants, so a typed
     * value lasts only until the next recalculation.
     */
    private EditText edt_setloss_canzhi;


    /**
     * The first row of the candidate accordion; its four titles drive tab1Po.
     */
    private GridView mGv_repair_tab1;

    /**
     * Shown and hidden together with mTv_line2 and the candidate list by the second accordion
     * header.
     */
    private HorizontalScrollView mHsv_tab2;
    private TextView mTv_line2;

    /**
     * Whole-labour total; setLossCount writes getCount("gongshi") here and into et_gongshi.
     */
    private EditText mTv_setloss_count;


    /**
     * Created in onCreate before showItems runs initView, which attaches them to buttons; the
     * order of those two steps matters.
     */
    private View.OnClickListener mBtnListener;
    private View.OnClickListener mFenTanListener;
    private View.OnClickListener mOk;


	/**
	 * 记录正在显示的工单
	 */
    private int mWhichOrderShow;//展开时显示哪一部分：0 mRepair_Order，1 mPart_Order，2 mAcc_Order
    /**
     * The accessory, part, residual and grand totals each appear in two views, one in the money
     * block and one outside it, and setLossCount keeps both in step.
     */
    private EditText edt_setloss_acc;
    private TextView et_canzhi;
    private TextView et_gongshi;
    private TextView et_fuliao;
    private ToggleButton btn_quancheqi;
    private TextView mName;
    private Button btn_ok;
    private Button btn_all_count;
    private TextView edt_setloss_count_all;
    private LinearLayout ll_canzhi;
    private LinearLayout ll_fuliao;
    private TextView edt_setloss_part;
    /**
     * The repair-mode radio; picking the accessory radio checks it again, which switches back to
     * repair mode.
     */
    RadioButton mCheck_single_radiobutton;

    /**
     * Looks up and wires every view of the screen. It runs from showItems after the working lists
     * are loaded, and its own order matters: wm is set before initTab1, mGv_repair_tab2 before
     * initTab2, and the check boxes are assigned before any focus or click can reach their
     * listeners.
     */
    private void initView() {

        Button btn_auto_acc_main = (Button)findViewById(R.id.btn_auto_acc_main);
        Button btn_auto_repair_main = (Button)findViewById(R.id.btn_auto_repair_main);

        // Both auto buttons open dialogs: one chooses a custom item type, the other edits and
        // spreads negotiated totals.
        btn_auto_acc_main.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showAutoSelectDialog();
            }
        });
        btn_auto_repair_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                showJineDlg();
            }
        });

        RadioGroup     mCheck_repair_radiogroup     = (RadioGroup)      findViewById(R.id.check_repair_radiogroup);
        mCheck_single_radiobutton     = (RadioButton)      findViewById(R.id.check_single_radiobutton);
        // Checked before the group listener is registered, so this does not fire onCheckedChanged.
        mCheck_single_radiobutton.setChecked(true);
        RadioButton check_multiple_radiobutton     = (RadioButton)      findViewById(R.id.check_multiple_radiobutton);
        mCheck_repair_radiogroup.setOnCheckedChangeListener(this);

        mName = (TextView) findViewById(R.id.name);

        // The five extra buttons use mBtnListener instead of this, so they open a list popup
        // rather than going through the level logic in onClick.
        findViewById(R.id.btn_lun).setOnClickListener(mBtnListener);
        findViewById(R.id.btn_boli).setOnClickListener(mBtnListener);
        findViewById(R.id.btn_deng).setOnClickListener(mBtnListener);
        findViewById(R.id.btn_ditan).setOnClickListener(mBtnListener);
        findViewById(R.id.btn_zhu).setOnClickListener(mBtnListener);

        btn_quancheqi = (ToggleButton) findViewById(R.id.btn_quancheqi);
        btn_quancheqi
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // The whole-car paint toggle acts only in repair mode.
                        if (mCheckModel) {// 选中状态为定损模式
                            if (isChecked) {
                                quancheqiFlag = "1";

                                changeBtnColor(buttonView, R.drawable.btn_new_sel);
                                setBtnState(buttonView, true, 1);

                                // Turning it on raises all blank body buttons to level 1 and adds
                                // their items; turning it off drops every level-1 button back to 0
                                // and removes their items.
                                setAllGreen(0);
                            } else {
                                quancheqiFlag = "0";

                                changeBtnColor(buttonView, R.drawable.btn_new_nor);
                                setBtnState(buttonView, true, 0);

                                setAllGreen(1);
                            }
                            // Repaints the fifteen body buttons with their labour totals after
                            // items were added or removed.
                            updatePartView(true);

                            setLossCount();

                        } else {
                            btn_quancheqi.setChecked(!isChecked);
                            showToast("换件模式下不可点击！",0);
                        }
                    }
                });

        ll_canzhi = (LinearLayout) findViewById(R.id.ll_canzhi);
        et_canzhi = (TextView) findViewById(R.id.et_canzhi);
        ll_huanjian = (LinearLayout) findViewById(R.id.ll_huanjian);
        tv_huanjian = (TextView) findViewById(R.id.tv_huanjian);
        et_gongshi = (TextView) findViewById(R.id.et_gongshi);
        ll_fuliao = (LinearLayout) findViewById(R.id.ll_fuliao);
        et_fuliao = (TextView) findViewById(R.id.et_fuliao);
        edt_setloss_acc = (EditText) findViewById(R.id.edt_setloss_acc);
        btn_all_count = (Button) findViewById(R.id.btn_all_count);
        edt_setloss_count_all = (TextView) findViewById(R.id.edt_setloss_count_all);
        btn_ok = (Button) findViewById(R.id.btn_ok);

        btn_ok.setOnClickListener(mOk);

        // Needed by initTab1 right below and by every MenuTitleAdapter.
        wm = (WindowManager) getSystemService(WINDOW_SERVICE);

        mRepair_Order = (LinearLayout) findViewById(R.id.ll_repair_order);
        //创建显示配件
        mPart_Order = (LinearLayout) findViewById(R.id.ll_repair_order_part);
        //创建显示其他费用
        mAcc_Order = (LinearLayout) findViewById(R.id.ll_repair_order_acc);

        initTab1();

        //零件部分
        edt_setloss_part = (TextView) findViewById(R.id.edt_setloss_part);
        // Focusing the labour total ticks the whole-labour box, which in turn unticks and locks
        // the four category boxes through onCheckedChanged.
        mTv_setloss_count = (EditText) findViewById(R.id.edt_setloss_count);
        check_Num(mTv_setloss_count);
        mTv_setloss_count.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mCBox_setloss_gszj.setChecked(true);
                }
            }
        });

        //配件部分
        mEdt_setloss_banjin_count = (EditText) findViewById(R.id.edt_setloss_banjin_count);
        // check_Num is applied to every amount field, here and in showJineDlg.
        check_Num(mEdt_setloss_banjin_count);
        // The check boxes are assigned further down; this listener only reads them when focus
        // changes, after initView has finished.
        mEdt_setloss_banjin_count.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!is_selected_gszj) {
                        mCBox_setloss_banjin.setChecked(true);//将钣金复选框选中
                    }
                }
            }
        });
        mEdt_setloss_penqi_count = (EditText) findViewById(R.id.edt_setloss_penqi_count);
        check_Num(mEdt_setloss_penqi_count);
        mEdt_setloss_penqi_count.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!is_selected_gszj) {
                        mCBox_setloss_penqi.setChecked(true);//将喷漆复选框选中
                    }
                }
            }
        });
        edt_setloss_chaizhuang_count = (EditText) findViewById(R.id.edt_setloss_chaizhuang_count);
        check_Num(edt_setloss_chaizhuang_count);
        edt_setloss_chaizhuang_count.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!is_selected_gszj) {
                        mCBox_setloss_chaizhuang.setChecked(true);//将拆装复选框选中
                    }
                }
            }
        });
        edt_setloss_other_count = (EditText) findViewById(R.id.edt_setloss_other_count);
        check_Num(edt_setloss_other_count);
        edt_setloss_other_count.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!is_selected_gszj) {
                        mCBox_setloss_other.setChecked(true);//将其他复选框选中
                    }
                }
            }
        });

        edt_setloss_canzhi = (EditText) findViewById(R.id.edt_setloss_canzhi);
        check_Num(edt_setloss_canzhi);
        edt_setloss_canzhi.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                if (hasFocus) {
                    mCBox_setloss_canzhi.setChecked(true);//将残值复选框选中
                }
            }
        });


        //预算书框的总计按钮
        mBtn_setloss_all = (Button) findViewById(R.id.btn_setloss_all);
        // The total button applies every ticked split through mFenTanListener.
        mBtn_setloss_all.setOnClickListener(mFenTanListener);


        //预算书框的钞相关复选框
        mCBox_setloss_banjin = (CheckBox) findViewById(R.id.cbox_setloss_banjin);//加载钣金
        mCBox_setloss_penqi = (CheckBox) findViewById(R.id.cbox_setloss_penqi);//加载喷漆
        mCBox_setloss_chaizhuang = (CheckBox) findViewById(R.id.cbox_setloss_chaizhuang);//加载拆装
        mCBox_setloss_other = (CheckBox) findViewById(R.id.cbox_setloss_other);//加载其他
        mCBox_setloss_gszj = (CheckBox) findViewById(R.id.cbox_setloss_gszj);
        mCBox_setloss_canzhi = (CheckBox) findViewById(R.id.cbox_setloss_canzhi);//加载残值

        //设置监听事件
        mCBox_setloss_banjin.setOnCheckedChangeListener(this);
        // Five boxes report to this activity's onCheckedChanged; the residual box has no listener
        // and is read directly where needed.
        mCBox_setloss_penqi.setOnCheckedChangeListener(this);
        mCBox_setloss_chaizhuang.setOnCheckedChangeListener(this);
        mCBox_setloss_other.setOnCheckedChangeListener(this);
        mCBox_setloss_gszj.setOnCheckedChangeListener(this);

        //报价手风琴零件部分
        LinearLayout mPayInfoTxt = (LinearLayout) findViewById(R.id.pay_info_txt);
        final ImageView mExpand_image = (ImageView) findViewById(R.id.pay_info_expand_image);

        // Toggles the order accordion. Closing hides all three containers and the three-tab row;
        // opening shows the row and only the container last chosen there.
        mPayInfoTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (show_p) {//当前展开
                    mRepair_Order.setVisibility(View.GONE);
                    mPart_Order.setVisibility(View.GONE);
                    mAcc_Order.setVisibility(View.GONE);

                    mGv_part_tab1.setVisibility(View.GONE);
                    mExpand_image.setImageDrawable(getResources().getDrawable(R.drawable.expand_groupleft));
                    show_p = false;
                } else {//当前不展开
                    mGv_part_tab1.setVisibility(View.VISIBLE);
                    if (0 == mWhichOrderShow) {
                        mRepair_Order.setVisibility(View.VISIBLE);
                    } else if (1 == mWhichOrderShow) {
                        mPart_Order.setVisibility(View.VISIBLE);
                    } else if (2 == mWhichOrderShow) {
                        mAcc_Order.setVisibility(View.VISIBLE);
                    }

                    mExpand_image.setImageDrawable(getResources().getDrawable(R.drawable.expand_groupdown));
                    show_p = true;
                }


            }
        });

        LinearLayout mPayInfoTxt3 = (LinearLayout) findViewById(R.id.pay_info_txt3);
        final View layout_money_all = findViewById(R.id.layout_money_all);
        final ImageView mExpand_image3 = (ImageView) findViewById(R.id.pay_info_expand_image3);

        // Toggles the money block that holds the totals.
        mPayInfoTxt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (show_m) {//当前展开
                    mExpand_image3.setImageDrawable(getResources().getDrawable(R.drawable.expand_groupleft));
                    layout_money_all.setVisibility(View.GONE);
                    show_m = false;
                } else {//当前不展开
                    mExpand_image3.setImageDrawable(getResources().getDrawable(R.drawable.expand_groupdown));
                    layout_money_all.setVisibility(View.VISIBLE);
                    show_m = true;
                }
            }
        });


        mRepair_Order_Other = (LinearLayout) findViewById(R.id.ll_repair_order_other);
        LinearLayout mPayInfoTxt2 = (LinearLayout) findViewById(R.id.pay_info_txt2);
        final ImageView mExpand_image2 = (ImageView) findViewById(R.id.pay_info_expand_image2);

        // Toggles the candidate accordion, its two tab rows and the divider together.
        mPayInfoTxt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (show_o) {//当前展开
                    mRepair_Order_Other.setVisibility(View.GONE);
                    mGv_repair_tab1.setVisibility(View.GONE);
                    mHsv_tab2.setVisibility(View.GONE);
                    mTv_line2.setVisibility(View.GONE);

                    mExpand_image2.setImageDrawable(getResources().getDrawable(R.drawable.expand_groupleft));
                    show_o = false;
                } else {//当前不展开

                    mRepair_Order_Other.setVisibility(View.VISIBLE);
                    mGv_repair_tab1.setVisibility(View.VISIBLE);
                    mHsv_tab2.setVisibility(View.VISIBLE);
                    mTv_line2.setVisibility(View.VISIBLE);

                    mExpand_image2.setImageDrawable(getResources().getDrawable(R.drawable.expand_groupdown));
                    show_o = true;
                }

            }
        });

        mGv_repair_tab1 = (GridView) findViewById(R.id.gv_repair_tab1);
        mHsv_tab2 = (HorizontalScrollView) findViewById(R.id.hsv_tab2);
        mTv_line2 = (TextView) findViewById(R.id.tv_line);
        mGv_repair_tab2 = (GridView) findViewById(R.id.gv_repair_tab2);
        // Four titles map to tab1Po 0 to 3; the last argument 1 makes MenuTitleAdapter use
        // quarter-width columns when more than three titles are given.
        titleAdapter = new MenuTitleAdapter(
                SetLossTool.this,
                new String[]{"常用工时", "备选工时", "其他工时", "零件"
                }, 16,
                0xFF222222, Color.LTGRAY,
                Color.WHITE,1);
        mGv_repair_tab1.setSelection(0);
        titleAdapter.SetFocus(0);
        tab1Po = 0;
        mGv_repair_tab1.setAdapter(titleAdapter);
        mGv_repair_tab1.setSelector(new ColorDrawable(Color.TRANSPARENT));//去掉选中效果
        // Changing the first row rebuilds the second row, since the 零件 tab lists part buttons
        // instead of labour buttons.
        mGv_repair_tab1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                mGv_repair_tab1.setSelection(arg2);
                titleAdapter.SetFocus(arg2);
                tab1Po = arg2;
                initTab2();
                refreshTabData();
            }
        });
        // Needs mGv_repair_tab2 and wm, which are assigned above.
        initTab2();

        /**下面的设置滑动菜单*/
        Button mBtn_toolbar = (Button) findViewById(R.id.btn_toolbar);
        // The toolbar confirm button shares mOk with btn_ok, so both open the same save dialog.
        mBtn_toolbar.setText("确定");
        mBtn_toolbar.setOnClickListener(mOk);
        Button mBtn_toolbar_back = (Button) findViewById(R.id.btn_toolbar_back);
        mBtn_toolbar_back.setText("退出");
        mBtn_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showSetlossDialog(SetLossTool.this);
            }
        });
        Button mBtn_toolbar_auto_add = (Button) findViewById(R.id.btn_toolbar_auto_add);
        mBtn_toolbar_auto_add.setText("自定义项目");
        mBtn_toolbar_auto_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAutoSelectDialog();
            }
        });


        layout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        layout.setShadowDrawable(getResources().getDrawable(
                R.drawable.above_shadow));
        // Anchor 0 leaves the panel only fully open or closed.
        layout.setAnchorPoint(0f);

        layout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {


            }

            @Override
            public void onPanelExpanded(View panel) {
                // Expanding rebuilds the order, refocuses the first header tab, resets the
                // checkboxes and recomputes the total. tab1Po follows the focus back to 0.
                updateOrder();
                mGv_repair_tab1.setSelection(0);
                titleAdapter.SetFocus(0);
                tab1Po = 0;
                initTab2();
                initCheckBox();
                setLossCount();
                mName.setText("图形定损");

                // getSelPartPrice walks part_id_list, which initTab2 has just rebuilt, so this
                // call has to come after it.
                getSelPartPrice();
            }

            // Collapsing repaints the extra buttons from gsState or hjState and the body buttons
            // from the working list of the current mode.
            @Override
            public void onPanelCollapsed(View panel) {


                updateBtnState(mCheckModel);//更新按钮状态
                updatePartView(mCheckModel);
                setLossCount();
                mName.setText("定损单");

            }

            @Override
            public void onPanelAnchored(View panel) {
            }
        });

        //常量键盘
        findViewById(R.id.btn1).setOnClickListener(this);
        // The fifteen body buttons use this activity for clicks, handled by onClick, and for long
        // clicks, handled by onLongClick.
        findViewById(R.id.btn2).setOnClickListener(this);
        findViewById(R.id.btn3).setOnClickListener(this);
        findViewById(R.id.btn4).setOnClickListener(this);
        findViewById(R.id.btn5).setOnClickListener(this);
        findViewById(R.id.btn6).setOnClickListener(this);
        findViewById(R.id.btn7).setOnClickListener(this);
        findViewById(R.id.btn8).setOnClickListener(this);
        findViewById(R.id.btn9).setOnClickListener(this);
        findViewById(R.id.btn10).setOnClickListener(this);
        findViewById(R.id.btn11).setOnClickListener(this);
        findViewById(R.id.btn12).setOnClickListener(this);
        findViewById(R.id.btn13).setOnClickListener(this);
        findViewById(R.id.qdfbl).setOnClickListener(this);
        findViewById(R.id.hdfbl).setOnClickListener(this);
        ((Button) findViewById(R.id.btn1)).setOnLongClickListener(this);
        ((Button) findViewById(R.id.btn2)).setOnLongClickListener(this);
        ((Button) findViewById(R.id.btn3)).setOnLongClickListener(this);
        ((Button) findViewById(R.id.btn4)).setOnLongClickListener(this);
        ((Button) findViewById(R.id.btn5)).setOnLongClickListener(this);
        ((Button) findViewById(R.id.btn6)).setOnLongClickListener(this);
        ((Button) findViewById(R.id.btn7)).setOnLongClickListener(this);
        ((Button) findViewById(R.id.btn8)).setOnLongClickListener(this);
        ((Button) findViewById(R.id.btn9)).setOnLongClickListener(this);
        ((Button) findViewById(R.id.btn10)).setOnLongClickListener(this);
        ((Button) findViewById(R.id.btn11)).setOnLongClickListener(this);
        ((Button) findViewById(R.id.btn12)).setOnLongClickListener(this);
        ((Button) findViewById(R.id.btn13)).setOnLongClickListener(this);
        ((Button) findViewById(R.id.qdfbl)).setOnLongClickListener(this);
        ((Button) findViewById(R.id.hdfbl)).setOnLongClickListener(this);
    }


	/**
	 * Static, so every instance shares it. In part mode showPop uses this object itself as the
	 * unselected list, so moving items in the popup changes it.
	 */
	// 查询配件参考价用的集合
	/**
	 * 	查询单个配件时返回结果
	 */
	//部位缓存
	public static ArrayList<RepairBean> partQueryList = new ArrayList<RepairBean>();
	/**
	 * The popup views below are reassigned by each popup, so changePopupAndIv and setAndVisibility
	 * always act on the popup opened last.
	 */
	private ImageView iv_popup_and;
	private TextView mTv_Line;
	private LinearLayout mText;
	private SwipeDismissListView layout_repair_and;
	private MyListAdapter mAdapter;
	private MyListAdapter mAdapter2;
	// 维修项目弹出框
	private PopupWindow window;
	/**
	 * True while the popup's candidate list is expanded; changePopupAndIv flips it along with the
	 * list's visibility.
	 */
	private boolean mPopFlag;
	// items already chosen for the current button
	private List<RepairBean> mPop_Main_List;
	// items that can still be added for the current button
	private List<RepairBean> mPop_Main_And_List;


	/**
	 * Prepares the popup of a body button. mPop_Main_List gets the button's items from the working
	 * list, and mPop_Main_And_List the remaining candidates: in repair mode the button's isAnd 2
	 * items from other_list_tab, in part mode the queried parts. Nothing happens while
	 * mShowPopWhen2 is false.
	 */
	private void showSingleData(View v, int id) {
		mPop_Main_List.clear();
		mPop_Main_And_List.clear();
		Integer colorInt = getBtnColor().get(id);

		if (mShowPopWhen2) {
			List<RepairBean> listTemp = new ArrayList<RepairBean>();
			if (mCheckModel) {
				// getRepairListById always returns a new list, so this branch always runs and
				// removing from it leaves other_list_tab untouched.
				if ((listTemp = getRepairListById(id, other_list_tab)) != null) {
					mPop_Main_List = getRepairListById(id, mRepairList);
					removeFromList(listTemp, mPop_Main_List);
					mPop_Main_And_List = listTemp;
				}
			} else {
				// partQueryList is the shared static list itself, so removeFromList here also
				// drops the selected parts from it.
				if ((listTemp = partQueryList) != null) {
					mPop_Main_List = getRepairListById(id, mPartList);
					removeFromList(listTemp, mPop_Main_List);
					mPop_Main_And_List = listTemp;
				}
			}
			showPop(v, id, true, true);
		}
	}

	/**
	 * Level of the popup's button when the popup opened; put back into the map when a candidate is
	 * moved up again, because removing items can reset the level through updateBtnView.
	 */
	public int colorFlag;

	/**
	 * Sums the money fields of the rows in mLayout and writes the total into mEdt_Count. Each
	 * money text must parse with Integer.parseInt, so rows holding 120 and 80 give "合计：200元".
	 */
	private void resetCount(LinearLayout mLayout, TextView mEdt_Count) {
		int num = 0;
		for (int i = 0; i < mLayout.getChildCount(); i++) {
			View view_sub = mLayout.getChildAt(i);
			EditText item_money = (EditText) view_sub
					.findViewById(R.id.item_money);
			String mNum = item_money.getText().toString();
			num += Integer.parseInt(mNum);
		}
		mEdt_Count.setText("合计：" + num + "元");
	}

	/**
	 * Opens the selected and candidate popup for a body button. In repair mode qdfbl and hdfbl
	 * skip the popup: their items replace the button's entries in the working list at once.
	 * Otherwise the upper list shows mPop_Main_List, the lower list mPop_Main_And_List, and
	 * swiping moves a bean between them and the working list of the current mode.
	 */
	@SuppressLint("NewApi")
	private void showPop(final View anchorView, final int id,
			boolean mShowFlag, final boolean isRepair) {
		// Only one popup is kept; a previous one is closed before this one replaces the field.
		if (window != null) {
			window.dismiss();
		}
		window = PopupHelper.newBasicPopupWindow(SetLossTool.this);
		if (mCheckModel && (id == R.id.qdfbl || id == R.id.hdfbl)) {
			// The button's current items are removed first, so adding mPop_Main_List back leaves
			// no duplicates.
			clearRepairList(id);
			mRepairList.addAll(mPop_Main_List);
			updateBtnView(anchorView, 0);
			window.dismiss();
			setLossCount();
		} else {
			if (mCheckModel) {
				window.setFocusable(true);
			} else {
				window.setFocusable(true);
			}

			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = layoutInflater.inflate(R.layout.popup, null);
			View title_up = layout.findViewById(R.id.title_up);
			View title_down = layout.findViewById(R.id.title_down);
			// title_up
			TextView mPop_name = (TextView) title_up
					.findViewById(R.id.tv_pop_type);

			// title_down
			TextView pop_price = (TextView) title_down
					.findViewById(R.id.tv_pop_type);

			// title_up
			TextView mPop_Type = (TextView) title_up
					.findViewById(R.id.tv_pop_name);

			TextView price_type = (TextView) title_down
					.findViewById(R.id.tv_pop_name);

			TextView mPop_Price = (TextView) title_up
					.findViewById(R.id.tv_pop_money);

			// title_down
			TextView pop_type = (TextView) title_down
					.findViewById(R.id.tv_pop_money);

			TextView tv_pop_mount = (TextView) title_up
					.findViewById(R.id.tv_popup_mount);

			TextView pop_mount = (TextView) title_down
					.findViewById(R.id.tv_popup_mount);

			TextView tv_pop_other = (TextView) title_up
					.findViewById(R.id.tv_popup_other);

			TextView pop_other_tv = (TextView) title_down
					.findViewById(R.id.tv_popup_other);

			TextView tv_pop_xiaoji = (TextView) title_up
					.findViewById(R.id.tv_popup_xiaoji);

			TextView pop_xiaoji = (TextView) title_down
					.findViewById(R.id.tv_popup_xiaoji);

			TextView tv_pop_bz = (TextView) title_up
					.findViewById(R.id.tv_popup_bz);

			TextView pop_bz = (TextView) title_down
					.findViewById(R.id.tv_popup_bz);

			// Repair mode shows type, name and money columns; part mode adds mount, other,
			// subtotal and remark columns.
			if (mCheckModel) {
				mPop_name.setVisibility(View.VISIBLE);
				mPop_Type.setVisibility(View.VISIBLE);
				mPop_Price.setVisibility(View.VISIBLE);
				pop_price.setVisibility(View.VISIBLE);
				price_type.setVisibility(View.VISIBLE);
				pop_type.setVisibility(View.VISIBLE);
			} else {
				mPop_Type.setVisibility(View.VISIBLE);
				mPop_Price.setVisibility(View.VISIBLE);
				tv_pop_mount.setVisibility(View.VISIBLE);
				tv_pop_other.setVisibility(View.VISIBLE);
				tv_pop_xiaoji.setVisibility(View.VISIBLE);
				price_type.setVisibility(View.VISIBLE);
				pop_type.setVisibility(View.VISIBLE);
				pop_bz.setVisibility(View.VISIBLE);
			}

			TextView mPop_Title = (TextView) layout
					.findViewById(android.R.id.text1);
			mPop_Title.setText(getTitleById(id)
					+ "(已选项目)");

			layout.setTag(id);

			mTv_Line = (TextView) layout.findViewById(R.id.tv_line);
			mText = (LinearLayout) layout.findViewById(android.R.id.text2);
			iv_popup_and = (ImageView) layout.findViewById(R.id.iv_popup_and);
			layout_repair_and = (SwipeDismissListView) layout
					.findViewById(R.id.layout_repair_and);
			mText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changePopupAndIv();
				}
			});
			final TextView mEdt_Count = (TextView) layout
					.findViewById(R.id.tv_count);
			mEdt_Count.setEnabled(false);
			mEdt_Count.setFocusable(false);

			View mBtn_save = layout.findViewById(R.id.btn_repair_ok);

			// The save button only recomputes totals and closes; the working list was already
			// changed by each swipe.
			mBtn_save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setLossCount();
					window.dismiss();
				}
			});

			window.setContentView(layout);
			int mWidth = getWindowManager().getDefaultDisplay().getWidth();
			int mHeight = getWindowManager().getDefaultDisplay().getHeight();
			// Sized to 90 percent of the screen width and 70 percent of its height, for example
			// 972 by 1344 on a 1080 by 1920 display.
			window.setWidth(mWidth * 9 / 10);
			window.setHeight(mHeight * 7 / 10);

			// showSingleData always passes true, so the lists below are always built.
			if (mShowFlag) {
				colorFlag = getBtnColor().get(id);
				// Swiping an upper row takes the bean out of the order and offers it again as a
				// candidate.
				final SwipeDismissListView mSdListView = (SwipeDismissListView) layout
						.findViewById(R.id.layout_repair);
				mAdapter = new MyListAdapter(this, mPop_Main_List, anchorView,
						mEdt_Count, true);
				mSdListView
						.setOnDismissCallback(new SwipeDismissListView.OnDismissCallback() {
							@Override
							public void onDismiss(int dismissPosition) {
								try {
									RepairBean beanTemp = mPop_Main_List
											.get(dismissPosition);
									// The bean's edited values are reset before it returns to the
									// candidates, so a later re-add starts from database values.
									beanTemp.reset();
									mPop_Main_List.remove(dismissPosition);
									// The level is saved into colorFlag before updateBtnView,
									// which sets it to 0 once the button has no items left; the
									// lower list's swipe puts the saved level back.
									if (mCheckModel) {
										mRepairList.remove(beanTemp);
										colorFlag = getBtnColor().get(id);
										updateBtnView(anchorView, 0);
									} else {
										mPartList.remove(beanTemp);
										updateBtnView(anchorView, 1);
									}
									setLossCount();
									mAdapter.notifyDataSetChanged();
									mPop_Main_And_List.add(beanTemp);
									mAdapter2.notifyDataSetChanged();
									mEdt_Count.setText(mAdapter.getListCount()
											+ "");
								} catch (Exception e) {
								}
							}
						});
				mSdListView.setAdapter(mAdapter);

				// The candidate header is shown, but its list starts collapsed with mPopFlag
				// false.
				setAndVisibility(View.VISIBLE);
				mPopFlag = false;
				layout_repair_and = (SwipeDismissListView) layout
						.findViewById(R.id.layout_repair_and);
				layout_repair_and.setVisibility(View.GONE);
				mAdapter2 = new MyListAdapter(this, mPop_Main_And_List,
						anchorView, mEdt_Count, false);
				// Swiping a candidate adds it to the order; repair mode restores colorFlag and
				// recolours through changeBtnC, part mode marks the button level 4 with a black
				// background.
				layout_repair_and
						.setOnDismissCallback(new SwipeDismissListView.OnDismissCallback() {
							@Override
							public void onDismiss(int dismissPosition) {
								try {
									RepairBean beanTemp = mPop_Main_And_List
											.get(dismissPosition);
									mPop_Main_And_List.remove(dismissPosition);
									if (mCheckModel) {
										mRepairList.add(beanTemp);
										getBtnColor().put(id, colorFlag);
										changeBtnC(anchorView, id,
												getBtnColor(), mCheckModel);
										updateBtnView(anchorView, 0);
									} else {
										mPartList.add(beanTemp);
										updateBtnView(anchorView, 1);
										setBtnBackgroundBlack(anchorView, id);
										getBtnColor().put(id, 4);
									}
									setLossCount();
									mAdapter2.notifyDataSetChanged();
									mPop_Main_List.add(beanTemp);
									mAdapter.notifyDataSetChanged();
									mEdt_Count.setText(mAdapter.getListCount()
											+ "");

									// When no candidates remain the lower list is collapsed.
									if (mPop_Main_And_List.size() == 0) {
										mPopFlag = true;
										changePopupAndIv();

									}
								} catch (Exception e) {
								}
							}
						});

				layout_repair_and.setAdapter(mAdapter2);
				mEdt_Count.setText(mAdapter.getListCount() + "");

				// With nothing selected but candidates available, the candidate list opens at
				// once.
				if (mAdapter.getCount() == 0 && mAdapter2.getCount() != 0) {
					mPopFlag = false;
					changePopupAndIv();
				}

				int totalHeight = getWindowManager().getDefaultDisplay()
						.getHeight();
				int totalWidth = getWindowManager().getDefaultDisplay()
						.getWidth();
				layout.setMinimumWidth(totalWidth);
				int[] edtLocation = new int[2];
				anchorView.getLocationOnScreen(edtLocation);
				// Buttons in the upper half of the screen get the popup centred horizontally;
				// lower buttons use the quick-action placement of PopupHelper.
				if (edtLocation[1] < totalHeight / 2.0) {
					window.setWindowLayoutMode(0, 0);
					window.setAnimationStyle(R.style.Animations_PopDownMenuRight);
					window.showAtLocation(anchorView, Gravity.CENTER_HORIZONTAL, 0, 0);
				} else {
					PopupHelper.showLikeQuickAction(window, layout, anchorView,
							getWindowManager(), 0, 0);
				}
			}
		}
	}

	/**
	 * Flips the candidate list between shown and hidden and updates the arrow; mPopFlag records
	 * the new state.
	 */
	protected void changePopupAndIv() {
		if (mPopFlag) {
			layout_repair_and.setVisibility(View.GONE);
			iv_popup_and.setImageDrawable(getResources().getDrawable(
					R.drawable.expand_groupdown));
			mPopFlag = false;
		} else {
			layout_repair_and.setVisibility(View.VISIBLE);
			iv_popup_and.setImageDrawable(getResources().getDrawable(
					R.drawable.expand_groupleft));
			mPopFlag = true;
		}
	}

	/**
	 * Adds each popup-selected bean to the order through refreshOrder unless the target list
	 * already holds a bean with the same name, type and money. Because refreshOrder appends to
	 * that list, a second equal bean in mPop_Main_List is skipped too.
	 */
	protected void addItem2Order(boolean isRepair) {
		for (RepairBean rbean : mPop_Main_List) {
			boolean mAddFlag = true;
			List<RepairBean> mList = isRepair ? mRepairList : mPartList;
			if (mList.size() > 0) {
				for (RepairBean repairBean : mList) {
					if (repairBean.name.equals(rbean.name)
							&& repairBean.type.equals(rbean.type)
							&& repairBean.money.equals(rbean.money)) {
						mAddFlag = false;
						break;
					}
				}
			}
			if (mAddFlag) {
				refreshOrder(isRepair, rbean);
			}
		}

	}

	/**
	 * Inflates one order row for rbean, appends it to the matching container and adds the bean to
	 * the working list. Labour rows show type and money; part rows add self-pay rate, residual and
	 * received controls whose watchers write straight into the bean.
	 */
	private void refreshOrder(boolean isRepair, final RepairBean rbean) {
		if (isRepair) {
			final View item = View.inflate(this, R.layout.popup_item_main, null);
			item.setClickable(true);
			final LinearLayout mLayout_tb_other = (LinearLayout) item
					.findViewById(R.id.layout_tb_other);
			((TextView) item.findViewById(R.id.tv_repair_type))
					.setVisibility(View.VISIBLE);
			mLayout_tb_other.setVisibility(View.GONE);

			final TextView mName = (TextView) item
					.findViewById(R.id.item_name);

			mName.setText(rbean.name);

			((TextView) item.findViewById(R.id.tv_repair_type))
					.setText(rbean.type);

			final EditText mItem_Money = (EditText) item
					.findViewById(R.id.item_money);
			mItem_Money.setText(rbean.money);

			item.findViewById(R.id.item_delete).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							RepairBean mItem = (RepairBean) v.getTag();
							mRepair_Order.removeView(item);
							mRepairList.remove(mItem);
							setLossCount();
							refreshTabData();
						}
					});

			// The bean rides on the delete view's tag, which the delete listener reads back.
			item.findViewById(R.id.item_delete).setTag(rbean); // 设置 tag
			mRepair_Order.addView(item);
			mRepairList.add(rbean);
		} else if (!isRepair) {
			final View item = View.inflate(this, R.layout.popup_item_main, null);

			final EditText edt_selfrate = (EditText) item
					.findViewById(R.id.edt_selfrate);
			edt_selfrate.setText(rbean.selfrate);
			// Part rows start with the bean's self-pay rate and a residual field of "0".
			edt_selfrate.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					double part_rate = 0;
					try {
						part_rate = Double.parseDouble(s.toString());
					} catch (Exception e) {

					}
					// A value that fails to parse is stored as 0.0.
					rbean.selfrate = "" + part_rate;

				}
			});

			final EditText part_edt_remnant = (EditText) item
					.findViewById(R.id.part_edt_remnant);
			part_edt_remnant.setText("0");
			part_edt_remnant.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					double part_rate = 0;
					try {
						part_rate = Double.parseDouble(s.toString());
					} catch (Exception e) {

					}
					// mRemnant becomes the typed value minus the current residual sum from
					// getCount("canzhi").
					mRemnant = part_rate - getCount("canzhi");
				}
			});

			CheckBox part_chx_remnant = (CheckBox) item
					.findViewById(R.id.part_chx_remnant);
			// The received box maps checked to isRece 1 and unchecked to 0.
			part_chx_remnant.setChecked(rbean.isRece == 1);
			part_chx_remnant
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							rbean.isRece = isChecked ? 1 : 0;
						}
					});

			item.setClickable(true);
			final LinearLayout mLayout_tb_other = (LinearLayout) item
					.findViewById(R.id.layout_tb_other);
			final LinearLayout mIds_gone_lingear = (LinearLayout) item
					.findViewById(R.id.ids_gone_lingear);
			final ToggleButton mToggle_button_gone = (ToggleButton) item
					.findViewById(R.id.toggle_button_gone);
			final TextView mType = (TextView) item
					.findViewById(R.id.tv_repair_type);
			mToggle_button_gone
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (!isChecked) {
								mToggle_button_gone.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.button_triangle_up_list_normal));
								mIds_gone_lingear.setVisibility(View.GONE);
							} else {
								mToggle_button_gone.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.button_triangle_list_normal));
								mIds_gone_lingear.setVisibility(View.VISIBLE);
							}
						}
					});
			mType.setVisibility(View.GONE);
			mLayout_tb_other.setVisibility(View.VISIBLE);

			final TextView mName = (TextView) item
					.findViewById(R.id.item_name);

			mName.setText(rbean.name);

			((TextView) item.findViewById(R.id.tv_repair_type))
					.setText(rbean.type);

			final EditText mItem_Money = (EditText) item
					.findViewById(R.id.item_money);
			mItem_Money.setText(rbean.money);

			item.findViewById(R.id.item_delete).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							RepairBean mItem = (RepairBean) v.getTag();
							mPart_Order.removeView(item);
							mPartList.remove(mItem);
							setLossCount();
							refreshTabData();
						}
					});

			item.findViewById(R.id.item_delete).setTag(rbean); // 设置 tag
			mPart_Order.addView(item);
			mPartList.add(rbean);
		}
	}

	/**
	 * Central refresh after a change. Duplicates between button items and manual items are removed
	 * from both lists first, then every total field on the screen is rewritten from getCount.
	 */
	private void setLossCount() {
		// Without this step a manual item repeating a button item would be counted twice in the
		// totals below.
		dealRepeatRepair(true);
		dealRepeatRepair(false);
		mEdt_setloss_banjin_count.setText(getCount("钣金") + "");
		mEdt_setloss_penqi_count.setText(getCount("喷漆") + "");
		edt_setloss_chaizhuang_count.setText(getCount("拆装") + "");
		edt_setloss_other_count.setText(getCount("other") + "");
		// The labour total goes both into the editable field and into et_gongshi.
		mTv_setloss_count.setText(getCount("gongshi") + "");
		et_gongshi.setText(getCount("gongshi") + "");
		btn_all_count.setText(getCount("zongjia") + "");
		edt_setloss_count_all.setText(getCount("zongjia") + "");
		et_fuliao.setText(getCount("fuliao") + "");
		edt_setloss_acc.setText(getCount("fuliao") + "");

		// Part total and residual sum each go into two views, one inside the money block and one
		// outside it.
		tv_huanjian.setText(getCount("huanjian") + "");
		edt_setloss_part.setText(getCount("huanjian") + "");
		et_canzhi.setText(getCount("canzhi") + "");
		edt_setloss_canzhi.setText(getCount("canzhi") + "");
	}

	/**
	 * Shows or hides the candidate list, its header and the divider together.
	 */
	private void setAndVisibility(int gone) {
		layout_repair_and.setVisibility(gone);
		mText.setVisibility(gone);
		mTv_Line.setVisibility(gone);
	}

	/**
	 * Adds a candidate row to mLayout_and whose up button moves the bean into mLayout as a
	 * selected row, recounts mLayout and hides the candidate block once it is empty.
	 */
	private void addItemAndView(final LinearLayout mLayout,
			final RepairBean bean, final TextView mEdt_Count,
			final LinearLayout mLayout_and) {
		final View item_and = View.inflate(this,
				R.layout.item_repair_and, null);
		item_and.setClickable(false);
		TextView mItem_repair = (TextView) item_and
				.findViewById(R.id.item_repair_and_name);

		EditText mItem_repair_price = (EditText) item_and
				.findViewById(R.id.et_repair_and_price);
		mItem_repair.setText(bean.name);
		mItem_repair_price.setText(bean.money);

		Button mBtn_up = (Button) item_and.findViewById(R.id.vtn_up_repair);
		mBtn_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addItemView(mLayout, bean, mEdt_Count, mLayout_and);
				mLayout_and.removeView(item_and);
				resetCount(mLayout, mEdt_Count);
				if (mLayout_and.getChildCount() == 0) {
					setAndVisibility(View.GONE);
				} else {
					setAndVisibility(View.VISIBLE);
				}
			}
		});
		mLayout_and.addView(item_and);
	}


	// 车型的所有属性
	// 当前定损车辆
	public SetlossCarInfo mSetLossCar;
	/**
	 * 按照id存储每个颜色按键对应的状态
	 */
	//按钮状态
	private SparseArray<Integer> mBtnColor;

	/**
	 * Adds a selected row to mLayout. With mEdt_Count given, the money is locked and delete moves
	 * the bean back into mLayout_and and recounts with resetCount; without it, delete only removes
	 * the row and refreshes totals with setLossCount. Either way the candidate tab is redrawn.
	 */
	private void addItemView(final LinearLayout mLayout, final RepairBean bean,
			final TextView mEdt_Count, final LinearLayout mLayout_and) {
		final View item = View.inflate(this, R.layout.popup_item_main, null);
		item.setClickable(true);
		TextView mName = (TextView) item.findViewById(R.id.item_name);
		TextView mType = (TextView) item.findViewById(R.id.tv_repair_type);
		final LinearLayout  mLayout_tb_other =  (LinearLayout) item.findViewById(R.id.layout_tb_other);
		final LinearLayout  mIds_gone_lingear=  (LinearLayout) item.findViewById(R.id.ids_gone_lingear);
		final ToggleButton mToggle_button_gone =  (ToggleButton) item.findViewById(R.id.toggle_button_gone);
		mToggle_button_gone.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(!isChecked){
					mToggle_button_gone.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_triangle_up_list_normal));
					mIds_gone_lingear.setVisibility(View.GONE);
				}else{
					mToggle_button_gone.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_triangle_list_normal));
					mIds_gone_lingear.setVisibility(View.VISIBLE);
				}
			}
		});
		mName.setText(bean.name);
		mType.setText(bean.type);
		// Repair mode shows the type label; part mode shows the part detail block instead.
		if(mCheckModel){//现在是美损选择
			mType.setVisibility(View.VISIBLE);
			mLayout_tb_other.setVisibility(View.GONE);
		}else{
			mType.setVisibility(View.GONE);
			mLayout_tb_other.setVisibility(View.VISIBLE);
		}
		EditText mItem_Money = (EditText) item.findViewById(R.id.item_money);
		mItem_Money.setText(bean.money);
		if (mEdt_Count != null) {
			mItem_Money.setEnabled(false);
			mItem_Money.setFocusable(false);
		}

		item.findViewById(R.id.item_delete).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						RepairBean bean = (RepairBean) v.getTag();
						if (mEdt_Count != null) {// 如果mEdt_Count不为空采用原来的计算合计钣金等，为空是采用新算法
							addItemAndView(mLayout, bean, mEdt_Count, mLayout_and);
							if (mLayout_and.getChildCount() == 0)
								setAndVisibility(View.GONE);
							else
								setAndVisibility(View.VISIBLE);
						}
						mLayout.removeView(item);
						if (mEdt_Count != null) {
							resetCount(mLayout, mEdt_Count);
						} else {
							setLossCount();
						}
						refreshTabData();// 刷新选项卡的显示
					}
				});
		item.findViewById(R.id.item_delete).setTag(bean);
		mLayout.addView(item);
	}

	/**
	 * Body button click. In repair mode, when changeBtnC (given the map and 4) returns true, the
	 * button's items are added automatically unless its level is 6, its text is repainted and its
	 * popup is prepared. In part mode the parts for the button's code are loaded and priced first.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (mCheckModel) {
			// qdfbl and hdfbl are pinned at level 2 unless they already hold 3.
			if (id == R.id.qdfbl || id == R.id.hdfbl)
				if (mBtnColor.get(id) != 3) { //没有换页机制的按钮
					mBtnColor.put(id, 2);
				}
			if (changeBtnC(v, id, getBtnColor(), 4)) {
				if (getBtnColor().get(id) != 6) {
					AutoAddSetLossOrder(v, id);
					updateBtnView(v, 0);// 美损修改临时数据之后，主界面的按钮状态也要跟着变化。
				}
				// Within this class mShowPopWhen2 is set only by the part price reply, and
				// showSingleData opens nothing while it is false.
				showSingleData(v, id);
				setLossCount();
			}
		} else {
			String bwbm = getBwbmById(id);
			getPartFromDB(1, bwbm, v);
		}
	}

	/**
	 * Replaces the button's labour items with every isAnd 1 candidate of its code up to the
	 * current level. At level 3 it adds level "1" items as stored, level "2" items with weight "3"
	 * and money value[2], and level "3" items; getNotAndRepair writes that weight into the shared
	 * candidate beans.
	 */
	private void AutoAddSetLossOrder(View v, int id) {
		// 清除修理信息
		clearRepairList(id);
		// 自动加项只能新增和修改
		int level = getBtnColor().get(id);
		for (int i = 1; i <= level; i++) {
			List<RepairBean> tempList = getNotAndRepair(id, "" + i, level);
			mRepairList.addAll(tempList);
		}
		// Manual items with part 0 that duplicate the new button items are then removed.
		dealRepeatRepair(mCheckModel);
	}

	/**
	 * Switches between repair and part mode. Both cases repaint every button from the map of the
	 * new mode and then the extra buttons from gsState or hjState. Part mode is entered even when
	 * getDB finds no data for the brand; only a toast tells the user.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.check_single_radiobutton:
			mCheckModel = true;
			updatePartView(true);
			// 返回原来的状态
			setOldState();
			updateBtnState(mCheckModel);
			break;
		case R.id.check_multiple_radiobutton:
			// 增加错误提示
			if (getDB(mSetLossCar.brandCode) == null) {
				showToast("没有此品牌数据！", Toast.LENGTH_SHORT);
			}
			mCheckModel = false;
			updatePartView(false);
			setOldState();
			updateBtnState(mCheckModel);
			break;
		// Accessory picking is refused: the repair radio is checked again, which re-enters this
		// method and sets repair mode.
		case R.id.check_acc_radiobutton:
			showToast("暂不支持辅料点选！", Toast.LENGTH_SHORT);
			mCheck_single_radiobutton.setChecked(true);
		default:
			break;
		}
	}

	/**
	 * Passes every button of the current mode's map to changeBtnC together with the mode flag.
	 */
	private void setOldState() {
		int size = getBtnColor().size();
		for (int i = 0; i < size; i++) {
			int keyAt = getBtnColor().keyAt(i);
			changeBtnC(findViewById(keyAt), keyAt, getBtnColor(), mCheckModel);
		}
	}

	/**
	 * Receives new custom items from the three activities started in showAutoSelectDialog; the
	 * request codes are the view ids used there. Each new bean is marked shown (showFlag 1) so its
	 * entered amount is used as is, then the order and totals are rebuilt.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == R.id.btn_add_repair && resultCode == RESULT_OK) {
			String name = data.getStringExtra("name");
			String type = data.getStringExtra("type");
			String money = data.getStringExtra("money");
			String weight = data.getStringExtra("weight");
			String repairID = data.getStringExtra("repairid");
			String localFee = data.getStringExtra("localFee");
			String isDef = data.getStringExtra("isDef");
			
			RepairBean bean = new RepairBean(name, "", repairID, "", 1,
					localFee, type, 0, 0, weight,mSetLossCar.chgPriceType,mSetLossCar.chgCompSet);
			bean.isDef=Integer.parseInt(isDef);
			//钣金 低碳两种情况
			if(type.equals("钣金")||type.equals("低碳")){
				// A custom 钣金 or 低碳 item has one fee for all three grades. Otherwise localFee is a
				// list of grade and value pairs, and items 1, 3 and 5 become the values:
				// "1,2.0,2,3.5,3,5.0" gives 2.0, 3.5 and 5.0. Fewer than six items leave the
				// grades untouched.
				if(1==bean.isDef){
					bean.value[0] = localFee;
					bean.value[1] = localFee;
					bean.value[2] = localFee;
					bean.localValue[0] = localFee;
					bean.localValue[1] = localFee;
					bean.localValue[2] = localFee;
				}else{
					String value[]=localFee.split(",");
					if(value.length>=6){
						bean.value[0] = value[1];
						bean.value[1] = value[3];
						bean.value[2] = value[5];
						bean.localValue[0] = value[1];
						bean.localValue[1] = value[3];
						bean.localValue[2] = value[5];
					}
				}
			}else{
				bean.localFee = localFee;
			}

			bean.showFlag = 1;
			bean.show = money;
			mRepairList.add(bean);
			dealRepeatRepair(true);
			updateOrder();
			setLossCount();
		} else if (requestCode == R.id.btn_add_part && resultCode == RESULT_OK) {
			// Part result: a custom part gets a fresh id from getUUID as detailPartId.
			String name = data.getStringExtra("name");
			String price = data.getStringExtra("price");
			String count = data.getStringExtra("count");
			String remnant=data.getStringExtra("remnant");
			String isDef=data.getStringExtra("isDef");
			String localFee=data.getStringExtra("localFee");
			String partID=data.getStringExtra("partid");
			String detailPartId= data.getStringExtra("detailPartId");
			String originalPartCode=data.getStringExtra("originalPartCode");
			
			RepairBean bean = new RepairBean(name, "", partID,detailPartId,originalPartCode, price, "", 0,
					UIHelper.getInt(count),mSetLossCar.chgPriceType,mSetLossCar.chgCompSet);
			bean.showFlag = 1;
			bean.show = price;
			bean.remnant=Double.parseDouble(remnant);
			if(1==Integer.parseInt(isDef)){
				bean.isDef=1;
				bean.localFee=localFee;
				bean.detailPartId = getUUID();
			}else{
				bean.isDef=0;
				// A price of exactly 10000.0 is stored divided by repairFitsAdjustRate, with money
				// "0"; with a rate of 1.25 localFee becomes 8000.0. Otherwise localFee and money
				// both take the returned price.
				if(10000.0==Double.parseDouble(localFee)){
					bean.localFee=""+10000.0/getLossCarInfo().repairFitsAdjustRate;
					bean.money="0";
				}else{
					bean.localFee=localFee;
					bean.money = localFee;
				}
			}
			mPartList.add(bean);
			dealRepeatRepair(false);
			updateOrder();
			setLossCount();
		} else if (requestCode == R.id.btn_add_acc && resultCode == RESULT_OK) {
			String name = data.getStringExtra("name");
			String price = data.getStringExtra("price");
			String count = data.getStringExtra("count");
			// Accessories use type "1", which getLossMoney routes to getAccMoney.
			RepairBean bean = new RepairBean(name, "", "","","", price, "1",
					0, UIHelper.getInt(count),mSetLossCar.chgPriceType,mSetLossCar.chgCompSet);
			bean.localFee = price;
			bean.isDef=1;
			mAccList.add(bean);
			updateOrder();
			setLossCount();
		}
	}

	/**
	 * Back asks whether to keep the items. The cancel button finishes without saving; the store
	 * button saves only when checkInfo passes, so invalid data keeps the screen open.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = View.inflate(this, R.layout.dialog_layout, null);
		Button btnBack = (Button) v.findViewById(R.id.btn_dialog_cancel);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog field is shared with showDialog, so it is cleared on every close.
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				finish();
			}
		});
		Button btnOK = (Button) v.findViewById(R.id.btn_dialog_store);
		btnOK.setText("确定");
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				if (checkInfo()) {
					save();
					storeStateNew();
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		dialog = builder.setTitle("提示").setView(v).create();
		dialog.setMessage("退出前保留已选择的定损项目?");
		dialog.show();
		dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

	}

	/**
	 * Confirm dialog for both confirm buttons; cancel only closes it, while store validates, saves
	 * the lists and button states and finishes with RESULT_OK.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = View.inflate(this, R.layout.dialog_layout, null);
		v.findViewById(R.id.btn_dialog_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}
					}
				});
		v.findViewById(R.id.btn_dialog_store).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}
						if (checkInfo()) {
							save();
							storeStateNew();
							setResult(RESULT_OK);
							finish();
						}
					}
				});
		dialog = builder.setTitle("提示").setView(v).create();
		dialog.show();
		dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Lets the user pick the kind of custom item; each choice starts an activity whose result
	 * arrives in onActivityResult under the matching view id.
	 */
	private void showAutoSelectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("请选择自定义项目？");
		builder.setNeutralButton("换件", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 自动换件
				Intent intent = new Intent(SetLossTool.this,
						AddAutoPartActivity.class);
				startActivityForResult(intent, R.id.btn_add_part);
			}
		});
		builder.setNegativeButton("辅料", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 自动辅料
				Intent intent = new Intent(SetLossTool.this,
						AddAccessoryCustomActivity.class);
				startActivityForResult(intent, R.id.btn_add_acc);
			}
		});
		builder.setPositiveButton("工时", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 自动工时
				Intent intent = new Intent(SetLossTool.this,
						AddAutoRepairActivity.class);
				startActivityForResult(intent, R.id.btn_add_repair);
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * Long press clears a body button in the current mode: its beans are reset, removed from the
	 * working list and the level set to 0. updateBtnView gets the view id as its second argument,
	 * which matches neither of its cases, so it finds no items and clears the button's text and
	 * level.
	 */
	@Override
	public boolean onLongClick(View v) {
		int id = v.getId();
		if (mCheckModel) {
			// 清除时每个修理信息(加项)都需要只做为修改才可以
			ArrayList<RepairBean> tempList = getRepairListById(id, mRepairList);
			for (RepairBean rBean : tempList) {
				rBean.reset();
			}
			clearRepairList(id);
			getBtnColor().put(id, 0);
			setBtnBackground(v, id);
			updateBtnView(v, id);
			setLossCount();
			return true;
		} else if (!mCheckModel) {
			ArrayList<RepairBean> tempList = getRepairListById(id, mPartList);
			for (RepairBean rBean : tempList) {
				rBean.reset();
			}
			getBtnColor().put(id, 0);
			clearPartList(id);
			setBtnBackground(v, id);
			updateBtnView(v, id);
			setLossCount();
			return true;
		}
		return false;
	}

	/**
	 * Removes every labour item whose part code matches the button.
	 */
	@Override
	public void clearRepairList(int id) {
		deleteBtnFromList(id, 0);
	}

	/**
	 * Removes every part whose part code matches the button.
	 */
	@Override
	public void clearPartList(int id) {
		deleteBtnFromList(id, 1);
	}

	/**
	 * Mirrors the main screen's category boxes into the is_selected flags read by mFenTanListener.
	 * Ticking the whole-labour box unticks and locks the four category boxes; each
	 * setChecked(false) re-enters this method and clears its own flag as well.
	 */
	@Override
	public void onCheckedChanged(CompoundButton cBox, boolean isChecked) {
		int id = cBox.getId();
		switch (id) {
		// 包含板金 喷漆 拆装 其他 钣金工时 另外处理
		case R.id.cbox_setloss_banjin:
			is_selected_banjin = isChecked;
			break;
		case R.id.cbox_setloss_penqi:
			is_selected_penqi = isChecked;
			break;
		case R.id.cbox_setloss_chaizhuang:
			is_selected_chaizhuang = isChecked;
			break;
		case R.id.cbox_setloss_other:
			is_selected_other = isChecked;
			break;
		case R.id.cbox_setloss_gszj:
			is_selected_gszj = isChecked;
			if (is_selected_gszj) {
				mCBox_setloss_banjin.setClickable(false);
				mCBox_setloss_banjin.setChecked(false);
				is_selected_banjin = false;
				mCBox_setloss_penqi.setClickable(false);
				mCBox_setloss_penqi.setChecked(false);
				is_selected_penqi = false;
				mCBox_setloss_chaizhuang.setClickable(false);
				mCBox_setloss_chaizhuang.setChecked(false);
				is_selected_chaizhuang = false;
				mCBox_setloss_other.setClickable(false);
				mCBox_setloss_other.setChecked(false);
				is_selected_other = false;
			} else {
                 mCBox_setloss_banjin.setClickable(true);
                 mCBox_setloss_penqi.setClickable(true);
                 mCBox_setloss_chaizhuang.setClickable(true);
                 mCBox_setloss_other.setClickable(true);   
			}
			break;
		default:
			break;
		}
	}


	/** 是否选中普遍调价复选框 */
	// 工时的标识
	private boolean is_selected_banjin;
	private boolean is_selected_penqi;
	private boolean is_selected_chaizhuang;
	private boolean is_selected_other;
	/**
	 * showJineDlg binds the same five flags to its own boxes and restores them from the main boxes
	 * when it closes.
	 */
	private boolean is_selected_gszj;

	private AlertDialog dialog;//弹窗
	
	/**
	 * Dialog that edits negotiated totals. All five flags start cleared and follow the dialog's
	 * boxes; the total button checks each ticked amount against a cap, then spreads it with
	 * SetFentan, setFentan or fentanRemnant. On close the flags are restored from the main
	 * screen's boxes.
	 */
	private void showJineDlg(){
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_demo_money, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);

		// Cleared so the flags match the dialog's boxes, which start unticked.
		is_selected_banjin = false;is_selected_penqi = false;
		is_selected_chaizhuang = false;is_selected_other = false;is_selected_gszj = false;
		
		final EditText  edit_setloss_banjin_dlg = (EditText) layout.findViewById(R.id.edt_setloss_banjin_count);
		check_Num(edit_setloss_banjin_dlg);
		
		final EditText  edit_setloss_penqi_dlg = (EditText) layout.findViewById(R.id.edt_setloss_penqi_count);
		check_Num(edit_setloss_penqi_dlg);
		
		final EditText  edit_setloss_chaizhuang_dlg = (EditText) layout.findViewById(R.id.edt_setloss_chaizhuang_count);
		check_Num(edit_setloss_chaizhuang_dlg);
		
		final EditText  edit_setloss_other_dlg = (EditText) layout.findViewById(R.id.edt_setloss_other_count);
		check_Num(edit_setloss_other_dlg);
		
		final EditText  edit_setloss_count_dlg = (EditText) layout.findViewById(R.id.edt_setloss_count);
		check_Num(edit_setloss_count_dlg);
		
		final EditText  edit_setloss_fuliao_dlg = (EditText) layout.findViewById(R.id.edt_setloss_acc);
		check_Num(edit_setloss_fuliao_dlg);
		
		final TextView text_setloss_huanjian_dlg = (TextView) layout.findViewById(R.id.edt_setloss_part);
		
		final EditText  edit_setloss_canzhi_dlg = (EditText) layout.findViewById(R.id.edt_setloss_canzhi);
		check_Num(edit_setloss_canzhi_dlg);
		
		final TextView text_setloss_zongjia_dlg = (TextView) layout.findViewById(R.id.edt_setloss_count_all);
		text_setloss_zongjia_dlg.setFocusable(true);
		text_setloss_zongjia_dlg.requestFocus();
		
		final CheckBox mCBox_setloss_banjin_dlg = (CheckBox) layout.findViewById(R.id.cbox_setloss_banjin);
		final CheckBox mCBox_setloss_penqi_dlg = (CheckBox) layout.findViewById(R.id.cbox_setloss_penqi);
		final CheckBox mCBox_setloss_chaizhuang_dlg = (CheckBox) layout.findViewById(R.id.cbox_setloss_chaizhuang);
		final CheckBox mCBox_setloss_other_dlg = (CheckBox) layout.findViewById(R.id.cbox_setloss_other);
		final CheckBox mCBox_setloss_gszj_dlg = (CheckBox) layout.findViewById(R.id.cbox_setloss_gszj);
		final CheckBox mCBox_setloss_canzhi_dlg = (CheckBox) layout.findViewById(R.id.cbox_setloss_canzhi);
		
		edit_setloss_banjin_dlg.setText(getCount("钣金")+"");
		edit_setloss_banjin_dlg.setOnFocusChangeListener(new View.OnFocusChangeListener() {//获得焦点时勾选对应复选框
			public void onFocusChange(View arg0, boolean arg1) {
				if(arg1){
					if(!is_selected_gszj)
						mCBox_setloss_banjin_dlg.setChecked(true);
				}
			}
		});
		
		edit_setloss_penqi_dlg.setText(getCount("喷漆")+"");
		edit_setloss_penqi_dlg.setOnFocusChangeListener(new View.OnFocusChangeListener() {//获得焦点时勾选对应复选框
			public void onFocusChange(View arg0, boolean arg1) {
				if(arg1){
					if(!is_selected_gszj)
						mCBox_setloss_penqi_dlg.setChecked(true);
				}
			}
		});
		
		edit_setloss_chaizhuang_dlg.setText(getCount("拆装")+"");
		edit_setloss_chaizhuang_dlg.setOnFocusChangeListener(new View.OnFocusChangeListener() {//获得焦点时勾选对应复选框
			public void onFocusChange(View arg0, boolean arg1) {
				if(arg1){
					if(!is_selected_gszj)
						mCBox_setloss_chaizhuang_dlg.setChecked(true);
				}
			}
		});
		
		edit_setloss_other_dlg.setText(getCount("other")+"");
		edit_setloss_other_dlg.setOnFocusChangeListener(new View.OnFocusChangeListener() {//获得焦点时勾选对应复选框
			public void onFocusChange(View arg0, boolean arg1) {
				if(arg1){
					if(!is_selected_gszj)
						mCBox_setloss_other_dlg.setChecked(true);
				}
			}
		});
		
		edit_setloss_count_dlg.setText(getCount("gongshi")+"");
		edit_setloss_count_dlg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View arg0, boolean arg1) {
				if(arg1){
					mCBox_setloss_gszj_dlg.setChecked(true);
				}
			}
		});
		
		edit_setloss_canzhi_dlg.setText(getCount("canzhi")+"");
		edit_setloss_canzhi_dlg.setOnFocusChangeListener(new View.OnFocusChangeListener() {//获得焦点时勾选对应复选框
			public void onFocusChange(View arg0, boolean arg1) {
				if(arg1){
					mCBox_setloss_canzhi_dlg.setChecked(true);
				}
			}
		});
		
		edit_setloss_fuliao_dlg.setText(getCount("fuliao")+"");
		text_setloss_huanjian_dlg.setText(getCount("huanjian")+"");
		text_setloss_zongjia_dlg.setText(getCount("zongjia")+"");
		
		mCBox_setloss_banjin_dlg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton CBox, boolean isChecked) {
				is_selected_banjin = isChecked;
			}
		});
		
		mCBox_setloss_penqi_dlg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton CBox, boolean isChecked) {
				is_selected_penqi = isChecked;
			}
		});
		
		mCBox_setloss_chaizhuang_dlg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton CBox, boolean isChecked) {
				is_selected_chaizhuang = isChecked;
			}
		});
		
		mCBox_setloss_other_dlg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton CBox, boolean isChecked) {
				is_selected_other = isChecked;
			}
		});
		
		// Ticking the whole-labour box in the dialog unticks and locks the dialog's four category
		// boxes, as on the main screen.
		mCBox_setloss_gszj_dlg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton CBox, boolean isChecked) {//选中工时总价时取消并禁用其他工时复选框
				is_selected_gszj = isChecked;
				if(is_selected_gszj){
					mCBox_setloss_banjin_dlg.setClickable(false);
					mCBox_setloss_banjin_dlg.setChecked(false);
					is_selected_banjin = false;
					mCBox_setloss_penqi_dlg.setClickable(false);
					mCBox_setloss_penqi_dlg.setChecked(false);
					is_selected_penqi = false;
					mCBox_setloss_chaizhuang_dlg.setClickable(false);
					mCBox_setloss_chaizhuang_dlg.setChecked(false);
					is_selected_chaizhuang = false;
					mCBox_setloss_other_dlg.setClickable(false);
					mCBox_setloss_other_dlg.setChecked(false);
					is_selected_other = false;
				}else{
					mCBox_setloss_banjin_dlg.setClickable(true);
					mCBox_setloss_penqi_dlg.setClickable(true);
					mCBox_setloss_chaizhuang_dlg.setClickable(true);
					mCBox_setloss_other_dlg.setClickable(true);
				}
			}
		});
		
		Button mButton = (Button) layout.findViewById(R.id.btn_setloss_all);
		mButton.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
				// Cap for 钣金: a custom item counts its loss money, any other item money times
				// typeSmallLocal_4S_Sc(sqlType) times 10, each multiplied by
				// repairManHourAdjustRate. If the factor were 1.0 and the rate 1.1, an item with
				// money "2.5" would add 27.5.
				if(is_selected_banjin){
					String newValue = edit_setloss_banjin_dlg.getText().toString();
					double tempCount = 0.00;
					for(RepairBean rBean : mRepairList){//计算指定维修类型项目的费用总价
						if(rBean.type.equals("钣金")){
							if(1 == rBean.isDef)
								tempCount += getLossMoney(rBean)
										* getLossCarInfo().repairManHourAdjustRate;
							else//单价乘以10
								tempCount += UIHelper.getDouble(rBean.money)
										* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType)
										* 10 * getLossCarInfo().repairManHourAdjustRate;
						}
					}
					// A value above the cap resets the field and returns, so categories checked
					// later in the same click are not applied either.
					if(UIHelper.getDouble(newValue)>tempCount){
						showToast("钣金协商价格不能超过:" + Util.forShort(tempCount),0);
						edit_setloss_banjin_dlg.setText(getCount("钣金")+"");
						return ;
					}
					SetFentan(newValue,"钣金");
				}
				if(is_selected_penqi){
					String newValue = edit_setloss_penqi_dlg.getText().toString();
					double tempCount = 0.00;
					// 喷漆 uses the same cap without the factor 10.
					for(RepairBean rBean : mRepairList){
						if(rBean.type.equals("喷漆")){
							if(1 == rBean.isDef)
								tempCount += getLossMoney(rBean)
										* getLossCarInfo().repairManHourAdjustRate;
							else
								tempCount += UIHelper.getDouble(rBean.money)
										* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType)
										* getLossCarInfo().repairManHourAdjustRate;
										//不进行*10操作
						}
					}
					if(UIHelper.getDouble(newValue)>tempCount){
						showToast("喷漆协商价格不能超过:" + Util.forShort(tempCount),0);
						edit_setloss_penqi_dlg.setText(getCount("喷漆")+"");
						return ;
					}
					SetFentan(newValue,"喷漆");
				}
				if(is_selected_chaizhuang){
					String newValue = edit_setloss_chaizhuang_dlg.getText().toString();
					double tempCount = 0.00;
					for(RepairBean rBean : mRepairList){//计算指定维修类型项目的费用总价
						if(rBean.type.equals("拆装")){
							if(1 == rBean.isDef)
								tempCount += getLossMoney(rBean)
										* getLossCarInfo().repairManHourAdjustRate;
							else//拆装的单价要取*10
								tempCount += UIHelper.getDouble(rBean.money)
										* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType)
										* 10 * getLossCarInfo().repairManHourAdjustRate;
						}
					}
					if(UIHelper.getDouble(newValue)>tempCount){
						showToast("拆装协商价格不能超过:" + Util.forShort(tempCount),0);
						edit_setloss_chaizhuang_dlg.setText(getCount("拆装")+"");
						return ;
					}
					SetFentan(newValue,"拆装");
					
					
				}
				if(is_selected_other){
					String newValue = edit_setloss_other_dlg.getText().toString();
					double tempCount = 0.00;
					for(RepairBean rBean : mRepairList){//计算指定维修类型项目的费用总价
						// The other category is every labour item whose type is none of 钣金, 喷漆 or
						// 拆装.
						if(!rBean.type.equals("钣金") && !rBean.type.equals("喷漆")
								&& !rBean.type.equals("拆装")){//此为其他的执行逻辑
							if(1 == rBean.isDef)
								tempCount += getLossMoney(rBean)
										* getLossCarInfo().repairManHourAdjustRate;
							else//单价乘以10
								tempCount += UIHelper.getDouble(rBean.money)
										* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType)
										* 10 * getLossCarInfo().repairManHourAdjustRate;
						}
					}
					if(UIHelper.getDouble(newValue)>tempCount){
						showToast("其他协商价格不能超过:" + Util.forShort(tempCount),0);
						edit_setloss_other_dlg.setText(getCount("other")+"");
						return ;
					}
					SetFentan(newValue,"other");
					
				}
				if(is_selected_gszj){
					String newValue = edit_setloss_count_dlg.getText().toString();
					// A zero total is refused here before any cap is computed.
					if(0 == UIHelper.getDouble(newValue)){
						showToast("分摊金额不能为0", 0);//判断总价是否为0
						edit_setloss_count_dlg.setText(getCount("gongshi")+"");
						return;
					}
					double tempCount = 0.00;
					// The whole-labour cap sums every item, using the 喷漆 rule for paint items and
					// the factor-10 rule for all others.
					for(RepairBean rBean : mRepairList){//计算指定维修类型项目的费用总价
						if(1 == rBean.isDef)
							tempCount += getLossMoney(rBean)
									* getLossCarInfo().repairManHourAdjustRate;
						else{
							if(rBean.type.equals("喷漆"))
								tempCount += UIHelper.getDouble(rBean.money)
										* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType)
										* getLossCarInfo().repairManHourAdjustRate;
							else
								tempCount += UIHelper.getDouble(rBean.money)
									* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType)
									* 10 * getLossCarInfo().repairManHourAdjustRate;
						}
					}
					if(UIHelper.getDouble(newValue)>tempCount){
						showToast("协商价格不能大于每个维修项目的本地价乘以工时上调比率的合计:" + Util.forShort(tempCount),0);
						edit_setloss_count_dlg.setText(getCount("gongshi")+"");
						return ;
					}
					setFentan(UIHelper.getDouble(newValue));
				}
				// The residual cap is the sum of shown prices of parts not received and with a
				// nonzero price, the same parts fentanRemnant spreads over.
				if(mCBox_setloss_canzhi_dlg.isChecked()){
					String newValue = edit_setloss_canzhi_dlg.getText().toString();
					double tempCount = 0.00;
					for(RepairBean rBean : mPartList){
						if(rBean.isRece == 0 && getShowMoney(rBean) != 0)
							tempCount += getShowMoney(rBean);
					}
					if(UIHelper.getDouble(newValue)>tempCount){
						showToast("残值不能超过零件定损价格:" + Util.forShort(tempCount),0);
						edit_setloss_canzhi_dlg.setText(getCount("canzhi")+"");
						return ;
					}
					fentanRemnant(UIHelper.getDouble(newValue));
				}
				// The dialog fields are refreshed from the changed lists; the main screen follows
				// in setLossCount when the dialog closes.
				edit_setloss_banjin_dlg.setText(getCount("钣金")+"");
				edit_setloss_penqi_dlg.setText(getCount("喷漆")+"");
				edit_setloss_chaizhuang_dlg.setText(getCount("拆装")+"");
				edit_setloss_other_dlg.setText(getCount("other")+"");
				edit_setloss_count_dlg.setText(getCount("gongshi")+"");
				text_setloss_zongjia_dlg.setText(getCount("zongjia")+"");
				updatePartView(mCheckModel);
		}});
		
		// Both buttons only refresh the main totals and close; the amounts were already applied by
		// the total button.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setLossCount();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setLossCount();						
				dialog.dismiss();
			}
		});
		AlertDialog jineDlg = builder.create();
		jineDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				// Once the dialog closes, the shared flags follow the main screen's boxes again.
				is_selected_banjin = mCBox_setloss_banjin.isChecked();
				is_selected_penqi = mCBox_setloss_penqi.isChecked();
				is_selected_chaizhuang = mCBox_setloss_chaizhuang.isChecked();
				is_selected_other = mCBox_setloss_other.isChecked();
				is_selected_gszj = mCBox_setloss_gszj.isChecked();
			}
		});
		jineDlg.show();
	}
	
	//按照类型获取定损金额合计
	private double getCount(String type){
		// Sums loss amounts by key. "fuliao" sums accessories, "huanjian" parts, "canzhi" part
		// remnants, "gongshi" all labour, "zongjia" all three lists plus mAccessory, and "other"
		// labour whose type is none of 钣金, 喷漆, 拆装; any other key matches the labour type exactly.
		// With labour items 钣金 100, 喷漆 200 and 机修 50, "gongshi" gives 350, "钣金" 100 and "other"
		// 50.
		double count = 0;
		if(type.equals("fuliao")){
			for(RepairBean bean : mAccList){
				double parseInt = getLossMoney(bean);
				count += parseInt;
			}
			count = Util.forShort(count);
			return count;
		}else if(type.equals("huanjian")){
			for(RepairBean bean : mPartList){
				double parseInt = getLossMoney(bean);
				count += parseInt;
			}
			count = Util.forShort(count);
			return count;
		}else if(type.equals("canzhi")){
			for(RepairBean bean : mPartList){
				double parseInt = bean.remnant;
				count += parseInt;
			}
			count = Util.forShort(count);
			return count;
		}else if(type.equals("zongjia")){
			for(RepairBean bean : mAccList){
				double parseInt = getLossMoney(bean);
				count += parseInt;
			}
			for(RepairBean bean : mPartList){
				double parseInt = getLossMoney(bean);
				count += parseInt;
			}
			for(RepairBean bean : mRepairList){
				double parseInt = getLossMoney(bean);
				count += parseInt;
			}
			count = Util.forShort(count + mAccessory);
			return count;
		}else if(type.equals("gongshi")){
			for(RepairBean bean : mRepairList){
				double parseInt = getLossMoney(bean);
				count += parseInt;
			}
			count = Util.forShort(count);
			return count;
		}else if(type.equals("other")){
			for(RepairBean bean : mRepairList){
				if(!bean.type.equals("钣金") && !bean.type.equals("喷漆")
						&& !bean.type.equals("拆装")){
					double parseInt = getLossMoney(bean);
					count += parseInt;
				}
			}
			count = Util.forShort(count);
			return count;
		}
		else{
			for(RepairBean bean : mRepairList){
				if(type.equals(bean.type)){
					double parseInt = getLossMoney(bean);
					count += parseInt;
				}
			}
			count = Util.forShort(count);
			return count;
		}
	}
	
	/**
	 * Parses the typed amount and spreads it over the labour items of one type.
	 */
	public void SetFentan(String newValue,String type){
		SetFentanProcess(UIHelper.getDouble(newValue),type);
	}
	
	public int sqlType;
	

	/***
	 * 自动分摊调整,剩余的自动分摊到队尾
	 */
	public void SetFentanProcess(double newValue, String type) {
		// Spreads newValue over the labour items of one type, or "other", in proportion to their
		// weights: the loss money of custom items and getFentanFee of the rest. Every item but the
		// last gets newValue times its share, capped by getMax; the last gets what is left. With
		// weights 300 and 700 and a newValue of 800, the first gets 240 and the last 560.
		double rest = newValue;
		double typeTotal = 0;
		if (type.equals("other")) {
			for (RepairBean rBean : mRepairList) {
				if(rBean.type.equals("喷漆") || rBean.type.equals("钣金") || rBean.type.equals("拆装")){
					continue;
				}
				if (1 == rBean.isDef) {
					typeTotal += getLossMoney(rBean);
				} else {
					typeTotal += getFentanFee(rBean);
				}
			}
		} else {
			for (RepairBean rBean : mRepairList) {
				if (rBean.type.equals(type)) {
					if (1 == rBean.isDef) {
						typeTotal += getLossMoney(rBean);
					} else {
						typeTotal += getFentanFee(rBean);
					}
				}
			}
		}
		List<Integer> indexList = getTypeIndex(type);
		// With no items of this type, or several items and a zero total to weigh by, nothing is
		// changed.
		if (indexList.size() == 0 || (indexList.size() > 1 && 0.0 == typeTotal)) {
			// A single item with a zero total still passes and then takes the whole amount as the
			// last item.
			return;
		}
		for (int i = 0; i < indexList.size() - 1; i++) {
			int index = indexList.get(i);
			double scale;
			if (1 == mRepairList.get(index).isDef) {
				scale = getLossMoney(mRepairList.get(index)) / typeTotal;
			} else {
				scale = getFentanFee(mRepairList.get(index)) / typeTotal;
			}
			// The computed share is subtracted from rest before any cap, so a capped item's excess
			// is not handed on.
			double newMoney = Util.forShort(newValue * scale);
			mRepairList.get(index).showFlag = 1;
			mRepairList.get(index).show = newMoney + "";
			if(UIHelper.getDouble(mRepairList.get(index).show) > getMax(mRepairList.get(index))){
				mRepairList.get(index).show = getMax(mRepairList.get(index))+"";
				showToast(mRepairList.get(index).name+"最大工时不能大于:"+mRepairList.get(index).show, 0);
			}
			rest -= newMoney;
		}
		// The last index from getTypeIndex takes the remainder, so the shown values add up to
		// newValue unless a cap applied.
		RepairBean lastBean = mRepairList.get(indexList.get(indexList.size()-1));
		lastBean.showFlag = 1;
		lastBean.show = rest+"";
		if(UIHelper.getDouble(lastBean.show) > getMax(lastBean)){
			lastBean.show =  getMax(lastBean)+"";
			showToast(lastBean.name+"最大工时不能大于:"+lastBean.show, 0);
		}
	}

	/**
	 * other为喷漆,钣金,拆装外下标集合
	 */
	public List<Integer> getTypeIndex(String type) {
		// Indexes come out in ascending list order; SetFentanProcess relies on the last one
		// receiving the remainder.
		List<Integer> indexList = new ArrayList<Integer>();
		if (type.equals("other")) {
			for (int i = 0; i < mRepairList.size(); i++) {
				String mType = mRepairList.get(i).type;
				if (mType.equals("钣金") || mType.equals("喷漆") || mType.equals("拆装")) {

				} else {
					indexList.add(i);
				}
			}
			return indexList;
		}

		for (int i = 0; i < mRepairList.size(); i++) {
			if (type.equals(mRepairList.get(i).type)) {
				indexList.add(i);
			}
		}
		return indexList;
	}

	/**
	 * 初始化复选框不选择
	 */
	public void initCheckBox() {
		// Each setChecked(false) also runs onCheckedChanged, and unticking the whole-labour box
		// there unlocks the four category boxes; the flags are then cleared explicitly as well.
		this.mCBox_setloss_banjin.setChecked(false);
		this.mCBox_setloss_penqi.setChecked(false);
		this.mCBox_setloss_chaizhuang.setChecked(false);
		this.mCBox_setloss_other.setChecked(false);
		this.mCBox_setloss_gszj.setChecked(false);
		this.mCBox_setloss_canzhi.setChecked(false);

		is_selected_banjin = false;
		is_selected_penqi = false;
		is_selected_chaizhuang = false;
		is_selected_other = false;
		is_selected_gszj = false;

		// Focus is cleared so that a later focus gain ticks a box again through the focus
		// listeners.
		mEdt_setloss_banjin_count.clearFocus();
		mEdt_setloss_penqi_count.clearFocus();
		edt_setloss_chaizhuang_count.clearFocus();
		edt_setloss_other_count.clearFocus();
		mTv_setloss_count.clearFocus();
		edt_setloss_canzhi.clearFocus();
	}

	/**
	 * 获取各类型等价权重系数比列
	 */
	public double getCountScale(String type) {
		// Returns the type's share of all labour weights from getFentanFee, or 0 when every weight
		// is 0; 钣金 weights of 200 out of 800 in total give 0.25.
		double result = 0, total = 0;
		if (type.equals("other")) {
			for (RepairBean rBean : mRepairList) {
				if(rBean.type.equals("喷漆") || rBean.type.equals("钣金") || rBean.type.equals("拆装")){
					continue;
				}
				result += getFentanFee(rBean);
			}
		} else {
			for (RepairBean rBean : mRepairList) {
				if (rBean.type.equals(type)) {
					result += getFentanFee(rBean);
				}
			}
		}
		for (RepairBean rBean : mRepairList) {
			total += getFentanFee(rBean);
		}
		return total == 0 ? 0 : result / total;
	}

	/**
	 * Rebuilds all three order containers from the working lists.
	 */
	public void updateOrder(){
		updateRepairedOrder();
		updatePartOrder();
		updateAccOrder();
	}
	
	/**
	 * 刷新维修项目界面
	 */
	public void updateRepairedOrder() {
		// Rebuilds one row per labour item. Custom items show the auto mark; 钣金 and 低碳 items show
		// a grade field that opens a quick action. Typing an amount caps it and stores it as the
		// item's shown value; delete resets the bean and rebuilds everything.
		mRepair_Order.removeAllViews();
		for (final RepairBean rBean : mRepairList) {
			final View item = View.inflate(this, R.layout.popup_item_main, null);
			((LinearLayout) item.findViewById(R.id.layout_tb_other)).setVisibility(View.GONE);

			TextView mType = (TextView) item.findViewById(R.id.tv_repair_type);
			mType.setTextColor(Color.WHITE);
			mType.setVisibility(View.VISIBLE);
			mType.setText(rBean.type);

			final EditText mItem_Money = (EditText) item.findViewById(R.id.item_money);
			// Filled before the watcher is attached, so the initial text does not mark the bean as
			// shown.
			mItem_Money.setText(getLossMoney(rBean) + "");
			
			if (1 == rBean.isDef) {
				ImageView mIv_auto_sign = (ImageView) item
						.findViewById(R.id.iv_auto_sign);
				mIv_auto_sign.setVisibility(View.VISIBLE);
			}else if(rBean.type.equals("钣金") || rBean.type.equals("低碳")){
				final EditText repairGrade = (EditText) item.findViewById(R.id.et_weight);
				repairGrade.setVisibility(View.VISIBLE);
				// The weight must parse as an integer for these two types; 1, 2 and 3 map to the
				// three grade labels and other values leave the field blank.
				int weight = Integer.parseInt(rBean.weight);
				switch (weight) {
				case 1:
					repairGrade.setText("轻微");
					break;
				case 2:
					repairGrade.setText("一般");
					break;
				case 3:
					repairGrade.setText("较重");
					break;
					default:
						break;
				}
				repairGrade.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						QuickAction quickAction = new QuickAction(SetLossTool.this, 0);
						showQuickAction(quickAction, (EditText) v, mItem_Money,
								rBean);
						quickAction.show(v);
						quickAction.setAnimStyle(3);
					}
				});
			}

			TextView mName = (TextView) item.findViewById(R.id.item_name);
			mName.setTextColor(Color.WHITE);
			mName.setText(rBean.name);
			// 工时输入监听事件
			mItem_Money.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					String textString = s.toString();
					int posDot = textString.indexOf(".");
					// More than two decimals drops the last character, so "12.345" becomes
					// "12.34"; setText re-enters this watcher with the shorter text. A leading dot
					// (posDot 0) is not trimmed.
					if (posDot > 0) {
						if (textString.length() - posDot - 1 > 2) {
							textString = textString.substring(0,textString.length() - 1);
							mItem_Money.setText(textString);
						}
						if (2 == textString.length() - posDot - 1) {
							try {
								mItem_Money.setSelection(textString.length());
							} catch (Exception e) {
							}
						}
					}
					double textValue = 0;
					try {
						textValue = Double.parseDouble(textString);
					} catch (Exception e) {
					}
					// The absolute limit of 1,000,000 is applied first, then getMax for the item;
					// s.clear and s.append also re-enter the watcher with the capped value.
					if (textValue > 1000000) {
						showToast("工时金额不能超出上:"+1000000d, 0);
						s.clear();
						s.append(1000000d+"");
						textValue = 1000000;
					}
					double max = getMax(rBean);
					if (textValue > max) {
						showToast("工时金额不能超出上调比率："+getLossCarInfo().repairManHourAdjustRate,0);
						s.clear();
						s.append(max+"");
						textValue = max;
					}
					// showFlag 1 makes getCountFee return this value instead of recomputing it
					// from money.
					rBean.showFlag = 1;
					rBean.show = textValue + "";
					setLossCount();
				}
			});

			// 工时删除
			item.findViewById(R.id.item_delete).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// reset returns the bean to database values before removal, so it
							// appears clean in the candidate lists.
							rBean.reset();
							mRepairList.remove(rBean);
							updateOrder();
							initTab2();
							setLossCount();
						}
					});
			item.findViewById(R.id.item_delete).setTag(rBean);
			mRepair_Order.addView(item);
		}

	}

	/**
	 * Rebuilds one row per part with editors for count, price, self-pay rate and residual, each
	 * capped and stored in the bean before the totals are refreshed. A photo button opens
	 * SetLossCarPotoActivity for the part, and delete rebuilds the order and tabs.
	 */
	public void updatePartOrder() {
		mPart_Order.removeAllViews();
		for (int i = 0; i < mPartList.size(); i++) {
			final RepairBean rbean = mPartList.get(i);
			final View item = View.inflate(this, R.layout.popup_item_main, null);
			//GONE掉维修项目
			TextView mType = (TextView) item.findViewById(R.id.tv_repair_type);
			mType.setVisibility(View.GONE);

			TextView mName = (TextView) item.findViewById(R.id.item_name);
			mName.setTextColor(Color.WHITE);
			mName.setText(rbean.name);

			if (1 == rbean.isDef) {
				ImageView mIv_auto_sign = (ImageView) item
						.findViewById(R.id.iv_auto_sign);
				mIv_auto_sign.setVisibility(View.VISIBLE);
			}
			// 显示数量
			EditText mItem_Mount = (EditText) item
					.findViewById(R.id.item_mount);
			mItem_Mount.setVisibility(View.VISIBLE);
			mItem_Mount.setText(rbean.mount + "");

			final EditText mItem_Money = (EditText) item
					.findViewById(R.id.item_money);
			// The price field holds the unit price, while the subtotal view shows getLossMoney,
			// which applies self-pay rate and count.
			mItem_Money.setText(getShowMoney(rbean) + "");

			final TextView mItem_Xiaoji = (TextView) item
					.findViewById(R.id.item_xiaoji);
			mItem_Xiaoji.setTextColor(Color.WHITE);
			mItem_Xiaoji.setVisibility(View.VISIBLE);
			mItem_Xiaoji.setText(getLossMoney(rbean) + "");

			// 数量输入监听事件
			mItem_Mount.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					int textValue = 0;
					try {
						textValue = Integer.parseInt(s.toString());
					} catch (Exception e) {
					}
					// Text that fails to parse counts as 0; counts above 100 are replaced with
					// 100.
					if (textValue > 100) {
						showToast("零件数量不能超过100", 0);
						s.clear();
						s.append(100+"");
						textValue = 100;
					}
					rbean.mount = textValue;
					mItem_Xiaoji.setText(getLossMoney(rbean) + "");
					setLossCount();
				}
			});

			// 价格输入监听事件
			mItem_Money.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String textString = s.toString();
					int posDot = textString.indexOf(".");
					if (posDot > 0) {
						if (textString.length() - posDot - 1 > 2) {
							textString = textString.substring(0,textString.length() - 1);
							mItem_Money.setText(textString);
						}
						if (2 == textString.length() - posDot - 1) {
							try {
								mItem_Money.setSelection(textString.length());
							} catch (Exception e) {
							}
						}
					}
					double textValue = 0;
					try {
						textValue = Double.parseDouble(textString);
					} catch (Exception e) {
					}
					// Above 10000.0 the text is replaced, and the replacement re-enters this
					// watcher, which then takes the else branch with 10000.0.
					if (textValue > 10000.0) {
						showToast("零件价格不能超出上限：" + 10000.0, 0);
						s.clear();
						s.append(String.valueOf(10000.0));
					} else {
						// With a positive local price the cap is localFee times
						// repairFitsAdjustRate: 500 at 1.2 allows at most 600.
						if (Double.parseDouble(rbean.localFee) > 0) {
							double max = Double.parseDouble(rbean.localFee)
									* getLossCarInfo().repairFitsAdjustRate;
							if (textValue > max) {
								showToast(
										"零件价格不能超出上调比率："
												+ getLossCarInfo().repairFitsAdjustRate,
										0);
								s.clear();
								s.append(String.valueOf(max));
								textValue = max;
							}
						}
						rbean.showFlag = 1;
						rbean.show = textValue + "";
						mItem_Xiaoji.setText(getLossMoney(rbean) + "");
						setLossCount();
					}
				}
			});

			// 查勘照片
			Button photoBtn = (Button) item.findViewById(R.id.button_poto);
			photoBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The part's detailPartId and lossbooInfo are what the photo activity
					// receives.
					bundle.putString("flag", rbean.detailPartId);
					bundle.putInt("type", lossbooInfo());
					startActivity(SetLossCarPotoActivity.class, bundle);
				}
			});

			// 设置自付比例
			EditText edt_selfrate = (EditText) item
					.findViewById(R.id.edt_selfrate);
			edt_selfrate.setText(rbean.selfrate);
			edt_selfrate.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					double rate = 0;
					try {
						rate = Double.parseDouble(s.toString());
					} catch (Exception e) {
					}
					// The self-pay rate is a percentage up to 100; getPartMoney multiplies by 1 -
					// rate / 100.
					if (rate > 100) {
						showToast("自付比例不能超过100%", 0);
						s.clear();
						s.append("100");
						rate = 100;
					}
					rbean.selfrate = rate + "";
					mItem_Xiaoji.setText(getLossMoney(rbean) + "");
					setLossCount();
				}
			});

			final EditText part_edt_remnant = (EditText) item
					.findViewById(R.id.part_edt_remnant);
			// A received part keeps a residual of 0 and its field is disabled.
			if (1 == rbean.isRece) {
				part_edt_remnant.setText("0.0");
				part_edt_remnant.setEnabled(false);
				setLossCount();
			} else {
				part_edt_remnant.setEnabled(true);
				part_edt_remnant.setText(rbean.remnant + "");
				part_edt_remnant.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						String textString = s.toString();
						int posDot = textString.indexOf(".");
						if (posDot > 0) {
							if (textString.length() - posDot - 1 > 2) {
								textString = textString.substring(0,textString.length() - 1);
								part_edt_remnant.setText(textString);
							}
							if (2 == textString.length() - posDot - 1) {
								try {
									part_edt_remnant.setSelection(textString.length());
								} catch (Exception e) {
								}
							}
						}
						double textValue = 0;
						try {
							textValue = Double.parseDouble(s.toString());
						} catch (Exception e) {
						}
						// A residual above the part's shown unit price is replaced with 0, not
						// with the price.
						if (textValue > getShowMoney(rbean)) {
							showToast("扣残金额不能大于零件价格！", 0);
							s.clear();
							s.append(String.valueOf(0));
							textValue = 0;
						}
						rbean.remnant = textValue;
						setLossCount();
					}
				});
			}

			// 设置扣残事件按钮单选
			CheckBox part_chx_remnant = (CheckBox) item
					.findViewById(R.id.part_chx_remnant);
			if (1 == rbean.isRece) {
				part_chx_remnant.setChecked(true);
			} else {
				part_chx_remnant.setChecked(false);
			}
			part_chx_remnant.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Ticking received sets the residual to 0 and disables its field; unticking
					// only enables the field again.
					if (isChecked) {
						rbean.isRece = 1;
						rbean.remnant = 0.0;
						part_edt_remnant.setText("0.0");
						part_edt_remnant.setEnabled(false);
					} else {
						rbean.isRece = 0;
						part_edt_remnant.setEnabled(true);
					}
					setLossCount();
				}
			});

			final LinearLayout mLayout_tb_other = (LinearLayout) item.findViewById(R.id.layout_tb_other);

			final LinearLayout mIds_gone_lingear = (LinearLayout) item.findViewById(R.id.ids_gone_lingear);

			final ToggleButton mToggle_button_gone = (ToggleButton) item.findViewById(R.id.toggle_button_gone);

			mToggle_button_gone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (!isChecked) {
						mToggle_button_gone.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_triangle_up_list_normal));
						mIds_gone_lingear.setVisibility(View.GONE);
					} else {
						mToggle_button_gone.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_triangle_list_normal));
						mIds_gone_lingear.setVisibility(View.VISIBLE);
					}

				}
			});
			mLayout_tb_other.setVisibility(View.VISIBLE);


			// 零件删除
			item.findViewById(R.id.item_delete).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					rbean.reset();
					mPartList.remove(rbean);
					updateOrder();
					initTab2();
					setLossCount();
				}
			});
			item.findViewById(R.id.item_delete).setTag(rbean);
			mPart_Order.addView(item);
		}

	}


	/**
	 * Adapters used when the popup belongs to btn_ditan, whose rows add a grade spinner.
	 */
	private MyListAdapter2 mAdapter3;
	private MyListAdapter2 mAdapter4;
	/**
	 * Keyed by category button view id. showPop needs an entry for the pressed button in repair
	 * mode, or the loop over it throws.
	 */
	// 按按钮 id 暂存的维修项目
	private SparseArray<ArrayList<RepairBean>> repair;
	/**
	 * Both are written into colorState by storeStateNew and read back by restoreStateNew.
	 */
	BtnState gsState;
	BtnState hjState;

	/**
	 * Rebuilds one row per accessory with count and unit price editors. The subtotal of count
	 * times price may not exceed 3000; an entry that would pass it is replaced with 0, so a price
	 * of 150 with a count of 25 (3750) resets the count to 0.
	 */
	public void updateAccOrder() {
		mAcc_Order.removeAllViews();
		for (final RepairBean bean : mAccList) {
			final View item = View.inflate(this, R.layout.popup_item_main, null);
			((TextView) item.findViewById(R.id.tv_repair_type))
					.setVisibility(View.GONE);
			TextView mName = (TextView) item.findViewById(R.id.item_name);
			mName.setText(bean.name);
			if (1 == bean.isDef) {
				((ImageView) item.findViewById(R.id.iv_auto_sign))
						.setVisibility(View.VISIBLE);
			}
			((ToggleButton) item.findViewById(R.id.toggle_button_gone))
					.setVisibility(View.GONE);
			final EditText mItem_Mount = (EditText) item
					.findViewById(R.id.item_mount);
			mItem_Mount.setVisibility(View.VISIBLE);
			mItem_Mount.setText("" + bean.mount);
			final EditText mItem_Money = (EditText) item
					.findViewById(R.id.item_money);
			mItem_Money.setText("" + bean.money);
			final TextView mItem_Xiaoji = (TextView) item
					.findViewById(R.id.item_xiaoji);
			mItem_Xiaoji.setVisibility(View.VISIBLE);
			mItem_Xiaoji.setText("" + getLossMoney(bean));
			mItem_Mount.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {

				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {

				}

				@Override
				public void afterTextChanged(Editable s) {

					int textValue = 0;
					try {
						textValue = Integer.parseInt(s.toString());
					} catch (Exception e) {
						textValue = 0;
					}
				
						// The price already stored in bean.money is checked against the new count.
						if ((UIHelper.getDouble(bean.money)) * textValue > 3000) {
							showToast("辅料小计不能超过:3000.0", 0);
							s.clear();
							s.append("0");
							textValue = 0;
						}
					

					bean.mount = textValue;
					mItem_Xiaoji.setText("" + getLossMoney(bean));
					setLossCount();
				}
			});
			mItem_Money.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {

				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					double textValue = 0;
					String textString = s.toString();
					int posDot = textString.indexOf(".");
					if (posDot > 0) {
						if (textString.length() - posDot - 1 > 2) {
							textString = textString.substring(0,
									textString.length() - 1);
							mItem_Money.setText(textString);
						}
						if (2 == textString.length() - posDot - 1) {
							try {
								mItem_Money.setSelection(textString.length());
							} catch (Exception e) {
							}

						}
					}
					try {
						textValue = Double.parseDouble(textString);
					} catch (Exception e) {
						textValue = 0f;
					}
					// Same 3000 limit, checked against the stored count.
					if ((bean.mount) * textValue > 3000) {
						showToast("辅料小计不能超过:3000.0", 0);
						s.clear();
						s.append("0");
						textValue = 0f;
					}
					// bean.money is the accessory's unit price; getAccMoney multiplies it by the
					// count.
					double newValue = textValue;
					bean.money = "" + newValue;
					mItem_Xiaoji.setText("" + getLossMoney(bean));
					setLossCount();
				}
			});
			// Delete removes only this row and its bean; the other rows stay in place.
			item.findViewById(R.id.item_delete).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							RepairBean bean = (RepairBean) v.getTag();
							mAccList.remove(bean);
							mAcc_Order.removeView(item);
							setLossCount();
						}
					});
			item.findViewById(R.id.item_delete).setTag(bean);
			mAcc_Order.addView(item);
		}
	}

	/**
	 * Paints the five extra buttons and the whole-car toggle; any other view is left unchanged.
	 */
	public void changeBtnColor(View btn, int resId) {
		int tempId = btn.getId();
		switch (tempId) {
		case R.id.btn_zhu:

			btn.setBackgroundDrawable(getResources().getDrawable(resId));
			break;
		case R.id.btn_lun:
			btn.setBackgroundDrawable(getResources().getDrawable(resId));

			break;
		case R.id.btn_boli:
			btn.setBackgroundDrawable(getResources().getDrawable(resId));

			break;
		case R.id.btn_deng:
			btn.setBackgroundDrawable(getResources().getDrawable(resId));

			break;
		case R.id.btn_ditan:
			btn.setBackgroundDrawable(getResources().getDrawable(resId));

			break;
		case R.id.btn_quancheqi:
			btn.setBackgroundDrawable(getResources().getDrawable(resId));
			break;
		default:
			break;
		}
	}

	/**
	 * Selected and candidate lists of the extra-button popup; both are replaced on every showPop
	 * call.
	 */
	List<RepairBean> listSel;
	List<RepairBean> listUnsel;

	/**
	 * Popup for the five extra buttons. In repair mode the candidates are a copy of the button's
	 * entries in repair minus the selected items; in part mode they are the queried parts. Swiping
	 * moves a bean between the two lists and the working list and switches the button's stored
	 * state in gsState (isGongshi true) or hjState.
	 */
	@SuppressLint("NewApi")
	public void showPop(final View v, final boolean isGongshi) {
		if (window != null) {
			window.dismiss();
		}

		listSel.clear();
		listUnsel.clear();
		getBwbmById(v.getId());
		ArrayList<RepairBean> tempList = new ArrayList<RepairBean>();
		if (mCheckModel) {
			// The entry is put there by SearchTask.onPostExecute, so repair-mode popups depend on
			// that load having finished.
			for (RepairBean bean : repair.get(v.getId())) {
				tempList.add(bean);
			}
			listSel = getRepairListById(v.getId(), mRepairList);
			removeFromList(tempList, listSel);
			listUnsel = tempList;
		} else {
			tempList = partQueryList;
			listSel = getRepairListById(v.getId(), mPartList);
			removeFromList(tempList, listSel);
			listUnsel = tempList;
		}
		window = PopupHelper.newBasicPopupWindow(this);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popup, null);
		View titleUp = popupView.findViewById(R.id.title_up);
		View titleDown = popupView.findViewById(R.id.title_down);
		final TextView tvType = (TextView) titleUp
				.findViewById(R.id.tv_pop_type);
		final TextView tvTypeDown = (TextView) titleDown
				.findViewById(R.id.tv_pop_type);
		final TextView tvWeight = (TextView) titleUp
				.findViewById(R.id.tv_pop_weight);
		final TextView tvWeightDown = (TextView) titleDown
				.findViewById(R.id.tv_pop_weight);
		final TextView tvName = (TextView) titleUp
				.findViewById(R.id.tv_pop_name);
		final TextView tvNameDown = (TextView) titleDown
				.findViewById(R.id.tv_pop_name);
		final TextView tvMoney = (TextView) titleUp
				.findViewById(R.id.tv_pop_money);
		final TextView tvMoneyDown = (TextView) titleDown
				.findViewById(R.id.tv_pop_money);
		final TextView tvMount = (TextView) titleUp
				.findViewById(R.id.tv_popup_mount);
		final TextView tvMountDown = (TextView) titleDown
					.findViewById(R.id.tv_popup_mount);
		final TextView tvOther = (TextView) titleUp
					.findViewById(R.id.tv_popup_other);
		final TextView tvOtherDown = (TextView) titleDown
					.findViewById(R.id.tv_popup_other);
		final TextView tvXiaoji = (TextView) titleUp
					.findViewById(R.id.tv_popup_xiaoji);
		final TextView tvXiaojiDown = (TextView) titleDown
					.findViewById(R.id.tv_popup_xiaoji);
		final TextView tvRemarkUp = (TextView) titleUp.findViewById(R.id.tv_popup_bz);
		final TextView tvRemarkDown = (TextView) titleDown.findViewById(R.id.tv_popup_bz);
		if (mCheckModel) {
			// Only 低碳 rows show a weight column, since they carry a grade spinner.
			if (v.getId() == R.id.btn_ditan) {
				tvWeight.setVisibility(View.VISIBLE);
			}
			tvType.setVisibility(View.VISIBLE);
			tvName.setVisibility(View.VISIBLE);
			tvMoney.setVisibility(View.VISIBLE);
			tvTypeDown.setVisibility(View.VISIBLE);
			tvNameDown.setVisibility(View.VISIBLE);
			tvMoneyDown.setVisibility(View.VISIBLE);
			
		}else{
			tvName.setVisibility(View.VISIBLE);
			tvMoney.setVisibility(View.VISIBLE);
			tvMount.setVisibility(View.VISIBLE);
			tvOther.setVisibility(View.VISIBLE);
			tvXiaoji.setVisibility(View.VISIBLE);
			tvNameDown.setVisibility(View.VISIBLE);
			tvMoneyDown.setVisibility(View.VISIBLE);
			tvRemarkDown.setVisibility(View.VISIBLE);
		}
		((TextView) popupView.findViewById(android.R.id.text1))
				.setText(getTitleById(v.getId()) + "(已选项目)");
		popupView.setTag(v.getId());
		mTv_Line = (TextView) popupView.findViewById(R.id.tv_line);
		mText = (LinearLayout) popupView.findViewById(android.R.id.text2);
		iv_popup_and = (ImageView) popupView.findViewById(R.id.iv_popup_and);
		layout_repair_and = (SwipeDismissListView) popupView
				.findViewById(R.id.layout_repair_and);
		mText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePopupAndIv();
			}
		});
		final TextView mEdt_Count = (TextView) popupView
				.findViewById(R.id.tv_count);
		mEdt_Count.setEnabled(false);
		mEdt_Count.setFocusable(false);
		window.setContentView(popupView);

		int mWidth = getWindowManager().getDefaultDisplay().getWidth();
		int mHeight = getWindowManager().getDefaultDisplay().getHeight();

		// Same size as the body-button popup: 90 percent by 70 percent of the screen.
		window.setWidth((mWidth * 9) / 10);
		window.setHeight((mHeight * 7) / 10);

		final SwipeDismissListView mSdListView = (SwipeDismissListView) popupView
				.findViewById(R.id.layout_repair);
		// Both adapter kinds are built for the same lists, but only those for btn_ditan
		// (MyListAdapter2) or for the other buttons (MyListAdapter) are attached.
		mAdapter = new MyListAdapter(this, listSel, v, mEdt_Count, true);
		mAdapter4 = new MyListAdapter2(this, listSel, v, mEdt_Count, true);

		if (v.getId() != R.id.btn_ditan) {
			mSdListView.setAdapter(mAdapter);
		} else {
			mSdListView.setAdapter(mAdapter4);
		}
		mSdListView
				.setOnDismissCallback(new SwipeDismissListView.OnDismissCallback() {

					@Override
					public void onDismiss(int dismissPosition) {
						try {

							// The swiped position indexes listSel, the list the upper adapter
							// shows.
							RepairBean bean = listSel.get(dismissPosition);
							// reset restores the bean's database values before it becomes a
							// candidate again.
							bean.reset();
							listSel.remove(dismissPosition);
							listUnsel.add(bean);
							if (mCheckModel) {
								mRepairList.remove(bean);
							} else {
								mPartList.remove(bean);
							}
							if (v.getId() == R.id.btn_ditan) {
								// When the last selected item is gone, the button returns to its
								// normal background and state 0.
								if (mAdapter4.getCount() == 0) {
									changeBtnColor(v,
											R.drawable.btn_new_nor);
									setBtnState(v,
											isGongshi ? true : false, 0);
								}
								mAdapter3.notifyDataSetChanged();
								mAdapter4.notifyDataSetChanged();
								mEdt_Count.setText(""
										+ mAdapter4.getListCount());
							} else {
								if (mAdapter.getCount() == 0) {
									changeBtnColor(v,
											R.drawable.btn_new_nor);
									setBtnState(v,
											isGongshi ? true : false, 0);
								}
								mAdapter2.notifyDataSetChanged();
								mAdapter.notifyDataSetChanged();
								mEdt_Count.setText("" + mAdapter.getListCount());
							}
							setLossCount();
						} catch (Exception e) {

						}
					}
				});
		// 默认不展开未选项
		setAndVisibility(View.VISIBLE);
		mPopFlag = false;
		layout_repair_and = (SwipeDismissListView) popupView
				.findViewById(R.id.layout_repair_and);
		layout_repair_and.setVisibility(View.GONE);
		mAdapter2 = new MyListAdapter(this, listUnsel, v, mEdt_Count, false);
		mAdapter3 = new MyListAdapter2(this, listUnsel, v, mEdt_Count, false);
		if (v.getId() == R.id.btn_ditan) {
			layout_repair_and.setAdapter(mAdapter3);
		} else {
			layout_repair_and.setAdapter(mAdapter2);
		}
		layout_repair_and
				.setOnDismissCallback(new SwipeDismissListView.OnDismissCallback() {
					@Override
					public void onDismiss(int dismissPosition) {
						try {

							RepairBean bean = listUnsel.get(dismissPosition);
							listUnsel.remove(dismissPosition);
							listSel.add(bean);
							if (mCheckModel) {
								mRepairList.add(bean);
							} else {
								mPartList.add(bean);
							}

							// Adding any candidate marks the button as selected with state 1.
							changeBtnColor(v, R.drawable.btn_new_sel);
							setBtnState(v, isGongshi ? true : false,
									1);
							if (v.getId() == R.id.btn_ditan) {
								mAdapter3.notifyDataSetChanged();
								mAdapter4.notifyDataSetChanged();
								mEdt_Count.setText(""
										+ mAdapter4.getListCount());
							} else {
								mAdapter2.notifyDataSetChanged();
								mAdapter.notifyDataSetChanged();
								mEdt_Count.setText("" + mAdapter.getListCount());
							}
							// An empty candidate list is collapsed.
							if (listUnsel.size() == 0) {
								mPopFlag = true;
								changePopupAndIv();
							}
						} catch (Exception e) {

						}
					}
				});
		if (v.getId() != R.id.btn_ditan) {
			mEdt_Count.setText("" + mAdapter.getListCount());
		} else {
			mEdt_Count.setText("" + mAdapter4.getListCount());
		}
		// With no selection but candidates present, the candidate list opens right away.
		if (v.getId() == R.id.btn_ditan) {
			if (mAdapter4.getCount() == 0 && mAdapter3.getCount() != 0) {
				mPopFlag = false;
				changePopupAndIv();
			}
		} else {
			if (mAdapter.getCount() == 0 && mAdapter2.getCount() != 0) {
				mPopFlag = false;
				changePopupAndIv();
			}
		}
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		popupView.setMinimumWidth(screenWidth);
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		if (location[1] < screenHeight / 2.0) {
			window.setWindowLayoutMode(0, 0);
			window.setAnimationStyle(R.style.Animations_PopDownMenuRight);
			window.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, 0);
		} else {
			PopupHelper.showLikeQuickAction(window, popupView, v,
					getWindowManager(), 0, 0);
		}
		popupView.findViewById(R.id.btn_repair_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						window.dismiss();
						setLossCount();
					}

				});

	}

	/**
	 * Stores the state of one extra button or the whole-car toggle in gsState when isGongshi is
	 * true, otherwise in hjState; other ids are ignored.
	 */
	public void setBtnState(View v, boolean isGongshi, int state) {
		int id = v.getId();
		if (isGongshi) {
			switch (id) {
			case R.id.btn_zhu:
				gsState.zhu = state;
				break;
			case R.id.btn_lun:
				gsState.lun = state;
				break;
			case R.id.btn_boli:
				gsState.boli = state;
				break;
			case R.id.btn_deng:
				gsState.deng = state;
				break;
			case R.id.btn_ditan:
				gsState.ditan = state;
				break;
			case R.id.btn_quancheqi:
				gsState.quancheqi = state;
				break;
			default:
				break;
			}
		} else {
			switch (id) {
			case R.id.btn_zhu:
				hjState.zhu = state;
				break;
			case R.id.btn_lun:
				hjState.lun = state;
				break;
			case R.id.btn_boli:
				hjState.boli = state;
				break;
			case R.id.btn_deng:
				hjState.deng = state;
				break;
			case R.id.btn_ditan:
				hjState.ditan = state;
				break;
			case R.id.btn_quancheqi:
				hjState.quancheqi = state;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获取按钮的状态
	 */
	public int getBtnState(View v, boolean isGongshi) {
		// Unlike setBtnState, this has no case for the whole-car toggle, so it returns 0 for it.
		int id = v.getId();
		int state = 0;
		if (isGongshi) {
			switch (id) {
			case R.id.btn_zhu:
				state = gsState.zhu;
				break;
			case R.id.btn_lun:
				state = gsState.lun;
				break;
			case R.id.btn_boli:
				state = gsState.boli;
				break;
			case R.id.btn_deng:
				state = gsState.deng;
				break;
			case R.id.btn_ditan:
				state = gsState.ditan;
				break;
			default:
				break;
			}
		} else {
			switch (id) {
			case R.id.btn_zhu:
				state = hjState.zhu;
				break;
			case R.id.btn_lun:
				state = hjState.lun;
				break;
			case R.id.btn_boli:
				state = hjState.boli;
				break;
			case R.id.btn_deng:
				state = hjState.deng;
				break;
			case R.id.btn_ditan:
				state = hjState.ditan;
				break;
			default:
				break;
			}
		}

		return state;
	}

	/**
	 * 更新界面按钮的状态
	 */
	public void updateBtnState(boolean isGongshi) {
		// Repaints the five extra buttons and the whole-car toggle from the stored states of the
		// chosen mode.
		if (isGongshi) {
			updateBackgroud(findViewById(R.id.btn_zhu), gsState.zhu);
			updateBackgroud(findViewById(R.id.btn_lun), gsState.lun);
			updateBackgroud(findViewById(R.id.btn_boli), gsState.boli);
			updateBackgroud(findViewById(R.id.btn_deng), gsState.deng);
			updateBackgroud(findViewById(R.id.btn_ditan), gsState.ditan);
			updateBackgroud(findViewById(R.id.btn_quancheqi), gsState.quancheqi);
		} else {

			updateBackgroud(findViewById(R.id.btn_zhu), hjState.zhu);
			updateBackgroud(findViewById(R.id.btn_lun), hjState.lun);
			updateBackgroud(findViewById(R.id.btn_boli), hjState.boli);
			updateBackgroud(findViewById(R.id.btn_deng), hjState.deng);
			updateBackgroud(findViewById(R.id.btn_ditan), hjState.ditan);
			updateBackgroud(findViewById(R.id.btn_quancheqi), hjState.quancheqi);
		}

	}

	/**
	 * Paints a button as selected only when its stored state is 1 and its items still exist. For a
	 * body or extra button that means at least one item with its part code in the current mode's
	 * list; for the whole-car toggle at least one 喷漆 labour item with a part code above 0.
	 */
	public void updateBackgroud(View view, int state) {
		if (view.getId() != R.id.btn_quancheqi) {
			int bwbm = Integer.parseInt(getBwbmById(view.getId()));
			int flag = 0;
			if (mCheckModel) {
				for (RepairBean rBean : mRepairList) {
					if (rBean.part == bwbm) {
						flag++;
					}
				}
				if (flag == 0) {
					state = 0;
				}
			} else {
				for (RepairBean rBean : mPartList) {
					if (rBean.part == bwbm) {
						flag++;
					}
				}
				if (flag == 0) {
					state = 0;
				}
			}
		} else {
			int flag = 0;
			for (RepairBean rBean : mRepairList) {
				if (rBean.part > 0 && rBean.type.equals("喷漆")) {
					flag++;
				}
			}
			if (flag == 0) {
				state = 0;
			}

		}
		if (1 == state) {
			changeBtnColor(view, R.drawable.btn_new_sel);
		} else
			changeBtnColor(view, R.drawable.btn_new_nor);

	}

	/**
	 * Type "" means a part, "1" an accessory, and anything else a labour item.
	 */
	public double getLossMoney(RepairBean rb) {
		if (rb.type.equals("")) {
			return getPartMoney(rb);
		} else if (rb.type.equals("1")) {
			return getAccMoney(rb);
		} else {
			return getCountFee(rb);
		}
	}

	/**
	 * Computes the discounted amount of a bean without storing it, using the lower of the two
	 * rates and the cap from getMax.
	 */
	public double getDownShow(RepairBean rBean) {
		double showRet;
		double max = getMax(rBean);
		if (rBean.type.equals("")) {
			showRet = Util.forShort(Double.parseDouble(rBean.money)
					* Math.min(mSetLossCar.chgDisCountRate,
							mSetLossCar.repairFitsAdjustRate));
			showRet = (showRet > max) ? max : showRet;
		} else if (rBean.type.equals("喷漆")) {
			showRet = Util.forShort(Double.parseDouble(rBean.money)
					* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType)
					* Math.min(getLossCarInfo().repairManHourAdjustRate,
							getLossCarInfo().manHourDiscount));
			showRet = (showRet > max) ? max : showRet;
		} else {
			showRet = Util.forShort(Double.parseDouble(rBean.money)
					* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType) * 10
					* Math.min(mSetLossCar.repairManHourAdjustRate,
							mSetLossCar.manHourDiscount));
			showRet = (showRet > max) ? max : showRet;
		}
		return showRet;
	}

	public ArrayList<Integer> partIdList;
	public ArrayList<RepairBean> other_list_tab_other = null; // isAnd 为 3 的项目
	/**
	 * Every id listed here needs a list in repair, since getManhour walks all of them.
	 */
	public int[] btnArray;

	// 得到显示的金额
	public double getShowMoney(RepairBean rBean)
	{
		// Parts give their unit price, everything else its labour amount.
		return rBean.type.equals("") ? getPartPriceShow(rBean)
				: getManHourShow(rBean);
	}

	public double getLocalHour(double hour)
	{
		// Inverse of the factor in getManHourShow: it turns a shown value back into database
		// hours.
		return hour
				/ typeSmallLocal_4S_Sc(this.getLossCarInfo().sqlType);
	}

	// 得到显示工时的值
	public double getManHourShow(RepairBean rBean)
	{
		// While showFlag is 0 the value is recomputed as money times typeSmallLocal_4S_Sc and
		// written to show, without discount or the factor 10. With money "3" and a factor of 1.5,
		// show becomes "4.5".
		if (rBean.showFlag == 0)
		{
			double showHour = Double.parseDouble(rBean.money)
					* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
			rBean.show = showHour + "";
		}
		return Util.forShort(Double.parseDouble(rBean.show));

	}

	/**
	 * Inverse of the part discount used in getPartMoney.
	 */
	public double getLocalPartPrice(double money)
	{
		return money
				/ Math.min(mSetLossCar.chgDisCountRate,
						mSetLossCar.repairFitsAdjustRate);
	}

	/**
	 * Loss amount of a part: shown price times (1 - selfrate / 100) times count. While showFlag is
	 * 0 the shown price is first set to money times the lower of chgDisCountRate and
	 * repairFitsAdjustRate: money 250 at 0.8 gives 200, and with self-pay 25 and count 2 the
	 * amount is 200 × 0.75 × 2 = 300.
	 */
	public double getPartMoney(RepairBean rb)
	{
		if (rb.showFlag == 0)
		{
			double ret = Double.parseDouble(rb.money)
					* Math.min(mSetLossCar.chgDisCountRate, mSetLossCar.repairFitsAdjustRate);
			rb.show = ret + "";
		}
		double self = Double.parseDouble(rb.selfrate);
		int mount = rb.mount;
		double ret = Double.parseDouble(rb.show) * (1 - self / 100) * mount;
		return Util.forShort(ret);
	}

	// 得到显示配件的值
	public double getPartPriceShow(RepairBean rBean)
	{

		// Same shown price as getPartMoney, without self-pay rate or count.
		if (rBean.showFlag == 0)
		{
			double money = Double.parseDouble(rBean.money)
					* Math.min(mSetLossCar.chgDisCountRate, mSetLossCar.repairFitsAdjustRate);
			rBean.show = money + "";
		}
		return Util.forShort(Double.parseDouble(rBean.show));

	}

	public double getAccMoney(RepairBean rBean)
	{
		double accMoney = 0.0;
		// Only type "1" beans have an accessory amount; any other type gives 0.
		if (rBean.type.equals("1"))
		{
			accMoney = Double.parseDouble(rBean.money)
					* (rBean.mount);
			return Util.forShort(accMoney);
		}

		return accMoney;
	}

	/**
	 * 计算工时费，结果不超过 getMax 的上限
	 * 
	 * @param rBean
	 * @return
	 */
	public double getCountFee(RepairBean rBean)
	{
		// While showFlag is 0, 喷漆 items get money times typeSmallLocal_4S_Sc times the lower of
		// repairManHourAdjustRate and manHourDiscount; every other type gets the same times 10.
		// The result is capped by getMax and kept in show, so later calls return it unchanged. A
		// 拆装 item with money "1.5", a factor of 1.0 and a lower rate of 0.9 gives 13.5.
		if ("喷漆".equals(rBean.type))
		{
			if (rBean.showFlag == 0)
			{
				double ret = Double.parseDouble(rBean.money)
						* typeSmallLocal_4S_Sc(
								getLossCarInfo().sqlType)
						* Math.min(getLossCarInfo().repairManHourAdjustRate,
								getLossCarInfo().manHourDiscount);
				double maxValue = getMax(rBean); // 不超过上限值
				if (ret > maxValue)
				{
					ret = maxValue;
				}
				rBean.show = ret + "";
			}
		} else
		{
			if (rBean.showFlag == 0)
			{
				double ret = Double.parseDouble(rBean.money)
						* typeSmallLocal_4S_Sc(
								getLossCarInfo().sqlType) * 10
						* Math.min(mSetLossCar.repairManHourAdjustRate,
								mSetLossCar.manHourDiscount);
				double maxValue = getMax(rBean); // 不超过上限值
				if (ret > maxValue)
				{
					ret = maxValue;
				}
				rBean.show = ret + "";
			}

		}

		return Util.forShort(Double.parseDouble(rBean.show));
	}

	public double getMax(RepairBean rBean)
	{
		// Custom items are limited only by the fixed 1,000,000.
		if (1 == rBean.isDef)
		{
			// 无上限
			return 1000000.0;
		}
		double max = 0.0;
		// 喷漆 uses localFee without the factor 10; 钣金 and 低碳 use the local value of their current
		// grade, so weight must be 1, 2 or 3; other types use localFee times 10. Each is
		// multiplied by typeSmallLocal_4S_Sc and repairManHourAdjustRate.
		if ("喷漆".equals(rBean.type))
		{
			max = Util.forShort(Double.parseDouble(rBean.localFee)
					* typeSmallLocal_4S_Sc(
							getLossCarInfo().sqlType)
					* this.getLossCarInfo().repairManHourAdjustRate);
		} else if (rBean.type.equals("低碳") || rBean.type.equals("钣金"))
		{
			int weight = Integer.parseInt(rBean.weight) - 1;
			max = Double.parseDouble(rBean.localValue[weight])
					* typeSmallLocal_4S_Sc(
							getLossCarInfo().sqlType)
					* 10
					* this.getLossCarInfo().repairManHourAdjustRate;
		} else
		{
			max = Double.parseDouble(rBean.localFee)
					* typeSmallLocal_4S_Sc(
							getLossCarInfo().sqlType)
					* 10 * getLossCarInfo().repairManHourAdjustRate;
		}

		return Util.forShort(max);
	}

	public void updatePartView(boolean isNotPart)
	{
		// Sets the fifteen body buttons' texts from labour items (0) or parts (1); the five extra
		// buttons are not touched.
		if (isNotPart)
		{
			// 非配件
			updateBtnView((Button) findViewById(R.id.btn1), 0);
			updateBtnView((Button) findViewById(R.id.btn2), 0);
			updateBtnView((Button) findViewById(R.id.btn3), 0);
			updateBtnView((Button) findViewById(R.id.btn4), 0);
			updateBtnView((Button) findViewById(R.id.btn5), 0);
			updateBtnView((Button) findViewById(R.id.btn6), 0);
			updateBtnView((Button) findViewById(R.id.btn7), 0);
			updateBtnView((Button) findViewById(R.id.btn8), 0);
			updateBtnView((Button) findViewById(R.id.btn9), 0);
			updateBtnView((Button) findViewById(R.id.btn10), 0);
			updateBtnView((Button) findViewById(R.id.btn11), 0);
			updateBtnView((Button) findViewById(R.id.btn12), 0);
			updateBtnView((Button) findViewById(R.id.btn13), 0);
			updateBtnView((Button) findViewById(R.id.qdfbl), 0);
			updateBtnView((Button) findViewById(R.id.hdfbl), 0);
		} else
		{
			// 配件
			updateBtnView((Button) findViewById(R.id.btn1), 1);
			updateBtnView((Button) findViewById(R.id.btn2), 1);
			updateBtnView((Button) findViewById(R.id.btn3), 1);
			updateBtnView((Button) findViewById(R.id.btn4), 1);
			updateBtnView((Button) findViewById(R.id.btn5), 1);
			updateBtnView((Button) findViewById(R.id.btn6), 1);
			updateBtnView((Button) findViewById(R.id.btn7), 1);
			updateBtnView((Button) findViewById(R.id.btn8), 1);
			updateBtnView((Button) findViewById(R.id.btn9), 1);
			updateBtnView((Button) findViewById(R.id.btn10), 1);
			updateBtnView((Button) findViewById(R.id.btn11), 1);
			updateBtnView((Button) findViewById(R.id.btn12), 1);
			updateBtnView((Button) findViewById(R.id.btn13), 1);
			updateBtnView((Button) findViewById(R.id.qdfbl), 1);
			updateBtnView((Button) findViewById(R.id.hdfbl), 1);
		}
	}

	/**
	 * 点击字符键分类
	 * 
	 * @param id
	 */

	public List<RepairBean> getNotAndRepair(int id, String type, int weight)
	{

		// Collects the isAnd 1 candidates of the button's part code whose level equals type. For
		// level "2" with weight 2 or 3 it also writes the weight and the matching grade value into
		// the shared bean, so the bean in all_list_tab changes too.
		List<RepairBean> tempResultList = new ArrayList<RepairBean>();
		// 得到对应的部位编码
		int bwbm = Integer.parseInt(getBwbmById(id));
		for (RepairBean bean : all_list_tab)
		{
			if (bean.level.equals(type)
					&& bean.part == bwbm)
			{
				if (2 == weight && type.equals("2"))
				{
					// 特殊处理关于钣金的三级
					bean.weight = "2";
					bean.money = bean.value[1];
				}
				if (3 == weight && type.equals("2"))
				{
					bean.weight = "3";
					bean.money = bean.value[2];
				}
				tempResultList.add(bean);
			}
		}
		return tempResultList;
	}

	/**
	 * 根据查询按钮，得到对应与该按钮的加修。
	 * 
	 * @param id
	 * @param dialog_list
	 * @return
	 */
	public List<RepairBean> getAndRepairList(int id,
			List<RepairBean> dialog_list)
	{

		// Keeps only isAnd 2 beans of the button's part code.
		String bwbm = getBwbmById(id);
		List<RepairBean> tempResultList = new ArrayList<RepairBean>();
		for (RepairBean bean : dialog_list)
		{
			if (bean.part == Integer.parseInt(bwbm)
					&& 2 == bean.isAnd)
			{
				tempResultList.add(bean);
			}
		}
		return tempResultList;
	}

	/**
	 * 设置按钮的文本为对应部位的金额合计
	 * 
	 * @param v
	 * @param isMain
	 */
	public void updateBtnView(View v, int isMain)
	{
		// The text becomes the sum of loss amounts of the matching items, so a labour button
		// reading 350 holds items worth 350 in total.
		double m = 0.0;
		int flag = 0;
		int id = v.getId();
		int bwbm = Integer.parseInt(getBwbmById(id));
		switch (isMain)
		{
		case 0:
			// 维修项目
			for (RepairBean bean : mRepairList)
			{
				if (bean.part == bwbm)
				{
					m += getLossMoney(bean);
					flag++;
				}
			}
			break;
		case 1:
			// 配件
			for (RepairBean bean : mPartList)
			{
				if (bean.part == bwbm)
				{

					m += getLossMoney(bean);
					flag++;
				}
			}
			break;
		}

		// A button with no items loses its background, text and level, which is why a stored level
		// drops to 0 as soon as its last item goes.
		if (flag == 0)
		{
			// 没有对应项目时恢复背景并清空文本。
			setBtnBackground(v, id);
			// 清空对应颜色的标识。
			getBtnColor().put(id, 0);
			((Button) v).setText("");
		} else
		{
			((Button) v).setText(Util.forShort(m) + "");
		}
	}

	/**
	 * 取消这些按钮下的值时。
	 * 
	 * @param id
	 * @param flag
	 */
	public void deleteBtnFromList(int id, int flag)
	{
		// Removes every item with the button's part code from the list chosen by flag: 0 labour, 1
		// parts, 2 accessories. The labour case goes through removeFromList and so compares by
		// equals or isSame depending on the mode.
		int bwbm = Integer.parseInt(getBwbmById(id));
		switch (flag)
		{
		case 0:
			List<RepairBean> tempList = new ArrayList<RepairBean>();
			for (RepairBean bean : mRepairList)
			{
				if (bean.part == bwbm)
					tempList.add(bean);
			}
			removeFromList(mRepairList, tempList);
			break;
		case 1:
			List<RepairBean> tempPartList = new ArrayList<RepairBean>();
			for (RepairBean bean : mPartList)
			{
				if (bean.part == bwbm)
					tempPartList.add(bean);
			}
			mPartList.removeAll(tempPartList);
			break;

		case 2:
			List<RepairBean> tempAccList = new ArrayList<RepairBean>();
			for (RepairBean bean : mAccList)
			{
				if (bean.part == bwbm)
					tempAccList.add(bean);
			}
			mAccList.removeAll(tempAccList);
			break;

		}

	}

	/**
	 * 根据id，得到对应的集合
	 * 
	 * @param id
	 * @return
	 */
	public ArrayList<RepairBean> getRepairListById(int id,
			List<RepairBean> srcList)
	{
		// 得到对应的部位编码
		int flag = Integer.parseInt(getBwbmById(id));
		// Always a new list, empty when nothing matches; removing from it does not change srcList.
		ArrayList<RepairBean> tempList = new ArrayList<RepairBean>();
		for (RepairBean bean : srcList)
		{
			if (bean.part == flag)
				tempList.add(bean);
		}
		return tempList;
	}

	/**
	 * Removes from the first list every bean that matches one in the second: by equals in repair
	 * mode and by isSame in part mode. Matches are collected first so the list is not changed
	 * while it is iterated.
	 */
	public void removeFromList(List<RepairBean> mVehModleList,
			List<RepairBean> tempVehModleList)
	{
		ArrayList<RepairBean> tempResultList = new ArrayList<RepairBean>();
		for (RepairBean bean : mVehModleList)
		{
			for (RepairBean bean2 : tempVehModleList)
			{
				if (mCheckModel)
				{
					if (bean.equals(bean2))
						tempResultList.add(bean);
				} else
				{
					if (bean.isSame(bean2))
						tempResultList.add(bean);
				}
			}
		}
		mVehModleList.removeAll(tempResultList);
	}

	/**
	 * Adds each desList bean once for every srcList bean it differs from. With srcList [A, B] and
	 * desList [A], A is added once, because only B differs from it.
	 */
	public void addFromList(List<RepairBean> srcList, List<RepairBean> desList)
	{
		List<RepairBean> tempAddList = new ArrayList<RepairBean>();
		for (RepairBean bean : srcList)
		{
			for (RepairBean bean2 : desList)
			{
				if (!bean.equals(bean2))
				{
					tempAddList.add(bean2);
				}
			}
		}
		srcList.addAll(tempAddList);
	}

	// 合并底碳各级权重的值
	public void dealDitanWeight()
	{
		// Merges equal btn_ditan candidates into one bean per item, storing each row's money in
		// the grade slot given by its weight. Rows at weights 1, 2 and 3 with money 1.0, 1.5 and
		// 2.0 become one bean with values 1.0, 1.5 and 2.0; the first row is kept with its own
		// weight and money.
		ArrayList<RepairBean> tempList = new ArrayList<RepairBean>();
		for (RepairBean bean : repair.get(R.id.btn_ditan))
		{
			int index = isAtList(bean, tempList);
			if (index != -1)
			{
				// 表示在集合中
				int weight = Integer.parseInt(bean.weight);
				// Each row's weight is parsed and used as a slot index, so it must be 1, 2 or 3.
				tempList.get(index).value[weight - 1] = bean.money;
				tempList.get(index).localValue[weight - 1] = bean.money;
			} else
			{
				int weight = Integer.parseInt(bean.weight);
				bean.value[weight - 1] = bean.money;
				bean.localValue[weight - 1] = bean.money;
				tempList.add(bean);
			}
		}
		// The merged list replaces the old one under the same key.
		repair.get(R.id.btn_ditan).clear();
		repair.put(R.id.btn_ditan, tempList);
	}

	// 合并钣金各级权重的值，默认取第三级
	public ArrayList<RepairBean> dealWeight(ArrayList<RepairBean> list)
	{
		// Same merge as dealDitanWeight, but only for 钣金 beans, and each kept bean is set to
		// weight "3" with money from value[2]; other types pass through unchanged and in order.
		ArrayList<RepairBean> tempList = new ArrayList<RepairBean>();
		for (RepairBean bean : list)
		{
			if (bean.type.equals("钣金"))
			{
				int index = isAtList(bean, tempList);
				if (index != -1)
				{
					// 表示在集合中
					int weight = Integer.parseInt(bean.weight);
					tempList.get(index).value[weight - 1] = bean.money;
					tempList.get(index).localValue[weight - 1] = bean.money;
					// Money follows the highest grade as later rows fill the slots.
					tempList.get(index).money = tempList.get(index).value[2];
				} else
				{
					int weight = Integer.parseInt(bean.weight);
					bean.value[weight - 1] = bean.money;
					bean.localValue[weight - 1] = bean.money;
					bean.weight = "3";
					bean.money = bean.value[2];
					tempList.add(bean);
				}
			} else
				tempList.add(bean);
		}
		return tempList;
	}

	/**
	 * Index of the first bean equal to rb, or -1.
	 */
	public int isAtList(RepairBean rb, ArrayList<RepairBean> list)
	{
		for (int i = 0; i < list.size(); i++)
		{
			if (rb.equals(list.get(i)))
				return i;
		}
		return -1;
	}

	public void loadData()
	{
		// The server time must be known before the candidates are read, so an empty value first
		// triggers getServerTime, which starts SearchTask itself.
		if (this.getLossCarInfo().serverTimeTool.equals(""))
		{
			getServerTime();
		} else
		{

			// The progress is hidden again in SearchTask.onPostExecute.
			showProgress("加载数据");
			new SearchTask().execute();
		}
	}

	/**
	 * 按 isAnd 把暂存的项目分到各个列表
	 */
	public void getManhour()
	{
		// These lists are static, so clearing them also clears what any other instance had loaded.
		this.all_list_tab.clear();
		this.other_list_tab.clear();
		this.other_list_tab_other.clear();
		for (int i = 0; i < btnArray.length; i++)
		{
			for (RepairBean bean : repair.get(btnArray[i]))
			{
				switch (bean.isAnd)
				{
				case 1:
					// 钣金 candidates are set back to weight "2" with money value[1], replacing the
					// grade-3 default from dealWeight.
					if (bean.type.equals("钣金"))
					{
						bean.weight = "2";
						bean.money = bean.value[1];
					}
					all_list_tab.add(bean);
					break;
				case 2:
					other_list_tab.add(bean);
					break;
				case 3:
					other_list_tab_other.add(bean);
					break;
				default:
					Log.d("com.draberia.msurvey.toolsetloss", bean.isAnd + "");
					break;
				}
			}
		}
	}

	/**
	 * Adds the fifteen body buttons and four of the extra buttons, nineteen ids in all; btn_ditan
	 * is not included.
	 */
	public void initPartIdList()
	{
		partIdList.add(R.id.btn1);
		partIdList.add(R.id.btn2);
		partIdList.add(R.id.btn3);
		partIdList.add(R.id.btn4);
		partIdList.add(R.id.btn5);
		partIdList.add(R.id.btn6);
		partIdList.add(R.id.btn7);
		partIdList.add(R.id.btn8);
		partIdList.add(R.id.btn9);
		partIdList.add(R.id.btn10);
		partIdList.add(R.id.btn11);
		partIdList.add(R.id.btn12);
		partIdList.add(R.id.btn13);
		partIdList.add(R.id.qdfbl);
		partIdList.add(R.id.hdfbl);
		partIdList.add(R.id.btn_zhu);
		partIdList.add(R.id.btn_lun);
		partIdList.add(R.id.btn_boli);
		partIdList.add(R.id.btn_deng);
	}

	public String getVehGradeId()
	{
		String VehGroupID = mSetLossCar.VehGroupID;
		// sqlType 1 uses gradeId instead of VehGroupID.
		if (1 == mSetLossCar.sqlType)
		{
			VehGroupID = mSetLossCar.gradeId;
		}
		return Vehicle.getArgs(VehGroupID);
	}

	public String getCompanyId()
	{
		String province = ((MSurvey) getApplication()).getProvinceCom();
		return Vehicle.getArgs(province);
	}

	public String getParentId()
	{
		String parentId = ((MSurvey) getApplication()).getParentCom();
		return Vehicle.getArgs(parentId);
	}

	/**
	 * The application's brand-type flag picks smodelcode, otherwise typeId.
	 */
	public String getCarCode()
	{
		String theCarCode = ((MSurvey) getApplication()).isBrankType() ? mSetLossCar.smodelcode
				: mSetLossCar.typeId;
		return theCarCode;
	}

	/**
	 * 查询配件时调用
	 * 
	 * @param v
	 */

	private void requestPartPriceRef(final View v)
	{
		// Asks the server for reference prices of the parts in partQueryList, then opens the popup
		// for v. Only parts with a detailPartId are sent; the reply rewrites money and localFee of
		// every part whose original code matches, so the popup's caps follow the new price.
		final int id = v.getId();
		NetTask task = new NetTask("0102078")
		{
			@Override
			protected void onResponse(NetTask task, Element result)
			{
				Element partEle = XMLHelper.getSub(result,
						"returnResultComponent");
				NodeList cmpList = partEle.getElementsByTagName("Item");
				for (int i = 0; i < cmpList.getLength(); i++)
				{
					Element item = (Element) cmpList.item(i);
					String Ycljh = XMLHelper.get(item, "Ycljh");
					double RefPrice = XMLHelper.getD(item,
							"RefPrice");
					String PriceUpdatedType = XMLHelper.get(item,
							"PriceUpdatedType");
					setPartPriceRef(Ycljh,
							mSetLossCar.chgCompSet, RefPrice,
							PriceUpdatedType);
				}
				// The five extra buttons use the two-argument showPop; body buttons go through
				// showSingleData.
				if (id == R.id.btn_zhu || id == R.id.btn_lun
						|| id == R.id.btn_boli || id == R.id.btn_deng
						|| id == R.id.btn_ditan)
				{
					showPop(v, false);
				} else
				{
					// Set before showSingleData, which opens nothing while it is false.
					mShowPopWhen2 = true;
					showSingleData(v, id);
				}
			}

			@Override
			protected void handleErr(String respCode, String respMsg)
			{
				super.handleErr(respCode, respMsg);
			};
		};

		Document doc = task.getDocumnet();
		Element list = doc.createElement("requestComponent");
		task.addParameter(list);
		String comCode = ((MSurvey) getApplication()).getComCode();
		// Each part becomes one Item with its original code and id; the car's query attributes
		// follow as plain parameters.
		for (int i = 0; i < partQueryList.size(); i++)
		{

			String sysCode = partQueryList.get(i).detailPartId;
			if (sysCode == null || sysCode.length() <= 0)
			{
				continue;
			}
			Element item = doc.createElement("Item");
			list.appendChild(item);
			XMLHelper.addParam(doc, item, "ChgCompSet",
					mSetLossCar.chgCompSet);
			XMLHelper.addParam(doc, item, "Ycljh",
					partQueryList.get(i).orginalPartCode);
			XMLHelper.addParam(doc, item, "ItemKind",
					mSetLossCar.chgPriceType);
			XMLHelper.addParam(doc, item, "PriceSource", comCode);
			XMLHelper.addParam(doc, item, "LjbzbId",
					partQueryList.get(i).repair_id);
		}
		task.addParameter("DataSourceFlag", ((MSurvey) getApplication())
				.isBrankType() ? "ds" : "jy");
		task.addParameter("VehBrandCode", mSetLossCar.brandCode);
		task.addParameter("VehCertainId", getCarCode());
		sendTask(task);
	}

	private void requestPartPriceRef(final ArrayList<RepairBean> rBeanList)
	{
		// Same request for a given list, without opening a popup.
		NetTask task = new NetTask("0102078")
		{
			@Override
			protected void onResponse(NetTask task, Element result)
			{
				Element partEle = XMLHelper.getSub(result,
						"returnResultComponent");
				NodeList cmpList = partEle.getElementsByTagName("Item");
				for (int i = 0; i < cmpList.getLength(); i++)
				{
					Element item = (Element) cmpList.item(i);
					String Ycljh = XMLHelper.get(item, "Ycljh");
					double RefPrice = XMLHelper.getD(item,
							"RefPrice");
					String PriceUpdatedType = XMLHelper.get(item,
							"PriceUpdatedType");
					setPartPriceRef(rBeanList, Ycljh,
							mSetLossCar.chgCompSet, RefPrice,
							PriceUpdatedType);
				}
			}

			@Override
			protected void handleErr(String respCode, String respMsg)
			{
				super.handleErr(respCode, respMsg);
			};
		};

		Document doc = task.getDocumnet();
		Element list = doc.createElement("requestComponent");
		task.addParameter(list);
		String comCode = ((MSurvey) getApplication()).getComCode();
		for (int i = 0; i < rBeanList.size(); i++)
		{

			String sysCode = rBeanList.get(i).detailPartId;
			if (sysCode == null || sysCode.length() <= 0)
			{
				continue;
			}
			Element item = doc.createElement("Item");
			list.appendChild(item);
			XMLHelper.addParam(doc, item, "ChgCompSet",
					mSetLossCar.chgCompSet);
			XMLHelper.addParam(doc, item, "Ycljh",
					rBeanList.get(i).orginalPartCode);
			XMLHelper.addParam(doc, item, "ItemKind",
					mSetLossCar.chgPriceType);
			XMLHelper.addParam(doc, item, "PriceSource", comCode);
			XMLHelper.addParam(doc, item, "LjbzbId",
					rBeanList.get(i).repair_id);
		}
		task.addParameter("DataSourceFlag", ((MSurvey) getApplication())
				.isBrankType() ? "ds" : "jy");
		task.addParameter("VehBrandCode", mSetLossCar.brandCode);
		task.addParameter("VehCertainId", getCarCode());
		sendTask(task);
	}


	public boolean partFlag = false; // 配件进行标识，false表示未刷新
	
	
	private SparseArray<Integer> mBtnColor_2;

	
	/**
	 * Static; filled by SearchPartTask in the background and priced by requestPartPriceRef().
	 */
	public static ArrayList<RepairBean> other_list_tab_element = new ArrayList<RepairBean>();
	/**
	 * Grade-to-value pairs from the most recent getBanDi call; both overloads write this one
	 * field.
	 */
	Map<String, String> map;

	/**
	 * 请求配件参考价
	 */
	private void requestPartPriceRef() {
		// Prices other_list_tab_element the same way as the other two requests.
		NetTask task = new NetTask("0102078") {

			@Override
			protected void onResponse(NetTask task, org.w3c.dom.Element result) {
				NodeList cmpList = XMLHelper.getSub(result,
						"returnResultComponent").getElementsByTagName("Item");
				for (int i = 0; i < cmpList.getLength(); i++) {
					Element item = (Element) cmpList.item(i);
					String Ycljh = XMLHelper.get(item, "Ycljh");
					double RefPrice = XMLHelper.getD(item, "RefPrice");
					String PriceUpdatedType = XMLHelper.get(item, "PriceUpdatedType");
					setPartPriceRef(other_list_tab_element, Ycljh,
							mSetLossCar.chgCompSet, RefPrice, PriceUpdatedType);
				}
				// Set on both outcomes, so partFlag only tells that the request has finished.
				partFlag = true;
			}

			@Override
			protected void handleErr(String respCode, String respMessage) {
				super.handleErr(respCode, respMessage);
				partFlag = true;
			}
		};

		Document doc = task.getDocumnet();
		Element list = doc.createElement("requestComponent");
		task.addParameter(list);
		String comCode = ((MSurvey) getApplication()).getComCode();

		for (int i = 0; i < other_list_tab_element.size(); i++) {
			String part_id = other_list_tab_element.get(i).detailPartId;
			if (part_id == null || part_id.length() <= 0)
				continue;
			Element item = (Element) doc.createElement("Item");
			list.appendChild(item);
			XMLHelper.addParam(doc, item, "ChgCompSet", mSetLossCar.chgCompSet);
			XMLHelper.addParam(doc, item, "Ycljh",
					other_list_tab_element.get(i).orginalPartCode);
			XMLHelper.addParam(doc, item, "ItemKind",
					mSetLossCar.chgPriceType);
			XMLHelper.addParam(doc, item, "PriceSource", comCode);
			XMLHelper.addParam(doc, item, "LjbzbId", other_list_tab_element.get(i).repair_id);
		}
		task.addParameter("DataSourceFlag", ((MSurvey) getApplication())
				.isBrankType() ? "ds" : "jy");
		task.addParameter("VehBrandCode", mSetLossCar.brandCode);
		task.addParameter("VehCertainId", getCarCode());
		sendTask(task);
	}

	/**
	 * 设置配件参考价 刷新查询列表配件价格
	 */
	private void setPartPriceRef(String partId, String supplySource,
			double real, String isReuse) {
		// Matches on orginalPartCode and sets both money and localFee to the returned price, so
		// the localFee cap used by the price editors follows it.
		for (int i = 0; i < partQueryList.size(); i++) {
			RepairBean rBean = partQueryList.get(i);
			if (rBean.orginalPartCode != null
					&& rBean.orginalPartCode.equals(partId)) {
				rBean.money = "" + real;
				rBean.localFee = rBean.money;
			}
		}
	}

	/**
	 * 设置配件参考价 刷新给定列表配件价格
	 */
	private void setPartPriceRef(ArrayList<RepairBean> rBeanList,
			String partId, String supplySource, double real, String isReuse) {
		// Same update, applied to the given list.
		for (int i = 0; i < rBeanList.size(); i++) {
			RepairBean rBean = rBeanList.get(i);
			if (rBean.orginalPartCode != null
					&& rBean.orginalPartCode.equals(partId)) {
				rBean.money = "" + real;
				rBean.localFee = rBean.money;
			}
		}

	}

	// 数据持久化
	public void save() {
		// 清除原有数据
		clearToolData();
		// Replaces the car's stored items with the working lists. The old repair, part and
		// accessory lists are cleared first; each labour bean becomes a SetLossRepairInfo with the
		// group id of its type, each part a SetLossPartInfo and each accessory a SetLossAccInfo.
		// Labour types other than 钣金, 低碳, 喷漆, 拆装, 机修 and 电工 are not written.
		getLossCarInfo().toolFlag = "1"; // 标记定损车辆项目的数据从核损工具返回 
		// 在存储工时、配件、辅料的结果
		mSetLossCar.quancheqiFlag = quancheqiFlag;
		for (RepairBean rBean : mRepairList) {
			SetLossRepairInfo repair = new SetLossRepairInfo();
			if (rBean.type.equals("钣金")) {
				repair.setRepairGroup("40288019136194dc011361e4cba70001");
				// The grade string pairs each grade with its local value, "1,a,2,b,3,c", the form
				// getBanDi and initOrderData read back.
				repair.repairGrade = "1,"+rBean.localValue[0]+",2,"+rBean.localValue[1]+",3,"+rBean.localValue[2];
				repair.repairFee = getLossMoney(rBean);
				repair.levelCode = rBean.weight;
				repair.levelName = Dic.repairGrade.get(repair.levelCode);
				repair.SystemCompCode = rBean.repair_id;
				repair.repairName = rBean.name;
				repair.repairTypeCode = rBean.typeCode;
				// selfConfigFlag "0" means a custom item (isDef 1); initOrderData turns it back
				// into isDef.
				repair.selfConfigFlag = rBean.isDef == 1 ? "" + 0 : "" + 1;
				repair.mFlag = "0";
				repair.repairFeeF = (getFentanFee(rBean));
				repair.levelCodeF = rBean.weight;
				repair.levelNameF = Dic.repairGrade.get(repair.levelCodeF);
				//修复工时要判断当前签单任务类型
				double localTime = Double.parseDouble(rBean.localValue[Integer.parseInt(rBean.weight) - 1]);
				// Repair time is the local value of the current grade times typeSmallLocal_4S_Sc:
				// weight "2" with a local value of "3.0" and a factor of 1.0 gives 3.0.
				repair.repairTime = localTime
						* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
				repair.repairTimeF = repair.repairTime;
				repair.toolFlag = 1;
				repair.storeRepairBean(rBean);
				repair.setLossId = getSetlossId();
				getLossCarInfo().addRepair(repair);
				getLossCarInfo().toolFlag = "1";
			} else if (rBean.type.equals("低碳")) {
				repair.setRepairGroup("402880421845807d011845846fad0006");
				repair.repairTime = getManHourShow(rBean);
				repair.repairFee = getLossMoney(rBean);
				repair.repairGrade = "1,"+rBean.value[0]+",2,"+rBean.value[1]+",3,"+rBean.value[2];
				repair.levelCode = rBean.weight;
				repair.levelName = Dic.repairGrade.get(repair.levelCode);
				repair.SystemCompCode = rBean.repair_id;
				repair.repairName = rBean.name;
				repair.repairTypeCode = rBean.typeCode;
				repair.selfConfigFlag = rBean.isDef == 1 ? "" + 0 : "" + 1;
				repair.mFlag = "0";
				repair.repairFeeF = getFentanFee(rBean);
				repair.levelCodeF = rBean.weight;
				//修复工时要判断当前签单任务类型
				repair.levelNameF = Dic.repairGrade.get(repair.levelCodeF);
				double localTime = Double.parseDouble(rBean.localValue[Integer.parseInt(rBean.weight) - 1]);
				repair.repairTime = (localTime 
						* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType));
				repair.repairTimeF = (repair.repairTime);
				repair.toolFlag = 1;
				repair.storeRepairBean(rBean);
				repair.setLossId = getSetlossId();
				getLossCarInfo().toolFlag = "1";
				getLossCarInfo().addRepair(repair);
			} else if (rBean.type.equals("喷漆")) {
				repair.setRepairGroup("402880851362666c0113626aafaf0003");
				repair.localFee = Double.parseDouble(rBean.money)
						* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
				repair.repairTime = Double.parseDouble(rBean.money)
						* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
				repair.repairFee = getLossMoney(rBean);
				repair.levelCode = "";
				repair.SystemCompCode = rBean.repair_id;
				repair.repairName = rBean.name;
				repair.repairTypeCode = rBean.typeCode;
				repair.selfConfigFlag = rBean.isDef == 1 ? "" + 0 : "" + 1;
				repair.mFlag = "0";
				// For 喷漆 the platform fee is the repair time times the lower of
				// repairManHourAdjustRate and manHourDiscount, the same rate getCountFee uses.
				repair.repairFeeF = repair.repairTime
						* Math.min(getLossCarInfo().repairManHourAdjustRate,
								getLossCarInfo().manHourDiscount);
				repair.repairTimeF = repair.repairTime;
				repair.toolFlag = 1;
				repair.storeRepairBean(rBean);
				repair.setLossId = getSetlossId();
				getLossCarInfo().addRepair(repair);
				getLossCarInfo().toolFlag = "1";
			} else if (rBean.type.equals("拆装")) {
				repair.setRepairGroup("402880421845807d011845846fad0001");
				repair.levelCode = "";
				repair.repairTime = Double.parseDouble(rBean.money)
						* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
				repair.repairFee = getLossMoney(rBean);
				repair.SystemCompCode = rBean.repair_id;
				repair.repairName = rBean.name;
				repair.repairTypeCode = rBean.typeCode;
				repair.selfConfigFlag = rBean.isDef == 1 ? "" + 0 : "" + 1;
				repair.mFlag = "0";
				repair.toolFlag = 1;
				repair.repairFeeF = getFentanFee(rBean);
				repair.repairTimeF = repair.repairTime;
				repair.storeRepairBean(rBean);
				repair.setLossId = getSetlossId();
				getLossCarInfo().addRepair(repair);
				getLossCarInfo().toolFlag = "1";
			} else if (rBean.type.equals("机修")) {
				repair.setRepairGroup("40288019136194dc011361e50f090002");
				repair.repairTime = Double.parseDouble(rBean.money)
						* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
				repair.repairFee = getLossMoney(rBean);
				repair.levelCode = "";
				repair.SystemCompCode = rBean.repair_id;
				repair.repairName = rBean.name;
				repair.repairTypeCode = rBean.typeCode;
				repair.selfConfigFlag = rBean.isDef == 1 ? "" + 0 : "" + 1;
				repair.mFlag = "0";
				repair.toolFlag = 1;
				repair.repairFeeF = getFentanFee(rBean);
				repair.repairTimeF = repair.repairTime;
				repair.storeRepairBean(rBean);
				repair.setLossId = getSetlossId();
				getLossCarInfo().addRepair(repair);
				getLossCarInfo().toolFlag = "1";
			} else if (rBean.type.equals("电工")) {
				repair.setRepairGroup("40288019136194dc011361e55cac0003");
				repair.repairTime = Double.parseDouble(rBean.money)
						* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
				repair.repairFee = getLossMoney(rBean);
				repair.levelCode = "";
				repair.SystemCompCode = rBean.repair_id;
				repair.repairName = rBean.name;
				repair.repairTypeCode = rBean.typeCode;
				repair.selfConfigFlag = rBean.isDef == 1 ? "" + 0 : "" + 1;
				repair.mFlag = "0";
				repair.repairFeeF = getFentanFee(rBean);
				repair.repairTimeF = repair.repairTime;
				repair.toolFlag = 1;
				repair.storeRepairBean(rBean);
				repair.setLossId = getSetlossId();
				getLossCarInfo().addRepair(repair);
				getLossCarInfo().toolFlag = "1";
			}
		}
		// 存储配件
		for (RepairBean rBean : mPartList) {
			SetLossPartInfo info = new SetLossPartInfo();
			info.setLossId = getSetlossId();
			info.systemCompCode = rBean.detailPartId;
			info.partName = rBean.name;
			info.originalId = rBean.orginalPartCode;
			
			info.mFlag = "0";
			info.partid = rBean.repair_id;
			// 价格源
			info.partType = rBean.priceType;
			info.partPrice = rBean.priceSource;
			// A custom part stores 10000.0 divided by repairFitsAdjustRate as its local price, the
			// form onActivityResult also uses.
			if (1 == rBean.isDef) {
				info.localPrice = 10000.0 / getLossCarInfo().repairFitsAdjustRate;
			} else {
				info.localPrice = Double.parseDouble(rBean.localFee);
			}

			info.lossCount = rBean.mount;
			info.selfRate = Double.parseDouble(rBean.selfrate);
			info.remnant = rBean.remnant;
			// Received parts are stored with reUseFlag "Y", others "N"; initOrderData maps them
			// back to isRece.
			if (1 == rBean.isRece) {
				info.reUseFlag = "Y";
			} else {
				info.reUseFlag = "N";
			}
			info.lossFee = (getPartPriceShow(rBean));

			info.selfConfigFlag = rBean.isDef == 1 ? "" + 0 : "" + 1;
			info.toolFlag = 1;
			info.storeRepairBean(rBean);
			getLossCarInfo().addPart(info);
			getLossCarInfo().toolFlag = "1";
		}
		// 存储辅料
		for (RepairBean rBean : mAccList) {
			SetLossAccInfo acc = new SetLossAccInfo();
			acc.setLossId = getSetlossId();
			acc.lossFee = Double.parseDouble(rBean.money);
			acc.assistCount = rBean.mount;
			// The accessory subtotal is unit price times count, passed through Util.forShort.
			acc.sumFitItem = acc.lossFee * acc.assistCount;
			acc.sumFitItem = Util.forShort(acc.sumFitItem);
			acc.assistCode = rBean.repair_id;
			acc.name = rBean.name;
			acc.assistId = rBean.detailPartId;
			acc.toolFlag = 1;
			if (rBean.isDef == 0) {
				acc.selfConfigFlag = "" + 1;
			} else {
				acc.selfConfigFlag = "" + 0;
			}
			acc.mFlagDeUpAdd = "A";
			acc.mFlag = "0";
			acc.storeRepairBean(rBean);
			getLossCarInfo().addAcc(acc);
		}
		// 汇总残值
		mSetLossCar.sumRemnant = mSetLossCar.sumRemnant();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 把各按钮及页签的状态拼接后保存到定损车辆信息
	 */
	public void storeStateNew() {
		// 通过遍历获取列表颜色，再存起来
		int manHourSize = mBtnColor.size();
		// colorState is one digit per map value in ascending key order, with no separators: first
		// every mBtnColor value, then every mBtnColor_2 value, then six gsState and six hjState
		// values. restoreStateNew reads one character per entry, so both maps must have the same
		// size when it reads the string.
		int partSize = mBtnColor_2.size();
		String stateColor = "";
		for (int i = 0; i < manHourSize; i++) {
			stateColor = stateColor + mBtnColor.valueAt(i);
		}
		for (int i = manHourSize; i < (manHourSize + partSize); i++) {
			stateColor = stateColor + mBtnColor_2.valueAt(i - manHourSize);
		}
		// 把其他tab的状态存起来
		stateColor += gsState.zhu;
		stateColor += gsState.lun;
		stateColor += gsState.boli;
		stateColor += gsState.deng;
		stateColor += gsState.ditan;
		stateColor += gsState.quancheqi;
		stateColor += hjState.zhu;
		stateColor += hjState.lun;
		stateColor += hjState.boli;
		stateColor += hjState.deng;
		stateColor += hjState.ditan;
		stateColor += hjState.quancheqi;
		mSetLossCar.colorState = stateColor;
	}
	
	/**
	 * 初始化签单任务列表数据
	 */
	public void initOrderData() {
		// Turns the car's stored records into working beans. Labour money is the stored repair
		// time divided by typeSmallLocal_4S_Sc, undoing the factor that save applied, and show
		// keeps the stored fee with showFlag 1, so saved amounts are shown unchanged.
		mRepairList.clear();
		mPartList.clear();
		mAccList.clear();
		quancheqiFlag = mSetLossCar.quancheqiFlag;
		for (SetLossRepairInfo repair : mSetLossCar.repairList) {
			// The type name comes from the stored group id, so it has to be one of the names save
			// writes.
			String type = ManHourSmall.getNameByCode(repair.repairGroupId);
			RepairBean rBean = new RepairBean(repair);
			//加载钣金
			if (type.equals("钣金")) {
				rBean.type = "钣金";
				rBean.repair_id = repair.SystemCompCode;
				rBean.typeCode = repair.repairTypeCode;
				rBean.showFlag = 1;
				rBean.show = repair.repairFee + "";
				rBean.weight = repair.levelCode;
				rBean.money = "" + repair.repairTime/typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
				// selfConfigFlag "0" marks a custom item, stored as isDef 1.
				rBean.isDef = Integer.parseInt(repair.selfConfigFlag) == 0 ? 1 : 0;
				if ( rBean.isDef == 0) {
					// Non-custom items read their three grades from the stored pairs:
					// "1,2.0,2,3.5,3,5.0" gives 2.0, 3.5 and 5.0. When the string does not hold
					// exactly six items, getBanDi returns an empty map and the grades keep their
					// defaults.
					String[] value = repair.repairGrade.split(",");
					Map<String, String> map = getBanDi(value);
					if (map != null && 3 == map.size()) {
						rBean.value[0] = map.get("1");
						rBean.value[1] = map.get("2");
						rBean.value[2] = map.get("3");
						rBean.localValue[0] = map.get("1");
						rBean.localValue[1] = map.get("2");
						rBean.localValue[2] = map.get("3");
					}
				}else{
					// A custom item uses its repair time for all three grades.
					rBean.value[0] = repair.repairTime +"";
					rBean.value[1] = repair.repairTime +"";
					rBean.value[2] = repair.repairTime +"";
					rBean.localValue[0] = repair.repairTime +"";
					rBean.localValue[1] = repair.repairTime +"";
					rBean.localValue[2] = repair.repairTime +"";
				}
				
				//加载低碳
			}else if(type.equals("低碳")){
				rBean.type = "低碳";
				rBean.repair_id = repair.SystemCompCode;
				rBean.typeCode = repair.repairTypeCode;
				rBean.showFlag = 1;
				rBean.show = repair.repairFee + "";
				rBean.weight = repair.levelCode;
				rBean.money = "" + repair.repairTime/typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
				rBean.isDef = Integer.parseInt(repair.selfConfigFlag) == 0 ? 1 : 0;
				if ( rBean.isDef == 0) {
					String[] value = repair.repairGrade.split(",");
					Map<String, String> map = getBanDi(value);
					if (map != null && 3 == map.size()) {
						rBean.value[0] = map.get("1");
						rBean.value[1] = map.get("2");
						rBean.value[2] = map.get("3");
						rBean.localValue[0] = map.get("1");
						rBean.localValue[1] = map.get("2");
						rBean.localValue[2] = map.get("3");
					}
				}else{
					rBean.value[0] = repair.repairTime +"";
					rBean.value[1] = repair.repairTime +"";
					rBean.value[2] = repair.repairTime +"";
					rBean.localValue[0] = repair.repairTime +"";
					rBean.localValue[1] = repair.repairTime +"";
					rBean.localValue[2] = repair.repairTime +"";
				}
			} else {
				rBean.type = type;
				rBean.repair_id = repair.SystemCompCode;
				rBean.typeCode = repair.repairTypeCode;
				rBean.showFlag = 1;
				// 定损
				rBean.show = repair.repairFee + "";
				rBean.money = "" + repair.repairTime/typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
				// localFee comes from the platform time repairTimeF, which getMax and getFentanFee
				// use.
				rBean.localFee = "" + repair.repairTimeF/typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
				rBean.isDef = Integer.parseInt(repair.selfConfigFlag) == 0 ? 1 : 0;
			}
			mRepairList.add(rBean);
		}
		

		for (SetLossPartInfo part : mSetLossCar.partList) {
			RepairBean rBean = new RepairBean(part);
			rBean.type = "";
			rBean.repair_id = part.partid;
			rBean.detailPartId = part.systemCompCode;
			rBean.orginalPartCode = part.originalId;
			rBean.showFlag = 1;
			// Parts keep their stored loss fee as shown price and their local price as both money
			// and localFee.
			rBean.show = "" + part.lossFee;
			rBean.mount = part.lossCount;
			rBean.money = "" + part.localPrice;
			rBean.localFee = "" + part.localPrice;
			rBean.remnant = part.remnant;
			rBean.selfrate = "" + part.selfRate;
			if (part.reUseFlag.equals("Y")) {
				rBean.isRece = 1;
			} else {
				rBean.isRece = 0;
			}
			rBean.isDef = Integer.parseInt(part.selfConfigFlag) == 0 ? 1 : 0;
			mPartList.add(rBean);
		}

		for (SetLossAccInfo acc : mSetLossCar.accList) {
			RepairBean rBean = new RepairBean(acc);
			// Accessories get type "1"; their unit price is stored in money.
			rBean.type = "1";
			rBean.vananddoors = 1;
			rBean.showFlag = 1;
			rBean.show = acc.lossFee + "";
			rBean.repair_id = acc.assistCode;
			rBean.detailPartId = acc.assistId;
			rBean.mount = acc.assistCount;
			// 单价
			rBean.money = acc.lossFee + "";
			rBean.localFee = acc.lossFee + "";
			rBean.isDef = Integer.parseInt(acc.selfConfigFlag) == 0 ? 1 : 0;
			mAccList.add(rBean);
		}
	}

	/**
	 * 将工具中生成的数据（工时，配件，辅料）全部清理掉
	 */
	public void clearToolData() {
		// Each sum is refreshed right after its list is cleared.
		mSetLossCar.repairList.clear();
		mSetLossCar.sumRepairFee = mSetLossCar.sumRepairFee();
		mSetLossCar.partList.clear();
		mSetLossCar.sumChgCompFee = mSetLossCar.sumChgCompFee();
		mSetLossCar.accList.clear();
		mSetLossCar.sumMaterialFee = mSetLossCar.sumMaterialFee();
	}


	//标记是否去数据库取值
	private boolean mGongRefreshFlag;

	
	//方案中回复本地化按钮状态
	public void restoreStateNew() {
		// Reverses storeStateNew. Both maps must hold the same keys as when the string was
		// written, and the string must hold one digit for each map entry plus twelve more; a null
		// or empty string leaves every state as initialised.
		int s1 = mBtnColor.size();
		int s2 = mBtnColor_2.size();
		String btnColorString = mSetLossCar.colorState;
		
		if(null == btnColorString || "".equals(btnColorString)) return;
		
		for (int i = 0; i < (s1); i++) {
			mBtnColor.setValueAt(i, Integer.parseInt(String.valueOf(btnColorString.charAt(i))));
		}
		
		for (int i = s1; i < (s1 + s2); i++) {
			mBtnColor_2.setValueAt( i - s1, Integer.parseInt(String.valueOf(btnColorString.charAt(i))));
		}
		
		// The twelve characters after the map entries are the gsState values, then the hjState
		// values, in the order storeStateNew wrote them.
		gsState.zhu = Integer.parseInt(String.valueOf(btnColorString.charAt(s1 + s2)));
		gsState.lun = Integer.parseInt(String.valueOf(btnColorString.charAt(s1 + s2 + 1)));
		gsState.boli = Integer.parseInt(String.valueOf(btnColorString.charAt(s1 + s2 + 2)));
		gsState.deng = Integer.parseInt(String.valueOf(btnColorString.charAt(s1 + s2 + 3)));
		gsState.ditan = Integer.parseInt(String.valueOf(btnColorString.charAt(s1 + s2 + 4)));
		gsState.quancheqi = Integer.parseInt(String.valueOf(btnColorString.charAt(s1 + s2 + 5)));
		
		hjState.zhu = Integer.parseInt(String.valueOf(btnColorString.charAt(s1 + s2 + 6)));
		hjState.lun = Integer.parseInt(String.valueOf(btnColorString.charAt(s1 + s2 + 7)));
		hjState.boli = Integer.parseInt(String.valueOf(btnColorString.charAt(s1 + s2 + 8)));
		hjState.deng = Integer.parseInt(String.valueOf(btnColorString.charAt(s1 + s2 + 9)));
		hjState.ditan = Integer.parseInt(String.valueOf(btnColorString.charAt(s1 + s2 + 10)));
		hjState.quancheqi = Integer.parseInt(String.valueOf(btnColorString.charAt(s1 + s2 + 11)));
	}
	
	//删除重复的项
	public void removeAll(ArrayList<RepairBean> srcList, ArrayList<RepairBean> list) {
		// Removes every bean of srcList equal to one in list. After a removal i and count step
		// back so the element moved into the freed slot is checked too: [A, A, B] minus [A] leaves
		// [B].
		for (RepairBean rBean : list) {
			int count = srcList.size();
			for (int i = 0; i < count; i++) {
				if (rBean.equals(srcList.get(i))) {
					srcList.remove(i);
					i--;
					count--;
				}
			}
		}
	}
	
	/**
	 * The intent extra "first", or 0 without it; passed as the photo type.
	 */
	public int lossbooInfo(){
		int first = 0;
		if(getIntent() !=null)
		{
			 first=getIntent().getIntExtra("first", 0);
		}

		return first;
	}
	
	
	public void getPartFromDB(int type,String code,View v){
		// The old list object is emptied before the field points at the new one, so any view still
		// holding it, such as a previous listUnsel, sees it empty.
		partQueryList.clear();
		// Type 1 and the button's code select the parts; the popup opens from the price reply.
		partQueryList = ManHourSmall.getPartInfoById(type, code);
		requestPartPriceRef(v);
	}
	
	public void getServerTime(){
		// The reply stores the server time on the car and starts loading the candidates.
		NetTask task = new NetTask("0102090"){
			@Override
			protected void onResponse(NetTask task, Element xmlInfo) {
				getLossCarInfo().serverTimeTool = XMLHelper.get(xmlInfo, "icustomerClaimTime");
				showProgress("加载数据");
				new SearchTask().execute();
			}
		};			
		sendTask(task);
	}
	
	public void getSelPartPrice(){
		// Built from the part buttons in part_id_list, so it must run after initTab2 has filled
		// that list.
		partShowList.clear();
		for (Integer partId : part_id_list) {
			String index = getBwbmById(partId);
			partShowList.addAll(ManHourSmall.getPartInfoById(1, index));
		}
		requestPartPriceRef(partShowList);
	}
	
	//根据标志位去处理人工与换件重复项
	public void dealRepeatRepair(boolean isGongshi){
		// Removes manually added items (part 0) that duplicate an item added through a button
		// (part nonzero); isSame decides for labour and isSamePart for parts. A manual 喷漆 entry
		// matching a button's 喷漆 item is dropped, and the button's item stays.
		ArrayList<RepairBean> listRemove = new ArrayList<RepairBean>();
		
		if(isGongshi){
			//工时去重复
			for (int i = 0; i < mRepairList.size(); i++) {
				RepairBean rBean = mRepairList.get(i);
				// Only button items are compared against, so manual items never remove each other.
				if(rBean.part == 0){ continue; }
				for (int j = 0; j < mRepairList.size(); j++) {
					if(mRepairList.get(j).isSame(rBean) && mRepairList.get(j).part == 0){
						listRemove.add(mRepairList.get(j));
					}
				}
			}
			mRepairList.removeAll(listRemove);
		}else{
			//换件去重复
			for (int i = 0; i < mPartList.size(); i++) {
				RepairBean rBean = mPartList.get(i);
				if(rBean.part == 0){ continue; }
				for (int j = 0; j < mPartList.size(); j++) {
					if(mPartList.get(j).isSamePart(rBean) && mPartList.get(j).part == 0){
						listRemove.add(mPartList.get(j));
					}
				}
			}
			mPartList.removeAll(listRemove);
		}
		
	}
	//计算用于分摊的工时费用
	public double getFentanFee(RepairBean rBean){
		// Weight used for apportioning. Custom items weigh their loss money; others use
		// undiscounted local values: 喷漆 localFee times typeSmallLocal_4S_Sc, 钣金 and 低碳 the local
		// value of their grade times the factor times 10, other types localFee times the factor
		// times 10. localFee "2" with a factor of 1.0 gives 20 for 拆装 but 2 for 喷漆.
		double value = 0;
		final String SPRAY_PAINT = "喷漆";
		
		if(1 == rBean.isDef){
			value = getLossMoney(rBean);
		}else{
			
			if(SPRAY_PAINT.equals(rBean.type)){
				value = Double.parseDouble(rBean.localFee) * typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
			}else if(rBean.type.equals("钣金") || rBean.type.equals("低碳")){
				value = Double.parseDouble(rBean.localValue[Integer.parseInt(rBean.weight) - 1]) * typeSmallLocal_4S_Sc(getLossCarInfo().sqlType) * 10;
			}else{
				value = Double.parseDouble(rBean.localFee) * typeSmallLocal_4S_Sc(getLossCarInfo().sqlType) * 10;
			}
			value = Util.forShort(value);
		}
		
		return value;
	}
	
	/**
	 * Spreads the residual total zcbz over parts not received and with a nonzero shown price, in
	 * proportion to that price; the last such part absorbs the rounding difference. Parts of 300
	 * and 100 with zcbz 50 get 37.5 and 12.5. Received parts keep their residual unless no part
	 * qualifies.
	 */
	public void fentanRemnant(double zcbz){
		if(mPartList.size() > 0){
			double sum = 0;		//换件总金额
			int index = 0;
			for (int i = 0; i < mPartList.size(); i++) {
				RepairBean rBean = mPartList.get(i);
				if(rBean.isRece != 0 ||  getShowMoney(rBean) == 0){
					continue;
				}
				sum += getShowMoney(rBean);		//换件总金额
				index = i;
			}
			// When no part qualifies, every residual, received or not, is set to 0 and nothing is
			// spread.
			if(0.0 == sum) { 
				for (int i = 0; i < mPartList.size(); i++) {
					RepairBean rBean = mPartList.get(i);
					rBean.remnant = 0;
				}
				return; 
			}
			double temp = zcbz;
			for (int i = 0; i < mPartList.size(); i++) {
				RepairBean rBean = mPartList.get(i);
				if(rBean.isRece != 0 ||  getShowMoney(rBean) == 0){
					continue;
				}
				rBean.remnant = Util.forShort(getShowMoney(rBean) / sum * zcbz);
				temp -= rBean.remnant;
			}
			// index is the last qualifying part, so it takes whatever rounding left over.
			mPartList.get(index).remnant += temp;
			mPartList.get(index).remnant = Util.forShort(mPartList.get(index).remnant);
		}
	}
	
	
	//钣金、低碳的损伤程度选择
	private void showQuickAction(final QuickAction quickAction, final EditText b, final EditText price, final RepairBean rBean) {
		
		// Offers the three grades; picking one takes money from value[actionId - 1] and sets
		// showFlag 0, so the fee is recomputed from the grade instead of a typed amount.
		if (rBean.type.equals("钣金") || rBean.type.equals("低碳")) {
			ActionItem qItem = new ActionItem(1, "轻微");
			quickAction.addActionItem(qItem);
			ActionItem yItem = new ActionItem(2, "一般");
			quickAction.addActionItem(yItem);
			ActionItem jItem = new ActionItem(3, "较重");
			quickAction.addActionItem(jItem);

			//设置监听
			quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
				@Override
				public void onItemClick(QuickAction source, int pos, int actionId) {
					ActionItem actionItem = quickAction.getActionItem(pos);

					//设置快捷操作中文本框的值 
					b.setText(actionItem.getTitle());
					rBean.weight = "" + actionId;
					rBean.money = rBean.value[actionId - 1];
					rBean.showFlag = 0;
					price.setText("" + getLossMoney(rBean));
					setLossCount();
				}
			});
		}
	}
	
	//生成uuid
	private String getUUID() {

		// A random UUID without dashes, 32 hexadecimal characters.
		UUID uuid = UUID.randomUUID();
		return uuid.toString().replaceAll("-", "").trim();

	}

	
	//解析等级与工时的对应关系
	public Map<String, String> getBanDi(String[] data){
		// Pairs each grade with its value only when the array holds exactly six items; otherwise
		// the returned map is empty. The result is also kept in the shared field map.
		map = new HashMap<String, String>();
		if(6 == data.length){
			for(int i = 0 ; i < data.length; i++){
				if(i % 2 == 0){
					map.put(data[i], data[i + 1]);
				}
			}
		}
		return map;
	}
	
	//判断工时定损金额不为0且不大于1000000.0,换件定损单价不为0,辅料金额不为0且不大于3000
	public boolean checkInfo(){
		//判断工时金额是否为0，并且是有效数值
		for(RepairBean rBean : mRepairList){
			// Stops at the first invalid item with a toast; labour amounts must be above 0 and at
			// most 1,000,000.
			if(0.0 == getLossMoney(rBean)){
				showToast("工时定损金额不能为0！", 0);
				return false;
			}
			if(getLossMoney(rBean) > 1000000){
				showToast("工时定损金额不能大于1000000.0", 0);
				return false;
			}
		}
		
		double value = 0;
		//判断换件金额是否为0,并且是有效数值
		for(RepairBean rBean : mPartList){
			// A part's unit price is its shown value once edited, otherwise money times the lower
			// of the two part rates.
			if(1 == rBean.showFlag){
				value = UIHelper.getDouble(rBean.show);
			}else{
				value = UIHelper.getDouble(rBean.money) * Math.min(mSetLossCar.chgDisCountRate, mSetLossCar.repairFitsAdjustRate);
			}
			if(0.0 == value){
				showToast("[" + rBean.name + "]" + "换件定损单价不能为0！", 0);
				return false;
			}
			//判断换件残值是否大于定损金额
			if(getShowMoney(rBean) < rBean.remnant){
				// The residual may not exceed the shown unit price.
				showToast("[" + rBean.name + "]" + "残值不得大于换件定损价格！", 0);
				return false;
			}
		}
		
		//判断辅料金额不为0，并且是有效数值
		for(RepairBean rBean : mAccList){
			// Accessory subtotals must be above 0 and at most 3000, the same limit as the row
			// editors.
			if(0.0 == getLossMoney(rBean)){
				showToast("辅料定损金额不能为0！", 0);
				return false;
			}
			if(getLossMoney(rBean) > 3000){
				showToast("辅料定损金额不能大于3000.0", 0);
				return false;
			}
		}
		
		return true;
	}
	
	
	/**
	 * Fills the shared map from a repair's grade string, taking items in pairs as grade and value;
	 * an empty string returns at once and keeps the previous map.
	 */
	private void getBanDi(SetLossRepairInfo lossRepair) {
		if(lossRepair.repairGrade == null || lossRepair.repairGrade.length() <= 0 ) return;
		
		if(map == null){
			map = new HashMap<String, String>();
		}
		
		map.clear();
		String a = lossRepair.repairGrade;
		String[] banDi = a.split(",");

		for(int i = 0 ; i < banDi.length; i++){
			if(i % 2 == 0){
				map.put(banDi[i], banDi[i + 1]);
			}
		}
	}
	
	/**
	 * Recomputes self-configured labour items from the hourassist database when the intent asked
	 * for it. Paint items get a new local time and fee from the lower rate; graded items rebuild
	 * their grade string and take the time of their level; all others take a new time and let
	 * countFee recompute the fee. Afterwards the platform time and fee copy the local ones.
	 */
	public void updateManHourData() {
		for (int i = 0; i < mSetLossCar.repairList.size(); i++) {
			SetLossRepairInfo repair = mSetLossCar.repairList.get(i);
			//需要重新取值且为自主配置的工时
			if(mGongRefreshFlag && "1".equals(repair.selfConfigFlag)){
				//重新计算本地化工时
				int sql = mSetLossCar.sqlType;
				// The province and vehicle ids follow the same rule as getVehGradeId: gradeId when
				// sqlType is 1.
				String provinceDB = ((MSurvey) getApplication()).getProvinceCom(); //省编号
				String vehicleTypeId = mSetLossCar.VehGroupID;
				if(mSetLossCar.sqlType == 1) {
					vehicleTypeId = mSetLossCar.gradeId;
				}
				
				if("402880851362666c0113626aafaf0003".equals(repair.repairGroupId)){
					//计算本地化工时
					repair.repairTime = Vehicle.getScHourFromVehicle(getDB(getResources().getString(R.string.hourassist)),
							provinceDB, vehicleTypeId, repair.SystemCompCode, sql) * typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
					double mauchs = repair.repairTime;
					mauchs = Util.forShort(mauchs);
					//计算本地化人工费
					repair.localFee = mauchs;
					repair.repairFee = repair.localFee * Math.min(getLossCarInfo().repairManHourAdjustRate, getLossCarInfo().manHourDiscount);
				}else if("40288019136194dc011361e4cba70001".equals(repair.repairGroupId)
						|| "402880421845807d011845846fad0006".equals(repair.repairGroupId)){
					repair.repairGrade = Vehicle.setLevel(getDB(getResources().getString(R.string.hourassist)) , sql, 
							vehicleTypeId, repair.SystemCompCode, provinceDB);
					
					// An empty grade string is replaced with "1,0,2,0,3,0", so every grade has 0
					// hours and the map lookup below finds the level.
					if(repair.repairGrade == null || repair.repairGrade.equals("")){
						repair.repairGrade = "1,0,2,0,3,0";
					}
					
					//赋值本地化使用的全局Map
					getBanDi(repair);
					// The level code picks the hours from the map that getBanDi has just filled
					// from this repair.
					repair.repairTime = Double.valueOf(map.get(String.valueOf(repair.levelCode))) * typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);

					repair.countFee(getLossCarInfo(), "1");
				}else{
					//计算本地化工时
					repair.repairTime = Vehicle.getScHourFromVehicle(getDB(getResources().getString(R.string.hourassist)),
							provinceDB, vehicleTypeId, repair.SystemCompCode, sql) * typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
					double mauchs = repair.repairTime;
					mauchs = Util.forShort(mauchs);
					repair.repairTime = mauchs;
					repair.countFee(getLossCarInfo(), "1");
				}
				//本地化工时赋值给平台工时
				repair.repairTimeF = repair.repairTime;
				// The platform values mirror the recomputed local ones.
				repair.repairFeeF = repair.repairFee;
			}
		}
	}
	
	/** Loads the hour items and sets the screen up from the car's stored items. */
	private void showItems() {
		// Without the local hour data no candidates are loaded, but the stored items are still
		// shown and editable.
		if (ManHourSmall.hasTxdxData()) {
			loadData();
		} else {
			showToast("没有图形点选工时数据，请检查hourAssit.db数据库文件", 0);
		}
		
		// The maps must hold their entries before restoreStateNew writes into them by index.
		initButtonColor(mBtnColor);		//初始化已选按钮集合
		initButtonColor(mBtnColor_2);
		
		//恢复按钮状态
		restoreStateNew();

		// The working lists are loaded before initView, whose initTab2 and the later setLossCount
		// read them.
		initOrderData();
		// loadData only starts SearchTask; its onPostExecute runs later on the UI thread, after
		// initView has created the tab views it uses.
		initView();

		//更新部件列表
		updatePartView(true);
		// Button colours are restored from the maps once the views exist.
		setOldState();
		//恢复部位选择按钮状态
		updateBtnState(mCheckModel);
		setLossCount();
	}

	/**
	 * Requests local prices for the car's stored parts before the screen is built. Custom parts
	 * (selfConfigFlag "0") and parts without a system code are left out; matching replies update
	 * localPrice and lossFee through setPartPrice, the part sum is refreshed, and showItems runs.
	 */
	private void requestPartPrice() {		
		if (mSetLossCar.partList.size() > 0) {
			NetTask task = new NetTask("0102078") {
				@Override
				protected void onResponse(NetTask task, Element xmlInfo) {
					NodeList itemList = XMLHelper.getSub(xmlInfo, "returnResultComponent").getElementsByTagName("Item");
					for (int i = 0; i < itemList.getLength(); i++) {
						Element item = (Element)itemList.item(i);
						String Ycljh = XMLHelper.get(item, "Ycljh");
						XMLHelper.get(item, "LjbzbId");
						double RefPrice = XMLHelper.getD(item, "RefPrice");
						String PriceUpdatedType = XMLHelper.get(item, "PriceUpdatedType");
						XMLHelper.get(item, "ReturnNo");
						XMLHelper.get(item, "ReturnErrorMessage");
						setPartPrice(Ycljh, mSetLossCar.chgCompSet,RefPrice, PriceUpdatedType);
					}
					mSetLossCar.sumChgCompFee = mSetLossCar.sumChgCompFee();
					showItems();
				}

				@Override
				protected void handleErr(String respCode, String respMsg) {
					super.handleErr(respCode, respMsg);
					// Without a reply the screen is still set up from the stored prices.
					showItems();
				}
			};
			Document doc = task.getDocumnet();
			Element elem = doc.createElement("requestComponent");
			task.addParameter(elem);
			String comCode = ((MSurvey)getApplication()).getComCode();
			for (int i = 0; i < mSetLossCar.partList.size(); i++) {
				String SystemCompCode = mSetLossCar.partList.get(i).systemCompCode;
				if (SystemCompCode != null && SystemCompCode.length() > 0 && !"0".equals(mSetLossCar.partList.get(i).selfConfigFlag)) {
					Element item = doc.createElement("Item");	
					elem.appendChild(item);
					XMLHelper.addParam(doc, item, "ChgCompSet", mSetLossCar.chgCompSet);
					XMLHelper.addParam(doc, item, "Ycljh", mSetLossCar.partList.get(i).originalId);
					XMLHelper.addParam(doc, item, "ItemKind", mSetLossCar.chgPriceType);
					XMLHelper.addParam(doc, item, "PriceSource", comCode);
					XMLHelper.addParam(doc, item, "LjbzbId", mSetLossCar.partList.get(i).partid);
				}
			}			
			task.addParameter("DataSourceFlag", ((MSurvey)getApplication()).isBrankType()?"ds":"jy");
			task.addParameter("VehBrandCode", mSetLossCar.brandCode);
			task.addParameter("VehCertainId", ((MSurvey)getApplication()).isBrankType()?mSetLossCar.smodelcode:mSetLossCar.typeId);
			// This overload shows a progress message while waiting.
			sendTask(task, "正在请求本地化价格...");
		}
	}
	
	/**
	 * Applies a returned price to every non-custom stored part with that original code. The loss
	 * fee is the price times the lower of chgDisCountRate and repairFitsAdjustRate: 400 with rates
	 * 0.9 and 1.1 gives 360.
	 */
	private void setPartPrice(String Ycljh, String chgCompSet, double price, String priceUpdatedType) {
		for (int i = 0; i < mSetLossCar.partList.size(); i++) {
			SetLossPartInfo part = mSetLossCar.partList.get(i);
			if (part.originalId != null && !"0".equals(part.selfConfigFlag) && part.originalId.equals(Ycljh)) {
				part.localPrice = price;
				part.lossFee = price * Math.min(mSetLossCar.chgDisCountRate, mSetLossCar.repairFitsAdjustRate);
				part.priceUpdatedType = priceUpdatedType;
			}
		}
	}
	
	/**
	 * Spreads the whole labour amount zgsfy over every labour item in proportion to its weight,
	 * the loss money for custom items and getFentanFee otherwise. Every item but the last gets its
	 * share, capped by getMax when not custom; the last gets what remains, capped too. Weights 600
	 * and 400 with zgsfy 800 give 480 and 320. An empty list or a zero total changes nothing.
	 */
	public void setFentan(double zgsfy) {
		double sum = 0;
		if(mRepairList.size() > 0){
			//计算分摊总金额
			for (RepairBean rBean : mRepairList) {
				//有定损金额
				if(1 == rBean.isDef){
					sum += getLossMoney(rBean);
				}else{
					sum += getFentanFee(rBean);	
				}
			}
			
			if(0.0 != sum){
				//分摊定损人工费
				double temp = zgsfy;
				for (int i = 0; i < mRepairList.size() - 1; i++) {
					RepairBean rBean = mRepairList.get(i) ;
					rBean.showFlag = 1;
					//有定损金额
					if(1 == rBean.isDef){
						rBean.show = Util.forShort(getLossMoney(rBean) / sum * zgsfy) + "";
					}else{
						//无定损金额
						rBean.show = Util.forShort(getFentanFee(rBean) / sum * zgsfy) + "";

						if(UIHelper.getDouble(rBean.show) > getMax(rBean)){
							rBean.show = getMax(rBean) + "";
							showToast(rBean.name + "最大工时不能大于:" + rBean.show, 0);
						}
					}
					// The remainder is reduced by the shown value after capping, so a capped
					// item's excess moves to the last item.
					temp -= UIHelper.getDouble(rBean.show);
				}
				RepairBean rBean = mRepairList.get(mRepairList.size() - 1);
				rBean.showFlag = 1;
				rBean.show = Util.forShort(temp) + "";
				if(UIHelper.getDouble(rBean.show) > getMax(rBean)){
					rBean.show = getMax(rBean) + "";
					showToast(rBean.name + "最大工时不能大于:" + rBean.show, 0);
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * Tab adapter that builds its TextViews once in the constructor and hands them out by
	 * position. Column width depends on fromWhere and the title count, and SetFocus swaps the
	 * selected and normal backgrounds.
	 */
	public class MenuTitleAdapter extends BaseAdapter {
		private Context mContext;
		private TextView[] title;
		private int selcolor;
		private int unselcolor;
		private int fontColor;

		public MenuTitleAdapter(Context context, String[] titles, int fontSize,
				int fontcolor, int unselcolor, int selcolor, int fromWhere) {
			this.mContext = context;
			fontColor = fontcolor;
			this.unselcolor = unselcolor;
			this.selcolor = selcolor;
			title = new TextView[titles.length];
			int width;
			// fromWhere 1 gives a third of the screen for up to three titles and a quarter for
			// more; any other value gives a half for up to two titles and a third otherwise.
			if (fromWhere == 1) {
				if (titles.length <= 3)
					width = wm.getDefaultDisplay().getWidth() / 3;
				else
					width = wm.getDefaultDisplay().getWidth() / 4;
			} else {
				if (titles.length <= 2)
					width = wm.getDefaultDisplay().getWidth() / 2;
				else
					width = wm.getDefaultDisplay().getWidth() / 3;
			}

			int mHeight;
			// Rows are 150 pixels high on screens with density exactly 3, and 80 pixels on all
			// others.
			if (3 == context.getResources().getDisplayMetrics().density)
				mHeight = 150;
			else
				mHeight = 80;
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			for (int i = 0; i < titles.length; i++) {
				title[i] = new TextView(mContext);
				title[i].setText(titles[i]);

				title[i].setTextSize(fontSize);
				
				// 字体颜色
				title[i].setTextColor(selcolor);
				// 居中
				title[i].setGravity(Gravity.CENTER);

				// The same params object is set on every title, so all titles share one height and
				// width.
				params.height = mHeight;
				params.width = width;
				title[i].setLayoutParams(params);
				
			}

		}

		@Override
		public int getCount() {
			return title.length;
		}

		@Override
		public Object getItem(int position) {
			return title[position];
		}

		@Override
		public long getItemId(int position) {
			return title[position].getId();
		}

		/**
		 * Marks index with the selected background and every other title with the normal one;
		 * index must be within the title count.
		 */
		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		private void SetFocus(int index) {

			for (int i = 0; i < title.length; i++) {
				if (i != index) {
					title[i].setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_new_nor));
				}
			}

			title[index].setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_new_sel));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			// A recycled view is returned as is, without being matched to position.
			if (convertView == null)
				v = title[position];
			else
				v = convertView;

			return v;
		}
	}
	
	/**
	 * Rows of the popup lists. isUp true means the selected list, whose rows edit the bean and
	 * refresh totals and the popup count; isUp false means the candidate list, where each drawn
	 * bean is reset and its money shown read only. Part mode adds count, self-pay, residual and
	 * received controls with the same limits as updatePartOrder.
	 */
	private class MyListAdapter extends BaseAdapter {
		private List<RepairBean> mList;
		private Context mContext;
		public View mView;
		public TextView mTextView;
		public boolean isUp;

		public MyListAdapter(Context mContext, List<RepairBean> mList,
				final View mView, TextView mTextView, boolean isMain) {
			this.mList = mList;
			this.mContext = mContext;
			this.mView = mView;
			this.mTextView = mTextView;
			this.isUp = isMain;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Sum of loss amounts of the list, shown in the popup header.
		 */
		public double getListCount(){
			double count = 0;
			for (RepairBean rBean : mList) {
				count += getLossMoney(rBean);
			}
			count = Util.forShort(count);
			return count;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call, so each row's watchers belong to that row only.
			final View view = View.inflate(mContext, R.layout.popup_item_main,
					null);
			// 设置ListView各种值
			TextView tvName = (TextView) view.findViewById(R.id.item_name);
			TextView tvType = (TextView) view
					.findViewById(R.id.tv_repair_type);
			EditText etMoney = (EditText) view
					.findViewById(R.id.item_money);

			final RepairBean repairBean = (RepairBean) mList
					.get(position);
			LinearLayout mLayout_tb_other = (LinearLayout) view.findViewById(R.id.layout_tb_other);
			
			if (!mCheckModel) {
				tvType.setVisibility(View.GONE);
				LinearLayout linearLayout = (LinearLayout) view
						.findViewById(R.id.ll_sign);
				linearLayout.setVisibility(View.GONE);

				if (isUp) {
					final TextView mItem_Xiaoji = (TextView) view.findViewById(R.id.item_xiaoji);
					mItem_Xiaoji.setVisibility(View.VISIBLE);
					mItem_Xiaoji.setText(""+getLossMoney(repairBean));
					final EditText mItem_Mount = (EditText) view.findViewById(R.id.item_mount);
					mItem_Mount.setVisibility(View.VISIBLE);
					mItem_Mount.setText(""+repairBean.mount);
					
					mItem_Mount.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							int etV = 0;
							try {
								etV = Integer.parseInt(s.toString());
							}catch (Exception e) {}
							
							if (etV > 100) {
								showToast("零件数量不能超过100", Toast.LENGTH_SHORT);
								s.clear();
								s.append("100");
								etV = 100;
							}
							
							repairBean.mount = etV;
							mItem_Xiaoji.setText(""+getLossMoney(repairBean));
							// The popup count is read from mAdapter, the selected-list adapter of
							// the popup opened last.
							mTextView.setText(""+mAdapter.getListCount());
							setLossCount();
							// Extra buttons have no total text, so only body buttons are
							// repainted, and only for a nonzero count.
							if (mView.getId() != R.id.btn_zhu
									&& mView.getId() != R.id.btn_lun
									&& mView.getId() != R.id.btn_boli
									&& mView.getId() != R.id.btn_deng
									&& mView.getId() != R.id.btn_ditan
									&& etV != 0) {
								updateBtnView(mView, 1);
							}
						}
					});
					
					// 价格输入框事件设置
					etMoney.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							String etV = s.toString();

							//只允许两位小数
							int posDot = etV.indexOf(".");
							if(posDot > 0)
							{
								if(etV.length()- posDot - 1 > 2)
								{
									etV = etV.substring(0,etV.length()-1);
									etMoney.setText(etV);
								}

								if(2 == (etV.length()- posDot - 1))
								{
									try{
										etMoney.setSelection(etV.length());
									}catch (Exception e) {
									}
								}
							}

							double etValue = 0;

							try{
								etValue = Double.parseDouble(etV);
							}catch (Exception e) {
							}

							// Above 10000 the text is replaced, re-entering this watcher with
							// 10000.0.
							if (etValue > 10000) {
								showToast("零件价格不能超出上:10000.0", Toast.LENGTH_SHORT);
								s.clear();
								s.append(String.valueOf(10000.0));
							} else {
								// 本地价格有效时，按上调比率限制最高价格
								if(UIHelper.getDouble(repairBean.localFee) > 0)
								{
									double maxPrice =  Double.parseDouble(repairBean.localFee) * getLossCarInfo().repairFitsAdjustRate;
									if(etValue > maxPrice)
									{
										showToast("零件价格不能超出上调比率："+getLossCarInfo().repairFitsAdjustRate, Toast.LENGTH_SHORT);
										s.clear();
										etValue = maxPrice;
										s.append(String.valueOf(etValue));
									}
								}
								repairBean.showFlag = 1;
								repairBean.show = etValue + "";
								mItem_Xiaoji.setText(""+getLossMoney(repairBean));
								mTextView.setText(""+mAdapter.getListCount());
								setLossCount();
								if (mView.getId() != R.id.btn_zhu
										&& mView.getId() != R.id.btn_lun
										&& mView.getId() != R.id.btn_boli
										&& mView.getId() != R.id.btn_deng
										&& mView.getId() != R.id.btn_ditan
										&& etValue != 0) {
									
									if (mCheckModel) {
										updateBtnView(mView, 0);
									} else {
										updateBtnView(mView, 1);
									}
									
								}
								
							}
						}
					});
					// Set after the watcher is attached, so drawing the row runs the watcher once
					// and stores the shown price with showFlag 1.
					etMoney.setText(""+getShowMoney(repairBean));

					// 零件拍照
					Button photoBtn = (Button)view.findViewById(R.id.button_poto);
					photoBtn.setFocusable(true);
					photoBtn.setOnClickListener(new android.view.View.OnClickListener() {
						
						@Override
						public void onClick(View btn) {
							Bundle bundle = new Bundle();
							bundle.putString("flag", repairBean.detailPartId);
							bundle.putInt("type", lossbooInfo());
							
							startActivity(SetLossCarPotoActivity.class, bundle);
						}
					});
					// 自付比例
					EditText edt_selfrate = (EditText) view
							.findViewById(R.id.edt_selfrate);
					// An empty self-pay rate becomes "0" so getPartMoney can parse it.
					if (repairBean.selfrate.equals("")) {
						repairBean.selfrate = "0";
					}
					edt_selfrate.setText(repairBean.selfrate);
					edt_selfrate.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							String etV = s.toString();
							double selfRate = 0;
							try {
								selfRate = UIHelper.getDouble(etV);
							} catch (Exception e) {
							}
							if (selfRate > 100) {
								showToast("自付比例不能超过100%", Toast.LENGTH_SHORT);
								s.clear();
								selfRate = 100;
								s.append("100");
							}
							repairBean.selfrate = selfRate + "";
							mItem_Xiaoji.setText(""+getLossMoney(repairBean));
							mTextView.setText(""+mAdapter.getListCount());
							setLossCount();
							if(mView.getId() != R.id.btn_zhu
									&& mView.getId() != R.id.btn_lun
									&& mView.getId() != R.id.btn_boli
									&& mView.getId() != R.id.btn_deng
									&& mView.getId() != R.id.btn_ditan )
							{
								if (mCheckModel) {
									updateBtnView(mView, 0);
								} else {
									updateBtnView(mView, 1);
								}
							}
							
							
						}
					});

					final EditText edt_remnant = (EditText) view.findViewById(R.id.part_edt_remnant);
					// 残值金额接收配件后修改 为0
					if (1 == repairBean.isRece) {
						edt_remnant.setText("0.0");
						edt_remnant.setEnabled(false);
						setLossCount();
					} else {
						edt_remnant.setEnabled(true);
						edt_remnant.setText(""+repairBean.remnant);
						// 残值
						edt_remnant.addTextChangedListener(new TextWatcher() {
							@Override
							public void onTextChanged(CharSequence s,
									int start, int before, int count) {
							}

							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
							}

							@Override
							public void afterTextChanged(Editable s) {
								String etV = s.toString();

								//只允许两位小数
								int posDot = etV.indexOf(".");
								if(posDot > 0)
								{
									if(etV.length()- posDot - 1 > 2)
									{
										etV = etV.substring(0,etV.length()-1);
										edt_remnant.setText(etV);
									}

									if(2 == (etV.length()- posDot - 1))
									{
										try{
											edt_remnant.setSelection(etV.length());
										}catch (Exception e) {
										}
									}
								}

								double remnantValue = 0;

								try {
									remnantValue = UIHelper.getDouble(etV);
								} catch (Exception e) {
								}

								// A residual above the shown unit price resets to 0.
								if (remnantValue > getShowMoney(repairBean)) {
									showToast("扣残金额不能大于零件定损价格！",
											Toast.LENGTH_SHORT);
									s.clear();
									remnantValue = 0;
									s.append("0");
								}

								repairBean.remnant = remnantValue;
								setLossCount();
							}
						});
					}

					// 接收零件
					CheckBox part_chx_remnant = (CheckBox) view
							.findViewById(R.id.part_chx_remnant);
					if (1 == repairBean.isRece) {
						part_chx_remnant.setChecked(true);
					} else {
						part_chx_remnant.setChecked(false);
					}
					part_chx_remnant
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									if (isChecked) {
										repairBean.isRece = 1;
										
										repairBean.remnant = 0;
										edt_remnant.setText("0.0");
										edt_remnant.setEnabled(false);
									} else {
										repairBean.isRece = 0;
										edt_remnant.setEnabled(true);
									}
									setLossCount();//改变之后 重新计算 价格
								}
							});

					final LinearLayout mIds_gone_lingear = (LinearLayout) view.findViewById(R.id.ids_gone_lingear);
					final ToggleButton mToggle_button_gone = (ToggleButton) view.findViewById(R.id.toggle_button_gone);
					mToggle_button_gone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (!isChecked) {
								mToggle_button_gone.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_triangle_up_list_normal));
								mIds_gone_lingear.setVisibility(View.GONE);
							} else {
								mToggle_button_gone.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_triangle_list_normal));
								mIds_gone_lingear.setVisibility(View.VISIBLE);
							}
						}
					});
					tvType.setVisibility(View.GONE);
					mLayout_tb_other.setVisibility(View.VISIBLE);
				} else {
					// Candidate rows are reset each time they are drawn, so they always show
					// database values.
					repairBean.reset();
					etMoney.setText(""+getShowMoney(repairBean));
					etMoney.setFocusable(false);
					TextView tvRemark = (TextView) view
							.findViewById(R.id.item_bz);
					tvRemark.setVisibility(View.VISIBLE);
					tvRemark.setText(repairBean.remark);
				}
			} else {
				// Repair mode shows only the type and a money editor.
				tvType.setVisibility(View.VISIBLE);
				tvType.setText(repairBean.type);
				mLayout_tb_other.setVisibility(View.GONE);
				LinearLayout linearLayout = (LinearLayout) view
						.findViewById(R.id.ll_sign);
				linearLayout.setVisibility(View.GONE);

				if (isUp) {
					etMoney.setText(""+getLossMoney(repairBean));
					etMoney.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							String etV = s.toString();

							//只允许两位小数
							int posDot = etV.indexOf(".");
							if(posDot > 0)
							{
								if(etV.length()- posDot - 1 > 2)
								{
									etV = etV.substring(0,etV.length()-1);
									etMoney.setText(etV);
								}

								if(2 == (etV.length()- posDot - 1))
								{
									try{
										etMoney.setSelection(etV.length());
									}catch (Exception e) {
									}
								}
							}

							double etValue = 0;
							try {
								etValue = Double.parseDouble(etV);
							} catch (Exception e) {
							}
							// Typed labour amounts are capped by getMax of the bean; the watcher
							// then stores the value with showFlag 1.
							double max = getMax(repairBean);
							if (etValue > max) {
								showToast("工时金额不能超出上调比率："
										+ getLossCarInfo().repairManHourAdjustRate, Toast.LENGTH_SHORT);
								etValue = max;
								s.clear();
								s.append(max+"");
							}
							
							repairBean.showFlag = 1;
							repairBean.show = etValue + "";
							mTextView.setText(""+mAdapter.getListCount());
							setLossCount();
							if (mView.getId() != R.id.btn_zhu
									&& mView.getId() != R.id.btn_lun
									&& mView.getId() != R.id.btn_boli
									&& mView.getId() != R.id.btn_deng
									&& mView.getId() != R.id.btn_ditan
									&& etValue != 0) {
								
								if (mCheckModel) {
									updateBtnView(mView, 0);
								} else {
									updateBtnView(mView, 1);
								}
								
							}
						}
					});
				} else {
					repairBean.reset();
					etMoney.setText(""+getLossMoney(repairBean));
					etMoney.setFocusable(false);
				}
			}

			RelativeLayout layout_item_delete = (RelativeLayout) view
					.findViewById(R.id.layout_item_delete);
			layout_item_delete.setVisibility(View.GONE);
			tvName.setText(repairBean.name);
			return view;
		}

	}

	
	/**
	 * Rows of the btn_ditan popup, which pick a grade with a spinner. Selected rows let the user
	 * edit the amount or the grade; candidate rows are reset and shown read only.
	 */
	private class MyListAdapter2 extends BaseAdapter{
		private List<RepairBean> mList;
		private Context mContext;
		public View mView;
		public TextView mTextView;
		private ArrayAdapter<String> spAdapter; 
		public  boolean isUp;//true 主项目  ，  false  辅助项目
		
		
		public MyListAdapter2(Context mContext,List<RepairBean> list,View mView,TextView mTextView,boolean isMain){
			this.mList=list;
			this.mContext=mContext;
			this.mView=mView;
			this.mTextView=mTextView;
			this.isUp=isMain;
		} 
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Same sum as in MyListAdapter.
		 */
		public double getListCount(){
			double count=0;
			for(RepairBean bean:mList){
				count=count+getLossMoney(bean);
			}
			return Util.forShort(count);
		}
		
		private List<String> spList;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The spinner labels are the same three grades as the quick action in
			// updateRepairedOrder.
			spList=new ArrayList<String>();
			spList.add("轻微");
			spList.add("一般");
			spList.add("较重");
			
			
			RepairBean repairBean=mList.get(position);

			View view=View.inflate(mContext, R.layout.popup_item_main, null);

			TextView item_name = (TextView) view.findViewById(R.id.item_name);
			TextView tv_repair_type = (TextView) view.findViewById(R.id.tv_repair_type);
			EditText item_money = (EditText) view.findViewById(R.id.item_money);
			Spinner sp_weight = (Spinner) view.findViewById(R.id.sp_weight);

			item_name.setText(repairBean.name);
			tv_repair_type.setText(repairBean.type);

			RelativeLayout layout_item_delete = (RelativeLayout) view.findViewById(R.id.layout_item_delete);
			layout_item_delete.setVisibility(View.GONE);
			LinearLayout ll_sign = (LinearLayout) view.findViewById(R.id.ll_sign);
			ll_sign.setVisibility(View.GONE);
			if(isUp){//显示重量

				double ds = getLossMoney(repairBean);

				item_money.setText(""+ds);
				item_money.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						String show=s.toString();
					
						double money_text;
						
						int index1=show.indexOf(".");
						
						if(index1>0){
							
							if(((show.length()-index1)-1)>2){
								
								show=show.substring(0,show.length()-1); 

								item_money.setText(show); 
							}
							if(2==(show.length()-index1)-1){
								try{
									item_money.setSelection(show.length());	
								}catch(Exception ex){
									}
							}
						}
						
						try{
							money_text=Double.parseDouble(show);
						}catch(Exception ex){
							money_text=0;
						}
						// Capped by getMax, then stored as the shown value with showFlag 1.
						double max=getMax(repairBean);
						if(money_text>max){
							showToast("工时金额不能超出上调比率："+getLossCarInfo().repairManHourAdjustRate, Toast.LENGTH_SHORT);  
							s.clear();
							s.append(max+"");
							money_text=max;
						}
						
						double ws=money_text;
						
						
						repairBean.showFlag=1;
						repairBean.show=""+ws;
				
						// The count is read from mAdapter4, the selected-list adapter of the
						// btn_ditan popup.
						mTextView.setText(""+mAdapter4.getListCount());
						
						
						setLossCount();
					}
				});
				
				
				sp_weight.setVisibility(View.VISIBLE);

				//设置程度选择的下拉
				spAdapter=new ArrayAdapter<String>(SetLossTool.this, R.layout.simple_spinner_item, spList);
				
				sp_weight.setAdapter(spAdapter);
				
				// Weight must be 1, 2 or 3 to select a spinner entry.
				sp_weight.setSelection(Integer.parseInt(repairBean.weight)-1);
				sp_weight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> adapterView, View itemView,
							int item, long id) {
						
						// The spinner also reports its initial selection. Money is reloaded from
						// the grade only when the grade changed or no amount was typed (showFlag
						// not 1), so a typed amount survives redraws with the same grade.
						if(
								(Integer.parseInt(repairBean.weight)!=(item+1))||
								(1!=repairBean.showFlag)
									){
							repairBean.weight=""+(item+1);
							repairBean.money=repairBean.value[item];
							repairBean.showFlag=0;//系统默认
						}

						item_money.setText(""+getLossMoney(repairBean));
						mTextView.setText(""+mAdapter4.getListCount());
						setLossCount();
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
						
					}
					
				});
			}else{
				
				// Reset before its amount is shown, as for MyListAdapter candidates.
				repairBean.reset();
				double ds = getLossMoney(repairBean);
				
				item_money.setText(""+ds);

				item_money.setFocusable(false);
				
			}
			
			return view;
		}
	}

	/**
	 * Loads every part of type 1 in the background, then prices them on the UI thread.
	 */
	private class SearchPartTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			other_list_tab_element=ManHourSmall.getPartInfo(1);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			requestPartPriceRef();
		}
		
	}
	/**
	 * Reads the candidates of the twenty buttons from the local database in the background and
	 * hands them to the screen on the UI thread.
	 */
	private class SearchTask extends AsyncTask<Void, Void, SparseArray<ArrayList<RepairBean>>>{

		@Override
		protected SparseArray<ArrayList<RepairBean>> doInBackground(Void... params) {
			// The query string from setSmall is used for every list below.
			String sql=ManHourSmall.setSmall((MSurvey)getApplication(), getLossCarInfo());

			// The repair and part query parameters are set before any list is read.
			ManHourSmall.setRepairParam(getVehGradeId(), getCompanyId(), getParentId(), mSetLossCar);
			// 零件查询（车型、品牌库）也在此时定好参数
			ManHourSmall.setPartParam(getCarCode(), mSetLossCar.brandCode, mSetLossCar);


			String bwbm1=getBwbmById(R.id.btn1);
			String bwbm2=getBwbmById(R.id.btn2);
			String bwbm3=getBwbmById(R.id.btn3);
			String bwbm4=getBwbmById(R.id.btn4);
			String bwbm5=getBwbmById(R.id.btn5);
			String bwbm6=getBwbmById(R.id.btn6);
			String bwbm7=getBwbmById(R.id.btn7);
			String bwbm8=getBwbmById(R.id.btn8);
			String bwbm9=getBwbmById(R.id.btn9);
			String bwbm10=getBwbmById(R.id.btn10);
			String bwbm11=getBwbmById(R.id.btn11);
			String bwbm12=getBwbmById(R.id.btn12);
			String bwbm13=getBwbmById(R.id.btn13);
			String bwbm14=getBwbmById(R.id.qdfbl);
			String bwbm15=getBwbmById(R.id.hdfbl);
			String bwbm16=getBwbmById(R.id.btn_zhu);
			String bwbm17=getBwbmById(R.id.btn_lun);
			String bwbm18=getBwbmById(R.id.btn_boli);
			String bwbm19=getBwbmById(R.id.btn_deng);
			String bwbm20=getBwbmById(R.id.btn_ditan);
			
			// Each list except btn_ditan's is merged by dealWeight here.
			ArrayList<RepairBean> list1=ManHourSmall.getDataListByBwbm(sql, bwbm1,1);
			list1=dealWeight(list1);
			ArrayList<RepairBean> list2=ManHourSmall.getDataListByBwbm(sql, bwbm2,1);
			list2=dealWeight(list2);
			ArrayList<RepairBean> list3=ManHourSmall.getDataListByBwbm(sql, bwbm3,1);
			list3=dealWeight(list3);
			ArrayList<RepairBean> list4=ManHourSmall.getDataListByBwbm(sql, bwbm4,1);
			list4=dealWeight(list4);
			ArrayList<RepairBean> list5=ManHourSmall.getDataListByBwbm(sql, bwbm5,1);
			list5=dealWeight(list5);
			ArrayList<RepairBean> list6=ManHourSmall.getDataListByBwbm(sql, bwbm6,1);
			list6=dealWeight(list6);
			ArrayList<RepairBean> list7=ManHourSmall.getDataListByBwbm(sql, bwbm7,1);
			list7=dealWeight(list7);
			ArrayList<RepairBean> list8=ManHourSmall.getDataListByBwbm(sql, bwbm8,1);
			list8=dealWeight(list8);
			ArrayList<RepairBean> list9=ManHourSmall.getDataListByBwbm(sql, bwbm9,1);
			list9=dealWeight(list9);
			ArrayList<RepairBean> list10=ManHourSmall.getDataListByBwbm(sql, bwbm10,1);
			list10=dealWeight(list10);
			ArrayList<RepairBean> list11=ManHourSmall.getDataListByBwbm(sql, bwbm11,1);
			list11=dealWeight(list11);
			ArrayList<RepairBean> list12=ManHourSmall.getDataListByBwbm(sql, bwbm12,1);
			list12=dealWeight(list12);
			ArrayList<RepairBean> list13=ManHourSmall.getDataListByBwbm(sql, bwbm13,1);
			list13=dealWeight(list13);
			ArrayList<RepairBean> list14=ManHourSmall.getDataListByBwbm(sql, bwbm14,1);
			list14=dealWeight(list14);
			ArrayList<RepairBean> list15=ManHourSmall.getDataListByBwbm(sql, bwbm15,1);
			list15=dealWeight(list15);
			ArrayList<RepairBean> list16=ManHourSmall.getDataListByBwbm(sql, bwbm16,1);
			list16=dealWeight(list16);
			ArrayList<RepairBean> list17=ManHourSmall.getDataListByBwbm(sql, bwbm17,1);
			list17=dealWeight(list17);
			ArrayList<RepairBean> list18=ManHourSmall.getDataListByBwbm(sql, bwbm18,1);
			list18=dealWeight(list18);
			ArrayList<RepairBean> list19=ManHourSmall.getDataListByBwbm(sql, bwbm19,1);
			list19=dealWeight(list19);
			// btn_ditan's list skips dealWeight; dealDitanWeight merges it by grade later on the
			// UI thread.
			ArrayList<RepairBean> list20=ManHourSmall.getDataListByBwbm(sql, bwbm20,1);
			
			// A fresh map is filled here, so it holds only the lists from this run. It is handed
			// to the screen on the UI thread.
			SparseArray<ArrayList<RepairBean>> repair = new SparseArray<ArrayList<RepairBean>>();
			// Keys are the same view ids as btnArray.
			repair.put(R.id.btn1, list1);
			repair.put(R.id.btn2, list2);
			repair.put(R.id.btn3, list3);
			repair.put(R.id.btn4, list4);
			repair.put(R.id.btn5, list5);
			repair.put(R.id.btn6, list6);
			repair.put(R.id.btn7, list7);
			repair.put(R.id.btn8, list8);
			repair.put(R.id.btn9, list9);
			repair.put(R.id.btn10, list10);
			repair.put(R.id.btn11, list11);
			repair.put(R.id.btn12, list12);
			repair.put(R.id.btn13, list13);
			repair.put(R.id.qdfbl, list14);
			repair.put(R.id.hdfbl, list15);
			repair.put(R.id.btn_zhu, list16);
			repair.put(R.id.btn_lun, list17);
			repair.put(R.id.btn_boli, list18);
			repair.put(R.id.btn_deng, list19);
			repair.put(R.id.btn_ditan, list20);
			
			// getManhour and dealDitanWeight run on the UI thread after all twenty lists are in
			// repair, so the shared lists are only touched there.
			
			return repair;
		}

		@Override
		protected void onPostExecute(SparseArray<ArrayList<RepairBean>> result) {
			super.onPostExecute(result);
			// The result replaces the placeholder map from onCreate; the split and the tab rebuild
			// follow on the UI thread.
			repair = result;
			getManhour();
			//地毯部分处理特殊
			dealDitanWeight();
			// The tab row is rebuilt once candidates exist, since the call in initView ran before
			// the lists were loaded.
			initTab2();
			hideProgress();
		}
		
	}
	
}
