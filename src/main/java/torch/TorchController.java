package torch;

import android.app.Activity;
import android.content.Context;

/**
 * Common contract for torch back ends, so callers can prepare, switch, toggle and release the
 * light without knowing the camera API.
 */
public interface TorchController {
    void prepare(Context context);

    void releaseCamera(boolean clearCameraReference);

    boolean isOn();

    boolean hasFlash();

    void release();

    void onDestroy();

    void turnOn(Context baseContext);

    void turnOff(Context baseContext);

    void toggle(Activity activity);
}
