/*
 * Base tab activity implementing TabHost.OnTabChangeListener, with an onTabChanged that ignores
 * every tab change.
 */
package com.draberia.msurvey.base;

import android.app.TabActivity;
import android.widget.TabHost;

public class BaseTabActivity extends TabActivity implements TabHost.OnTabChangeListener
{
    private int mCurrentTab;
    @Override
    public void onTabChanged(String tabId)
    {
    }
}
