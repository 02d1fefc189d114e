/*
 * Redraws buttons from state kept in SparseArray maps keyed by view id. setBtnBackground and its
 * four coloured variants each map fifteen button ids to a drawable set, and setBtnColor picks
 * among them by a stored code: 0 plain, 1 green, 2 yellow, 3 red, 4 blue. Callers first fill a map
 * with initBtnColor or initBtnState, then step entries with changeManHourColor, changePartColor or
 * changeBtnState, and can later repaint every entry through setColor or SetBtnState. The public
 * showPopFlag is rewritten by changeManHourColor and changePartColor, so a caller can read it
 * straight after the call.
 */
package com.draberia.msurvey.txds;

import android.app.Activity;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;

import com.draberia.msurvey.R;

/**
 * Every method reaches resources or views through the Activity, so they can run only after it has
 * been created; the only state they change is showPopFlag and the maps the caller passes in.
 */
public class GraphicForSetLoss extends Activity {

    /**
     * Set only by changeManHourColor and changePartColor, and only when a case matches; other
     * stored values leave it as it was, so read it right after the call that set it.
     */
    public boolean showPopFlag=false;
    /**
     * Log tag for the Log.d calls in changeManHourColor and setBtnColor.
     */
    public String TAG = "com.draberia.msurvey.setlosstoll";

