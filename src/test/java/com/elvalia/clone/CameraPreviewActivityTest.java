/*
 * Robolectric tests of CameraPreviewActivity, with ShadowPictureCamera serving the two scene
 * pictures, whose bytes the tests expect as the first and second kept shots. setUp resets the
 * state that carries over between tests: the CameraHolder singleton, the purchase flag, an
 * accelerometer, AsyncTasks run inline and media players that can prepare. The helpers drive the
 * main looper: start builds the activity, click and turn deliver an input and run the work it
 * posts, and tick moves the looper clock on, then waits for the wall-clock second to change.
 */
package com.elvalia.clone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.elvalia.imagesavelib.ImageUtility;
import device.*;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.*;
import stubs.ShadowPictureCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPictureCamera.class)
public class CameraPreviewActivityTest {
	static final File L = new File("stubs/pictures/scene_left.jpg"), RT = new File("stubs/pictures/scene_right.jpg");
	Application app = RuntimeEnvironment.getApplication();
	SensorManager sm = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	ActivityController<CameraPreviewActivity> c;
	CameraPreviewActivity a;

	@Before
	public void setUp() throws Exception {
		ShadowPictureCamera.setPictures(L, RT);
		// Gives every data source an empty MediaInfo, so the activity's players can be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		// AsyncTasks run on the calling thread, so a shot's save has finished when the click
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// turn sends its readings to this sensor; without it the activity would get no
		// accelerometer.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		((AudioManager) app.getSystemService(Application.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		// Each test starts as the free version unless it sets this itself.
		Utility.purchased = false;
		// Clearing the singleton lets instance() choose its holder again for the model each test
		// sets.
		holder();
	}

