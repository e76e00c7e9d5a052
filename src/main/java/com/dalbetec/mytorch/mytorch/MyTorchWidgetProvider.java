/*
 * Drives the home-screen widget's on/off button: each tap sends a broadcast back to this provider,
 * and the broadcast's action says whether to turn the torch on or off. onReceive starts or stops
 * SmartService with a TORCH_ON extra, then swaps the button image and the action its next tap will
 * send. Below Android O it also posts or cancels an ongoing notification with id 1, whose button
 * sends the turn-off broadcast. stopTorch does the turn-off work for other callers and reports
 * whether the service was running.
 */
package com.dalbetec.mytorch.mytorch;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dalbetec.mytorch.mytorch.widget.SmartService;

import intentflags.PendingFlags;

public class MyTorchWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each placed widget gets fresh views whose button starts in the turn-on state.
        for (int i = 0; i < appWidgetIds.length; i++) {
            // Build the widget update
            RemoteViews updateViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_mytorch);

            Intent intent = new Intent(context, MyTorchWidgetProvider.class);
            intent.setAction("com.dalbetec.mytorch.mytorch.widget.turnon");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);

            // Request code 0 and the same target and action give every widget a matching
            // PendingIntent; FLAG_UPDATE_CURRENT, passed through PendingFlags.apply, refreshes the
            // extras of an existing match instead of keeping the old ones.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingFlags.apply(PendingIntent.FLAG_UPDATE_CURRENT));
            updateViews.setOnClickPendingIntent(R.id.widgetImageButton, pendingIntent);

            // Push update for this widget to the home screen
            appWidgetManager.updateAppWidget(appWidgetIds[i], updateViews);
        }
    }

    private static void cancelNotification (Context context) {
        NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is the same id showTorchNotification posts under, so this removes that
        // notification.
        notifManager.cancel(1);
    }

    private static void showTorchNotification(Context context) {
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context);
        // Older releases use the launcher icon; from Lollipop a separate notification icon is
        // used.
        notifBuilder.setSmallIcon(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? R.mipmap.ic_launcher : R.drawable.notif_icon);
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.torch_notif_layout);

        Intent notificationIntent = new Intent(context, MainActivity.class);

        // One flag value serves both the content intent and the turn-off button below.
        int pendingFlags = PendingFlags.apply(0);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, pendingFlags);
        // Ongoing keeps the notification from being swiped away; it goes only through
        // cancelNotification.
        notifBuilder.setContent(rv)
                .setContentIntent(contentIntent)
                .setOngoing(true);

        //set pending intent on button for off
        Intent turnOffIntent = new Intent(context, MyTorchWidgetProvider.class);
        turnOffIntent.setAction("com.dalbetec.mytorch.mytorch.widget.turnoff");
        // The turn-off button broadcasts back to this provider, where onReceive handles the
        // turnoff action.
        PendingIntent turnOffPendingIntent = PendingIntent.getBroadcast(context, 0, turnOffIntent, pendingFlags); //second parameter is request code
        rv.setOnClickPendingIntent(R.id.closeOnFlash, turnOffPendingIntent);

        NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifManager.notify(1, notifBuilder.build());
    }

    public static boolean stopTorch (Context context) {
        Intent serviceIntent = new Intent(context, SmartService.class);
        serviceIntent.putExtra("TORCH_ON", false);
        // stopService reports whether a matching service was running, which becomes the return
        // value.
        boolean wasRunning = context.stopService(serviceIntent);

        // Puts placed widgets back in the off state so their next tap sends turnon.
        updateWidgetButton(context, R.drawable.offbutton2, "com.dalbetec.mytorch.mytorch.widget.turnon");
        cancelNotification(context);
        return wasRunning;
    }

    /**
     * True while SmartService runs, as the platform's list of this app's running services says.
     */
    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE places no practical limit on how many running services are listed.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (SmartService.class.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static void updateWidgetButton(Context context, int resourceId, String newAction) {
        // check if this widget is added to home screen
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, MyTorchWidgetProvider.class);
        int[] appIds = appWidgetManager.getAppWidgetIds(thisWidget);

        // With no widget placed there are no views to update, so nothing happens.
        if(appIds != null && appIds.length > 0) { //run only if widget is active
            // Get the layout for the App Widget and attach an on-click listener to the button
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_mytorch);
            views.setImageViewResource(R.id.widgetImageButton, resourceId);

            // Broadcast intent that the button sends back to this provider
            Intent intent = new Intent(context, MyTorchWidgetProvider.class);
            intent.setAction(newAction);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingFlags.apply(PendingIntent.FLAG_UPDATE_CURRENT));

            views.setOnClickPendingIntent(R.id.widgetImageButton, pendingIntent);

            // All placed widgets get the same image and action, keeping them in step.
            appWidgetManager.updateAppWidget(appIds, views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.dalbetec.mytorch.mytorch.widget.turnon")) {
            //start torch foreground service, and change button accordingly
            Intent serviceIntent = new Intent(context, SmartService.class);
            serviceIntent.putExtra("TORCH_ON", true);

            // From Android O a service started this way must call startForeground soon after
            // starting, so the service supplies its own notification there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                context.startForegroundService(serviceIntent);
            }
            else {
                context.startService(serviceIntent);
            }

            updateWidgetButton(context, R.drawable.onbutton2, "com.dalbetec.mytorch.mytorch.widget.turnoff");

            // Before Android O the provider posts its own ongoing notification instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                showTorchNotification(context);
            }
        }
        else if (intent.getAction().equals("com.dalbetec.mytorch.mytorch.widget.turnoff")) {
            Intent serviceIntent = new Intent(context, SmartService.class);
            serviceIntent.putExtra("TORCH_ON", false);
            context.stopService(serviceIntent);

            updateWidgetButton(context, R.drawable.offbutton2, "com.dalbetec.mytorch.mytorch.widget.turnon");

            // Only below Android O did this provider post the notification, so only there does it
            // cancel it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                cancelNotification(context);
            }
        }
        else {
            // Any other action, including the platform's widget update broadcasts, goes to the
            // superclass, which dispatches to onUpdate.
            super.onReceive(context, intent);
        }
    }
}
