/*
 * Constants only, each 4500 ms; the class holds no state.
 */
package helpers;

/**
 * Delays in ms before a screen's banner loads.
 */
public class AdConfig {
    public static final long MAIN_DELAY = 4500;
    public static final long MORSE_DELAY = 4500;
    public static final long loadDelay = 4500;
}
