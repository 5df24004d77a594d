package com.privenex.taflib.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Preference that stores an int from 0 to its maximum, set with a seek bar shown under its title
 * and summary. The maximum comes from android:max in the XML (100 when absent), the default from
 * android:defaultValue.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	public final static String TAG = SeekBarPreference.class.getSimpleName();
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private int mMaxValue;
	private int mValue = 0;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxValue = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
	}

	public int getMaxValue() {
		return mMaxValue;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		if (restorePersistedValue) {
			mValue = getPersistedInt(mValue);
		} else {
			mValue = (Integer) defaultValue;
			persistInt(mValue);
		}
	}

	/**
	 * The usual title and summary row, with the seek bar under it.
	 */
	@Override
	protected View onCreateView(ViewGroup parent) {
		View prefView = super.onCreateView(parent);

		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(prefView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(new SeekBar(getContext()), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		SeekBar seekBar = (SeekBar) ((ViewGroup) view).getChildAt(1);
		seekBar.setOnSeekBarChangeListener(null);
		seekBar.setMax(mMaxValue);
		seekBar.setProgress(mValue);
		seekBar.setEnabled(isEnabled());
		seekBar.setOnSeekBarChangeListener(this);
	}

	/**
	 * A move by the user is stored at once, unless the change listener refuses it; then the bar
	 * goes back to the stored value.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (!fromUser || progress == mValue) {
			return;
		}
		if (callChangeListener(progress)) {
			mValue = progress;
			persistInt(progress);
		} else {
			seekBar.setProgress(mValue);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
