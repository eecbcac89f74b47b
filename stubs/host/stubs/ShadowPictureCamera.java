/*
 * Stand-in for the camera device in runs and tests: Robolectric's camera with a back and a front
 * camera and a flash, whose focus answers and whose takePicture hands over the bytes of real JPEG pictures,
 * taken in turn from the files given to setPictures.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {

	private static final List<File> pictures = new ArrayList<File>();
	private static int next;

	@RealObject
	private Camera camera;

	/** Gives the device a back camera (id 0), a flash and a front camera (id 1), shooting these pictures. */
	public static void setPictures(File... files) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		ShadowCamera.clearCameraInfo();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(1, front);
		pictures.clear();
		for (File f : files) {
			pictures.add(f);
		}
		next = 0;
	}

	@Implementation
	protected void autoFocus(final Camera.AutoFocusCallback callback) {
		super.autoFocus(callback);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onAutoFocus(true, camera);
			}
		});
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			final Camera.PictureCallback jpeg) {
		final byte[] data;
		try {
			data = Files.readAllBytes(pictures.get(next++ % pictures.size()).toPath());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (jpeg != null) {
					jpeg.onPictureTaken(data, camera);
				}
			}
		});
	}
}