    /**
     * Restores the plain drawable for one of the fifteen ids (btn1 to btn13, qdfbl, hdfbl); any
     * other id matches no case and the view is left untouched. A matched view must be a Button, or
     * the cast throws ClassCastException.
     */
    protected void setBtnBackground(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn1:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.zqyzb));
                break;
            case R.id.btn2:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.zqcm));
                break;
            case R.id.btn3:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.zhcm));
                break;
            case R.id.btn4:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.zhyzb));
                break;
            case R.id.btn5:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.qbxg));
                break;
            case R.id.btn6:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.fdjz));
                break;
            case R.id.btn7:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.cd));
                break;
            case R.id.btn8:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.xlxg));
                break;
            case R.id.btn9:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.hbxg));
                break;
            case R.id.qdfbl:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.qdfbl));
                break;
            case R.id.btn10:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.yqyzb));
                break;
            case R.id.btn11:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.yqcm));
                break;
            case R.id.btn12:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.yhcm));
                break;
            case R.id.btn13:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.yhyzb));
                break;
            case R.id.hdfbl:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.hdfbl));
                break;
        }
    }

    /**
     * Same fifteen ids as setBtnBackground, each mapped to its drawable with the _r suffix;
     * setBtnColor selects it for code 3, and changeManHourColor selects it on the step from 2 to
     * 3.
     */
    protected void setBtnBackgroundRed(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn1:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.zqyzb_r));
                break;
            case R.id.btn2:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.zqcm_r));
                break;
            case R.id.btn3:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.zhcm_r));
                break;
            case R.id.btn4:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.zhyzb_r));
                break;
            case R.id.btn5:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.qbxg_r));
                break;
            case R.id.btn6:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.fdjz_r));
                break;
            case R.id.btn7:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.cd_r));
                break;
            case R.id.btn8:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.xlxg_r));
                break;
            case R.id.btn9:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.hbxg_r));
                break;
            case R.id.qdfbl:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.qdfbl_r));
                break;
            case R.id.btn10:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.yqyzb_r));
                break;
            case R.id.btn11:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.yqcm_r));
                break;
            case R.id.btn12:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.yhcm_r));
                break;
            case R.id.btn13:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.yhyzb_r));
                break;
            case R.id.hdfbl:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.hdfbl_r));
                break;
        }
    }

    /**
     * Drawables with the _y suffix for the same ids; used for code 2 in setBtnColor and for the
     * step from 1 to 2 in changeManHourColor.
     */
    protected void setBtnBackgroundYellow(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn1:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.zqyzb_y));
                break;
            case R.id.btn2:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.zqcm_y));
                break;
            case R.id.btn3:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.zhcm_y));
                break;
            case R.id.btn4:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.zhyzb_y));
                break;
            case R.id.btn5:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.qbxg_y));
                break;
            case R.id.btn6:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.fdjz_y));
                break;
            case R.id.btn7:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.cd_y));
                break;
            case R.id.btn8:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.xlxg_y));
                break;
            case R.id.btn9:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.hbxg_y));
                break;
            case R.id.qdfbl:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.qdfbl_y));
                break;
            case R.id.btn10:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.yqyzb_y));
                break;
            case R.id.btn11:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.yqcm_y));
                break;
            case R.id.btn12:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.yhcm_y));
                break;
            case R.id.btn13:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.yhyzb_y));
                break;
            case R.id.hdfbl:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.hdfbl_y));
                break;
        }
    }

    /**
     * Drawables with the _g suffix; used for code 1 and for the step from 0 to 1.
     */
    protected void setBtnBackgroundGreen(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn1:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.zqyzb_g));
                break;
            case R.id.btn2:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.zqcm_g));
                break;
            case R.id.btn3:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.zhcm_g));
                break;
            case R.id.btn4:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.zhyzb_g));
                break;
            case R.id.btn5:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.qbxg_g));
                break;
            case R.id.btn6:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.fdjz_g));
                break;
            case R.id.btn7:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.cd_g));
                break;
            case R.id.btn8:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.xlxg_g));
                break;
            case R.id.btn9:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.hbxg_g));
                break;
            case R.id.qdfbl:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.qdfbl_g));
                break;
            case R.id.btn10:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.yqyzb_g));
                break;
            case R.id.btn11:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.yqcm_g));
                break;
            case R.id.btn12:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.yhcm_g));
                break;
            case R.id.btn13:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.yhyzb_g));
                break;
            case R.id.hdfbl:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.hdfbl_g));
                break;
        }
    }
    /**
     * Drawables with the _b suffix; reached only through setBtnColor with code 4, since nothing in
     * this class stores 4.
     */
    protected void setBtnBackgroundBlue(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn1:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.zqyzb_b));
                break;
            case R.id.btn2:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.zqcm_b));
                break;
            case R.id.btn3:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.zhcm_b));
                break;
            case R.id.btn4:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.zhyzb_b));
                break;
            case R.id.btn5:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.qbxg_b));
                break;
            case R.id.btn6:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.fdjz_b));
                break;
            case R.id.btn7:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.cd_b));
                break;
            case R.id.btn8:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.xlxg_b));
                break;
            case R.id.btn9:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.hbxg_b));
                break;
            case R.id.qdfbl:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.qdfbl_b));
                break;
            case R.id.btn10:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.yqyzb_b));
                break;
            case R.id.btn11:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.yqcm_b));
                break;
            case R.id.btn12:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.yhcm_b));
                break;
            case R.id.btn13:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.yhyzb_b));
                break;
            case R.id.hdfbl:
                ((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.hdfbl_b));
                break;
        }
    }

    /**
     * Seeds each of the fifteen colour-cycle ids with 0, the plain state that changeManHourColor
     * and setBtnColor expect. SparseArray.append falls back to a normal put when a key is not
     * larger than the last one, so the order of these calls does not change the result, and an id
     * already present is overwritten with 0.
     */
    protected void initBtnColor(SparseArray<Integer> mBtnColor) {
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

    /**
     * Seeds the six state ids with 0, which SetBtnState draws as btn_new_nor; changeBtnState later
     * switches them between 0 and 1. None of these ids appear in the colour switches, so setColor
     * on this map draws nothing for them.
     */
    protected void initBtnState(SparseArray<Integer> mBtnColor){
    	mBtnColor.append(R.id.btn_zhu, 0);
    	mBtnColor.append(R.id.btn_lun, 0);
    	mBtnColor.append(R.id.btn_boli, 0);
    	mBtnColor.append(R.id.btn_deng, 0);
    	mBtnColor.append(R.id.btn_ditan, 0);
    	mBtnColor.append(R.id.btn_quancheqi, 0);
    }
    
    /**
     * Advances one button through the colour cycle, storing the value that names the colour now
     * showing. 0 turns green and stores 1. 1 turns yellow and stores 2. 2 turns red, stores 3 and
     * raises the flag. 3 does not redraw, keeps 3 and raises the flag.
     */
    protected void changeManHourColor(View v, SparseArray<Integer> mBtnColor) {
        int id = v.getId();
        // SparseArray.get returns null for an id never added, and unboxing that null into int
        // throws NullPointerException, so the id must have been seeded by initBtnColor first.
        int color = mBtnColor.get(id);
        // Codes match setBtnColor's, so a value stored here redraws the same colour when setColor
        // replays the map.
        switch (color) {
            case 0:
                setBtnBackgroundGreen(v);
                color++;
                showPopFlag = false;
                break;
            case 1:
                setBtnBackgroundYellow(v);
                color++;
                showPopFlag = false;
                break;
            case 2:
                setBtnBackgroundRed(v);
                color++;
                showPopFlag = true;
                break;
            case 3:
                showPopFlag = true;
                break;
            // Any other value is only logged. The return skips the put, so the map
            // and showPopFlag stay as they were.
            default:Log.d(TAG,color+"");
                return;
        }
        // Example: a stored 1 becomes 2 here, so the next call on the same view moves it to red.
        mBtnColor.put(id, color);
    }
    
    /**
     * Two-state toggle for a part button. A stored 0 keeps 0 and raises showPopFlag without
     * redrawing; a stored 1 redraws the plain drawable, resets the entry to 0 and clears the flag.
     * Nothing in this method stores 1, so an entry reaches 1 only through other code; any other
     * stored value is written back unchanged and the flag is untouched.
     */
    protected void changePartColor(View v,SparseArray<Integer> mBtnColor) {
    	 int id = v.getId();
         // Same precondition as changeManHourColor: an id missing from the map makes get return
         // null, and the unboxing throws.
         int color = mBtnColor.get(id);
         switch (color) {
             case 0:
            	showPopFlag = true;
                 break;
             case 1:
                 setBtnBackground(v);
                 color = 0;
                 showPopFlag = false;
                 break;
         }
         // Runs for every value, including ones no case matched, so the entry is rewritten either
         // with the value it already had or with 0.
         mBtnColor.put(id, color);
    }

    /**
     * 恢复已经被修改的键的颜色
     * @param mBtnColor
     */
    public void setColor(SparseArray<Integer> mBtnColor){
    	// Replays each entry in ascending key order, the order keyAt uses; setBtnColor never
    	// changes the map, so the size read once stays valid for the whole loop.
    	int size = mBtnColor.size();
    	int id;
    	int color;
    	for(int i=0;i<size;i++){
    		id = mBtnColor.keyAt(i);
    		color = mBtnColor.get(id);
    		// findViewById searches this Activity's content view. An id with no view there yields
    		// null, and for codes 0 to 4 the setBtnBackground methods then fail on getId.
    		setBtnColor(findViewById(id), color);
    	}
    }
    /**
     * 设置按键的颜色
     * @param v
     * @param color
     */
    public void setBtnColor(View v, int color) {
        // Unknown values are only logged, so the view keeps whatever background it
        // already has.
        switch (color) {
            // Codes 1 to 3 are the values changeManHourColor stores after one, two and three
            // steps; 0 is the seeded start.
            case 0:
                setBtnBackground(v);
                break;
            case 1:
                setBtnBackgroundGreen(v);
                break;
            case 2:
                setBtnBackgroundYellow(v);
                break;
            case 3:
                setBtnBackgroundRed(v);
                break;
            case 4:
                setBtnBackgroundBlue(v);
            	break;
            default:
            	Log.d(TAG, "setBtnColor:" + color);
            	break;

        }
    }
    /**
     * 修改显示图形
     * @param v
     * @param drawableId
     * @param mBtnState
     */
    public void changeBtnState(View v, int drawableId,SparseArray<Integer> mBtnState){
		 // Draws drawableId first, then records 1 for btn_new_sel or 0 for btn_new_nor, so
		 // SetBtnState can redraw the same look later. Any other drawable is shown but leaves the
		 // map entry as it was, or absent.
		 int id = v.getId();
		 v.setBackgroundDrawable(this.getResources().getDrawable(drawableId));
		 if(R.drawable.btn_new_sel==drawableId){
			 // Example: passing btn_new_sel for btn_lun stores 1 under that id, and SetBtnState
			 // then draws btn_new_sel for it.
			 mBtnState.put(id,1);
		 }else if(R.drawable.btn_new_nor==drawableId){
			 mBtnState.put(id,0);
		 }	
	 }
    
	/**
	 * Inverse of changeBtnState: 0 draws btn_new_nor, and every other value, not only 1, draws
	 * btn_new_sel.
	 */
	protected void SetBtnState(View v,SparseArray<Integer> mBtnState){
		int id = v.getId();
		// Unboxing throws NullPointerException if the id was never put, so seed it with
		// initBtnState or changeBtnState first.
		int state = mBtnState.get(id);
		if(state==0){
		    v.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.btn_new_nor));
	   }else{
		    v.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.btn_new_sel));
	   }
	}
    
}
