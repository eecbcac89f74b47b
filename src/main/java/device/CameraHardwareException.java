/*
 * Checked exception that wraps the cause of a camera hardware failure.
 */
package device;

public class CameraHardwareException extends Exception {
    public CameraHardwareException(Throwable e) {
        super(e);
    }
}
