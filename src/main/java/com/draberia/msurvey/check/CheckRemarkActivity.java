/*
 * Lets the surveyor review and submit the written account of a vehicle loss check. On creation it
 * takes the shared CheckInfo from the base activity and fills the remark box with a generated
 * narrative. The narrative covers drivers, plates, time, site, travel routes, accident type,
 * policy duties and rescue needs. It also adds a submit button to the toolbar. On submit, the
 * remark and the first insured person's name are checked, and the remark and second checker code
 * are written back into the global CheckInfo. After a confirmation dialog it calls sendCheckInfo
 * with getCheckId().
 */
package com.draberia.msurvey.check;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.data.CheckCarInfo;
import com.draberia.msurvey.data.CheckDutyInfo;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.Dic;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CheckRemarkActivity extends BaseActivity {
    /**
     * 意外描述
     */
    private EditText remark;
    /**
     * Second checker's code; its text is copied into checker2code on submit, and its input is
     * governed by the keyListener inherited from BaseActivity.
     */
    private EditText oprater2;
    /**
     * Reference taken once in onCreate and read only by initRemark; send fetches the global
     * CheckInfo again on each call.
     */
    private CheckInfo mCheckInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkremark);
        setTitle("查勘记录");
        mCheckInfo = getGlobalCheckInfo();
        remark = (EditText) findViewById(R.id.edt_remark);
        oprater2 = (EditText) findViewById(R.id.edt_oprater2);
        oprater2.setKeyListener(keyListener);

        // Must run after the views are looked up, because it writes the generated text into
        // edt_remark and replaces whatever the layout held.
        initRemark();
        addToolBarItem(R.id.btn_ok, R.string.submit);
        addBackToolBarItem();
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is handled here; every click is still passed to super so
        // inherited toolbar items such as back keep working.
        switch (v.getId()) {
            case R.id.btn_ok:
                send();
                break;
        }
        super.onClick(v);
    }

    private void send() {
        // Checks run in order, so only the first failure is shown: an empty remark first, then an
        // empty name on the first insured person when that list is non-empty.
        if (remark.getText().length() == 0) {
            showToast("出险经过不能为空！", Toast.LENGTH_SHORT);

        } else if (getGlobalCheckInfo().insuredPeopleList.size() > 0
                && getGlobalCheckInfo().insuredPeopleList.get(0).peopleName.equals("")) {
            showToast("被保险人姓名不能为空！", Toast.LENGTH_SHORT);
        } else {
            String ce = remark.getText().toString();
            // These fields are written before the dialog opens, so they stay in the global
            // CheckInfo even if the user picks back.
            getGlobalCheckInfo().checker2code = oprater2.getText().toString();
            getGlobalCheckInfo().context = ce;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(android.R.string.dialog_alert_title);
            builder.setMessage("确定要提交此任务？");

            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Only the positive button submits; the negative button just closes the
                    // dialog.
                    sendCheckInfo(getCheckId());
                }
            });

            builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            });

            android.app.AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private void initRemark() {
        String damageCase = mCheckInfo.damageCaseCode;
        StringBuilder sb = new StringBuilder();

        String driverName = mCheckInfo.driversName;
        // When a main car exists, its driver name replaces CheckInfo.driversName; a null or empty
        // result becomes 未知.
        if (mCheckInfo.getMainCar() != null)
            driverName = mCheckInfo.getMainCar().driverName;
        if (driverName == null || driverName.length() == 0)
            driverName = "未知";
        sb.append(driverName).append(" 驾驶").append("标的车");

        // 车牌
        String licenseNo = mCheckInfo.licenseNo;
        if (mCheckInfo.getMainCar() != null)
            licenseNo = mCheckInfo.getMainCar().licenseNo;
        sb.append('[').append(licenseNo).append(']').append('\n');// 车牌号

        // 出险时间
        if (!"01".equals(damageCase)) {
            // The time line is left out when damageCase is "01"; otherwise damageTime is read as
            // epoch milliseconds and formatted in the device's default time zone.
            sb.append("于");
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            sb.append(df.format(new Date(mCheckInfo.damageTime)));
            sb.append('\n');
        }
        sb.append("在").append(mCheckInfo.checkSite).append('\n');// 出险地点

        mCheckInfo.getMainCar();
        // CheckInfo's own route fields are fallbacks that are overwritten by the main car's travel
        // fields whenever getMainCar() is not null.
        String from = mCheckInfo.mainCarFrom;
        String to = mCheckInfo.mainCarTo;
        String route = mCheckInfo.mainCarRoute;

        if (mCheckInfo.getMainCar() != null) {
            from = mCheckInfo.getMainCar().travelFrom;
            to = mCheckInfo.getMainCar().travelTo;
            route = mCheckInfo.getMainCar().travelRoute;

        }

        if ("5".equals(Dic.route)) {

        } else {
            // 路线
            if (from != null && from.length() > 0)
                sb.append("沿").append(Dic.direction.get(from));
            if (to != null && to.length() > 0)
                sb.append("向").append(Dic.direction.get(to));
        }
        // The route code is turned into a label through Dic.route; with both from and to set, the
        // line reads 沿<direction>向<direction><route>行驶.
        sb.append(Dic.route.get(route)).append("行驶，").append('\n');

        // Cars whose lossItemType is not "050" each get their own 三者车 line with their plate and
        // travel fields; the from, to and licenseNo variables are reused for this.
        for (int i = 0; i < mCheckInfo.checkCarList.size(); i++) {
            CheckCarInfo car = mCheckInfo.checkCarList.get(i);
            // 只描述三者车
            if (!"050".equals(car.lossItemType)) {
                sb.append("三者车");
                licenseNo = car.licenseNo;
                sb.append('[').append(licenseNo).append(']');

                if ("5".equals(Dic.route)) {

                } else {
                    from = car.travelFrom;
                    to = car.travelTo;
                    if (from != null && from.length() > 0)
                        sb.append("沿").append(Dic.direction.get(from));
                    if (to != null && to.length() > 0)
                        sb.append("向").append(Dic.direction.get(to));
                }
                sb.append(Dic.route.get(car.travelRoute)).append("行驶，").append('\n');
            }
        }

        // For damageCase "01" a blank line is left after 与, for the other party to be written in
        // by hand.
        if ("01".equals(damageCase)) {
            sb.append(" 与").append(" ____");
        }

        sb.append("发生").append(Dic.damage.get(mCheckInfo.damageCode));
        sb.append("事故,\n");

        // Duty lines are added once for every "050" car when damageCase is not "01", and duties
        // whose policyFlag is "2" are skipped. Example: dutyText 全部 gives 商业险[no]承担全部责任，, while 无责
        // gives 商业险[no]无责， because 承担 is dropped and the text already ends in 责.
        for (int i = 0; i < mCheckInfo.checkCarList.size(); i++) {
            CheckCarInfo car = mCheckInfo.checkCarList.get(i);
            if (!"01".equals(damageCase) && "050".equals(car.lossItemType)) {
                for (int j = 0; j < mCheckInfo.checkDutyList.size(); j++) {
                    CheckDutyInfo duty = mCheckInfo.checkDutyList.get(j);
                    String policyFlag = "商业险";
                    if (!duty.policyFlag.equals("2")) {
                        sb.append(policyFlag).append('[');
                        sb.append(duty.policyNo).append(']');
                        if (!("无责".equals(duty.dutyText()))) {
                            sb.append("承担");
                        }
                        sb.append(duty.dutyText());
                        if (duty.dutyText().endsWith("责")) {
                        } else {
                            sb.append("责任");
                        }
                        sb.append("，").append(" ");
                        sb.append("\n");
                    }
                }
            }
        }

        // Rescue text is driven by rescueFlag "1". Case "01" adds one damage sentence plus 需要施救
        // for each flagged "050" car. Other cases add a plated line for each flagged "050" (标的车)
        // or "010" (三者车) car, and other types are not mentioned.
        if ("01".equals(damageCase)) {
            sb.append("导致标的车受损，");
            for (int i = 0; i < mCheckInfo.checkCarList.size(); i++) {
                CheckCarInfo car = mCheckInfo.checkCarList.get(i);
                if ("050".equals(car.lossItemType) && car.rescueFlag.equals("1"))
                    sb.append(" 需要施救。");
            }
        } else {
            for (int i = 0; i < mCheckInfo.checkCarList.size(); i++) {

                CheckCarInfo car = mCheckInfo.checkCarList.get(i);
                if ("050".equals(car.lossItemType)) {
                    if (car.rescueFlag.equals("1"))
                        sb.append("标的车").append('[').append(car.licenseNo).append(']')
                                .append(" 需要施救,").append("\n");
                } else if ("010".equals(car.lossItemType)) {
                    if (car.rescueFlag.equals("1"))
                        sb.append("三者车").append('[').append(car.licenseNo).append(']')
                                .append(" 需要施救,").append("\n");
                }
            }

        }

        TextView tv = (TextView) findViewById(R.id.edt_remark);
        tv.setText(sb);
    }
}
