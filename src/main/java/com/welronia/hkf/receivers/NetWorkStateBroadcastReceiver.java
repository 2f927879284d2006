/*
 * Restarts location updates whenever a broadcast arrives while the device reports a usable
 * network. The call is skipped if the application instance does not exist yet.
 */
package com.welronia.hkf.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welronia.codebase.utils.DeviceInfoUtil;
import com.welronia.hkf.app.KFTApp;

public class NetWorkStateBroadcastReceiver extends BroadcastReceiver{


    @Override
    public void onReceive(Context context, Intent intent) {
        if (DeviceInfoUtil.isAvailableOfNetwork(context)){
            if(KFTApp.instance()!=null){
                KFTApp.instance().startLoc();
            }
        }

    }
}
