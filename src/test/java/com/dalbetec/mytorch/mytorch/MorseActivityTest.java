/*
 * Sends messages from the Morse screen against TestDevice's fake flash and reads back the flash
 * lengths with watchFlashes. watchFlashes watches for up to the given ms and stops early when its
 * check returns true. The Send button's label shows the state: Cancel while sending, Send when
 * idle.
 */
package com.dalbetec.mytorch.mytorch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MorseActivityTest {
    /**
     * A dot lasts one unit and a dash three, so flashes under 2 * UNIT, that is 120 ms, read as
     * dots.
     */
    static final long UNIT = 60;
    ActivityController<MorseActivity> controller;
    MorseActivity activity;
    Button send;

    @Before
    public void setUp() {
        TestDevice.addBackCameraWithFlash();
        controller = Robolectric.buildActivity(MorseActivity.class).setup();
        activity = controller.get();
        send = activity.findViewById(R.id.morseSendButton);
    }

    /** Types the message and taps Send; the send begins a second later, at a shorter unit. */
    private void send(String message) {
        ((TextView) activity.findViewById(R.id.morseText)).setText(message);
        send.performClick();
        ReflectionHelpers.setField(activity.morseSender, "unitMillis", UNIT);
    }

    private boolean sendShown() {
        return send.getText().toString().equals("Send");
    }

    @Test
    public void sendsSosInMorseTiming() throws Exception {
        send("SOS");
        assertEquals("Cancel", send.getText().toString());
        TextView sending = activity.findViewById(R.id.morseSendingText);
        Set<String> shown = new HashSet<>();
        // The check also records every sending label seen, and it ends the watch once the button
        // reads Send again.
        List<Long> flashes = TestDevice.watchFlashes(20000, seen -> {
            shown.add(sending.getText().toString());
            return sendShown();
        });
        List<String> symbols = new ArrayList<>();
        for (long flash : flashes) {
            symbols.add(flash < 2 * UNIT ? "." : "-");
        }
        // SOS is three dots, three dashes and three dots.
        assertEquals("[., ., ., -, -, -, ., ., .]", symbols.toString());
        assertTrue(shown.toString(), shown.contains("Sending(S)...") && shown.contains("Sending(O)..."));
        assertTrue(sendShown());
        assertFalse(TestDevice.torchOn());
    }

    @Test
    public void repeatSendsAgainUntilCancelled() throws Exception {
        ((CheckBox) activity.findViewById(R.id.morseRepeatCB)).setChecked(true);
        send("E");
        // E is a single dot, so with repeat on, each flash is one more pass; the watch stops at
        // the third.
        assertEquals(3, TestDevice.watchFlashes(20000, seen -> seen.size() == 3).size());
        // Tapping again cancels, after which 300 ms pass with no flash.
        send.performClick();
        TestDevice.watchFlashes(5000, seen -> sendShown());
        assertTrue(sendShown());
        assertEquals(0, TestDevice.watchFlashes(300, seen -> false).size());
    }

    @Test
    public void emptyMessageFlashesNothing() throws Exception {
        send("");
        // An empty message finishes without any flash, and the button returns to Send.
        assertEquals(0, TestDevice.watchFlashes(5000, seen -> sendShown()).size());
        assertTrue(sendShown());
    }

    @Test
    public void keyLightsWhileHeldAndLeavingTurnsTheTorchOff() {
        View key = activity.findViewById(R.id.morseScreenTouchBtn);
        TestDevice.touch(key, MotionEvent.ACTION_DOWN);
        assertTrue(TestDevice.torchOn());
        TestDevice.touch(key, MotionEvent.ACTION_UP);
        assertFalse(TestDevice.torchOn());
        TestDevice.touch(key, MotionEvent.ACTION_DOWN);
        // Pausing while the key is held still puts the torch out.
        controller.pause();
        assertFalse(TestDevice.torchOn());
    }
}
