/*
 * Runs a camera screen that takes a short series of photos of one scene, up to IMAGE_LIMIT, and
 * passes the saved JPEG paths to PaintActivity. A shot runs capture(), which sets the JPEG
 * rotation and autofocuses rear cameras, then takePicture(). Camera.takePicture then delivers the
 * bytes to mPicture, and SavePhotoTask writes the file and updates fileList, imageCount and the
 * buttons. In timer mode timerUpdateTask reposts itself every second on timerUpdateHandler, counts
 * down, calls capture() and waits on the takePicture flag that SavePhotoTask clears. onResume
 * opens the camera through CameraHolder and restores the timer and flash preferences; onPause
 * releases the camera and saves them. The mParameters field is the shared parameter set: it is
 * pushed to the camera and to Preview, and the previous set is restored when the push fails.
 */
package com.elvalia.clone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.elvalia.common_libs.MyApplicationForGoogleAnalytics;
import com.elvalia.common_libs.MyAsyncTask;
import com.elvalia.imagesavelib.ImageUtility;

import device.CameraHardwareException;
import device.CameraHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most state is kept in package-private fields that the click handler, the countdown runnable, the
 * save task and the lifecycle methods read and write on the UI thread.
 */
public class CameraPreviewActivity extends Activity {

	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	private static final int SET_PARAMETER = 1;
	
	/**
	 * IMAGE_LIMIT is static and reassigned in onCreate: FREE_IMAGE_LIMIT (2) for the free package,
	 * PRO_IMAGE_LIMIT (4) otherwise. It caps both capture() and the countdown.
	 */
	private static final int PRO_IMAGE_LIMIT = 4;
	public static int IMAGE_LIMIT = PRO_IMAGE_LIMIT;
	public static final int FREE_IMAGE_LIMIT = 2;
	static String TAG = "CAMERA_PREVIEW";
	/**
	 * Default countdown, in seconds: the first shot fires at once (0) and later shots wait 20
	 * seconds.
	 */
	public static final int DEFAULT_TIMER_FIRST = 0;
	public static final int DEFAULT_TIMER_INTERVAL = 20;
	
	//UI
	ImageButton buttonMerge;
	RotateImageView captureButton;
	LinearLayout settingsContainerLayout;
	RelativeLayout timerLayout;

	VerticalTextView firstShootVTV;
	VerticalTextView intervalVTV;
	VerticalTextView normalTextView;
	VerticalTextView timerTextView;
	int settingsButtonYPos;
	
	View paintOverlay;
	SharedPreferences prefs;
	public long sessionID;
	VerticalDialog verticalDialog;
	int drawerLength;
	TimerView timerView;
	Handler timerUpdateHandler;
	
	//Animation Related
	Animation animTranslateDown, animTranslateUp;
	int selectedTextColor;
	
	int screenHeight, screenWidth;
	int numberOfCameras;
	int cameraCurrentlyLocked;
	int defaultCameraId;
	
	InfoDialog infoDialog;
	RelativeLayout mainLayout;
	
	int[] frameStackIdArray;
	
	ImageView frameStackButton;
	
	//Other Layout
	RelativeLayout parentLayout;

	RotateImageView buttonFlash;
	RotateImageView buttonHelp;
	RotateImageView buttonSwitchCamera;
	RotateImageView buttonRotate;
	
	Camera.CameraInfo cameraInfo;
	Camera mCamera;
	Camera.Parameters mParameters;
	MediaPlayer shootMP;
	private AdView adView;
	
	private int mCameraId;
	private boolean mPreviewing;
	FrameLayout previewLayout;
	private Preview mPreview;
	
	//Image Capture
	int imageCount = 0;
	Context context = this;
	
	ArrayList<String> fileList = new ArrayList<String>();
	
	ArrayList<Integer> captureRotation = new ArrayList<Integer>();
	
	//Timer variables
	int cameraMode = 0; // 0: normal, 1: timer
	int flashMode = 0; // 0: auto, 1: on, 2: off, 3: torch
	
	boolean inCapture = false;
	private boolean inAutoFocus = false;
	
	//Timelapse related
    boolean timelapseRunning = false;
    /**
     * currentTime counts the ticks of the current countdown. It is set to -1 after a shot so that
     * one blank tick passes before the next count starts.
     */
    int currentTime = 0;
    int SECONDS_FOR_FIRST_PHOTO = DEFAULT_TIMER_FIRST;
    int SECONDS_BETWEEN_PHOTOS = DEFAULT_TIMER_INTERVAL;
    /**
     * timerCaptureCount counts the shots the timer has fired, including ones capture() refused. At
     * zero the first-shot delay applies; after that the interval applies.
     */
    int timerCaptureCount = 0;
	boolean takePicture = false;
	
	MediaPlayer timerMP, timerMP2;
	
	CountDownView countDownView;
	
	int mOrientation;
	/**
	 * The second timer sound is used once fewer than this many seconds remain. With 4 this covers
	 * the last three seconds (3, 2, 1).
	 */
	int multiSoundLimit = 4;
	
	boolean settingsDrawerClosed = true;
	
	/**
	 * Runs once a second while timer mode is active. Trace with first=5, interval=20: ticks show
	 * 5,4,3,2,1, and the sixth tick captures and sets currentTime to -1. Ticks stay blank while
	 * takePicture is set. Once it clears, one blank tick moves currentTime to 0, then 20 down to 1
	 * are shown, and the next tick captures again. With first=0 the very first tick captures.
	 */
	private Runnable timerUpdateTask = new Runnable() {
		@Override
		public void run() {
			if (takePicture) {
				countDownView.setText("");
			} else if (currentTime<0) {
				currentTime++;
				countDownView.setText("");
			} else if(timerCaptureCount == 0 && currentTime < SECONDS_FOR_FIRST_PHOTO) {
				
				if ( (SECONDS_FOR_FIRST_PHOTO-currentTime)< multiSoundLimit) {
					shootTimerSound2();
		    	} else {
		    		shootTimerSound();
		    	}
				
				countDownView.setText(""+(SECONDS_FOR_FIRST_PHOTO-currentTime));
				currentTime++;
			} else if (timerCaptureCount > 0 && currentTime < SECONDS_BETWEEN_PHOTOS) {
				
				if ( (SECONDS_BETWEEN_PHOTOS-currentTime)<multiSoundLimit) {
					shootTimerSound2();
				} else {
					shootTimerSound();
				}
				
				countDownView.setText(""+(SECONDS_BETWEEN_PHOTOS-currentTime));
				
				currentTime++;
			} else {

				shootTimerSound2();
				
				countDownView.setText("");
				
				capture();
				
				// Holds the countdown until SavePhotoTask clears this flag after creating the
				// output file, so the interval is counted from the save, not from the shutter. A
				// shot that capture() refused leaves inCapture false, and the countdown goes on.
				takePicture = inCapture;
				
				timerCaptureCount++;
				
				currentTime = -1;
			}
			
			// Rescheduling stops once the timer has fired IMAGE_LIMIT shots or the saved photo
			// count reaches the limit. The countdown text is cleared in that case.
			if (timerCaptureCount < IMAGE_LIMIT && imageCount<IMAGE_LIMIT) {
	            timerUpdateHandler.postDelayed(timerUpdateTask, 1000);
			} else {
				countDownView.setText("");
			}
		}
	};
	
	/**
	 * TimerView calls onOk with the chosen first delay and interval, both in seconds.
	 */
	public interface OnTimeIntervalChangedListener {
		public void onOk(int first_photo, int photo_interval);
	}
	
