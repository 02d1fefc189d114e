/*
 * Builds an accident handling sheet screen from the sheets that DamageHistoryActivity stored in
 * the global CheckInfo. For each sheet it inflates a card showing the title and total, then three
 * row lists for replaced parts, labour and materials. All the rows share one item layout, and the
 * quantity column is hidden for labour. The separator line is hidden when there is only one card,
 * and the built views are removed in onDestroy.
 */
package com.draberia.msurvey.assinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.data.DamaHistoryDocInfo;
import com.draberia.msurvey.data.DamaManhour;
import com.draberia.msurvey.data.DamaVehice;
import com.draberia.msurvey.data.MaterialInfo;
import com.draberia.msurvey.util.Util;

import java.util.List;

/**
 * 历史出险事故处理单
 */
public class DamageHistoryDocumentationAct extends BaseActivity {

    /**
     * These view fields are reassigned for every card and row, so after initData they refer only
     * to the last ones built.
     */
    private TextView textView_sun,textView_conut;
    private TextView textView_x,textView_n,textView_j,textView_c;
    private LinearLayout linearLayout,layout_h,layout_g,layout_f;
    private View view_info,view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.damagehistorydoc);
        clearToolBar();
        addBackToolBarItem();
        setTitle("事故处理单");
        findView();
        initData();
    }


    /**
     * 获得控件
     */
    private void findView() {
        linearLayout = (LinearLayout)findViewById(R.id.ids_lin_damagedoc);
    }

    /**
     * 为控件添加数据
     */
    private void initData() {
        // This list is filled by DamageHistoryActivity's network response just before this screen
        // is started.
        List<DamaHistoryDocInfo> arrayList = getGlobalCheckInfo().damaHistoryDocInfos;

        int arrSize = arrayList.size();
        if(null != arrayList && arrSize > 0){

            //循环产生每个车的事故处理单
            for (DamaHistoryDocInfo damaHistoryDocInfo : arrayList) {
                view_info = getLayoutInflater().inflate(R.layout.damagehistorydoc_item, null);
                View view_line = view_info.findViewById(R.id.view_line);
                layout_h = (LinearLayout) view_info.findViewById(R.id.lin_huanjian);
                layout_g = (LinearLayout) view_info.findViewById(R.id.lin_weixiu);
                layout_f = (LinearLayout) view_info.findViewById(R.id.lin_fuliao);
                textView_sun = (TextView) view_info.findViewById(R.id.damagehistory_doc_sun);
                textView_conut = (TextView) view_info.findViewById(R.id.dama_doc_heji);

                textView_sun.setText(damaHistoryDocInfo.carType);
                // total must be non-null here. If it is non-blank, the amount is shown with "元",
                // and on a second line the value parsed as a double is passed through
                // Util.forShort and Util.changeToBig. A non-numeric total would make parseDouble
                // throw.
                if (damaHistoryDocInfo.total.trim().length() > 0) {
                    textView_conut.setText(damaHistoryDocInfo.total+"元"+"\n"
                            +Util.changeToBig(Util.forShort(Double.parseDouble(damaHistoryDocInfo.total))));
                }

               //换件信息
                for (DamaVehice damaVehice : damaHistoryDocInfo.damaVehices) {
                    // Each replaced part becomes one damage_doc_item row with its number, name,
                    // price and quantity, added to that card's part section.
                    view = getLayoutInflater().inflate(R.layout.damage_doc_item, null);

                    textView_x = (TextView) view.findViewById(R.id.dama_xu);
                    textView_n = (TextView) view.findViewById(R.id.dama_ming);
                    textView_j = (TextView) view.findViewById(R.id.dama_jin);
                    textView_c = (TextView) view.findViewById(R.id.dama_shu);

                    textView_x.setText(damaVehice.vehicleId);
                    textView_n.setText(damaVehice.vehicleName);
                    textView_j.setText(damaVehice.vehicleMoney);
                    textView_c.setText(damaVehice.vehicleConut);

                    layout_h.addView(view);
                }

                //工时信息
                for (DamaManhour damaManhour : damaHistoryDocInfo.damaManhours) {
                    // Labour rows reuse the same item layout. The quantity column is made
                    // INVISIBLE rather than GONE, so it keeps its width and the columns stay lined
                    // up with the other sections.
                    view = getLayoutInflater().inflate(R.layout.damage_doc_item, null);

                    textView_x = (TextView) view.findViewById(R.id.dama_xu);
                    textView_n = (TextView) view.findViewById(R.id.dama_ming);
                    textView_j = (TextView) view.findViewById(R.id.dama_jin);
                    textView_c = (TextView) view.findViewById(R.id.dama_shu);

                    textView_x.setText(damaManhour.manHourId);
                    textView_n.setText(damaManhour.manHourName);
                    textView_j.setText(damaManhour.manHourMoney);
                    //设置数量列不可见
                    textView_c.setVisibility(View.INVISIBLE);

                    layout_g.addView(view);
                }

                //辅料信息
                for (MaterialInfo materialInfo : damaHistoryDocInfo.materialInfos) {
                    // Material rows fill all four columns, like the part rows.
                    view = getLayoutInflater().inflate(R.layout.damage_doc_item, null);

                    textView_x = (TextView) view.findViewById(R.id.dama_xu);
                    textView_n = (TextView) view.findViewById(R.id.dama_ming);
                    textView_j = (TextView) view.findViewById(R.id.dama_jin);
                    textView_c = (TextView) view.findViewById(R.id.dama_shu);

                    textView_x.setText(materialInfo.materialId);
                    textView_n.setText(materialInfo.materialName);
                    textView_j.setText(materialInfo.materialMoney);
                    textView_c.setText(materialInfo.materialCount);

                    layout_f.addView(view);
                }
                // arrSize counts the cards, so the line is hidden only when a single sheet is
                // shown; with several cards every card keeps it.
                if (1 == arrSize) {//设置线的显示
                    view_line.setVisibility(View.GONE);
                }

                // The card is attached only after its three sections are filled.
                linearLayout.addView(view_info);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the card container and the part and labour sections; layout_h and layout_g here
        // are those of the last card built.
        if(null != linearLayout){
            linearLayout.removeAllViews();
        }
        if (null != layout_h) {
            layout_h.removeAllViews();
        }
        if (null != layout_g) {
            layout_g.removeAllViews();
        }
    }
}
