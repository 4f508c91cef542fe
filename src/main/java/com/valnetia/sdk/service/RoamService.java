package com.valnetia.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valnetia.sdk.core.BootHandler;
import com.valnetia.sdk.exception.RoamException;
import com.valnetia.sdk.util.ServiceTasks;

/**
 * <b>Background service of the SDK.</b>
 * <p>
 *	The service starts the SDK's core components when it is created and stops them when it is destroyed.
 */
public class RoamService extends Service {

    private BootHandler roamCore;
    private ServiceTasks serviceTasks;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            serviceTasks = new ServiceTasks(this);
            roamCore = new BootHandler(this);
            roamCore.start();
            serviceTasks.start();
        } catch (RoamException e) {
            // failed to start service
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (serviceTasks != null) {
                serviceTasks.stop();
            }

            if (roamCore != null) {
                roamCore.stop();
            }
        } catch (RoamException e) {
            // failed to destroy service
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return 1;
    }

}
