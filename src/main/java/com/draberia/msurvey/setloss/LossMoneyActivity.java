/*
 * Edits one property-loss assessment record: header fields, a license plate, and a list of item
 * rows inflated into the loss_info layout. The record is a SetLossPropInfo held in money. onResume
 * rebuilds the screen from it via refrashShowInfo, and onPause writes the widgets back via
 * saveMoneyInfo, so values survive leaving the screen. TextWatchers on each row keep three derived
 * values current: quantity × unit price gives the reported amount, (reported − deduction) ×
 * ratio/100 gives the row loss, and the row losses add up to the total. Submitting runs check(),
 * asks for confirmation, requests an album id, then sends the record and calls lossSubmit. Which
 * toolbar items appear, and whether fields are editable, depends on MSurvey.state, mGroup,
 * Config.CHECK_LOSS and the "first" intent extra.
 */
package com.draberia.msurvey.setloss;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.PicCollectLossActivity;
import com.draberia.msurvey.PicCollectTabActivity;
import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.CheckCarInfo;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.CheckPropInfo;
import com.draberia.msurvey.data.Config;
import com.draberia.msurvey.data.Dic;
import com.draberia.msurvey.data.PrintData;
import com.draberia.msurvey.data.SetLossPropInfo;
import com.draberia.msurvey.data.SetLossPropItemInfo;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.util.UIHelper;
import com.draberia.msurvey.util.Util;
import com.draberia.msurvey.util.XMLHelper;
import com.draberia.msurvey.widget.ToolBarItem;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class LossMoneyActivity extends BaseActivity {
    /**
     * Holds the free-text plate field; only the mGroup 3 path of the category listener shows it.
     */
    LinearLayout lossmoney_number_linearlayou;
    /**
     * Holds the plate spinner, used when mGroup is 2 or Config.CHECK_LOSS is set; it is shown in
     * turn with the text layout above.
     */
    LinearLayout lossmoney_number_linearlayou_1;
    private Button mAddInfo;

    LinearLayout linear_claim;//是否索赔的布局

    Spinner lossmoney_reply;
    EditText lossmoney_number;
    EditText lossmoney_lossmoney_sum;
    Spinner lossmoney_categary;
    EditText lossmoney_smoney;
    EditText lossmoney_process;
    EditText lossmoney_situation;
    EditText lossmoney_idea;
    EditText lossmoney_show;
    Spinner lossmoney_fast;
    Spinner lossmoney_claim;
    TextView textView_Fast;

    /**
     * This field and the row widget fields below are reassigned whenever a row is added, restored
     * or saved, so they point at the last row touched and never stay bound to one row; per-row
     * work looks widgets up inside each row view instead.
     */
    private EditText propfeeId;
    EditText lossmoney_name;
    EditText lossmoney_unit;
    EditText lossmoney_num;
    EditText lossmoney_unitprince;
    EditText lossmoney_lossmoney;
    EditText lossmoney_loss;
    EditText lossmoney_kouloss;
    EditText lossmoney_sumloss;
    EditText lossmoney_canloss;
    Spinner lossmoney_ynloss;
    Spinner lossmoney_kind;
    Spinner lossmoney_money;
    /**
     * The record being edited. onCreate loads it from getLossPropInfo(), and findView may swap in
     * the audit copy for mGroup 3 with first == 1.
     */
    SetLossPropInfo money;
    // A 车车牌号
    // S 外车车牌号
    Spinner lossmoney_number_1;

    /**
     * Plate chosen in the spinner; saveInsuredMoneyInfo copies it into money.lossmoney_number for
     * mGroup 2, or for state 1 with CHECK_LOSS.
     */
    String number_Info = "";
    ToolBarItem item_store;

    ToolBarItem item_change;
    private ToolBarItem mButtonTakePic;
    ToolBarItem item_submit;
    private CheckPropInfo mCheckProp;

    /**
     * Static, so the values outlive this activity instance. carType is the category spinner
     * position last seen by the spinner path of the listener, and stays -1 until that path runs;
     * check() treats -1 and 2 as "no plate required". carPosition is the plate index that
     * refrashShowInfo restores.
     */
    static int carType = -1;
    static int carPosition = -1;

    long money_loss = -1;

    /**
     * Category spinner listener that switches which plate input is visible and, on the spinner
     * path, loads the plate list that matches the category.
     */
    private android.widget.AdapterView.OnItemSelectedListener listener = new android.widget.AdapterView.OnItemSelectedListener() {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // In mGroup 3 the plate is typed by hand, and the text row is hidden when category
            // position 2 is chosen.
            if (mGroup == 3) {
                lossmoney_number_linearlayou_1.setVisibility(View.GONE);
                lossmoney_number_linearlayou.setVisibility(View.VISIBLE);
                if (position == 2) {
                    lossmoney_number_linearlayou.setVisibility(View.GONE);
                } else {
                    lossmoney_number_linearlayou.setVisibility(View.VISIBLE);
                }

            } else if (mGroup == 2 || Config.CHECK_LOSS) {
                lossmoney_number_linearlayou.setVisibility(View.GONE);
                lossmoney_number_linearlayou_1.setVisibility(View.VISIBLE);

                carType = position;
                if (position == 0) {
                    lossmoney_number_1.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item,
                            mainCarLicense()));
                    lossmoney_number_1.setOnItemSelectedListener(listener_Item);
                } else if (position == 1) {
                    lossmoney_number_1.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item,
                            smainCarLicense()));
                    lossmoney_number_1.setOnItemSelectedListener(listener_Item);
                } else if (position == 2) {
                    lossmoney_number_linearlayou_1.setVisibility(View.GONE);
                }
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }

    };

    /**
     * Plate spinner listener. It turns the selected index into number_Info and carPosition,
     * reading from whichever list carType says is loaded.
     */
    private android.widget.AdapterView.OnItemSelectedListener listener_Item = new android.widget.AdapterView.OnItemSelectedListener() {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (carType == 0) {
                // mainCarLicense always returns one element, so position is 0 here and number_Info
                // is that entry, which can be "".
                carPosition = position;
                number_Info = mainCarLicense()[position];
            } else if (carType == 1) {
                carPosition = position;
                // The list is rebuilt from the check info on every smainCarLicense call. If the
                // saved money.lossmoney_number appears in it, that index (the last match) replaces
                // position. Example: the list is [P1, P2], the saved plate is P2 and the user
                // picks 0: carPosition becomes 1 and number_Info becomes P2.
                for (int i = 0; i < smainCarLicense().length; i++) {
                    if (smainCarLicense()[i].equals(money.lossmoney_number)) {
                        carPosition = i;
                    }
                }
                number_Info = smainCarLicense()[carPosition];
            }
            // setSelection is called only when the spinner is not already at carPosition, so no
            // selection is repeated when they match.
            if (lossmoney_number_1.getSelectedItemPosition() != carPosition)
            lossmoney_number_1.setSelection(carPosition);
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }

    };
    /*
     * assessment-主车车牌号option
     */
    private String[] mainCarLicense() {
        // Starts with a single empty entry, so the spinner always has one item. If no car has
        // lossItemType "050", number_Info ends up "", and check() then rejects the record with the
        // empty-plate toast.
        String[] ret = {""};
        for (int i = 0; i < getGlobalCheckInfo().checkCarList.size(); i++) {
            CheckCarInfo car = getGlobalCheckInfo().checkCarList.get(i);
            // Only the first car whose lossItemType is "050" is taken, and the loop stops there.
            if ("050".equals(car.lossItemType)) {
                ret = new String[]{car.licenseNo};
                break;
            }
        }
        return ret;
    }

    /*
     * assessment-外车车牌号option
     */
    private String[] smainCarLicense() {
        // Collects every car whose lossItemType is not "050", in list order; the result is empty
        // when there are none.
        List<String> licenseList = new ArrayList<String>();
        for (int i = 0; i < getGlobalCheckInfo().checkCarList.size(); i++) {
            CheckCarInfo car = getGlobalCheckInfo().checkCarList.get(i);
            if (!"050".equals(car.lossItemType)) {
                licenseList.add(car.licenseNo);
            }
        }

        String[] licenses = new String[licenseList.size()];
        licenseList.toArray(licenses);

        return licenses;
    }

    /**
     * Submit button handler. It runs check() (which also saves), recomputes the total, sets
     * operationTaskId from mGroup, and then asks for confirmation. For groups other than 2 and 3
     * the task id is left as it was.
     */
    private View.OnClickListener onSubmit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (check()) {
                data_Sum();
                // clearTask() runs after the total is recomputed and before the task id is set.
                clearTask();
                if (mGroup == 3) {

                    money.operationTaskId = "04";
                } else if (mGroup == 2) {
                    money.operationTaskId = "01";
                }
                defineSubmit();

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // money is loaded before findView because findView can replace it, and because the claim
        // listener set there reads money.abandonTime.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lossmoney);
        setTitle(R.string.lossmoney_title);

        money = getLossPropInfo();
        findView();
        // Must follow findView, which assigns mAddInfo.
        setListener();
    }

    @SuppressWarnings("unchecked")
    private void findView() {

        lossmoney_number_linearlayou = (LinearLayout) findViewById(R.id.lossmoney_number_linearlayou);
        lossmoney_number_linearlayou_1 = (LinearLayout) findViewById(R.id.lossmoney_number_linearlayou_1);
        mAddInfo = (Button) findViewById(R.id.loss_moneyinfo_add);

        lossmoney_reply = (Spinner) findViewById(R.id.lossmoney_reply);
        // Each Dic-backed spinner shows Dic.x.getTextArray(). Positions are converted back to
        // codes with getCodeByPos when saving, and codes to positions with getPosByCode when
        // restoring, so the adapter order must match the Dic order.
        lossmoney_reply.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, Dic.reply
                .getTextArray()));

        lossmoney_number = (EditText) findViewById(R.id.lossmoney_number);

        lossmoney_lossmoney_sum = (EditText) findViewById(R.id.lossmoney_lossmoney_sum);
        // The total is computed only (by data_Sum) and is not focusable, so the user cannot type
        // into it.
        lossmoney_lossmoney_sum.setHint("总损失金额");
        lossmoney_lossmoney_sum.setFocusable(false);
        lossmoney_lossmoney_sum.setBackgroundResource(R.drawable.bg_infogroup);

        lossmoney_categary = (Spinner) findViewById(R.id.lossmoney_categary);
        lossmoney_categary.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, Dic.categary
                .getTextArray()));
        lossmoney_categary.setOnItemSelectedListener(listener);

        lossmoney_smoney = (EditText) findViewById(R.id.lossmoney_smoney);
        // 判定损失金额为最大值显示的字样
        check_Num(lossmoney_smoney);

        lossmoney_process = (EditText) findViewById(R.id.lossmoney_process);
        lossmoney_idea = (EditText) findViewById(R.id.lossmoney_idea);
        lossmoney_show = (EditText) findViewById(R.id.lossmoney_show);
        lossmoney_situation = (EditText) findViewById(R.id.lossmoney_situation);
        lossmoney_number_1 = (Spinner) findViewById(R.id.lossmoney_number_1);

        lossmoney_fast = (Spinner) findViewById(R.id.lossmoney_fast);
        lossmoney_fast.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, Dic.yesNo
                .getTextArray()));
        textView_Fast = (TextView) findViewById(R.id.lossmoney_fast_text);

        linear_claim = (LinearLayout)findViewById(R.id.lin_shifousuopei);
        lossmoney_claim =(Spinner)findViewById(R.id.lossmoney_shifousuopei);
        // Choosing claim position 1 while the record has no abandonTime asks the server for its
        // current time; the reply arrives in onAbandonTime. Once a time is stored, later
        // selections send no new request.
        lossmoney_claim.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //當選[是]效果
                if (1 == position && (money.abandonTime == null || money.abandonTime.length()== 0)) {
                    // 取服务器端的当前时间
                    getAbandonTime();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        lossmoney_claim.setAdapter(new ArrayAdapter(this, R.layout.simple_spinner_item, Dic.isAbandon
                .getTextArray()));

        // With CHECK_LOSS the fast-case and claim inputs are hidden, and saveInsuredMoneyInfo then
        // stores lossmoney_fast as "1" and skips the claim code.
        if (Config.CHECK_LOSS) {
            lossmoney_fast.setVisibility(View.GONE);
            textView_Fast.setVisibility(View.GONE);

            linear_claim.setVisibility(View.GONE);
            lossmoney_claim.setVisibility(View.GONE);
        }

        // The "first" extra defaults to 0 when it is missing; only the value 1 selects the
        // read-only audit layout for mGroup 3.
        int first = 0;
        if (getIntent() != null) {
            first = getIntent().getIntExtra("first", 0);
        }
        clearToolBar();
        // In state 1 the toolbar depends on mGroup: group 2 gets submit, store and message info;
        // group 3 gets either the audit set or submit plus message info. In state 3 only the
        // add-row button is hidden, and nothing is added here.
        if (((MSurvey) getApplication()).state == 1) {
            if (mGroup == 2) {
                item_submit = new ToolBarItem(getApplicationContext(), R.string.submit);
                // 添加提交按钮
                addToolBarItem(item_submit);
                item_submit.setOnClickListener(onSubmit);
                // 添加保存按钮
                addToolBarItem(R.id.btn_store, R.string.store);
                // 添加用户信息
                addToolBarItem(R.id.btn_input_message, R.string.message_info);

            } else if (mGroup == 3) {
                if (first == 1) {
                    // The audit path edits the record from getAuditProp() instead of the one
                    // loaded in onCreate, and rows cannot be added.
                    money = ((MSurvey) getApplication()).getAuditProp();
                    mAddInfo.setVisibility(View.GONE);
                    // 事故处理单
                    addToolBarItem(R.id.btn_print, "事故处理单");
                    // 单证收集
                    addToolBarItem(R.id.btn_clect_danzheng, "单证收集");

                    // 修改
                    if (((MSurvey) getApplication()).dataType.equals("01")) {
                        addToolBarItem(R.id.btn_input_message, R.string.message_info);
                    } else {
                        addToolBarItem(R.id.btn_modify_setloss, "修改定损");
                    }

                } else {
                    item_submit = new ToolBarItem(getApplicationContext(), R.string.submit);
                    // 添加提交按钮
                    addToolBarItem(item_submit);
                    addToolBarItem(R.id.btn_input_message, R.string.message_info);
                    item_submit.setOnClickListener(onSubmit);
                }

            }
        } else if (((MSurvey) getApplication()).state == 3) {
            mAddInfo.setVisibility(View.GONE);
        }

        // CHECK_LOSS outside mGroup 3 adds a photo button that opens PicCollectLossActivity with
        // the extras from putExtra. It also adds a confirm button, except in state 3.
        if (Config.CHECK_LOSS && mGroup != 3) {
            if (((MSurvey) getApplication()).state != 3) {
                addToolBarItem(R.id.btn_ok, "确定");
            }
            mButtonTakePic = new ToolBarItem(this, "拍照");
            addToolBarItem(mButtonTakePic);
            mButtonTakePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(LossMoneyActivity.this, PicCollectLossActivity.class);
                    putExtra(intent);
                    startActivity(intent);
                }
            });
        }

        // && binds tighter than ||, so a back item appears when mGroup is not 1, or when mGroup is
        // 1 with CHECK_LOSS off in state 1, or in state 3. Example: mGroup 1 with CHECK_LOSS on in
        // state 1 gets no back item, which matches onBackPressed blocking back in that case.
        if (mGroup != 1 || (!Config.CHECK_LOSS && mGroup == 1)
                && ((MSurvey) getApplication()).state == 1 || ((MSurvey) getApplication()).state == 3) {
            addBackToolBarItem();
        }
    }

    /**
     * Toolbar clicks. Every click, including unmatched ids, is still passed to
     * BaseActivity.onClick after the switch.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_store:
                // The total is recomputed first so that the saved lossmoney_lossmoney_sum matches
                // the rows.
                data_Sum();
                saveMoneyInfo();
                break;
            case R.id.btn_modify_setloss:
                // 修改定损
                ((MSurvey) getApplication()).setOperationTaskFlag("0");
                ((MSurvey) getApplication()).setPrinterCheckFlag("1");
                startActivity(PrinterTabActivity.class);

                break;
            case R.id.btn_clect_danzheng:
                startActivity(PicCollectTabActivity.class, 0);
                break;
            case R.id.btn_print:
                // While the operation task flag is "0" the accident form is blocked with a toast.
                if ("0".equals(((MSurvey) getApplication()).getOperationTaskFlag())) {
                    showToast("请先提交任务，通过后才能点击事故处理单", Toast.LENGTH_SHORT);
                } else {
                    startActivity(PrinterActivity.class);
                }
                break;
            case R.id.btn_ok: {
                // The confirm button follows the same validate, total and clearTask steps as
                // submit, but saves locally and closes the screen instead of sending anything.
                if (check()) {
                    data_Sum();
                    clearTask();
                    saveMoneyInfo();
                    if (Config.CHECK_LOSS) {
                        money.id_Info = 1;
                    }
                    finish();
                }
            }
            break;
            case R.id.bt_back:
                // Back resets id_Info to 0; the confirm path sets it to 1 under CHECK_LOSS.
                money.id_Info = 0;
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    /**
     * Confirmation dialog. Only the positive button continues, by starting the network chain in
     * lossAlbumId; the negative button just dismisses.
     */
    private void defineSubmit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(android.R.string.dialog_alert_title);
        builder.setMessage("确定要提交此任务？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                lossAlbumId();
            }
        });
        builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 点击取消按钮
                dialog.dismiss();

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void setListener() {
        // The add-row button inflates a lossmoney_item row, wires its watchers and delete button,
        // fills defaults, and appends it to loss_info.
        mAddInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout mLayout_addInfo = (LinearLayout) findViewById(R.id.loss_info);
                View mInfo = View.inflate(LossMoneyActivity.this, R.layout.lossmoney_item, null);

                propfeeId = (EditText) mInfo.findViewById(R.id.lossmoney_id);
                lossmoney_name = (EditText) mInfo.findViewById(R.id.lossmoney_name);
                lossmoney_lossmoney = (EditText) mInfo.findViewById(R.id.lossmoney_lossmoney);
                lossmoney_lossmoney.setHint("损失金额");
                // The row loss amount is derived by data_sumDefLoss, so it is made read-only.
                lossmoney_lossmoney.setFocusable(false);
                lossmoney_lossmoney.setBackgroundResource(R.drawable.bg_infogroup);
                check_Num(lossmoney_lossmoney);
                lossmoney_num = (EditText) mInfo.findViewById(R.id.lossmoney_num);
                // Quantity and unit price feed watcher (data_Loss). The ratio, reported amount and
                // deduction feed watcher_1 (row loss and total).
                lossmoney_num.addTextChangedListener(watcher);
                check_Count(lossmoney_num);
                lossmoney_unit = (EditText) mInfo.findViewById(R.id.lossmoney_unit);
                lossmoney_unitprince = (EditText) mInfo.findViewById(R.id.lossmoney_unitprince);
                lossmoney_unitprince.addTextChangedListener(watcher);
                check_Num(lossmoney_unitprince);
                lossmoney_loss = (EditText) mInfo.findViewById(R.id.lossmoney_loss);
                lossmoney_loss.addTextChangedListener(watcher_1);
                check_Num(lossmoney_loss);
                lossmoney_sumloss = (EditText) mInfo.findViewById(R.id.lossmoney_sumloss);
                check_Num(lossmoney_sumloss);
                lossmoney_sumloss.addTextChangedListener(watcher_1);
                lossmoney_kouloss = (EditText) mInfo.findViewById(R.id.lossmoney_kouloss);
                check_Num(lossmoney_kouloss);
                lossmoney_kouloss.addTextChangedListener(watcher_1);
                lossmoney_canloss = (EditText) mInfo.findViewById(R.id.lossmoney_canloss);
                check_Num(lossmoney_canloss);
                lossmoney_ynloss = (Spinner) mInfo.findViewById(R.id.lossmoney_ynloss);
                lossmoney_ynloss.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, Dic.noYes
                        .getTextArray()));

                checkLossmoney_ynloss(lossmoney_ynloss);

                lossmoney_kind = (Spinner) mInfo.findViewById(R.id.lossmoney_kind);
                lossmoney_kind.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item,
                        Dic.lossSpeciesCode.getTextArray()));
                lossmoney_money = (Spinner) mInfo.findViewById(R.id.lossmoney_money);
                lossmoney_money.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, Dic.money
                        .getTextArray()));
                // Watchers are attached before these defaults are set, so each setText already
                // runs the recalculation. The row is only added to loss_info at the end, so these
                // passes do not include the new row.
                lossmoney_num.setText("1");
                lossmoney_unitprince.setText("0.0");
                lossmoney_sumloss.setText("0.0");
                lossmoney_kouloss.setText("0.0");
                lossmoney_loss.setText("0");
                lossmoney_lossmoney.setText("0.0");
                View deleteBtn = mInfo.findViewById(R.id.loss_moneyinfo_delate);
                // The tag holds the row view so mInfoDelateListener knows which view to remove.
                deleteBtn.setOnClickListener(mInfoDelateListener);
                deleteBtn.setTag(mInfo);
                mLayout_addInfo.addView(mInfo);

            }
        });
    }

    /**
     * 扣减金额为空时补为0.0
     */
    public void refreshKouLoss() {
        // watcher_1 calls this after every change. Refilling an empty deduction with "0.0" fires
        // watcher_1 again; on that second pass the field is no longer empty, so the repeat stops.
        // Clearing the field therefore shows "0.0" at once.
        LinearLayout mLayout_addInfo = (LinearLayout) findViewById(R.id.loss_info);
        for (int i = 0; i < mLayout_addInfo.getChildCount(); i++) {
            EditText lossmoney_kouloss_1 = (EditText) mLayout_addInfo.getChildAt(i).findViewById(R.id.lossmoney_kouloss);
            if ("".equals(lossmoney_kouloss_1.getText().toString())) {
                lossmoney_kouloss_1.setText("0.0");
            }
        }
    }

    /*
     * 数量*单价=定损金额的数据验证
     */
    public void refreshUnitprinceAndNum() {
        // For each row with a numeric reported amount and non-empty quantity and unit price, it
        // compares quantity × unit price with the reported amount using exact Double equality. On
        // a mismatch it clears both inputs. Example: 2 × 3.5 against 7.0 keeps them; against 8
        // both are cleared.
        Double j = Double.valueOf(0);
        LinearLayout mLayout_addInfo = (LinearLayout) findViewById(R.id.loss_info);
        for (int i = 0; i < mLayout_addInfo.getChildCount(); i++) {
            View peopleInfoView = mLayout_addInfo.getChildAt(i);
            EditText lossmoney_sumloss_1 = (EditText) peopleInfoView.findViewById(R.id.lossmoney_sumloss);
            EditText lossmoney_num_1 = (EditText) peopleInfoView.findViewById(R.id.lossmoney_num);
            EditText lossmoney_unitprince_1 = (EditText) peopleInfoView.findViewById(R.id.lossmoney_unitprince);
            if (!isNumericEx(lossmoney_sumloss_1.getText().toString())
                    || "".equals(lossmoney_num_1.getText().toString().trim())
                    || "".equals(lossmoney_unitprince_1.getText().toString().trim())) {

            } else {
                j = Double.valueOf(lossmoney_num_1.getText().toString())
                        * Double.valueOf(lossmoney_unitprince_1.getText().toString());
                String trim = lossmoney_sumloss_1.getText().toString().trim();
                if (!j.equals(Double.parseDouble(trim))) {
                    lossmoney_num_1.setText("");
                    lossmoney_unitprince_1.setText("");
                }
            }
        }
    }

    /*
     * 数量*单价=定损金额
     */
    private TextWatcher watcher = new TextWatcher() {
        // Runs data_Loss after quantity or unit price changes.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable editable) {
            data_Loss();
        }
    };

    /*
     * 预估公式 （定损金额-核定残值金额） X 核定损失计算结果=预估损失结果
     */
    private TextWatcher watcher_1 = new TextWatcher() {
        // Recomputes row losses first, then the total, then refills empty deductions, so the total
        // always reads row values that are already updated.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable editable) {
            data_sumDefLoss();
            data_Sum();
            refreshKouLoss();
        }
    };

    /**
     * Recomputes every row, not only the edited one. A row's reported amount is overwritten only
     * when both quantity and unit price are numeric and greater than 0. With the default price
     * 0.0, a hand-typed reported amount is left alone.
     */
    public void data_Loss() {
        Double j = Double.valueOf(0);
        LinearLayout mLayout_addInfo = (LinearLayout) findViewById(R.id.loss_info);
        for (int i = 0; i < mLayout_addInfo.getChildCount(); i++) {
            View peopleInfoView = mLayout_addInfo.getChildAt(i);
            EditText lossmoney_num = (EditText) peopleInfoView.findViewById(R.id.lossmoney_num);
            EditText lossmoney_unitprince = (EditText) peopleInfoView.findViewById(R.id.lossmoney_unitprince);
            EditText lossmoney_sumloss = (EditText) peopleInfoView.findViewById(R.id.lossmoney_sumloss);
            EditText lossmoney_kouloss = (EditText) peopleInfoView.findViewById(R.id.lossmoney_kouloss);
            if (!isNumericEx(lossmoney_unitprince.getText().toString())
                    || !isNumericEx(lossmoney_num.getText().toString())
                    || !(Double.valueOf(lossmoney_num.getText().toString()) > 0.0)
                    || !(Double.valueOf(lossmoney_unitprince.getText().toString()) > 0.0)) {

            } else {
                j = Double.valueOf(lossmoney_num.getText().toString())
                        * Double.valueOf(lossmoney_unitprince.getText().toString());
                // Example: quantity 2 and price 150.5 write "301.0". Double's string form switches
                // to exponent notation at 10^7, so 12000000.0 becomes "1.2E7". This setText fires
                // watcher_1 on the reported amount field, which recomputes the row loss and the
                // total.
                lossmoney_sumloss.setText("" + j);
                if (!isNumericEx(lossmoney_kouloss.getText().toString())) {
                    data_sumDefLoss();
                }
            }
        }
    }

    /**
     * (定损金额-扣减金额) X 损失比例=损失金额
     */
    public void data_sumDefLoss() {
        // Rows with a non-numeric deduction, reported amount or ratio are skipped. The row loss
        // field has no watcher, so writing it triggers no further recalculation.
        Double j = Double.valueOf(0);
        LinearLayout mLayout_addInfo = (LinearLayout) findViewById(R.id.loss_info);
        for (int i = 0; i < mLayout_addInfo.getChildCount(); i++) {
            View peopleInfoView = mLayout_addInfo.getChildAt(i);
            EditText lossmoney_sumloss = (EditText) peopleInfoView.findViewById(R.id.lossmoney_sumloss);
            EditText lossmoney_kouloss = (EditText) peopleInfoView.findViewById(R.id.lossmoney_kouloss);
            EditText lossmoney_loss = (EditText) peopleInfoView.findViewById(R.id.lossmoney_loss);
            EditText lossmoney_lossmoney = (EditText) peopleInfoView.findViewById(R.id.lossmoney_lossmoney);
            if (!isNumericEx(lossmoney_kouloss.getText().toString())
                    || !isNumericEx(lossmoney_sumloss.getText().toString())
                    || !isNumericEx(lossmoney_kouloss.getText().toString())
                    || !isNumericEx(lossmoney_loss.getText().toString())) {
            } else {
                if (lossmoney_sumloss.getText().toString().length() == 0
                        && lossmoney_kouloss.getText().toString().length() == 0
                        && lossmoney_loss.getText().toString().length() == 0) {

                } else {
                    // The ratio is a percentage. Example: reported 1000, deduction 200, ratio 80
                    // gives (1000 − 200) × 0.8 = 640.0, which is passed through Util.forShort
                    // before being shown.
                    j = Double.valueOf(lossmoney_sumloss.getText().toString())
                            - Double.valueOf(lossmoney_kouloss.getText().toString());
                    j = j * (Double.valueOf(lossmoney_loss.getText().toString()) / 100);
                    j = Util.forShort(j);
                    lossmoney_lossmoney.setText("" + j);
                }
            }
        }
    }

    /*
     * 预估金额总和
     */
    public void data_Sum() {
        // Adds up each row's numeric loss amount and skips the rest. With no rows the total is
        // written as "0.0", which check() rejects.
        Double j = Double.valueOf(0);
        LinearLayout mLayout_addInfo = (LinearLayout) findViewById(R.id.loss_info);
        for (int i = 0; i < mLayout_addInfo.getChildCount(); i++) {
            lossmoney_lossmoney_sum.setText("0.0");
            EditText lossmoney_unit = (EditText) mLayout_addInfo.getChildAt(i).findViewById(R.id.lossmoney_lossmoney);
            if (!isNumericEx(lossmoney_unit.getText().toString())) {
            } else {
                j += Double.valueOf(lossmoney_unit.getText().toString());
                String info = lossmoney_unit.getText().toString();
                System.out.println(info);
            }
        }

        lossmoney_lossmoney_sum.setText("" + j);
    }

    /*
     * 保存财产损失基本信息
     */
    private void saveInsuredMoneyInfo() {
        // Copies the header widgets into money, turning spinner positions into Dic codes.
        SetLossPropInfo money = this.money;
        money.lossmoney_reply = Dic.reply.getCodeByPos(lossmoney_reply.getSelectedItemPosition());
        money.lossmoney_categary = Dic.categary.getCodeByPos(lossmoney_categary.getSelectedItemPosition());
        money.lossmoney_situation = lossmoney_situation.getText().toString();
        money.lossmoney_lossmoney_sum = lossmoney_lossmoney_sum.getText().toString();
        money.lossmoney_smoney = lossmoney_smoney.getText().toString();
        money.lossmoney_process = lossmoney_process.getText().toString();
        money.lossmoney_idea = lossmoney_idea.getText().toString();
        money.lossmoney_show = lossmoney_show.getText().toString();
        if (Config.CHECK_LOSS) {
            money.lossmoney_fast = "1";
        } else {
            money.lossmoney_fast = Dic.yesNo.getCodeByPos(lossmoney_fast.getSelectedItemPosition());
            money.lossmoney_claim = Dic.isAbandon.getCodeByPos(lossmoney_claim.getSelectedItemPosition());
        }
        // The plate comes from the text field in mGroup 3, and from the spinner choice
        // (number_Info) in mGroup 2 or in state 1 with CHECK_LOSS. Otherwise the stored plate is
        // left unchanged.
        if (mGroup == 3) {
            money.lossmoney_number = lossmoney_number.getText().toString();
        } else if (mGroup == 2 || (((MSurvey) getApplication()).state == 1 && Config.CHECK_LOSS)) {
            money.lossmoney_number = number_Info;
        }
    }

    /**
     * Rebuilds money.lossPropItemInfos from scratch, in on-screen row order, so deleted rows drop
     * out and _id is the row index.
     */
    private void saveMoneyInfo() {
        saveInsuredMoneyInfo();
        // 将各明细行保存到money.lossPropItemInfos
        money.lossPropItemInfos.clear();
        LinearLayout mLayout_addInfo = (LinearLayout) findViewById(R.id.loss_info);
        for (int i = 0; i < mLayout_addInfo.getChildCount(); i++) {
            View peopleInfoView = mLayout_addInfo.getChildAt(i);
            SetLossPropItemInfo money_Item = new SetLossPropItemInfo();
            money_Item._id = i;
            propfeeId = (EditText) peopleInfoView.findViewById(R.id.lossmoney_id);
            money_Item.propfeeId = propfeeId.getText().toString().trim();

            lossmoney_kind = (Spinner) peopleInfoView.findViewById(R.id.lossmoney_kind);
            money_Item.lossSpeciesCode = Dic.lossSpeciesCode.getCodeByPos(lossmoney_kind.getSelectedItemPosition());
            // The species name is looked up from the code, so both are stored together.
            money_Item.lossSpeciesName = Dic.lossSpeciesCode.get(money_Item.lossSpeciesCode);

            lossmoney_name = (EditText) peopleInfoView.findViewById(R.id.lossmoney_name);
            money_Item.lossmoney_name = lossmoney_name.getText().toString();
            lossmoney_unitprince = (EditText) peopleInfoView.findViewById(R.id.lossmoney_unitprince);
            money_Item.lossmoney_unitprince = lossmoney_unitprince.getText().toString();
            lossmoney_num = (EditText) peopleInfoView.findViewById(R.id.lossmoney_num);
            money_Item.lossmoney_num = lossmoney_num.getText().toString();
            lossmoney_unit = (EditText) peopleInfoView.findViewById(R.id.lossmoney_unit);
            money_Item.lossmoney_unit = lossmoney_unit.getText().toString();
            lossmoney_money = (Spinner) peopleInfoView.findViewById(R.id.lossmoney_money);
            String moneyCode = Dic.money.getCodeByPos(lossmoney_money.getSelectedItemPosition());
            // The currency stores its display text in lossmoney_money and its code in
            // lossmoney_money_num; refrashShowInfo restores the selection from the code.
            money_Item.lossmoney_money = Dic.money.get(moneyCode);
            money_Item.lossmoney_money_num = moneyCode;

            lossmoney_kouloss = (EditText) peopleInfoView.findViewById(R.id.lossmoney_kouloss);
            money_Item.lossmoney_kouloss = lossmoney_kouloss.getText().toString();
            lossmoney_loss = (EditText) peopleInfoView.findViewById(R.id.lossmoney_loss);
            money_Item.lossmoney_loss = lossmoney_loss.getText().toString();
            lossmoney_ynloss = (Spinner) peopleInfoView.findViewById(R.id.lossmoney_ynloss);
            money_Item.lossmoney_ynloss = Dic.noYes.getCodeByPos(lossmoney_ynloss.getSelectedItemPosition());
            lossmoney_canloss = (EditText) peopleInfoView.findViewById(R.id.lossmoney_canloss);
            money_Item.lossmoney_canloss = lossmoney_canloss.getText().toString();
            lossmoney_lossmoney = (EditText) peopleInfoView.findViewById(R.id.lossmoney_lossmoney);
            money_Item.lossmoney_lossmoney = lossmoney_lossmoney.getText().toString();
            lossmoney_sumloss = (EditText) peopleInfoView.findViewById(R.id.lossmoney_sumloss);
            money_Item.lossmoney_sumloss = lossmoney_sumloss.getText().toString();
            money.lossPropItemInfos.add(money_Item);
            // Under CHECK_LOSS each row assigns the prop's lossCost in turn, so after the loop it
            // holds the last row's loss amount.
            if (Config.CHECK_LOSS) {
                mCheckProp = this.getGlobalCheckInfo().getProp(Config.CARPOPID);
                mCheckProp.lossCost = money_Item.lossmoney_lossmoney;
            }
        }
    }

    @Override
    protected void onPause() {
        // Saving before super.onPause keeps money up to date whenever the screen is left; onResume
        // rebuilds from it.
        saveMoneyInfo();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Rebuilds every widget and row from money each time the screen returns.
        refrashShowInfo();
        super.onResume();
    }

    @SuppressWarnings("unchecked")
    private void refrashShowInfo() {
        SetLossPropInfo info = money;
        lossmoney_reply.setSelection(Dic.reply.getPosByCode(info.lossmoney_reply));

        // mGroup 3 shows the plate from the print data in the text field. mGroup 2 shows the
        // spinner at the static carPosition, which keeps its value across instances.
        if (mGroup == 3) {
            lossmoney_number.setVisibility(View.VISIBLE);
            lossmoney_number_1.setVisibility(View.GONE);
            PrintData data = ((MSurvey) getApplication()).getPrintData();
            lossmoney_number.setText(data.licenseNo);
        } else if (mGroup == 2) {
            lossmoney_number.setVisibility(View.GONE);
            lossmoney_number_1.setVisibility(View.VISIBLE);
            if (carType == 0) {
                lossmoney_number_1.setSelection(carPosition);
            } else if (carType == 1) {
                lossmoney_number_1.setSelection(carPosition);
            }
        }
        lossmoney_lossmoney_sum.setText(info.lossmoney_lossmoney_sum);

        lossmoney_categary.setSelection(Dic.categary.getPosByCode(info.lossmoney_categary));
        lossmoney_smoney.setText(info.lossmoney_smoney);
        lossmoney_process.setText(info.lossmoney_process);
        lossmoney_situation.setText(info.lossmoney_situation);
        lossmoney_idea.setText(info.lossmoney_idea);
        lossmoney_show.setText(info.lossmoney_show);

        lossmoney_fast.setSelection(Dic.yesNo.getPosByCode(info.lossmoney_fast));

        lossmoney_claim.setSelection(Dic.isAbandon.getPosByCode(info.lossmoney_claim));
        // When isAbandonType is "1" the claim spinner is locked.
        if("1".equals(info.isAbandonType)){
            this.setUnEditable(lossmoney_claim);
        }

        LinearLayout mLayout_addInfo = (LinearLayout) findViewById(R.id.loss_info);
        // Clears existing rows first so that repeated onResume calls do not duplicate them.
        mLayout_addInfo.removeAllViews();
        List<SetLossPropItemInfo> peopleRegistList = money.lossPropItemInfos;
        if (peopleRegistList.size() > 0) {
            for (int i = 0; i < peopleRegistList.size(); i++) {
                SetLossPropItemInfo peopleInfo = peopleRegistList.get(i);
                View view = View.inflate(this, R.layout.lossmoney_item, null);

                // Texts are restored before the watchers are attached (further down), so loading a
                // saved row does not trigger recalculation and the saved derived values are shown
                // as stored.
                propfeeId = (EditText) view.findViewById(R.id.lossmoney_id);
                propfeeId.setText(peopleInfo.propfeeId);
                lossmoney_name = (EditText) view.findViewById(R.id.lossmoney_name);
                lossmoney_name.setText(peopleInfo.lossmoney_name);
                lossmoney_num = (EditText) view.findViewById(R.id.lossmoney_num);
                lossmoney_num.setText(peopleInfo.lossmoney_num);
                lossmoney_unit = (EditText) view.findViewById(R.id.lossmoney_unit);
                lossmoney_unit.setText(peopleInfo.lossmoney_unit);
                lossmoney_unitprince = (EditText) view.findViewById(R.id.lossmoney_unitprince);
                lossmoney_unitprince.setText(peopleInfo.lossmoney_unitprince);
                lossmoney_loss = (EditText) view.findViewById(R.id.lossmoney_loss);
                lossmoney_loss.setText(peopleInfo.lossmoney_loss);
                lossmoney_kouloss = (EditText) view.findViewById(R.id.lossmoney_kouloss);
                lossmoney_kouloss.setText(peopleInfo.lossmoney_kouloss);
                lossmoney_lossmoney = (EditText) view.findViewById(R.id.lossmoney_lossmoney);
                lossmoney_lossmoney.setHint("损失金额");
                lossmoney_lossmoney.setFocusable(false);
                lossmoney_lossmoney.setBackgroundResource(R.drawable.bg_infogroup);
                check_Num(lossmoney_lossmoney);
                lossmoney_lossmoney.setText(peopleInfo.lossmoney_lossmoney);
                lossmoney_sumloss = (EditText) view.findViewById(R.id.lossmoney_sumloss);
                lossmoney_sumloss.setText(peopleInfo.lossmoney_sumloss);
                lossmoney_canloss = (EditText) view.findViewById(R.id.lossmoney_canloss);
                check_Num(lossmoney_canloss);
                lossmoney_canloss.setText(peopleInfo.lossmoney_canloss);
                lossmoney_ynloss = (Spinner) view.findViewById(R.id.lossmoney_ynloss);
                lossmoney_ynloss.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, Dic.noYes
                        .getTextArray()));
                // The saved choice is selected before checkLossmoney_ynloss registers the listener
                // that enables or disables the residual-value field.
                lossmoney_ynloss.setSelection(Dic.noYes.getPosByCode(peopleInfo.lossmoney_ynloss));
                checkLossmoney_ynloss(lossmoney_ynloss);
                lossmoney_kind = (Spinner) view.findViewById(R.id.lossmoney_kind);
                lossmoney_kind.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item,
                        Dic.lossSpeciesCode.getTextArray()));
                lossmoney_kind.setSelection(Dic.lossSpeciesCode.getPosByCode(peopleInfo.lossSpeciesCode));
                lossmoney_money = (Spinner) view.findViewById(R.id.lossmoney_money);
                lossmoney_money.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, Dic.money
                        .getTextArray()));
                lossmoney_money.setSelection(Dic.money.getPosByCode(peopleInfo.lossmoney_money_num));
                // Empty saved fields get the same defaults as a newly added row.
                if (lossmoney_num.getText().toString().length() == 0) {
                    lossmoney_num.setText("1");
                }

                if (lossmoney_unitprince.getText().toString().length() == 0) {
                    lossmoney_unitprince.setText("0.0");
                }
                if (lossmoney_sumloss.getText().toString().length() == 0) {
                    lossmoney_sumloss.setText("0.0");
                }
                if (lossmoney_kouloss.getText().toString().length() == 0) {
                    lossmoney_kouloss.setText("0.0");
                }
                if (lossmoney_loss.getText().toString().length() == 0) {
                    lossmoney_loss.setText("0");
                }
                if (lossmoney_lossmoney.getText().toString().length() == 0) {
                    lossmoney_lossmoney.setText("0.0");
                }
                check_Count(lossmoney_num);
                check_Num(lossmoney_unitprince);
                check_Num(lossmoney_loss);
                check_Num(lossmoney_sumloss);
                check_Num(lossmoney_kouloss);

                lossmoney_num.addTextChangedListener(watcher);
                lossmoney_unitprince.addTextChangedListener(watcher);
                lossmoney_loss.addTextChangedListener(watcher_1);
                lossmoney_sumloss.addTextChangedListener(watcher_1);
                lossmoney_kouloss.addTextChangedListener(watcher_1);

                mLayout_addInfo.addView(view);
                // 删除一行
                Button delateButton = (Button) view.findViewById(R.id.loss_moneyinfo_delate);
                delateButton.setTag(view);
                delateButton.setOnClickListener(mInfoDelateListener);
                int first = 0;
                if (getIntent() != null) {
                    first = getIntent().getIntExtra("first", 0);
                }
                // In state 3, or for the mGroup 3 audit view (first == 1) in state 1, rows are
                // locked and their delete buttons hidden.
                if (((MSurvey) getApplication()).state == 1) {
                    if (mGroup == 3 && first == 1) {
                        setUnEditable(mLayout_addInfo);
                        delateButton.setVisibility(View.GONE);
                    }
                } else if (((MSurvey) getApplication()).state == 3) {
                    setUnEditable(mLayout_addInfo);
                    delateButton.setVisibility(View.GONE);
                }
            }
        }

        // The same conditions then lock the rest of the screen through setUnEditable().
        if (((MSurvey) getApplication()).state == 1) {
            if (mGroup == 3) {
                int first = 0;
                if (getIntent() != null) {
                    first = getIntent().getIntExtra("first", 0);
                }
                if (first == 1) {
                    setUnEditable();
                }
            }
        } else if (((MSurvey) getApplication()).state == 3) {
            setUnEditable();
        }
    }

    /**
     * Removes the row stored in the button's tag and recomputes the total. money.lossPropItemInfos
     * changes only at the next saveMoneyInfo.
     */
    private View.OnClickListener mInfoDelateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View deleteView = (View) v.getTag();
            LinearLayout otherCars = (LinearLayout) findViewById(R.id.loss_info);
            otherCars.removeView(deleteView);
            data_Sum(); // 删除一行后，重新计算损失金额合计
        }
    };

    /*
     * 提交按钮验证
     */
    public boolean check() {
        // Saving first makes money.lossmoney_number current for the plate test below.
        saveMoneyInfo();
        // The total must be above 0, so a record with no rows or only zero losses is refused.
        if ((UIHelper.getDouble(lossmoney_lossmoney_sum.getText().toString()) <= 0) || lossmoney_lossmoney_sum == null
                || lossmoney_lossmoney_sum.getText() == null || lossmoney_lossmoney_sum.getText().length() == 0) {
            showToast("总损失金额必须大于0！", Toast.LENGTH_SHORT);
            return false;
        }

        // The plate is required unless carType is -1 or 2. When it is missing, the empty-plate
        // toast is shown and no row is examined.
        if (carType == -1 || carType == 2 || (money.lossmoney_number != null && money.lossmoney_number.length() != 0)) {
            LinearLayout mLayout_addInfo = (LinearLayout) findViewById(R.id.loss_info);
            for (int i = 0; i < mLayout_addInfo.getChildCount(); i++) {
                View peopleInfoView = mLayout_addInfo.getChildAt(i);
                EditText lossmoney_sumloss = (EditText) peopleInfoView.findViewById(R.id.lossmoney_sumloss);
                EditText lossmoney_loss = (EditText) peopleInfoView.findViewById(R.id.lossmoney_loss);
                EditText lossmoney_unit = (EditText) peopleInfoView.findViewById(R.id.lossmoney_lossmoney);
                EditText lossmoney_name = (EditText) peopleInfoView.findViewById(R.id.lossmoney_name);
                // editTextColor is applied to each row's name, reported amount and ratio before
                // that row is tested.
                editTextColor(lossmoney_name);
                editTextColor(lossmoney_sumloss);
                editTextColor(lossmoney_loss);
                EditText lossmoney_kouloss = (EditText) peopleInfoView.findViewById(R.id.lossmoney_kouloss);
                if (lossmoney_sumloss == null || lossmoney_sumloss.getText() == null
                        || lossmoney_sumloss.getText().length() == 0) {
                    showToast("报损金额不能为空！", Toast.LENGTH_SHORT);
                    return false;
                } else if (lossmoney_name == null || lossmoney_name.getText() == null
                        || lossmoney_name.getText().length() == 0) {
                    showToast("损失财产名称不能为空！", Toast.LENGTH_SHORT);
                    return false;
                } else if (UIHelper.getDouble(lossmoney_loss.getText().toString()) > 100
                        || UIHelper.getDouble(lossmoney_loss.getText().toString()) <= 0 || lossmoney_loss == null
                        || lossmoney_loss.getText() == null || lossmoney_loss.getText().length() == 0) {
                    showToast("损失比例填写不正确！", Toast.LENGTH_SHORT);
                    return false;
                } else if (!isNumericEx(lossmoney_unit.getText().toString())) {
                    return false;
                } else if (!"".equals(lossmoney_kouloss.getText().toString().trim())
                        && Double.valueOf(lossmoney_sumloss.getText().toString()) < Double.valueOf(lossmoney_kouloss
                        .getText().toString())) {
                    showToast("报损金额不能小于扣减报损金额！", Toast.LENGTH_SHORT);
                    return false;
                }
            }
            // The photo requirement is tested only after every row passes, and is skipped under
            // CHECK_LOSS.
            if (!checkDefault() && !Config.CHECK_LOSS) {
                showToast("选取单证至少拍摄一张照片！", Toast.LENGTH_SHORT);
                return false;
            }
        } else {
            showToast("车牌号不能为空！", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * First step of submission. It requests an album id captioned with the registration number,
     * stores it on both the check info and money, and only then submits the record.
     */
    protected void lossAlbumId() {
        final CheckInfo check = getGlobalCheckInfo();
        String registNo = check.registNo;

        NetTask taskAlbumId = new NetTask("0102011") {
            @Override
            protected void onResponse(NetTask task, Element result) {
                String albumId = XMLHelper.get(result, "albumId");
                check.albumId = albumId;
                money.albumid = albumId;
                // getSetlossId() is passed, but moneySubmit builds its id from getSetlossId()
                // itself.
                moneySubmit(getSetlossId(), albumId);
            }
        };
        taskAlbumId.addParameter("caption", registNo);
        sendTask(taskAlbumId);
    }

    /**
     * Second step. It serialises money into the request with the set-loss id and the user id, and
     * on a reply calls lossSubmit("04", albumid).
     */
    protected void moneySubmit(long taskId, final String albumid) {
        NetTask task = new NetTask("0102033") {
            @Override
            protected void onResponse(NetTask task, Element result) {
                lossSubmit("04", albumid);
            }
        };
        String id = new StringBuilder(String.valueOf(getSetlossId())).toString();
        String userId = ((MSurvey) getApplication()).getUserId_2();
        money.getElement(task.getDocumnet(), task.getRoot(), id, userId, "", "");
        sendTask(task);
    }

    /*
     * 残值是否计入切换时，控制残值输入框是否可用
     */
    public void checkLossmoney_ynloss(Spinner spinner) {
        // The listener is set on one row's spinner, but on any selection it re-applies every row's
        // own choice to that row's residual-value field.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LinearLayout mLayout_addInfo = (LinearLayout) findViewById(R.id.loss_info);
                for (int i = 0; i < mLayout_addInfo.getChildCount(); i++) {
                    View peopleInfoView = mLayout_addInfo.getChildAt(i);
                    EditText lossmoney_canloss = (EditText) peopleInfoView.findViewById(R.id.lossmoney_canloss);
                    Spinner lossmoney_ynloss = (Spinner) peopleInfoView.findViewById(R.id.lossmoney_ynloss);
                    // 残值不计时
                    if (lossmoney_ynloss.getSelectedItemPosition() == 1) {
                        lossmoney_canloss.setText("");
                        lossmoney_canloss.setEnabled(false);
                    } else {
                        lossmoney_canloss.setEnabled(true);
                        lossmoney_canloss.setClickable(true);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Under CHECK_LOSS in state 1, mGroup 1 cannot leave by back and is told to finish with
        // the confirm button; all other cases go back normally.
        if (Config.CHECK_LOSS && ((MSurvey) getApplication()).state == 1) {
            if(mGroup == 1){
                showToast("请先定损完成，再点击确定按钮！", Toast.LENGTH_SHORT);
            }else{
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResponseSave(Object object) {
        // Saves only when called with an activity and Config.SAVE_OPEN_CLOSE is on.
        if (object instanceof BaseActivity) {
            if (Config.SAVE_OPEN_CLOSE) {
                saveMoneyInfo();
            }
        }
    }

    @Override
    public void onAbandonTime(String time) {
        // Stores the server time on the record from getLossPropInfo(). Because the claim listener
        // asks only while abandonTime is empty, one stored answer stops further requests.
        SetLossPropInfo info = getLossPropInfo();
        info.abandonTime = time;
    }
}
