/*
 * Drives the flash of the first listed camera through the camera2 API by keeping a preview capture
 * session open on an off-screen SurfaceTexture and switching its FLASH_MODE. Turning on with no
 * device opens the camera asynchronously: configureAndOpen picks a preview size and starts a
 * handler thread, stateCallback.onOpened stores the device and calls startPreview, and the
 * session's onConfigured lights the torch when pendingTorch is set. After that, setTorch resubmits
 * the repeating request on the live session. closeCamera tears down the device, texture and looper
 * thread and resets the flags, so the next turnOn repeats the whole sequence.
 */
package torch;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;

import androidx.core.content.ContextCompat;

import com.dalbetec.mytorch.mytorch.MainActivity;

import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi")
public class Camera2Flashlight implements TorchController {
    /**
     * Smallest output size seen so far. It is kept across opens, so a later scan only replaces it
     * with a smaller one.
     */
    private Size previewSize;
    /**
     * Set only in onOpened and cleared in closeCamera; turnOn uses null here to choose between
     * opening the camera and switching the torch.
     */
    private CameraDevice cameraDevice;
    /**
     * Created in startPreview and reused by setTorch, which changes only FLASH_MODE before
     * building a fresh request from it.
     */
    private CaptureRequest.Builder requestBuilder;
    /**
     * Assigned in onConfigured; setTorch needs it, so a torch request made before configuration
     * ends goes through pendingTorch instead.
     */
    private CameraCaptureSession captureSession;
    // One looper thread serves opening and the repeating requests until the camera is closed.
    private Handler backgroundHandler;

    SurfaceTexture surfaceTexture;//used in preview
    Context context;
    /**
     * Set by configureAndOpen once it reaches the open request, before the device has arrived;
     * setTorch checks it together with cameraDevice.
     */
    boolean cameraOpened;
    /**
     * Null means not yet queried; hasFlash fills it lazily and configureAndOpen overwrites it.
     */
    Boolean flashAvailable;
    private static final SparseIntArray orientationMap = new SparseIntArray();
    static {
        orientationMap.append(Surface.ROTATION_0, 90);
        orientationMap.append(Surface.ROTATION_90, 0);
        orientationMap.append(Surface.ROTATION_180, 270);
        orientationMap.append(Surface.ROTATION_270, 180);
    }

    public Camera2Flashlight(Context appContext) {
        context = appContext;
        cameraOpened = false;
        flashAvailable = null;
    }


    // Torch is switched on once the capture session is configured
    boolean pendingTorch;
    /**
     * Changes only after setTorch has submitted the repeating request, so an exception there
     * leaves it as it was.
     */
    boolean torchOn;

    private FlashListener listener;

    @Override
    public boolean isOn() {
        return torchOn;
    }

    /**
     * Reads FLASH_INFO_AVAILABLE for the first camera id only, and a missing key counts as no
     * flash. An exception leaves the field null.
     */
    private void queryFlashAvailable() {
        try {
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String cameraId = cameraManager.getCameraIdList()[0];
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            if (flashAvailable == null) {
                flashAvailable = false;
            }
        } catch (Exception e) {
            MainActivity.logErrorWithTag(e, "LEDFLash21 checkflash");
        }

    }


    @Override
    public boolean hasFlash() {
        if (flashAvailable == null) {
            queryFlashAvailable();
        }
        // Still null only when the query threw; false is returned without caching, so a later call
        // queries again.
        if (flashAvailable == null) {
            return false;
        }
        return flashAvailable;
    }

    @Override
    public void release() {
        closeCamera();
    }

    @Override
    public void onDestroy() {
        closeCamera();
    }

    @Override
    public void prepare(Context context) {
    }

    /**
     * release, onDestroy and this method all just call closeCamera, so the flag has no effect
     * here.
     */
    @Override
    public void releaseCamera(boolean markDead) {
        closeCamera();
    }

    /**
     * With no device yet, opening the camera is the whole action: the torch lights later from
     * onConfigured through pendingTorch, and isOn stays false until then.
     */
    @Override
    public void turnOn(Context context) {

        if (cameraDevice == null) {
            openCamera(context);
            return;
        }

        setTorch(true);
    }

    @Override
    public void turnOff(Context context) {
        setTorch(false);
    }

    /**
     * Branches on torchOn, which turns true only after setTorch has submitted its request.
     */
    @Override
    public void toggle(Activity activity) {
        if (isOn()) {
            turnOff(activity);
        } else {
            turnOn(activity);
        }

    }


