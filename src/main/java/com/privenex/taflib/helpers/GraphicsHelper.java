package com.privenex.taflib.helpers;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;

/**
 * Builds drawables in code: radial gradients, selectors, corner radii and a grayscale filter.
 */
public class GraphicsHelper {
	public static String TAG = GraphicsHelper.class.getSimpleName();

	public static int SHAPE_RECT = 0;
	public static int SHAPE_OVAL = 1;

	public static GraphicsHelper getInstance() {
		return Loader.INSTANCE;
	}

	private GraphicsHelper() {
	}

	/**
	 * A radial gradient from the centre of the bounds out to the nearer edge. colors and stops
	 * pair up as in RadialGradient: stops run from 0 (centre) to 1 (edge).
	 */
	public Drawable createRGradient(int shape, final int[] colors, final float[] stops) {
		ShapeDrawable drawable = new ShapeDrawable(shape == SHAPE_OVAL ? new OvalShape() : new RectShape());
		drawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
			@Override
			public Shader resize(int width, int height) {
				float radius = Math.max(1, Math.min(width, height) / 2f);
				return new RadialGradient(width / 2f, height / 2f, radius, colors, stops, Shader.TileMode.CLAMP);
			}
		});
		return drawable;
	}

	/**
	 * Shows pressed while the view is pressed, normal otherwise.
	 */
	public StateListDrawable createSelector(Drawable normal, Drawable pressed) {
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed }, pressed);
		selector.addState(new int[] {}, normal);
		return selector;
	}

	/**
	 * Radii in pixels, clockwise from the top-left corner.
	 */
	public void setCorners(GradientDrawable drawable, float topLeft, float topRight, float bottomRight, float bottomLeft) {
		drawable.setCornerRadii(new float[] { topLeft, topLeft, topRight, topRight,
				bottomRight, bottomRight, bottomLeft, bottomLeft });
	}

	/**
	 * Draws the drawable without colour from now on.
	 */
	public void converToGrayscale(Drawable drawable) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		drawable.setColorFilter(new ColorMatrixColorFilter(matrix));
	}

	private static class Loader {
		private static final GraphicsHelper INSTANCE = new GraphicsHelper();
	}
}
