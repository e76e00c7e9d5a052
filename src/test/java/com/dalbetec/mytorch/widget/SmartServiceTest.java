/*
 * Starts SmartService from its manifest-declared intent and checks that it lights camera "0". It
 * keeps one TorchController across a second start and turns the torch off when destroyed.
 */
package com.dalbetec.mytorch.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.dalbetec.mytorch.mytorch.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import torch.TorchController;

@RunWith(RobolectricTestRunner.class)
public class SmartServiceTest {
    @Test
    public void holdsTheTorchLitUntilStopped() {
        TestDevice.addBackCameraWithFlash();
        Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, SmartService.class);
        // The service must be declared in the manifest, or resolveService returns null.
        assertNotNull(app.getPackageManager().resolveService(start, 0));
        ServiceController<SmartService> service =
                Robolectric.buildService(SmartService.class, start).create().startCommand(0, 1);
        assertTrue(TestDevice.torchOn());
        TorchController controller = service.get().torchController;
        service.startCommand(0, 2);
        // The second start must reuse the controller, not replace it.
        assertSame(controller, service.get().torchController);
        assertTrue(TestDevice.torchOn());
        service.destroy();
        // Destroying the service is what turns the torch off.
        assertFalse(TestDevice.torchOn());
    }
}
