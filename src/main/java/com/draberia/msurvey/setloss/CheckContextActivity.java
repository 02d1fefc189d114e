/*
 * Read-only screen that shows the context text of the global check info, obtained through the base
 * activity, in one text view. Its only toolbar item is a back button.
 */
package com.draberia.msurvey.setloss;

import android.os.Bundle;
import android.widget.TextView;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;

public class CheckContextActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkcontext);
        TextView tv=(TextView) this.findViewById(R.id.text);
        tv.setText(this.getGlobalCheckInfo().context);
        addBackToolBarItem();
    }


}
