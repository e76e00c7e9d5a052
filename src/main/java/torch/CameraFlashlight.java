/*
 * Controls the flash through the legacy android.hardware.Camera API by setting the flash mode in
 * the open camera's parameters. prepare must come first: it opens the default camera, attaches an
 * off-screen SurfaceTexture as the preview target and starts the preview. turnOn only works on a
 * camera that is already open and otherwise shows a toast. hasFlash probes support once, opening
 * the camera if needed, and caches the answer. flashOn holds the state that turnOn, turnOff and
 * toggle work from.
 */
package torch;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.widget.Toast;

import com.dalbetec.mytorch.mytorch.MainActivity;

import java.util.List;

@SuppressWarnings("deprecation")
public class CameraFlashlight implements TorchController {
    /**
     * Null until openCamera succeeds; releaseCamera clears it only when asked to.
     */
    private Camera camera;
    /**
     * previewing keeps startPreview and stopPreview from repeating a call that is already in
     * effect.
     */
    private boolean flashOn, previewing;
    SurfaceTexture surfaceTexture;//preview target for the camera

    /**
     * Restarts autofocus each time a cycle finishes, so once begun, focusing continues in a loop;
     * failures are ignored.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera focusedCamera) {
            try {
                camera.autoFocus(autoFocusCallback);
            } catch (Exception ignored) {
            }
        }
    };

    public CameraFlashlight() {

    }

    /**
     * Cache for hasFlash; supportChecked turns true after the first probe, whatever its result.
     */
    boolean supportChecked = false;
    boolean flashSupported = false;
    private FlashListener listener;

