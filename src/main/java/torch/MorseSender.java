/*
 * Flashes a text message as Morse code on a TorchController, on whatever thread runs it. run
 * lowercases the message, shows each character on the MorseActivity and looks up its symbols in
 * morseTable. Each 't' is flashed as a dot and any other symbol as a dash; spaces become word
 * pauses, and characters with no entry are skipped. With repeat set, the message starts over after
 * a word pause until it is cancelled. cancel sets the volatile flag and interrupts the thread
 * recorded during sleeps, so a pending wait ends early.
 */
package torch;

import com.dalbetec.mytorch.mytorch.MainActivity;
import com.dalbetec.mytorch.mytorch.MorseActivity;

import java.util.HashMap;

public class MorseSender implements Runnable {
    private boolean repeat;
    private HashMap<String, String> morseTable;
    private String message;
    private TorchController torch;
    private MorseActivity listener;
    /**
     * Base timing unit: a dot lights for 500 ms, a dash for 1500 ms, and each is followed by 500
     * ms of darkness.
     */
    private long unitMillis = 500;
    /**
     * Volatile so that a cancel from another thread is seen by the sending loop.
     */
    private volatile boolean cancelled;


    /**
     * Recorded by sleepMillis so cancel can interrupt the sender while it waits; it stays null
     * until the first sleep.
     */
    volatile Thread thread;

    @SuppressWarnings("WeakerAccess")
    public MorseSender(TorchController torch, String message, MorseActivity listener, boolean repeat) {
        this.torch = torch;
        this.message = message;
        this.listener = listener;
        this.repeat = repeat;
        buildMorseTable();
    }

    /**
     * Keys are single lowercase letters and digits, matching the lowercased message and the
     * one-character String lookup in run.
     */
    private void buildMorseTable() {
        morseTable = new HashMap<>();

        morseTable.put("a", "td");
        morseTable.put("b", "dttt");
        morseTable.put("c", "dtdt");
        morseTable.put("d", "dtt");
        morseTable.put("e", "t");
        morseTable.put("f", "ttdt");
        morseTable.put("g", "ddt");
        morseTable.put("h", "tttt");
        morseTable.put("i", "tt");
        morseTable.put("j", "tddd");
        morseTable.put("k", "dtd");
        morseTable.put("l", "tdtt");
        morseTable.put("m", "dd");
        morseTable.put("n", "dt");
        morseTable.put("o", "ddd");
        morseTable.put("p", "tddt");
        morseTable.put("q", "ddtd");
        morseTable.put("r", "tdt");
        morseTable.put("s", "ttt");
        morseTable.put("t", "d");
        morseTable.put("u", "ttd");
        morseTable.put("v", "tttd");
        morseTable.put("w", "tdd");
        morseTable.put("x", "dttd");
        morseTable.put("y", "dtdd");
        morseTable.put("z", "ddtt");
        morseTable.put("1", "tdddd");
        morseTable.put("2", "ttddd");
        morseTable.put("3", "tttdd");
        morseTable.put("4", "ttttd");
        morseTable.put("5", "ttttt");
        morseTable.put("6", "dtttt");
        morseTable.put("7", "ddttt");
        morseTable.put("8", "dddtt");
        morseTable.put("9", "ddddt");
        morseTable.put("0", "ddddd");

    }


    private void sendDash() {
        if (cancelled) return;

        torch.turnOn(listener);
        sleepMillis(3 * unitMillis);
        torch.turnOff(listener);
        sleepMillis(unitMillis);
    }


    private void sendDot() {
        if (cancelled) return;
        torch.turnOn(listener);
        sleepMillis(unitMillis);
        torch.turnOff(listener);
        sleepMillis(unitMillis);
    }

    /**
     * Called after every symbol, not only between letters, so each symbol ends with 500 ms off
     * plus 1000 ms here. The letter e, a single dot, takes 2000 ms in all.
     */
    private void pauseLetter() {
        sleepMillis(2 * unitMillis);
    }

    /**
     * A 2000 ms pause, used for each space and before each repeat.
     */
    private void pauseWord() {
        sleepMillis(4 * unitMillis);
    }

    /**
     * An interrupt from cancel ends the sleep early and is swallowed; callers see the cancelled
     * flag at their next check.
     */
    private void sleepMillis(long millis) {
        try {
            thread = Thread.currentThread();
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        } catch (Exception e) {
            MainActivity.logErrorWithTag(e, "Morse code sleep");
        }
    }


    /**
     * The interrupt only shortens the current wait; the loop in run stops at its next cancelled
     * check and resets the UI.
     */
    public void cancel() {

        try {
            if (thread != null) {
                thread.interrupt();
            }
            cancelled = true;
        } catch (Exception e) {
            MainActivity.logErrorWithTag(e, "Morsecode Destroy");
        }
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    /**
     * Setting this back to false lets a cancelled sender run again.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public void run() {

        try {
            String lowerMessage = message.toLowerCase();

            boolean toSend = true;

            // Each pass sends the message once. toSend is recomputed only after a pass, so a
            // change to repeat made mid-pass takes effect at the end of that pass.
            while (toSend) {
                toSend = false;
                for (int i = 0; i < lowerMessage.length(); i++) {
                    char currChar = lowerMessage.charAt(i);
                    if (!cancelled) {
                        listener.showSendingChar(currChar);
                    }

                    if (currChar == ' ') {
                        pauseWord();
                        continue;
                    }
                    String symbols = morseTable.get(currChar + "");
                    if (symbols == null) continue;
                    for (int j = 0; j < symbols.length(); j++) {

                        // Checked before every symbol; this return resets the UI itself because it
                        // skips the call after the loop.
                        if (cancelled) {
                            listener.resetSendingUi();
                            return;
                        }

                        if (symbols.charAt(j) == 't') {
                            sendDot();
                        } else {
                            sendDash();
                        }
                        pauseLetter();
                    }
                }
                toSend = repeat && !cancelled;
                if (toSend) {
                    pauseWord();
                }
            }
            listener.resetSendingUi();
        } catch (Exception e) {
            MainActivity.logError(e);
        }

    }
}
