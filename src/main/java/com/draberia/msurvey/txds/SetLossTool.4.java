package com.draberia.msurvey.txds;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.draberia.msurvey.R;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.txds.view.SlidingUpPanelLayout;
import com.draberia.msurvey.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class SetLossTool extends SetLossToolBase implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
		View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {
	private boolean // 工时的标识
	is_selected_banjin, is_selected_penqi, is_selected_chaizhuang,
			is_selected_other, is_selected_gszj;
	RadioButton mCheck_single_radiobutton;
	public SetlossCarInfo mSetLossCar;
	private SparseArray<Integer> mBtnColor;
	private SlidingUpPanelLayout layout;
	private AlertDialog dialog;
	private boolean mCheckModel;// 美损或工时的默认选择，计算按钮的颜色层级需要。
	private CheckBox mCBox_setloss_banjin,mCBox_setloss_penqi,mCBox_setloss_chaizhuang,mCBox_setloss_other;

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
		if(mCheckModel){//现在是美损选择
			mType.setVisibility(View.VISIBLE);
			mLayout_tb_other.setVisibility(View.GONE);
		}else{
			mType.setVisibility(View.GONE);
			mLayout_tb_other.setVisibility(View.VISIBLE);
		}
		EditText mItem_Money = (EditText) item.findViewById(R.id.item_money);
		mItem_Money.setText(bean.money);
		// In the older summing path the amount is shown but cannot be edited.
		if (mEdt_Count != null) {
			mItem_Money.setEnabled(false);
			mItem_Money.setFocusable(false);
		}

		item.findViewById(R.id.item_delete).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						RepairBean bean = (RepairBean) v.getTag();
						// A non-null count field selects the older summing path, which also
						// mirrors the item into mLayout_and. A null field selects setLossCount.
						if (mEdt_Count != null) {// 如果mEdt_Count不为空采用原来的计算合计钣金等，为空是采用新算法
							addItemAndView(mLayout, bean, mEdt_Count, mLayout_and);
							if (mLayout_and.getChildCount() == 0)
								setAndVisibility(View.GONE);
							else
								setAndVisibility(View.VISIBLE);
						}
						// The row is removed before recounting so the deleted item is excluded
						// from the total.
						mLayout.removeView(item);
						if (mEdt_Count != null) {
							resetCount(mLayout, mEdt_Count);
						} else {
							setLossCount();
						}
						refreshTabData();// 刷新选项卡的显示
					}
				});
		// The delete handler reads its bean back from this tag, not from the bean parameter.
		item.findViewById(R.id.item_delete).setTag(bean);
		mLayout.addView(item);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (mCheckModel) {
			// In damage mode these two buttons are forced to level 2 unless they already sit at 3.
			if (id == R.id.qdfbl || id == R.id.hdfbl)
				if (mBtnColor.get(id) != 3) { //没有换页机制的按钮
					mBtnColor.put(id, 2);
				}
			if (changeBtnC(v, id, getBtnColor(), 4)) {
				// Items are added automatically and the main button view is refreshed for every
				// level except 6.
				if (getBtnColor().get(id) != 6) {
					AutoAddSetLossOrder(v, id);
					updateBtnView(v, 0);// 美损修改临时数据之后，主界面的按钮状态也要跟着变化。
				}
				showSingleData(v, id);
				setLossCount();
			}
		} else {
			String bwbm = getBwbmById(id);
			getPartFromDB(1, bwbm, v);
		}
	}

	/**
	 * Rebuilds this button's automatic repair items from scratch. Clearing first keeps a re-click
	 * from stacking duplicates.
	 */
	private void AutoAddSetLossOrder(View v, int id) {
		// 清除修理信息
		clearRepairList(id);
		// 自动加项只能新增和修改
		int level = getBtnColor().get(id);
		// Pulls every level from 1 up to the button's current level inclusive. For example, level
		// 3 queries "1", "2" and "3".
		for (int i = 1; i <= level; i++) {
			List<RepairBean> tempList = getNotAndRepair(id, "" + i, level);
			mRepairList.addAll(tempList);
		}
		dealRepeatRepair(mCheckModel);
	}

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
		case R.id.check_acc_radiobutton:
			// Reselecting the single radio button brings the group back to damage mode through the
			// first case.
			showToast("暂不支持辅料点选！", Toast.LENGTH_SHORT);
			mCheck_single_radiobutton.setChecked(true);
		default:
			break;
		}
	}

	/**
	 * Re-applies every stored button level under the current mode, so it must run after
	 * mCheckModel is set.
	 */
	private void setOldState() {
		int size = getBtnColor().size();
		for (int i = 0; i < size; i++) {
			int keyAt = getBtnColor().keyAt(i);
			changeBtnC(findViewById(keyAt), keyAt, getBtnColor(), mCheckModel);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request codes are the ids of the add buttons, matching the codes passed to
		// startActivityForResult in showAutoSelectDialog.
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
			// Integer.parseInt throws NumberFormatException if "isDef" is missing or not numeric.
			bean.isDef=Integer.parseInt(isDef);
			//钣金 低碳两种情况
			if(type.equals("钣金")||type.equals("低碳")){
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
				// A custom part gets a fresh id from getUUID, replacing the detailPartId that came
				// back in the result.
				bean.detailPartId = getUUID();
			}else{
				bean.isDef=0;
				// On an exact 10000.0 the fee is divided by repairFitsAdjustRate and money is set
				// to "0". For example, a rate of 0.8 gives "12500.0".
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
			RepairBean bean = new RepairBean(name, "", "","","", price, "1",
					0, UIHelper.getInt(count),mSetLossCar.chgPriceType,mSetLossCar.chgCompSet);
			bean.localFee = price;
			// Accessories are always stored as custom, with localFee equal to the entered price.
			bean.isDef=1;
			mAccList.add(bean);
			updateOrder();
			setLossCount();
		}
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = View.inflate(this, R.layout.dialog_layout, null);
		Button btnBack = (Button) v.findViewById(R.id.btn_dialog_cancel);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The field is nulled after dismissing so a later handler does not dismiss a
				// dialog that is already closed.
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				// Cancel leaves without saving.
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
				// If checkInfo fails, the dialog is already closed and the screen stays open.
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
		// The full-width layout is set after show(), once the dialog window exists.
		dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

	}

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

	private void showAutoSelectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("请选择自定义项目？");
		// Each choice opens its editor with the request code that onActivityResult expects.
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

	@Override
	public boolean onLongClick(View v) {
		int id = v.getId();
		if (mCheckModel) {
			// 清除时每个修理信息(加项)都需要只做为修改才可以
			ArrayList<RepairBean> tempList = getRepairListById(id, mRepairList);
			// Each item is reset before removal, then the button level drops to 0 and totals are
			// recomputed.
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
			// In part mode the part list is cleared instead of the repair list.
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

	@Override
	public void clearRepairList(int id) {
		// A selector of 0 targets the repair list and 1 the part list.
		deleteBtnFromList(id, 0);
	}

	@Override
	public void clearPartList(int id) {
		deleteBtnFromList(id, 1);
	}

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
			// Work-hour total excludes the four separate categories. Their boxes are unchecked,
			// locked and their flags cleared.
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
                 // Unlocking does not restore any boxes that were checked before.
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
}
