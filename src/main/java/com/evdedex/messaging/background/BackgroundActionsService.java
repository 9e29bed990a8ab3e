package com.evdedex.messaging.background;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import sdk.messaging.SdkRegistry;

/**
 * The service that file transfers run under: each intent it is started with (extra_action_type:
 * 1 upload, 2 download, 3 upload again; extra_file_type: the FileSharingType's ordinal; the
 * service_extra_* details) goes to its actioner, the file-sharing manager. It stops once the
 * actioner has nothing left to do.
 */
public class BackgroundActionsService extends Service {

    /** Who carries out the service's actions. */
    public interface ServiceActioner {
        void actionFromService(Intent intent, ServiceActionCallbackListener listener);

        boolean isBusy();
    }

    /** The end of one action, for the brand it ran for. */
    public interface ServiceActionCallbackListener {
        void onSuccess(String brandId);

        void onFailure(String brandId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        ServiceActioner actioner = SdkRegistry.getInstance().getSdkContext().getFileSharingManager();
        actioner.actionFromService(intent, new ServiceActionCallbackListener() {
            @Override
            public void onSuccess(String brandId) {
                stopWhenIdle(actioner, startId);
            }

            @Override
            public void onFailure(String brandId) {
                stopWhenIdle(actioner, startId);
            }
        });
        return START_NOT_STICKY;
    }

    public void stopWhenIdle(ServiceActioner actioner, int startId) {
        if (!actioner.isBusy()) {
            stopSelf(startId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
