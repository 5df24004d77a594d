package com.privenex.taflib.helpers;

import android.content.Context;
import android.os.AsyncTask;

import com.privenex.taflib.interfaces.IAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads a text asset in the background. execute(name) starts it; when done, the listener's
 * onTaskCompleted() runs on the UI thread and getContent() holds the text.
 */
public class ReadAssetFileWorker extends AsyncTask<String, Void, String> {
	public static String TAG = ReadAssetFileWorker.class.getSimpleName();

	private Context mContext;
	private IAsyncTask mListener;
	private volatile String mContent = null;

	public ReadAssetFileWorker(Context context, IAsyncTask listener) {
		mContext = context;
		mListener = listener;
	}

	/**
	 * Reads the asset as UTF-8. Returns null if it cannot be read.
	 */
	@Override
	protected String doInBackground(String... names) {
		InputStream in = null;
		try {
			in = mContext.getAssets().open(names[0]);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Gtaf.getIOHelper().copyStream(in, out);
			return out.toString("UTF-8");
		} catch (Exception e) {
			LogHelper.log(TAG, "doInBackground", e.getMessage());
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onPostExecute(String content) {
		mContent = content;
		mListener.onTaskCompleted();
	}

	/**
	 * True once the asset has been read.
	 */
	public boolean isContentAvailable() {
		return mContent != null;
	}

	public String getContent() {
		return mContent;
	}
}
