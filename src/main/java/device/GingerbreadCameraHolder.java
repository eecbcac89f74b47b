/*
 * Reads every camera's CameraInfo once, at construction, and answers facing and orientation
 * queries from that array. It keeps at most one open Camera with its id. Camera ids index mInfo
 * directly, so an id outside 0 to count minus 1 throws ArrayIndexOutOfBoundsException.
 */
package device;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;

/**
 * Camera holder on the android.hardware.Camera API with several cameras (API 9 on).
 */
public class GingerbreadCameraHolder extends CameraHolder {

    protected final CameraInfo[] mInfo;
    private Camera mCameraDevice;
    /**
     * -1 while no camera is open.
     */
    private int mCameraId = -1;

    GingerbreadCameraHolder() {
        mInfo = new CameraInfo[Camera.getNumberOfCameras()];
        for (int i = 0; i < mInfo.length; i++) {
            mInfo[i] = new CameraInfo();
            Camera.getCameraInfo(i, mInfo[i]);
        }
    }

    /**
     * Gives the open device when it is the one asked for; otherwise the open one is released first.
     */
    @Override
    public synchronized Camera open(int cameraId) throws CameraHardwareException {
        // Asking for a different camera releases the open one first; asking for the same one
        // returns it as is.
        if (mCameraDevice != null && mCameraId != cameraId) {
            release();
        }
        if (mCameraDevice == null) {
            try {
                mCameraDevice = Camera.open(cameraId);
                mCameraId = cameraId;
            } catch (RuntimeException e) {
                // Any failure of Camera.open, such as the camera being in use, reaches callers as
                // CameraHardwareException.
                throw new CameraHardwareException(e);
            }
        }
        return mCameraDevice;
    }

    @Override
    public synchronized void release() {
        if (mCameraDevice != null) {
            mCameraDevice.release();
            mCameraDevice = null;
            mCameraId = -1;
        }
    }

    @Override
    public int getNumberOfCameras() {
        return mInfo.length;
    }

    @Override
    public boolean isFrontFacing(int cameraId) {
        return mInfo[cameraId].facing == CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public int getFrontFacingCameraId() {
        return findFacing(CameraInfo.CAMERA_FACING_FRONT);
    }

    @Override
    public int getRearFacingCameraId() {
        return findFacing(CameraInfo.CAMERA_FACING_BACK);
    }

    private int findFacing(int facing) {
        for (int i = 0; i < mInfo.length; i++) {
            if (mInfo[i].facing == facing) {
                return i;
            }
        }
        // -1 when no camera faces that way.
        return -1;
    }

    @Override
    public int getCameraOrientation(int cameraId, int deviceOrientationDegrees) {
        // The device orientation is ignored here: the camera's orientation is returned exactly as
        // the array reports it.
        return mInfo[cameraId].orientation;
    }
}
