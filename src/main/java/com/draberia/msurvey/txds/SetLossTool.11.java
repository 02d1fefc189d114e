package com.draberia.msurvey.txds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.draberia.msurvey.R;
import com.draberia.msurvey.setloss.SetLossCarPotoActivity;
import com.draberia.msurvey.txds.view.SlidingUpPanelLayout;
import com.draberia.msurvey.util.UIHelper;
import com.draberia.msurvey.util.Util;
import java.util.List;

public class SetLossTool extends SetLossToolBase implements android.view.View.OnClickListener, RadioGroup.OnCheckedChangeListener,
		View.OnLongClickListener, android.widget.CompoundButton.OnCheckedChangeListener {
	/******************** 主界面控件 *******************/
	private Button btn_zhu, btn_boli, btn_deng, btn_lun, btn_ditan;
	
	private boolean mCheckModel;
	private WindowManager wm;
	private SlidingUpPanelLayout layout;
	
	private MyListAdapter mAdapter;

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
			// Each title gets a fixed share of the screen width. For example, a 1080-pixel screen
			// with fromWhere 1 and 4 titles gives 270 per title.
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
			// Only a density of exactly 3 gets the 150-pixel height. Every other density uses 80.
			if (3 == context.getResources().getDisplayMetrics().density)
				mHeight = 150;
			else
				mHeight = 80;
			// One params object is shared by every title. Changing it later resizes all of them.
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
			// A TextView created in code has View.NO_ID unless an id is set, so every title can
			// report the same id.
			return title[position].getId();
		}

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
			if (convertView == null)
				v = title[position];
			else
				v = convertView;

			return v;
		}
	}
	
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
		 * Sums getLossMoney over every bean and rounds once at the end. An empty list gives 0.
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
			// A fresh row is inflated on every call and convertView is never reused, so each set
			// of text watchers belongs to one view only.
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
			
			// Outside check mode the type label and sign area are hidden. Only isUp lists get
			// editable quantity, price, rate and remnant fields.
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
								// Empty or non-numeric text parses to 0, so clearing the box sets
								// the quantity to 0.
								etV = Integer.parseInt(s.toString());
							}catch (Exception e) {}
							
							if (etV > 100) {
								showToast("零件数量不能超过100", Toast.LENGTH_SHORT);
								// Replacing the text runs this watcher again with "100", so that
								// nested pass writes the same clamped quantity.
								s.clear();
								s.append("100");
								etV = 100;
							}
							
							repairBean.mount = etV;
							mItem_Xiaoji.setText(""+getLossMoney(repairBean));
							mTextView.setText(""+mAdapter.getListCount());
							setLossCount();
							// The category button state is updated only for a view other than the
							// five main category buttons, and only for a non-zero quantity.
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
							// A dot in the first position (".5") fails posDot > 0, so that text
							// skips the two-decimal trim.
							if(posDot > 0)
							{
								if(etV.length()- posDot - 1 > 2)
								{
									// Dropping only the last character works because the watcher
									// runs after each keystroke: "12.345" becomes "12.34". The
									// setText call runs this watcher again with the shorter text.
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

							// clear() and append() each run this watcher again. The final bean
							// values therefore come from the nested pass over "10000.0", which
							// takes the else branch.
							if (etValue > 10000) {
								showToast("零件价格不能超出上:10000.0", Toast.LENGTH_SHORT);
								s.clear();
								s.append(String.valueOf(10000.0));
							} else {
								// 本地价格有效时，按上调比率限制最高价格
								if(UIHelper.getDouble(repairBean.localFee) > 0)
								{
									// The cap is the local fee times the adjust rate, for example
									// 200 * 1.2 = 240. It applies only when the local fee is above
									// zero.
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
					etMoney.setText(""+getShowMoney(repairBean));

					// 零件拍照
					Button photoBtn = (Button)view.findViewById(R.id.button_poto);
					photoBtn.setFocusable(true);
					photoBtn.setOnClickListener(new android.view.View.OnClickListener() {
						
						@Override
						public void onClick(View btn) {
							Bundle bundle = new Bundle();
							// The photo screen receives the part id under "flag" and the result of
							// lossbooInfo() under "type".
							bundle.putString("flag", repairBean.detailPartId);
							bundle.putInt("type", lossbooInfo());
							
							startActivity(SetLossCarPotoActivity.class, bundle);
						}
					});
					// 自付比例
					EditText edt_selfrate = (EditText) view
							.findViewById(R.id.edt_selfrate);
					// An empty self-pay rate is stored as "0" before it is shown, so the bean
					// never keeps "" after binding.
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
							// The rate is capped at 100. Unlike price and quantity, it still
							// updates the button state when the rate is 0.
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

								// A remnant above the shown price is reset to 0, not clamped to
								// that price.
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
										
										// Checking the box discards the remnant. Unchecking it
										// only unlocks the field and does not bring back the old
										// value.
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
							// Unchecked hides the detail block and shows the up-triangle
							// background.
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
					// reset() runs every time a read-only row is bound, not once per bean.
					repairBean.reset();
					etMoney.setText(""+getShowMoney(repairBean));
					etMoney.setFocusable(false);
					TextView tvRemark = (TextView) view
							.findViewById(R.id.item_bz);
					tvRemark.setVisibility(View.VISIBLE);
					tvRemark.setText(repairBean.remark);
				}
			} else {
				// In check mode the row shows the repair type and hides the extra fields. Only
				// isUp rows accept an amount.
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
							// Labour amounts are capped by getMax, and the warning shows
							// repairManHourAdjustRate.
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

	
	
	
}
