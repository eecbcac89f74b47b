package device;

import android.hardware.Camera;
import android.os.Build;

/**
 * Opens and releases the camera devices, and answers which camera faces where. instance() gives
 * the holder for this device: some models report their camera orientation wrongly.
 */
public abstract class CameraHolder {

    private static CameraHolder sHolder;

    public static synchronized CameraHolder instance() {
        if (sHolder == null) {
            if (Build.MODEL.contains("SGH-I897")) {
                // Samsung Captivate
                sHolder = new SamsungCaptivateGingerbreadCameraHolder();
            } else if (Build.MANUFACTURER.equalsIgnoreCase("HTC") && new GingerbreadCameraHolder().getFrontFacingCameraId() != -1) {
                sHolder = new HTCFrontFacingFixGingerbreadCameraHolder();
            } else {
                sHolder = new GingerbreadCameraHolder();
            }
        }
        return sHolder;
    }

    public abstract Camera open(int cameraId) throws CameraHardwareException;

    public abstract void release();

    public abstract int getNumberOfCameras();

    public abstract boolean isFrontFacing(int cameraId);

    public abstract int getFrontFacingCameraId();

    public abstract int getRearFacingCameraId();

    public abstract int getCameraOrientation(int cameraId, int deviceOrientationDegrees);
}
