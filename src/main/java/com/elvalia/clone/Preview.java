package com.elvalia.clone;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The camera preview: a SurfaceView with the DrawView (grid and first-shot overlay) on top, both
 * fitted to the picture's aspect ratio and centred.
 */
public class Preview extends ViewGroup implements SurfaceHolder.Callback {

	SurfaceView mSurfaceView;
	SurfaceHolder mSurfaceHolder;
	DrawView drawView;
	Camera mCameraPreview;
	Camera.Parameters mParameters;
	Camera.Size mPictureSize;

	public Preview(Context context) {
		super(context);
		mSurfaceView = new SurfaceView(context);
		addView(mSurfaceView);
		drawView = new DrawView(context, 0, 0);
		addView(drawView);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
	}

	public void setCamera(Camera camera, int cameraId) {
		mCameraPreview = camera;
		if (camera == null) {
			return;
		}
		if (mParameters == null) {
			mParameters = camera.getParameters();
		}
		// Sizes sorted largest first; the default is the one nearest the memory-based limit.
		List<Camera.Size> sizes = new ArrayList<Camera.Size>(mParameters.getSupportedPictureSizes());
		Collections.sort(sizes, new Utility.ReverseSizeComparator());
		int index = Utility.getDefaultSizeIndex(getContext(), sizes);
		mPictureSize = sizes.get(Math.max(index, 0));
		mParameters.setPictureSize(mPictureSize.width, mPictureSize.height);
		camera.setParameters(mParameters);
		requestLayout();
	}

	/**
	 * The activity has already started the new camera's preview and handed its parameters over
	 * with setParameters, so only the picture size is picked again for the new camera.
	 */
	public void switchCamera(Camera camera, int cameraId) {
		setCamera(camera, cameraId);
	}

	public void setParameters(Camera.Parameters parameters) {
		mParameters = parameters;
		if (parameters != null) {
			mPictureSize = parameters.getPictureSize();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int previewWidth = width;
		int previewHeight = height;
		if (mPictureSize != null) {
			// The picture is fitted lying the way the view lies, landscape or portrait.
			boolean portrait = height > width;
			int pictureWidth = portrait ? Math.min(mPictureSize.width, mPictureSize.height) : Math.max(mPictureSize.width, mPictureSize.height);
			int pictureHeight = portrait ? Math.max(mPictureSize.width, mPictureSize.height) : Math.min(mPictureSize.width, mPictureSize.height);
			if (width * pictureHeight > height * pictureWidth) {
				previewWidth = pictureWidth * height / pictureHeight;
			} else {
				previewHeight = pictureHeight * width / pictureWidth;
			}
		}
		int left = (width - previewWidth) / 2;
		int top = (height - previewHeight) / 2;
		mSurfaceView.layout(left, top, left + previewWidth, top + previewHeight);
		drawView.layout(0, 0, width, height);
		drawView.setScreenMeasures(width, height);
		drawView.setMeasures(previewWidth, previewHeight);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (mCameraPreview != null) {
				mCameraPreview.setPreviewDisplay(holder);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (mCameraPreview != null) {
			mCameraPreview.startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
