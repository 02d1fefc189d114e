/*
 * Requests one page of a group's tasks, with a service id picked from the group, and handles the
 * reply in one pass. The group's total count goes into app config, then every returned task is
 * written into the local database inside a single transaction. Rows not found locally are counted
 * as new. After the transaction ends, a broadcast goes out if any row was new. When the task's
 * context is an AssignmentListActivity, its list is refreshed either way.
 */
package com.draberia.msurvey.net;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.draberia.msurvey.AssignmentListActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.SimpleAssInfo;
import com.draberia.msurvey.util.XMLHelper;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fetches the group's new tasks (taskState 1) and stores them locally with _state 1. When any
 * task was not stored before, the new-task broadcast is sent with the group as ASS_GROUP.
 */
public class ReqNewAssListTask extends NetTask
{
    /**
     * Fixed at construction; it picks the service id, the key element of each task and which
     * config count is written.
     */
    private int     mGroup;

    public ReqNewAssListTask(int group)
    {
        // super() must be the first statement, so the id comes from a static helper that sees only
        // the group argument; any group other than 1 or 2 gets the third id.
        super(getMethodId(group));

        mGroup = group;

        // Only the first page of up to 100 tasks (start 0, limit 100) is requested here.
        addParameter("taskState", 1);
        addParameter("type", 1);
        addParameter("start", 0);
        addParameter("limit", 100);
    }

    // group 1: check list, group 2: set-loss list, group 3: print list
    private static String getMethodId(int group)
    {
        return group == 1 ? "0102046" : group == 2 ? "0102047" : "0102048";
    }

    @Override
    protected void onResponse(NetTask task, Element result)
    {
        // Without a context the reply is dropped before the database or the config counts are
        // touched.
        Context ctx = mCtxRef.get();
        if (ctx == null)
        {
            return;
        }
        MSurvey app = (MSurvey) ctx.getApplicationContext();
        SQLiteDatabase db = app.getDBHelper().getWritableDatabase();
        int newAssCount = 0;
        // If any parse or save below throws, setTransactionSuccessful is never reached and
        // endTransaction in finally rolls back every row from this reply; no broadcast or refresh
        // follows.
        db.beginTransaction();
        try
        {
            // taskCount is stored as given, even if this page holds fewer task elements; group 1
            // goes through a setter, groups 2 and 3 assign a field directly, and any other group
            // writes newPrintListCount.
            int count = XMLHelper.getI(result, "taskCount");
            if (mGroup == 1)
            {
                app.getConfig().setNewCheckRecordCount(count);
            }
            else if (mGroup == 2)
            {
                app.getConfig().newSetLossListCount = count;
            }
            else
            {
                app.getConfig().newPrintListCount = count;
            }

            NodeList list = XMLHelper.getSub(result, "taskList").getElementsByTagName("task");
            for (int i = 0; i < list.getLength(); ++i)
            {
                Element e = (Element) list.item(i);
                SimpleAssInfo info = new SimpleAssInfo();
                // Group 1 tasks are keyed by taskId and the other groups by defLossBaseVoId; the
                // same key and group are used for the local lookup.
                long taskId = XMLHelper.getL(e, mGroup == 1 ? "taskId" : "defLossBaseVoId");

                // An existing row keeps its stored fields other than those set below.
                boolean localRecord = info.query(db, taskId, mGroup);
                // Only rows not found locally get their group and id set and are counted; for
                // example, 5 returned tasks of which 2 are already stored give newAssCount 3.
                if (!localRecord)
                {
                    info._group = mGroup;
                    info._id = taskId;
                    ++newAssCount;
                }
                // The fields below are overwritten for new and existing rows alike, so a stored
                // row takes the server's latest values, and _state is forced to 1 either way.
                info._userId = app.getUserId_2();
                info._setlossType = XMLHelper.getI(e, "lossItemTypeCode");
                info._lossItemName = XMLHelper.get(e, "lossItemTypeName");
                info._state = 1;
                info._licenseNo = XMLHelper.get(e, "licenseNo");
                info._callState = XMLHelper.getI(e, "callState");
                info._time = XMLHelper.getL(e, "time");
                info._checkId = XMLHelper.getL(e, "checkId");
                info._taskState = XMLHelper.get(e, "taskState");
                info._integrated = XMLHelper.getI(e, "integratedFlag");
                info._lflag = XMLHelper.get(e, "lflag", "L");
                info._regNo = XMLHelper.get(e, "registNo");
                info._riskLevel = XMLHelper.getI(e, "riskLevel");
                info._dataType = XMLHelper.get(e, "dataType");
                info._underWriteFlag = XMLHelper.get(e, "underWriteFlag");
                info._dBHFlag = XMLHelper.get(e, "dBHFlag");
                // New and existing rows are saved through the same call.
                info.saveToDB(db, true);
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }

        // This runs only after the commit, so anything reacting to the broadcast sees the stored
        // rows; a reply with only known tasks sends no broadcast.
        if (newAssCount > 0)
        {
            Intent br = new Intent(MSurvey.ACTION_BROADCAST_NEWTASK);
            br.putExtra(SimpleAssInfo.EXTRA_GROUP, mGroup);
            ctx.sendBroadcast(br);
        }
        // The refresh does not depend on newAssCount, so updated fields of existing rows also
        // show.
        if (ctx instanceof AssignmentListActivity)
        {
            ((AssignmentListActivity) ctx).refreshList(true);
        }
    }
}