    /**
     * Opens the camera as a side effect when none is held. Support is refused when no camera
     * opens, the current flash mode is null, the supported list is null or empty, or
     * FLASH_MODE_OFF is its only entry. A list such as off plus torch passes, and an exception
     * also counts as no support.
     */
    private boolean queryFlashSupport() {
        try {
            if (camera == null) {
                openCamera();
                if (camera == null) {
                    return false;//has no camera. So no flashlight
                }
            }
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getFlashMode() == null) return false;//camera has no flash

            List<String> supportedFlashModes = parameters.getSupportedFlashModes();
            if (supportedFlashModes == null) return false; //null, no support
            if (supportedFlashModes.isEmpty()) return false; //empty no support
            if (supportedFlashModes.size() == 1) {
                if (supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF)) {
                    return false; //only off supported, no support
                }
            }
            return true;
        } catch (Exception e) {
            MainActivity.logErrorWithTag(e, "flashlight turnLightOn");
            return false;
        }
    }

    @Override
    public boolean hasFlash() {
        /* The support query runs only once, its result is cached */
        if (supportChecked) {
            return flashSupported;
        }
        flashSupported = queryFlashSupport();
        supportChecked = true;

        // With the cache now filled, this call returns flashSupported at once, so the recursion is
        // one level deep.
        return hasFlash();
    }


    /**
     * Releases the camera and drops the reference, so a later prepare opens a new one.
     */
    @Override
    public void release() {
        releaseCamera(true);
    }

    /**
     * Switches the light off first, then releases the camera while keeping the reference.
     */
    @Override
    public void onDestroy() {
        turnOff(null);
        releaseCamera(false);
    }

    /**
     * Needs an open camera, and the context is used only for toasts, so it may be null. A camera
     * already in torch mode is left as it is. Otherwise FLASH_MODE_TORCH is preferred and
     * FLASH_MODE_ON is the fallback, with the preview started so the mode takes effect; if neither
     * mode is supported, it reports this and returns.
     */
    @Override
    public void turnOn(Context context) {
        try {
            if (camera == null) {
                if (context != null) Toast.makeText(context, "Camera not found", Toast.LENGTH_LONG).show();
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            if (parameters == null) {
                Log.i("MYTORCHTAG", "parameters == null");
                return;
            }

            List<String> supportedFlashModes = parameters.getSupportedFlashModes();
            // Check if camera flash exists
            if (supportedFlashModes == null) {
                Log.i("MYTORCHTAG", "flashModes == null");
                return;
            }

            String flashMode = parameters.getFlashMode();

            if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                // Turn on the flash
                if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                    camera.startPreview();
                } else if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    camera.startPreview();
                    camera.setParameters(parameters);
                } else {
                    if (context != null) {
                        Toast.makeText(context, "Flash mode (torch) not supported", Toast.LENGTH_LONG).show();
                    }
                    Log.e("MYTORCHTAG", "FLASH_MODE_TORCH not supported");
                    return;
                }
            }
            // Set only once a flash mode is lit, so isOn stays false when a check above returns.
            flashOn = true;
            if (listener != null) {
                listener.onTorchChanged(true);
            }

        } catch (Exception e) {
            MainActivity.logErrorWithTag(e, "flashlight turnLightOn");
        }
    }

    @Override
    public boolean isOn() {
        return flashOn;
    }


    /**
     * flashOn is cleared before any check, so isOn turns false even when the camera or its
     * parameters are missing. The listener is notified only when the method reaches its end, and a
     * camera already in FLASH_MODE_OFF is not changed.
     */
    @Override
    public void turnOff(Context ignored) {
        try {
            if (!flashOn) return;
            flashOn = false;

            if (camera == null) return;
            Camera.Parameters parameters = camera.getParameters();
            if (parameters == null) return;

            List<String> supportedFlashModes = parameters.getSupportedFlashModes();
            String flashMode = parameters.getFlashMode();
            // Check if camera flash exists
            if (supportedFlashModes == null) {
                return;
            }
            if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
                // Turn off the flash
                if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                } else {
                    Log.e("MYTORCHTAG", "FLASH_MODE_OFF not supported");
                }
            }
            if (listener != null) {
                listener.onTorchChanged(false);
            }
        } catch (Exception e) {
            MainActivity.logError(e);
        }
    }


    /**
     * Goes through turnOnFromActivity so the activity's base context is used for toasts.
     */
    @Override
    public void toggle(Activity activity) {
        if (flashOn) {
            turnOff(activity);
        } else {
            turnOnFromActivity(activity);
        }
    }


    /**
     * Does nothing while a camera is held. Camera.open can return null, which fails at
     * setPreviewTexture and is logged, leaving camera null for callers to check. The
     * SurfaceTexture is made once and reused.
     */
    public void openCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                if (surfaceTexture == null) {
                    surfaceTexture = new SurfaceTexture(0);
                }
                camera.setPreviewTexture(surfaceTexture);

            } catch (Exception e) {
                Log.i("MYTORCHTAG", "Camera.open() failed: " + e.getMessage());
            }
        }
    }

    public void startPreview() {
        try {
            if (!previewing && camera != null) {
                camera.startPreview();
                previewing = true;
            }
        } catch (Exception e) {
            MainActivity.logErrorWithTag(e, "startreview");
        }
    }


    public void stopPreview() {
        try {
            if (previewing && camera != null) {
                camera.stopPreview();
                previewing = false;
            }
        } catch (Exception e) {
            MainActivity.logErrorWithTag(e, "stopPreview");
        }

    }

    public void turnOnFromActivity(Activity activity) {
        turnOn(activity != null ? activity.getBaseContext() : null);
    }

    public void setListener(FlashListener listener) {
        this.listener = listener;
    }

    /**
     * Stops the preview before releasing. With the flag false, the reference to the released
     * camera is kept, and openCamera opens no new one while it is set.
     */
    @Override
    public void releaseCamera(boolean markDead) {
        try {
            if (camera != null) {
                stopPreview();
                camera.release();
                if (markDead) {
                    camera = null;
                }
            }
        } catch (Exception e) {
            MainActivity.logError(e);
        }
    }

    /**
     * The order matters here: the camera and its preview texture must exist before the preview
     * starts.
     */
    @Override
    public void prepare(Context context) {
        openCamera();
        startPreview();
    }

}
