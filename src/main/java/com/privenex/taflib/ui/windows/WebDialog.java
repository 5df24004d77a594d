package com.privenex.taflib.ui.windows;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.privenex.taflib.helpers.Gtaf;

/**
 * Dialog that shows an HTML page in a WebView, with a title and a Close button.
 */
public class WebDialog extends TafDefaultDialog {
	public static String TAG = WebDialog.class.getSimpleName();

	/** src is the path of a file in the app's assets, e.g. "licenses.html". */
	public static final int SRC_TYPE_ASSET = 1;

	private String mSrc;
	private int mSrcType;

	public WebDialog(String title, String src, int srcType) {
		super();
		mSrc = src;
		mSrcType = srcType;
		setTitle(title);
		selectButtons(BUTTONS_CLOSE);
	}

	/**
	 * The window takes 85% of the screen height, so the page has room before it has loaded.
	 */
	@Override
	public View getView(Dialog dialog) {
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (Gtaf.getScreenHeight() * 0.85f));

		WebView webView = new WebView(dialog.getContext());
		if (mSrcType == SRC_TYPE_ASSET) {
			webView.loadUrl("file:///android_asset/" + mSrc);
		}
		return webView;
	}
}
