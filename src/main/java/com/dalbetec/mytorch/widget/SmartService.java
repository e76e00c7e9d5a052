/*
 * Keeps the torch lit while the service runs. The first start command creates, prepares and turns
 * on a controller, and later commands leave it unchanged. Destruction turns it off and releases
 * the camera.
 */
package com.dalbetec.mytorch.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalbetec.mytorch.mytorch.MainActivity;

import torch.TorchController;

/**
 * Service that keeps the torch on while it is running.
 */
public class SmartService extends Service {

    TorchController torchController;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (torchController != null) {
            torchController.turnOff(this);
            torchController.releaseCamera(true);
            torchController = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The null check makes repeated start commands harmless; START_STICKY asks the system to
        // recreate the service if it is killed.
        if (torchController == null) {
            torchController = MainActivity.createFlashControlFor(this);
            torchController.prepare(this);
            torchController.turnOn(this);
        }
        return START_STICKY;
    }
}
