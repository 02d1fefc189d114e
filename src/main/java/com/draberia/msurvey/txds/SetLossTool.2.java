package com.draberia.msurvey.txds;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draberia.msurvey.R;
import com.draberia.msurvey.txds.view.SlidingUpPanelLayout;

/**
 * 预算工具箱
 *
 */
public class SetLossTool extends SetLossToolBase implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * 车身件分类菜单标题
     */
    private MenuTitleAdapter titleAdapter;
    private Button mBtn_setloss_all;//预算书框的总计按钮
    private CheckBox mCBox_setloss_banjin;//预算书框的钞板金
    private CheckBox mCBox_setloss_penqi;//预算书框的钞喷漆
    private CheckBox mCBox_setloss_chaizhuang;//预算书框的钞拆装
    private CheckBox mCBox_setloss_other;//预算书框的钞其他
    private CheckBox mCBox_setloss_gszj;//预算书框的钞钣喷拆其他入框
    private CheckBox mCBox_setloss_canzhi;//预算书框的钞残值

    private EditText mEdt_setloss_banjin_count;
    private EditText mEdt_setloss_penqi_count;
    private EditText edt_setloss_chaizhuang_count;
    private EditText edt_setloss_other_count;

    /**
     * All three accordion flags start false, so the first tap on each header takes the expand
     * branch.
     */
    private boolean show_p;//手风琴是否扩展开
    private boolean show_o;
    private boolean show_m;//手风琴是否扩展开
    private LinearLayout mRepair_Order;//报价手风琴
    private LinearLayout mRepair_Order_Other;//报价手风琴

    private LinearLayout mPart_Order;//报价手风琴零件部分

    public String quancheqiFlag;// 全车漆标志 0非全车漆  1全车漆

    private Button btn_lun;
    private Button btn_boli;
    private Button btn_deng;
    private Button btn_ditan;
    private Button btn_zhu;

    private LinearLayout ll_huanjian;
    private TextView tv_huanjian;

    private EditText edt_setloss_canzhi;

    private SlidingUpPanelLayout layout;

    private GridView mGv_part_tab1;
    private GridView mGv_repair_tab1;
    private GridView mGv_repair_tab2;

    private HorizontalScrollView mHsv_tab2;
    private TextView mTv_line2;

    private EditText mTv_setloss_count;

    private int tab1Po;

    private View.OnClickListener mBtnListener;
    private View.OnClickListener mFenTanListener;
    private View.OnClickListener mOk;

    private boolean mCheckModel;// 是否为定损模式
    private boolean is_selected_gszj;

    /**
     * Only 0, 1 and 2 are recognised when the 零件 accordion expands.
     */
    private int mWhichOrderShow;//展开时显示哪一部分：0 mRepair_Order，1 mPart_Order，2 mAcc_Order
    private WindowManager wm;
    private EditText edt_setloss_acc;
    private TextView et_canzhi;
    private TextView et_gongshi;
    private TextView et_fuliao;
    private ToggleButton btn_quancheqi;
    private LinearLayout mAcc_Order;
    private TextView mName;
    private Button btn_ok;
    private Button btn_all_count;
    private TextView edt_setloss_count_all;
    private LinearLayout ll_canzhi;
    private LinearLayout ll_fuliao;
    private TextView edt_setloss_part;
    /**
     * This field is package-private, unlike the other views, and is the only radio button kept
     * after initView.
     */
    RadioButton mCheck_single_radiobutton;

    private void initView() {

        Button btn_auto_acc_main = (Button)findViewById(R.id.btn_auto_acc_main);
        Button btn_auto_repair_main = (Button)findViewById(R.id.btn_auto_repair_main);

        btn_auto_acc_main.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showAutoSelectDialog();
            }
        });
        btn_auto_repair_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                showJineDlg();
            }
        });

        RadioGroup     mCheck_repair_radiogroup     = (RadioGroup)      findViewById(R.id.check_repair_radiogroup);
        mCheck_single_radiobutton     = (RadioButton)      findViewById(R.id.check_single_radiobutton);
        // The single-selection radio is checked before the group listener is attached at the next
        // lines. So this initial selection does not trigger onCheckedChanged.
        mCheck_single_radiobutton.setChecked(true);
        RadioButton check_multiple_radiobutton     = (RadioButton)      findViewById(R.id.check_multiple_radiobutton);
        mCheck_repair_radiogroup.setOnCheckedChangeListener(this);

        mName = (TextView) findViewById(R.id.name);

        // The current value of mBtnListener is passed here. The same holds for mOk and
        // mFenTanListener below. These fields must already be set before initView runs, because
        // assigning them later does not reach these buttons.
        findViewById(R.id.btn_lun).setOnClickListener(mBtnListener);
        findViewById(R.id.btn_boli).setOnClickListener(mBtnListener);
        findViewById(R.id.btn_deng).setOnClickListener(mBtnListener);
        findViewById(R.id.btn_ditan).setOnClickListener(mBtnListener);
        findViewById(R.id.btn_zhu).setOnClickListener(mBtnListener);

        btn_quancheqi = (ToggleButton) findViewById(R.id.btn_quancheqi);
        btn_quancheqi
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // This toggle only takes effect in 定损 mode (mCheckModel true).
                        // quancheqiFlag is kept as the string "1" (full-vehicle paint) or "0".
                        if (mCheckModel) {// 选中状态为定损模式
                            if (isChecked) {
                                quancheqiFlag = "1";

                                changeBtnColor(buttonView, R.drawable.btn_new_sel);
                                setBtnState(buttonView, true, 1);

                                // setAllGreen gets 0 when full-vehicle paint is switched on and 1
                                // when it is switched off.
                                setAllGreen(0);
                            } else {
                                quancheqiFlag = "0";

                                changeBtnColor(buttonView, R.drawable.btn_new_nor);
                                setBtnState(buttonView, true, 0);

                                setAllGreen(1);
                            }
                            // Passing true matches updatePartView(mCheckModel) in
                            // onPanelCollapsed, because this branch runs only when mCheckModel is
                            // true.
                            updatePartView(true);

                            setLossCount();

                        } else {
                            // Outside 定损 mode the toggle is set back to its previous state and a
                            // toast is shown.
                            btn_quancheqi.setChecked(!isChecked);
                            showToast("换件模式下不可点击！",0);
                        }
                    }
                });

        ll_canzhi = (LinearLayout) findViewById(R.id.ll_canzhi);
        et_canzhi = (TextView) findViewById(R.id.et_canzhi);
        ll_huanjian = (LinearLayout) findViewById(R.id.ll_huanjian);
        tv_huanjian = (TextView) findViewById(R.id.tv_huanjian);
        et_gongshi = (TextView) findViewById(R.id.et_gongshi);
        ll_fuliao = (LinearLayout) findViewById(R.id.ll_fuliao);
        et_fuliao = (TextView) findViewById(R.id.et_fuliao);
        edt_setloss_acc = (EditText) findViewById(R.id.edt_setloss_acc);
        btn_all_count = (Button) findViewById(R.id.btn_all_count);
        edt_setloss_count_all = (TextView) findViewById(R.id.edt_setloss_count_all);
        btn_ok = (Button) findViewById(R.id.btn_ok);

        // This is the bottom confirm button. It shares mOk with the toolbar button.
        btn_ok.setOnClickListener(mOk);

        wm = (WindowManager) getSystemService(WINDOW_SERVICE);

        // These are the three order sections selected by mWhichOrderShow: 0 repair, 1 part, 2
        // other fees.
        mRepair_Order = (LinearLayout) findViewById(R.id.ll_repair_order);
        //创建显示配件
        mPart_Order = (LinearLayout) findViewById(R.id.ll_repair_order_part);
        //创建显示其他费用
        mAcc_Order = (LinearLayout) findViewById(R.id.ll_repair_order_acc);

        initTab1();

        //零件部分
        edt_setloss_part = (TextView) findViewById(R.id.edt_setloss_part);
        mTv_setloss_count = (EditText) findViewById(R.id.edt_setloss_count);
        check_Num(mTv_setloss_count);
        mTv_setloss_count.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The checkbox fields used in these focus listeners are assigned further down,
                    // at the checkbox block. That is fine only because the listeners run after
                    // initView has finished. Any handler invoked during initView itself would find
                    // them still null.
                    mCBox_setloss_gszj.setChecked(true);
                }
            }
        });

        //配件部分
        mEdt_setloss_banjin_count = (EditText) findViewById(R.id.edt_setloss_banjin_count);
        check_Num(mEdt_setloss_banjin_count);
        mEdt_setloss_banjin_count.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // While is_selected_gszj is true, focusing a 钣金/喷漆/拆装/其他 field leaves its
                    // checkbox untouched. The total field above checks the gszj box
                    // unconditionally.
                    if (!is_selected_gszj) {
                        mCBox_setloss_banjin.setChecked(true);//将钣金复选框选中
                    }
                }
            }
        });
        mEdt_setloss_penqi_count = (EditText) findViewById(R.id.edt_setloss_penqi_count);
        check_Num(mEdt_setloss_penqi_count);
        mEdt_setloss_penqi_count.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!is_selected_gszj) {
                        mCBox_setloss_penqi.setChecked(true);//将喷漆复选框选中
                    }
                }
            }
        });
        edt_setloss_chaizhuang_count = (EditText) findViewById(R.id.edt_setloss_chaizhuang_count);
        check_Num(edt_setloss_chaizhuang_count);
        edt_setloss_chaizhuang_count.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!is_selected_gszj) {
                        mCBox_setloss_chaizhuang.setChecked(true);//将拆装复选框选中
                    }
                }
            }
        });
        edt_setloss_other_count = (EditText) findViewById(R.id.edt_setloss_other_count);
        check_Num(edt_setloss_other_count);
        edt_setloss_other_count.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!is_selected_gszj) {
                        mCBox_setloss_other.setChecked(true);//将其他复选框选中
                    }
                }
            }
        });

        edt_setloss_canzhi = (EditText) findViewById(R.id.edt_setloss_canzhi);
        check_Num(edt_setloss_canzhi);
        edt_setloss_canzhi.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                if (hasFocus) {
                    // The 残值 checkbox is checked on focus. It is not registered with this class's
                    // onCheckedChanged below, so its changes do not reach that handler.
                    mCBox_setloss_canzhi.setChecked(true);//将残值复选框选中
                }
            }
        });


        //预算书框的总计按钮
        mBtn_setloss_all = (Button) findViewById(R.id.btn_setloss_all);
        mBtn_setloss_all.setOnClickListener(mFenTanListener);


        //预算书框的钞相关复选框
        mCBox_setloss_banjin = (CheckBox) findViewById(R.id.cbox_setloss_banjin);//加载钣金
        mCBox_setloss_penqi = (CheckBox) findViewById(R.id.cbox_setloss_penqi);//加载喷漆
        mCBox_setloss_chaizhuang = (CheckBox) findViewById(R.id.cbox_setloss_chaizhuang);//加载拆装
        mCBox_setloss_other = (CheckBox) findViewById(R.id.cbox_setloss_other);//加载其他
        mCBox_setloss_gszj = (CheckBox) findViewById(R.id.cbox_setloss_gszj);
        mCBox_setloss_canzhi = (CheckBox) findViewById(R.id.cbox_setloss_canzhi);//加载残值

        //设置监听事件
        mCBox_setloss_banjin.setOnCheckedChangeListener(this);
        mCBox_setloss_penqi.setOnCheckedChangeListener(this);
        mCBox_setloss_chaizhuang.setOnCheckedChangeListener(this);
        mCBox_setloss_other.setOnCheckedChangeListener(this);
        mCBox_setloss_gszj.setOnCheckedChangeListener(this);

        //报价手风琴零件部分
        LinearLayout mPayInfoTxt = (LinearLayout) findViewById(R.id.pay_info_txt);
        final ImageView mExpand_image = (ImageView) findViewById(R.id.pay_info_expand_image);

        mPayInfoTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing hides all three order sections and the part grid. Expanding shows the
                // grid plus exactly one section chosen by mWhichOrderShow. A value other than 0, 1
                // or 2 expands with no section visible.
                if (show_p) {//当前展开
                    mRepair_Order.setVisibility(View.GONE);
                    mPart_Order.setVisibility(View.GONE);
                    mAcc_Order.setVisibility(View.GONE);

                    mGv_part_tab1.setVisibility(View.GONE);
                    mExpand_image.setImageDrawable(getResources().getDrawable(R.drawable.expand_groupleft));
                    show_p = false;
                } else {//当前不展开
                    mGv_part_tab1.setVisibility(View.VISIBLE);
                    if (0 == mWhichOrderShow) {
                        mRepair_Order.setVisibility(View.VISIBLE);
                    } else if (1 == mWhichOrderShow) {
                        mPart_Order.setVisibility(View.VISIBLE);
                    } else if (2 == mWhichOrderShow) {
                        mAcc_Order.setVisibility(View.VISIBLE);
                    }

                    mExpand_image.setImageDrawable(getResources().getDrawable(R.drawable.expand_groupdown));
                    show_p = true;
                }


            }
        });

        LinearLayout mPayInfoTxt3 = (LinearLayout) findViewById(R.id.pay_info_txt3);
        final View layout_money_all = findViewById(R.id.layout_money_all);
        final ImageView mExpand_image3 = (ImageView) findViewById(R.id.pay_info_expand_image3);

        mPayInfoTxt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This only toggles the total-money block; no totals are recomputed here.
                if (show_m) {//当前展开
                    mExpand_image3.setImageDrawable(getResources().getDrawable(R.drawable.expand_groupleft));
                    layout_money_all.setVisibility(View.GONE);
                    show_m = false;
                } else {//当前不展开
                    mExpand_image3.setImageDrawable(getResources().getDrawable(R.drawable.expand_groupdown));
                    layout_money_all.setVisibility(View.VISIBLE);
                    show_m = true;
                }
            }
        });


        mRepair_Order_Other = (LinearLayout) findViewById(R.id.ll_repair_order_other);
        LinearLayout mPayInfoTxt2 = (LinearLayout) findViewById(R.id.pay_info_txt2);
        final ImageView mExpand_image2 = (ImageView) findViewById(R.id.pay_info_expand_image2);

        mPayInfoTxt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The repair-tab grid, scroll row and divider referenced here are assigned below
                // this listener. Taps can only arrive after initView completes, so they are set by
                // then.
                if (show_o) {//当前展开
                    mRepair_Order_Other.setVisibility(View.GONE);
                    mGv_repair_tab1.setVisibility(View.GONE);
                    mHsv_tab2.setVisibility(View.GONE);
                    mTv_line2.setVisibility(View.GONE);

                    mExpand_image2.setImageDrawable(getResources().getDrawable(R.drawable.expand_groupleft));
                    show_o = false;
                } else {//当前不展开

                    mRepair_Order_Other.setVisibility(View.VISIBLE);
                    mGv_repair_tab1.setVisibility(View.VISIBLE);
                    mHsv_tab2.setVisibility(View.VISIBLE);
                    mTv_line2.setVisibility(View.VISIBLE);

                    mExpand_image2.setImageDrawable(getResources().getDrawable(R.drawable.expand_groupdown));
                    show_o = true;
                }

            }
        });

        mGv_repair_tab1 = (GridView) findViewById(R.id.gv_repair_tab1);
        mHsv_tab2 = (HorizontalScrollView) findViewById(R.id.hsv_tab2);
        mTv_line2 = (TextView) findViewById(R.id.tv_line);
        mGv_repair_tab2 = (GridView) findViewById(R.id.gv_repair_tab2);
        // There are four header tabs, so tab1Po ranges 0 to 3: 常用工时, 备选工时, 其他工时, 零件. Font size 16,
        // then the colours for text and backgrounds.
        titleAdapter = new MenuTitleAdapter(
                SetLossTool.this,
                new String[]{"常用工时", "备选工时", "其他工时", "零件"
                }, 16,
                0xFF222222, Color.LTGRAY,
                Color.WHITE,1);
        mGv_repair_tab1.setSelection(0);
        // The first tab starts focused, and tab1Po is kept in step with the adapter's focus.
        titleAdapter.SetFocus(0);
        tab1Po = 0;
        mGv_repair_tab1.setAdapter(titleAdapter);
        // A transparent selector removes the grid's own press highlight. The focused tab is shown
        // only through titleAdapter.SetFocus.
        mGv_repair_tab1.setSelector(new ColorDrawable(Color.TRANSPARENT));//去掉选中效果
        mGv_repair_tab1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The tapped index is recorded in tab1Po before the second tab row is rebuilt and
                // the tab data reloaded.
                mGv_repair_tab1.setSelection(arg2);
                titleAdapter.SetFocus(arg2);
                tab1Po = arg2;
                initTab2();
                refreshTabData();
            }
        });
        // This builds the second tab row for the initial tab 0.
        initTab2();

        /**下面的设置滑动菜单*/
        Button mBtn_toolbar = (Button) findViewById(R.id.btn_toolbar);
        // The toolbar 确定 and btn_ok share the same mOk listener, so both confirm the same way.
        mBtn_toolbar.setText("确定");
        mBtn_toolbar.setOnClickListener(mOk);
        Button mBtn_toolbar_back = (Button) findViewById(R.id.btn_toolbar_back);
        mBtn_toolbar_back.setText("退出");
        mBtn_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showSetlossDialog(SetLossTool.this);
            }
        });
        Button mBtn_toolbar_auto_add = (Button) findViewById(R.id.btn_toolbar_auto_add);
        mBtn_toolbar_auto_add.setText("自定义项目");
        mBtn_toolbar_auto_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This opens the same dialog as btn_auto_acc_main.
                showAutoSelectDialog();
            }
        });


        layout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        layout.setShadowDrawable(getResources().getDrawable(
                R.drawable.above_shadow));
        // With an anchor point of 0 the panel has no intermediate stop, and onPanelAnchored does
        // nothing.
        layout.setAnchorPoint(0f);

        layout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {


            }

            @Override
            public void onPanelExpanded(View panel) {
                // Expanding rebuilds the order, refocuses the first header tab, resets the
                // checkboxes and recomputes the total. tab1Po is not touched here.
                updateOrder();
                mGv_repair_tab1.setSelection(0);
                titleAdapter.SetFocus(0);
                initTab2();
                initCheckBox();
                setLossCount();
                mName.setText("图形定损");

                getSelPartPrice();
            }

            @Override
            public void onPanelCollapsed(View panel) {


                // Collapsing refreshes buttons and the part view according to the current mode,
                // then recomputes the total. The title switches back to 定损单.
                updateBtnState(mCheckModel);//更新按钮状态
                updatePartView(mCheckModel);
                setLossCount();
                mName.setText("定损单");

            }

            @Override
            public void onPanelAnchored(View panel) {
            }
        });

        //常量键盘
        findViewById(R.id.btn1).setOnClickListener(this);
        findViewById(R.id.btn2).setOnClickListener(this);
        findViewById(R.id.btn3).setOnClickListener(this);
        findViewById(R.id.btn4).setOnClickListener(this);
        findViewById(R.id.btn5).setOnClickListener(this);
        findViewById(R.id.btn6).setOnClickListener(this);
        findViewById(R.id.btn7).setOnClickListener(this);
        findViewById(R.id.btn8).setOnClickListener(this);
        findViewById(R.id.btn9).setOnClickListener(this);
        findViewById(R.id.btn10).setOnClickListener(this);
        findViewById(R.id.btn11).setOnClickListener(this);
        findViewById(R.id.btn12).setOnClickListener(this);
        findViewById(R.id.btn13).setOnClickListener(this);
        findViewById(R.id.qdfbl).setOnClickListener(this);
        findViewById(R.id.hdfbl).setOnClickListener(this);
        ((Button) findViewById(R.id.btn1)).setOnLongClickListener(this);
        ((Button) findViewById(R.id.btn2)).setOnLongClickListener(this);
        ((Button) findViewById(R.id.btn3)).setOnLongClickListener(this);
        ((Button) findViewById(R.id.btn4)).setOnLongClickListener(this);
        ((Button) findViewById(R.id.btn5)).setOnLongClickListener(this);
        ((Button) findViewById(R.id.btn6)).setOnLongClickListener(this);
        ((Button) findViewById(R.id.btn7)).setOnLongClickListener(this);
        ((Button) findViewById(R.id.btn8)).setOnLongClickListener(this);
        ((Button) findViewById(R.id.btn9)).setOnLongClickListener(this);
        ((Button) findViewById(R.id.btn10)).setOnLongClickListener(this);
        ((Button) findViewById(R.id.btn11)).setOnLongClickListener(this);
        ((Button) findViewById(R.id.btn12)).setOnLongClickListener(this);
        ((Button) findViewById(R.id.btn13)).setOnLongClickListener(this);
        ((Button) findViewById(R.id.qdfbl)).setOnLongClickListener(this);
        ((Button) findViewById(R.id.hdfbl)).setOnLongClickListener(this);
    }

}
