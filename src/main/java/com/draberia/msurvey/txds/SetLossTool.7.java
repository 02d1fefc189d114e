package com.draberia.msurvey.txds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draberia.msurvey.R;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.txds.view.PopupHelper;
import com.draberia.msurvey.txds.view.SlidingUpPanelLayout;
import com.draberia.msurvey.txds.view.SwipeDismissListView;
import com.draberia.msurvey.util.UIHelper;
import com.draberia.msurvey.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Editing screen for loss items. Six category buttons (main, wheel, glass, lamp, carpet,
 * whole-car) open a popup of selected and unselected repair items. mCheckModel chooses between
 * repair mode and part mode.
 */
public class SetLossTool extends SetLossToolBase implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, View.OnLongClickListener,
		CompoundButton.OnCheckedChangeListener {
	private Button btn_ditan;
	private ImageView iv_popup_and;
	private SlidingUpPanelLayout layout;
	private SwipeDismissListView layout_repair_and;
	/**
	 * Passed to changePopupAndIv. showPop resets it to false and sets it true once the unselected
	 * list runs empty.
	 */
	private boolean mPopFlag;
	private MyListAdapter mAdapter;
	private MyListAdapter mAdapter2;
	private MyListAdapter2 mAdapter3;
	private MyListAdapter2 mAdapter4;
	public SetlossCarInfo mSetLossCar;
	/**
	 * True means repair mode, which uses mRepairList and the repair map. False means part mode,
	 * which uses mPartList and partQueryList.
	 */
	private boolean mCheckModel;
	private LinearLayout mAcc_Order;
	/**
	 * Static, so every instance shares it. In part mode showPop uses this object itself as the
	 * unselected list, so moving items in the popup changes it.
	 */
	public static ArrayList<RepairBean> partQueryList = new ArrayList<RepairBean>();
	private TextView mTv_Line;
	private TextView mName;
	private LinearLayout mText;
	/**
	 * Keyed by category button view id. showPop needs an entry for the pressed button in repair
	 * mode, or the loop over it throws.
	 */
	private SparseArray<ArrayList<RepairBean>> repair;
	/**
	 * Per-button selection flags, 1 for selected and 0 for not. gsState is used when isGongshi is
	 * true and hjState otherwise.
	 */
	BtnState gsState;
	BtnState hjState;

	/**
	 * Rebuilds every accessory row from mAccList. Each row edits its bean in place and refreshes
	 * the totals on every change.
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

					// Empty or non-numeric quantity counts as 0.
					int textValue = 0;
					try {
						textValue = Integer.parseInt(s.toString());
					} catch (Exception e) {
						textValue = 0;
					}
				
						// Caps the line subtotal at 3000. For example, money 1500 with quantity 3
						// gives 4500, so the field is reset to "0". Changing the Editable here
						// calls afterTextChanged again. That second pass parses 0, the product is
						// 0, and no further reset happens.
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
					// Keeps at most two decimals by dropping the last typed character. For
					// example, "12.345" becomes "12.34". The setText call re-enters this watcher,
					// and the current pass goes on with the trimmed string. A leading dot (posDot
					// 0) is never trimmed.
					int posDot = textString.indexOf(".");
					if (posDot > 0) {
						if (textString.length() - posDot - 1 > 2) {
							textString = textString.substring(0,
									textString.length() - 1);
							mItem_Money.setText(textString);
						}
						if (2 == textString.length() - posDot - 1) {
							try {
								// Puts the cursor back at the end after setText.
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
					// Same 3000 cap from the other side. For example, quantity 3 times 1000.01
					// gives 3000.03, so the field is reset.
					if ((bean.mount) * textValue > 3000) {
						showToast("辅料小计不能超过:3000.0", 0);
						s.clear();
						s.append("0");
						textValue = 0f;
					}
					double newValue = textValue;
					// Stored as the double's string form, so "12" is saved as "12.0".
					bean.money = "" + newValue;
					mItem_Xiaoji.setText("" + getLossMoney(bean));
					setLossCount();
				}
			});
			item.findViewById(R.id.item_delete).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The bean comes from the tag set on the delete view below, not from
							// the loop variable.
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
	 * Only the six category buttons are restyled; any other view is left unchanged.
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

	// 维修项目弹出框
	private PopupWindow window;
	List<RepairBean> listSel;
	List<RepairBean> listUnsel;

	@SuppressLint("NewApi")
	public void showPop(final View v, final boolean isGongshi) {
		// Only one item popup is shown at a time.
		if (window != null) {
			window.dismiss();
		}

		listSel.clear();
		listUnsel.clear();
		getBwbmById(v.getId());
		ArrayList<RepairBean> tempList = new ArrayList<RepairBean>();
		if (mCheckModel) {
			// Copies the map entry so that removeFromList does not shrink the list stored in
			// repair.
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

		// Popup takes 90% of the screen width and 70% of the height. For example, 1080x1920 gives
		// 972x1344.
		window.setWidth((mWidth * 9) / 10);
		window.setHeight((mHeight * 7) / 10);

		final SwipeDismissListView mSdListView = (SwipeDismissListView) popupView
				.findViewById(R.id.layout_repair);
		// The carpet button uses MyListAdapter2 (mAdapter4 for selected, mAdapter3 for
		// unselected). Every other button uses MyListAdapter (mAdapter and mAdapter2).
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

							// Swiping a selected item clears it with reset, moves it to the
							// unselected list and drops it from the mode's master list. When
							// nothing stays selected, the button goes back to normal with state 0.
							RepairBean bean = listSel.get(dismissPosition);
							bean.reset();
							listSel.remove(dismissPosition);
							listUnsel.add(bean);
							if (mCheckModel) {
								mRepairList.remove(bean);
							} else {
								mPartList.remove(bean);
							}
							if (v.getId() == R.id.btn_ditan) {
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

							// Swiping an unselected item moves it to the selected list and the
							// mode's master list, and marks the button selected with state 1.
							RepairBean bean = listUnsel.get(dismissPosition);
							listUnsel.remove(dismissPosition);
							listSel.add(bean);
							if (mCheckModel) {
								mRepairList.add(bean);
							} else {
								mPartList.add(bean);
							}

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
							// With no unselected items left, changePopupAndIv runs with mPopFlag
							// set to true.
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
		if (v.getId() == R.id.btn_ditan) {
			// When nothing is selected yet but choices exist, changePopupAndIv runs with mPopFlag
			// false.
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
		// A button in the upper half of the screen gets a horizontally centred drop-down.
		// Otherwise the popup is placed by showLikeQuickAction. For example, with height 1920, y
		// 900 counts as upper.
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
						// Closing recomputes the totals so they match the edited lists.
						window.dismiss();
						setLossCount();
					}

				});

	}

	/**
	 * Unknown view ids are ignored.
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
		int id = v.getId();
		// btn_quancheqi has no case here, so it always reads 0.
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
	 * A stored state of 1 is shown only while the mode's master list still holds an item for this
	 * button's part code. Otherwise the button is drawn as not selected.
	 */
	public void updateBackgroud(View view, int state) {
		if (view.getId() != R.id.btn_quancheqi) {
			// getBwbmById must return a numeric code, or parseInt throws.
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
			// Whole-car is selected only if mRepairList, in either mode, has an item with part
			// above 0 and type "喷漆".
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
	 * Picks the fee rule by type: "" means part, "1" means accessory, and anything else means
	 * count fee. type must not be null.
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
	 * Discounted amount, never above getMax. For example, a part with money "100" and rates 0.9
	 * and 0.8 gives 100 * 0.8 = 80 before forShort. money must parse as a double or this throws.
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
			// The paint branch reads rates from getLossCarInfo(), while the other branches read
			// mSetLossCar.
			showRet = Util.forShort(Double.parseDouble(rBean.money)
					* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType)
					* Math.min(getLossCarInfo().repairManHourAdjustRate,
							getLossCarInfo().manHourDiscount));
			showRet = (showRet > max) ? max : showRet;
		} else {
			// Same as paint but with an extra factor of 10.
			showRet = Util.forShort(Double.parseDouble(rBean.money)
					* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType) * 10
					* Math.min(mSetLossCar.repairManHourAdjustRate,
							mSetLossCar.manHourDiscount));
			showRet = (showRet > max) ? max : showRet;
		}
		return showRet;
	}
}