	/**
	 * Overwritten from the thumb_size dimension on each getPreview call; it is the target edge
	 * used to pick the decode sample size.
	 */
	int THUMBNAIL_SIZE = 70;
	/**
	 * Set when switching to the front camera and restored into mParameters when switching back, so
	 * rear settings such as flash survive the switch.
	 */
	Camera.Parameters backParameters; //This variable is used to store parameter of back camera
	Camera.Parameters frontParameters;

	/**
	 * Counts how many unsupported flash modes setFlashMode has skipped in a row, which bounds its
	 * recursion at four.
	 */
	int flashLoopCount = 0;
	
    Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback() {

        // Takes the picture whether focusing succeeded or not, then clears inAutoFocus so the next
        // capture may start a new focus request.
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
        	takePicture();
        	inAutoFocus = false;
        }
      
      
    };
    
    boolean isPicturetaken = false;
	 
	/**
	 * Builds the screen but does not open the camera; onResume does that. Steps: fullscreen
	 * window, screen size, the Preview surface, the back camera id, hiding the flash and switch
	 * controls the device lacks, the centred countdown view, the settings drawer geometry and
	 * animations, the coach-mark overlay, and the frame-stack images for this edition.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // Hide the window title.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Keep my phone from going to sleep mode
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_camera);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
		
		// Create our Preview view and set it as the content of our activity.
        mPreview = new Preview(this);
        
        previewLayout = (FrameLayout) findViewById(R.id.camera_preview);
        previewLayout.addView(mPreview);
        
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        
        //Camera related code
        numberOfCameras = Camera.getNumberOfCameras();
        cameraInfo = new Camera.CameraInfo();
        
        // Keeps the last back-facing id found. If no camera faces back, defaultCameraId keeps its
        // default of 0.
        for(int i = 0;i<numberOfCameras;i++)//CHECK FOR THE BACK CAMERA ID
        {
            Camera.getCameraInfo(i, cameraInfo);
            if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
            {
                defaultCameraId = i;
            }
        }
        
    	mCameraId = defaultCameraId;
    	
    	buttonFlash = (RotateImageView) findViewById(R.id.camera_flash_button);
    	
    	
    	// Without a flash unit the flash button and its spacer view are removed from the layout.
    	if (!getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
    		buttonFlash.setVisibility(View.GONE);
    		View flashPlacer = findViewById(R.id.flash_placer);
    		flashPlacer.setVisibility(View.GONE);
            
        }
    	
    	
    	buttonSwitchCamera = (RotateImageView) findViewById(R.id.button_camera_switch);
    	//Auto hide camera switch button if there is only one camera for that device.
        if (1 < CameraHolder.instance().getNumberOfCameras()) {
            buttonSwitchCamera.setVisibility(View.VISIBLE);
        } else {
        	buttonSwitchCamera.setVisibility(View.GONE);
        	
        	View switchPlacer = findViewById(R.id.camera_switch_placer);
        	switchPlacer.setVisibility(View.GONE);
            
        }
    	
        timerUpdateHandler = new Handler();
        
        timerLayout = (RelativeLayout) findViewById(R.id.timer_layout);
        firstShootVTV = (VerticalTextView) findViewById(R.id.text_view_first_shoot);
        intervalVTV = (VerticalTextView) findViewById(R.id.text_view_interval);
        countDownView = new CountDownView(this, screenWidth, screenHeight);
		parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
		// The countdown view is a fixed 200 by 200 pixels, centred in the parent layout.
		ViewGroup.LayoutParams countDownLayoutParams = new ViewGroup.LayoutParams(200, 200);
		RelativeLayout.LayoutParams cdlp = new RelativeLayout.LayoutParams(countDownLayoutParams);
		cdlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		cdlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		
		parentLayout.addView(countDownView,cdlp);

        //###################### ANIMATION BLOCK #######################//
        settingsContainerLayout = (LinearLayout) findViewById(R.id.settings_container);
        
        int settingsButtonHeight = (int) getResources().getDimension(R.dimen.settings_button_height);
        
        settingsContainerHeight = (int) getResources().getDimension(R.dimen.drawer_length);
        
        // drawerLength is the part of the drawer hidden when it is closed, and settingsButtonYPos
        // is the y at which only the button shows. Example: screen height 1280, button 100, drawer
        // 400 gives drawerLength 300, closed y 1180 and open y 880.
        drawerLength = settingsContainerHeight-settingsButtonHeight;
        
        settingsButtonYPos = screenHeight-settingsButtonHeight;
        
        animTranslateDown = AnimationUtils.loadAnimation(this, R.anim.anim_translate_to_down);
        animTranslateDown.setFillEnabled(true);
        animTranslateDown.setAnimationListener(new Animation.AnimationListener() {
        	
        	@Override
        	public void onAnimationStart(Animation animation) {
        	}
        	
        	@Override
        	public void onAnimationRepeat(Animation animation) {
        	}
        	
        	@Override
        	public void onAnimationEnd(Animation animation) {
        		// On older APIs the animation only draws the move, so the final place is fixed
        		// with margins. A bottom margin of -drawerLength leaves just the button on screen,
        		// and the timer panel is hidden along with the drawer.
        		ViewGroup.LayoutParams rplm = settingsContainerLayout.getLayoutParams();
        		settingsContainerLayout.setLayoutParams(rplm);
        		((ViewGroup.MarginLayoutParams) rplm).setMargins(0, 0, 0, -drawerLength);
        		if (timerView != null && timerView.getVisibility() == View.VISIBLE) {
        			setCameraTimerVisibility(false);
        		}
        	}
        });
        
        animTranslateUp = AnimationUtils.loadAnimation(this, R.anim.anim_translate_to_up);
        animTranslateUp.setFillEnabled(true);
        animTranslateUp.setAnimationListener(new Animation.AnimationListener() {
        	
        	@Override
        	public void onAnimationStart(Animation animation) {
        	}
        	
        	@Override
        	public void onAnimationRepeat(Animation animation) {
        	}
        	
        	@Override
        	public void onAnimationEnd(Animation animation) {
        		// After sliding up the margin returns to 0, and in timer mode the timer panel is
        		// shown again.
        		ViewGroup.LayoutParams rplm = settingsContainerLayout.getLayoutParams();
        		settingsContainerLayout.setLayoutParams(rplm);
        		((ViewGroup.MarginLayoutParams) rplm).setMargins(0, 0, 0, 0);
        		if (timerView != null && cameraMode == 1) {
        			setCameraTimerVisibility(true);
        		}
        	}
        });
        //###################### ANIMATION BLOCK #######################//
        
        //############### Capture modes BLOCK ################
        buttonMerge = (ImageButton) findViewById(R.id.button_merge);
        timerTextView = (VerticalTextView) findViewById(R.id.settings_timer_textview);
        normalTextView = (VerticalTextView) findViewById(R.id.settings_normal_textview);
        selectedTextColor = getResources().getColor(R.color.selected_text_color);
        //############### Capture modes BLOCK ################
        captureButton = (RotateImageView) findViewById(R.id.button_capture);
        
        buttonHelp = (RotateImageView) findViewById(R.id.button_camera_help);
        
        buttonRotate = (RotateImageView) findViewById(R.id.button_camera_reset);
        
        LinearLayout header = (LinearLayout) findViewById(R.id.header);
        header.bringToFront();
        
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        if (savedInstanceState != null && paintOverlay != null) {
        	//Don't do anything
        } else {
	        // The coach-mark overlay sits on top of the camera views. It is hidden at once when
	        // the show_guide preference is off, and the help button brings it back.
	        paintOverlay = getLayoutInflater().inflate(R.layout.camera_coach_marks, parentLayout, false);
	        parentLayout.addView(paintOverlay);
	        
	        if (prefs.getBoolean("show_guide", true) == false) {
	        	paintOverlay.setVisibility(View.INVISIBLE);
	        } 
	        
	        // The free package shows a different main coach text.
	        if (Utility.isPackageFree(this)) {
	        	VerticalTextView coachText = (VerticalTextView) findViewById(R.id.camera_coach_main_text);
	        	coachText.setText(getString(R.string.camera_coach_main_lite));
	        }
        }
        
        // The frame-stack image is picked by imageCount, from 0 up to IMAGE_LIMIT. Five entries
        // cover the pro limit of 4; the free edition replaces entries 0 to 2 with its own images.
        frameStackIdArray = new int[5];
        frameStackIdArray[0] = R.drawable.frame_stack;
        frameStackIdArray[1] = R.drawable.frame_stack_1;
        frameStackIdArray[2] = R.drawable.frame_stack_2;
        frameStackIdArray[3] = R.drawable.frame_stack_3;
        frameStackIdArray[4] = R.drawable.frame_stack_4;
        
        if (Utility.isPackageFree(context)) {
        	IMAGE_LIMIT = FREE_IMAGE_LIMIT;
        	Log.i(TAG, "package free");
        	frameStackIdArray[0] = R.drawable.frame_stack_lite;
        	frameStackIdArray[1] = R.drawable.frame_stack_lite_1;
        	frameStackIdArray[2] = R.drawable.frame_stack_lite_2;
        } else {
        	IMAGE_LIMIT = PRO_IMAGE_LIMIT;
        }
        frameStackButton = (ImageView) findViewById(R.id.frame_stack_button);
        frameStackButton.setImageResource(frameStackIdArray[0]);
        // The tracker is fetched for its side effect in the application object; the returned value
        // is not kept.
        getGoogleAnalyticsTracker();
	}
	
	
	//------------------------------------------------------------------------
	// Start - Google Analytics related codes
	private void getGoogleAnalyticsTracker() {
		// Get tracker.
	    ((MyApplicationForGoogleAnalytics) getApplication()).getTracker(MyApplicationForGoogleAnalytics.TrackerName.APP_TRACKER);
	}
	
	/**
	 * The activity start and stop reports are paired with onStart and onStop.
	 */
	private void hitGoogleAnalyticsTracker() {
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	private void stopHitGoogleAnalyticsTracker() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	 // Start the analytics tracking here
    @Override
    protected void onStart() {
        // Reports the screen to analytics before the activity becomes visible.
        hitGoogleAnalyticsTracker();
    	super.onStart();
    	
    }
    @Override
    protected void onStop() {
    	super.onStop();
    	stopHitGoogleAnalyticsTracker();
    }
	// End - Google Analytics related codes
    //------------------------------------------------------------------------
    @SuppressLint("NewApi")
	public void myClickHandler(View v) {
		// Dispatches every control tap by view id.
		int id = v.getId();
		
		if (R.id.button_capture == id) {
			// In normal mode a tap shoots at once; in timer mode it starts the countdown, and
			// startTimer ignores repeated taps while the countdown is running.
			if (cameraMode == 0) {
				capture();	
			} else if (cameraMode == 1) {
				startTimer();
			}
	    	
		} else if (R.id.button_merge == id) {
			// Merging needs at least two saved photos. The screen finishes after starting
			// PaintActivity, so onPause releases the camera.
			if (fileList.size()>1) {	
				Intent intent = new Intent(context, PaintActivity.class);
				intent.putExtra("original_file_list", fileList); //Put your id to your next Intent
		    	startActivity(intent);
		    	finish();
			} else {
				// When the device is held at 0 or 180 degrees the message is drawn with a
				// VerticalTextView so it reads upright; otherwise a plain toast is used. Both are
				// centred with halved offsets.
				if (mOrientation % 180 == 0) {
					Toast myToast = new Toast(this);
					VerticalTextView text = new VerticalTextView(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
					text.setBackgroundColor(0xff222222);
					text.setText("至少要拍摄 2 张照片才能继续下一步!");
					text.setPadding(5, 5, 5, 5);
					myToast.setView(text);
					myToast.setDuration(Toast.LENGTH_SHORT);
					myToast.setGravity(Gravity.CENTER, myToast.getXOffset()/2, myToast.getYOffset()/2);
					myToast.show();				
				} else {
					Toast msg = Toast.makeText(getApplicationContext(), "至少要拍摄 2 张照片才能继续下一步!", Toast.LENGTH_SHORT);
		        	msg.setGravity(Gravity.CENTER, msg.getXOffset()/2, msg.getYOffset()/2);
		        	msg.show();
				}	
			}
		} else if (R.id.camera_flash_button == id) {
			// Cycles auto, on, off, torch (0 to 3). setFlashMode skips modes the camera lacks and
			// pushes the parameters; this block pushes them again and falls back to the camera's
			// previous set if the push throws.
			flashMode = (flashMode+1)%4;
			setFlashMode(flashMode);
			
			// Any running focus is cancelled before the parameters change.
			mCamera.cancelAutoFocus();
			Camera.Parameters oldParameters = mCamera.getParameters();
			try {
				mCamera.setParameters(mParameters);
				mParameters = mCamera.getParameters();
				mPreview.setParameters(mParameters);
			} catch (Exception e) {
				mCamera.setParameters(oldParameters);
				mParameters = mCamera.getParameters();
				mPreview.setParameters(mParameters);
			}
			
		} else if (R.id.camera_settings_button == id) {
			
			// ViewPropertyAnimator needs API 12, hence the split. When settingsDrawerClosed is true
			// the drawer slides up to show settingsContainerHeight; otherwise it returns to
			// settingsButtonYPos, where only the button shows.
			if (Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB) {
				if (settingsDrawerClosed) {
					settingsContainerLayout.animate().y(screenHeight-settingsContainerHeight).setDuration(500);
					if (timerView != null && cameraMode == 1) {
	        			setCameraTimerVisibility(true);
	        		}
				} else {
					settingsContainerLayout.animate().y(settingsButtonYPos).setDuration(500);
					if (timerView != null && cameraMode == 1) {
	        			setCameraTimerVisibility(false);
	        		}
				}
				// The flag flips after each tap, so consecutive taps alternate between opening and
				// closing the drawer.
				settingsDrawerClosed = !settingsDrawerClosed;
			} else {
				//################## OLD ANIMATIONS ######################
				if (settingsDrawerClosed) {
					settingsContainerLayout.startAnimation(animTranslateUp);
				} else {
					settingsContainerLayout.startAnimation(animTranslateDown);
				}
				settingsDrawerClosed = !settingsDrawerClosed;
				//################## OLD ANIMATIONS ######################
			}
			
		} else if (R.id.settings_normal_textview == id) {
        	// Normal mode hides the timer panel and marks the normal label with the selected
        	// colour.
        	cameraMode = 0;
        	setCameraTimerVisibility(false);
        	normalTextView.setTextColor(selectedTextColor);
        	timerTextView.setTextColor(0xffffffff);
        	
        	captureButton.setImageResource(R.drawable.capture_core);

        } else if (R.id.settings_timer_textview == id) {
        	cameraMode = 1;
        	setCameraTimerVisibility(true);
        	normalTextView.setTextColor(0xffffffff);
        	timerTextView.setTextColor(selectedTextColor);

        	captureButton.setImageResource(R.drawable.capture_timer);
        } else if (R.id.button_camera_reset == id) {
        	// On confirmation the countdown is stopped and every per-session counter and list is
        	// cleared, so the next shot starts a new session with any rotation. The files already
        	// written stay on disk; only their paths are dropped.
        	verticalDialog = new VerticalDialog(this, getString(R.string.reset), mOrientation);
			verticalDialog.setListner(new VerticalDialogListener() {

				@Override
				public void onYesButton() {
		    		verticalDialog.dismiss();
		    		stopTimer();
		    		countDownView.setText("");
		    		imageCount = 0;
		    		timerCaptureCount = 0;
		    		currentTime = 0;
		    		takePicture = false;
		    		// Index 0 is the empty frame-stack image.
		    		frameStackButton.setImageResource(frameStackIdArray[imageCount]);
		    		fileList.clear();
		    		
		    		// The camera may be switched again because no photo is held any more.
		    		buttonSwitchCamera.setVisibility(View.VISIBLE);
		    		View switchPlacer = findViewById(R.id.camera_switch_placer);
		    		switchPlacer.setVisibility(View.VISIBLE);
		    		captureRotation.clear();
		    		
		    		if (mPreview.drawView != null) {
		    			mPreview.drawView.resetDrawView();
		    		}
					buttonMerge.setImageResource(R.drawable.arrow_up_disabled);
				}

				@Override
				public void onNoButton() {
				}
				
			});
	    	
	    	verticalDialog.show();
	    	
        	
        } else if (R.id.overlay_paint == id) {
        	// Tapping the coach overlay hides it; the help button shows it again.
        	if (paintOverlay != null) {
        		paintOverlay.setVisibility(View.GONE);
        	}
        } else if (R.id.button_camera_help == id) {
        	
        	if (paintOverlay != null) {
        		paintOverlay.setVisibility(View.VISIBLE);
        	}
        	
        } else if (R.id.button_camera_switch == id) {
        	
        	//Warn if a photo is already taken
        	if (fileList.size() > 0) {
        		Toast myToast = new Toast(this);
    			VerticalTextView text = new VerticalTextView(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    			text.setBackgroundColor(0xff222222);
    			text.setText("Can't change camera mode after taking a photo!");
    			text.setPadding(5, 5, 5, 5);
    			myToast.setView(text);
    			myToast.setDuration(Toast.LENGTH_SHORT);
    			myToast.setGravity(Gravity.CENTER, myToast.getXOffset()/2, myToast.getYOffset()/2);
    			myToast.show();	
        	}
        	
        	// Toggles between the rear and the front camera ids reported by CameraHolder.
        	if (CameraHolder.instance().isFrontFacing(mCameraId)) {
        		int rearCamId = CameraHolder.instance().getRearFacingCameraId();
        		switchCameraId(rearCamId);
        	} else {
        		int frontCamId = CameraHolder.instance().getFrontFacingCameraId();
        		switchCameraId(frontCamId);
        	}
        }
	}
	
	/**
	 * Front cameras get no flash control, and the current parameters are kept as the rear ones.
	 * Returning to the rear camera restores those parameters and shows flash again when the device
	 * has one. The old camera is then stopped and released, and Preview is told about the new
	 * camera only if it opened.
	 */
	private void switchCameraId(int cameraId) {
		mCameraId = cameraId;
		
		if(CameraHolder.instance().isFrontFacing(cameraId)) {
			buttonFlash.setVisibility(View.GONE);
    		View flashPlacer = findViewById(R.id.flash_placer);
    		flashPlacer.setVisibility(View.GONE);
    		
    		// mParameters still belongs to the rear camera here, because the switch always goes
    		// from one side to the other.
    		backParameters = mParameters; //Store back-camera's parameters
		
		} else {
			//Camera is back-facing
			if (backParameters != null) {
				mParameters = backParameters; //Let's restore back camera's parameters
				
				mPreview.setParameters(mParameters);
			}
			
			if (getPackageManager().
	                hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
				
				buttonFlash.setVisibility(View.VISIBLE);
	    		View flashPlacer = findViewById(R.id.flash_placer);
	    		flashPlacer.setVisibility(View.VISIBLE);
	        }
		}
		
		stopPreview();
		closeCamera();
		
		if (restartPreview()) {
			mPreview.switchCamera(mCamera, mCameraId);
		}
	}
	
	/**
	 * Turns a CameraHardwareException into false. The RuntimeExceptions thrown by startPreview
	 * still propagate.
	 */
	private boolean restartPreview() {
		
        try {
			startPreview();
		} catch (CameraHardwareException e) {
			return false;
		}
        return true;
        
    }
	
	/**
	 * Opens the camera for mCameraId, attaches Preview's surface and starts the preview. It then
	 * applies parameters: a front camera, or a first start with no stored set, takes the device's
	 * own parameters; otherwise the stored mParameters are pushed, and the device's previous set
	 * is restored if they are rejected.
	 */
	private void startPreview() throws CameraHardwareException {
		// A finishing activity returns before opening a camera, so mCamera is left as it was.
		if (isFinishing()) return;

		ensureCameraDevice();

		// Stop any running preview first (this will blank the screen).
		try {
			// Errors are ignored because a newly opened camera may have no preview running.
			mCamera.stopPreview();
		} catch (Exception e) {}

		setPreviewDisplay(mPreview.mSurfaceHolder);

		try {
			Log.v(TAG, "startPreview");
			mCamera.startPreview();
		} catch (Throwable ex) {
			
			closeCamera();
			throw new RuntimeException("startPreview failed", ex);
		}
		mPreviewing = true;
		// Front cameras always read fresh parameters, since backParameters is only a copy of the
		// rear camera's set.
		if (CameraHolder.instance().isFrontFacing(mCameraId) || mParameters == null) {
			mParameters = mCamera.getParameters();
			mPreview.setParameters(mParameters);
		}
		
		Camera.Parameters oldParameters = mCamera.getParameters();
		try {
			mCamera.setParameters(mParameters);
		} catch (IllegalArgumentException e) {
			mCamera.setParameters(oldParameters);
			mParameters = oldParameters;
			mPreview.setParameters(mParameters);
		}
	}
	
	/**
	 * Releases through CameraHolder, which also opened the camera, and drops the reference. It
	 * does nothing when no camera is held.
	 */
	private void closeCamera() {
        if (mCamera != null) {
            CameraHolder.instance().release();
            mCamera = null;
            
            mPreviewing = false;
        }
    }
	
	/**
	 * mPreviewing ends false even when no camera is held.
	 */
	private void stopPreview() {
		if (mCamera != null && mPreviewing) {
			Log.v(TAG, "stopPreview");
			mCamera.stopPreview();
		}
		mPreviewing = false;
	}
	
	/**
	 * Any failure to attach the surface releases the camera before the error is rethrown.
	 */
	private void setPreviewDisplay(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (Throwable ex) {
			closeCamera();
			throw new RuntimeException("setPreviewDisplay failed", ex);
		}
	}
	
	/**
	 * Builds a reset confirmation dialog. Unlike the VerticalDialog reset in myClickHandler, it
	 * clears the photo count, paths, rotations and overlay but leaves the timer and its counters
	 * unchanged.
	 */
	void createResetAlertDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		alertDialogBuilder.setTitle("重新拍摄照片!");
		// set dialog message
		alertDialogBuilder
				.setMessage("删除已拍摄的照片并重新拍摄!")
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						//Reset stuff below
			    		imageCount = 0;
			    		frameStackButton.setImageResource(frameStackIdArray[imageCount]);
			    		fileList.clear();
			    		
			    		buttonSwitchCamera.setVisibility(View.VISIBLE);
			    		View switchPlacer = findViewById(R.id.camera_switch_placer);
			    		switchPlacer.setVisibility(View.VISIBLE);
			    		
			    		captureRotation.clear();
			    		
			    		if (mPreview.drawView != null) {
			    			mPreview.drawView.resetDrawView();
			    		}
						
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	//Helper functions related to timelapse
    
    @SuppressLint("NewApi")
	void setCameraTimerVisibility(boolean isVisible) {
    	// The timer picker is built on first use.
    	if (timerView == null) {
    		addTimerView();
    	}
    	
    	// API 12+ keeps the layout visible and slides it below the screen to hide it. Older
    	// versions toggle visibility instead.
    	if (Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB) {
    		timerLayout.setVisibility(View.VISIBLE);
    		
	    	if (isVisible) {
	    		// On API 12 and later the layout stays visible and slides between y=0, on screen,
	    		// and y=screenHeight, below it, over 500 ms.
	    		timerLayout.animate().y(0).setDuration(500);
	    	} else {
	    		timerLayout.animate().y(screenHeight).setDuration(500);
	    	}
    	} else {
    		int visibility = View.INVISIBLE;
    		if (isVisible) {
    			visibility = View.VISIBLE;
	    	} else {
	    		visibility = View.INVISIBLE;
	    	}
    		timerLayout.setVisibility(visibility);
    		timerLayout.postInvalidate();
    	}
    }
    
    /**
     * The saved values seed TimerView; onResume restores them into SECONDS_FOR_FIRST_PHOTO and
     * SECONDS_BETWEEN_PHOTOS, and onOk changes them when the user confirms.
     */
    void addTimerView() {
		// When save_timer is on, the picker starts from the stored seconds, falling back to the
		// defaults.
		int first = DEFAULT_TIMER_FIRST;
		int interval = DEFAULT_TIMER_INTERVAL;
		if (prefs.getBoolean("save_timer", true)) {
			first = prefs.getInt("timer_first", first);
			interval = prefs.getInt("timer_interval", interval);
		}
		
		timerView = new TimerView(this, new OnTimeIntervalChangedListener() {
			@Override
			public void onOk(int first_photo, int photo_interval) {
				// New values take effect on the countdown's next tick, and the labels show two
				// digits, so 5 becomes "05".
				SECONDS_BETWEEN_PHOTOS = photo_interval;
				SECONDS_FOR_FIRST_PHOTO = first_photo;
				
				firstShootVTV.setText(String.format("%02d", SECONDS_FOR_FIRST_PHOTO)+"秒");
				intervalVTV.setText(String.format("%02d", SECONDS_BETWEEN_PHOTOS)+"秒");
			}
		}, screenHeight, first, interval);
		
		// The picker is one third of the shorter screen side wide and the full shorter side tall.
		// For example, 720x1280 gives 240x720.
		int timerViewSize = Math.min(screenWidth, screenHeight);
		ViewGroup.LayoutParams timerViewLayoutParams = new ViewGroup.LayoutParams(timerViewSize/3, timerViewSize);
		RelativeLayout.LayoutParams timerViewParams = new RelativeLayout.LayoutParams(timerViewLayoutParams);
		timerViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		timerViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		timerViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.text_view_container);
	    
	    timerLayout.addView(timerView, timerViewParams);
	    timerLayout.postInvalidate();
	    timerView.postInvalidate();
	}

    /**
     * Plays nothing when the notification stream volume is 0. The player is created once and
     * reused, and is skipped when MediaPlayer.create returns null.
     */
    public void shootShutterSound() {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int volume = audioManager.getStreamVolume( AudioManager.STREAM_NOTIFICATION);

		if (volume != 0) 
		{
			if ( shootMP== null)
			{
				shootMP = MediaPlayer.create(context, R.raw.shutter_sound);
			}

			if (shootMP != null) 
				shootMP.start();
		}
    }
    
    /**
     * Tick sound for the countdown; the timer_sound preference turns it off.
     */
    public void shootTimerSound() {
    	if (prefs.getBoolean("timer_sound", true) == false) {
    		return;
    	}
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

		if (volume != 0) 
		{
			if ( timerMP== null)
			{
				timerMP = MediaPlayer.create(context, R.raw.timer);
			}

			if (timerMP != null) 
				timerMP.start();
		}
    }
    
    /**
     * Sound for the last seconds and for the shot itself; it has its own lazily created player.
     */
    public void shootTimerSound2() {
    	if (prefs.getBoolean("timer_sound", true) == false) {
    		return;
    	}
    	
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int volume = audioManager.getStreamVolume( AudioManager.STREAM_NOTIFICATION);

		if (volume != 0) 
		{
			if ( timerMP2== null)
			{
				timerMP2 = MediaPlayer.create(context, R.raw.timer_multi);
			}

			if (timerMP2 != null) 
				timerMP2.start();
		}
    }
    
    /**
     * Builds a framed square thumbnail. A bounds-only decode gives the size, then the image is
     * decoded subsampled, rotated by its EXIF orientation and centre-cropped to a square. The
     * square is drawn into the frame_pos rectangle over the frame drawable. It returns null when
     * the file cannot be decoded.
     */
    Bitmap getPreview(String path) {
    	Bitmap rotatedBitmap = null;
    	THUMBNAIL_SIZE = (int) (getResources().getDimension(R.dimen.thumb_size));

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        
        BitmapFactory.decodeFile(path,bounds);

        Bitmap resBtm = null;

        // A bounds decode reports -1 when the file is not an image.
        if ((bounds.outWidth == -1) || (bounds.outHeight == -1)) {
        	return null;
        }
        int originalSize;
        if(bounds.outHeight > bounds.outWidth)
        {
            originalSize = bounds.outHeight;

        } else
            originalSize = bounds.outWidth;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The sample size is the longer side divided by the thumbnail edge. For example, 4000 / 70
        // gives 57; a side smaller than the edge gives 0, which the decoder treats as 1.
        opts.inSampleSize = originalSize / THUMBNAIL_SIZE;
        Bitmap btm =  BitmapFactory.decodeFile(path, opts);
        
        // ORIENTATION_NORMAL is used when EXIF cannot be read.
        int exifOrientation = ExifInterface.ORIENTATION_NORMAL;
        try {
    		ExifInterface exifInterface = new ExifInterface(path);
    		exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    	} catch (IOException e) {
    		e.printStackTrace();
    	}

        int rotation = 0;
        // Only the three plain rotations are mapped; mirrored and unknown orientations leave the
        // image unrotated.
        switch (exifOrientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			rotation = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			rotation = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			rotation = 270;
			break;
		case ExifInterface.ORIENTATION_NORMAL:
		default:
			break;
		}
        Matrix rotationMatrix = new Matrix();
        rotationMatrix.postRotate(rotation);
        rotatedBitmap = Bitmap.createBitmap(btm, 0, 0, btm.getWidth(), btm.getHeight(), rotationMatrix, false);
        
        Bitmap frameBitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.frame);
        resBtm=Bitmap.createBitmap(frameBitmap.getWidth(), frameBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cvs = new Canvas(resBtm);
        Paint p = new Paint();
        
        int x = rotatedBitmap.getWidth(); 
		 int y = rotatedBitmap.getHeight();
		 int x0,x1,y0,y1;
		
		 // Crops the centre square. For 640x480: x0 = 80, x1 = 560, y0 = 0 and y1 = 480, a 480 by
		 // 480 square.
		 if (x>=y) 
		 {
			 x0 = (x-y)/2;
			 y0 = 0;
			 x1 = (x+y)/2;
			 y1 = y;
		 } 
		 else 
		 {
			x0 = 0; 
		 	y0 = (y-x)/2;
		 	x1 = x;
		 	y1 = (x+y)/2;
		 } 
        
        int left = (int) (getResources().getDimension(R.dimen.frame_pos_left));
        int top = (int) (getResources().getDimension(R.dimen.frame_pos_top));
        int right = (int) (getResources().getDimension(R.dimen.frame_pos_right));
        int bottom = (int) (getResources().getDimension(R.dimen.frame_pos_bottom));
        
        Rect dst = new Rect(left,top,right,bottom);
        Rect src = new Rect(x0, y0, x1, y1);
        
        
        
        cvs.drawBitmap(frameBitmap, 0, 0, p);
        cvs.drawBitmap(rotatedBitmap, src, dst, p); 
        
        return resBtm;
    }
    
    // Applies the current flashMode field; unsupported modes are skipped to the next one
    void setFlashMode(int mode) {
    	// The mode argument is not read; the flashMode field decides. Nothing happens on a device
    	// without flash.
    	if (getPackageManager().
		                hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			    	String flashModeStr = null;
			    	if (flashMode == 0) {
			    		flashModeStr = Camera.Parameters.FLASH_MODE_AUTO;
			    	}
		    		
			    	if (flashMode == 1) {
			    		flashModeStr = Camera.Parameters.FLASH_MODE_ON;
			    	}
			    	
			    	if (flashMode == 2) {
			    		flashModeStr = Camera.Parameters.FLASH_MODE_OFF;
			    	}
			    	
			    	if (flashMode == 3) {
			    		flashModeStr = Camera.Parameters.FLASH_MODE_TORCH;
			    	}
			    	
					// A null list of supported modes counts as unsupported.
					List<String> flashModes = mParameters.getSupportedFlashModes();
					if (isSupported(flashModeStr, flashModes)) {
						mParameters.setFlashMode(flashModeStr);
						
					} else {
						// An unsupported mode advances flashMode and retries, at most four times
						// in a row. For example, if "on" is missing, mode 1 becomes 2 (off). After
						// four skips the method goes on with the last mode tried.
						if (flashLoopCount<4) {
							flashLoopCount++;
							flashMode = (flashMode+1)%4;
							setFlashMode(flashMode);
							return;
						} 
					}
					
					// The counter resets so that the next call may skip again.
					flashLoopCount = 0;
					mParameters.setFlashMode(flashModeStr);
					
					if (flashMode == 0) {
						buttonFlash.setImageResource(R.drawable.btn_camera_flashauto);
					}
					if (flashMode == 1) {
						buttonFlash.setImageResource(R.drawable.btn_camera_flashon);
					}
					if (flashMode == 2) {
						buttonFlash.setImageResource(R.drawable.btn_camera_flashoff);
					}
					if (flashMode == 3) {
						buttonFlash.setImageResource(R.drawable.btn_camera_flash_torch);
					}
					
					// The new flash value is pushed at once; if the camera rejects it, the
					// previous set is restored.
					Camera.Parameters oldParameters = mCamera.getParameters();
					try {
						mCamera.setParameters(mParameters);
						mParameters = mCamera.getParameters();
						mPreview.setParameters(mParameters);
					} catch (Exception e) {
						mCamera.setParameters(oldParameters);
						mParameters = mCamera.getParameters();
						mPreview.setParameters(mParameters);
					}
		}
    }
    
    /**
     * Membership test that treats a null list as empty.
     */
    private static boolean isSupported(String value, List<String> supported) {
        return supported == null ? false : supported.indexOf(value) >= 0;
    }
    
    // Starts the capture timer
    private void startTimer() {
        // The running flag keeps a second tap from posting a second copy of the countdown.
        if(!timelapseRunning){
        	timelapseRunning = true;
        	timerUpdateHandler.post(timerUpdateTask);
        }
    }
    
    // Stops the capture timer
    private void stopTimer() {
    	// Removes any pending tick. A later startTimer resumes from the current counters, because
    	// reset is what clears them.
    	timelapseRunning = false;
    	timerUpdateHandler.removeCallbacks(timerUpdateTask);
    }
    
    int settingsContainerHeight;
    /**
     * Starts one shot. A shot already in progress or a full session returns at once. The photo's
     * rotation is then worked out. Rear cameras autofocus first and shoot from the focus callback;
     * front cameras shoot at once. inCapture stays true until mPicture receives the data.
     */
    private void capture() {
    	
    	if (inCapture == true || imageCount>=IMAGE_LIMIT){
         	return;
    	}
    	
    	// The camera is fixed once shooting starts, so the switch control and its spacer are
    	// hidden.
    	if (buttonSwitchCamera.getVisibility() != View.GONE) {
    		buttonSwitchCamera.setVisibility(View.GONE);
			View switchPlacer = findViewById(R.id.camera_switch_placer);
			switchPlacer.setVisibility(View.GONE);
    	}
    	
    	inCapture = true;
    	// JPEG rotation from the sensor and device angles. Rear: (90 + 270) % 360 = 0. Front: (270
    	// - 90 + 360) % 360 = 180. An unknown device angle leaves 0.
    	int rotation = 0;
	    if (mOrientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
	    	CameraHolder holder = CameraHolder.instance();
			if (holder.isFrontFacing(mCameraId)) {
		    	rotation = (holder.getCameraOrientation(mCameraId, mOrientation)-mOrientation+360)%360;
			} else {
				rotation = (holder.getCameraOrientation(mCameraId, mOrientation)+mOrientation)%360;
			}
	    }
	    
	    // All photos of a session must share the same rotation
	    for (int i=0; i<captureRotation.size(); i++) {
	    	// Integer against int unboxes, so values are compared. A rotation that differs from
	    	// any earlier shot refuses the capture and clears inCapture.
	    	if (captureRotation.get(i) != rotation) {
	    		inCapture = false;
	    		return;
	    	}
	    }
	    
	    //Set only the rotation of the camera. Do not initialize others
	    mParameters.setRotation(rotation);
	     
	    mCamera.cancelAutoFocus();
		// Failures here are ignored, so the shot may keep the previous rotation setting.
		try {
			mCamera.setParameters(mParameters);
			mParameters = mCamera.getParameters();
			mPreview.setParameters(mParameters);
		} catch (Exception e) {
		}
    	
		// The first recorded rotation is used later by SavePhotoTask for the overlay.
		captureRotation.add(rotation);
		
		//If camera is front-facing NO need to AUTOFOCUS. Front-camera does not support autofocus
		if (CameraHolder.instance().isFrontFacing(mCameraId)) {
			takePicture();
		} else if (inAutoFocus == false) {
			mCamera.autoFocus(myAutoFocusCallback);
    		inAutoFocus = true;
		}
		
		// The camera stops its preview on takePicture; mPicture restarts it.
		mPreviewing = false;
    }

	/**
	 * Returns the mounting angle of the last camera queried in onCreate's loop, not necessarily
	 * the open one.
	 */
	public int getCameraOrientation() {
		return cameraInfo.orientation;
	}
    
    /**
     * Shoots only while fewer than IMAGE_LIMIT paths are saved. It plays the shutter sound, or,
     * with shutter_sound off, mutes the system stream for one second. The unmute runs on the
     * thread that created the Handler, posted from the Timer thread.
     */
    void takePicture() {
    	if (fileList.size() < IMAGE_LIMIT) {
    		if (prefs.getBoolean("shutter_sound", true)) {
        		shootShutterSound();
        	} else {
            	//Mute the system stream for a second instead of playing the shutter sound
            	final AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            	mgr.setStreamMute(AudioManager.STREAM_SYSTEM, true);
            	
            	final Handler handler = new Handler();
            	final Timer t = new Timer();
        		t.schedule(new TimerTask(){
        		    @Override
        		       public void run() {
        		           t.cancel();
        		           handler.post(new Runnable(){
        		                @Override
        		                public void run() {
        		                	AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        		                	mgr.setStreamMute(AudioManager.STREAM_SYSTEM, false);
        		                }
        		           });
        		       }
        		}, 1000);
        	}
			// Only the JPEG callback is set; there are no shutter or raw callbacks.
			mCamera.takePicture(null, null, mPicture);
    	}
		
    }

    //Shows the info popup
    void showInfoDialog() {
    	// Adds the info panel at the right edge, centred vertically, in mainLayout. Dismissing
    	// hides it and detaches it. It is shown after the first photo when show_guide is on, and
    	// removed at the second.
    	infoDialog = new InfoDialog(context);
		ViewGroup.LayoutParams rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(rp);
		rll.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rll.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		mainLayout.addView(infoDialog, rll);
		infoDialog.setListener(new InfoDialogListener() {
			@Override
			public void onInfoDialogDismiss() {
				
				if (infoDialog != null) {
					infoDialog.setVisibility(View.INVISIBLE);
				}
				
				if (infoDialog!=null && infoDialog.getParent()!=null) {
					((ViewGroup)infoDialog.getParent()).removeView(infoDialog);
				}
			}
			
		});

    }
    
	/**
	 * Back closes layers in order: the coach overlay first, then the info panel, and otherwise a
	 * quit confirmation. Quitting deletes the session's saved files in the background and
	 * finishes.
	 */
	@Override
	public void onBackPressed() {
		if (paintOverlay != null && paintOverlay.getVisibility() == View.VISIBLE) {
			paintOverlay.setVisibility(View.GONE);
		} else if (infoDialog != null && infoDialog.getParent() != null) {
			((ViewGroup)infoDialog.getParent()).removeView(infoDialog);
        } else {
	    	verticalDialog = new VerticalDialog(this, getString(R.string.quit), mOrientation);
			verticalDialog.setListner(new VerticalDialogListener() {

				@Override
				public void onYesButton() {
					
					new Utility.DeleteImages().execute(fileList);
					finish();
				}

				@Override
				public void onNoButton() {
				}
				
			});
	    	
	    	verticalDialog.show();
        }
    }
	
	/**
	 * SET_PARAMETER pushes mParameters to the camera with the same fallback to the previous set
	 * used elsewhere.
	 */
	private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        	
            // Process incoming messages here
        	switch (msg.what) {
            case SET_PARAMETER:
            	Camera.Parameters oldParameters = mCamera.getParameters();
				try {
					mCamera.setParameters(mParameters);
					mParameters = mCamera.getParameters();
					mPreview.setParameters(mParameters);
				} catch (Exception e) {
					mCamera.setParameters(oldParameters);
					mParameters = mCamera.getParameters();
					mPreview.setParameters(mParameters);
				}
				
                break;
            default:
            	break;
            }
        }
	}

    /**
     * Writes one JPEG off the UI thread and then records it. pictureFile stays null when no file
     * was written, which onPostExecute checks.
     */
    class SavePhotoTask extends MyAsyncTask<byte[], String, String> {

    	File pictureFile;
    	
    	@Override
        protected String doInBackground(byte[]... jpeg) {
        	// The file name is chosen here, on the background thread, from the camera_directory
        	// folder.
        	pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE, getResources().getString(R.string.camera_directory));
			// Clearing takePicture lets timerUpdateTask resume the countdown, also when no output
			// file could be created.
			takePicture = false;
        	// Without an output file nothing is written, and onPostExecute skips the photo.
        	if (pictureFile == null) {
				Log.d(TAG, "Error creating media file, check storage permissions: ");
				return null;
    		} else {
    			
    			// A shot that could not be written is dropped: onPostExecute counts no photo.
    			try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
    				fos.write(jpeg[0]);
    			} catch (FileNotFoundException e) {
    				Log.d(TAG, "File not found: " + e.getMessage());
    				pictureFile = null;
    			} catch (IOException e) {
    				Log.d(TAG, "Error accessing file: " + e.getMessage());
    				pictureFile.delete();
    				pictureFile = null;
    			}  
    		}
        	      
    		return null;
        }

    	
        @Override
        protected void onPostExecute(String result) {
        	// No photo was saved: nothing is added or counted.
        	if (pictureFile == null) {
        		return;
        	}
        	// List and view updates are posted to the UI thread because fileList and imageCount
        	// are read by the click and countdown code there.
        	runOnUiThread(new Runnable() {
                public void run() {
		        	String path = pictureFile.getAbsolutePath();	        	
		        	fileList.add(path);
		        	// The first photo becomes the drawing overlay, with the first recorded
		        	// rotation, the front-camera flag and the picture's pixel count.
		        	if (imageCount == 0) {
		        		int rotation = 0;
			        	if (captureRotation != null && captureRotation.size()>0) {
			        		rotation = captureRotation.get(0);
			        	}
			        	CameraHolder holder = CameraHolder.instance();
			        	mPreview.drawView.setOverlayBitmap(path, rotation, holder.isFrontFacing(mCameraId), mPreview.mPictureSize.height*mPreview.mPictureSize.width);
		        	}
		        	mPreview.drawView.postInvalidate();
		        	
		        	imageCount++;
		        	// imageCount is at most IMAGE_LIMIT here, which is at most 4, within the five
		        	// frame-stack entries.
		        	frameStackButton.setImageResource(frameStackIdArray[imageCount]);
		        	// Two photos enable the merge button and remove the info panel; one photo
		        	// shows the guide when show_guide is on and keeps merge disabled.
		        	if (imageCount == 2) {
		        		if (infoDialog != null) {
			        		ViewGroup parent = (ViewGroup) infoDialog.getParent();
			        		if (parent != null) {
			        			parent.removeView(infoDialog);
				        	}
			        	}
		        		buttonMerge.setImageResource(R.drawable.selector_btn_camera_next);
                	} else if (imageCount == 1) {
                		if (prefs.getBoolean("show_guide", true)) {
                			showInfoDialog();
                		}
                		buttonMerge.setImageResource(R.drawable.arrow_up_disabled);
                	} 
                }

            });
        	super.onPostExecute(result);
        }
    }
    
    /** Handles data for picture */
    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {

        // Saving runs in the background while the preview restarts at once. inCapture clears right
        // away, so the next shot may begin before the file exists; the timer waits on takePicture
        // instead.
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
        	mCamera.cancelAutoFocus();
        	new SavePhotoTask().execute(data);
        	camera.startPreview();
        	inCapture = false;
        }
    };
    
    /**
     * Writes mOrientation, in degrees, as the EXIF orientation string and saves the file's
     * attributes in place. IO errors are only logged.
     */
    void setExifData(String path) {
    	try {
    		ExifInterface exif = new ExifInterface(path);
    		exif.setAttribute(ExifInterface.TAG_ORIENTATION, ""+mOrientation);
    		exif.saveAttributes();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Returns 90, 180 or 270 for the matching EXIF codes. An unreadable file, a missing tag or any
     * other code gives 0.
     */
    public static int getExifOrientation(String filepath) {
    	int degree = 0;
    	ExifInterface exif = null;
    	
    	try {
    		exif = new ExifInterface(filepath);
    	} catch (IOException ex) {
    		Log.e(TAG, "cannot read exif", ex);
    	}
    	
    	if (exif != null) {
    		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
    		if (orientation != -1) {
    			// We only recognize a subset of orientation tag values.
    			
    			switch(orientation) {
    			
    				case ExifInterface.ORIENTATION_ROTATE_90:
    					degree = 90;
    					break;
    				
    				case ExifInterface.ORIENTATION_ROTATE_180:
    					degree = 180;
    					break;
    				
    				case ExifInterface.ORIENTATION_ROTATE_270:
    					degree = 270;
    					break;
    			
    			}
    		}
    	}
    	return degree;
    }
    
	/**
	 * Rounds to the nearest multiple of 90: 44 gives 0, 46 gives 90, and 350 gives 360 % 360 = 0.
	 */
	public static int roundOrientation(int orientation) {
        return ((orientation + 45) / 90 * 90) % 360;
    }
    
    private int mOrientationCompensation = 0;
    
    /**
     * Rotates every on-screen control to the given angle so that its icon stays upright.
     */
    private void setOrientationIndicator(int degree) {
        buttonFlash.setDegree(degree);
        buttonHelp.setDegree(degree);
        buttonSwitchCamera.setDegree(degree);
        buttonRotate.setDegree(degree);
        countDownView.setDegree(degree);
        captureButton.setDegree(degree);
    }
    
    /**
     * The context must be an Activity or the cast throws. Surface constants map to degrees, and
     * anything else gives 0.
     */
    public static int getDisplayRotation(Context activity) {
        int rotation = ((Activity) activity).getWindowManager().getDefaultDisplay()
                .getRotation();
        switch (rotation) {
            case Surface.ROTATION_0: return 0;
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
        }
        return 0;
    }
    
    /**
     * Keeps the last known angle, rounded to 90 degrees. Compensation is the device angle plus the
     * display rotation, so 270 + 0 gives 270; it is not wrapped and can reach 540. Controls are
     * re-rotated only when the compensation changes.
     */
    private CameraApplication.OrientationChangeListener mOrientationChangeListener =
            new CameraApplication.OrientationChangeListener() {
        @Override
        public void onOrientationChanged(int orientation) {
            // We keep the last known orientation. So if the user first orient
            // the camera then point the camera to floor or sky, we still have
            // the correct orientation.
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return;
            mOrientation = roundOrientation(orientation);
            
            int orientationCompensation = mOrientation + getDisplayRotation(context);

            if (mOrientationCompensation != orientationCompensation) {
                mOrientationCompensation = orientationCompensation;
                setOrientationIndicator(mOrientationCompensation);
            }
           
        }
    };
    
    private void setInitialOrientation() {
    	// Uses the application's last known angle so the controls start upright without animation.
    	// An unknown angle leaves mOrientation as it was.
    	int orientation = ((CameraApplication) getApplication()).getLastKnownOrientation();
    	if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
    		mOrientation = roundOrientation(orientation);

            int orientationCompensation = mOrientation + getDisplayRotation(context);
            if (mOrientationCompensation != orientationCompensation) {
                mOrientationCompensation = orientationCompensation;
                
                buttonFlash.setDegreeInstant(mOrientationCompensation);
                buttonHelp.setDegreeInstant(mOrientationCompensation);
                buttonSwitchCamera.setDegreeInstant(mOrientationCompensation);
                buttonRotate.setDegreeInstant(mOrientationCompensation);
                captureButton.setDegreeInstant(mOrientationCompensation);
                countDownView.setDegreeInstant(mOrientationCompensation);
            }
    	}
    }

    /** Create a File for saving an image or video */
    private File getOutputMediaFile(int type, String directory){
        // Returns null when the directory cannot be created or the type is neither constant. Names
        // have one-second resolution; a photo in the same second as an earlier one is numbered.
        File mediaStorageDir = new File(ImageUtility.getPrefferredDirectoryPath(context, false, false, true), directory);

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            // A folder that cannot be created makes the save fail, with a null result.
            if (! mediaStorageDir.mkdirs()){
                Log.d("clone_yourself", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String second = timeStamp;
        // Only IMG_ names are checked for clashes. Repeats within one second become
        // IMG_<stamp>_1.jpg, IMG_<stamp>_2.jpg, and so on.
        for (int i = 1; new File(mediaStorageDir, "IMG_" + timeStamp + ".jpg").exists(); i++) {
            timeStamp = second + "_" + i;
        }
        File mediaFile = null;
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
            "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
            "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Clears the capture flags left from a shot interrupted by pause, then opens the camera. The
     * device's current parameters then replace the stored ones, so setFlashMode below works on a
     * fresh set. Saved timer and flash values are restored, and orientation updates start.
     */
    @Override
    protected void onResume() {
        
    	inAutoFocus = false;
        inCapture = false;
        super.onResume();
        
        try {
			startPreview();
		} catch (CameraHardwareException e) {
			e.printStackTrace();
			// Without its camera (busy or broken) the screen can't work: it says so and closes.
			Toast.makeText(this, "Can't connect to the camera!", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
        mParameters = mCamera.getParameters();
        Camera.Parameters oldParameters = mCamera.getParameters();
		try {
			mCamera.setParameters(mParameters);
			mParameters = mCamera.getParameters();
			mPreview.setParameters(mParameters);
		} catch (Exception e) {
			mCamera.setParameters(oldParameters);
			mParameters = mCamera.getParameters();
			mPreview.setParameters(mParameters);
		}
        cameraCurrentlyLocked = defaultCameraId;
        // Preview becomes the surface callback again, so surface changes reach it after a pause.
        if (mPreview != null && mPreview.mSurfaceView != null) {
            mPreview.mSurfaceView.getHolder().addCallback(mPreview);
        }
        mPreview.setCamera(mCamera, mCameraId);
        // The seconds restored here go straight into the countdown fields and their labels.
        if (prefs.getBoolean("save_timer", true)) {
        	SECONDS_FOR_FIRST_PHOTO = prefs.getInt("timer_first", SECONDS_FOR_FIRST_PHOTO);
        	SECONDS_BETWEEN_PHOTOS = prefs.getInt("timer_interval", SECONDS_BETWEEN_PHOTOS);
        	firstShootVTV.setText(String.format("%02d", SECONDS_FOR_FIRST_PHOTO)+"秒");
        	intervalVTV.setText(String.format("%02d", SECONDS_BETWEEN_PHOTOS)+"秒");
        }
        if (prefs.getBoolean("save_flash", true)) {
    		flashMode = prefs.getInt("flash_mode", flashMode);
    	}
        // Has to run after mParameters is set above, since it reads the supported flash modes from
        // it.
        setFlashMode(flashMode);
        ((CameraApplication) getApplication()).registerOrientationChangeListener(mOrientationChangeListener);
        setInitialOrientation();
        
    }
    
    /**
     * CameraHolder.open throws CameraHardwareException when the device cannot be opened.
     */
    private void ensureCameraDevice() throws CameraHardwareException {
        mCamera = CameraHolder.instance().open(mCameraId);
    }
    
    /**
     * Stops the preview and hands the camera back through Utility.releaseCamera, detaching it from
     * Preview. It then stops the countdown, ends orientation updates and stores the timer seconds
     * and flash mode when their save preferences are on.
     */
    @Override
    protected void onPause() {
    	super.onPause();
    	stopPreview();
        if (mCamera != null) {
            mPreviewing = false;
            Utility.releaseCamera(mPreview.mCameraPreview, mPreview.mSurfaceView, mPreview);
            mPreview.setCamera(null, mCameraId);
        }
    	
        stopTimer();
        ((CameraApplication) getApplication()).unregisterOrientationChangeListener(mOrientationChangeListener);
        
        if (prefs.getBoolean("save_timer", true)) {
        	SharedPreferences.Editor editor = prefs.edit();
    		editor.putInt("timer_first", SECONDS_FOR_FIRST_PHOTO);
    		editor.putInt("timer_interval", SECONDS_BETWEEN_PHOTOS);
    		editor.commit();
    	}
        
        if (prefs.getBoolean("save_flash", true)) {
        	SharedPreferences.Editor editor = prefs.edit();
    		editor.putInt("flash_mode", flashMode);
    		editor.commit();
    	}
    }
    
    /**
     * The three players are created lazily, so any of them may still be null.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The sound players are freed with the screen.
    	for (MediaPlayer mp : new MediaPlayer[] {shootMP, timerMP, timerMP2}) {
    		if (mp != null) {
    			mp.release();
    		}
    	}
    }
    
    
}
