package com.draberia.msurvey.txds;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draberia.msurvey.R;
import com.draberia.msurvey.quickaction.QuickAction;
import com.draberia.msurvey.setloss.SetLossCarPotoActivity;
import com.draberia.msurvey.txds.view.SlidingUpPanelLayout;
import com.draberia.msurvey.util.UIHelper;
import com.draberia.msurvey.util.Util;

import java.util.ArrayList;
import java.util.List;

public class SetLossTool extends SetLossToolBase implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, View.OnLongClickListener,
		CompoundButton.OnCheckedChangeListener {

	private SlidingUpPanelLayout layout;
	private TextView mName;
	private LinearLayout mRepair_Order;
	private LinearLayout mPart_Order;
	private EditText edt_setloss_canzhi;
	private EditText mEdt_setloss_banjin_count, mEdt_setloss_penqi_count;
	private EditText edt_setloss_chaizhuang_count;
	private EditText edt_setloss_other_count;
	private EditText mTv_setloss_count;
	private CheckBox mCBox_setloss_banjin, mCBox_setloss_penqi,
			mCBox_setloss_chaizhuang, mCBox_setloss_other, mCBox_setloss_gszj,
			mCBox_setloss_canzhi;
	private boolean is_selected_banjin, is_selected_penqi,
			is_selected_chaizhuang, is_selected_other, is_selected_gszj;

	/***
	 * 自动分摊调整,剩余的自动分摊到队尾
	 */
	public void SetFentanProcess(double newValue, String type) {
		// Splits newValue across the items of one type in proportion to their current amounts.
		// Default items (isDef 1) weigh by getLossMoney, the rest by getFentanFee. For example, 30
		// and 70 with newValue 200 become 60 and 140.
		double rest = newValue;
		double typeTotal = 0;
		// "other" means every type except 喷漆, 钣金 and 拆装. This filter must match getTypeIndex, or
		// the shares no longer add up to 1.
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
		// With no items of this type, nothing is changed.
		if (indexList.size() == 0) {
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
			double newMoney = Util.forShort(newValue * scale);
			// showFlag 1 makes the stored show value the item's amount from now on.
			mRepairList.get(index).showFlag = 1;
			mRepairList.get(index).show = newMoney + "";
			if(UIHelper.getDouble(mRepairList.get(index).show) > getMax(mRepairList.get(index))){
				mRepairList.get(index).show = getMax(mRepairList.get(index))+"";
				showToast(mRepairList.get(index).name+"最大工时不能大于:"+mRepairList.get(index).show, 0);
			}
			rest -= newMoney;
		}
		// The last item takes whatever is left rather than its own share, so rounding in the
		// earlier shares never makes the total differ from newValue. With newValue 100 and a 1:2
		// split, the first gets 33.33 and the last gets 66.67. A getMax cap on any item still
		// lowers the sum.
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
		// The boxes are cleared before the matching flags, so no selection stays set after this
		// runs.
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

		// Focus is cleared so none of the count fields stays in editing.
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
		// Returns this type's share of the summed getFentanFee over all items, or 0 when that sum
		// is 0. Default items count by getFentanFee here too, unlike in SetFentanProcess.
		return total == 0 ? 0 : result / total;
	}

	public void updateOrder(){
		updateRepairedOrder();
		updatePartOrder();
		updateAccOrder();
	}
	
	/**
	 * 刷新维修项目界面
	 */
	public void updateRepairedOrder() {
		// Every row is rebuilt from mRepairList on each call, so earlier listeners go away with
		// their views.
		mRepair_Order.removeAllViews();
		for (final RepairBean rBean : mRepairList) {
			final View item = View.inflate(this, R.layout.popup_item_main, null);
			((LinearLayout) item.findViewById(R.id.layout_tb_other)).setVisibility(View.GONE);

			TextView mType = (TextView) item.findViewById(R.id.tv_repair_type);
			mType.setTextColor(Color.WHITE);
			mType.setVisibility(View.VISIBLE);
			mType.setText(rBean.type);

			final EditText mItem_Money = (EditText) item.findViewById(R.id.item_money);
			mItem_Money.setText(getLossMoney(rBean) + "");
			
			if (1 == rBean.isDef) {
				ImageView mIv_auto_sign = (ImageView) item
						.findViewById(R.id.iv_auto_sign);
				mIv_auto_sign.setVisibility(View.VISIBLE);
			}else if(rBean.type.equals("钣金") || rBean.type.equals("低碳")){
				final EditText repairGrade = (EditText) item.findViewById(R.id.et_weight);
				repairGrade.setVisibility(View.VISIBLE);
				// weight must be a numeric string. Levels 1 to 3 map to a label, and any other
				// value leaves the field empty.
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
					if (posDot > 0) {
						// Three digits after the dot drop the last one typed. setText runs this
						// watcher again on the shortened text.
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
					// Text that does not parse, including an empty field, counts as 0.
					try {
						textValue = Double.parseDouble(textString);
					} catch (Exception e) {
					}
					// The fixed ceiling of 1,000,000 is checked first, then the item's own getMax
					// limit.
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
							// The row is removed from the list first. updateOrder then rebuilds
							// every list from the data, so no stale row stays on screen.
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
					// A missing or unparseable count becomes 0, and counts above 100 are cut to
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
					if (textValue > 10000.0) {
						showToast("零件价格不能超出上限：" + 10000.0, 0);
						// The append fires this watcher again with 10000.0, which is not above the
						// limit. That second pass stores the value and recalculates, so this
						// branch does neither.
						s.clear();
						s.append(String.valueOf(10000.0));
					} else {
						// localFee must be numeric. Only a positive local fee limits the price, to
						// localFee times repairFitsAdjustRate. For example, 200 at a rate of 1.2
						// allows at most 240.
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
					// The part's detailPartId is passed under the key "flag".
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
					// The rate is stored as text of a double, so an entry of 50 becomes "50.0".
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
			// A part marked isRece has its deduction fixed at 0.0 and gets no watcher on the
			// field.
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
						// A deduction above the part price is reset to 0, not lowered to the
						// price.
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
			// The box is set before its listener is attached, so filling in the row does not fire
			// a change.
			if (1 == rbean.isRece) {
				part_chx_remnant.setChecked(true);
			} else {
				part_chx_remnant.setChecked(false);
			}
			part_chx_remnant.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Checking the box clears any deduction already entered. Unchecking only
					// re-enables the field and keeps the 0.0.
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
					// Unchecked hides the part's extra fields, checked shows them.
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

}
