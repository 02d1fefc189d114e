package com.draberia.msurvey.txds;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draberia.msurvey.R;
import com.draberia.msurvey.txds.view.SlidingUpPanelLayout;

import java.util.ArrayList;

public class SetLossTool extends SetLossToolBase implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {

	private SlidingUpPanelLayout layout;
	private GridView mGv_repair_tab2;
	private GridView mGv_part_tab1;
	private WindowManager wm;


	/**
	 * 存储预估项目数据类bean的集合
	 */
	public static ArrayList<RepairBean> all_list_tab = new ArrayList<RepairBean>();
	public ArrayList<RepairBean> other_list_tab;
	public ArrayList<RepairBean> other_list_tab_other;
	private MenuTitleAdapter titleAdapter2;
	/**
	 * 存储配件
	 */
	public static ArrayList<RepairBean> partShowList = new ArrayList<RepairBean>();

	/**
	 * 记录tab选中的position
	 */
	private int tab1Po, tab2Po;

	private ArrayList<Integer> id_list;

	private ArrayList<Integer> part_id_list;



	/**
	 * 记录正在显示的工单
	 */
	private int mWhichOrderShow;
	/**
	 * 按照id存储每个颜色按键对应的状态
	 */
	private SparseArray<Integer> mBtnColor = null;
	private SparseArray<Integer> mBtnColor_2 = null;

	/**
	 * 记录是否是多选的状态
	 */
	private boolean mCheckModel;
	private LinearLayout mRepair_Order_Other;
	private LinearLayout mRepair_Order;
	private LinearLayout mPart_Order;
	private LinearLayout mAcc_Order;

	/**
	 * Items already in mRepairList (same name and type) or mPartList (also the same
	 * orginalPartCode) are skipped, so the panel only offers what has not been picked. bean.type
	 * must not be null.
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
			if (bean.type.equals("") || bean.type.equals("1"))
				tvType.setVisibility(View.GONE);
			else
				tvType.setText(bean.type);

			TextView mTv_main_item_money = (TextView) item_and
					.findViewById(R.id.tv_main_item_money);
			mTv_main_item_money.setTextColor(Color.WHITE);
			// An empty type shows getShowMoney and the remark. Any other type shows getLossMoney,
			// and its label is hidden only for "1".
			if (bean.type.equals(""))
				mTv_main_item_money.setText(getShowMoney(bean) + "");
			else
				mTv_main_item_money.setText(getLossMoney(bean) + "");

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
					// tab1Po is read when the button is clicked, not when the row was built.
					// initTab2 then rebuilds the titles, resets tab2Po to 0 and redraws, so the
					// picked row drops out of the list.
					if (3 == tab1Po)
						mPartList.add(bean);
					else
						mRepairList.add(bean);
					updateOrder();
					initTab2();
					setLossCount();
				}
			});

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
	 * Integer.parseInt throws NumberFormatException if getBwbmById returns a non-numeric code, so
	 * every id in id_list and every tab2Po must map to a numeric part code.
	 */
	private void refreshTabData() {
		mRepair_Order_Other.removeAllViews();
		if (tab1Po == 0) {// tab1 选择的是工时
			if (tab2Po == 0) {// 显示全部
				ArrayList<RepairBean> temp_list = new ArrayList<RepairBean>();
				for (RepairBean bean : all_list_tab) {
					// A bean is added once for each id whose part code matches, so two ids sharing
					// a code list the bean twice. id_list[0] is the "全部" placeholder 0 and is
					// looked up as well.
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
			if (tab2Po == 0) {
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
			// Only buttons with a positive level get a title. A null level would throw on
			// unboxing.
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
		if (tab1Po == 3) {
			mGv_repair_tab2.setNumColumns(part_title_list.size());
			int width;
			// The list always holds at least "全部", so the division is safe. With more than two
			// titles each column is a third of the screen and the grid scrolls wider. Example:
			// 1080 px and 5 titles gives 360 px columns and a 1800 px grid; 2 titles give 540 px
			// each.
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

		// Selection and tab2Po are reset to "全部" before the new adapter is attached, and the
		// closing refreshTabData call shows that view.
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

				// Records the visible order panel as 0, 1 or 2, matching the 工时, 零件 and 辅料 titles.
				mWhichOrderShow = arg2;

			}
		});

	}

	/**
	 * Level 0 turns every state-0 button except qdfbl and hdfbl to 1 and auto-adds its order.
	 * Level 1 in multi-select mode turns state-1 buttons back to 0 and clears their repair items.
	 * Any other level does nothing.
	 */
	private void setAllGreen(int level) {
		int size = getBtnColor().size();
		for (int i = 0; i < size; i++) {
			int btnId = getBtnColor().keyAt(i);
			if (btnId != R.id.qdfbl && btnId != R.id.hdfbl) {
				Integer integer = getBtnColor().get(btnId);
				if (integer == 0 && level == 0) {
					setBtnBackgroundGreen(findViewById(btnId), btnId);
					// put only replaces the value of a key that is already present, so size and
					// keyAt order stay valid inside this index loop.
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
}
