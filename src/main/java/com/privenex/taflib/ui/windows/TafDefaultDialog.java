package com.privenex.taflib.ui.windows;

import android.app.Dialog;
import android.content.Context;
import android.os.Parcel;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privenex.taflib.R;
import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.types.WeakArrayList;

/**
 * Dialog with an optional small icon and title, a message or a view from getView(Dialog), and a
 * row of buttons. The views are built in code each time the dialog is shown, with the theme given
 * to setTheme.
 */
public class TafDefaultDialog extends TafBaseDialog {
	public static String TAG = TafDefaultDialog.class.getSimpleName();

	/** selectDialog: a plain message. */
	public static final int DIALOG_MESSAGE = 1;
	/** selectDialog: a question; a touch outside does not cancel it. */
	public static final int DIALOG_QUESTION = 2;

	/** selectButtons: only the button set by setPositiveButton, if any. */
	public static final int BUTTONS_POSITIVE = 0;
	/** selectButtons: a Close button that dismisses the dialog. */
	public static final int BUTTONS_CLOSE = 1;
	/** selectButtons: Yes (tells the listeners, does not dismiss) and No (dismisses). */
	public static final int BUTTONS_YES_NO = 2;

	private int mDialogType = DIALOG_MESSAGE;
	private int mButtons = BUTTONS_POSITIVE;
	private String mTitle;
	private String mMessage;
	private int mSmallIcon = 0;
	private String mPositiveText;
	private View.OnClickListener mPositiveListener;

	/**
	 * Listeners are held weakly: the caller keeps its own reference.
	 */
	private WeakArrayList mListeners = new WeakArrayList();

	/**
	 * Told when the Yes (positive) button is clicked. The dialog stays open until the listener
	 * dismisses it.
	 */
	public static class TafDefaultDialogListener {
		public void onYesButtonClick(Dialog dialog) {
		}
	}

	public TafDefaultDialog() {
		setFactory(new DefaultDialogBuilder());
	}

	/**
	 * DIALOG_MESSAGE (1) or DIALOG_QUESTION (2).
	 */
	public void selectDialog(int type) {
		mDialogType = type;
	}

	/**
	 * BUTTONS_POSITIVE (0), BUTTONS_CLOSE (1) or BUTTONS_YES_NO (2).
	 */
	public void selectButtons(int buttons) {
		mButtons = buttons;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	/**
	 * Drawable resource shown before the title; 0 shows none.
	 */
	public void setSmallIcon(int resId) {
		mSmallIcon = resId;
	}

	/**
	 * Text and click listener of the positive button (it takes the place of Yes). The click also
	 * reaches the TafDefaultDialogListeners.
	 */
	public void setPositiveButton(String text, View.OnClickListener listener) {
		mPositiveText = text;
		mPositiveListener = listener;
	}

	public void addListener(TafDefaultDialogListener listener) {
		mListeners.addUnique(listener);
	}

	/**
	 * Content view shown under the message. Called before the title and buttons are applied, so
	 * an override may still call setTitle and setPositiveButton. The default has none.
	 */
	public View getView(Dialog dialog) {
		return null;
	}

	private void notifyYesButtonClick(Dialog dialog) {
		for (Object listener : mListeners) {
			((TafDefaultDialogListener) listener).onYesButtonClick(dialog);
		}
	}

	/**
	 * Builds the dialog from the holder's fields; kept by the holder, so nothing is parcelled.
	 */
	private class DefaultDialogBuilder extends BaseDialogBuilder {

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public Dialog createDialog(Context context) {
			Dialog dialog = new Dialog(context, getTheme());
			setupDialog(dialog);
			return dialog;
		}

		@Override
		public void setupDialog(final Dialog dialog) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Context context = dialog.getContext();
			int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

			View contentView = getView(dialog);

			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setPadding(padding, padding, padding, padding / 2);

			if (mTitle != null || mSmallIcon != 0) {
				LinearLayout header = new LinearLayout(context);
				header.setOrientation(LinearLayout.HORIZONTAL);
				header.setGravity(Gravity.CENTER_VERTICAL);
				header.setPadding(0, 0, 0, padding / 2);
				if (mSmallIcon != 0) {
					ImageView icon = new ImageView(context);
					icon.setImageResource(mSmallIcon);
					icon.setPadding(0, 0, padding / 2, 0);
					header.addView(icon, new LinearLayout.LayoutParams(2 * padding, 2 * padding));
				}
				if (mTitle != null) {
					TextView title = new TextView(context);
					title.setText(mTitle);
					title.setTextSize(20);
					header.addView(title);
				}
				root.addView(header);
			}

			if (mMessage != null) {
				TextView message = new TextView(context);
				message.setText(mMessage);
				message.setTextSize(16);
				root.addView(message);
			}

			// Takes the room left over by the buttons, and shrinks to fit when its content is long.
			if (contentView != null) {
				root.addView(contentView, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
			}

			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			buttons.setGravity(Gravity.END);
			buttons.setPadding(0, padding / 2, 0, 0);

			if (mButtons == BUTTONS_CLOSE) {
				buttons.addView(createButton(context, Gtaf.getAppHelper().getResString(R.string.verb_close),
						new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
							}
						}));
			} else if (mButtons == BUTTONS_YES_NO) {
				buttons.addView(createButton(context, Gtaf.getAppHelper().getResString(R.string.no),
						new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
							}
						}));
			}

			if (mButtons == BUTTONS_YES_NO || mPositiveText != null) {
				String text = mPositiveText != null ? mPositiveText : Gtaf.getAppHelper().getResString(R.string.yes);
				buttons.addView(createButton(context, text, new View.OnClickListener() {
					public void onClick(View v) {
						if (mPositiveListener != null) {
							mPositiveListener.onClick(v);
						}
						notifyYesButtonClick(dialog);
					}
				}));
			}

			if (buttons.getChildCount() > 0) {
				root.addView(buttons);
			}

			dialog.setContentView(root);
			dialog.setCanceledOnTouchOutside(mDialogType != DIALOG_QUESTION);
		}

		private Button createButton(Context context, String text, View.OnClickListener listener) {
			Button button = new Button(context);
			button.setText(text);
			button.setOnClickListener(listener);
			return button;
		}
	}
}
