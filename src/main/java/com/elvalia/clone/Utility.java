/*
 * Static helpers for a camera and photo app: turning EXIF orientation into degrees, decoding
 * bitmaps at a reduced sample size and rotating them, picking a camera picture size, resolving the
 * folder photos are saved to, tearing down the camera, and logging memory figures. The
 * picture-size path chains several of them: getDefaultSizeIndex asks getSizeLimit for a pixel
 * budget, and getSizeLimit derives it from getMemoryThreshold. getDesiredPictureSize then finds
 * the size whose area is closest to that budget, and its index in the caller's sorted list is
 * returned. The static purchased flag is the only shared mutable state the helpers read, and only
 * isPackageFree reads it. File deletion runs off the caller's thread through the DeleteImages
 * task.
 */
package com.elvalia.clone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.cr.facebook.FacebookLike;
import com.elvalia.common_libs.MyAsyncTask;
import com.elvalia.imagesavelib.ImageUtility;

import device.CameraHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Utility {
	/**
	 * Log tag used by the two directory-resolving methods.
	 */
	private static final String TAG = "Utility";
	public static String key = "YOUR_LICENSE_KEY";
	/**
	 * Read only by isPackageFree: while it stays false, a package name containing "free" counts as
	 * the free build. Nothing in this class sets it to true.
	 */
	public static boolean purchased = false;
	public static final float MAX_ZOOM = 5f;
	/**
	 * Fixed ordered sequence of float coordinate pairs. The array and every PointF in it are
	 * single static objects shared by all readers, so a change made through one reference is seen
	 * everywhere.
	 */
	public static PointF[] animationPointArray =  new PointF[]{new PointF(115.867096f,19.806778f),
        new PointF(111.69563f,20.119974f),
        new PointF(107.66805f,21.977169f),
        new PointF(103.61082f,23.820038f),
        new PointF(99.543205f,26.352785f),
        new PointF(95.24483f,29.471657f),
        new PointF(90.745026f,32.718674f),
        new PointF(86.25873f,37.204975f),
        new PointF(83.94097f,41.78868f),
        new PointF(81.90971f,45.971f),
        new PointF(81.733185f,50.044327f),
        new PointF(81.31559f,54.700745f),
        new PointF(81.52438f,58.88905f),
        new PointF(82.447266f,63.499733f),
        new PointF(83.46548f,68.28666f),
        new PointF(84.928f,72.75826f),
        new PointF(86.73648f,77.61233f),
        new PointF(88.75565f,81.80906f),
        new PointF(91.0569f,86.40548f),
        new PointF(93.4309f,90.6043f),
        new PointF(95.66118f,94.98613f),
        new PointF(97.844864f,99.87903f),
        new PointF(100.10621f,104.15748f),
        new PointF(101.636314f,108.47166f),
        new PointF(102.40414f,112.61728f),
        new PointF(98.30603f,115.43604f),
        new PointF(94.00549f,116.06244f),
        new PointF(89.51659f,116.480034f),
        new PointF(84.672226f,116.480034f),
        new PointF(79.741066f,116.61267f),
        new PointF(75.268265f,117.93771f),
        new PointF(71.10943f,120.15216f),
        new PointF(66.84153f,123.9929f),
        new PointF(63.254604f,128.1727f),
        new PointF(61.29152f,132.29741f),
        new PointF(58.489532f,137.21626f),
        new PointF(55.574623f,142.69745f),
        new PointF(53.728683f,146.89362f),
        new PointF(52.026104f,151.31392f),
        new PointF(50.37844f,155.4217f),
        new PointF(48.432484f,160.11203f),
        new PointF(46.7863f,164.64107f),
        new PointF(44.74378f,169.11339f),
        new PointF(42.69292f,173.33118f),
        new PointF(40.140636f,179.71805f),
        new PointF(38.644615f,184.29298f),
        new PointF(37.007885f,188.43428f),
        new PointF(34.954426f,193.96011f),
        new PointF(33.414234f,199.38867f),
        new PointF(31.766594f,204.15814f),
        new PointF(29.923052f,208.61642f),
        new PointF(28.907413f,212.91895f),
        new PointF(25.18357f,219.74094f),
        new PointF(24.011715f,224.31895f),
        new PointF(22.758928f,228.87878f),
        new PointF(21.30976f,233.17302f),
        new PointF(20.193935f,237.28384f),
        new PointF(19.550863f,241.73904f),
        new PointF(19.626966f,246.63023f),
        new PointF(20.0015f,251.65163f),
        new PointF(22.356256f,256.1954f),
        new PointF(26.163155f,260.405f),
        new PointF(30.482424f,263.3681f),
        new PointF(34.78441f,264.2663f),
        new PointF(38.850887f,266.2024f),
        new PointF(42.962357f,266.39664f),
        new PointF(47.329746f,262.21722f),
        new PointF(49.419468f,257.96704f),
        new PointF(51.58378f,253.84721f),
        new PointF(54.046345f,249.35577f),
        new PointF(56.495754f,244.44087f),
        new PointF(58.586807f,240.38522f),
        new PointF(60.356533f,235.64722f),
        new PointF(63.438747f,230.53107f),
        new PointF(66.335785f,225.59598f),
        new PointF(68.70282f,221.02063f),
        new PointF(70.642136f,215.9393f),
        new PointF(73.10474f,210.9885f),
        new PointF(75.77618f,206.28462f),
        new PointF(78.26952f,202.20518f),
        new PointF(79.50004f,194.98047f),
        new PointF(83.519005f,202.08179f),
        new PointF(83.519005f,206.5926f),
        new PointF(83.519005f,210.90602f),
        new PointF(84.1454f,215.50401f),
        new PointF(84.65343f,220.3149f),
        new PointF(85.189384f,225.48668f),
        new PointF(85.398186f,229.77417f),
        new PointF(84.87619f,234.24184f),
        new PointF(84.1454f,238.87123f),
        new PointF(83.15138f,244.01425f),
        new PointF(82.0374f,248.91772f),
        new PointF(81.22224f,253.42288f),
        new PointF(80.75215f,257.5758f),
        new PointF(79.937744f,261.7211f),
        new PointF(78.71454f,265.98755f),
        new PointF(78.00279f,270.1748f),
        new PointF(76.70635f,274.55438f),
        new PointF(75.0764f,278.73367f),
        new PointF(73.51452f,283.90002f),
        new PointF(71.59534f,289.0134f),
        new PointF(69.75101f,294.03073f),
        new PointF(68.13017f,299.1379f),
        new PointF(66.49383f,304.26163f),
        new PointF(64.24862f,309.11337f),
        new PointF(62.186558f,314.29904f),
        new PointF(60.553753f,318.903f),
        new PointF(58.90212f,323.93988f),
        new PointF(57.26227f,328.67184f),
        new PointF(56.03152f,333.5431f),
        new PointF(54.410755f,338.06158f),
        new PointF(52.27202f,348.65375f),
        new PointF(49.90448f,353.0448f),
        new PointF(47.65264f,357.36215f),
        new PointF(45.01525f,362.19595f),
        new PointF(42.99456f,366.46384f),
        new PointF(41.14241f,371.3846f),
        new PointF(39.935432f,375.4324f),
        new PointF(38.153973f,380.2064f),
        new PointF(37.14006f,385.30603f),
        new PointF(35.496117f,390.00317f),
        new PointF(33.498486f,394.4771f),
        new PointF(30.443468f,399.80328f),
        new PointF(27.305359f,404.50604f),
        new PointF(25.058893f,409.10495f),
        new PointF(23.102283f,413.47827f),
        new PointF(21.62169f,418.008f),
        new PointF(20.64762f,422.2996f),
        new PointF(19.626966f,426.75314f),
        new PointF(19.01493f,430.87167f),
        new PointF(18.932507f,435.51343f),
        new PointF(19.000574f,440.05402f),
        new PointF(19.653986f,444.609f),
        new PointF(20.367352f,448.71524f),
        new PointF(21.99608f,453.20633f),
        new PointF(26.010004f,457.5655f),
        new PointF(30.603855f,459.92215f),
        new PointF(34.7262f,461.23764f),
        new PointF(38.93446f,461.15567f),
        new PointF(43.417538f,458.8097f),
        new PointF(47.712933f,454.46695f),
        new PointF(50.946594f,449.30328f),
        new PointF(53.517666f,444.87894f),
        new PointF(55.701954f,440.62775f),
        new PointF(57.479782f,436.10226f),
        new PointF(59.92167f,431.55872f),
        new PointF(62.784683f,426.70276f),
        new PointF(65.32558f,422.3362f),
        new PointF(68.32947f,416.364f),
        new PointF(71.00066f,411.07907f),
        new PointF(74.80816f,405.3202f),
        new PointF(77.60656f,400.1593f),
        new PointF(80.28128f,395.85382f),
        new PointF(82.87164f,390.7287f),
        new PointF(85.44538f,386.605f),
        new PointF(88.60283f,381.81012f),
        new PointF(92.57004f,376.21942f),
        new PointF(94.84514f,371.78925f),
        new PointF(97.007744f,367.32825f),
        new PointF(99.27251f,362.4337f),
        new PointF(102.66412f,356.74173f),
        new PointF(104.6896f,352.1602f),
        new PointF(106.45175f,347.63693f),
        new PointF(108.267204f,343.39862f),
        new PointF(110.54262f,339.23825f),
        new PointF(113.19295f,334.42758f),
        new PointF(115.85355f,329.92923f),
        new PointF(119.94111f,326.439f),
        new PointF(123.96143f,330.40106f),
        new PointF(125.217476f,334.8469f),
        new PointF(127.00235f,338.98303f),
        new PointF(129.35007f,343.96494f),
        new PointF(131.52232f,347.99625f),
        new PointF(133.59346f,353.14557f),
        new PointF(134.82143f,357.45584f),
        new PointF(136.1593f,361.93375f),
        new PointF(137.38826f,367.03506f),
        new PointF(138.3961f,371.9382f),
        new PointF(149.20897f,380.69583f),
        new PointF(151.71759f,385.38544f),
        new PointF(153.87317f,389.97296f),
        new PointF(155.82495f,394.15793f),
        new PointF(159.36177f,398.84818f),
        new PointF(162.23553f,403.57645f),
        new PointF(164.68147f,407.633f),
        new PointF(166.9214f,411.90408f),
        new PointF(169.99762f,415.9321f),
        new PointF(172.43437f,420.33627f),
        new PointF(174.5073f,424.5703f),
        new PointF(176.48538f,428.73532f),
        new PointF(178.92685f,432.79565f),
        new PointF(180.88786f,437.4006f),
        new PointF(183.46587f,441.86105f),
        new PointF(185.61337f,445.9549f),
        new PointF(187.96207f,450.43588f),
        new PointF(191.36891f,454.74396f),
        new PointF(194.18169f,459.0476f),
        new PointF(198.56644f,461.72675f),
        new PointF(203.07649f,460.41125f),
        new PointF(207.5579f,457.231f),
        new PointF(211.67242f,453.52747f),
        new PointF(215.68694f,450.34814f),
        new PointF(219.75296f,446.8531f),
        new PointF(223.93304f,443.9812f),
        new PointF(226.1277f,439.76736f),
        new PointF(225.09377f,434.93643f),
        new PointF(223.68484f,429.09198f),
        new PointF(220.47173f,422.12265f),
        new PointF(217.80006f,417.24313f),
        new PointF(215.63048f,411.7565f),
        new PointF(213.3783f,406.68307f),
        new PointF(211.53659f,402.5903f),
        new PointF(209.48404f,397.8706f),
        new PointF(207.3432f,392.1146f),
        new PointF(205.03558f,387.33636f),
        new PointF(201.50734f,381.55508f),
        new PointF(199.32416f,377.36072f),
        new PointF(196.69257f,371.64297f),
        new PointF(195.25078f,367.52994f),
        new PointF(193.4074f,362.41742f),
        new PointF(191.71959f,357.2003f),
        new PointF(190.12859f,352.9986f),
        new PointF(187.60725f,346.99786f),
        new PointF(184.76498f,340.05014f),
        new PointF(183.54526f,335.95682f),
        new PointF(182.11922f,331.76532f),
        new PointF(180.65846f,326.9822f),
        new PointF(179.31883f,322.37204f),
        new PointF(177.77498f,317.78467f),
        new PointF(176.44623f,313.08136f),
        new PointF(175.03761f,308.00623f),
        new PointF(173.92833f,303.7417f),
        new PointF(169.56178f,289.2102f),
        new PointF(167.34512f,284.60507f),
        new PointF(163.40189f,280.00415f),
        new PointF(161.18697f,275.36548f),
        new PointF(159.7301f,271.27097f),
        new PointF(159.3125f,266.91025f),
        new PointF(158.68611f,262.3251f),
        new PointF(157.43332f,257.1011f),
        new PointF(157.43332f,252.65866f),
        new PointF(156.36292f,248.1256f),
        new PointF(155.97174f,243.63602f),
        new PointF(155.3752f,238.53719f),
        new PointF(155.61362f,233.3775f),
        new PointF(155.55415f,227.72127f),
        new PointF(155.53566f,221.98367f),
        new PointF(155.13235f,216.665f),
        new PointF(155.13655f,212.57243f),
        new PointF(155.13655f,208.33058f),
        new PointF(155.76294f,203.52615f),
        new PointF(156.38934f,198.75577f),
        new PointF(157.24055f,194.50615f),
        new PointF(161.40489f,196.67154f),
        new PointF(162.40724f,201.05435f),
        new PointF(164.02747f,206.56648f),
        new PointF(165.61331f,211.38477f),
        new PointF(168.082f,216.07645f),
        new PointF(170.34303f,220.18091f),
        new PointF(172.83456f,224.43158f),
        new PointF(175.47357f,229.75984f),
        new PointF(178.11128f,233.83476f),
        new PointF(180.47496f,238.43073f),
        new PointF(182.99828f,242.89418f),
        new PointF(185.3206f,246.91249f),
        new PointF(187.69905f,251.14452f),
        new PointF(189.96632f,255.25154f),
        new PointF(191.709f,259.36328f),
        new PointF(194.27066f,263.65143f),
        new PointF(198.38011f,265.77026f),
        new PointF(202.51f,264.52927f),
        new PointF(207.02205f,262.53458f),
        new PointF(211.09299f,259.82016f),
        new PointF(214.76836f,255.62346f),
        new PointF(217.35822f,251.33907f),
        new PointF(219.2374f,246.77756f),
        new PointF(219.44618f,242.48212f),
        new PointF(219.2374f,238.0637f),
        new PointF(218.61076f,232.57077f),
        new PointF(217.3945f,226.74777f),
        new PointF(215.75288f,221.97414f),
        new PointF(214.2606f,217.84995f),
        new PointF(212.12988f,212.86089f),
        new PointF(208.96266f,207.01086f),
        new PointF(206.71133f,202.71642f),
        new PointF(204.65057f,197.6095f),
        new PointF(202.81334f,192.85666f),
        new PointF(200.77298f,188.79185f),
        new PointF(199.29974f,184.45117f),
        new PointF(197.02716f,180.20456f),
        new PointF(195.74234f,176.05363f),
        new PointF(194.17421f,171.57265f),
        new PointF(193.1377f,167.53052f),
        new PointF(192.5113f,163.25883f),
        new PointF(191.55147f,158.82542f),
        new PointF(189.94133f,147.56296f),
        new PointF(189.15454f,143.37305f),
        new PointF(187.22441f,139.19226f),
        new PointF(183.2828f,134.13882f),
        new PointF(179.57729f,129.85449f),
        new PointF(174.91203f,125.39805f),
        new PointF(172.44395f,121.093124f),
        new PointF(167.59923f,117.70904f),
        new PointF(163.11969f,116.70306f),
        new PointF(158.58092f,116.52857f),
        new PointF(153.92686f,116.581345f),
        new PointF(149.22144f,116.37255f),
        new PointF(144.89578f,116.581345f),
        new PointF(140.89555f,114.83893f),
        new PointF(136.8637f,112.92739f),
        new PointF(134.98451f,108.53568f),
        new PointF(137.93385f,103.80542f),
        new PointF(141.63622f,99.69858f),
        new PointF(146.10524f,95.07218f),
        new PointF(149.3886f,90.763985f),
        new PointF(151.90993f,86.59967f),
        new PointF(153.6541f,81.78333f),
        new PointF(155.08865f,77.56627f),
        new PointF(156.93939f,72.578186f),
        new PointF(157.74725f,68.12887f),
        new PointF(157.95224f,63.463963f),
        new PointF(157.74344f,58.60237f),
        new PointF(157.32584f,54.17798f),
        new PointF(156.3989f,49.49085f),
        new PointF(154.9615f,45.387486f),
        new PointF(153.41318f,40.488422f),
        new PointF(152.26591f,36.434334f),
        new PointF(150.02971f,32.250717f),
        new PointF(145.70093f,28.583557f),
        new PointF(141.67087f,27.007214f),
        new PointF(136.88766f,25.38819f),
        new PointF(132.15201f,22.9613f),
        new PointF(119.92478f,19.882492f)};

	/**
	 * A missing orientation tag defaults to normal and gives 0. Any value other than the three
	 * plain rotations, including the mirrored ones, also gives 0, so mirroring is never reported.
	 */
	public static int getExifRotation(ExifInterface exif) {
		int rot = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		int deg = 0;
		switch (rot) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				deg = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				deg = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				deg = 270;
				break;
		}
		return deg;
	}

	/**
	 * Deletes a list of files off the caller's thread; the pre- and post-execute hooks do nothing.
	 */
	public static class DeleteImages extends MyAsyncTask<Object, Object, Object> {
		@Override
		protected void onPreExecute() {

		}
		@Override
		protected Object doInBackground(Object... params) {
			// The first parameter must be an ArrayList of absolute or relative file paths. A null
			// list skips the loop, and every path returns null.
			ArrayList<String> list = (ArrayList<String>) params[0];
			try {
				if (list != null) {
					for (String str : list) {
						File file = new File(str);
						// The boolean from delete is ignored, so a missing or locked file is
						// skipped silently and the loop continues with the next path.
						file.delete();
					}
					return null;
				}
			} catch (Exception e) {
				return null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Object result) {

		}
	}

	/**
	 * Opens this app's store listing with a view intent built from the package id, using whatever
	 * activity handles that scheme.
	 */
	public static void goPro(Context context) {
		Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.elvalia.clone"));
		context.startActivity(browse);
	}

	/**
	 * Reads an integer metadata entry from the application manifest and is true only when it
	 * equals exactly 1.
	 */
	public static boolean getAmazonMarket(Context context) {
		int amazonMarket=0;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			// A missing key yields 0. A manifest with no metadata at all leaves the bundle null;
			// the call then throws, the exception is caught and the method returns false.
			amazonMarket = bundle.getInt("amazon_market");

			if(amazonMarket<0) amazonMarket=0;

		} catch (Exception e) {
			e.printStackTrace();
		}
		if(amazonMarket==1) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Returns the custom directory from preferences with a separator appended, or the default
	 * folder under public Pictures named by the directory string resource. Unlike
	 * getPrefferredDirectoryPathEx it does no access check before using the custom path.
	 */
	public static String getPrefferredDirectoryPathExEx(Context mContext) {
		String path = mContext.getResources().getString(R.string.directory);
		String directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + path;
		String prefDir = PreferenceManager.getDefaultSharedPreferences(mContext).getString("save_image_directory_custom", null);
		if(prefDir!=null) {
			prefDir += File.separator;
			directory = prefDir;
			Log.e(TAG,"prefDir " + prefDir);
		}
		Log.e(TAG,"directory " + directory);
		return directory;
	}

	/**
	 * Same choice as getPrefferredDirectoryPathExEx, but the custom directory is used only when it
	 * passes three checks: it can be read, it can be written, and ImageUtility.checkIfEACCES
	 * accepts it. Otherwise the default Pictures subfolder is returned.
	 */
	public static String getPrefferredDirectoryPathEx(final Context mContext, boolean showErrorMessage) {
		String path = mContext.getResources().getString(R.string.directory);
		String directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + path;
		String prefDir = PreferenceManager.getDefaultSharedPreferences(mContext).getString("save_image_directory_custom", null);
		// Captures the default path before it can be replaced, both because the anonymous Runnable
		// needs an effectively final value and because the warning must name the fallback folder.
		final String finalDirectory = directory;
		if(prefDir!=null) {
			prefDir +=  File.separator;
			File directoryFile = new File(prefDir);

			if (directoryFile.canRead() && directoryFile.canWrite() && ImageUtility.checkIfEACCES(prefDir)) {
				directory = prefDir;
			} else if(showErrorMessage){
				((Activity)mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast msg=Toast.makeText(mContext, "Your preferred directory can not be used at the time. Photo will be saved on " + finalDirectory + " folder.", Toast.LENGTH_LONG);
						msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
						msg.show();
					}
				});
			}
			Log.e(TAG,"prefDir " + prefDir);
		}
		return directory;
	}

	/**
	 * Orders camera sizes by pixel area, largest first. For example, 1920x1080 (2,073,600) against
	 * 1280x720 (921,600) returns -1, so the larger size sorts earlier. Equal areas compare as 0
	 * whatever their shape.
	 */
	public static class ReverseSizeComparator implements Comparator<Camera.Size> {
		int result = 0;
		@Override
		public int compare(Size lhs, Size rhs) {
			// The result is kept in a field and reset to 0 on every call, so a pair of equal areas
			// never inherits the previous comparison's answer.
			result = 0;
			if ((lhs.width * lhs.height) < (rhs.width * rhs.height)) {
				result = 1;
			}
			if ((lhs.width * lhs.height) > (rhs.width * rhs.height)) {
				result = -1;
			}
			return result;
		}
	}

	/**
	 * Returns the position in sortedSizes of the size whose area is nearest the memory-based pixel
	 * budget. An empty list gives a null size, and indexOf then returns -1.
	 */
	static int getDefaultSizeIndex(Context context, List<Size> sortedSizes) {
		int limit = getSizeLimit(context);
		Size pictureSize = getDesiredPictureSize(sortedSizes, limit);
		return sortedSizes.indexOf(pictureSize);
	}

	/**
	 * Turns the system low-memory threshold, in whole megabytes, into a pixel budget of 30,000
	 * pixels per megabyte. For example, a 16 MB threshold gives 480,000.
	 */
	static int getSizeLimit(Context context) {
		int threshold= Utility.getMemoryThreshold(context);
		// Thresholds above 30 MB are replaced by 24, so a 64 MB threshold gives 24 × 30,000 =
		// 720,000 pixels.
		if(threshold>30) threshold=24;
		return 30000*threshold;
	}

	/**
	 * Linear scan for the size whose width × height is closest to limit in absolute difference; an
	 * empty list returns null.
	 */
	public static Camera.Size getDesiredPictureSize(List<Camera.Size> sizes, int limit) {
		Camera.Size size=null;
		for (Camera.Size s : sizes) {
			if (size == null) {
				size=s;
			} else {
				int currentWidth = size.width;
				int currentHeight = size.height;
				int desiredWidth = s.width;
				int desiredHeight = s.height;
				int currentSize = currentWidth * currentHeight;
				int desiredSize = desiredWidth * desiredHeight;
				// The strict less-than keeps the earlier entry on a tie, so in a list sorted
				// largest first the larger of two equally distant sizes wins. For example, with
				// limit 480,000, 800x600 (distance 0) replaces 640x480 (distance 172,800).
				if (Math.abs(desiredSize - limit) < Math.abs(currentSize - limit))  size = s;
			}
		}
		return size;
	}

	/**
	 * alignType 2 selects the second resource string and 3 the third. Every other value, including
	 * 1 and 0, keeps the first. The chosen string is appended directly to the directory returned
	 * by ImageUtility, so it supplies any separator itself.
	 */
	public static String getAlignPath(Context context, int alignType) {
		String align1 = context.getString(R.string.align_path_1);
		String align2 = context.getString(R.string.align_path_2);
		String align3 = context.getString(R.string.align_path_3);
		String alignPath = align1;
		if(alignType==2) {
			alignPath = align2;
		}
		if(alignType==3) {
			alignPath = align3;
		}

		String path = ImageUtility.getPrefferredDirectoryPath(context, false, false, true);
		return path + alignPath;
	}

	
	public static boolean isPackageFree(Context context) {
		// The package name is compared in lower case, so "Free" or "FREE" also match. Once
		// purchased is true, the result is false whatever the name.
		return context.getPackageName().toLowerCase().contains("free") && !purchased;	
	}


	/**
	 * Reads only the image header, because inJustDecodeBounds stops the decoder from allocating
	 * pixels, and returns width and height as a Point. A file that cannot be opened returns null.
	 * A file that opens but is not a decodable image gives -1 for both sides.
	 */
	public static Point getFileSize(File f) {
		Point point = null;
		try (FileInputStream in = new FileInputStream(f)) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, o);
			point = new Point(o.outWidth, o.outHeight);
		} catch (IOException e) {
			
		}
		return point;
	}
	
	
	private static long getFreeMemoryEx() {
		return Runtime.getRuntime().maxMemory() - Debug.getNativeHeapAllocatedSize();
	}
	
	/**
	 * Picks a power-of-two subsample from a total pixel count. Above 2,560,000 pixels it returns
	 * 4, so 3,000,000 pixels become 4. Above 400,000 it returns 2, and anything else returns 1.
	 */
	public static int getInsampleSizeSimpe(int pixels) {
		int insamplesize = 1;
		if (pixels > 2560000)
			insamplesize = 4;
		else
		if (pixels > 400000)
			insamplesize = 2;
		else
			insamplesize = 1;

		return insamplesize;
	}
	/**
	 * Doubles the sample size while a further halving would still leave both sides at or above the
	 * requested ones, so the decoded image never drops below the request. Options must already
	 * hold outWidth and outHeight, for example from a bounds-only decode like getFileSize's.
	 */
	public static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Example: 4000x3000 with request 1000x750. At 1 the halved sides are 2000x1500, so the
		// size goes to 2; at 2 they are 1000x750, still enough, so it goes to 4; at 4 they would
		// be 500x375, so the loop stops and returns 4. An image already smaller than the request
		// returns 1.
		while ((width / inSampleSize / 2) >= reqWidth && (height / inSampleSize / 2) >= reqHeight) {
			inSampleSize *= 2;
		}

		return inSampleSize;
	}
	
	/**
	 * Decodes with the caller's options, so an inSampleSize set beforehand shrinks the bitmap
	 * before rotation. orientation is in degrees, for example the value from getExifRotation.
	 */
	public static Bitmap decodeBitmapWithRotation(String imageFilePath, BitmapFactory.Options option, int orientation) {
		Bitmap decodedBitmap = BitmapFactory.decodeFile(imageFilePath, option);
		Matrix rotationMatrix = new Matrix();
		// createBitmap applies the matrix and recomputes the bounds, so a 90° turn of a 400x300
		// decode gives a 300x400 result.
		rotationMatrix.postRotate(orientation);
		Bitmap rotatedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), rotationMatrix, false);
		// The decoded copy is freed as soon as the rotated copy exists, so only one full-size
		// bitmap stays alive afterwards; with no turn createBitmap gives the decoded copy itself,
		// which is kept. A file that fails to decode gives null and throws here.
		if (rotatedBitmap != decodedBitmap) {
			decodedBitmap.recycle();
		}

		return rotatedBitmap;
	}

	// Decodes the image and rotates it according to its EXIF orientation
	public static Bitmap decodeRotatedBitmap(String imageFilePath, BitmapFactory.Options option) {
		String exifOrientation = "";
		try {
			ExifInterface ei = new ExifInterface(imageFilePath);
			exifOrientation = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// getAttribute gives null when the tag is absent. An empty string lets the comparisons
		// below run without a null check and sends the image down the unrotated branch.
		if(exifOrientation==null) {
			exifOrientation="";
		}
		Log.e("o1 orientation", exifOrientation);
		Bitmap decodedBitmap, rotatedBitmap;
		Matrix rotationMatrix;
		// The tag values 6, 8 and 3 are the EXIF codes for a 90°, 270° and 180° clockwise turn.
		// Each branch decodes, rotates and recycles the decoded copy, so only the rotated bitmap
		// remains. Mirrored codes and unreadable files fall through to the plain decode.
		if (exifOrientation.contentEquals("6")) {
			decodedBitmap = BitmapFactory.decodeFile(imageFilePath, option);
			rotationMatrix = new Matrix();
			rotationMatrix.postRotate(90);
			rotatedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), rotationMatrix, false);
			decodedBitmap.recycle();
		}
		else if (exifOrientation.contentEquals("8")) {
			decodedBitmap = BitmapFactory.decodeFile(imageFilePath, option);
			rotationMatrix = new Matrix();
			rotationMatrix.postRotate(270);
			rotatedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), rotationMatrix, false);
			decodedBitmap.recycle();

		} else if (exifOrientation.contentEquals("3")) {
			decodedBitmap = BitmapFactory.decodeFile(imageFilePath, option);
			rotationMatrix = new Matrix();
			rotationMatrix.postRotate(180);
			rotatedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), rotationMatrix, false);
			decodedBitmap.recycle();

		}
		else {
			rotatedBitmap = BitmapFactory.decodeFile(imageFilePath, option);
		}
		return rotatedBitmap;
	}
	
	
	/**
	 * Teardown order: the preview callback is cleared first so no more frames are delivered, then
	 * autofocus is cancelled, the preview stopped and the camera locked before CameraHolder's
	 * release is called.
	 */
	public static void releaseCamera(Camera mCamera) {
		try {
			mCamera.setPreviewCallback(null);
			mCamera.cancelAutoFocus();
			mCamera.stopPreview();
			mCamera.lock();
			CameraHolder.instance().release();
		} catch (Exception e) {
			// If any step above throws, the camera is stopped, locked and released directly,
			// bypassing CameraHolder. An exception thrown here propagates to the caller.
			mCamera.stopPreview();
			mCamera.lock();
			mCamera.release();
		}
	}
	
	/**
	 * Same teardown, but it also detaches callBack from the preview surface so it receives no
	 * further surface events once the camera is gone. Returns true when the normal path completes
	 * and false after the direct-release fallback.
	 */
	public static boolean releaseCamera(Camera mCamera, SurfaceView mPreview, SurfaceHolder.Callback callBack) {
		try {
			mCamera.setPreviewCallback(null);
			mPreview.getHolder().removeCallback(callBack);
			mCamera.cancelAutoFocus();
			mCamera.stopPreview();
			mCamera.lock();
			CameraHolder.instance().release();
			return true;
		} catch (Exception e) {
			mCamera.stopPreview();
			mCamera.lock();
			mCamera.release();
			return false;
		}
	}
	
	/**
	 * Opens the URL held in the Facebook like string resource. When no installed activity can view
	 * it, the in-app FacebookLike activity is started instead. The thank-you toast is shown in
	 * either case.
	 */
	public static final void launchFacebook(Context mContext) {
		String urlFb = mContext.getString(R.string.facebook_like_url);
		Intent intent;
		intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(urlFb));
		List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if(list.size()==0) {
			Intent moreFacebookLike = new Intent(mContext, FacebookLike.class);
			mContext.startActivity(moreFacebookLike);
		} else { 
			mContext.startActivity(intent);
		}
		Toast.makeText(mContext, mContext.getString(R.string.facebook_like_us), Toast.LENGTH_LONG).show();
	}

	public static int getMemoryThreshold(Context context) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// The threshold comes in bytes and is reduced to whole megabytes with truncation. For
		// example, 100,663,296 bytes gives 96.
		return (int) (mi.threshold / 1048576L);
	}

	public static double getLeftSizeOfMemory() {
		double maxMemory = Runtime.getRuntime().maxMemory();
		double totalMemory = Runtime.getRuntime().totalMemory();
		double nativeHeapAllocated = Debug.getNativeHeapAllocatedSize();
		// All three figures are in bytes and are combined as doubles, so nothing overflows. The
		// result is not clamped and goes negative when the heap claimed so far plus native
		// allocations exceed maxMemory.
		return maxMemory -totalMemory -nativeHeapAllocated;
	}

	public static void logFreeMemory() {
		Log.e("Free Memory is = ", "" + getLeftSizeOfMemory());
	}

	// Reads the first line of /proc/meminfo (total memory in kB) and returns it in bytes, or -1 on read failure
	public static long getTotalMemory() {
		long totalMemory = -1;
		try {
			String firstLine;
			String[] fields;
			BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
			firstLine = reader.readLine();
			// The first line has the form "MemTotal: 2048000 kB". Splitting on runs of whitespace
			// gives the label, the number and the unit, so the number is at index 1.
			fields = firstLine.split("\\s+");
			for (String num : fields) {
				Log.i(firstLine, num + "\t");
			}
			// kB times 1024 in long arithmetic gives bytes. For example, 2,048,000 kB becomes
			// 2,097,152,000, which would overflow an int product.
			totalMemory = Integer.valueOf(fields[1]).intValue() * 1024L;
			reader.close();

		} catch (IOException e) {

		}
		return totalMemory;
	}

	@SuppressLint("NewApi")
	public static void getAvailableMemory(Context context) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		long availableMegs = mi.availMem / 1048576L;
		Log.e("Available memory = ", " " + availableMegs);
		long threshold = mi.threshold / 1048576L;
		Log.e("threshold memory = ", " " + threshold);
		// MemoryInfo.totalMem exists only from API 16, so the total is logged only on those
		// versions; the lint suppression above allows this guarded access.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			long totalMegs = mi.totalMem / 1048576L;
			Log.e("totalMegs memory = ", " " + totalMegs);
		}
	}
}
