/*
 * Starts the app in Robolectric as Android would and shows what the screen holds: the launcher
 * activity of the manifest, or the manifest's activity named by -Dactivity=SimpleName. Prints each
 * window's view tree and, when -Drobolectric.graphicsMode=NATIVE (x86_64 Linux), draws the windows
 * into target/screen-<Activity>.png. Run through run/start, not part of the test suite.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import stubs.ShadowPictureCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPictureCamera.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ShadowPictureCamera.setPictures(new File("stubs/pictures/scene_left.jpg"),
				new File("stubs/pictures/scene_right.jpg"), new File("stubs/pictures/scene_far_right.jpg"));
		Context app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(app.getPackageName());
		String wanted = System.getProperty("activity", "");
		if (!wanted.isEmpty()) {
			intent = null;
			StringBuilder names = new StringBuilder();
			for (ActivityInfo info : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
				String simple = info.name.substring(info.name.lastIndexOf('.') + 1);
				names.append(' ').append(simple);
				if (simple.equals(wanted)) {
					intent = new Intent().setClassName(app, info.name);
				}
			}
			if (intent == null) {
				throw new IllegalArgumentException("no activity " + wanted + " in the manifest; it has" + names);
			}
		}
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// A landscape-locked activity is shown as the device turns it.
		if (pm.getActivityInfo(intent.getComponent(), 0).screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			RuntimeEnvironment.setQualifiers("+land");
		}
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Started " + cls.getName());
		WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The activity's window first, then the windows shown over it (dialogs).
		System.out.println("Window of " + cls.getSimpleName());
		print(screen, "  ");
		screen.draw(canvas);
		for (String name : wm.getViewRootNames()) {
			View root = wm.getRootView(name);
			if (root != screen) {
				System.out.println("Window over it:");
				print(root, "  ");
				// Dims the screen below and centres the dialog on it, as Android shows it.
				canvas.drawColor(Color.argb(150, 0, 0, 0));
				canvas.save();
				canvas.translate((screen.getWidth() - root.getWidth()) / 2f, (screen.getHeight() - root.getHeight()) / 2f);
				root.draw(canvas);
				canvas.restore();
			}
		}
		if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
			File png = new File("target/screen-" + cls.getSimpleName() + ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen drawn to " + png.getAbsolutePath());
		} else {
			System.out.println("No picture: graphics are LEGACY here (real drawing needs NATIVE, x86_64 Linux only)");
		}
	}

	/** Prints the view and its children: class, id name, text, visibility and size. */
	private static void print(View v, String indent) {
		StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
		if (v.getId() != View.NO_ID) {
			try {
				line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (RuntimeException e) {
				line.append(" #").append(Integer.toHexString(v.getId()));
			}
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			line.append(" \"").append(((TextView) v).getText()).append('"');
		}
		line.append(v.getVisibility() == View.VISIBLE ? (v.isShown() ? " visible" : " visible in a hidden parent")
				: v.getVisibility() == View.GONE ? " gone" : " invisible");
		line.append(' ').append(v.getWidth()).append('x').append(v.getHeight());
		System.out.println(line);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
