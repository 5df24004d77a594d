package com.privenex.taflib.helpers;

import android.graphics.Paint;
import android.graphics.Rect;

import com.privenex.taflib.types.Dimension;

/**
 * Text measuring for custom drawing.
 */
public class DrawHelper {
	public static String TAG = DrawHelper.class.getSimpleName();

	public static DrawHelper getInstance() {
		return Loader.INSTANCE;
	}

	private DrawHelper() {
	}

	/**
	 * Text size, as a factor of a circle's radius, at which the text fits across that circle:
	 * its width stays within 1.2 radii and its size within one radius. Longer text gives a
	 * smaller factor.
	 */
	public float getTextHeightFactor(String text) {
		Paint paint = new Paint();
		paint.setTextSize(100);
		float widthPerSize = paint.measureText(text) / 100f;
		if (widthPerSize <= 0)
			return 1f;
		return Math.min(1f, 1.2f / widthPerSize);
	}

	/**
	 * Bounds of the text as the paint draws it.
	 */
	public Dimension getTextDimension(String text, Paint paint) {
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		return new Dimension(bounds.width(), bounds.height());
	}

	private static class Loader {
		private static final DrawHelper INSTANCE = new DrawHelper();
	}
}
