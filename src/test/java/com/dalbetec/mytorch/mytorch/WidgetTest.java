/*
 * Drives the torch widget, its started SmartService, the service's notification (id 1) and
 * FlashlightWidgetReceiver through Robolectric shadows. Widget taps are read back as the action of
 * the last broadcast sent. Services are started and stopped by hand from the requests the app
 * recorded, because Robolectric does not run them itself. Every test first registers camera "0"
 * through TestDevice, and helpers check the torch and the notification after each start and stop.
 */
package com.dalbetec.mytorch.mytorch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.dalbetec.mytorch.mytorch.widget.SmartService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * Actions the widget's button broadcasts, depending on whether it currently shows the torch as
     * off or on.
     */
    static final String TURN_ON = "com.dalbetec.mytorch.mytorch.widget.turnon";
    static final String TURN_OFF = "com.dalbetec.mytorch.mytorch.widget.turnoff";
    final Application app = RuntimeEnvironment.getApplication();
    ShadowAppWidgetManager widgets;
    NotificationManager notifications;
    /**
     * Set only by tests that create a widget; the widget helpers below need it.
     */
    int widgetId;

    @Before
    public void setUp() {
        TestDevice.addBackCameraWithFlash();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ImageButton widgetButton() {
        return widgets.getViewFor(widgetId).findViewById(R.id.widgetImageButton);
    }

    private int widgetImage() {
        // The resource id that the button's drawable was loaded from, so it can be compared with
        // R.drawable values.
        return shadowOf(widgetButton().getDrawable()).getCreatedFromResId();
    }

    private String lastBroadcast() {
        // Running pending work first delivers any broadcast a click queued. The last recorded
        // intent is the newest; with none recorded, get throws.
        ShadowLooper.idleMainLooper();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    /** Taps the widget's button; returns the action of the broadcast that the tap sent. */
    private String tapWidget() {
        widgetButton().performClick();
        return lastBroadcast();
    }

    /** Runs the service as the platform does after a tap that starts it. */
    private ServiceController<SmartService> runStartedService() {
        // Peeking leaves the start request recorded, which stopTorch relies on later.
        Intent start = shadowOf(app).peekNextStartedService();
        assertEquals(SmartService.class.getName(), start.getComponent().getClassName());
        // Creating and then starting with start id 1 is the order in which the platform runs a
        // newly started service.
        ServiceController<SmartService> service =
                Robolectric.buildService(SmartService.class, start).create().startCommand(0, 1);
        assertTrue(TestDevice.torchOn());
        return service;
    }

    /** Checks that a stop was asked for, and stops the service as the platform does. */
    private void stopService(ServiceController<SmartService> service) {
        // Taking the stop request checks that the app asked for SmartService to stop; destroying
        // it then must turn the torch off and cancel notification 1.
        assertEquals(SmartService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFalse(TestDevice.torchOn());
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void widgetTapsStartAndStopTheTorchService() {
        widgetId = widgets.createWidget(MyTorchWidgetProvider.class, R.layout.widget_mytorch);
        // A tap on a fresh widget sends TURN_ON, and the started service lights the torch,
        // switches the button to the lit image and posts notification 1.
        assertEquals(TURN_ON, tapWidget());
        ServiceController<SmartService> service = runStartedService();
        assertEquals(R.drawable.onbutton2, widgetImage());
        assertNotNull(shadowOf(notifications).getNotification(1));

        assertEquals(TURN_OFF, tapWidget());
        stopService(service);
        assertEquals(R.drawable.offbutton2, widgetImage());
        // After the stop, the widget is back in its off state, so its next tap sends TURN_ON
        // again.
        assertEquals(TURN_ON, tapWidget());
    }

    @Test
    public void notificationOffButtonAndStopTorchStopTheService() {
        widgetId = widgets.createWidget(MyTorchWidgetProvider.class, R.layout.widget_mytorch);
        tapWidget();
        ServiceController<SmartService> service = runStartedService();
        // The notification's RemoteViews are inflated into a throwaway parent so that its close
        // button can be clicked like a real view.
        shadowOf(notifications).getNotification(1).contentView.apply(app, new FrameLayout(app))
                .findViewById(R.id.closeOnFlash).performClick();
        assertEquals(TURN_OFF, lastBroadcast());
        stopService(service);
        assertEquals(R.drawable.offbutton2, widgetImage());

        tapWidget();
        service = runStartedService();
        // stopTorch reports true while a started service is recorded, and it leads to the same
        // stop checks as the widget path.
        assertTrue(MyTorchWidgetProvider.stopTorch(app));
        stopService(service);
        assertEquals(TURN_ON, tapWidget());
        shadowOf(app).clearStartedServices();
        // With the recorded starts cleared, stopTorch reports false.
        assertFalse(MyTorchWidgetProvider.stopTorch(app));
    }

    /** Has the platform list SmartService among the app's running services. */
    public static void serviceRunning() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SmartService.class);
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Replaces the running-services list with SmartService alone, which is what
        // isServiceRunning consults.
        shadowOf(activityManager).setServices(Collections.singletonList(running));
    }

    @Test
    public void mainScreenLightsTheTorchAfterTheRunningServiceDelay() throws Exception {
        serviceRunning();
        assertTrue(MyTorchWidgetProvider.isServiceRunning(app));

        Robolectric.buildActivity(MainActivity.class).setup();
        // Right after setup the torch is still dark; it only lights after a delay while the
        // service is reported running.
        assertFalse(TestDevice.torchOn());
        // Waits up to three seconds, stopping as soon as the torch lights.
        TestDevice.watchFlashes(3000, seen -> TestDevice.torchOn());
        assertTrue(TestDevice.torchOn());
    }

    /** Sends the broadcast to FlashlightWidgetReceiver as an ordered one; returns its result extras. */
    private Bundle sendToReceiver(boolean forceClose) {
        // A one-slot array lets the anonymous receiver hand back its result, since a local
        // variable it captures must be effectively final.
        Bundle[] result = new Bundle[1];
        // The final receiver runs after FlashlightWidgetReceiver, so it sees the result extras
        // that receiver set; getResultExtras(true) gives an empty bundle if none were set.
        app.sendOrderedBroadcast(new Intent(app, FlashlightWidgetReceiver.class).putExtra("forceClose", forceClose),
                null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        result[0] = getResultExtras(true);
                    }
                }, null, 0, null, null);
        // Delivers the ordered broadcast, including the final receiver, before the result is read.
        ShadowLooper.idleMainLooper();
        return result[0];
    }

    @Test
    public void flashlightReceiverTogglesAndForceClosesTheTorch() {
        // Each plain send toggles the torch and its notification: the first lights both, the
        // second clears both.
        sendToReceiver(false);
        assertTrue(TestDevice.torchOn());
        assertNotNull(shadowOf(notifications).getNotification(1));
        sendToReceiver(false);
        assertFalse(TestDevice.torchOn());
        assertNull(shadowOf(notifications).getNotification(1));

        assertFalse(sendToReceiver(true).getBoolean(FlashlightWidgetReceiver.lightOnKey));
        assertFalse(TestDevice.torchOn());
        sendToReceiver(false);
        assertTrue(sendToReceiver(true).getBoolean(FlashlightWidgetReceiver.lightOnKey));
        assertFalse(TestDevice.torchOn());
    }

    @Test
    public void providerPassesOtherBroadcastsOnToOnUpdate() {
        widgetId = widgets.createWidget(MyTorchWidgetProvider.class, R.layout.widget_mytorch);
        tapWidget();
        runStartedService();
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
        // An update broadcast is passed to onUpdate, which rebuilds the button so that it sends
        // TURN_ON, even though the service still holds the torch lit.
        new MyTorchWidgetProvider().onReceive(app, update);
        assertEquals(TURN_ON, tapWidget());
    }

    @Test
    public void serviceStartedAgainWhileLitKeepsItsTorch() {
        Intent start = new Intent(app, SmartService.class).putExtra("TORCH_ON", true);
        ServiceController<SmartService> service =
                Robolectric.buildService(SmartService.class, start).create().startCommand(0, 1);
        // The private controller is read by reflection so that the second start can be checked to
        // keep the same object instead of building a new one.
        Object controller = ReflectionHelpers.getField(service.get(), "controller");
        service.startCommand(0, 2);
        assertSame(controller, ReflectionHelpers.getField(service.get(), "controller"));
        assertTrue(TestDevice.torchOn());
    }
}
