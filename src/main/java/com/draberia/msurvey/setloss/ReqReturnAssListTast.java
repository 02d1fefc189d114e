/*
 * Fetches the list of returned assignments and records them locally, with the same flow as
 * ReqFinshAssListTast but different filters and stored values. The constructor picks the server
 * method from the group and takes the time range from AssignmentBackActivity's static
 * Datestarttiem and Datebacktiem, which must hold the wanted values when the task is built.
 * onResponse writes taskCount into the back-list counters of the config. It saves each task with
 * state 2 and its backRsn as remark in one transaction, then refreshes the list when the context
 * is an AssignmentListActivity.
 */
package com.draberia.msurvey.setloss;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.draberia.msurvey.AssignmentBackActivity;
import com.draberia.msurvey.AssignmentListActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.SimpleAssInfo;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.util.XMLHelper;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ReqReturnAssListTast extends NetTask
{

    /**
     * Group 2 reads task ids from defLossBaseVoId and group 1 from taskId; any other group leaves
     * the id at 0 and updates no config counter.
     */
    private int     mGroup;

    public ReqReturnAssListTast(int group)
    {
        super(getMethodId(group));

        mGroup = group;

        // start 0 and limit 200 request a single page of at most 200 tasks, twice the page size of
        // the finished-list request.
        addParameter("taskState", 19);
        addParameter("type", 1);
        addParameter("start", 0);
        addParameter("startTime", AssignmentBackActivity.Datestarttiem);
        addParameter("backTime", AssignmentBackActivity.Datebacktiem);
        addParameter("limit", 200);
    }

    // group 1: check list, group 2: set-loss list
    private static String getMethodId(int group)
    {
        // Any group other than 1 or 2 leaves the method id at its initial empty value.
        String methodId = "";
        switch (group)
        {
        case 1:
            methodId = "0102044";
            break;
        case 2:
            methodId = "0102045";
            break;
        }
        return methodId;
    }

    @Override
    protected void onResponse(NetTask task, Element result)
    {
        // A null context from the reference means the reply is discarded without touching the
        // database.
        Context ctx = mCtxRef.get();
        if (ctx != null)
        {
            MSurvey app = null;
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
                // One transaction covers every save; a throw inside the loop makes endTransaction
                // roll back all rows from this reply.
                db.beginTransaction();
                try
                {
                    int newAssCount = 0;

                    int count = XMLHelper.getI(result, "taskCount");
                    // The count is set before the list is parsed, so it stays updated even if the
                    // loop below throws.
                    if (mGroup == 1)
                    {
                        app.getConfig().backCheckListCount = count;
                    }
                    else if (mGroup == 2)
                    {
                        app.getConfig().backSetLossListCount = count;
                    }

                    NodeList list = XMLHelper.getSub(result, "taskList").getElementsByTagName("task");

                    for (int i = 0; i < list.getLength(); ++i)
                    {
                        Element e = (Element) list.item(i);

                        SimpleAssInfo info = new SimpleAssInfo();

                        long taskId = 0;
                        if (mGroup == 2)
                        {
                            taskId = XMLHelper.getL(e, "defLossBaseVoId");
                        }
                        else if (mGroup == 1)
                        {
                            taskId = XMLHelper.getL(e, "taskId");
                        }

                        // If no local row exists for this id and group, group and id are filled in
                        // so saveToDB stores a record under that key.
                        boolean localRecord = info.query(db, taskId, mGroup);
                        if (!localRecord)
                        {
                            info._group = mGroup;
                            info._id = taskId;
                        }
                        info._userId = app.getUserId_2();
                        info._setlossType= XMLHelper.getI(e, "lossItemTypeCode");
                        info._lossItemName= XMLHelper.get(e, "lossItemTypeName");
                        // State 2 is used for every returned task, where the finished-list request
                        // stores 3.
                        info._state = 2;
                        info._licenseNo = XMLHelper.get(e, "licenseNo");
                        info._callState = XMLHelper.getI(e, "callState");
                        info._time = XMLHelper.getL(e, "time");
                        info._checkId = XMLHelper.getL(e, "checkId");
                        // backRsn is kept as the remark, a field the finished-list request does
                        // not set.
                        info._remark = XMLHelper.get(e, "backRsn");
                        info._integrated = XMLHelper.getI(e, "integratedFlag");
                        info._regNo = XMLHelper.get(e, "registNo");
                        info._lflag = XMLHelper.get(e, "lflag","L");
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

                // This runs after endTransaction, so the refreshed list sees the committed rows;
                // it runs even when no tasks came back.
                if (ctx instanceof AssignmentListActivity)
                {
                    ((AssignmentListActivity) ctx).refreshList(true);
                }
            }
        }
    }
}
