/*
 * Screen for collecting claim documents. Fixed buttons open DocmentActivity with an int "flag"
 * that selects a document category, and onResume rebuilds one button per vehicle. Which vehicles
 * are listed, and which id each button sends, depends on flag_f and flag_d from the intent extras
 * and on the inherited mGroup: either the check-car list from the global check info or the single
 * loss car. A dialog lets the user add and delete custom type-9 document names, stored through
 * DocImprove for the current user and task. The dialog's widgets are kept in fields so that the
 * shared onClick, the delete listener and refresh can reach them.
 */
package com.draberia.msurvey.doc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.data.CheckCarInfo;
import com.draberia.msurvey.data.DocImprove;
import com.draberia.msurvey.data.SetlossCarInfo;

import java.lang.reflect.Field;
import java.util.UUID;

public class DocActivity extends BaseActivity {

    private Button button_j;
    private Button button_c;
    private Button button_s;
    private Button button_q;
    private Button button_z;
    private LinearLayout doc_lin;
    /**
     * Mode read from the "flags" extra. A value of 3 hides the add-other button and changes which
     * vehicles are listed and which ids are sent.
     */
    private int flag_f = 0;
    /**
     * Value of the "dingsun" extra. With flag_f 3, a value of 2 lists the check-car list whatever
     * mGroup is; it is also forwarded to DocmentActivity as flag_d.
     */
    private int flag_d = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.doc);
        setTitle("单证收集");
        addBackToolBarItem();
        findView();
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads both flags from the launching intent's extras, each defaulting to 0, then binds the
     * five buttons to this activity's onClick.
     */
    private void findView() {
        if (getIntent() != null) {
            flag_f = getIntent().getExtras().getInt("flags", 0);
            flag_d = getIntent().getExtras().getInt("dingsun", 0);
        }
        doc_lin = (LinearLayout) findViewById(R.id.doc_lin);
        button_j = (Button) findViewById(R.id.button_j);
        button_c = (Button) findViewById(R.id.button_c);
        button_s = (Button) findViewById(R.id.button_s);
        button_q = (Button) findViewById(R.id.button_q);
        button_z = (Button) findViewById(R.id.button_add);
        button_j.setOnClickListener(this);
        button_c.setOnClickListener(this);
        button_s.setOnClickListener(this);
        button_q.setOnClickListener(this);
        button_z.setOnClickListener(this);
        if (3 == flag_f) {
            button_z.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the container first, so calling this on every resume does not duplicate buttons. The
     * check-car list is used when mGroup is 1, or in mode 3 also when flag_d is 2. Otherwise a
     * single loss-car button appears, and only if its licence number is non-empty. Each button's
     * tag holds the car object that clickListener reads back.
     */
    private void add() {
        doc_lin.removeAllViews();
        if (flag_f == 3) {
            if (mGroup == 1 || 2 == flag_d) {
                for (int i = 0; i < getGlobalCheckInfo().checkCarList.size(); i++) {
                    CheckCarInfo carInfo = getGlobalCheckInfo().checkCarList.get(i);
                    View view = getLayoutInflater().inflate(R.layout.improvebutton, null);
                    Button button = (Button) view.findViewById(R.id.improve_btn);
                    button.setText("[" + carInfo.licenseNo + "]车辆单证");
                    button.setTag(carInfo);
                    button.setOnClickListener(clickListener);
                    doc_lin.addView(view);
                }
            } else {
                if (getLossCarInfo().licenseNo != null && getLossCarInfo().licenseNo.length() > 0) {
                    SetlossCarInfo carInfo = getLossCarInfo();
                    View view = getLayoutInflater().inflate(R.layout.improvebutton, null);
                    Button button = (Button) view.findViewById(R.id.improve_btn);
                    button.setText("[" + carInfo.licenseNo + "]车辆单证");
                    button.setTag(carInfo);
                    button.setOnClickListener(clickListener);
                    doc_lin.addView(view);
                }
            }
        } else {
            if (mGroup == 1) {
                for (int i = 0; i < getGlobalCheckInfo().checkCarList.size(); i++) {
                    CheckCarInfo carInfo = getGlobalCheckInfo().checkCarList.get(i);
                    View view = getLayoutInflater().inflate(R.layout.improvebutton, null);
                    Button button = (Button) view.findViewById(R.id.improve_btn);
                    button.setText("[" + carInfo.licenseNo + "]车辆单证");
                    button.setTag(carInfo);
                    button.setOnClickListener(clickListener);
                    doc_lin.addView(view);
                }
            } else {
                if (getLossCarInfo().licenseNo != null && getLossCarInfo().licenseNo.length() > 0) {
                    SetlossCarInfo carInfo = getLossCarInfo();
                    View view = getLayoutInflater().inflate(R.layout.improvebutton, null);
                    Button button = (Button) view.findViewById(R.id.improve_btn);
                    button.setText("[" + carInfo.licenseNo + "]车辆单证");
                    button.setTag(carInfo);
                    button.setOnClickListener(clickListener);
                    doc_lin.addView(view);
                }
            }
        }
    }


    /**
     * Opens the vehicle document screen with flag 1. Its branch conditions mirror add(), which
     * decides whether the tag is a CheckCarInfo or a SetlossCarInfo, so the two must change
     * together or the cast fails.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putInt("flag", 1);
            CheckCarInfo carInfo = null;
            SetlossCarInfo setlossCarInfo = null;
            if (flag_f == 3) {

                if (mGroup == 1 || 2 == flag_d) {
                    carInfo = (CheckCarInfo) v.getTag();
                    // In mode 3 the check-car id sent is certifyId; in the other modes carId is
                    // sent instead.
                    bundle.putString("carId", carInfo.certifyId);
                    bundle.putInt("flag_d", flag_d);
                    bundle.putInt("flag_f", flag_f);
                    bundle.putString("licenseNo", carInfo.licenseNo);
                    bundle.putString("name", "[" + carInfo.licenseNo + "]车辆单证");
                } else {
                    setlossCarInfo = (SetlossCarInfo) v.getTag();
                    bundle.putString("carId", setlossCarInfo.certifyId);
                    bundle.putInt("flag_d", flag_d);
                    bundle.putInt("flag_f", flag_f);
                    bundle.putString("licenseNo", setlossCarInfo.licenseNo);
                    bundle.putString("name", "[" + setlossCarInfo.licenseNo + "]车辆单证");
                }
            } else {

                // Outside mode 3, flag_d is not added to the bundle.
                if (mGroup == 1) {
                    carInfo = (CheckCarInfo) v.getTag();
                    bundle.putString("carId", carInfo.carId);
                    bundle.putInt("flag_f", flag_f);
                    bundle.putString("licenseNo", carInfo.licenseNo);
                    bundle.putString("name", "[" + carInfo.licenseNo + "]车辆单证");
                } else {
                    setlossCarInfo = (SetlossCarInfo) v.getTag();
                    bundle.putString("carId", setlossCarInfo.certifyId);
                    bundle.putInt("flag_f", flag_f);
                    bundle.putString("licenseNo", setlossCarInfo.licenseNo);
                    bundle.putString("name", "[" + setlossCarInfo.licenseNo + "]车辆单证");
                }
            }
            startActivity(DocmentActivity.class, bundle);
        }
    };


    /**
     * Every case shares a bundle that already holds flag_f. super.onClick runs after the switch
     * for every id, including after the early breaks.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putInt("flag_f", flag_f);
        switch (v.getId()) {
            case R.id.ids_add:
                // listView is null until addDocOther has built the dialog; before that, a click on
                // the dialog's add button does nothing here.
                if (listView != null) {
                    String info = editText.getText().toString().trim();

                    // The duplicate check runs before the empty-name check. If any row comes back,
                    // a toast is shown and nothing is saved.
                    Cursor cursor = DocImprove.fetchList(getDBHelper().getReadableDatabase(), getConfig().getLastUserID(), 9L, info);
                    if (cursor.getCount() > 0) {
                        showToast("不能添加重复名称单证！", Toast.LENGTH_SHORT);
                        cursor.close();
                        break;
                    }
                    cursor.close();
                    // Blank input, after trimming, is not saved. The field is cleared only after a
                    // save.
                    if (info.length() > 0) {
                        otherData(info, listView);
                        editText.setText("");
                    }
                }
                break;
            // Fixed categories send carId "-1" and an int flag that selects the category: 0 here,
            // 3 for property, 4 for accident proof and 9 for other.
            case R.id.button_j:
                bundle.putInt("flag", 0);
                bundle.putString("carId", "-1");
                bundle.putInt("flag_d", flag_d);
                bundle.putString("name", "基本单证");
                startActivity(DocmentActivity.class, bundle);
                break;
            case R.id.button_c:
                // Claim types C and D block this category with a toast; a null claimType lets it
                // open.
                if (getGlobalCheckInfo().claimType != null && ("C".equals(getGlobalCheckInfo().claimType)
                        || "D".equals(getGlobalCheckInfo().claimType))) {
                    showToast("不满足司内互碰快赔A/B的条件！", Toast.LENGTH_SHORT);
                    break;
                }
                bundle.putInt("flag", 3);
                bundle.putString("carId", "-1");
                bundle.putInt("flag_d", flag_d);
                bundle.putString("name", "财产单证");
                startActivity(DocmentActivity.class, bundle);
                break;
            case R.id.button_s:
                bundle.putInt("flag", 4);
                bundle.putString("carId", "-1");
                bundle.putInt("flag_d", flag_d);
                bundle.putString("name", "事故证明单证类型");
                startActivity(DocmentActivity.class, bundle);
                break;
            case R.id.button_q:
                // The other category opens only if this user and task already have custom type-9
                // entries, or in mode 3. The cursor is closed in both branches.
                Cursor c = DocImprove.fetchList(getDBHelper().getReadableDatabase(), getConfig().getLastUserID(), 9, getGlobalCheckInfo()._id);
                if (c.getCount() > 0 || flag_f == 3) {
                    bundle.putInt("flag", 9);
                    bundle.putInt("flag_d", flag_d);
                    bundle.putString("carId", "-1");
                    bundle.putString("name", "其他");
                    startActivity(DocmentActivity.class, bundle);
                } else {
                    showToast("其他单证没有信息，请添加！", Toast.LENGTH_SHORT);
                }
                c.close();
                break;
            case R.id.button_add:
                addDocOther();
                break;
        }

        super.onClick(v);
    }

    /**
     * Dialog widgets, replaced each time addDocOther builds a new dialog; refresh and the delete
     * listener act on the most recent one.
     */
    private EditText editText;
    private Button button_add;
    private ListView listView;
    private TextView textView_do;

    /**
     * Builds the custom-document dialog, wires its add button to this activity's onClick and fills
     * its list before showing it.
     */
    private void addDocOther() {
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.alert_dialog_doc, null);
        editText = (EditText) textEntryView.findViewById(R.id.username_edit);
        listView = (ListView) textEntryView.findViewById(R.id.doc_list);
        textView_do = (TextView) textEntryView.findViewById(R.id.text_do);
        button_add = (Button) textEntryView.findViewById(R.id.ids_add);
        button_add.setOnClickListener(this);
        refresh(listView);
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(
                R.string.alert_dialog_text_entry)
                .setView(textEntryView).
                        setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                try {
                                    // Looks up mShowing on the dialog's superclass; if the lookup
                                    // or the set fails, the exception is printed and ignored.
                                    Field field = dialog.getClass()
                                            .getSuperclass().getDeclaredField(
                                                    "mShowing");
                                    field.setAccessible(true);
                                    // 将mShowing变量设为true，使对话框可以正常关闭
                                    field.set(dialog, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                ).create();
        alertDialog.show();

    }

    /**
     * Saves a custom type-9 document for the current user and task with a fresh random documentId
     * and uuid. The uuid is the key the delete listener later removes it by. The list is then
     * reloaded.
     */
    private void otherData(String name, ListView listView) {
        DocImprove docImprove = new DocImprove();
        docImprove.documentId = UUID.randomUUID().toString();
        docImprove.documentName = name;
        docImprove.documentType = 9;
        docImprove.uuid = UUID.randomUUID().toString();
        docImprove.userId = getConfig().getLastUserID();
        docImprove.taskId = getGlobalCheckInfo()._id;
        docImprove.defaultId = "0";
        docImprove.saveToDB(getDBHelper().getReadableDatabase());
        refresh(listView);
    }

    @Override
    protected void onResume() {
        // Rebuilds the vehicle buttons each time the screen becomes visible, so they follow the
        // current car lists.
        add();
        super.onResume();
    }

    private View.OnClickListener clickListenerDel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag was set in bindView. Deletion is by uuid and is followed by a reload of the
            // list if the dialog has been built.
            DocImprove docImprove = (DocImprove) v.getTag();
            DocImprove.delete(getDBHelper().getReadableDatabase(), docImprove.uuid);
            if (listView != null) {
                refresh(listView);
            }
        }
    };

    /**
     * Queries type-9 entries for the current user and task and shows the empty-state text when
     * there are none. It needs textView_do, which only addDocOther sets, so it runs after that.
     */
    private void refresh(ListView listView) {
        Cursor cursor = DocImprove.fetchList(getDBHelper().getReadableDatabase(), getConfig().getLastUserID(), 9, getGlobalCheckInfo()._id);
        if (cursor.getCount() == 0) {
            textView_do.setVisibility(View.VISIBLE);
        } else {
            textView_do.setVisibility(View.GONE);
        }
        // Closes the cursor of the adapter being replaced, so each refresh leaves only the new
        // cursor open.
        if (listView.getAdapter() instanceof CursorAdapter) {
            ((CursorAdapter) listView.getAdapter()).getCursor().close();
        }
        listView.setAdapter(new CursorAdapter(this, cursor) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
                return View.inflate(DocActivity.this, R.layout.doc_curso, null);
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                // Each row becomes a DocImprove object attached to its delete button as the tag.
                DocImprove docImprove = new DocImprove();
                docImprove.fillData(cursor);
                TextView textView = (TextView) view.findViewById(R.id.text_doc);
                Button button_del = (Button) view.findViewById(R.id.doc_button);
                button_del.setVisibility(View.VISIBLE);
                button_del.setTag(docImprove);
                button_del.setOnClickListener(clickListenerDel);
                textView.setText(docImprove.documentName);
            }
        });
    }

}
