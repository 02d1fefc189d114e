/*
 * Starts MSurveyService on any broadcast delivered to this receiver, because onReceive never
 * checks the intent's action.
 */
package com.draberia.msurvey.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
   开机启动服务
 */
public class BootUpReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent _intent = new Intent(context, MSurveyService.class);
        context.startService(_intent);
    }
}