	void start() {
		// setup runs create, start, postCreate, resume and visible in that order.
		c = Robolectric.buildActivity(CameraPreviewActivity.class).setup();
		a = c.get();
		idle();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void click(int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/**
	 * idleFor advances the looper clock by s seconds and runs every task that falls due in that
	 * time.
	 */
	void tick(int s) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
		// Shot files are named by the wall-clock second: let it turn before the next shot.
		long now = System.currentTimeMillis() / 1000;
		while (System.currentTimeMillis() / 1000 == now) Thread.sleep(9);
	}

	void shot() throws Exception {
		click(R.id.button_capture);
		tick(0);
	}

	Preview p() {
		// The preview is the first child of previewLayout.
		return (Preview) a.previewLayout.getChildAt(0);
	}

	static void holder() throws Exception {
		Field f = CameraHolder.class.getDeclaredField("sHolder");
		f.setAccessible(true);
		f.set(null, null);
	}

	static int res(View v) {
		// The drawable resource the image was created from, to compare with R.drawable ids.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	static String text(Object v) {
		return ((TextView) v).getText().toString();
	}

	static byte[] bytes(Object f) throws Exception {
		return Files.readAllBytes(new File(f.toString()).toPath());
	}

	/**
	 * Gravity of 9.8 along x or along y stands for the device held one way or the other.
	 */
	void turn(float x, float y) {
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, y, 0}).build());
		idle();
	}

	VerticalDialog dialog(String message) {
		// Takes the most recently shown dialog and checks its message, so a test knows which
		// question it answers.
		VerticalDialog d = (VerticalDialog) ShadowDialog.getLatestDialog();
		assertEquals(message, text(d.findViewById(R.id.vertical_dialog_message)));
		return d;
	}

	@Test
	public void coachMarksGridAndHelp() {
		start();
		View overlay = a.findViewById(R.id.overlay_paint);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(a.getString(R.string.camera_coach_main_lite), text(a.findViewById(R.id.camera_coach_main_text)));
		DrawView grid = p().drawView;
		assertEquals(320, grid.width); // the 320x240 size fills the 320 px wide screen
		// 320 * 4 / 3 = 426 rows at that width.
		assertEquals(320 * 4 / 3, grid.height);
		click(R.id.overlay_paint);
		assertEquals(View.GONE, overlay.getVisibility());
		click(R.id.button_camera_help);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		a.onBackPressed();
		assertEquals(View.GONE, overlay.getVisibility());
		// Back only closed the coach marks; no quit dialog opened.
		assertNull(ShadowDialog.getLatestDialog());
		// With show_guide off, the next session leaves the overlay INVISIBLE rather than GONE.
		prefs.edit().putBoolean("show_guide", false).commit();
		start();
		assertEquals(View.INVISIBLE, a.findViewById(R.id.overlay_paint).getVisibility());
	}

	@Test
	public void captureSavesShotsUpToTheFreeLimit() throws Exception {
		start();
		shot();
		assertArrayEquals(bytes(L), bytes(a.fileList.get(0)));
		assertEquals(90, (int) a.captureRotation.get(0));
		assertEquals(R.drawable.frame_stack_lite_1, res(a.frameStackButton));
		assertEquals(View.GONE, a.buttonSwitchCamera.getVisibility());
		assertEquals(480, p().drawView.overlayBitmap.getWidth());
		// One shot is not enough to merge, so the merge arrow is disabled.
		assertEquals(R.drawable.arrow_up_disabled, res(a.buttonMerge));
		click(R.id.button_info_dismiss);
		assertNull(a.infoDialog.getParent());
		turn(9.8f, 0); // device turned to 270: another rotation, refused
		shot();
		// The refused shot is not added to the list.
		assertEquals(1, a.fileList.size());
		turn(0, 9.8f);
		shot();
		assertArrayEquals(bytes(RT), bytes(a.fileList.get(1)));
		assertEquals(R.drawable.frame_stack_lite_2, res(a.frameStackButton));
		assertEquals(R.drawable.selector_btn_camera_next, res(a.buttonMerge));
		// A third shot, past the free limit of two.
		shot();
		assertEquals(2, a.fileList.size());
		// The folder holds just the two kept shots, so the refused shots left no file behind.
		assertEquals(2, new File(a.fileList.get(0)).getParentFile().list().length);
	}

	@Test
	public void shotWithNoFolderToSaveInIsNotCounted() throws Exception {
		// The path only: the folder is not created here, and no toast is shown.
		File folder = new File(ImageUtility.getPrefferredDirectoryPath(app, false, false, false));
		folder.getParentFile().mkdirs();
		assertTrue(folder.createNewFile()); // a file where the photos' folder should be
		start();
		shot();
		assertTrue(a.fileList.isEmpty());
	}

	@Test
	public void timerShotsFireOnTheSetTimes() throws Exception {
		start();
		click(R.id.camera_settings_button);
		click(R.id.settings_timer_textview);
		assertEquals(View.VISIBLE, a.timerLayout.getVisibility());
		// The interval bar starts at 20.
		assertEquals(20, a.timerView.intervalSeekBar.getProgress());
		a.timerView.firstSeekBar.setProgress(5);
		a.timerView.intervalSeekBar.setProgress(2);
		click(R.id.timer_ok);
		// Each seekbar value is shown as two digits plus 秒.
		assertEquals("05秒", text(a.firstShootVTV));
		assertEquals("02秒", text(a.intervalVTV));
		click(R.id.button_capture);
		// The countdown starts from the first delay, 5.
		assertEquals("5", a.countDownView.drawText);
		tick(4);
		assertEquals("1", a.countDownView.drawText);
		assertTrue(a.fileList.isEmpty());
		tick(1); // t=5: first shot
		assertArrayEquals(bytes(L), bytes(a.fileList.get(0)));
		tick(3); // a blank second, then 2, 1
		assertEquals(1, a.fileList.size());
		assertEquals("1", a.countDownView.drawText);
		tick(1); // t=9: second shot, the limit
		assertArrayEquals(bytes(RT), bytes(a.fileList.get(1)));
		for (MediaPlayer m : new MediaPlayer[] {a.timerMP, a.timerMP2, a.shootMP}) // beeps and shutter played
			assertNotEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(m).getState());
		tick(3); // the timer has stopped at the limit
		assertEquals(2, a.timerCaptureCount);
		c.pause();
		start(); // the next session times its shots with the saved values
		assertEquals("05秒", text(a.firstShootVTV));
		click(R.id.settings_timer_textview);
		assertEquals(5, a.timerView.firstSeekBar.getProgress());
		assertEquals(2, a.timerView.intervalSeekBar.getProgress());
		click(R.id.button_capture);
		tick(2);
		assertEquals("3", a.countDownView.drawText);
		click(R.id.button_camera_reset); // a reset mid-countdown starts the next one from the full delay
		dialog(a.getString(R.string.reset)).findViewById(R.id.vertical_dialog_yes).performClick();
		click(R.id.button_capture);
		assertEquals("5", a.countDownView.drawText);
		tick(5);
		assertEquals(1, a.fileList.size());
		// With an interval of 2 the shots fall 4 seconds apart: t=5 and then t=9.
		tick(4);
		assertEquals(2, a.fileList.size());
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void refusedTimerShotLetsTheCountdownGoOnAndThePanelHides() throws Exception {
		Utility.purchased = true; // pro: 4 shots
		// The first delay of 0 is stored before start, so the first shot fires as soon as capture
		// is pressed.
		prefs.edit().putInt("timer_first", 0).putInt("timer_interval", 2).commit();
		start();
		// Chooses timer mode before capture.
		click(R.id.settings_timer_textview);
		click(R.id.button_capture); // t=0: first shot
		turn(9.8f, 0);
		tick(4); // t=4: another rotation, refused
		assertEquals(1, a.fileList.size());
		turn(0, 9.8f);
		tick(3);
		assertEquals("1", a.countDownView.drawText);
		tick(1); // t=8: the next shot
		assertEquals(2, a.fileList.size());
		click(R.id.settings_normal_textview);
		tick(1);
		// After switching to normal mode and a second, the timer panel lies at or below the bottom
		// of the screen.
		assertTrue(a.timerLayout.getY() >= a.screenHeight);
	}

	/**
	 * Camera.open always throws, as it does when the camera is busy.
	 */
	@Implements(Camera.class)
	public static class ShadowBusyCamera extends ShadowPictureCamera {
		@Implementation
		protected static Camera open(int cameraId) {
			throw new RuntimeException("in use");
		}
	}

	@Test
	@Config(shadows = ShadowBusyCamera.class)
	public void busyCameraClosesTheScreen() {
		start();
		// GingerbreadCameraHolder turns the exception into CameraHardwareException; the activity
		// toasts and closes.
		assertEquals("Can't connect to the camera!", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void flashCyclesSupportedModesAndIsKept() {
		start();
		int[] icons = {R.drawable.btn_camera_flashon, R.drawable.btn_camera_flashoff, R.drawable.btn_camera_flashauto};
		String[] modes = {"on", "off", "auto"}; // torch is not supported: skipped
		for (int i = 0; i < 3; i++) {
			click(R.id.camera_flash_button);
			assertEquals(modes[i], a.mCamera.getParameters().getFlashMode());
			assertEquals(icons[i], res(a.buttonFlash));
		}
		// A fourth click goes back to on, the mode the next session must restore.
		click(R.id.camera_flash_button);
		c.pause();
		start();
		assertEquals("on", a.mCamera.getParameters().getFlashMode());
		assertEquals(R.drawable.btn_camera_flashon, res(a.buttonFlash));
	}

	@Test
	public void switchCameraFrontAndBack() throws Exception {
		start();
		click(R.id.button_camera_switch);
		// Camera 1 is opened, and the flash button hides while it is in use.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.GONE, a.buttonFlash.getVisibility());
		click(R.id.button_camera_switch);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.VISIBLE, a.buttonFlash.getVisibility());
		shot();
		// After a shot, the switch button hides and a click on it is refused with a toast.
		assertEquals(View.GONE, a.buttonSwitchCamera.getVisibility());
		click(R.id.button_camera_switch);
		assertEquals("Can't change camera mode after taking a photo!", text(ShadowToast.getLatestToast().getView()));
	}

	@Test
	public void resetClearsTheSessionAndQuitDeletesShots() throws Exception {
		start();
		shot();
		String first = a.fileList.get(0);
		click(R.id.button_camera_reset);
		dialog(a.getString(R.string.reset)).findViewById(R.id.vertical_dialog_yes).performClick();
		idle();
		assertTrue(a.fileList.isEmpty() && a.captureRotation.isEmpty() && a.imageCount == 0);
		assertEquals(R.drawable.frame_stack_lite, res(a.frameStackButton));
		assertEquals(View.VISIBLE, a.buttonSwitchCamera.getVisibility());
		assertNull(p().drawView.overlayBitmap);
		// Reset keeps the files already saved; quitting with yes deletes them, as checked at the
		// end.
		assertTrue(new File(first).exists());
		shot();
		File second = new File(a.fileList.get(0));
		a.onBackPressed(); // closes the coach marks
		a.onBackPressed(); // closes the info dialog
		assertNull(a.infoDialog.getParent());
		a.onBackPressed();
		dialog(a.getString(R.string.quit)).findViewById(R.id.vertical_dialog_no).performClick();
		// No keeps the activity running.
		assertFalse(a.isFinishing());
		a.onBackPressed();
		dialog(a.getString(R.string.quit)).findViewById(R.id.vertical_dialog_yes).performClick();
		assertTrue(a.isFinishing());
		assertFalse(second.exists());
	}

	@Test
	public void mergeOpensPaintWithTwoShots() throws Exception {
		start();
		click(R.id.button_merge);
		// Fewer than two shots: merge is refused with a toast.
		assertEquals("至少要拍摄 2 张照片才能继续下一步!", text(ShadowToast.getLatestToast().getView()));
		click(R.id.button_capture);
		click(R.id.button_capture); // within the same second: both shots keep their own files
		assertNotEquals(a.fileList.get(0), a.fileList.get(1));
		assertArrayEquals(bytes(RT), bytes(a.fileList.get(1)));
		click(R.id.button_merge);
		Intent paint = shadowOf(a).getNextStartedActivity();
		assertEquals(PaintActivity.class.getName(), paint.getComponent().getClassName());
		// PaintActivity receives the shot list, and this screen closes.
		assertEquals(a.fileList, paint.getSerializableExtra("original_file_list"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void deviceHoldersMapTheCaptureRotation() throws Exception {
		// A model containing SGH-I897 selects the Samsung holder, and the same upright shot is
		// recorded as 180 instead of 90.
		ShadowBuild.setModel("SAMSUNG-SGH-I897");
		start();
		assertTrue(CameraHolder.instance() instanceof SamsungCaptivateGingerbreadCameraHolder);
		shot();
		assertEquals(180, (int) a.captureRotation.get(0));
		// The singleton is cleared before each new model, or instance() would keep returning the
		// Samsung holder.
		holder();
		ShadowBuild.setModel("One");
		ShadowBuild.setManufacturer("HTC");
		start();
		assertTrue(CameraHolder.instance() instanceof HTCFrontFacingFixGingerbreadCameraHolder);
		click(R.id.button_camera_switch);
		shot();
		// The front camera's shot under the HTC holder is recorded as 90.
		assertEquals(90, (int) a.captureRotation.get(0));
		ShadowCamera.clearCameraInfo();
		// A single CameraInfo left at its defaults faces back, so getFrontFacingCameraId gives -1
		// and even an HTC device gets the plain holder.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		holder();
		assertEquals(GingerbreadCameraHolder.class, CameraHolder.instance().getClass());
	}
}
