/*
 * Edits one vehicle's loss assessment in three expandable groups: parts, repair labor and
 * auxiliary materials. Each group is shown as a single child layout that is built once and then
 * rebound from the model lists. Row views are tagged with their item objects. Text watchers,
 * savePartInput and saveMaterialInput copy edits back into those objects, the sum fields on
 * mSetLossCar are recomputed, and setTotal writes them to the headers and the overall total.
 * Toolbar actions save and validate before leaving, ask the server for part prices, and delete
 * checked rows, cascading from parts to linked repair rows. A negotiated repair total is spread
 * over repair rows by setRepairTotalF.
 */
package com.draberia.msurvey.setloss;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.Config;
import com.draberia.msurvey.data.Dic;
import com.draberia.msurvey.data.SetLossAccInfo;
import com.draberia.msurvey.data.SetLossPartInfo;
import com.draberia.msurvey.data.SetLossRepairInfo;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.data.vehicle.Vehicle;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.quickaction.ActionItem;
import com.draberia.msurvey.quickaction.QuickAction;
import com.draberia.msurvey.util.UIHelper;
import com.draberia.msurvey.util.Util;
import com.draberia.msurvey.util.XMLHelper;
import com.draberia.msurvey.widget.CustGroupView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Relies on BaseActivity members used throughout: getLossCarInfo, getDB, getDBHelper, showToast,
 * sendTask, the toolbar helpers and mGroup. An mGroup of 3 switches every group to the check/quote
 * display with remark images, and rows with mFlagPrint "1" are then only marked deleted instead of
 * removed.
 */
public class SetLossEditActivity extends BaseActivity {

    // 定损结果
    // 配件
    private LinearLayout mPartLayout;

    // 工时
    private LinearLayout mRepairLayout;

    // 辅料
    private LinearLayout mMaterialLayout;

    /**
     * Model being edited, taken from getLossCarInfo() in onCreate. Every group builder reads its
     * list from here. The sum fields on it (sumChgCompFee, sumRepairFee, sumMaterialFee,
     * sumRemnant) are what setTotal displays, so they must be recomputed before setTotal runs.
     */
    private SetlossCarInfo mSetLossCar;

    /**
     * Message type for ThreadSave: handleMessage hands it to setRepairTotalF, where 1 spreads the
     * negotiated total over the repair rows.
     */
    private static final int SAVE = 1;

    /**
     * Any type other than 1, such as this one, makes setRepairTotalF put each repair row back to
     * its original fee and level.
     */
    private static final int RESET = 2;

    /**
     * Ceiling for one material row's subtotal (price times count). The material price and count
     * watchers and checkInfo all compare against it. It is public, static and not final, so its
     * value at run time can differ from 3000.
     */
    public static double MATERAL_MAX = 3000.0;

    private ExpandableListView exList;

    /**
     * Negotiated repair total field in the repair group header. It is assigned only when
     * mRepairLayout is first built, so it stays null until the repair group has been shown.
     */
    private EditText repairTotalEdt;

    /**
     * Latest remarks dialog from showInfo. Its "返回" button dismisses the dialog through this
     * field, so the button always closes whichever dialog was created last.
     */
    public AlertDialog alertDialog;

    /**
     * This turns on the hour recomputation in getRepairView. It is set only in onCreate and cleared
     * after the first repair bind.
     */
    private boolean mGongRefreshFlag;

    /**
     * True while setRemnant writes computed shares into the row remnant fields. Each of those
     * fields' watchers then returns at once instead of re-summing and rewriting the group total
     * for every row.
     */
    private boolean setRemnantFlag;

    /**
     * Stays false until getPartView completes a bind, and setPartPrice sets it false again after a
     * server price. While false, savePartInput leaves lossFee alone and getPartView rewrites every
     * price field from lossFee, so a server price is shown instead of being overwritten by the old
     * text.
     */
    public boolean priceValid = false;

    /**
     * Set only when setRepairTotalF gives the last kept repair row its share. It is cleared on a
     * refused cap or on a reset, and the reset button refuses to run unless it is true.
     */
    private boolean r_flag = false;

    /**
     * Reused message buffer for showInfo; its length is set to 0 at the start of each call.
     */
    StringBuffer buffer;

    /**
     * One-element list reused by setRequestOnePrice so that a single part can go through
     * requestPartPriceOne.
     */
    List<SetLossPartInfo> infos = null;

    /**
     * Action ids of the three grade choices in the grade popup. onItemClick also uses the chosen
     * id as the key into map, so these must equal the level codes "1", "2" and "3" found in the
     * grade strings.
     */
    private static final int ID_Q = 1;
    private static final int ID_Y = 2;
    private static final int ID_J = 3;

    /**
     * This list is filled by delete, which clears it first.
     */
    ArrayList<String> arrayList = null;

