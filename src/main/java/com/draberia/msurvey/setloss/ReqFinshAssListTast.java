/*
 * Requests the list of finished assignments from the server and mirrors it into the local
 * database. The constructor picks the server method from the group and fills the query from the
 * static filter fields of AssignmentFinshActivity, so those fields must hold the wanted case
 * number, plate and time ranges before the task is built. When the reply arrives, onResponse
 * stores taskCount in the app config and saves each returned task as a SimpleAssInfo with state 3
 * inside one transaction. It then refreshes the list if the context is an AssignmentListActivity.
 */
package com.draberia.msurvey.setloss;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.draberia.msurvey.AssignmentFinshActivity;
import com.draberia.msurvey.AssignmentListActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.SimpleAssInfo;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.util.XMLHelper;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ReqFinshAssListTast extends NetTask
{
    /**
     * Set once in the constructor; it selects both which config counter receives taskCount and
     * which XML element supplies each task's id.
     */
    private int     mGroup;

    public ReqFinshAssListTast(int group)
    {
        super(getMethodId(group));

        mGroup = group;

        // start 0 with limit 100 asks for a single page of at most 100 tasks; this class never
        // requests a further page.
        addParameter("taskState", 5);
        addParameter("type", 1);
        addParameter("start", 0);
        addParameter("registNo", AssignmentFinshActivity.strCaseNumber);
        addParameter("LicenseNo", AssignmentFinshActivity.strCarNumber);
        addParameter("submitTimeStart", AssignmentFinshActivity.strCommitTime);
        addParameter("submitTimeEnd", AssignmentFinshActivity.strCommitTime_1);
        addParameter("acceptTimeStart", AssignmentFinshActivity.strgetReceiveTime);
        addParameter("acceptTimeEnd", AssignmentFinshActivity.strgetReceiveTime_1);
        addParameter("limit", 100);
    }

    // group 1: check list, group 2: set-loss list
    private static String getMethodId(int group)
    {
        // A group other than 1 or 2 matches no case and returns the initial empty value.
        String methodId = "";
        switch (group)
        {
        case 1:
            methodId = "0102042";
            break;
        case 2:
            methodId = "0102043";
            break;
        }
        return methodId;
    }

    @Override
    protected void onResponse(NetTask task, Element result)
    {
        // If get() returns null, the whole reply is ignored and nothing is written.
        Context ctx = mCtxRef.get();
        if (ctx != null)
        {
            MSurvey app = null;
            // Only an Activity or a Service yields the MSurvey application here; any other context
            // type leaves app null and the reply is dropped.
            if (ctx instanceof Activity)
            {
                app = (MSurvey) ((Activity) ctx).getApplication();
            }
            else if (ctx instanceof Service)
            {
                app = (MSurvey) ((Service) ctx).getApplication();
            }

            if (app != null)
            {
                SQLiteDatabase db = app.getDBHelper().getWritableDatabase();
                // All saves share one transaction: if any lookup or save throws, endTransaction in
                // finally rolls back every row from this reply. The config count set just below is
                // in memory and is kept.
                db.beginTransaction();
                try
                {
                    int newAssCount = 0;

                    int count = XMLHelper.getI(result, "taskCount");
                    if (mGroup == 1)
                    {
                        app.getConfig().finishCheckListCount = count;
                    }
                    else if (mGroup == 2)
                    {
                        app.getConfig().finishSetLossListCount = count;
                    }

                    // getElementsByTagName collects task elements at any depth under taskList, in
                    // document order.
                    NodeList list = XMLHelper.getSub(result, "taskList").getElementsByTagName("task");

                    for (int i = 0; i < list.getLength(); ++i)
                    {
                        Element e = (Element) list.item(i);

                        SimpleAssInfo info = new SimpleAssInfo();

                        long taskId = 0;
                        // Group 2 takes its id from defLossBaseVoId and group 1 from taskId; any
                        // other group leaves the id at 0.
                        if (mGroup == 2)
                        {
                            taskId = XMLHelper.getL(e, "defLossBaseVoId");
                        }
                        else if (mGroup == 1)
                        {
                            taskId = XMLHelper.getL(e, "taskId");
                        }

                        // When query reports no local row for this id and group, the key fields
                        // are set here so saveToDB writes the record under that key.
                        boolean localRecord = info.query(db, taskId, mGroup);
                        if (!localRecord)
                        {
                            info._group = mGroup;
                            info._id = taskId;
                        }
                        info._userId = app.getUserId_2();

                        info._setlossType= XMLHelper.getI(e, "lossItemTypeCode");
                        info._lossItemName= XMLHelper.get(e, "lossItemTypeName");
                        // Every task from this reply is stored with state 3, whereas
                        // ReqReturnAssListTast stores 2.
                        info._state = 3;
                        info._licenseNo = XMLHelper.get(e, "licenseNo");
                        info._callState = XMLHelper.getI(e, "callState");
                        info._time = XMLHelper.getL(e, "time");
                        info._checkId = XMLHelper.getL(e, "checkId");
                        info._taskState = XMLHelper.get(e, "taskState");
                        info._integrated = XMLHelper.getI(e, "integratedFlag");
                        info._lflag = XMLHelper.get(e, "lflag","L");
                        info._regNo = XMLHelper.get(e, "registNo");
                        info._riskLevel = XMLHelper.getI(e, "riskLevel");
                        info.saveToDB(db, true);

                        if (!localRecord)
                        {
                            ++newAssCount;
                        }
                    }

                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }

                // The refresh runs after the transaction has ended, so the list reads committed
                // rows; it also runs when the reply held no tasks.
                if (ctx instanceof AssignmentListActivity)
                {
                    ((AssignmentListActivity) ctx).refreshList(true);
                }
            }
        }
    }
}
