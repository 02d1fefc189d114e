/*
 * Shows the claim history of the current case (read from the global CheckInfo) as a vertical list
 * of inflated rows, and opens an accident handling sheet when a row's button is tapped. Short
 * lists are shown all at once; lists of 20 or more are shown 10 rows at a time behind a "more"
 * button, with the `flag` counter tracking how far paging has reached. Tapping a row sends a
 * network request keyed by that row's report number. The XML reply is parsed into the global
 * CheckInfo's damaHistoryDocInfos list, which DamageHistoryDocumentationAct then reads. The time
 * spent on screen is added to the CheckInfo's damageHistoryTime.
 */
package com.draberia.msurvey.assinfo;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.DamaHistoryDocInfo;
import com.draberia.msurvey.data.DamaManhour;
import com.draberia.msurvey.data.DamaVehice;
import com.draberia.msurvey.data.DamageHistoryInfo;
import com.draberia.msurvey.data.Dic;
import com.draberia.msurvey.data.MaterialInfo;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.util.XMLHelper;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DamageHistoryActivity extends BaseActivity {
    /**
     * Global CheckInfo shared with other screens: it supplies the history list, receives the
     * parsed handling sheets and accumulates viewing time.
     */
    CheckInfo check;
    LinearLayout list;
    /**
     * Number of rows addHistory has already appended, and so also the index of the next entry to
     * show; starts at 0 and only grows.
     */
    int flag = 0;
    List<DamageHistoryInfo> damageList;
    Button button;
    /**
     * Read by getView to hide each row's separator line. It stays false on the paged path, so
     * separators show there.
     */
    private boolean goneLineFlag = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.damagehistory);
        check = getGlobalCheckInfo();
        list = (LinearLayout)findViewById(R.id.list);
        damageList = new ArrayList<DamageHistoryInfo>();
        damageList.addAll(check.damageHistoryInfoList_new);

        // With 20 or more entries, only the first page of 10 is added, then the button is placed
        // last. For example, with 25 entries the screen shows 10 rows, then 20 after one tap, then
        // 25 after a second tap, and a third tap only shows a toast.
        if (damageList.size() >= 20) {
            button = new Button(this);
            button.setGravity(Gravity.CENTER);
            button.setText("更多");
            button.setTextColor(Color.WHITE);
            button.setBackgroundResource(R.drawable.btn_addcar);
            button.setOnClickListener(clickListener);
            addHistory(damageList);
            list.addView(button);
        }else{

            // A lone row gets no separator line; with zero or 2–19 entries every row keeps its
            // line.
            if (1 == damageList.size()) {
                goneLineFlag = true;
            }else{
                goneLineFlag = false;
            }

            for (DamageHistoryInfo damage : damageList) {
                View view = getView(damage);
                list.addView(view);
            }
        }
        clearToolBar();

        // The toolbar depends on the application state and mGroup: state 1 adds dial and
        // rejection, and any state except 2 adds either check (mGroup 1) or setloss (mGroup 2).
        if (((MSurvey) getApplication()).state == 1) {
            addToolBarItem(R.id.btn_dial, R.string.dial);
        }
        if (((MSurvey) getApplication()).state != 2) {
            if (mGroup == 1) {
                addToolBarItem(R.id.btn_check, R.string.check);
            } else if (mGroup == 2) {
                addToolBarItem(R.id.btn_setloss_next, R.string.setloss);
            }
        }
        if (((MSurvey) getApplication()).state == 1) {
            addToolBarItem(R.id.btn_rejection, R.string.rejection);
        }
        addBackToolBarItem();
    }

    /**
     * The button is removed before the next page is appended and added back afterwards, so it
     * always stays the last child of the list.
     */
    private OnClickListener clickListener = new OnClickListener() {

        public void onClick(View v) {
            list.removeView(button);
            addHistory(damageList);
            list.addView(button);

        }
    };

    /**
     * Each row's button carries its DamageHistoryInfo as its tag, which is read back here to
     * request that entry's handling sheet.
     */
    private OnClickListener listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            DamageHistoryInfo info = (DamageHistoryInfo)v.getTag();
            getDameHistory(info);
        }
    };

    /**
     * Inflates one row and fills it from info; a null info instead yields a header row showing
     * column titles in a fixed text color. goneLineFlag must be set before calling, since it
     * decides whether the separator is visible.
     */
    public View getView(DamageHistoryInfo info) {
        View view = View.inflate(this, R.layout.damagehistory_item, null);
        TextView timeTV = (TextView)view.findViewById(R.id.damagehistory_item_time);
        TextView areaTV = (TextView)view.findViewById(R.id.damagehistory_item_area);
        TextView reasonTV = (TextView)view.findViewById(R.id.damagehistory_item_reason);
        TextView partTV = (TextView)view.findViewById(R.id.damagehistory_item_part);
        TextView moneyTV = (TextView)view.findViewById(R.id.damagehistory_item_omoney);
        TextView cMoneyTV = (TextView)view.findViewById(R.id.damagehistory_item_cmoney);
        LinearLayout layout = (LinearLayout)view.findViewById(R.id.lin_history_money);
        TextView text_reqNo = (TextView)view.findViewById(R.id.damagehistory_item_reqNo);
        TextView text_damageProcess = (TextView)view.findViewById(R.id.damagehistory_item_jingguo);
        View mLine = view.findViewById(R.id.view_damage_history);
        if(goneLineFlag){
            mLine.setVisibility(View.GONE);
        }else{
            mLine.setVisibility(View.VISIBLE);
        }
        Button button = (Button)view.findViewById(R.id.btn_finish);
        button.setTag(info);
        button.setOnClickListener(listener);

        String time, area, reason, part, oMoney, cMoney,reqNo,damageProcess;
        // In the header row the tagged button still gets a null tag through setTag(info).
        if ( null == info) {
           time = "出险时间";
           area = "地点";
           reason = "原因";
           part = "损失部位";
           oMoney = "已决金额";
           cMoney = "未决金额";
           reqNo  = "报案号";
           damageProcess = "出险经过";
            timeTV.setTextColor(0xff479105);
            areaTV.setTextColor(0xff479105);
            reasonTV.setTextColor(0xff479105);
            partTV.setTextColor(0xff479105);
            moneyTV.setTextColor(0xff479105);
            cMoneyTV.setTextColor(0xff479105);
            text_reqNo.setTextColor(0xff479105);
            text_damageProcess.setTextColor(0xff479105);

        }else{
            // damageTime is read as a decimal number whose leading digits are year, month and day,
            // followed by six more digits. For example, 20150312143000 gives 20150312143000/10^10
            // = 2015, then /10^8 = 201503 % 100 = 3, then /10^6 = 20150312 % 100 = 12, producing
            // "2015/3/12" with no zero padding.
            int y = (int)(info.damageTime/10000000000L)%10000;
            int m = (int)(info.damageTime/100000000L)%100;
            int d = (int)(info.damageTime/1000000L)%100;
           time = y + "/" + m + "/" + d;
           area = info.damageArea;
           reason = info.damageReason;
           part = info.damagePart;
           oMoney = info.oMoney;
           cMoney = info.cMoney;
           reqNo  = info.registNo;
           damageProcess = info.damageProcess;

        }
       timeTV.setText(time);
       areaTV.setText(area);
       reasonTV.setText(reason);
       partTV.setText(part);
       moneyTV.setText(oMoney);
       cMoneyTV.setText(cMoney);
       text_reqNo.setText(reqNo);
       text_damageProcess.setText(damageProcess);

        return view;
    }

    @Override
    protected void onPause() {
        // Adds the time since the last onResume (or since the last check tap) to the case's
        // running total.
        check.damageHistoryTime += (System.currentTimeMillis() - timeStart);
        super.onPause();
    }

    private long timeStart = 0;
    @Override
    protected void onResume() {
        // Starts the timer that onPause and the check button read.
        timeStart = System.currentTimeMillis();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.btn_check:
                // Banks the elapsed time and restarts the timer, so the later onPause adds only
                // the time after this tap and no span is counted twice.
                check.damageHistoryTime += (System.currentTimeMillis() - timeStart);
                timeStart = System.currentTimeMillis();
                break;
        }
        super.onClick(v);
    }

    /**
     * Appends rows starting at index flag until the list ends or flag reaches the next multiple of
     * 10. Once flag equals the size, it shows a "no more history" toast and adds nothing.
     */
    private void addHistory(List<DamageHistoryInfo> damageList) {
        if (flag == damageList.size()) {
            showToast("没有更多的历史出险！", Toast.LENGTH_SHORT);
        }else{
            for (int i = flag; i < damageList.size(); i++) {
                View view = getView(damageList.get(flag));
                list.addView(view);
                flag = flag + 1;
                if (0 == flag % 10) {
                    break;
                }
            }
        }
    }
    /**
     * Clears the shared sheet list and asks the server (request code "0102085") for the handling
     * sheets of info's report number. The response handler runs later and fills the list before
     * opening the sheet screen.
     */
    private void getDameHistory(DamageHistoryInfo info) {
        // Clearing first keeps sheets from a previously tapped row out of the list the next screen
        // reads.
        getGlobalCheckInfo().damaHistoryDocInfos.clear();
        NetTask task = new NetTask("0102085") {
            @Override
            protected void onResponse(NetTask task, Element result) {

                Element defLossInfoVoList = XMLHelper.getSub(result, "defLossInfoVoList");
                // getElementsByTagName matches descendants at any depth, not only direct children.
                NodeList defLossInfoVoListItem = defLossInfoVoList.getElementsByTagName("DefLossInfoVo");
                for (int j = 0; j < defLossInfoVoListItem.getLength(); j++) {
                    DamaHistoryDocInfo damaHistoryDocInfo = new DamaHistoryDocInfo();
                    Element e = (Element)defLossInfoVoListItem.item(j);

                    // The loss item type code is mapped through Dic.lossItemType to the text shown
                    // as the sheet title.
                    damaHistoryDocInfo.carType =  Dic.lossItemType.get(XMLHelper.get(e, "lossItemType"));
                    damaHistoryDocInfo.total = XMLHelper.get(e, "sumLossFee");

                    Element componentVoList = XMLHelper.getSub(e, "componentVoList");
                    NodeList componentVoListItem = componentVoList.getElementsByTagName("ComponentVo");
                    for (int i = 0; i < componentVoListItem.getLength(); i++) {
                        Element e1 = (Element)componentVoListItem.item(i);
                        DamaVehice damaVehice = new DamaVehice();
                        // Sequence numbers come from the position in the reply and start at 1
                        // within each list; the same is done for repairs and materials below.
                        damaVehice.vehicleId = (i+1)+"";   //序号本地生成
                        damaVehice.vehicleConut = XMLHelper.get(e1, "quantity").trim();
                        damaVehice.vehicleMoney = XMLHelper.get(e1, "sumPrice").trim();
                        damaVehice.vehicleName = XMLHelper.get(e1, "compName").trim();

                        damaHistoryDocInfo.damaVehices.add(damaVehice);
                    }

                    Element favoidVoList = XMLHelper.getSub(e, "repairVoList");
                    NodeList favoidVoListItem = favoidVoList.getElementsByTagName("RepairVo");
                    for (int i = 0; i < favoidVoListItem.getLength(); i++) {
                        Element e1 = (Element)favoidVoListItem.item(i);
                        DamaManhour damaVehice = new DamaManhour();
                        damaVehice.manHourId = (i+1)+"";   //序号本地生成
                        damaVehice.manHourMoney = XMLHelper.get(e1, "manHourFee").trim();
                        damaVehice.manHourName = XMLHelper.get(e1, "compName").trim();

                        damaHistoryDocInfo.damaManhours.add(damaVehice);
                    }

                    Element materialVoList = XMLHelper.getSub(e, "materialVoList");
                    NodeList materialVoListItem = materialVoList.getElementsByTagName("MaterialVo");
                    for (int i = 0; i < materialVoListItem.getLength(); i++) {
                        Element e1 = (Element)materialVoListItem.item(i);
                        MaterialInfo damaVehice = new MaterialInfo();
                        damaVehice.materialId = (i+1)+"";   //序号本地生成
                        damaVehice.materialMoney = XMLHelper.get(e1, "materialFee").trim();
                        damaVehice.materialName = XMLHelper.get(e1, "materialName").trim();
                        damaVehice.materialCount = XMLHelper.get(e1, "count").trim();

                        damaHistoryDocInfo.materialInfos.add(damaVehice);
                    }

                    getGlobalCheckInfo().damaHistoryDocInfos.add(damaHistoryDocInfo);
                }
                // Started only after every sheet has been added, because the next screen reads
                // damaHistoryDocInfos once in its onCreate.
                startActivity(DamageHistoryDocumentationAct.class);
            }
        };
        // The report number is the only parameter that selects which history entry's sheets are
        // returned.
        task.addParameter("registNo", info.registNo);
        sendTask(task);

    }
}
