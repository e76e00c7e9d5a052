/*
 * Toggles the device torch each time a broadcast arrives, then redraws the home-screen widget's
 * button to match the new state. The on/off flag and the torch controller are static, so one state
 * carries across broadcasts. Turning on creates and prepares a controller if none is held, and
 * posts a notification only when the controller reports it is on and has a flash. Turning off
 * cancels the notification and releases and drops the controller. A forceClose extra limits the
 * broadcast to switching off, and the previous state is reported through the result extras.
 */
package com.dalbetec.mytorch.mytorch;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import torch.TorchController;

public class FlashlightWidgetReceiver extends BroadcastReceiver {

    /**
     * Static, so the on/off state and the controller outlive each receiver instance and are shared
     * by every broadcast in the process.
     */
    private static boolean lightOn;
    private static TorchController torchController;
    /**
     * Result-extras key that is set to true when a forceClose broadcast arrives while the light is
     * on.
     */
    public static String lightOnKey = "com.dalbetec.mytorch.mytorch.widget.lighton";
    /**
     * A single fixed id, so cancelNotification removes the notification that showNotification
     * posted.
     */
    int notificationId = 1;

    private void cancelNotification(Context context, Intent intent){
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notificationId);
    }
    public void showNotification(Context context, Intent intent) {

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.onbutton48)
                .setContentTitle("MyTorch Flashlight")
                .setContentText("...")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setTicker("MyTorch Flashlight");
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, builder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try{

            String packageName = context.getPackageName();

            MainActivity.log("context.getPackageName():" + packageName);

            boolean forceClose = intent.getExtras().getBoolean("forceClose",false);
            MainActivity.log("forceClose:" + forceClose);
            MainActivity.log("isLightOn:" + lightOn);
            // forceClose only turns the light off: it records the on state in the result extras
            // and returns here if the light is already off.
            if (forceClose){
                Bundle b = getResultExtras(true);
                if(lightOn){
                    b.putBoolean(lightOnKey, true);
                    setResultExtras(b);
                }
                if(!lightOn){
                    MainActivity.log("forceClose!isLightOn:");
                    return;
                }
            }

            if(lightOn){
                if(torchController != null){
                    torchController.turnOff(context);
                    lightOn = false;
                    cancelNotification(context, intent);
                    torchController.releaseCamera(true);
                    torchController = null;
                }
            }else {
                // A controller is created and prepared only when none is held, and it is dropped
                // after turning off, so each on cycle starts with a new one.
                if(torchController == null) {
                    torchController = MainActivity.createFlashControlFor(context);
                    torchController.prepare(context);
                }
                torchController.turnOn(context);
                // The state follows what the controller reports, so a failed turn-on leaves the
                // widget showing off.
                lightOn = torchController.isOn();
                if(lightOn){
                    if(torchController.hasFlash())
                        showNotification(context,intent);
                }
            }

            // Construct the RemoteViews object
            RemoteViews views = new RemoteViews( packageName, R.layout.widget_mytorch);

            // The image shows the state that the toggle above left.
            views.setImageViewResource(R.id.widgetImageButton, lightOn?R.drawable.onbutton2:R.drawable.offbutton2);

            // Instruct the widget manager to update the widget
            AppWidgetManager.getInstance(context).updateAppWidget(
                    new ComponentName(context, MyTorchWidgetProvider.class), views);
        }catch(Exception e){
            // Any exception is logged, and the widget image is not updated for that broadcast.
            MainActivity.logErrorWithTag(e,"on widget receiver");
        }
    }
}
