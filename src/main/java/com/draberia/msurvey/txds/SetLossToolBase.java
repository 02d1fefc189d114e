/*
 * Base for damage-assessment screens that show a grid of car-panel buttons, each with an integer
 * colour state kept in a SparseArray that the subclass owns and passes in. initButtonColor seeds
 * that array with state 0 for fifteen panel buttons. changeBtnC(View,int,SparseArray,int) then
 * steps a button through states 0, 1, 2, 3 and 6, painting green, yellow and red drawables as it
 * goes. changeBtnPart returns state 4 to 0 and calls the abstract clearPartList, and
 * changeBtnC(View,int,SparseArray,boolean) only repaints from the stored state. getBtnId,
 * getTitleById and getBwbmById translate between list positions, button ids, titles and code
 * strings, while mShowPopWhen2 holds a flag written by the state-changing methods.
 */
package com.draberia.msurvey.txds;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class SetLossToolBase extends BaseActivity {
	/**
	 * Position labels matching getBtnId: index 0 is the "全部" entry, which maps to id 0, and
	 * indexes 1 to 13 map to the thirteen body-panel buttons in this same order; the array is
	 * static and not final, so it is shared by every subclass.
	 */
	protected static String[] KEY_WORDS = { "全部", "前保险杠", "发动机罩", "车顶",
			"行李箱盖", "后保险杠", "左前翼子板", "左前门", "左后门", "左后翼子板",
			"右前翼子板", "右前门", "右后门", "右后翼子板" };

	/**
	 * These three lists are static, so they are shared by every subclass and instance for the life
	 * of the process rather than being reset per screen.
	 */
	protected static List<RepairBean> mPartList = new ArrayList<RepairBean>();
	protected static List<RepairBean> mRepairList = new ArrayList<RepairBean>();
	protected static List<RepairBean> mAccList = new ArrayList<RepairBean>();

	/**
	 * In changeBtnC it is false on the steps 0 to 1 and 1 to 2, and true on 2 to 3, 3 to 6 and at
	 * 6; in changeBtnPart it is false on 4 to 0 and true at 0; any other state leaves it as it
	 * was.
	 */
	public boolean mShowPopWhen2 = false;

	/**
	 * 残值
	 */
	protected double mRemnant = 0;
	protected double mAccessory = 0;

	/**
	 * Paints the plain drawable for a panel button; v must be a Button, and an id outside these
	 * fifteen cases leaves the background unchanged. The Red, Yellow, Black and Green variants
	 * below use the same id table with the _r, _y, _b and _g drawables.
	 */
	protected void setBtnBackground(View v, int id) {
		switch (id) {
		case R.id.btn5:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.qbxg));
			break;
		case R.id.btn6:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.fdjz));
			break;
		case R.id.qdfbl:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.qdfbl));
			break;
		case R.id.btn7:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.cd));
			break;
		case R.id.hdfbl:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.hdfbl));
			break;
		case R.id.btn8:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.xlxg));
			break;
		case R.id.btn9:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.hbxg));
			break;
		case R.id.btn1:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.zqyzb));
			break;
		case R.id.btn2:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.zqcm));
			break;
		case R.id.btn3:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.zhcm));
			break;
		case R.id.btn4:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.zhyzb));
			break;
		case R.id.btn10:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.yqyzb));
			break;
		case R.id.btn11:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.yqcm));
			break;
		case R.id.btn12:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.yhcm));
			break;
		case R.id.btn13:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.yhyzb));
			break;

		}

	}

	/**
	 * Red is painted when changeBtnC moves state 2 to 3, and when the repaint overload shows state
	 * 3 or 6.
	 */
	protected void setBtnBackgroundRed(View v, int id) {
		switch (id) {
		case R.id.btn5:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.qbxg_r));

			break;
		case R.id.btn6:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.fdjz_r));

			break;
		case R.id.qdfbl:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.qdfbl_r));

			break;
		case R.id.btn7:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.cd_r));

			break;
		case R.id.hdfbl:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.hdfbl_r));

			break;
		case R.id.btn8:

			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.xlxg_r));
			break;
		case R.id.btn9:

			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.hbxg_r));

			
			break;
		case R.id.btn1:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.zqyzb_r));
		
			break;

		case R.id.btn2:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.zqcm_r));
			
			break;
		case R.id.btn3:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.zhcm_r));
			
			break;
		case R.id.btn4:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.zhyzb_r));
			
			break;
		case R.id.btn10:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.yqyzb_r));
			
			break;
		case R.id.btn11:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.yqcm_r));
			
			break;
		case R.id.btn12:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.yhcm_r));
			
			break;
		case R.id.btn13:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.yhyzb_r));
			
			break;

		}

	}

	/**
	 * Yellow goes with state 2: it is set on the step from 1 and again on repaint.
	 */
	protected void setBtnBackgroundYellow(View v, int id) {
		switch (id) {
		case R.id.btn5:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.qbxg_y));
			

			break;
		case R.id.btn6:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.fdjz_y));
			

			break;
		case R.id.qdfbl:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.qdfbl_y));
			

			break;
		case R.id.btn7:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.cd_y));
			

			break;
		case R.id.hdfbl:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.hdfbl_y));
			

			break;
		case R.id.btn8:

			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.xlxg_y));
			
			break;
		case R.id.btn9:

			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.hbxg_y));
			
			
			break;
		case R.id.btn1:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.zqyzb_y));
		
			break;

		case R.id.btn2:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.zqcm_y));
			
			break;
		case R.id.btn3:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.zhcm_y));
			
			break;
		case R.id.btn4:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.zhyzb_y));
			
			break;
		case R.id.btn10:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.yqyzb_y));
			
			break;
		case R.id.btn11:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.yqcm_y));
			
			break;
		case R.id.btn12:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.yhcm_y));
			
			break;
		case R.id.btn13:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.yhyzb_y));
			
			break;

		}

	}

	/**
	 * Black is used only by the repaint overload, for state 4 when checkModel is false.
	 */
	protected void setBtnBackgroundBlack(View v, int id) {
		switch (id) {
		case R.id.btn5:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.qbxg_b));
			

			break;
		case R.id.btn6:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.fdjz_b));
			

			break;
		case R.id.qdfbl:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.qdfbl_b));
			

			break;
		case R.id.btn7:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.cd_b));
			

			break;
		case R.id.hdfbl:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.hdfbl_b));
			

			break;
		case R.id.btn8:

			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.xlxg_b));
			
			break;
		case R.id.btn9:

			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.hbxg_b));
			
			
			break;
		case R.id.btn1:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.zqyzb_b));
		
			break;

		case R.id.btn2:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.zqcm_b));
			
			break;
		case R.id.btn3:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.zhcm_b));
			
			break;
		case R.id.btn4:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.zhyzb_b));
			
			break;
		case R.id.btn10:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.yqyzb_b));
			
			break;
		case R.id.btn11:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.yqcm_b));
			
			break;
		case R.id.btn12:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.yhcm_b));
			
			break;
		case R.id.btn13:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.yhyzb_b));
			
			break;

		}

	}

	/**
	 * Green goes with state 1: it is set on the step from 0 and again on repaint.
	 */
	protected void setBtnBackgroundGreen(View v, int id) {
		switch (id) {
		case R.id.btn5:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.qbxg_g));
			

			break;
		case R.id.btn6:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.fdjz_g));
			

			break;
		case R.id.qdfbl:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.qdfbl_g));
			

			break;
		case R.id.btn7:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.cd_g));
			

			break;
		case R.id.hdfbl:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.hdfbl_g));
			

			break;
		case R.id.btn8:

			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.xlxg_g));
			
			break;
		case R.id.btn9:

			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.hbxg_g));
			
			
			break;
		case R.id.btn1:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.zqyzb_g));
		
			break;

		case R.id.btn2:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.zqcm_g));
			
			break;
		case R.id.btn3:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.zhcm_g));
			
			break;
		case R.id.btn4:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.zhyzb_g));
			
			break;
		case R.id.btn10:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.yqyzb_g));
			
			break;
		case R.id.btn11:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.yqcm_g));
			
			break;
		case R.id.btn12:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.yhcm_g));
			
			break;
		case R.id.btn13:
			((Button) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.yhyzb_g));
			
			break;

		}

	}

	/**
	 * Converts a KEY_WORDS index to a button id; for example, pos 6 gives btn1, which getTitleById
	 * titles 左前翼子板. Position 0 and any index outside 0 to 13 both yield 0, which getTitleById
	 * treats as multi-select mode and which no colour method has a case for.
	 */
	protected int getBtnId(int pos) {
		int id = 0;
		switch (pos) {
		case 0:
			id = 0;
			break;
		case 1:// 前保险杠
			id = R.id.btn5;
			break;
		case 2:// 发动机罩
			id = R.id.btn6;
			break;
		case 3:// 车顶
			id = R.id.btn7;
			break;
		case 4:// 行李箱盖
			id = R.id.btn8;
			break;
		case 5:// 后保险杠
			id = R.id.btn9;
			break;
		case 6:// 左前翼子板
			id = R.id.btn1;
			break;
		case 7:// 左前门

			id = R.id.btn2;
			break;
		case 8:// 左后门

			id = R.id.btn3;
			break;
		case 9:// 左后翼子板

			id = R.id.btn4;
			break;
		case 10:// 右前翼子板

			id = R.id.btn10;
			break;

		case 11:// 右前门

			id = R.id.btn11;
			break;

		case 12:// 右后门

			id = R.id.btn12;
			break;

		case 13:// 右后翼子板

			id = R.id.btn13;
			break;
		default:
			break;
		}
		return id;
	}

	/**
	 * Returns the three-digit code string for a button id; besides the fifteen panel buttons it
	 * also accepts btn_zhu, btn_lun, btn_boli, btn_deng and btn_ditan, which initButtonColor gives
	 * no colour state. An unknown id yields "0"; for example, btn9 gives "002" while id 0 gives
	 * "0".
	 */
	public String getBwbmById(int id) {
		String bwbm = "0";
		switch (id) {
		case R.id.btn5:
			bwbm = "001";
			break;
		case R.id.btn6:
			bwbm = "003";
			break;
		case R.id.qdfbl:
			bwbm = "011";
			break;
		case R.id.btn7:
			bwbm = "010";
			break;
		case R.id.hdfbl:
			bwbm = "012";
			break;
		case R.id.btn8:
			bwbm = "018";
			break;
		case R.id.btn9:
			bwbm = "002";
			break;
		case R.id.btn1:
			bwbm = "004";
			break;

		case R.id.btn2:
			bwbm = "008";
			break;

		case R.id.btn3:
			bwbm = "016";
			break;

		case R.id.btn4:
			bwbm = "006";
			break;
		case R.id.btn10:
			bwbm = "005";
			break;

		case R.id.btn11:
			bwbm = "009";
			break;

		case R.id.btn12:
			bwbm = "017";
			break;

		case R.id.btn13:
			bwbm = "007";
			break;
		case R.id.btn_zhu:
			bwbm = "015";

			break;
		case R.id.btn_lun:
			bwbm = "014";

			break;
		case R.id.btn_boli:
			bwbm = "020";

			break;
		case R.id.btn_deng:
			bwbm = "013";
			break;
		case R.id.btn_ditan:
			bwbm = "022";
			break;

		default:
			break;
		}
		return bwbm;
	}

	/**
	 * Seeds state 0 for the fifteen colour-tracked buttons, and must run before changeBtnC or
	 * changeBtnPart, because they unbox the stored Integer for the id. Calling it again on a
	 * filled array resets each entry to 0, since append replaces a key that is already present.
	 */
	protected void initButtonColor(SparseArray<Integer> mBtnColor) {

		mBtnColor.append(R.id.btn1, 0);
		mBtnColor.append(R.id.btn2, 0);
		mBtnColor.append(R.id.btn3, 0);
		mBtnColor.append(R.id.btn5, 0);
		mBtnColor.append(R.id.btn6, 0);
		mBtnColor.append(R.id.btn7, 0);

		mBtnColor.append(R.id.btn9, 0);
		mBtnColor.append(R.id.btn10, 0);
		mBtnColor.append(R.id.btn11, 0);
		mBtnColor.append(R.id.btn12, 0);
		mBtnColor.append(R.id.btn4, 0);
		mBtnColor.append(R.id.btn8, 0);
		mBtnColor.append(R.id.btn13, 0);
		mBtnColor.append(R.id.qdfbl, 0);
		mBtnColor.append(R.id.hdfbl, 0);

	}

	// 获取标题
	protected String getTitleById(int id) {
		// Starts empty, so an id matching no case returns an empty title; id 0 is what getBtnId
		// gives for position 0.
		String str = "";
		switch (id) {
		case 0:
			str = "多选模式";
			break;
		case R.id.btn5:
			str = "前保险杠";
			break;
		case R.id.btn6:
			str = "发动机罩";
			break;
		case R.id.qdfbl:
			str = "前挡风玻璃";
			break;
		case R.id.btn7:
			str = "车顶";
			break;
		case R.id.hdfbl:
			str = "后挡风玻璃";
			break;
		case R.id.btn8:
			str = "行李箱盖";
			break;
		case R.id.btn9:
			str = "后保险杠";
			break;
		case R.id.btn1:
			str = "左前翼子板";
			break;

		case R.id.btn2:
			str = "左前门";
			break;

		case R.id.btn3:
			str = "左后门";
			break;

		case R.id.btn4:
			str = "左后翼子板";
			break;
		case R.id.btn10:
			str = "右前翼子板";
			break;

		case R.id.btn11:
			str = "右前门";
			break;

		case R.id.btn12:
			str = "右后门";
			break;

		case R.id.btn13:
			str = "右后翼子板";
			break;


		case R.id.btn_zhu:// 柱
			str = "柱";

			break;
		case R.id.btn_lun:// 轮胎
			str = "轮";

			break;
		case R.id.btn_boli:// 玻璃
			str = "玻";

			break;
		case R.id.btn_deng:// 灯
			str = "灯";
			break;
		case R.id.btn_ditan:// 低碳
			str = "低碳";
			break;

		}
		return str;
	}

	/**
	 * Advances a button one colour state per call and paints the matching drawable: 0 to 1 green,
	 * 1 to 2 yellow, 2 to 3 red, 3 to 6 with no repaint so it stays red, and 6 stays 6. When the
	 * stored state equals black, nothing is touched and false is returned. For example, three
	 * calls starting from 0 leave state 3, a red drawable and mShowPopWhen2 true.
	 */
	protected boolean changeBtnC(View v, int id,
			SparseArray<Integer> mBtnColor, int black) {
		boolean changed = false;
		Integer integer = mBtnColor.get(id);
		if (integer != black) {
			if (integer == 1) {// 绿色
				setBtnBackgroundYellow(v, id);
				integer++;
				mShowPopWhen2 = false;
			} else if (integer == 2) {// 黄色
				setBtnBackgroundRed(v, id);
				integer++;
				mShowPopWhen2 = true;
			} else if (integer == 3) {// 红色
				// A fourth step moves red to 6 without repainting; this method never leaves 6 once
				// it is reached.
				integer = 6;
				mShowPopWhen2 = true;
			} else if (integer == 0) {// 默认
				setBtnBackgroundGreen(v, id);
				integer++;
				mShowPopWhen2 = false;
			} else if (integer == 6) {
				mShowPopWhen2 = true;
			}

			mBtnColor.put(id, integer);
			// changed is true whenever the state was not black, even at 6 or at an unhandled value
			// such as 4, which is written back unchanged.
			changed = true;
		}

		return changed;
	}

	/**
	 * Acts only on state 4, which returns to the plain drawable and state 0; clearPartList is then
	 * called with the id after the repaint. State 0 only sets mShowPopWhen2, and every other state
	 * is written back unchanged.
	 */
	protected void changeBtnPart(View v, int id,
			SparseArray<Integer> mBtnColor) {
		Integer integer = mBtnColor.get(id);
		if (integer == 4) {// 恢复默认
			setBtnBackground(v, id);
			integer = 0;
			mShowPopWhen2 = false;

			clearPartList(id);
		} else if (integer == 0) {
			mShowPopWhen2 = true;
		}

		mBtnColor.put(id, integer);
	}

	/**
	 * Repaints from the stored state without changing it. With checkModel false, only state 4
	 * shows black and every other state shows plain. With checkModel true, states 1, 2, 3 and 6
	 * show green, yellow, red and red, 0 shows plain, and 4 or any other value leaves the
	 * background as it was.
	 */
	protected void changeBtnC(View v, int id,
			SparseArray<Integer> mBtnColor, boolean checkModel) {
		Integer integer = mBtnColor.get(id);
		if (!checkModel) {
			if (integer == 4) {// 黑色
				setBtnBackgroundBlack(v, id);
			} else {
				setBtnBackground(v, id);
			}
		} else {
			if (integer == 1) {// 绿色
				setBtnBackgroundGreen(v, id);
			} else if (integer == 2) {// 黄色
				setBtnBackgroundYellow(v, id);
			} else if (integer == 3) {// 红色
				setBtnBackgroundRed(v, id);
			} else if (integer == 0) {// 默认
				setBtnBackground(v, id);
			} else if (integer == 6) {
				setBtnBackgroundRed(v, id);
			}

		}

	}

	/**
	 * 清除零件列表
	 * 
	 * @param id
	 */
	public abstract void clearPartList(int id);

	/**
	 * 清除维修方案列表
	 * 
	 * @param id
	 */
	public abstract void clearRepairList(int id);

	protected void showSetlossDialog(Context context) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		// Not cancelable, so the back key cannot dismiss it and the user must pick one of the two
		// buttons.
		dialog.setCancelable(false);
		dialog.setTitle("提示");
		dialog.setMessage("确认退出?");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// Confirming dismisses the dialog first, then runs this activity's back handling;
				// cancel only dismisses.
				onBackPressed();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

}
