/*
 * Checks that MorseSender turns text into timed flashes by running it on the test thread with a
 * torch and a screen that both record what they get. The torch times each on and off against
 * System.currentTimeMillis(). It sorts each flash into a dot or a dash by how long it stayed on,
 * and keeps the dark time before each flash. The send helper forces the sender's unitMillis to 30
 * ms by reflection, so a message takes well under a second. The tests then compare flash
 * sequences, dark gaps and the characters shown.
 */
package torch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.dalbetec.mytorch.mytorch.MorseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MorseSenderTest {
    /**
     * Unit length in milliseconds written into the sender. The dot/dash threshold and the gap
     * tolerance below are both scaled from it.
     */
    static final long UNIT = 30;

    /** A torch that records each flash: its length in units, and the dark time before it. */
    static class RecordingTorch implements TorchController {
        final List<String> flashes = new ArrayList<>();
        final List<Long> darkBefore = new ArrayList<>();
        /**
         * Starts at construction, so the first darkBefore entry covers the time from creation to
         * the first turnOn.
         */
        long changedAt = System.currentTimeMillis();

        private long sinceChange() {
            long now = System.currentTimeMillis();
            long elapsed = now - changedAt;
            changedAt = now;
            return elapsed;
        }

        public void turnOn(Context context) {
            darkBefore.add(sinceChange());
        }

        public void turnOff(Context context) {
            // The cut at 2 units (60 ms) sits between a one-unit dot (about 30 ms) and a Morse
            // dash of three units (about 90 ms). This leaves room for timer jitter.
            flashes.add(sinceChange() < 2 * UNIT ? "." : "-");
        }

        public void prepare(Context context) {}
        public void releaseCamera(boolean clearCameraReference) {}
        public boolean isOn() { return false; }
        public boolean hasFlash() { return true; }
        public void release() {}
        public void onDestroy() {}
        public void toggle(Activity activity) {}
    }

    /** Records the characters that the sender shows. */
    static class RecordingScreen extends MorseActivity {
        final StringBuilder shown = new StringBuilder();

        @Override
        public void showSendingChar(char c) {
            shown.append(c);
        }

        @Override
        public void resetSendingUi() {
        }
    }

    private RecordingTorch send(String message, RecordingScreen screen) {
        RecordingTorch torch = new RecordingTorch();
        MorseSender sender = new MorseSender(torch, message, screen, false);
        // Set before run so that every pause the sender makes scales to 30 ms. run is called
        // directly, so the helper returns only once the whole message has flashed.
        ReflectionHelpers.setField(sender, "unitMillis", UNIT);
        sender.run();
        return torch;
    }

    @Test
    public void lettersAndDigitsFlashTheirDotsAndDashes() {
        assertEquals("[-, ., -]", send("K", new RecordingScreen()).flashes.toString());
        assertEquals("[., -, -, -, -]", send("1", new RecordingScreen()).flashes.toString());
    }

    @Test
    public void aSpaceAddsAWordPauseWithoutFlashing() {
        RecordingTorch joined = send("ee", new RecordingScreen());
        RecordingTorch spaced = send("e e", new RecordingScreen());
        assertEquals(joined.flashes, spaced.flashes);
        // Index 1 is the dark time before the second e. In Morse a word gap is 7 units against a
        // letter gap of 3, so the space should add 4 units, 120 ms. The check allows 5 ms less, so
        // at least 115 ms.
        long extra = spaced.darkBefore.get(1) - joined.darkBefore.get(1);
        assertTrue("extra dark " + extra, extra >= 4 * UNIT - 5);
    }

    @Test
    public void aCharacterWithNoCodeIsShownButNotFlashed() {
        RecordingScreen screen = new RecordingScreen();
        // The ? yields no flash, so only the two e dots appear, yet it is still passed to
        // showSendingChar.
        assertEquals("[., .]", send("e?e", screen).flashes.toString());
        assertEquals("e?e", screen.shown.toString());
    }
}
