package com.braveto.w22.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screenshots of a part of the screen, for sharing.
 */
public class ScreenCapture {
	private static final String FILE_NAME = "share_screenshot.png";

	/**
	 * Draws the activity's window and saves the rectangle x, y, width, height (screen coordinates,
	 * status bar included) as a PNG file. Returns its absolute path, or null when the rectangle is
	 * empty or the file cannot be written.
	 */
	public static String getBitmap(Activity activity, int x, int y, int width, int height) throws IOException {
		View decor = activity.getWindow().getDecorView();
		if (width <= 0 || height <= 0 || decor.getWidth() <= 0 || decor.getHeight() <= 0) {
			return null;
		}
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));

		// The decor view may not start at the screen origin; move the rectangle into its frame.
		int[] origin = new int[2];
		decor.getLocationOnScreen(origin);
		int left = Math.max(0, x - origin[0]);
		int top = Math.max(0, y - origin[1]);
		int w = Math.min(width, screen.getWidth() - left);
		int h = Math.min(height, screen.getHeight() - top);
		if (w <= 0 || h <= 0) {
			screen.recycle();
			return null;
		}
		Bitmap part = Bitmap.createBitmap(screen, left, top, w, h);

		File dir = activity.getExternalCacheDir();
		if (dir == null) {
			dir = activity.getCacheDir();
		}
		File file = new File(dir, FILE_NAME);
		FileOutputStream fos = new FileOutputStream(file);
		try {
			if (!part.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
				return null;
			}
			fos.flush();
		} finally {
			fos.close();
			if (part != screen) {
				part.recycle();
			}
			screen.recycle();
		}
		return file.getAbsolutePath();
	}
}
