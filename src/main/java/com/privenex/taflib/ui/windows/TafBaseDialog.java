package com.privenex.taflib.ui.windows;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.WindowManager;

/**
 * Holds a dialog that its factory (BaseDialogBuilder) builds on each show. The same object can be
 * shown in an activity through either fragment manager, or from a service or overlay as an
 * overlay window. isShowing() and dismiss() act on the dialog built last.
 */
public class TafBaseDialog {
	public static String TAG = TafBaseDialog.class.getSimpleName();

	private BaseDialogBuilder mFactory;
	private int mTheme = 0;
	private Dialog mDialog;

	/**
	 * Builds the dialog. createDialog must return a ready dialog: it calls setupDialog itself.
	 */
	public static abstract class BaseDialogBuilder implements Parcelable {

		public abstract Dialog createDialog(Context context);

		public abstract void setupDialog(Dialog dialog);

		/**
		 * Nothing is written: the builder is kept by the dialog holder, not rebuilt from a parcel.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
		}
	}

	public void setFactory(BaseDialogBuilder factory) {
		mFactory = factory;
	}

	/**
	 * Style resource the factory builds the dialog with; 0 gives the context's default dialog
	 * theme.
	 */
	public void setTheme(int theme) {
		mTheme = theme;
	}

	protected int getTheme() {
		return mTheme;
	}

	public boolean isShowing() {
		return mDialog != null && mDialog.isShowing();
	}

	/**
	 * Dismissing the dialog also removes the fragment that hosts it, if any.
	 */
	public void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	/**
	 * Shows the dialog in the activity of the given (framework) fragment manager.
	 */
	public void show(android.app.FragmentManager manager) {
		HostFragment fragment = new HostFragment();
		fragment.mHolder = this;
		fragment.show(manager, TAG);
	}

	/**
	 * Shows the dialog in the activity of the given support fragment manager.
	 */
	public void show(android.support.v4.app.FragmentManager manager) {
		SupportHostFragment fragment = new SupportHostFragment();
		fragment.mHolder = this;
		fragment.show(manager, TAG);
	}

	/**
	 * Shows the dialog from a service or an overlay, as an overlay window above other apps
	 * (needs the SYSTEM_ALERT_WINDOW permission). Call it on the UI thread.
	 */
	public void show(Context context) {
		Dialog dialog = createDialog(context);
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
		dialog.show();
	}

	private Dialog createDialog(Context context) {
		mDialog = mFactory.createDialog(context);
		return mDialog;
	}

	/**
	 * Hosts the dialog in a framework fragment manager. When the system recreates it (after a
	 * configuration change) it has no holder, so it leaves without showing anything.
	 */
	public static class HostFragment extends android.app.DialogFragment {
		TafBaseDialog mHolder;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (mHolder == null) {
				setShowsDialog(false);
				dismiss();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return mHolder.createDialog(getActivity());
		}
	}

	/**
	 * Hosts the dialog in a support fragment manager; recreated without a holder, it leaves.
	 */
	public static class SupportHostFragment extends android.support.v4.app.DialogFragment {
		TafBaseDialog mHolder;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (mHolder == null) {
				setShowsDialog(false);
				dismiss();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return mHolder.createDialog(getActivity());
		}
	}
}
