/*
 * Switches the flash with CameraManager.setTorchMode, which needs no open camera session. The
 * constructor scans the cameras for the first one reporting a flash and keeps its id. setTorch
 * repeats that scan if it never completed, sets the torch on that id and records the state. The
 * listener hears of every call that has a context, whether or not a flash was found.
 */
package torch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import com.dalbetec.mytorch.mytorch.MainActivity;

@TargetApi(Build.VERSION_CODES.M)
public class TorchModeFlashlight implements TorchController {
    /**
     * Holds the result for the last camera checked, so it is false when no camera has a flash.
     */
    boolean hasFlash;
    boolean torchOn;
    Context context;

    public TorchModeFlashlight(Context baseContext) {
        context = baseContext;
        detectFlash(baseContext);
    }

    boolean initialized;
    private FlashListener listener;

    @Override
    public boolean isOn() {
        return torchOn;
    }

    /**
     * Id of the first camera with a flash; it stays null when none has one.
     */
    String cameraId;


    /**
     * Stops at the first camera reporting FLASH_INFO_AVAILABLE. A null context returns before
     * initialized is set, so setTorch retries later with its own context; an exception still marks
     * detection as done.
     */
    private void detectFlash(Context baseContext) {
        try {
            if (baseContext == null) {
                System.out.println("parent is null");
                return;
            }
            CameraManager camManager = (CameraManager) baseContext.getSystemService(Context.CAMERA_SERVICE);
            String[] cameraIdList = camManager.getCameraIdList();
            for (int i = 0; i < cameraIdList.length; i++) {
                hasFlash = camManager.getCameraCharacteristics(cameraIdList[i]).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (hasFlash) {
                    cameraId = cameraIdList[i];
                    break;
                }
            }
        } catch (Exception e) {
            MainActivity.logError(e);
        }
        initialized = true;
    }


    @Override
    public boolean hasFlash() {
        return hasFlash;
    }

    /**
     * release, onDestroy, prepare and releaseCamera do nothing, since nothing is held open between
     * torch calls.
     */
    @Override
    public void release() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void turnOn(Context baseContext) {
        setTorch(true, baseContext);
    }

    @Override
    public void turnOff(Context baseContext) {
        setTorch(false, baseContext);
    }

    @Override
    public void toggle(Activity activity) {
        if (isOn()) {
            setTorch(false, activity);
        } else {
            turnOn(activity);
        }
    }

    /**
     * Turning off calls setTorchMode only while torchOn is set, and torchOn changes only when a
     * flash was found. The listener receives the requested state even when hasFlash is false.
     */
    private void setTorch(boolean setOn, Context baseContext) {
        try {
            if (baseContext == null) {
                MainActivity.log("parent is null");
                return;
            }
            if (!initialized) {
                detectFlash(baseContext);
            }
            if (hasFlash) {
                CameraManager camManager = (CameraManager) baseContext.getSystemService(Context.CAMERA_SERVICE);
                if (setOn) {
                    camManager.setTorchMode(cameraId, setOn);
                } else {
                    if (torchOn) {
                        camManager.setTorchMode(cameraId, setOn);
                    }
                }
                torchOn = setOn;
            }
            if (listener != null) {
                listener.onTorchChanged(setOn);
            }
        } catch (Exception e) {
            MainActivity.logError(e);
        }
    }

    @Override
    public void prepare(Context context) {

    }

    @Override
    public void releaseCamera(boolean markDead) {

    }

    public void setListener(FlashListener listener) {
        this.listener = listener;
    }
}
