package com.privenex.tiltscroll.helpers;

import android.content.Context;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ShellHelper;
import com.privenex.taflib.types.StrException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs, runs, stops and kills the native server, which feeds the input device. The server is
 * the asset SERVER_NAME, copied to the app's files dir and run there through root; beside it, it
 * keeps its pid file, its log and the pipe the scroll controller writes gestures to.
 */
public class NativeServerHelper {
	public static String TAG = NativeServerHelper.class.getSimpleName();

	public static String SERVER_NAME = "tiltscroll_server";
	public static String ARG_CHECK_UINPUT = "check-uinput";

	private static int SERVER_START_TIMEOUT = 5000;
	private static int SERVER_STOP_TIMEOUT = 3000;
	private static int POLL_DELAY = 50;
	private static int SIGTERM = 15;

	private Context mContext;

	public static NativeServerHelper getInstance() {
		return Loader.INSTANCE;
	}

	private NativeServerHelper(Context context) {
		mContext = context;
	}

	public File getServerFile() {
		return new File(mContext.getFilesDir(), SERVER_NAME);
	}

	/**
	 * The named pipe the server reads gestures from, one per line; it exists while the server
	 * runs.
	 */
	public File getPipeFile() {
		return new File(mContext.getFilesDir(), SERVER_NAME + ".fifo");
	}

	private File getLogFile() {
		return new File(mContext.getFilesDir(), SERVER_NAME + ".log");
	}

	private File getPidFile() {
		return new File(mContext.getFilesDir(), SERVER_NAME + ".pid");
	}

	public boolean isServerInstalled() {
		return getServerFile().exists();
	}

	/**
	 * Copies the server from the assets to the files dir and makes it executable.
	 */
	public boolean setupServer() {
		boolean ret = false;
		InputStream in = null;
		OutputStream out = null;
		try {
			in = mContext.getAssets().open(SERVER_NAME);
			out = new FileOutputStream(getServerFile());
			Gtaf.getIOHelper().copyStream(in, out);
			out.close();
			out = null;

			if (!Gtaf.getIOHelper().shChmod(getServerFile().getAbsolutePath(), 755))
				throw new StrException("Failed to make the server executable");

			ret = true;
		} catch (Exception e) {
			LogHelper.log(TAG, "setupServer", e.getMessage());
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * Removes the installed server; its log stays for getServerLog(). True when no server is left.
	 */
	public boolean unsetupServer() {
		return Gtaf.getIOHelper().deletePath(getServerFile().getAbsolutePath());
	}

	/**
	 * Starts the server in the background through root and waits until its pipe is there. True if
	 * it runs (also when it was already running).
	 */
	public boolean syncRunServer() {
		boolean ret = false;
		ShellHelper.ShellTask task = null;
		try {
			if (!isServerInstalled())
				throw new StrException("Server is not installed");

			if (isServerRunning())
				return true;

			// A pipe left by a killed server must not pass for the new one's.
			getPipeFile().delete();

			task = Gtaf.getProcessHelper().suExecInBackground(getServerFile().getAbsolutePath());
			if (!task.isOk())
				throw new StrException("Failed to run the server");

			long end = System.currentTimeMillis() + SERVER_START_TIMEOUT;
			while (!isServerUp() && System.currentTimeMillis() < end) {
				Thread.sleep(POLL_DELAY);
			}

			if (!isServerUp())
				throw new StrException("Server did not come up");

			ret = true;
		} catch (Exception e) {
			LogHelper.log(TAG, "syncRunServer", e.getMessage());
		} finally {
			if (task != null)
				task.release();
		}
		return ret;
	}

	private boolean isServerUp() {
		return getPipeFile().exists() && isServerRunning();
	}

	public boolean isServerRunning() {
		return Gtaf.getProcessHelper().shIsProcessRunning(SERVER_NAME);
	}

	/**
	 * Asks the server to end (SIGTERM to its pid, through root) and waits until it is gone.
	 */
	public boolean stopServer() {
		boolean ret = false;
		try {
			String pid = Gtaf.getIOHelper().readFile(getPidFile());
			if (pid == null)
				throw new StrException("Server pid not found");

			if (!Gtaf.getProcessHelper().shSendSig(Integer.parseInt(pid.trim()), SIGTERM, true))
				throw new StrException("Failed to signal the server");

			long end = System.currentTimeMillis() + SERVER_STOP_TIMEOUT;
			while (isServerRunning() && System.currentTimeMillis() < end) {
				Thread.sleep(POLL_DELAY);
			}

			ret = !isServerRunning();
		} catch (Exception e) {
			LogHelper.log(TAG, "stopServer", e.getMessage());
		}
		return ret;
	}

	/**
	 * Kills every process of the server's name, by pid, through root. A killed server cannot
	 * remove its pipe, so it is removed here: the pipe is only there while a server reads it.
	 */
	public boolean killServer() {
		boolean ret = Gtaf.getProcessHelper().suKillProcess(SERVER_NAME);
		getPipeFile().delete();
		getPidFile().delete();
		return ret;
	}

	/**
	 * Runs the server's input-device check through root.
	 */
	public boolean checkUinput() {
		ShellHelper.ShellTask task = Gtaf.getProcessHelper().exec(getServerFile().getAbsolutePath(), true, null, false, ARG_CHECK_UINPUT);
		boolean ret = task.isOk();
		task.release();
		return ret;
	}

	/**
	 * The server's log (the gestures it received, and its errors); empty when there is none.
	 */
	public String getServerLog() {
		String log = Gtaf.getIOHelper().readFile(getLogFile());
		return log == null ? "" : log;
	}

	private static class Loader {
		private static final NativeServerHelper INSTANCE = new NativeServerHelper(G.getContext());
	}
}
