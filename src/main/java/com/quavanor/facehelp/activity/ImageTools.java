package com.quavanor.facehelp.activity;

import java.io.File;

/**
 * Picture files of MainPostActivity.
 */
public class ImageTools {

	/** Deletes the file of that name in that folder, if there is one. */
	public static void deletePhotoAtPathAndName(String path, String name) {
		File file = new File(path, name);
		if (file.isFile()) {
			file.delete();
		}
	}
}
