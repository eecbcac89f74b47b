package com.elvalia.clone;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import stubs.ShadowPictureCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPictureCamera.class)
public class SmokeTest {
	@Test
	public void starts() {
		ShadowPictureCamera.setPictures(new File("x.jpg"));
		Activity a = Robolectric.buildActivity(CameraPreviewActivity.class).setup().get();
		assertNotNull(a.findViewById(R.id.button_capture));
	}
}
