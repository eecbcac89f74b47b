/*
 * Overrides camera orientation so a front-facing camera gets fixed values by device orientation.
 */
package device;

public class HTCFrontFacingFixGingerbreadCameraHolder extends GingerbreadCameraHolder {

    private static final String TAG = "HTCFrontFacingFixGingerbreadCameraHolder";

    @Override
    public int getCameraOrientation(int cameraId, int deviceOrientationDegrees) {
        if (isFrontFacing(cameraId)) {
            // Example: a device at 180 degrees gives 90, at 270 gives 270.
            switch (deviceOrientationDegrees) {
            case 0:
                return 90;
            case 90:
                return 270;
            case 180:
                return 90;
            case 270:
                return 270;
            }
        }
        // Rear cameras and other degrees keep the orientation stored in mInfo.
        return mInfo[cameraId].orientation;
    }
}
