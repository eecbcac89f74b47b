package com.elvalia.imagesavelib;

import android.content.Context;

import com.elvalia.clone.R;
import com.elvalia.clone.Utility;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class ImageUtility {

	/**
	 * The folder pictures are saved in: the usable save_image_directory_custom preference, else
	 * Pictures/ + R.string.directory. showErrorMessage toasts when the preference can't be used,
	 * useDefaultDirectory skips the preference, createDirectory makes the folder.
	 */
	public static String getPrefferredDirectoryPath(Context context, boolean showErrorMessage,
			boolean useDefaultDirectory, boolean createDirectory) {
		String directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
				+ File.separator + context.getString(R.string.directory);
		if (!useDefaultDirectory) {
			directory = Utility.getPrefferredDirectoryPathEx(context, showErrorMessage);
		}
		if (createDirectory) {
			new File(directory).mkdirs();
		}
		return directory;
	}

	/**
	 * True when a file can be created in the folder, false when access is denied.
	 */
	public static boolean checkIfEACCES(String path) {
		try {
			File probe = File.createTempFile("probe", null, new File(path));
			return probe.delete();
		} catch (IOException e) {
			return false;
		}
	}
}