    /**
     * Acts only on a fully opened camera, because it needs the device, the open flag,
     * requestBuilder and captureSession. It stops the current repeating request and submits a new
     * one built from the shared builder with the new flash mode. Any failure is logged and leaves
     * torchOn and the listener untouched.
     */
    private void setTorch(boolean setOn) {
        try {
            if (cameraDevice == null) return;
            if (!cameraOpened) return;

            if (setOn) {
                requestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH);
            } else {
                requestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);
            }
            if (!cameraOpened) return;
            captureSession.stopRepeating();
            // Starts a looper thread if none exists, so the repeating request has a handler to run
            // on.
            if (backgroundHandler == null) {
                HandlerThread handlerThread = new HandlerThread("CameraPreview");
                handlerThread.start();
                backgroundHandler = new Handler(handlerThread.getLooper());
            }
            captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
            torchOn = setOn;
            if (listener != null) {
                listener.onTorchChanged(setOn);
            }
        } catch (Exception e) {
            MainActivity.logErrorWithTag(e, "turnFlash(" + setOn + "),cameraOpened" + cameraOpened);
        }

    }

    public void setListener(FlashListener listener) {
        this.listener = listener;
    }

    public void closeCamera() {
        try {
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
            if (backgroundHandler != null) {
                // quitSafely lets messages already queued run before the looper thread ends.
                backgroundHandler.getLooper().quitSafely();
                backgroundHandler = null;
            }
            // With cameraOpened false, setTorch does nothing until the camera is opened again. The
            // torch went out with the camera, so the next toggle turns it on.
            cameraOpened = false;
            torchOn = false;
        } catch (Exception e) {
            MainActivity.logErrorWithTag(e, "closecamera");
        }
    }


    public void openCamera(Context context) {
        configureAndOpen(context, true);
    }

    /**
     * Starts the asynchronous open sequence. flashAvailable is reset to false first, so a failure
     * before the characteristics read leaves hasFlash reporting false. The steps run in this order
     * because each feeds the next: the characteristics give the stream map, the map gives the
     * preview size, the size shapes the texture, and the handler thread must exist before
     * openCamera is queued on it.
     */
    public void configureAndOpen(Context context, boolean turnOn) {
        pendingTorch = turnOn;
        flashAvailable = false;

        try {

            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String cameraId = cameraManager.getCameraIdList()[0];
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            if (flashAvailable == null) {
                flashAvailable = false;
            }
            StreamConfigurationMap map = characteristics.get(
                    CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] outputSizes = map.getOutputSizes(SurfaceTexture.class);
            // Keeps the size with the smallest pixel area. For example, 1920x1080 (2073600 pixels)
            // against 640x480 (307200 pixels) leaves 640x480.
            for (Size outputSize : outputSizes) {
                if (previewSize == null || (previewSize.getHeight() * previewSize.getWidth() > outputSize.getHeight() * outputSize.getWidth())) {
                    previewSize = outputSize;
                }
            }

            if (surfaceTexture == null && previewSize != null) {
                // Made once and reused across opens until closeCamera releases it; without a
                // preview size no texture is made, and startPreview later returns early.
                surfaceTexture = new SurfaceTexture(1);//one is dummy
                surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            }


            if (backgroundHandler == null) {
                HandlerThread handlerThread = new HandlerThread("CameraOpener");
                handlerThread.start();
                backgroundHandler = new Handler(handlerThread.getLooper());
            }

            // From API 23 the camera is opened only with the permission granted. Otherwise
            // stateCallback never fires and cameraDevice stays null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this.context, android.Manifest.permission.CAMERA) == PERMISSION_GRANTED) {
                cameraManager.openCamera(cameraId, stateCallback, backgroundHandler);
            }
            // Setting this is not enough for the torch, since setTorch also needs cameraDevice,
            // which only onOpened provides.
            cameraOpened = true;

        } catch (Exception e) {
            MainActivity.logErrorWithTag(e, "Camera Opening");
        }
    }

    /**
     * Runs on backgroundHandler's thread. onOpened hands the device to startPreview; disconnect
     * and error events are not acted on, so cameraDevice keeps its last value.
     */
    private CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            try {
                cameraDevice = camera;
                startPreview();
            } catch (Exception e) {
                MainActivity.logErrorWithTag(e, "onOpened");
            }

        }

        @Override
        public void onDisconnected(CameraDevice camera) {
        }

        @Override
        public void onError(CameraDevice camera, int error) {
        }
    };

    /**
     * Builds a preview-template request aimed at a Surface over the dummy texture and opens a
     * session with that single target. The guard clauses cover a camera that has been closed and a
     * texture that was never made. The session callback gets no handler, so it is delivered on the
     * calling thread's looper, here the background thread running onOpened.
     */
    protected void startPreview() {

        if (cameraDevice == null) {
            return;
        }


        if (surfaceTexture == null) {
            return;
        }

        Surface surface = new Surface(surfaceTexture);
        try {
            requestBuilder = cameraDevice.createCaptureRequest(
                    CameraDevice.TEMPLATE_PREVIEW);
        } catch (CameraAccessException e) {
            MainActivity.logErrorWithTag(e, "startPreview 1");
        }

        try {
            // With auto-exposure plainly ON rather than a flash-driving AE mode, the flash follows
            // the FLASH_MODE that setTorch sets.
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CameraMetadata.CONTROL_AF_MODE_OFF);
            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                    CameraMetadata.CONTROL_AE_MODE_ON);
        } catch (Exception e) {
            MainActivity.logErrorWithTag(e, "startPreview 2");
        }

        requestBuilder.addTarget(surface);
        List<Surface> targets = Arrays.asList(surface);

        try {
            cameraDevice.createCaptureSession(targets,
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // The session is stored before the torch call because setTorch reads
                            // captureSession.
                            captureSession = session;
                            if (pendingTorch) {
                                setTorch(true);
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                        }
                    },
                    null);
        } catch (CameraAccessException e) {
            MainActivity.logErrorWithTag(e, "startPreview 2");
        }
    }
}
