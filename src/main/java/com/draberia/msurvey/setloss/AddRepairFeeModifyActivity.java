/*
 * Screen for changing a single repair's labour fee. onCreate binds a base value view and a hint
 * view and adds OK and back toolbar items. On OK, onClick finishes the screen when changeValue
 * returns true. Otherwise it stays open and shows an error dialog saying the amount is beyond the
 * user's adjustment permission.
 */
package com.draberia.msurvey.setloss;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;

/*
*  工时费调整
*/
public class AddRepairFeeModifyActivity extends BaseActivity{
    private TextView basevalue;
    private TextView repair_modify_hintvalue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.addrepair_modifyfee);
        setTitle("修改单项工时费");
        addToolBarItem(R.id.btn_ok,R.string.ok);
        addBackToolBarItem();
        basevalue=(TextView)findViewById(R.id.repair_fee_base);
        repair_modify_hintvalue=(TextView)findViewById(R.id.repair_modify_hintvalue);
    }

    //修改值
    private boolean changeValue(){
        EditText repair_modify_changevalue=(EditText)findViewById(R.id.repair_modify_changevalue);
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.btn_ok:
                // On failure the activity stays open; the dialog's confirm button has an empty
                // handler, so it only closes the dialog.
                if(changeValue())
                    finish();
                else
                    new AlertDialog.Builder(AddRepairFeeModifyActivity.this).setTitle("调整失败").setIcon(android.R.drawable.stat_notify_error)
                            .setMessage("超过您调整的金额权限，请重新调整！")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                break;
            default:
                break;
        }
        // The base class handles every click after this switch, including toolbar items other than
        // OK.
        super.onClick(view);
    }
}
