/*
 * A scrollable single-choice list of repair factories. It holds one radio button per FactoryInfo
 * inside one RadioGroup, so at most one can be checked. getTexts and getCodes look up the checked
 * entry's name or code by its position.
 */
package com.draberia.msurvey.check;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import java.util.ArrayList;

public class FactoryView extends ScrollView {

    private Context mCtx;
    private ArrayList<CheckDetailActivity.FactoryInfo> mFactoryList;
    private RadioButton[] mRadioButton;

    public FactoryView(Context ctx, ArrayList<CheckDetailActivity.FactoryInfo> factoryList) {
        super(ctx);

        mCtx = ctx;

        mFactoryList = factoryList;

        // Button i and list entry i refer to the same factory, and the lookups rely on this order.
        mRadioButton = new RadioButton[mFactoryList.size()];

        LinearLayout ll = new LinearLayout(ctx);
        ll.setOrientation(LinearLayout.VERTICAL);

        addView(ll);

        RadioGroup radioGroup = new RadioGroup(ctx);

        for (int i = 0; i < mFactoryList.size(); i++) {
            mRadioButton[i] = new RadioButton(ctx);
            mRadioButton[i].setText(mFactoryList.get(i).factoryName);
            radioGroup.addView(mRadioButton[i]);
        }

        ll.addView(radioGroup);

    }

    /**
     * Returns the first checked factory's name, or "" when none is checked or the list is empty.
     */
    public String getTexts() {
        for (int i = 0; i < mRadioButton.length; i++) {
            if (mRadioButton[i].isChecked())
                return mFactoryList.get(i).factoryName;
        }

        return "";
    }

    /**
     * Same search as getTexts, but yields factoryCode, with "" when nothing is checked.
     */
    public String getCodes() {
        String info = "";
        for (int i = 0; i < mRadioButton.length; i++) {
            if (mRadioButton[i].isChecked()) {
                info = mFactoryList.get(i).factoryCode;
                break;
            }
        }
        return info;
    }
}
