package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.privenex.taflib.types.Dimension;
import com.privenex.taflib.types.Size;

/**
 * Screen sizes, density, rotation, and conversion between screen positions and native positions
 * (the panel's natural, rotation-0 coordinates).
 */
public class DisplayHelper {
	public static String TAG = DisplayHelper.class.getSimpleName();

	public static DisplayHelper getInstance() {
		return Loader.INSTANCE;
	}

	private DisplayHelper() {
	}

	private Display getDisplay() {
		WindowManager wm = (WindowManager) Gtaf.getContext().getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay();
	}

	/**
	 * Size of the area apps draw in, without the system decorations.
	 */
	public Size getScreenSize() {
		Point p = new Point();
		getDisplay().getSize(p);
		return new Size(p.x, p.y);
	}

	/**
	 * Real size of the display in its current rotation.
	 */
	public Dimension getScreenRawSize() {
		Point p = new Point();
		getDisplay().getRealSize(p);
		return new Dimension(p.x, p.y);
	}

	/**
	 * Real size of the display in its natural (rotation 0) orientation.
	 */
	public Dimension getScreenNativeSize() {
		Dimension raw = getScreenRawSize();
		if (isRotated()) {
			return new Dimension(raw.height, raw.width);
		}
		return raw;
	}

	public int dpToPx(int dp) {
		return Math.round(dp * getDensity());
	}

	public float getDensity() {
		return Gtaf.getContext().getResources().getDisplayMetrics().density;
	}

	/**
	 * Turns a native position into a screen position in the current rotation. The inverse of
	 * toNativePos.
	 */
	public Point fromNativePos(Point nativePos) {
		Dimension n = getScreenNativeSize();
		int maxX = n.width - 1;
		int maxY = n.height - 1;

		switch (getDisplay().getRotation()) {
			case Surface.ROTATION_90:
				return new Point(nativePos.y, maxX - nativePos.x);
			case Surface.ROTATION_180:
				return new Point(maxX - nativePos.x, maxY - nativePos.y);
			case Surface.ROTATION_270:
				return new Point(maxY - nativePos.y, nativePos.x);
			default:
				return new Point(nativePos.x, nativePos.y);
		}
	}

	/**
	 * Turns a screen position in the current rotation into a native position. The inverse of
	 * fromNativePos.
	 */
	public Point toNativePos(Point screenPos) {
		Dimension n = getScreenNativeSize();
		int maxX = n.width - 1;
		int maxY = n.height - 1;

		switch (getDisplay().getRotation()) {
			case Surface.ROTATION_90:
				return new Point(maxX - screenPos.y, screenPos.x);
			case Surface.ROTATION_180:
				return new Point(maxX - screenPos.x, maxY - screenPos.y);
			case Surface.ROTATION_270:
				return new Point(screenPos.y, maxY - screenPos.x);
			default:
				return new Point(screenPos.x, screenPos.y);
		}
	}

	/**
	 * Rotation of the screen from its natural orientation: 0, 90, 180 or 270.
	 */
	public int getScreenOrientationAngle() {
		return getDisplay().getRotation() * 90;
	}

	public boolean isLandscape() {
		return Gtaf.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public boolean isPortrait() {
		return Gtaf.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	private boolean isRotated() {
		int rotation = getDisplay().getRotation();
		return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
	}

	private static class Loader {
		private static final DisplayHelper INSTANCE = new DisplayHelper();
	}
}
