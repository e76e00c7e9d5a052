package com.dalbetec.mytorch.mytorch.widget;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dalbetec.mytorch.mytorch.MainActivity;
import com.dalbetec.mytorch.mytorch.MyTorchWidgetProvider;
import com.dalbetec.mytorch.mytorch.R;

import torch.TorchController;

import intentflags.PendingFlags;

public class SmartService extends Service {
  TorchController controller;

  @Override
  public IBinder onBind(Intent intent) {
    // This is a started service only, so no client can bind to it.
    return null;
    // Returning null == we have no inter-process communication
  }

  private void cancelNotification(Context context) {
    NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Id 1 matches the id given to startForeground, so this removes that notification.
    nMgr.cancel(1);
  }

  @Override
  public void onDestroy() {
    // The guard skips cleanup when no controller was created and makes a repeated onDestroy
    // harmless.
    if (controller != null) {

      controller.turnOff(this);
      controller.releaseCamera(true);
      controller = null;
      cancelNotification(this);
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    // Your service must create the Notification for the Status Bar.
    // When the user selects the notification from the Status Bar,
    // the system invokes the PendingIntent specified in the
    // notification's contentIntent. To make your service a foreground service,
    // you must call startForeground().

    if (controller == null) {
      // The null check makes repeated start commands reuse the lit torch instead of preparing a
      // second controller.
      controller = MainActivity.createFlashControlFor(this);
      controller.prepare(this);
      controller.turnOn(this);

      // The foreground notification exists only on Android 8 and later.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        showNotification(this);
      }
    }

    // START_STICKY asks the system to recreate the service after a kill. A new instance has a null
    // controller, so the torch is lit again.
    return START_STICKY;
  }

  private void showNotification(Context context) {
    // android 8 requires an android channel for notifications

    // and you must have a foreground service for a notification, otherwise it is closed in
    // background

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String channelId = "my_channel_01";
      CharSequence channelName = "Flashlight Status";
      int notificationImportance = NotificationManager.IMPORTANCE_DEFAULT;
      // Creating a channel whose id already exists does not change its importance.
      NotificationChannel notificationChannel =
              new NotificationChannel(channelId, channelName, notificationImportance);
      NotificationManager notificationManager =
              (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager.createNotificationChannel(notificationChannel);

      // Reminder that the 'small icon' needs to be white with alpha, otherwise you get a white square
      final NotificationCompat.Builder builder =
              new NotificationCompat.Builder(context, channelId);
      int smallIconDrawable =
              Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                      ? R.mipmap.ic_launcher
                      : R.drawable.notif_icon;
      builder.setSmallIcon(smallIconDrawable);

      // create custom views
      RemoteViews remoteViews =
              new RemoteViews(context.getPackageName(), R.layout.torch_notif_layout);

      Intent mainActivityIntent = new Intent(context, MainActivity.class);

      PendingIntent mainActivityPending =
              PendingIntent.getActivity(context, 0, mainActivityIntent, PendingFlags.apply(0));

      builder
              .setContent(remoteViews)
              .setContentIntent(mainActivityPending)
              .setOngoing(true);

      // The turn-off button sends a broadcast to the widget provider
      Intent turnOffIntent = new Intent(context, MyTorchWidgetProvider.class);
      // The provider receives this action when the close button is tapped.
      turnOffIntent.setAction("com.dalbetec.mytorch.mytorch.widget.turnoff");
      PendingIntent turnOffPendingIntent =
              PendingIntent.getBroadcast(context, 0, turnOffIntent, PendingFlags.apply(0));

      // Only the closeOnFlash view in the custom layout sends the turn-off broadcast.
      remoteViews.setOnClickPendingIntent(R.id.closeOnFlash, turnOffPendingIntent);

      // WITHOUT THIS THERE IS NO NOTIFICATION!
      startForeground(1, builder.build());

      // but you still have to cancel the notification
    }
  }

}