    /**
     * Shared watcher added to the price, self-rate and count fields of every new part row, after
     * each field's own limit watcher. Any change re-reads all part rows, recomputes the parts
     * total and redraws the totals.
     */
    private TextWatcher mPartTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Reading the rows first makes sumChgCompFee see the value just typed rather than the
            // previous one.
            savePartInput();
            // 计算价格
            mSetLossCar.sumChgCompFee = mSetLossCar.sumChgCompFee();
            setTotal();
        }
    };

    private TextWatcher mMaterialTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // As in the parts watcher, rows are read back before the material sum is recomputed,
            // so the sum includes the latest edit.
            saveMaterialInput();
            mSetLossCar.sumMaterialFee = mSetLossCar.sumMaterialFee();
            setTotal();

        }
    };

    /**
     * Opens the part picker for a result under request code R.id.request_addpart. Before launch it
     * stores the car's brandType on the application object and adds this screen's standard extras.
     */
    private OnClickListener mAddComponent = new OnClickListener() {

        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(SetLossEditActivity.this,
                    CommonPartAct.class);
            ((MSurvey)getApplication()).setBrankType(mSetLossCar.brandType);
            SetLossEditActivity.this.putExtra(intent);
            SetLossEditActivity.this.startActivityForResult(intent,
                    R.id.request_addpart);

        }
    };

    private OnClickListener mAddRepair = new OnClickListener() {

        @Override
        public void onClick(View v)
        {
            // Unlike the small-repair and accessory buttons, this one leaves the editor open.
            SetLossEditActivity.this.startActivity(AddRepairTimeFeeActivity.class);

        }
    };

    /**
     * Runs three checks in order and stops at the first failure with a toast: the hour database
     * opens, it holds small-hour data, and the task's repairSmallFlag is "1". Only then is
     * AddRepairTimeFeeActivity opened with a "type" extra of 2 and this screen closed.
     */
    private OnClickListener mAddSmallRepair = new OnClickListener() {

        @Override
        public void onClick(View v)
        {
            SQLiteDatabase db = getDB(getResources().getString(
                    R.string.hourassist));
            if (null == db) {
                showToast("请检查车型库中的/msurvey/db/hourAssist.db文件是否存在！", Toast.LENGTH_SHORT);
                return;
            }

            boolean hasSmallData = Vehicle.hasSmallData(getDB(getResources().getString(
                    R.string.hourassist)));
            if (!hasSmallData) {
                showToast("当前双百车型库中不包含小额工时数据，请更新后再使用此功能", Toast.LENGTH_SHORT);
                return;
            }

            if (!"1".equals(mSetLossCar.repairSmallFlag)) {
                showToast("此任务为非小额工时任务，无法添加小额工时", Toast.LENGTH_SHORT);
                return;
            }

            Intent intent = new Intent(SetLossEditActivity.this,
                    AddRepairTimeFeeActivity.class);
            intent.putExtra("type", 2);
            SetLossEditActivity.this.putExtra(intent);
            SetLossEditActivity.this.startActivity(intent);
            // Finishing takes the activity through onPause, which copies the typed part and
            // material values into the model objects first.
            SetLossEditActivity.this.finish();

        }
    };

    private OnClickListener mAddAccessories = new OnClickListener() {

        @Override
        public void onClick(View v)
        {
            SetLossEditActivity.this.startActivity(AddAccessoryFeeActivity.class);
            // Also closes the editor. onPause keeps the typed part and material values in the
            // model objects.
            SetLossEditActivity.this.finish();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setlossedit);
        setTitle(R.string.setlossedit_title);
        mSetLossCar = getLossCarInfo();
        // An empty serverTime starts a request whose response fills it later. The rest of onCreate
        // does not wait for that response.
        if (mSetLossCar.serverTime.equals("")) {
            // 获取服务器时间
            getServerTime();
        }
        // Read-only test, repeated below and in the adapter: intent extra "first" equal to 1, or
        // application state 3. When it holds, the three add buttons are hidden and get no
        // listeners.
        if (lossbooInfo() == 1 || ((MSurvey) getApplication()).state == 3) {
            findViewById(R.id.setlossedit_btn_addcomponent).setVisibility(
                    View.GONE);
            findViewById(R.id.setlossedit_btn_addsmallrepair).setVisibility(
                    View.GONE);
            findViewById(R.id.setlossedit_btn_addaccessories).setVisibility(
                    View.GONE);
        } else {
            // Config.VEHICLEPICE is a global flag read by mVehicleBoolean. With parts present, a
            // missing or false "reflag" extra sets it false, so leaving is blocked until prices
            // are queried; a true "reflag" sets it true. With no parts the flag keeps its previous
            // value.
            if (getIntent() != null && mSetLossCar.partList.size() > 0) {
                Config.VEHICLEPICE = !getIntent().getBooleanExtra("reflag",
                        false);
            }
            // The recompute flag is taken from the intent only when repairs exist; otherwise it
            // stays false and getRepairView never recomputes hours.
            if (getIntent() != null && mSetLossCar.repairList.size() > 0) {
                mGongRefreshFlag = getIntent().getBooleanExtra(
                        "gongRefreshFlag", false);
            }

            findViewById(R.id.setlossedit_btn_addcomponent).setOnClickListener(
                    mAddComponent);
            findViewById(R.id.setlossedit_btn_addsmallrepair)
                    .setOnClickListener(mAddSmallRepair);
            findViewById(R.id.setlossedit_btn_addaccessories)
                    .setOnClickListener(mAddAccessories);
            ((MSurvey) getApplication()).setSqlInfo(setSmall(
                    (MSurvey) getApplication(), getLossCarInfo()));
        }

        // The adapter reports three groups with one child each, so the list holds at most three
        // child views.
        exList = (ExpandableListView) findViewById(R.id.exlist);
        exList.setAdapter(mAdapter);

        // In editable mode there are three toolbar buttons, and their ids are handled in onClick:
        // count (save, check, then close), request price and delete.
        if (lossbooInfo() == 1 || ((MSurvey) getApplication()).state == 3) {
            clearToolBar();
            addBackToolBarItem();
        } else {
            addToolBarItem(R.id.btn_setloss_count, R.string.setlossedit_back);
            addToolBarItem(R.id.btn_setloss_requestprice,
                    R.string.setlossedit_request_price);

            addToolBarItem(R.id.btn_delete, R.string.setlossedit_delete);
        }
    }

    /**
     * Handles the toolbar ids and the per-row search buttons, which register this activity as
     * their click listener in getPartView. The early returns after a failed price check skip
     * super.onClick.
     */
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.btn_setloss_count:
                // Saving comes before the checks. The typed values and the model therefore reach
                // the database even when checkInfo or the price-query check keeps the screen open.
                save();
                if (checkInfo() && !mVehicleBoolean()) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
            case R.id.btn_setloss_requestprice:
                // Checks every part before sending, and the first offending part stops the whole
                // request. When set4SPrice is false, a self-config part ("1") with price source
                // "1" is refused. A self-config part of type "3" with price source "1" is refused
                // in every case.
                for (SetLossPartInfo partInfo : mSetLossCar.partList) {
                    // 零件价格来源不能选择4S店价时的提示
                    if (!mSetLossCar.set4SPrice((MSurvey) getApplication())
                            && partInfo.selfConfigFlag.equals("1")
                            && partInfo.partPrice.equals("1")) {
                        showToast("零件价格来源不能选择4S店价！", Toast.LENGTH_SHORT);
                        return;
                    }

                    if (partInfo.selfConfigFlag.equals("1")
                            && partInfo.partType.equals("3")
                            && partInfo.partPrice.equals("1")) {
                        showToast("[" + partInfo.partName
                                        + "] 零件类型为合格件时，零件价格来源只能为市场价！",
                                Toast.LENGTH_SHORT);
                        return;
                    }

                }
                // The whole part list is passed. requestPartPriceOne itself drops parts without a
                // systemCompCode or with selfConfigFlag "0".
                requestPartPriceOne(mSetLossCar.partList);
                break;
            case R.id.btn_delete:
                delete();
                break;
            case R.id.button_search:
                // Each search button is tagged with its part in getPartView.
                SetLossPartInfo part = (SetLossPartInfo) v
                        .getTag(R.id.ids_part_one);
                // No selfConfigFlag test is needed here, because getPartView hides the search
                // button on rows whose flag is "0".
                if (part.partType.equals("3") && part.partPrice.equals("1")) {
                    showToast("零件类型为合格件时，零件价格来源只能为市场价！",
                            Toast.LENGTH_SHORT);
                    return;
                }
                if (!mSetLossCar.set4SPrice((MSurvey) getApplication())
                        && part.partPrice.equals("1")) {
                    showToast("零件价格来源不能选择4S店价！", Toast.LENGTH_SHORT);
                    return;
                }
                setRequestOnePrice(v);
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    /**
     * 单个配件请求价格
     *
     * @param v
     */
    public void setRequestOnePrice(View v)
    {
        // Sends one part through the same request path as the bulk button, using the reused infos
        // list. The response still updates every part whose originalId matches a returned code.
        SetLossPartInfo partInfo = (SetLossPartInfo) v
                .getTag(R.id.ids_part_one);
        if (infos == null) {
            infos = new ArrayList<SetLossPartInfo>();
        }
        infos.clear();
        infos.add(partInfo);
        requestPartPriceOne(infos);
    }

    /**
     * 删除
     */
    private void delete()
    {
        // Walks each built group's rows and acts on the checked rows that carry an item tag. In
        // mGroup 3 a row with mFlagPrint "1" is only marked "D"; any other row is removed from
        // both the layout and the model. Codes of checked parts and repairs are gathered for
        // deleteRepair. Totals are refreshed only when at least one row was handled.
        System.out.print("delete--->开始");
        boolean boo = false;
        if (arrayList == null) {
            arrayList = new ArrayList<String>();
        }
        arrayList.clear();

        // 零件
        if (mPartLayout != null) {
            // Copying the typed values first keeps the surviving rows in step with their fields
            // before the remnant and sums are recomputed below.
            savePartInput();
            LinearLayout partListLayout = (LinearLayout) mPartLayout
                    .findViewById(R.id.list);
            // Going from the last child to the first lets removeViewAt(i) drop a row without
            // shifting the rows still to be visited.
            for (int i = partListLayout.getChildCount() - 1; i >= 0; i--) {
                View partView = partListLayout.getChildAt(i);
                CheckBox chx = (CheckBox) partView
                        .findViewById(R.id.part_chx);
                if (chx.isChecked()) {

                    if (partView.getTag() != null) {
                        SetLossPartInfo part = (SetLossPartInfo) partView
                                .getTag();
                        // 检核/报价状态为1时只标记删除
                        if (mGroup == 3 && "1".equals(part.mFlagPrint)) {
                            part.mFlagDeUpAdd = "D";
                            // setChecked on the row's toggle fires any listener getPartView
                            // attached (rows with mFlag "1"). That listener runs setDeUp, which
                            // also marks the linked repair rows and refreshes the totals.
                            setToggleTextStaues(
                                    (ToggleButton) partView
                                            .findViewById(R.id.repair_tv_button_ling_de_up_add),
                                    (TextView) partView
                                            .findViewById(R.id.part_textview), "D");
                        } else {
                            // The part's photo file, named after its systemCompCode, is deleted
                            // before the part leaves the model.
                            deletePhoto(part.systemCompCode);
                            getLossCarInfo().partList.remove(part);
                            partListLayout.removeViewAt(i);
                        }
                        boo = true;

                        // 存储双百编码
                        if (null != part.systemCompCode && part.systemCompCode.length() > 0) {
                            // The code is collected whether the part was removed or only marked,
                            // so linked repair rows follow in either case.
                            arrayList.add(part.systemCompCode);
                        }
                    }
                }
            }
            // 重新计算价格
            EditText remnantTv = (EditText) mPartLayout
                    .findViewById(R.id.remnanttotal);
            // Writing the recomputed remnant into the total field also fires that field's watcher,
            // which parses the text back into sumRemnant.
            mSetLossCar.sumRemnant = mSetLossCar.sumRemnant();
            remnantTv.setText(mSetLossCar.sumRemnant + "");
            mSetLossCar.sumChgCompFee = mSetLossCar.sumChgCompFee();

            // With no part rows left there is nothing to price, so the price-query requirement
            // checked by mVehicleBoolean is lifted.
            if (partListLayout.getChildCount() == 0) {
                Config.VEHICLEPICE = true;
            }
        }

        // 工时
        if (mRepairLayout != null) {

            LinearLayout repairListLayout = (LinearLayout) mRepairLayout
                    .findViewById(R.id.list);
            // Same backward walk for repair rows. A repair's SystemCompCode is also collected, so
            // repair rows whose evalDetailId equals it are handled by deleteRepair as well.
            for (int i = repairListLayout.getChildCount() - 1; i >= 0; i--) {
                View reapirView = repairListLayout.getChildAt(i);
                CheckBox chx = (CheckBox) reapirView
                        .findViewById(R.id.repair_chx);
                if (chx.isChecked()) {
                    if (reapirView.getTag() != null) {
                        SetLossRepairInfo repair = (SetLossRepairInfo) reapirView
                                .getTag();
                        // 检核/报价状态为1时只标记删除
                        if (mGroup == 3 && "1".equals(repair.mFlagPrint)) {
                            repair.mFlagDeUpAdd = "D";
                            setToggleTextStaues(
                                    (ToggleButton) reapirView
                                            .findViewById(R.id.repair_tv_button_gong_de_up_add),
                                    (TextView) reapirView
                                            .findViewById(R.id.repair_textview), "D");
                        } else {
                            repairListLayout.removeViewAt(i);
                            getLossCarInfo().repairList.remove(repair);
                        }
                        boo = true;
                        // 存储双百编码
                        if (null != repair.SystemCompCode && repair.SystemCompCode.length() > 0) {
                            arrayList.add(repair.SystemCompCode);
                        }
                    }
                }
            }
            // 重新计算价格
            mSetLossCar.sumRepairFee = mSetLossCar.sumRepairFee();
        }

        // 辅料
        if (mMaterialLayout != null) {

            LinearLayout materialListLayout = (LinearLayout) mMaterialLayout
                    .findViewById(R.id.list);
            // Material rows follow the same marking and removal rules, but no codes are collected
            // for them.
            for (int i = materialListLayout.getChildCount() - 1; i >= 0; i--) {
                View materialView = materialListLayout.getChildAt(i);
                CheckBox chx = (CheckBox) materialView
                        .findViewById(R.id.material_chx);
                if (chx.isChecked()) {
                    if (materialView.getTag() != null) {
                        SetLossAccInfo material = (SetLossAccInfo) materialView
                                .getTag();
                        // 检核/报价状态为1时只标记删除
                        if (mGroup == 3 && "1".equals(material.mFlagPrint)) {
                            material.mFlagDeUpAdd = "D";
                            setToggleTextStaues(
                                    (ToggleButton) materialView
                                            .findViewById(R.id.repair_tv_button_fu_de_up_add),
                                    (TextView) materialView
                                            .findViewById(R.id.materia_textview), "D");
                        } else {
                            getLossCarInfo().accList.remove(material);
                            materialListLayout.removeViewAt(i);
                        }
                        boo = true;
                    }
                }
            }
            // 重新计算价格
            mSetLossCar.sumMaterialFee = mSetLossCar.sumMaterialFee();
        }
        
        // 删除配件工时的检核明细
        if (arrayList.size() > 0) {
            // For example, deleting a part with systemCompCode "A1" also removes, or in mGroup 3
            // marks, every repair row whose evalDetailId is "A1".
            deleteRepair(arrayList, "D");
        }

        // setPushTotle rebinds the groups and recomputes every sum. With nothing checked, only the
        // toast appears.
        if (boo) {
            setPushTotle();
        } else {
            showToast("请选择一项", Toast.LENGTH_SHORT);
        }
        System.out.print("delete--->结束");
    }

    /**
     * Copies the typed part and material values into the model objects whenever the screen goes to
     * the background. Nothing is written to the database here.
     */
    protected void onPause()
    {
        saveAllInput();
        super.onPause();
    }

    /**
     * Repair fields are not read back here, because each repair price watcher stores repairFee as
     * the text changes.
     */
    private void saveAllInput()
    {
        savePartInput();
        saveMaterialInput();
    }

    /**
     * Reads each tagged part row back into its part: price (only when priceValid), self rate,
     * count, the reuse checkbox as "Y" or "N", and remnant. It then redraws the row subtotal from
     * part.sumPart(). The group remnant total is read first into sumRemnant.
     */
    private void savePartInput()
    {
        if (mPartLayout != null) {
            LinearLayout partListLayout = (LinearLayout) mPartLayout
                    .findViewById(R.id.list);
            EditText remantTotal = (EditText) mPartLayout
                    .findViewById(R.id.remnanttotal);
            mSetLossCar.sumRemnant = UIHelper.getDouble(remantTotal);
            for (int i = 0; i < partListLayout.getChildCount(); i++) {
                View partView = partListLayout.getChildAt(i);
                if (partView.getTag() != null) {
                    SetLossPartInfo part = (SetLossPartInfo) partView.getTag();
                    // While priceValid is false, the price fields may still show text from before
                    // a server price, so lossFee is not taken from them.
                    if (priceValid) {
                        EditText priceEdt = (EditText) partView
                                .findViewById(R.id.part_edt_price);
                        part.lossFee = UIHelper.getDouble(priceEdt);
                    }
                    EditText selfRate = (EditText) partView
                            .findViewById(R.id.edt_selfrate);
                    double rate = UIHelper.getDouble(selfRate);
                    part.selfRate = rate;
                    EditText count = (EditText) partView
                            .findViewById(R.id.part_edt_count);
                    part.lossCount = UIHelper.getInt(count);
                    check_Count(count);
                    CheckBox remantChx = (CheckBox) partView
                            .findViewById(R.id.part_chx_remnant);
                    if (remantChx.isChecked()) {
                        part.reUseFlag = "Y";
                    } else {
                        part.reUseFlag = "N";
                    }
                    EditText remnant = (EditText) partView
                            .findViewById(R.id.part_edt_remnant);
                    part.remnant = UIHelper.getDouble(remnant);
                    TextView sum = (TextView) partView
                            .findViewById(R.id.part_tv_sumpart);
                    sum.setText(part.sumPart() + "");
                }
            }
        }

    }

    @SuppressWarnings("unused")
    private void saveRepairInput()
    {
    }

    /**
     * Reads each tagged material row back into its item and redraws the row subtotal as price
     * times count; for example 12.5 and 3 give 37.5. Unlike the row watchers, this path does not
     * pass the product through Util.forShort.
     */
    private void saveMaterialInput()
    {
        if (mMaterialLayout != null) {
            LinearLayout materialListLayout = (LinearLayout) mMaterialLayout
                    .findViewById(R.id.list);
            for (int i = 0; i < materialListLayout.getChildCount(); i++) {
                View partView = materialListLayout.getChildAt(i);
                if (partView.getTag() != null) {
                    SetLossAccInfo part = (SetLossAccInfo) partView.getTag();
                    EditText price = (EditText) partView
                            .findViewById(R.id.material_edt_price);
                    part.lossFee = UIHelper.getDouble(price);
                    EditText count = (EditText) partView
                            .findViewById(R.id.material_edt_count);
                    part.assistCount = UIHelper.getInt(count);
                    part.sumFitItem = part.lossFee * part.assistCount;
                    TextView sumTv = (TextView) partView
                            .findViewById(R.id.material_tv_sum);
                    sumTv.setText(part.sumFitItem + "");
                }
            }
        }
    }

    /**
     * Copies the on-screen values into the model, then lets the model write itself through the
     * helper's writable database.
     */
    private void save()
    {
        // 保存输入
        saveAllInput();
        SQLiteDatabase db = getDBHelper().getWritableDatabase();
        mSetLossCar.saveToDB(db);
    }

    /**
     * Each return to the screen rebinds every group from the model lists and recomputes all
     * totals, so items added to the lists while the screen was away show up.
     */
    @
            Override
    protected void onResume()
    {
        setPushTotle();
        super.onResume();
    }

    /**
     * Three fixed groups with one child each. The child views ignore convertView and return the
     * cached group layouts from getPartView, getRepairView and getMaterialView, so rebinding
     * updates the same layout objects in place. getGroup, getChild and both id methods all return
     * 0.
     */
    private BaseExpandableListAdapter mAdapter = new BaseExpandableListAdapter()
    {

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent)
        {
            View v = null;

            switch (groupPosition) {

            // 配件
                case 0:
                    v = getPartView(groupPosition, childPosition, isLastChild,
                            convertView, parent);
                    break;

                // 工时
                case 1: {
                    // Without the hour database no repair layout is built and an empty view is returned.
                    SQLiteDatabase db = getDB(getResources().getString(
                            R.string.hourassist));
                    if (null == db) {
                        showToast("请检查车型库中的/msurvey/db/hourAssist.db文件是否存在！", Toast.LENGTH_SHORT);
                        v = new LinearLayout(SetLossEditActivity.this);
                        break;
                    }

                    v = getRepairView(groupPosition, childPosition,
                            isLastChild, convertView, parent);

                }
                break;

                // 辅料
                case 2:
                    v = getMaterialView(groupPosition, childPosition,
                            isLastChild, convertView, parent);
                    break;
                default:
                    break;
            }
            // 只读状态下不允许修改
            if (lossbooInfo() == 1) {
                // The read-only test is applied after every bind, to whichever view the group
                // returned.
                setUnMoreEditable(v);
            } else if (((MSurvey) getApplication()).state == 3) {
                setUnMoreEditable(v);
            }

            return v;
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            return 0;
        }

        @Override
        public int getGroupCount()
        {
            return 3;
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent)
        {
            // Group titles show the dictionary names of the car's part price source and labor
            // price source codes, as in "零件[name]" for the parts group.
            String priceSource = Dic.chgCompSet
                    .get(mSetLossCar.chgCompSet);
            String rpriceSource = Dic.gongCompSet.get(mSetLossCar.gongCompSet);
            String repairTitle = "维修";

            String[] titels = {"零件[" + priceSource + "]", repairTitle + "[" + rpriceSource + "]",
                    "辅料"};
            return CustGroupView.getView(SetLossEditActivity.this,
                    titels[groupPosition], groupPosition, isExpanded,
                    convertView, parent);

        }

        @Override
        public boolean hasStableIds()
        {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return false;
        }
    };

    private void refresh()
    {
        // 展开
        ExpandableListView exList = (ExpandableListView) findViewById(R.id.exlist);
        // Only non-empty groups are expanded. A group that is already open stays open after its
        // list empties.
        if (mSetLossCar.partList.size() > 0) {
            exList.expandGroup(0);   
        }
        
        if (mSetLossCar.repairList.size() > 0) {
            exList.expandGroup(1);
        }
        
        if (mSetLossCar.accList.size() > 0) {
            exList.expandGroup(2);
        }

        // notifyDataSetChanged makes the list call getChildView again, which rebinds the open
        // groups from the model.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 计算零件,维修,辅料合计费用
     */
    private void setTotal()
    {
        // Only writes the cached sum fields to the headers, so callers must recompute
        // sumChgCompFee, sumRepairFee and sumMaterialFee first. Headers of groups not built yet
        // are skipped, while the overall total is always redrawn.
        if (mPartLayout != null) {
            TextView totalTv = (TextView) mPartLayout
                    .findViewById(R.id.tv_parttotal);
            totalTv.setText(mSetLossCar.sumChgCompFee + "");
        }

        if (mRepairLayout != null) {
            TextView totalTv = (TextView) mRepairLayout
                    .findViewById(R.id.tv_repairtotal);
            totalTv.setText(mSetLossCar.sumRepairFee + "");
        }

        if (mMaterialLayout != null) {
            TextView totalTv = (TextView) mMaterialLayout
                    .findViewById(R.id.materialtotal);
            totalTv.setText("辅料总计:" + mSetLossCar.sumMaterialFee + "元");
        }

        setSumLossFee();
    }

    /**
     * 总计
     */
    private void setSumLossFee()
    {
        // The overall total is computed from the model by sumLossFee on every call rather than
        // read from a cached field.
        TextView totalTv = (TextView) findViewById(R.id.setlossedit_tv_total);
        double total = mSetLossCar.sumLossFee();
        totalTv.setText(" " + total + "元");
    }

    /**
     * 设置零件价格,零件价格来源
     */
    private void setPartPrice(String partId, String priceSource, double price,
                              String priceUpdatedType)
    {
        // Applies a returned price to every part whose originalId equals the returned code. Parts
        // without an originalId and self-created parts (selfConfigFlag "0") are skipped. setPrice
        // gets the same 10000 ceiling that the price field watcher enforces.
        for (int i = 0; i < mSetLossCar.partList.size(); i++) {
            SetLossPartInfo part = mSetLossCar.partList.get(i);
            if (part.originalId == null || "0".equals(part.selfConfigFlag) ) {
                continue;
            }

            if (part.originalId.equals(partId)) {
                part.setPrice(getLossCarInfo(), price, 10000d);
                part.priceUpdatedType = priceUpdatedType;
                // Clearing priceValid makes the next getPartView rewrite the price fields from
                // lossFee, so the new price appears instead of the old typed text.
                priceValid = false;
            }
        }
    }

    /*
    * 零件请求价格
    */
    private void requestPartPriceOne(List<SetLossPartInfo> partInfo)
    {
        // With an empty part list nothing is sent, even for a single-part request. Otherwise one
        // "Item" is added under "requestComponent" for each part with a systemCompCode and a
        // selfConfigFlag other than "0". The request also carries the data source flag, brand code
        // and vehicle id.
        if (mSetLossCar.partList.size() > 0) {
            NetTask task = new NetTask("0102078") {
                @Override
                protected void onResponse(NetTask task, Element result)
                {
                    // All response handling, including lifting the price-query requirement,
                    // happens only when the parts group has been built.
                    if (mPartLayout != null) {
                        Element returnResultComponent = XMLHelper.getSub(result,
                                "returnResultComponent");

                        NodeList cmpList = returnResultComponent
                                .getElementsByTagName("Item");
                        // Each returned item carries the part code in Ycljh and the price in
                        // RefPrice, plus a price update type that is stored on the part.
                        for (
                                int i = 0; i < cmpList.getLength(); i++)
                        {
                            Element item = (Element) cmpList.item(i);
                            String Ycljh = XMLHelper.get(item, "Ycljh");
                            XMLHelper.get(item,
                                    "LjbzbId");
                            double RefPrice = XMLHelper.getD(item, "RefPrice");
                            String PriceUpdatedType = XMLHelper.get(item,
                                    "PriceUpdatedType");

                            XMLHelper.get(item, "ReturnNo");
                            XMLHelper.get(item,
                                    "ReturnErrorMessage");
                            setPartPrice(Ycljh, mSetLossCar.chgCompSet, RefPrice,
                                    PriceUpdatedType);
                        }
                        // 计算价格
                        mSetLossCar.sumChgCompFee = mSetLossCar.sumChgCompFee();
                        // Rebinding shows the new prices, because setPartPrice cleared priceValid.
                        mAdapter.notifyDataSetChanged();
                        showToast(task.retMsg, Toast.LENGTH_SHORT);
                        // A successful answer satisfies the check in mVehicleBoolean, so the
                        // screen may be left afterwards.
                        Config.VEHICLEPICE = true;
                    }
                }
            };
            // Items must be created from the task's own document so that they can be appended to
            // its tree.
            Document doc = task.getDocumnet();
            Element list = doc.createElement("requestComponent");
            task.addParameter(list);
            String comCode = ((MSurvey) getApplication()).getComCode();

            for (int i = 0; i < partInfo.size(); i++) {
                String sysCode = partInfo.get(i).systemCompCode;
                if (null != sysCode && sysCode.length() > 0 && !"0".equals(partInfo.get(i).selfConfigFlag)) {
                    Element item = doc.createElement("Item");
                    list.appendChild(item);
                    XMLHelper.addParam(doc, item, "ChgCompSet", partInfo.get(i).partPrice);
                    XMLHelper.addParam(doc, item, "Ycljh", partInfo.get(i).originalId);
                    XMLHelper.addParam(doc, item, "ItemKind", partInfo.get(i).partType);
                    XMLHelper.addParam(doc, item, "PriceSource", comCode);
                    XMLHelper.addParam(doc, item, "LjbzbId", partInfo.get(i).partid);
                }
            }
            // "ds" or "jy" follows isBrankType, which also picks smodelcode or typeId as the
            // vehicle id below.
            task.addParameter("DataSourceFlag", ((MSurvey) getApplication())
                    .isBrankType() ? "ds" : "jy");
            task.addParameter("VehBrandCode", mSetLossCar.brandCode);
            task.addParameter(
                    "VehCertainId",
                    ((MSurvey) getApplication()).isBrankType() ? mSetLossCar.smodelcode
                            : mSetLossCar.typeId);

            sendTask(task, "正在请求零件价格...");
        } else {
            showToast("请先添加零件", Toast.LENGTH_SHORT);
        }
    }

    private View getMaterialView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent)
    {
        // The group layout is inflated once and kept; later calls only rebind it.
        if (mMaterialLayout == null) {
            mMaterialLayout = (LinearLayout) View.inflate(this,
                    R.layout.setlossedit_materialgroup, null);
        }
        // The column label reads "核/报意见" in mGroup 3 and "小计" otherwise, matching which column
        // each row shows.
        TextView tv_material_count_or_remark = (TextView) mMaterialLayout.findViewById(R.id.tv_material_count_or_remark);
        if (mGroup == 3) {
            tv_material_count_or_remark.setText("核/报意见");
        } else {
            tv_material_count_or_remark.setText("小计");
        }


        TextView totalTv = (TextView) mMaterialLayout
                .findViewById(R.id.materialtotal);
        totalTv.setText("辅料总计:" + mSetLossCar.sumMaterialFee + "元");
        LinearLayout list = (LinearLayout) mMaterialLayout
                .findViewById(R.id.list);
        // Rows are reused only when their number equals the list size. Any difference clears them
        // all, so every row is re-inflated; for example, two rows on screen and three items in
        // accList give three new rows.
        if (list.getChildCount() != mSetLossCar.accList.size()) {
            list.removeAllViews();
        }
        for (
                int i = 0; i < mSetLossCar.accList.size(); i++)
        {
            View view = null;
            final SetLossAccInfo acc = mSetLossCar.accList.get(i);
            // fresh marks a row inflated in this pass. Only such rows get text watchers, so a
            // reused row keeps the watchers from its first bind.
            boolean fresh = i >= list.getChildCount();
            if (i < list.getChildCount()) {
                view = list.getChildAt(i);
            } else {
                view = View.inflate(this, R.layout.setlossedit_material, null);
                // Self-created items (selfConfigFlag "0") get the custom tab background.
                if ("0".equals(acc.selfConfigFlag)) {
                    View v_view = view.findViewById(R.id.material_iv_tab);
                    v_view.setBackgroundResource(R.drawable.setloss_tab_custom);
                }
                list.addView(view);
            }
            // The tag ties the row to its item. saveMaterialInput, delete and checkInfo find the
            // item through it.
            view.setTag(acc);
            TextView nameTv = (TextView) view
                    .findViewById(R.id.material_tv_name);
            nameTv.setText(acc.name);
            final TextView sumTv = (TextView) view
                    .findViewById(R.id.material_tv_sum);
            acc.sumFitItem = Util.forShort(acc.sumFitItem);
            sumTv.setText(acc.sumFitItem + "");

            // 辅料
            RelativeLayout layout_material_tv_sum_remark = (RelativeLayout) view.findViewById(R.id.layout_material_tv_sum_remark);
            ImageView material_iv_sum_remark = (ImageView) view.findViewById(R.id.material_iv_sum_remark);
            // 区分核/报价
            if (mGroup == 3) {
                // In mGroup 3 the subtotal column is replaced by the check/quote remark image.
                layout_material_tv_sum_remark.setVisibility(view.VISIBLE);
                setRemarkImageHS(material_iv_sum_remark, acc.deleteOrModifyFlagV);
                sumTv.setVisibility(View.GONE);
            } else {
                sumTv.setVisibility(view.VISIBLE);
                layout_material_tv_sum_remark.setVisibility(view.GONE);
            }

            final EditText priceEdt = (EditText) view
                    .findViewById(R.id.material_edt_price);
            // The field is filled from the model only while it has no tag, so a reused row keeps
            // what the user typed across rebinds.
            if (priceEdt.getTag() == null) {
                priceEdt.setTag(acc.lossFee);
                priceEdt.setText(acc.lossFee + "");
            }
            check_Num(priceEdt);
            if (fresh) priceEdt.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s,
                                          int start, int before, int count)
                {
                }

                @Override
                public void beforeTextChanged(CharSequence s,
                                              int start, int count, int after)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // Empty or unparsable text counts as 0.
                    double input = 0;
                    try {
                        input = Double.parseDouble(s.toString());
                    } catch (Exception e) {
                    }
                    acc.lossFee = input;
                    acc.sumFitItem = Util
                            .forShort(acc.lossFee * acc.assistCount);
                    sumTv.setText(acc.sumFitItem + "");
                    mSetLossCar.sumMaterialFee = mSetLossCar.sumMaterialFee();
                    // Over the cap, the price becomes 0 and the field is rewritten to "0.0"; for
                    // example, count 2 and a typed price of 1600 give 3200, above 3000. Clearing
                    // and appending to s re-enters this watcher with the new text, which
                    // recomputes lossFee, the subtotal and the sum from "0.0".
                    if (acc.sumFitItem > MATERAL_MAX) {
                        showToast("辅料小计不能超过" + MATERAL_MAX + "元",
                                Toast.LENGTH_SHORT);
                        acc.sumFitItem = MATERAL_MAX;
                        acc.lossFee = 0;
                        s.clear();
                        s.append(acc.lossFee + "");
                    }

                    setTotal();

                }
            });

            final EditText count = (EditText) view
                    .findViewById(R.id.material_edt_count);
            if (count.getTag() == null) {
                count.setTag(acc.assistCount);
                count.setText(acc.assistCount + "");
            }
            if (fresh) count.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s,
                                          int start, int before, int count)
                {

                }

                @Override
                public void beforeTextChanged(CharSequence s,
                                              int start, int count, int after)
                {

                }

                @Override
                public void afterTextChanged(Editable s)
                {

                    // Works like the price watcher, but on the count: empty or bad text counts as
                    // 0, and over the cap the count is reset to 0.
                    int input = 0;
                    try {
                        input = Integer.parseInt(s.toString());
                    } catch (Exception e) {
                    }
                    acc.assistCount = input;
                    acc.sumFitItem = Util
                            .forShort(acc.lossFee * acc.assistCount);

                    if (acc.sumFitItem > MATERAL_MAX) {
                        showToast("辅料小计不能超过" + MATERAL_MAX + "元",
                                Toast.LENGTH_SHORT);
                        acc.sumFitItem = MATERAL_MAX;
                        acc.assistCount = 0;
                        s.clear();
                        s.append(acc.assistCount + "");
                    }
                    sumTv.setText(acc.sumFitItem + "");
                    mSetLossCar.sumMaterialFee = mSetLossCar.sumMaterialFee();
                    setTotal();

                }
            });
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.linear_fu);
            // The check/quote strip appears only for items with mFlag "1" in mGroup 3. Its button
            // opens the remarks dialog, and its toggle marks the item "D" or "U" through setDeUp.
            if ("1".equals(acc.mFlag) && mGroup == 3) {
                layout.setVisibility(View.VISIBLE);
                TextView quoteUnitPrice = (TextView) view.findViewById(R.id.repair_tv_time_fu);
                quoteUnitPrice.setText(acc.quoteUnitPrice);
                TextView veriUnitPrice = (TextView) view.findViewById(R.id.repair_tv_time_he_fu);
                veriUnitPrice.setText(acc.veriUnitPrice);
                Button button = (Button) view.findViewById(R.id.repair_tv_button_fu);
                button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SetLossEditActivity.this.showInfo(acc);
                    }
                });

                final TextView textView = (TextView) view.findViewById(R.id.materia_textview);
                final ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.repair_tv_button_fu_de_up_add);
                toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        setDeUp(acc, textView, isChecked);
                    }
                });

                // setChecked can fire the listener set just above. The explicit setDeUp call makes
                // the label show even when the toggle was already checked and no event fires.
                if ("D".equals(acc.mFlagDeUpAdd)) {
                    toggleButton.setChecked(true);
                    setDeUp(acc, textView, true);
                }

            }
        }
        return mMaterialLayout;
    }

    private View getRepairView(int groupPosition, int childPosition,
                               boolean isLastChild, View convertView, ViewGroup parent)
    {
        // The header controls are created and wired only once, together with the layout.
        if (mRepairLayout == null) {
            mRepairLayout = (LinearLayout) View.inflate(this,
                    R.layout.setlossedit_repairgroup, null);

            TextView tv_repair_time_or_remark = (TextView) mRepairLayout.findViewById(R.id.tv_repair_time_or_remark);
            if (mGroup == 3) {
                tv_repair_time_or_remark.setText("核/报意见");
            } else {
                tv_repair_time_or_remark.setText("工时");
            }

            TextView totalTv = (TextView) mRepairLayout
                    .findViewById(R.id.tv_repairtotal);
            totalTv.setText(mSetLossCar.sumRepairFee + "");
            repairTotalEdt = (EditText) mRepairLayout
                    .findViewById(R.id.repair_total_editText);
            check_Num(repairTotalEdt);
            Button button_s = (Button) mRepairLayout.findViewById(R.id.repair_total_button_save);
            // Save reads the negotiated total into sumRepairFeeF. A positive value that passes
            // getRepairType starts a spread.
            button_s.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An empty field or a value that does not parse stops here.
                    try {
                        System.out.println("保存按钮--->开始");
                        if (null == repairTotalEdt || repairTotalEdt.getText().length() == 0) {
                            showToast("请输入协商价格！", Toast.LENGTH_SHORT);
                            return;
                        }
                        // Text such as "abc" throws here and is reported by the catch; an empty
                        // field was already stopped above.
                        getLossCarInfo().sumRepairFeeF = Double.valueOf(repairTotalEdt.getText().toString());
                    } catch (java.lang.NumberFormatException e) {
                        if (repairTotalEdt.getText().toString().length() > 0) {
                            showToast("输入金额格式错误！", Toast.LENGTH_SHORT);
                        }
                        return;
                    }
                    // getRepairType refreshes the cap (sumRepairFeeT) and the weight total
                    // (sumRepairFeeTT) before any spread. It refuses when a kept row has a fee of
                    // 0 or less.
                    if (0 < getLossCarInfo().sumRepairFeeF && getRepairType()) {
                        System.out.println("setRepairTotalF--->开始");
                        // The worker thread only posts a message. The spread itself runs in
                        // handleMessage on the main thread.
                        new Thread(new ThreadSave(SAVE)).start();
                        System.out.println("setRepairTotalF--->结束");
                    }
                    System.out.println("保存按钮--->结束");
                }
            });

            Button button_r = (Button) mRepairLayout.findViewById(R.id.repair_total_button_r);
            button_r.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    System.out.println("重置按钮--->开始");
                    // A reset needs a saved negotiated value and a completed spread (r_flag).
                    // Clearing the field leaves sumRepairFeeF as it was.
                    if (0 != getLossCarInfo().sumRepairFeeF && r_flag) {
                        if (null != repairTotalEdt && repairTotalEdt.getText().length() > 0) {
                            repairTotalEdt.setText("");
                        }
                        new Thread(new ThreadSave(RESET)).start();
                        System.out.println("重置按钮--->结束");
                    } else {
                        showToast("请先保存！", Toast.LENGTH_SHORT);
                        return;
                    }
                }
            });

        }

        LinearLayout list = (LinearLayout) mRepairLayout
                .findViewById(R.id.list);
        // Same reuse rule as the material rows: a size mismatch rebuilds every row.
        if (list.getChildCount() != mSetLossCar.repairList.size()) {
            list.removeAllViews();
        }
        for (int i = 0; i < mSetLossCar.repairList.size();
             i++) {
            final SetLossRepairInfo repair = mSetLossCar.repairList
                    .get(i);
            // Only rows inflated in this pass get the price and remark watchers.
            boolean fresh = i >= list.getChildCount();

            // 只读状态下不走计算规则
            if (lossbooInfo() != 1 && ((MSurvey) getApplication()).state != 3) {
                // 需要刷新时重新计算工时
                if (mGongRefreshFlag && "1".equals(repair.selfConfigFlag)) {
                    // Runs only on the first repair bind after onCreate, in editable mode, for
                    // rows from the hour database (selfConfigFlag "1"). For sqlType 1 the vehicle
                    // group id is replaced by gradeId, as srachGrade also does.
                    int mSqlType = mSetLossCar.sqlType;
                    String mProvince = ((MSurvey) getApplication()).getProvinceCom();
                    String VehGroupID = mSetLossCar.VehGroupID;
                    if (mSetLossCar.sqlType == 1) {
                        VehGroupID = mSetLossCar.gradeId;
                    }
                    // In the group the code treats as paint (see setSmallUtil), hours come from
                    // the hour database times typeSmallLocal_4S_Sc for the car's sqlType. localFee
                    // takes the shortened hours, and repairFee applies the lower of the adjust
                    // rate and the discount; for example, localFee 200 with rate 1.2 and discount
                    // 0.9 gives 180.
                    if ("402880851362666c0113626aafaf0003"
                            .equals(repair.repairGroupId)) {
                        repair.repairTime = Vehicle.getScHourFromVehicle(
                                getDB(getResources().getString(R.string.hourassist)), mProvince, VehGroupID,
                                repair.SystemCompCode, mSqlType)
                                * typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
                        double mauchs = Util.forShort(repair.repairTime);
                        repair.localFee = mauchs;
                        repair.repairFee = repair.localFee
                                * Math.min(
                                getLossCarInfo().repairManHourAdjustRate,
                                getLossCarInfo().manHourDiscount);
                    } else if ("40288019136194dc011361e4cba70001"
                            .equals(repair.repairGroupId) ||
                            "402880421845807d011845846fad0006"
                                    .equals(repair.repairGroupId)) {
                        // The two grade-based groups look up the row's grade string, parse it into
                        // map with getBanDi, and take the hours stored for the row's levelCode.
                        repair.repairGrade = Vehicle.setLevel(
                                getDB(getResources().getString(R.string.hourassist)), mSqlType, VehGroupID,
                                repair.SystemCompCode, mProvince);
                        if (null == repair.repairGrade
                                || repair.repairGrade.equals("")) {
                            // The fallback gives each of levels 1, 2 and 3 zero hours.
                            repair.repairGrade = "1,0,2,0,3,0";

                        }
                        getBanDi(repair);
                        // map.get returns the hours text for the level. For "1,0,2,0,3,0" and
                        // level 2 that text is "0", so repairTime becomes 0.
                        repair.repairTime = Double.valueOf(map
                                .get(String.valueOf(repair.levelCode)))
                                * typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);

                        repair.countFee(getLossCarInfo(), "1");

                    } else { // 其他项目
                        // Every other group takes shortened hours from the database and lets
                        // countFee derive the fee.
                        repair.repairTime = Vehicle.getScHourFromVehicle(
                                getDB(getResources().getString(R.string.hourassist)), mProvince, VehGroupID,
                                repair.SystemCompCode, mSqlType)
                                * typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
                        double mauchs = Util.forShort(repair.repairTime);
                        repair.repairTime = mauchs;
                        repair.countFee(getLossCarInfo(), "1");
                    }
                    // The recomputed hours and fee also become the originals that spreading and
                    // reset fall back on.
                    repair.repairTimeF = repair.repairTime;
                    repair.repairFeeF = repair.repairFee;
                }
            }

            View view = null;
            if (i < list.getChildCount()) {
                view = list.getChildAt(i);

            } else {
                view = View.inflate(this, R.layout.setlossedit_repair, null);
                if ("0".equals(repair.selfConfigFlag)) {
                    View v_view = view.findViewById(R.id.repair_iv_tab);
                    v_view.setBackgroundResource(R.drawable.setloss_tab_custom);
                }
                list.addView(view);
            }
            // The tag lets checkInfo, delete, deleteRepair and setRepairTotalF reach the repair
            // behind each row.
            view.setTag(repair);
            TextView nameTv = (TextView) view
                    .findViewById(R.id.repair_tv_name);
            String repairGroup = Dic.repairGroupId
                    .get(repair.repairGroupId);
            // repairGroupId 取到空名称时改用 repairGroup
            if (mGroup == 3 && null != repairGroup && repairGroup.length() == 0) {
                repairGroup = Dic.repairGroup.get(repair.repairGroup);
            }

            String reapriName = null;
            if (null != repairGroup && repairGroup.length() > 0) {
                // For example, group name "X" and repair name "Y" give "[X]Y".
                reapriName = '[' + repairGroup + ']' + repair.repairName;
            } else {
                reapriName = repair.repairName;
            }
            nameTv.setText(reapriName);
            final EditText priceEdt = (EditText) view
                    .findViewById(R.id.repair_edt_price);
            final TextView time = (TextView) view
                    .findViewById(R.id.repair_tv_time);
            // On a field's first bind the fee is written, and for database rows setSmallUtil
            // applies the adjust-rate cap and stores the fee. The tag then keeps later binds from
            // repeating this block.
            if (priceEdt.getTag() == null) {
                priceEdt.setText(repair.repairFee + "");
                if ("1".equals(repair.selfConfigFlag)) {
                    setSmallUtil(priceEdt.getEditableText(), repair, time);
                }
                priceEdt.setTag(repair.repairFee);
            }

            // 工时
            RelativeLayout layout_repair_tv_time_remark = (RelativeLayout) view.findViewById(R.id.layout_repair_tv_time_remark);
            ImageView repair_iv_time_remark = (ImageView) view.findViewById(R.id.repair_iv_time_remark);
            // 区分核/报价
            if (mGroup == 3) {
                layout_repair_tv_time_remark.setVisibility(view.VISIBLE);
                setRemarkImageHS(repair_iv_time_remark, repair.deleteOrModifyFlagV);
                time.setVisibility(view.GONE);
            } else {
                time.setVisibility(view.VISIBLE);
                layout_repair_tv_time_remark.setVisibility(view.GONE);
            }

            // This setText runs on every bind. The watcher added on the row's first bind fires
            // and runs setSmallUtil again.
            priceEdt.setText(repair.repairFee + "");
            if (fresh) priceEdt.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s,
                                          int start, int before, int count)
                {

                }

                @Override
                public void beforeTextChanged(CharSequence s,
                                              int start, int count, int after)
                {

                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    setSmallUtil(s, repair, time);
                }
            });

            final TextView levelTv = (TextView) view
                    .findViewById(R.id.repair_tv_level);
            final EditText repairGrade = (EditText) view
                    .findViewById(R.id.repair_tv_edit);

            // In read-only mode the level name is always derived from levelCode.
            if (lossbooInfo() == 1 ||
                    ((MSurvey) getApplication()).state == 3) {
                repair.levelName = Dic.repairGrade.get(repair.levelCode);
            }

            // Database rows in the two grade-based groups, or with repairGroup "01", show an
            // editable level field instead of the plain level text. In mGroup 3 a row without a
            // grade string gets one from srachGrade first.
            if (!("0".equals(repair.selfConfigFlag))) {
                if ("40288019136194dc011361e4cba70001"
                        .equals(repair.repairGroupId)
                        || "402880421845807d011845846fad0006"
                        .equals(repair.repairGroupId) ||
                        "01".equals(repair.repairGroup)) {
                    levelTv.setVisibility(View.GONE);
                    repairGrade.setVisibility(View.VISIBLE);
                    repairGrade.setTag(repair);
                    if (mGroup == 3 && null == repair.repairGrade) {
                        srachGrade(repair.SystemCompCode, repair);
                        repair.levelName = Dic.repairGrade
                                .get(repair.levelCode);
                    }

                    // getBanDi reloads map from this row's grade string before the popup lists the
                    // levels, because map is shared by all rows.
                    repairGrade.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v)
                        {
                            if (null == repair.repairGrade
                                    || repair.repairGrade.length() == 0) {
                                showToast("没有该工时程度！", Toast.LENGTH_SHORT);
                            } else {
                                getBanDi(repair);
                                final QuickAction quickAction = new QuickAction(
                                        SetLossEditActivity.this,
                                        0);
                                showQuickAction(quickAction, (EditText) v,
                                        priceEdt);
                                quickAction.show(v);
                                quickAction
                                        .setAnimStyle(3);
                            }
                        }
                    });
                    repairGrade.setText(repair.levelName);
                    levelTv.setText(repair.levelName);
                }
            }

            // For non-paint rows the time column shows the fee divided by 10, so a fee of 150
            // shows 15. The same factor of 10 turns hours into fee weights in resetTotal and
            // getRepairType.
            if (!"402880851362666c0113626aafaf0003".equals(repair.repairGroupId)) {
                time.setText(Util.forShort(repair.repairFee / 10) + "");
            }

            final LinearLayout pslinearLayout = (LinearLayout) view
                    .findViewById(R.id.ids_ps_lingear);
            ToggleButton repair_tv_other = (ToggleButton) view
                    .findViewById(R.id.repair_tv_other);
            // Toggling shows or hides the remark area and swaps the arrow. notifyDataSetChanged
            // then rebinds the groups after the height change.
            repair_tv_other
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(
                                CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                buttonView.findViewById(R.id.repair_tv_other)
                                        .setBackgroundResource(R.drawable.button_triangle_list_normal);
                                pslinearLayout.setVisibility(View.VISIBLE);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                buttonView.findViewById(R.id.repair_tv_other)
                                        .setBackgroundResource(
                                                R.drawable.button_triangle_up_list_normal);
                                pslinearLayout.setVisibility(View.GONE);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });


            final EditText repart_edt_ps = (EditText) view
                    .findViewById(R.id.repart_edt_ps);
            repart_edt_ps.setFilters(new InputFilter[] { inputFilter3 });
            // Filled from the model only while the field has no tag, as with the price field.
            if (repart_edt_ps.getTag() == null) {
                repart_edt_ps.setText(repair.underRepairRemark);
                repart_edt_ps.setTag(repair.underRepairRemark);
            }
            if (fresh) repart_edt_ps.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count)
                {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after)
                {

                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // A blank remark is stored as a single space, not as an empty string.
                    if (!"".equals(repart_edt_ps.getText().toString().trim())) {
                        repair.underRepairRemark = repart_edt_ps
                                .getText().toString();
                    } else {
                        repair.underRepairRemark = " ";
                    }
                }
            });

            LinearLayout layout = (LinearLayout) view.findViewById(R.id.linear_gong);
            // Same check/quote strip as on material rows, using the repair's labor unit prices.
            if ("1".equals(repair.mFlag) && mGroup == 3) {
                layout.setVisibility(View.VISIBLE);
                TextView quoManUnitPrice = (TextView) view.findViewById(R.id.repair_tv_time_bong);
                quoManUnitPrice.setText(repair.quoManUnitPrice);
                TextView veriManUnitPrice = (TextView) view.findViewById(R.id.repair_tv_time_he);
                veriManUnitPrice.setText(repair.veriManUnitPrice);

                Button button = (Button) view.findViewById(R.id.repair_tv_button_gong);
                button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SetLossEditActivity.this.showInfo(repair);
                    }
                });

                final TextView textView = (TextView) view.findViewById(R.id.repair_textview);
                final ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.repair_tv_button_gong_de_up_add);
                toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        setDeUp(repair, textView, isChecked);
                    }
                });

                if ("D".equals(repair.mFlagDeUpAdd)) {
                    toggleButton.setChecked(true);
                    setDeUp(repair, textView, true);
                }

            }
        }

        // Later binds, such as the one from onResume, therefore leave fees and hours as the user
        // edited them.
        mGongRefreshFlag = false;
        return mRepairLayout;
    }

    /**
     * Parses the fee, with empty or unparsable text becoming 0. For rows from the hour database
     * (selfConfigFlag "1") it caps the fee, then stores it in repairFee. It also recomputes
     * sumRepairFee, updates the time column and redraws the totals.
     */
    private void setSmallUtil(Editable s, SetLossRepairInfo repair, TextView time)
    {
        double input = 0;
        try {
            input = Double.parseDouble(s.toString());
        } catch (Exception e) {
        }

        getLossCarInfo();
        // 维修工时金额设置上调比率
        if ("1".equals(repair.selfConfigFlag)) {
            // Paint rows with a local fee: the cap is repairTime times the adjust rate on
            // small-repair tasks, and repairTime times the brand paint rate times the adjust rate
            // otherwise.
            if ("402880851362666c0113626aafaf0003".equals(repair.repairGroupId) // 判断是否是喷漆
                    && repair.localFee > 0) {
                // 小额工时
                double max;
                if ("1".equals(getLossCarInfo().repairSmallFlag)) {
                    max = Util.forShort(repair.repairTime
                            * getLossCarInfo().repairManHourAdjustRate);
                } else {
                    max = repair.repairTime
                            * getLossCarInfo().repairBrandPaintRate
                            * getLossCarInfo().repairManHourAdjustRate;
                }
                // For example, repairTime 80 with adjust rate 1.5 on a small-repair task caps the
                // fee at 120, so typing 150 is replaced by 120.0.
                if (input > max) {
                    showToast("喷漆金额不能超出上调比率："
                            + getLossCarInfo().repairManHourAdjustRate,
                            Toast.LENGTH_SHORT);
                    input = max;
                    // Rewriting s re-enters this method through the row's watcher, first with
                    // empty text and then with the capped value, which passes the check.
                    s.clear();
                    s.append(input + "");
                }
            } else {
                // Other rows are capped only when they have hours and a positive labor discount.
                // The cap is repairTime times 10 times the adjust rate on small-repair tasks,
                // otherwise repairTime times the brand labor rate times the adjust rate. For
                // example, 5 hours at rate 1.2 on a small task give a cap of 60.
                if ((!"402880851362666c0113626aafaf0003".equals(repair.repairGroupId))
                        && repair.repairTime > 0 && mSetLossCar.manHourDiscount > 0) {
                    double max;
                    if ("1".equals(getLossCarInfo().repairSmallFlag)) {
                        max = Util.forShort(repair.repairTime * 10
                                * getLossCarInfo().repairManHourAdjustRate);
                    } else {
                        max = repair.repairTime
                                * getLossCarInfo().repairBrandManHour
                                * getLossCarInfo().repairManHourAdjustRate;
                    }
                    if (input > max) {
                        showToast("工时金额不能超出上调比率："
                                + getLossCarInfo().repairManHourAdjustRate,
                                Toast.LENGTH_SHORT);
                        input = max;
                        s.clear();
                        s.append(input + "");
                    }
                }
            }
        }

        // Self-created rows skip both caps and keep the typed value.
        repair.repairFee = input;
        mSetLossCar.sumRepairFee = mSetLossCar.sumRepairFee();
        if (!"402880851362666c0113626aafaf0003".equals(repair.repairGroupId)) {
            time.setText(Util.forShort(repair.repairFee / 10) + "");
        }
        setTotal();
    }

    /**
     * 设置残值
     */
    private void setRemnant()
    {
        // Spreads the group remnant total over the parts in proportion to lossFee, skipping reused
        // parts ("Y") and parts marked "D". Each share is shortened, and the last row takes the
        // total minus the shares already given. For example, a total of 100 over fees 200 and 300
        // gives 40 and then 60.
        if (mPartLayout != null) {
            setRemnantFlag = true;
            EditText remnantTotal = (EditText) mPartLayout.findViewById(R.id.remnanttotal);
            double totalRemant = UIHelper.getDouble(remnantTotal);

            // 分摊残值
            double sumChgCompFee = 0;
            for (int i = 0; i < mSetLossCar.partList.size(); i++) {
                SetLossPartInfo part = mSetLossCar.partList.get(i);
                if ("Y".equals(part.reUseFlag)) {
                    continue;
                } else if ("D".equals(part.mFlagDeUpAdd)) {
                    continue;
                }
                sumChgCompFee += part.lossFee;
            }
            sumChgCompFee = Util.forShort(sumChgCompFee);
            // With no fee to spread over, the rows are left as they are.
            if (sumChgCompFee <= 0) {
                setRemnantFlag = false;
                return; // 没有可以分摊的，直接返回
            }
            LinearLayout list = (LinearLayout) mPartLayout
                    .findViewById(R.id.list);

            double count = 0;
            for (
                    int i = 0; i < list.getChildCount(); i++)
            {
                View view = list.getChildAt(i);
                if (view.getTag() != null
                        && view.getTag() instanceof SetLossPartInfo) {
                    SetLossPartInfo part = (SetLossPartInfo) view.getTag();

                    double remnant = 0;
                    if ("Y".equals(part.reUseFlag)) {
                        remnant = 0;
                    } else if ("D".equals(part.mFlagDeUpAdd)) {
                        remnant = 0;
                    } else {
                        // Giving the last row the remainder keeps the shares adding up to the
                        // total despite shortening.
                        if (i == list.getChildCount() - 1) {
                            remnant = totalRemant - count;
                            remnant = Util.forShort(remnant);
                        } else {
                            remnant = part.lossFee * totalRemant
                                    / sumChgCompFee;
                            remnant = Util.forShort(remnant);
                            count += remnant;
                        }
                    }
                    // A negative remainder, possible when shortened shares exceed the total, is
                    // shown as 0.
                    if (remnant < 0)
                        remnant = 0;
                    EditText remantEdt = (EditText) view
                            .findViewById(R.id.part_edt_remnant);
                    // Any non-null tag stops getPartView from refilling the field from
                    // part.remnant, so the share survives the rebind below. part.remnant itself is
                    // updated by the next savePartInput.
                    remantEdt.setTag(false);
                    remantEdt.setText(remnant + "");
                }
            }
            setRemnantFlag = false;
            mAdapter.notifyDataSetChanged();
        }
    }

    private View getPartView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent)
    {
        // Builds the parts layout on first use, then rebinds one row per part. Row fields are
        // filled from the model only on their first bind, or, for the price, while priceValid is
        // false. Spinner, checkbox, toggle and button listeners are replaced on every bind, while
        // text watchers are added only to new rows.
        boolean firstBind = mPartLayout == null;
        if (mPartLayout == null) {
            mPartLayout = (LinearLayout) View.inflate(this,
                    R.layout.setlossedit_group, null);
            // In read-only mode the spread-remnant button is hidden and gets no listener.
            if (lossbooInfo() == 1 ||
                    ((MSurvey) getApplication()).state == 3) {
                mPartLayout.findViewById(R.id.setremnant).setVisibility(
                        View.GONE);
            } else {
                mPartLayout.findViewById(R.id.setremnant)
                        .setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v)
                            {
                                // Reading the rows first gives setRemnant the current fees and
                                // reuse flags.
                                savePartInput();
                                setRemnant();

                            }
                        });
            }

            TextView tv_part_count_or_remark = (TextView) mPartLayout.findViewById(R.id.tv_part_count_or_remark);
            if (mGroup == 3) {
                tv_part_count_or_remark.setText("核/报意见");
            } else {
                tv_part_count_or_remark.setText("小计");
            }

            TextView totalTv = (TextView) mPartLayout
                    .findViewById(R.id.tv_parttotal);
            totalTv.setText(mSetLossCar.sumChgCompFee + "");

            EditText remnantTv = (EditText) mPartLayout
                    .findViewById(R.id.remnanttotal);
            check_Num(remnantTv);
        }

        EditText remnantTv = (EditText) mPartLayout
                .findViewById(R.id.remnanttotal);
        // The total field is refilled from sumRemnant on every bind, which fires its watcher once
        // that watcher exists.
        remnantTv.setText(mSetLossCar.sumRemnant + "");

        // The watcher is added once, together with the layout, and stores the parsed total; bad
        // text stores 0.
        if (firstBind) remnantTv.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                double remnant = 0;
                try {
                    remnant = Double.parseDouble(s.toString());
                } catch (Exception e) {
                }
                mSetLossCar.sumRemnant = remnant;

            }
        });

        LinearLayout list = (LinearLayout) mPartLayout
                .findViewById(R.id.list);
        // Same reuse rule as the other groups.
        if (list.getChildCount() != mSetLossCar.partList.size()) {
            list.removeAllViews();
        }
        for (
                int i = 0; i < mSetLossCar.partList.size(); i++)
        {

            SetLossPartInfo part = mSetLossCar.partList.get(i);
            View view = null;
            boolean fresh = i >= list.getChildCount();
            if (i < list.getChildCount()) {
                view = list.getChildAt(i);

            } else {
                view = View.inflate(this, R.layout.setlossedit_part, null);

                list.addView(view);
            }
            view.setTag(part);

            String typePrice = part.partPrice;
            String typeCode = part.partType;

            Log.d("jdoe", "price source:" + typePrice);
            Log.d("jdoe", "part type:" + typeCode);

            final Spinner spinner_type = (Spinner) view
                    .findViewById(R.id.part_spinner_type);
            UIHelper.setDic(this, spinner_type, Dic.chgPartType);
            // Spinner positions come from the part's codes, and the listeners below keep the type
            // and price pair valid.
            spinner_type.setSelection(Dic.chgPartType.getPosByCode(typeCode));
            spinner_type
                    .setOnItemSelectedListener(new OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                                   View selectedView, int position, long id)
                        {
                            String partType = Dic.chgPartType
                                    .getCode(spinner_type);

                            // A part priced from source "1" may not take type "3". The spinner
                            // returns to position 0, and partType keeps its previous code.
                            if (part.partPrice.equals("1")
                                    && partType.equals("3")) {
                                showToast("4S店价时不能选择合格件!", Toast.LENGTH_SHORT);

                                spinner_type.setSelection(0);
                            } else {
                                part.partType = partType;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent)
                        {

                        }
                    });

            final Spinner spinner_price = (Spinner) view
                    .findViewById(R.id.part_spinner_price);
            UIHelper.setDic(this, spinner_price, Dic.chgCompSet);
            spinner_price.setSelection(Dic.chgCompSet.getPosByCode(typePrice));
            spinner_price
                    .setOnItemSelectedListener(new OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                                   View selectedView, int position, long id)
                        {
                            String partPrice = Dic.chgCompSet
                                    .getCode(spinner_price);

                            // The reverse case: with type "3", a price source of "1" sends the
                            // spinner back to position 1 and partPrice is kept.
                            if (partPrice.equals("1")
                                    && part.partType.equals("3")) {
                                showToast("合格件时不能选择4S店价!", Toast.LENGTH_SHORT);

                                spinner_price.setSelection(1);
                            } else {
                                part.partPrice = partPrice;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent)
                        {

                        }
                    });
            Button btn_search = (Button) view.findViewById(R.id.button_search);

            // 自创零件不能单个询价
            if (part.selfConfigFlag.equals("0")) {
                // Self-created parts cannot be priced one by one, so their search button is
                // hidden.
                btn_search.setVisibility(View.GONE);

            }

            // onClick reads the part back from the ids_part_one tag.
            btn_search.setTag(R.id.ids_part_type, spinner_type);
            btn_search.setTag(R.id.ids_part_price, spinner_price);
            btn_search.setTag(R.id.ids_part_one, part);
            btn_search.setOnClickListener(this);

            ImageView imageView = (ImageView) view.findViewById(R.id.part_iv_tab);
            if ("0".equals(part.selfConfigFlag) && null != imageView) {
                imageView.setBackgroundResource(R.drawable.setloss_tab_custom);
                // A self-created part without a code gets a 32-character UUID. That code then
                // names its photo file and can link repair rows through deleteRepair.
                if ("".equals(part.systemCompCode)) {
                    part.systemCompCode = getUUID();
                }
            }

            TextView nameTv = (TextView) view.findViewById(R.id.part_tv_name);
            nameTv.setText(part.partName);
            EditText priceEdt = (EditText) view.findViewById(R.id.part_edt_price);

            // The price field is rewritten from lossFee on a row's first bind, and on every bind
            // while priceValid is false. That covers the first full bind and the bind after a
            // server price.
            if (!priceValid || priceEdt.getTag() == null) {
                priceEdt.setText(part.lossFee + "");
                priceEdt.setTag(part);
            }
            check_Num(priceEdt);

            final  double localPrice = part.localPrice;
            if (fresh) priceEdt.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count)
                {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after)
                {

                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // Limit watcher: above 10000 the field is reset to 10000.0. Otherwise, for
                    // parts with a local price, the cap is localPrice times repairFitsAdjustRate;
                    // for example, localPrice 500 and rate 1.2 give 600, so 650 becomes 600.0.
                    double input = 0;
                    try {
                        input = Double.parseDouble(s.toString());
                    } catch (Exception e) {
                    }

                    // 零件金额上限及上调比率
                    if (input > 10000d) {
                        showToast("零件价格不能超出上限：" + "10000.0",
                                Toast.LENGTH_SHORT);
                        s.clear();
                        s.append(String.valueOf(10000d));
                    } else if (part.localPrice > 0) {
                        double max = Util.forShort(part.localPrice
                                * getLossCarInfo().repairFitsAdjustRate);

                        if (input > max) {
                            showToast("零件价格不能超出上调比率："
                                    + getLossCarInfo().repairFitsAdjustRate,
                                    Toast.LENGTH_SHORT);

                            s.clear();
                            s.append(String.valueOf(max));
                        }
                    }
                }
            });
            // Added after the limit watcher, so it runs second on every change.
            if (fresh) priceEdt.addTextChangedListener(mPartTextWatcher);

            EditText selfRate = (EditText) view.findViewById(R.id.edt_selfrate);
            // The self rate is shown as a whole number, so 12.7 appears as 12.
            int rate = (int) part.selfRate;
            if (selfRate.getTag() == null) {
                selfRate.setText(rate + "");
                selfRate.setTag(part);
            }

            if (fresh) selfRate.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {

                }

                @
                        Override
                public void afterTextChanged(Editable s)
                {
                    double rate = 0;
                    try {
                        rate = Double.parseDouble(s.toString());
                    } catch (Exception e) {
                    }
                    // Rates above 100 are reset to "100", and the shared watcher added next stores
                    // the result.
                    if (rate > 100) {
                        showToast("自付比例不能超过100%", Toast.LENGTH_SHORT);
                        s.clear();
                        s.append("100");
                    }
                }
            });
            if (fresh) selfRate.addTextChangedListener(mPartTextWatcher);

            EditText countEdt = (EditText) view.findViewById(R.id.part_edt_count);
            if (countEdt.getTag() == null) {
                countEdt.setText(part.lossCount + "");
                countEdt.setTag(part);
            }
            if (fresh) countEdt.addTextChangedListener(new TextWatcher() {

                @
                        Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count)
                {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after)
                {

                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    int count = 0;
                    try {
                        count = Integer.parseInt(s.toString());
                    } catch (Exception e) {
                    }
                    // Counts above 100 are reset to "100" before the shared watcher reads them.
                    if (count > 100) {
                        showToast("零件数量不能超过100", Toast.LENGTH_SHORT);
                        s.clear();
                        s.append("100");
                    }

                }
            });
            if (fresh) countEdt.addTextChangedListener(mPartTextWatcher);

            final EditText remnantEdt = (EditText) view
                    .findViewById(R.id.part_edt_remnant);
            // Filled from the model only on the field's first bind, like the other part fields.
            if (remnantEdt.getTag() == null) {
                remnantEdt.setText(part.remnant + "");
                remnantEdt.setTag(part);
            }
            check_Num(remnantEdt);
            // 保存
            if (fresh) remnantEdt.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count)
                {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after)
                {

                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // While setRemnant is writing shares, summing is left until it finishes.
                    if (setRemnantFlag)
                        return;
                    // 统计残值

                    EditText remnantTv = (EditText) mPartLayout
                            .findViewById(R.id.remnanttotal);
                    // Re-sums all remnants and shows the total. That setText fires the total
                    // field's watcher, which stores the same value again.
                    savePartInput();
                    mSetLossCar.sumRemnant = mSetLossCar.sumRemnant();
                    remnantTv.setText(mSetLossCar.sumRemnant + "");
                }
            });

            CheckBox remnantChx = (CheckBox) view
                    .findViewById(R.id.part_chx_remnant);
            // The reuse state is applied before this bind's listener is set.
            if ("Y".equals(part.reUseFlag)) {
                remnantChx.setChecked(true);
            } else {
                remnantChx.setChecked(false);
            }
            remnantChx
                    .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked)
                        {
                            // 统计残值
                            savePartInput();
                            // Writing "0.0" fires the remnant watcher, which reads the rows again
                            // and re-sums the total with this part at zero.
                            if (isChecked) {
                                remnantEdt.setText("0.0");
                                remnantEdt.setEnabled(false);
                            } else {
                                remnantEdt.setEnabled(true);
                            }
                        }
                    });

            final TextView sum = (TextView) view
                    .findViewById(R.id.part_tv_sumpart);

            sum.setText(part.sumPart() + "");

            // 零件
            RelativeLayout layout_part_tv_sumpart_remark = (RelativeLayout) view.findViewById(R.id.layout_part_tv_sumpart_remark);
            ImageView part_iv_sumpart_remark_v = (ImageView) view.findViewById(R.id.part_iv_sumpart_remark_v);
            ImageView part_iv_sumpart_remark_q = (ImageView) view.findViewById(R.id.part_iv_sumpart_remark_q);
            // In mGroup 3 the subtotal gives way to two remark images. The application's DHB flag
            // decides which image view shows the check flag and which shows the quote flag, with
            // "2" and "1" swapping them; other values leave both images as they were.
            if (mGroup == 3) {
                layout_part_tv_sumpart_remark.setVisibility(view.VISIBLE);
                sum.setVisibility(View.GONE);

                String mDhbFlag = ((MSurvey)getApplication()).getDHBFlag();
                if ("2".equals(mDhbFlag)) {
                    setRemarkImageHS(part_iv_sumpart_remark_v, part.deleteOrModifyFlagV);
                    setRemarkImageBJ(part_iv_sumpart_remark_q, part.deleteOrModifyFlagQ);
                } else if ("1".equals(mDhbFlag)) {
                    setRemarkImageHS(part_iv_sumpart_remark_q, part.deleteOrModifyFlagV);
                    setRemarkImageBJ(part_iv_sumpart_remark_v, part.deleteOrModifyFlagQ);
                }
            } else {
                sum.setVisibility(view.VISIBLE);
                layout_part_tv_sumpart_remark.setVisibility(view.GONE);
            }

            LinearLayout layout = (LinearLayout) view.findViewById(R.id.linear_ling);
            if ("1".equals(part.mFlag) && mGroup == 3) {
                layout.setVisibility(View.VISIBLE);
                TextView quoSumPrice = (TextView) view.findViewById(R.id.repair_tv_time_ling);
                quoSumPrice.setText(part.quoSumPrice);

                TextView veriSumPrice = (TextView) view.findViewById(R.id.repair_tv_time_he_ling);
                veriSumPrice.setText(part.veriSumPrice);

                Button button = (Button) view.findViewById(R.id.repair_tv_button_ling);
                button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SetLossEditActivity.this.showInfo(part);
                    }
                });

                final TextView textView = (TextView) view.findViewById(R.id.part_textview);
                final ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.repair_tv_button_ling_de_up_add);
                toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        setDeUp(part, textView, isChecked);
                    }
                });

                if ("D".equals(part.mFlagDeUpAdd)) {
                    toggleButton.setChecked(true);
                    setDeUp(part, textView, true);
                }

            }

            // 隐藏和显示尖状图标
            final LinearLayout linearLayout = (LinearLayout) view
                    .findViewById(R.id.ids_gone_lingear);
            ToggleButton toggle = (ToggleButton) view
                    .findViewById(R.id.toggle_button_gone);
            toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        buttonView.findViewById(R.id.toggle_button_gone)
                                .setBackgroundResource(R.drawable.button_triangle_list_normal);
                        linearLayout.setVisibility(View.VISIBLE);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        buttonView.findViewById(R.id.toggle_button_gone)
                                .setBackgroundResource(
                                        R.drawable.button_triangle_up_list_normal);
                        linearLayout.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });

            // 拍照
            Button button = (Button) view.findViewById(R.id.button_poto);
            
            if (((MSurvey) getApplication()).state == 3) {
            	setBtnVisibility(button);
            }
                button.setOnClickListener(new OnClickListener() {

                    @
                            Override
                    public void onClick(View v) {
                        // The photo screen receives the part's systemCompCode as "flag", the same
                        // value deletePhoto uses as the file name, and the read-only value as
                        // "type".
                        Bundle bundle = new Bundle();
                        bundle.putString("flag", part.systemCompCode);
                        bundle.putInt("type", SetLossEditActivity.this.lossbooInfo());
                        SetLossEditActivity.this.startActivity(
                                SetLossCarPotoActivity.class, bundle);
                    }
                });

        }
        // From here on savePartInput reads the price fields, and rebinds keep the typed prices.
        priceValid = true;
        return mPartLayout;
    }

    /**
     * "d" and "m" get the delete and update drawables. Any other flag clears the background and
     * hides the image.
     */
    private void setRemarkImageHS(ImageView part_iv_sumpart_remark, String vFlag) {
        if ("d".equals(vFlag)) {
            part_iv_sumpart_remark
                    .setBackgroundDrawable(getResources()
                            .getDrawable(
                                    R.drawable.print_repair_and_acc_delete));
        } else if ("m".equals(vFlag)) {
            part_iv_sumpart_remark
                    .setBackgroundDrawable(getResources()
                            .getDrawable(
                                    R.drawable.print_repair_and_acc_update));
        } else {
            part_iv_sumpart_remark
                    .setBackgroundDrawable(null);
            part_iv_sumpart_remark.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * "m" gets the custom tab drawable. Anything else clears it and removes the image from the
     * layout.
     */
    private void setRemarkImageBJ(ImageView part_iv_sumpart_remark, String qFlag) {
        if ("m".equals(qFlag)) {
            part_iv_sumpart_remark
                    .setBackgroundDrawable(getResources()
                            .getDrawable(
                                    R.drawable.setloss_tab_custom));
        } else {
            part_iv_sumpart_remark
                    .setBackgroundDrawable(null);
            part_iv_sumpart_remark.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the intent extra "first", which is 0 when absent or when there is no intent. A value
     * of 1 makes the whole screen read-only.
     */
    public int lossbooInfo() {
        int first = 0;
        if (getIntent() != null) {
            first = getIntent().getIntExtra("first", 0);
        }
        return first;
    }

    /**
     * Checks the on-screen values group by group and returns false with a toast at the first
     * failure. Parts need price and count above 0 and a remnant no larger than the unit price.
     * Repairs need a price above 0 and at most 1000000. Materials need price and count above 0 and
     * a product within MATERAL_MAX. The model's remnant check runs last.
     */
    public boolean checkInfo() {
        boolean valid = true;

        // 配件定损价格检测
        if (mPartLayout != null) {
            LinearLayout partListLayout = (LinearLayout) mPartLayout
                    .findViewById(R.id.list);
            for (
                    int i = 0; i < partListLayout.getChildCount(); i++)
            {
                View partView = partListLayout.getChildAt(i);
                EditText priceEdt = (EditText) partView
                        .findViewById(R.id.part_edt_price);
                if (UIHelper.getDouble(priceEdt) <= 0) {
                    showToast("零件项目单价不能为0", Toast.LENGTH_SHORT);
                    return false;
                }
                EditText count = (EditText) partView
                        .findViewById(R.id.part_edt_count);
                // 定损数量检测
                if (UIHelper.getInt(count) <= 0) {
                    showToast("零件项目数量不能为0", Toast.LENGTH_SHORT);
                    return false;
                }
                TextView view = (TextView) partView.findViewById(R.id.part_tv_sumpart);
                EditText remnant = (EditText) partView
                        .findViewById(R.id.part_edt_remnant);
                TextView name = (TextView) partView
                        .findViewById(R.id.part_tv_name);
                // The remnant is compared with the unit price field, not the row total, so a price
                // of 50 with a remnant of 60 is refused.
                if (UIHelper.getDouble(priceEdt) < UIHelper.getDouble(remnant)) {
                    showToast("[" + name.getText()
                            + "]残值应小于等于零件定损价格，请调整！", Toast.LENGTH_SHORT);
                    return false;
                }

            }

        }
        // 工时定损检测
        if (mRepairLayout != null) {
            LinearLayout repairListLayout = (LinearLayout) mRepairLayout
                    .findViewById(R.id.list);
            for (
                    int i = 0; i < repairListLayout.getChildCount(); i++)
            {
                View partView = repairListLayout.getChildAt(i);
                EditText priceEdt = (EditText) partView
                        .findViewById(R.id.repair_edt_price);
                if (UIHelper.getDouble(priceEdt) <= 0) {
                    showToast("维修项目价格不能为0", Toast.LENGTH_SHORT);
                    return false;
                }
                if (UIHelper.getDouble(priceEdt) > 1000000) {
                    showToast("工时项目的定损价不能大于:" + "1000000.0", Toast.LENGTH_SHORT);
                    return false;
                }

            }
        }

        // 辅料定损检测
        if (mMaterialLayout != null) {
            LinearLayout materialListLayout = (LinearLayout) mMaterialLayout
                    .findViewById(R.id.list);
            for (int i = 0; i < materialListLayout.getChildCount(); i++) {
                View partView = materialListLayout.getChildAt(i);
                // Untagged material rows are skipped, while the part and repair loops check every
                // row.
                if (partView.getTag() == null)
                    continue;
                EditText price = (EditText) partView
                        .findViewById(R.id.material_edt_price);
                if (UIHelper.getDouble(price) <= 0) {
                    showToast("辅料项目单价不能为0", Toast.LENGTH_SHORT);
                    return false;
                }
                EditText count = (EditText) partView
                        .findViewById(R.id.material_edt_count);
                if (UIHelper.getInt(count) <= 0) {
                    showToast("辅料项目数量不能为0", Toast.LENGTH_SHORT);
                    return false;
                }
                // For example, count 4 at a price of 800 gives 3200, above the 3000 default.
                if (UIHelper.getInt(count) * UIHelper.getDouble(price) > MATERAL_MAX) {
                    showToast("辅料定损不能大于:" + MATERAL_MAX, Toast.LENGTH_SHORT);
                    return false;
                }
            }
        }
        // 残值检测
        if (!getLossCarInfo().checkRemant()) {
            // Unlike the checks above, this one sets the result and falls through to the return at
            // the end.
            showToast("扣残总计不为0，请先分摊！", Toast.LENGTH_SHORT);
            valid = false;
        }

        return valid;
    }

    /**
     * Leaving is blocked by failed checks or an outstanding price query. Unlike the count button,
     * nothing is saved to the database first.
     */
    public void onBackPressed() {
        // 检测
        if (!checkInfo()) {
            return;
        }
        if (mVehicleBoolean()) {
            return;
        }
        super.onBackPressed();
    }

    private boolean mVehicleBoolean() {
        boolean boo = false;
        // True only when the global flag says prices still need a query and at least one part row
        // exists; the toast is shown in that case.
        if (Config.VEHICLEPICE == false && mPartLayout != null) {
            LinearLayout partListLayout = (LinearLayout) mPartLayout
                    .findViewById(R.id.list);
            if (partListLayout.getChildCount() > 0) {
                showToast("零件价格必须查询！", Toast.LENGTH_SHORT);
                return boo = true;
            }
        }
        return boo;
    }

    /**
     * 弹出框
     */
    private void showInfo(Object obj)
    {
        // Builds the remark text for a part, repair or material item. Materials take their check
        // remark from veriRemark, and the others from underWriteRemark. Any other object shows
        // single spaces.
        String msg_Hesun = " ";
        String msg_Baojia = " ";
        
        if (buffer == null) {
            buffer = new StringBuffer();
        }
        buffer.setLength(0);
        if (obj instanceof SetLossPartInfo) {
            msg_Hesun = ((SetLossPartInfo) obj).underWriteRemark;
            msg_Baojia = ((SetLossPartInfo) obj).quoRemark;
        } else if (obj instanceof SetLossRepairInfo) {
            msg_Hesun = ((SetLossRepairInfo) obj).underWriteRemark;
            msg_Baojia = ((SetLossRepairInfo) obj).quoRemark;
        } else if (obj instanceof SetLossAccInfo) {
            msg_Hesun = ((SetLossAccInfo) obj).veriRemark;
            msg_Baojia = ((SetLossAccInfo) obj).quoRemark;
        }
        
        buffer.append("报价备注：" + msg_Baojia);
        buffer.append("\n");
        buffer.append("核损备注：" + msg_Hesun);
        alertDialog = new AlertDialog.Builder(this)
                .setTitle("备注")
                .setMessage(buffer)
                .setPositiveButton("返回",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                alertDialog.dismiss();
                            }
                        }).create();
        alertDialog.show();
    }

    /**
     * Flag "D" means the toggle is on and "U" means it is off. For a part, the same flag is passed
     * on to repair rows whose evalDetailId equals the part's systemCompCode. The codes are passed
     * in a list local to each call.
     */
    private void setDeUp(Object obj, TextView textView, boolean isCheck) {
        ArrayList<String> arrayList = new ArrayList<String>();

        if (obj instanceof SetLossAccInfo) {
            if (isCheck) {
                ((SetLossAccInfo) obj).mFlagDeUpAdd = "D";
                textView.setVisibility(View.VISIBLE);
                textView.setText("已删除");
            } else {
                ((SetLossAccInfo) obj).mFlagDeUpAdd = "U";
                textView.setVisibility(View.INVISIBLE);
            }
        }

        if (obj instanceof SetLossPartInfo) {
            if (isCheck) {
                ((SetLossPartInfo) obj).mFlagDeUpAdd = "D";
                textView.setVisibility(View.VISIBLE);
                textView.setText("已删除");
                arrayList.add(((SetLossPartInfo) obj).systemCompCode);
                // Outside mGroup 3, or for repair rows without mFlagPrint "1", deleteRepair
                // removes the linked repair rows instead, so unchecking the part later does not
                // bring them back.
                deleteRepair(arrayList, "D");
            } else {
                ((SetLossPartInfo) obj).mFlagDeUpAdd = "U";
                textView.setVisibility(View.INVISIBLE);
                arrayList.add(((SetLossPartInfo) obj).systemCompCode);
                deleteRepair(arrayList, "U");
            }
        }

        if (obj instanceof SetLossRepairInfo) {
            if (isCheck) {
                ((SetLossRepairInfo) obj).mFlagDeUpAdd = "D";
                textView.setVisibility(View.VISIBLE);
                textView.setText("已删除");
            } else {
                ((SetLossRepairInfo) obj).mFlagDeUpAdd = "U";
                textView.setVisibility(View.INVISIBLE);
            }
        }
        // Every flag change rebinds the groups and recomputes all totals.
        setPushTotle();
    }

    /**
     * Used by deleteRepair. "D" hides the toggle and shows the deleted label, and any other flag
     * shows the toggle and hides the label. The toggle's checked state is not changed, so no
     * listener fires.
     */
    private void setToggleTextStaue(ToggleButton toggleButton, TextView textView, String flag) {
        if (flag.equals("D")) {
            toggleButton.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText("已删除");
        } else {
            toggleButton.setVisibility(View.VISIBLE);
            textView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Used by delete. Only "D" has an effect, and setChecked(true) fires the toggle's listener
     * when one is attached and the toggle was unchecked.
     */
    private void setToggleTextStaues(ToggleButton toggleButton, TextView textView, String flag) {
        if (flag.equals("D")) {
            toggleButton.setChecked(true);
            textView.setVisibility(View.VISIBLE);
            textView.setText("已删除");
        }
    }

    private void setPushTotle() {
        // Rebinding comes first, so the part fields read by savePartInput below belong to the
        // current rows.
        refresh();

        // 零件
        if (mPartLayout != null) {
            savePartInput();
            EditText remnantTv = (EditText) mPartLayout
                    .findViewById(R.id.remnanttotal);
            mSetLossCar.sumRemnant = mSetLossCar.sumRemnant();
            remnantTv.setText(mSetLossCar.sumRemnant + "");
            mSetLossCar.sumChgCompFee = mSetLossCar.sumChgCompFee();
        }

        // 工时
        if (mRepairLayout != null) {
            mSetLossCar.sumRepairFee = mSetLossCar.sumRepairFee();
        }

        // 辅料
        if (mMaterialLayout != null) {
            mSetLossCar.sumMaterialFee = mSetLossCar.sumMaterialFee();
        }
        setTotal();
    }

    /**
     * 根据工时编码从指定集合删除检核报价工时
     * @param arrayList
     */
    private void deleteRepair(ArrayList<String> arrayList, String flag) {
        // Walks the repair rows backwards, as delete does. For each collected code equal to a
        // row's non-empty evalDetailId, it either sets the row's flag (mGroup 3 with mFlagPrint
        // "1") or removes the row from the layout and the model. sumRepairFee is recomputed
        // afterwards.
        if (mRepairLayout != null) {
            LinearLayout repairListLayout = (LinearLayout) mRepairLayout
                    .findViewById(R.id.list);
            for (int i = repairListLayout.getChildCount() - 1; i >= 0; i--) {
                View reapirView = repairListLayout.getChildAt(i);
                if (reapirView.getTag() != null) {
                    SetLossRepairInfo repair = (SetLossRepairInfo) reapirView
                            .getTag();
                    for (String list : arrayList) {
                        if (list.equals(repair.evalDetailId) && repair.evalDetailId.length() > 0) {
                            // 检核/报价状态为1时只更新删除标记
                            if (mGroup == 3 && "1".equals(repair.mFlagPrint)) {
                                repair.mFlagDeUpAdd = flag;
                                setToggleTextStaue((ToggleButton) reapirView
                                        .findViewById(R.id.repair_tv_button_gong_de_up_add),
                                        (TextView) reapirView
                                                .findViewById(R.id.repair_textview), flag);

                            } else {
                                if (null != repairListLayout) {

                                    repairListLayout.removeViewAt(i);
                                    getLossCarInfo().repairList.remove(repair);
                                }
                            }
                        }
                    }
                }
            }

            mSetLossCar.sumRepairFee = mSetLossCar.sumRepairFee();
        }
    }

    /**
     * 生成uuid
     * @return
     */
    private String getUUID() {
        // The dashes are removed, leaving the 32 hex digits of a random UUID.
        UUID uuid=UUID.randomUUID();
        String str = uuid.toString();
        // 去掉"-"符号
        return str.replaceAll("-", "").trim();
    }
    /**
     * Level-to-hours table filled by getBanDi from the latest row's grade string. Keys are level
     * codes as text ("1", "2", "3"), and values are hour texts. The grade popup and the first-bind
     * recompute read it.
     */
    Map<String, String> map = null;

    private void showQuickAction(final QuickAction quickAction, final EditText gradeEdt, final EditText price)
    {
    // 轻微
    if(map != null && map.size() > 0) {
        // Adds one popup item for each of levels 1, 2 and 3 present in map. Picking one stores the
        // level, takes the hours from map times typeSmallLocal_4S_Sc, lets countFee derive the
        // fee, and makes these the new originals. The fee is then written into the price field,
        // whose watcher applies setSmallUtil.
        if (null != map.get(String.valueOf(1))) {
            ActionItem qItem = new ActionItem(ID_Q, "轻微");
            quickAction.addActionItem(qItem);
        }
        // 一般
        if (null != map.get(String.valueOf(2))) {
            ActionItem yItem = new ActionItem(ID_Y, "一般");
            quickAction.addActionItem(yItem);
        }

        // 较重
        if (null != map.get(String.valueOf(3))) {
            ActionItem jItem = new ActionItem(ID_J, "较重");
            quickAction.addActionItem(jItem);
        }
    }
    quickAction
            .setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @
                        Override
                public void onItemClick(QuickAction source, int pos,
                                        int actionId)
                {
                    ActionItem actionItem = quickAction
                            .getActionItem(pos);
                    gradeEdt.setText(actionItem.getTitle());
                    SetLossRepairInfo repairInfo = (SetLossRepairInfo) gradeEdt
                            .getTag();
                    repairInfo.levelCode = actionId + "";
                    repairInfo.levelName = actionItem.getTitle();

                    // map still holds this row's table, because getBanDi loaded it just before the
                    // popup opened.
                    repairInfo.repairTime = Double.valueOf(map
                            .get(String.valueOf(actionId)))
                            * typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);

                    repairInfo.countFee(mSetLossCar, "1");
                    // The picked level becomes the baseline that a reset returns to.
                    repairInfo.repairFeeF = repairInfo.repairFee;
                    repairInfo.levelNameF = repairInfo.levelName;
                    repairInfo.levelCodeF = repairInfo.levelCode;
                    repairInfo.repairTimeF = repairInfo.repairTime;

                    price.setText(repairInfo.repairFee + "");
                }
            });
}

    /**
     * 根据repair 的etag 得到 班底1,0,2,0,3,0
     */
    private void getBanDi(SetLossRepairInfo repairInfo) {
        // 思路:将repairGrade 根据","分开然后再存入Map中
        if (null != repairInfo.repairGrade && repairInfo.repairGrade.length() > 0) {
            // Splits "code,hours,code,hours,..." into pairs; for example, "1,0.5,2,1.2,3,2" gives
            // 1→0.5, 2→1.2 and 3→2. An empty or null grade string leaves map with the previous
            // row's table.
            if (map == null) {
                map = new HashMap<String, String>();
            }
            map.clear();
            String[] all = repairInfo.repairGrade.split(",");
            for (int i = 0; i < all.length; i++) {
                if (i % 2 == 0) {
                    map.put(all[i], all[i + 1]);
                }
            }
        }

    }

    /**
     * With flag 1, spreads repairTotal over the kept repair rows in proportion to a weight divided
     * by sumRepairFeeTT from getRepairType, and the last kept row takes the remainder. Any other
     * flag puts each kept row back to its original fee and level. In mGroup 3, rows marked "D" are
     * skipped both ways. Every row in the layout must carry a repair tag.
     */
    private void setRepairTotalF(double repairTotal, int flag) {

        if (mRepairLayout != null) {
            LinearLayout repairListLayout = (LinearLayout) mRepairLayout.findViewById(R.id.list);
            final double total = getLossCarInfo().sumRepairFeeTT; // 所有项目预估价金额

            double last = 0;
            // Steps back over trailing rows marked "D" in mGroup 3, so the remainder lands on the
            // last kept row.
            int lastIndex = repairListLayout.getChildCount() - 1;
            while (mGroup == 3 && lastIndex >= 0 && "D".equals(
                    ((SetLossRepairInfo) repairListLayout.getChildAt(lastIndex).getTag()).mFlagDeUpAdd)) {
                lastIndex--;
            }
            for (int i = 0; i < repairListLayout.getChildCount(); i++) {
                View view = repairListLayout.getChildAt(i);
                SetLossRepairInfo lossRepairInfo = (SetLossRepairInfo) view.getTag();

                // 删除的不进行下面操作
                if (mGroup == 3 && "D".equals(lossRepairInfo.mFlagDeUpAdd)) {
                    continue;
                }

                if (flag == 1) { // 比较加比率总和
                    // The cap check runs on the first kept row, before any fee changes, so an
                    // over-cap total leaves every row untouched. For example, a cap of 900 refuses
                    // a negotiated 1000.
                    if (getLossCarInfo().sumRepairFeeT < repairTotal) {
                        showToast("协商价格不能大于每个维修项目的本地价乘以工时上调比率的合计："
                                + Util.forShort(getLossCarInfo().sumRepairFeeT), Toast.LENGTH_SHORT);
                        r_flag = false;
                        return;
                    }

                    // The last row not marked deleted gets the negotiated total minus the rounded
                    // shares already given out, so the rows add up exactly. For example, weights 100, 300 and 600
                    // (total 1000) with 800 negotiated give 80, 240 and then 800 - 320 = 480.
                    // r_flag is set only when this branch is reached, and it allows a later reset.
                    if (i == lastIndex) {
                        // 最后一条分摊金额
                        keepOriginal(lossRepairInfo);
                        lossRepairInfo.repairFee = Util.forShort(repairTotal
                                - Util.forShort(last));
                        r_flag = true;
                        continue;
                    }

                    // These weights match those summed by getRepairType: localFee for paint rows,
                    // and hours times 10 for other database rows with an original fee.
                    // Self-created rows and rows without an original use their current fee.
                    if (0 != lossRepairInfo.repairFeeF && !"0".equals(lossRepairInfo.selfConfigFlag)) {
                        if ("402880851362666c0113626aafaf0003".equals(lossRepairInfo.repairGroupId)) {// 喷漆
                            last += Util.forShort((lossRepairInfo.localFee / total) * repairTotal);
                            lossRepairInfo.repairFee = Util.forShort((lossRepairInfo.localFee / total) *
                                    repairTotal);
                        } else {
                            last += Util.forShort((lossRepairInfo.repairTime * 10 / total)
                                    * repairTotal);
                            lossRepairInfo.repairFee = Util.forShort((lossRepairInfo.repairTime * 10 / total) *
                                    repairTotal);

                        }
                    } else {
                        // The original is kept before the fee is overwritten, so a reset can
                        // restore it.
                        keepOriginal(lossRepairInfo);
                        last += Util.forShort((lossRepairInfo.repairFee / total) *
                                repairTotal);
                        lossRepairInfo.repairFee = Util.forShort((lossRepairInfo.repairFee / total) *
                                repairTotal);
                    }
                } else {
                    // 重置为原值
                    if (mGroup == 3) {
                        // In mGroup 3 a database row with hours gets its fee recomputed by
                        // getCountFee_New with small-repair flag "1" instead of taking the stored
                        // original.
                        if (0 != lossRepairInfo.repairTime && !"0".equals(lossRepairInfo.selfConfigFlag)) {
                            String repairSmallFlag = "1";
                            lossRepairInfo.repairFee =
                                    Util.forShort(lossRepairInfo.getCountFee_New(getLossCarInfo(),
                                            repairSmallFlag));
                        } else {
                            lossRepairInfo.repairFee = lossRepairInfo.repairFeeF;
                        }
                    } else {
                        lossRepairInfo.repairFee = lossRepairInfo.repairFeeF;
                    }
                    // Level name and code are restored only when the current name has more than
                    // one character.
                    if (null != lossRepairInfo.levelName &&
                            1 < lossRepairInfo.levelName.length()) {
                        lossRepairInfo.levelName = lossRepairInfo.levelNameF;
                        lossRepairInfo.levelCode = lossRepairInfo.levelCodeF;
                    }
                    r_flag = false;
                    continue;
                }
            }
        }

    }
    /**
     * 计算维修项目按工时上调比率的合计
     */
    private void resetTotal() {
        // Sums each kept repair row's cap into sumRepairFeeT, the limit a negotiated total may
        // reach. Self-created rows and rows without an original fee use fee times the adjust rate.
        // Paint rows use localFee times the rate, or hours times 10 times the rate for repairType
        // 1 in mGroup 3. Other rows use hours times 10 times the rate when the labor discount is
        // positive; for example, 5 and 8 hours at rate 1.5 give 75 + 120 = 195.
        double total = 0;
        double max = 0;
        SetlossCarInfo setLossCar = getLossCarInfo();
        for (SetLossRepairInfo info : getLossCarInfo().repairList) {
            if (mGroup == 3 && "D".equals(info.mFlagDeUpAdd)) {
                continue;
            }
            if ("402880851362666c0113626aafaf0003".equals(info.repairGroupId)) {
                if (("0".equals(info.selfConfigFlag) || 0 == info.repairFeeF)) {
                    max = Util.forShort(info.repairFee
                            * setLossCar.repairManHourAdjustRate);

                } else {
                    if (mGroup == 3) {
                        if (1 == info.repairType) {
                            // 小额工时
                            max = Util.forShort((info.repairTime * 10)
                                    * setLossCar.repairManHourAdjustRate);
                        } else {
                            max = Util.forShort(info.localFee
                                    * setLossCar.repairManHourAdjustRate);
                        }
                    } else {
                        max = Util.forShort(info.localFee
                                * setLossCar.repairManHourAdjustRate);
                    }
                }
            } else { // 其他项目
                if ((!"402880851362666c0113626aafaf0003".equals(info.repairGroupId))
                        && mSetLossCar.manHourDiscount > 0) {
                    if (("0".equals(info.selfConfigFlag) || 0 == info.repairFeeF)) {
                        max = Util.forShort(info.repairFee
                                * setLossCar.repairManHourAdjustRate);
                    } else {
                        max = Util.forShort((info.repairTime * 10)
                                * setLossCar.repairManHourAdjustRate);
                    }
                }
            }
            total += max;
        }
        getLossCarInfo().sumRepairFeeT = total;
    }
    /**
     * 保存维修项目原值
     */
    private void saveReset() {
        // Keeps the current fee and level as originals for every repair that has none yet.
        for (SetLossRepairInfo info : getLossCarInfo().repairList) {
            keepOriginal(info);
        }
    }

    /**
     * Keeps one row's fee and level as its original when it has none remembered yet.
     */
    private void keepOriginal(SetLossRepairInfo info) {
        // An original of 0 or below counts as absent, so the first call records it and later calls
        // leave it alone.
        if (0 >= info.repairFeeF) {
            info.repairFeeF = info.repairFee;
            info.levelNameF = info.levelName;
            info.levelCodeF = info.levelCode;
        }
    }

    private boolean getRepairType() {
        // Refreshes the cap first, then refuses if a kept row has a fee of 0 or less. Otherwise it
        // sums the spreading weights into sumRepairFeeTT; for example, a paint row with localFee
        // 200 and a database row with 6 hours give 200 + 60 = 260.
        resetTotal();
        boolean result = true;
        double total = 0;
        for (SetLossRepairInfo info : getLossCarInfo().repairList) {
            if (mGroup == 3 && "D".equals(info.mFlagDeUpAdd)) {
                continue;
            }
            if (0 >= info.repairFee) {
                showToast("工时项目的定损价不能为0，请调整！", Toast.LENGTH_SHORT);
                return result = false;
            }

            if (0 != info.repairFeeF && !"0".equals(info.selfConfigFlag)) {
                // 总金额
                if ("402880851362666c0113626aafaf0003".equals(info.repairGroupId)) {
                    total += info.localFee;
                    continue;
                }
                if (mGroup == 3) {
                    total += info.repairTime * 10;
                } else {
                    // Outside mGroup 3, the original hours (repairTimeF) are used instead of the
                    // current ones.
                    total += info.repairTimeF * 10;
                }

            } else {
                // Self-created rows and rows without an original weigh their current fee, matching
                // setRepairTotalF.
                total += info.repairFee;
            }
        }
        getLossCarInfo().sumRepairFeeTT = total;

        return result;
    }

    /**
     * 删除照片
     * @param id
     */
    private void deletePhoto(String id) {
        // The photo lives at msurvey/<registNo>/<setloss id>/part/<type>/<id>.jpg on external
        // storage. The type folder is "Y/" plus the car id when Config.CHECK_LOSS is set,
        // otherwise "D" for mGroup 2 and "H" for any other group. A missing file is ignored.
        String photoType;
        if (com.draberia.msurvey.data.Config.CHECK_LOSS) {
            photoType = "Y/" + com.draberia.msurvey.data.Config.CARPOPID; // 以车辆id作为目录
        } else {
            if (mGroup == 2) {
                photoType = "D";
            } else {
                photoType = "H";
            }
        }
        File file = new File(Environment.getExternalStorageDirectory(),"msurvey/"
                + getGlobalCheckInfo().registNo + "/"
                + getSetlossId() + "/part/"+photoType+"/" + id+ ".jpg");
        if (file.exists())
            file.delete();
    }

    /**
     * 查询工时程度
     *
     * @param id
     */
    private void srachGrade(String id, SetLossRepairInfo repairInfo) {
        // Picks the query for sqlType 1, 2 or 3 and runs it for this repair, the province company
        // and the vehicle group (gradeId when sqlType is 1). The rows are joined into the
        // "code,hours,..." form that getBanDi parses; for example, rows (1, 0.5) and (2, 1.0) give
        // "1,0.5,2,1.0". With no rows, repairGrade is left unchanged.
        String sql_type = "";
        String VehGroupID = mSetLossCar.VehGroupID;
        if (mSetLossCar.sqlType == 1) {
            VehGroupID = mSetLossCar.gradeId;
            sql_type = "SELECT RepairLocalHour,RepairGradeID  FROM pb_RepairLocalHourGrade WHERE repairId=?  AND companyId=? AND vehGradeId=?";
        } else if (mSetLossCar.sqlType == 2) {
            sql_type = "SELECT RepairLocalHour4s,RepairGradeID  FROM pb_RepairLocalHourVehicle WHERE repairId=?  AND companyId=? AND vehGroupId=?";
        } else if (mSetLossCar.sqlType == 3) {
            sql_type = "SELECT RepairLocalHoursc,RepairGradeID  FROM pb_RepairLocalHourVehicle WHERE repairId=?  AND companyId=? AND vehGroupId=?";
        }
        String mProvince = ((MSurvey) getApplication()).getProvinceCom();
        String[] selectionArgs = new String[] { id, mProvince, VehGroupID };
        selectionArgs = Vehicle.getArgs(selectionArgs);
        SQLiteDatabase db = getDB(getResources().getString(R.string.hourassist));
        if (null == db) {
            showToast("请检查车型库中的/msurvey/db/hourAssist.db文件是否存在！", Toast.LENGTH_SHORT);
            return;
        }

        Cursor cur = getDB(getResources().getString(R.string.hourassist)).rawQuery(sql_type,
                selectionArgs);
        if (cur.getCount() > 0) {
            String[] repairGrades = new String[cur.getCount()];

            StringBuffer repairGrade = null;
            if (repairGrade == null) {
                repairGrade = new StringBuffer();
            }
            repairGrade.setLength(0);
            for (int j = 0; j < repairGrades.length; j++) {
                cur.moveToPosition(j);
                String repairrankid = Vehicle.getString(cur, 1);
                double localhour = cur.getDouble(0);
                repairGrades[j] = Dic.repairGrade.get(repairrankid);

                // A comma goes between values but not after the last one.
                repairGrade.append(repairrankid);
                repairGrade.append(",");
                repairGrade.append(localhour);
                if (j != repairGrades.length - 1) {
                    repairGrade.append(",");
                }
            }
            repairInfo.repairGrade = repairGrade.toString();
        }
        cur.close();
    }

    /**
     * Asks the server for its time without waiting. The response stores icustomerClaimTime in the
     * model's serverTime.
     */
    public void getServerTime() {
            NetTask task = new NetTask("0102090") {
            @Override
            protected void onResponse(NetTask task, Element result) {
                getLossCarInfo().serverTime = XMLHelper.get(result, "icustomerClaimTime");
            }
        };
        sendTask(task);
    }

    /**
     * Carries a SAVE or RESET type to the main thread. run only posts a message with what set to 1
     * and the type in obj.
     */
    class ThreadSave implements Runnable {

        private int type = 0;

        public ThreadSave(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            Message message = Message.obtain();
            message.obj = type;
            message.what = 1;
            handler.sendMessage(message);
        }

    }

    /**
     * Created with the no-argument Handler constructor while the activity is constructed, so it
     * runs on the main thread's looper and may touch views. Every message runs setRepairTotalF
     * with the stored negotiated total. A what of 1 then rebinds the groups so the new fees show.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            int type = Integer.parseInt(String.valueOf(msg.obj));
            setRepairTotalF(getLossCarInfo().sumRepairFeeF, type);

            switch (msg.what) {
                case 1:
                    System.out.println("----结束-----");
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
