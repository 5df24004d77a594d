package com.privenex.taflib.helpers;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;

import java.util.Locale;

/**
 * View helpers: layout direction, sizes, alpha, layout listeners and UI-thread setters.
 */
public class ViewHelper {
	public static String TAG = ViewHelper.class.getSimpleName();

	public static ViewHelper getInstance() {
		return Loader.INSTANCE;
	}

	private ViewHelper() {
	}

	/**
	 * Applies the current locale's layout direction to the view and all its descendants.
	 */
	public void fixViewGroupRtl(View view) {
		fixViewRtl(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				fixViewGroupRtl(group.getChildAt(i));
			}
		}
	}

	/**
	 * Applies the current locale's layout direction to this view only.
	 */
	public void fixViewRtl(View view) {
		view.setLayoutDirection(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()));
	}

	/**
	 * Detaches the drawables of the view tree from their views so they can be collected. A null
	 * view (a fragment whose view is already gone) does nothing.
	 */
	public void unbindDrawables(View view) {
		if (view == null)
			return;

		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
		}
	}

	/**
	 * Sets the background on the UI thread. Calls are posted, so they apply in the order made.
	 */
	public void setBackgroundOnUi(final View view, final Drawable drawable) {
		Gtaf.getAppHelper().postOnUi(new Runnable() {
			@Override
			public void run() {
				view.setBackground(drawable);
			}
		});
	}

	public void setCheckedOnUI(final CompoundButton button, final boolean checked) {
		Gtaf.getAppHelper().postOnUi(new Runnable() {
			@Override
			public void run() {
				button.setChecked(checked);
			}
		});
	}

	/**
	 * alpha runs from 0 (transparent) to 255 (opaque).
	 */
	public void setViewAlpha(View view, int alpha) {
		view.setAlpha(alpha / 255f);
	}

	/**
	 * Sets the size in the view's existing layout params.
	 */
	public void resizeView(View view, int width, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		params.height = height;
		view.setLayoutParams(params);
	}

	public void resizeViewWidth(View view, int width) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		view.setLayoutParams(params);
	}

	public Point getLocationInWindow(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		return new Point(location[0], location[1]);
	}

	public void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
		view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
	}

	/**
	 * Runs the task once, at the view's next layout.
	 */
	public void addOnGlobalLayoutTask(final View view, final Runnable task) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				removeOnGlobalLayoutListener(view, this);
				task.run();
			}
		});
	}

	/**
	 * Frees the bitmap's pixels; a bitmap already recycled is left alone.
	 */
	public void recycleBitmap(Bitmap bitmap) {
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	private static class Loader {
		private static final ViewHelper INSTANCE = new ViewHelper();
	}
}
