package device;

public class SamsungCaptivateGingerbreadCameraHolder extends GingerbreadCameraHolder {
    private static final String TAG = "SamsungCaptivate";

    /**
     * Every listed angle maps to itself plus 180, mod 360. For example, 90 gives 270 and 270 gives
     * 90. Unlisted angles use the reported orientation.
     */
    @Override
    public int getCameraOrientation(int cameraId, int deviceOrientationDegrees) {
        // The camera on this device doesn't follow the spec, so the
        // orientation is mapped by hand.
        switch (deviceOrientationDegrees) {
        case 0:
            return 180;
        case 90:
            return 270;
        case 180:
            return 0;
        case 270:
            return 90;
        }
        return mInfo[cameraId].orientation;
    }
}
