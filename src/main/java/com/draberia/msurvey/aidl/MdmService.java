/*
 * Bound service that gives each binding client a fresh binder whose getInfo reports the
 * application's isMdm flag.
 */
package com.draberia.msurvey.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.draberia.msurvey.base.MSurvey;

/**
 * 远程服务，提供接口供其他app判断当前终端是否为mdm模式
 */
public class MdmService extends Service {

    @Override
    public IBinder onBind(Intent intent) {

        return new MdmBinder();
    }

    private class MdmBinder extends MdmAidl.Stub {
        @Override
        public boolean getInfo() throws RemoteException {
            // The flag is read from the application object at call time, so each remote call sees
            // its current value.
            return ((MSurvey) getApplication()).isMdm();
        }
    }

}
