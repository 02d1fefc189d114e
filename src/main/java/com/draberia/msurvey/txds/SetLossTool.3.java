package com.draberia.msurvey.txds;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draberia.msurvey.R;
import com.draberia.msurvey.txds.view.PopupHelper;
import com.draberia.msurvey.txds.view.SlidingUpPanelLayout;
import com.draberia.msurvey.txds.view.SwipeDismissListView;

import java.util.ArrayList;
import java.util.List;

public class SetLossTool extends SetLossToolBase implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, View.OnLongClickListener,
		CompoundButton.OnCheckedChangeListener {
	private LinearLayout mPart_Order;
	private LinearLayout mRepair_Order;
	private EditText edt_setloss_canzhi;
	private EditText mEdt_setloss_penqi_count;
	private EditText mEdt_setloss_banjin_count;
	private EditText edt_setloss_other_count;
	private EditText edt_setloss_chaizhuang_count;
	private Button btn_all_count;
	private TextView edt_setloss_part;
	private EditText edt_setloss_acc;
	private TextView et_gongshi;
	private EditText mTv_setloss_count;
	private TextView edt_setloss_count_all;
	private TextView mName;
	/**
	 * This list is static, so it is shared by all instances and outlives any one screen.
	 */
	public static ArrayList<RepairBean> partQueryList = new ArrayList<RepairBean>();
	private TextView et_fuliao;
	private TextView tv_huanjian;
	private TextView et_canzhi;
	private SlidingUpPanelLayout layout;
	private ImageView iv_popup_and;
	private TextView mTv_Line;
	private LinearLayout mText;
	private SwipeDismissListView layout_repair_and;
	private MyListAdapter mAdapter;
	private MyListAdapter mAdapter2;
	private PopupWindow window;
	private boolean mPopFlag;
	private boolean mCheckModel;
	// items already chosen for the current button
	private List<RepairBean> mPop_Main_List;
	// items that can still be added for the current button
	private List<RepairBean> mPop_Main_And_List;

	public ArrayList<RepairBean> other_list_tab;

	private void showSingleData(View v, int id) {
		mPop_Main_List.clear();
		mPop_Main_And_List.clear();
		Integer colorInt = getBtnColor().get(id);

		if (mShowPopWhen2) {
			List<RepairBean> listTemp = new ArrayList<RepairBean>();
			if (mCheckModel) {
				if ((listTemp = getRepairListById(id, other_list_tab)) != null) {
					mPop_Main_List = getRepairListById(id, mRepairList);
					removeFromList(listTemp, mPop_Main_List);
					mPop_Main_And_List = listTemp;
				}
			} else {
				// In part mode the candidate list is the static partQueryList object itself, not a
				// copy, so the adds and removes on mPop_Main_And_List in the swipe callbacks
				// change partQueryList.
				if ((listTemp = partQueryList) != null) {
					mPop_Main_List = getRepairListById(id, mPartList);
					removeFromList(listTemp, mPop_Main_List);
					mPop_Main_And_List = listTemp;
				}
			}
			// The popup is shown even when the lookup returned null; the two lists then stay as
			// cleared above.
			showPop(v, id, true, true);
		}
	}

	public int colorFlag;

	/**
	 * Sums the integer text of each child's item_money. Every child must have that view, and empty
	 * or decimal text throws NumberFormatException. For example "120" and "35" give 155.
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
	 * Any previous popup is dismissed and a new one is built, so at most one is tracked in window.
	 */
	@SuppressLint("NewApi")
	private void showPop(final View anchorView, final int id,
			boolean mShowFlag, final boolean isRepair) {
		if (window != null) {
			window.dismiss();
		}
		window = PopupHelper.newBasicPopupWindow(SetLossTool.this);
		// For these two buttons in check model no popup appears: the button's entries in
		// mRepairList are replaced by the chosen list, and the window built just above is
		// dismissed at once.
		if (mCheckModel && (id == R.id.qdfbl || id == R.id.hdfbl)) {
			clearRepairList(id);
			mRepairList.addAll(mPop_Main_List);
			updateBtnView(anchorView, 0);
			window.dismiss();
			setLossCount();
		} else {
			// Both modes make the window focusable.
			if (mCheckModel) {
				window.setFocusable(true);
			} else {
				window.setFocusable(true);
			}

			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = layoutInflater.inflate(R.layout.popup, null);
			// title_up and title_down share child ids, and the variable names do not follow them:
			// pop_price is the tv_pop_type view, mPop_Type is tv_pop_name, and pop_type is
			// tv_pop_money.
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

			// The popup's root view carries the button id as its tag.
			layout.setTag(id);

			// These fields are reassigned on every popup, so changePopupAndIv and setAndVisibility
			// always act on the views of the most recent popup.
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
			// This shows the count of chosen items, not a money total, and is read-only.
			final TextView mEdt_Count = (TextView) layout
					.findViewById(R.id.tv_count);
			mEdt_Count.setEnabled(false);
			mEdt_Count.setFocusable(false);

			View mBtn_save = layout.findViewById(R.id.btn_repair_ok);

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
			// This sizes the popup to 90% of the screen width and 70% of its height, e.g.
			// 1080x1920 gives 972x1344.
			window.setWidth(mWidth * 9 / 10);
			window.setHeight(mHeight * 7 / 10);

			// Lists and adapters are built only when this is true; otherwise the window is never
			// shown.
			if (mShowFlag) {
				colorFlag = getBtnColor().get(id);
				final SwipeDismissListView mSdListView = (SwipeDismissListView) layout
						.findViewById(R.id.layout_repair);
				mAdapter = new MyListAdapter(this, mPop_Main_List, anchorView,
						mEdt_Count, true);
				mSdListView
						.setOnDismissCallback(new SwipeDismissListView.OnDismissCallback() {
							@Override
							public void onDismiss(int dismissPosition) {
								// Moves a swiped item from the chosen list back to the candidates.
								// The bean is reset before it goes back. Any exception is
								// swallowed, so a failure part way leaves the lists partly moved.
								try {
									RepairBean beanTemp = mPop_Main_List
											.get(dismissPosition);
									beanTemp.reset();
									mPop_Main_List.remove(dismissPosition);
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

				// This also shows the candidate list, which is hidden again below, so the net
				// state is header and line visible with the list collapsed. mPopFlag false matches
				// that collapsed state.
				setAndVisibility(View.VISIBLE);
				mPopFlag = false;
				layout_repair_and = (SwipeDismissListView) layout
						.findViewById(R.id.layout_repair_and);
				layout_repair_and.setVisibility(View.GONE);
				mAdapter2 = new MyListAdapter(this, mPop_Main_And_List,
						anchorView, mEdt_Count, false);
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
										// Adding back restores the colour saved in colorFlag in
										// check model; in part mode the colour entry is always set
										// to 4.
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

									// After the last candidate is taken, mPopFlag is set to true
									// so that changePopupAndIv collapses the empty list.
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

				// With nothing chosen yet but candidates available, the candidate list starts
				// expanded.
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
				// If the anchor is in the upper half of the screen, the popup is centred
				// horizontally. Otherwise it is placed by showLikeQuickAction.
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
	 * This toggles the candidate list. mPopFlag true means it is currently visible, and the arrow
	 * icon follows the state.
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
	 * Adds each chosen item that is not already in the order. Items count as duplicates when name,
	 * type and money are all equal, so a duplicate within the chosen list is also added only once.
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
	 * Builds one order row, adds it to the layout and appends the bean to the matching list. The
	 * delete button later removes both.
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

			// The delete handler reads its bean from this tag, so the tag must be set.
			item.findViewById(R.id.item_delete).setTag(rbean); // 设置 tag
			mRepair_Order.addView(item);
			mRepairList.add(rbean);
		} else if (!isRepair) {
			final View item = View.inflate(this, R.layout.popup_item_main, null);

			final EditText edt_selfrate = (EditText) item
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
					double part_rate = 0;
					try {
						part_rate = Double.parseDouble(s.toString());
					} catch (Exception e) {

					}
					// Text that cannot be parsed is stored as "0.0". Parsed text is stored in
					// double form, e.g. "12" becomes "12.0".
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
					// The remnant is the typed value minus the canzhi total; unparsable text
					// counts as 0.
					mRemnant = part_rate - getCount("canzhi");
				}
			});

			CheckBox part_chx_remnant = (CheckBox) item
					.findViewById(R.id.part_chx_remnant);
			// isRece is 1 when checked and 0 otherwise.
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
	 * Both lists are passed through dealRepeatRepair first, so every total below reads the lists
	 * after that step. Several totals are written to two views each.
	 */
	private void setLossCount() {
		dealRepeatRepair(true);
		dealRepeatRepair(false);
		mEdt_setloss_banjin_count.setText(getCount("钣金") + "");
		mEdt_setloss_penqi_count.setText(getCount("喷漆") + "");
		edt_setloss_chaizhuang_count.setText(getCount("拆装") + "");
		edt_setloss_other_count.setText(getCount("other") + "");
		mTv_setloss_count.setText(getCount("gongshi") + "");
		et_gongshi.setText(getCount("gongshi") + "");
		btn_all_count.setText(getCount("zongjia") + "");
		edt_setloss_count_all.setText(getCount("zongjia") + "");
		et_fuliao.setText(getCount("fuliao") + "");
		edt_setloss_acc.setText(getCount("fuliao") + "");

		tv_huanjian.setText(getCount("huanjian") + "");
		edt_setloss_part.setText(getCount("huanjian") + "");
		et_canzhi.setText(getCount("canzhi") + "");
		edt_setloss_canzhi.setText(getCount("canzhi") + "");
	}

	/**
	 * Despite the parameter name, any visibility constant is applied to all three views.
	 */
	private void setAndVisibility(int gone) {
		layout_repair_and.setVisibility(gone);
		mText.setVisibility(gone);
		mTv_Line.setVisibility(gone);
	}

	/**
	 * Builds one candidate row. Its up button moves the bean into mLayout, recomputes the total,
	 * and hides the candidate section once it is empty.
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

}
