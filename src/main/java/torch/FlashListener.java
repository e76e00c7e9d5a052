package torch;

/**
 * Callback that the torch controllers invoke after switching the light on or off.
 */
public interface FlashListener {
    void onTorchChanged(boolean isOn);
}
