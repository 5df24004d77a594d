package com.privenex.taflib.helpers;

/**
 * Timeouts in ms for background work, and a Runnable with a watchdog.
 */
public class AsyncHelper {
	public static String TAG = AsyncHelper.class.getSimpleName();

	public static final int TIMEOUT_NORMAL = 5000;
	public static final int TIMEOUT_SLOW = 10000;
	public static final int TIMEOUT_VERY_SLOW = 30000;
	public static final int TIMEOUT_SLOWEST = 60000;

	/**
	 * run() arms a watchdog on its own thread, then calls timeoutRun() on the calling thread. If
	 * terminate() has not been called when the timeout ends, the watchdog calls onTimeouted(),
	 * at most once. Ending timeoutRun() does not disarm the watchdog; terminate() does.
	 */
	public static abstract class TimeoutRunnable implements Runnable {
		private int mTimeout = TIMEOUT_NORMAL;
		private boolean mIsTerminated = false;
		private final Object mLock = new Object();

		public void setTimeout(int timeout) {
			mTimeout = timeout;
		}

		public abstract void timeoutRun();

		/**
		 * Called on the watchdog thread when the timeout ends before terminate().
		 */
		protected void onTimeouted() {
		}

		/**
		 * Disarms the watchdog.
		 */
		public void terminate() {
			synchronized (mLock) {
				mIsTerminated = true;
				mLock.notifyAll();
			}
		}

		@Override
		public void run() {
			Thread watchdog = new Thread(new Runnable() {
				@Override
				public void run() {
					long end = System.currentTimeMillis() + mTimeout;
					synchronized (mLock) {
						long left;
						while (!mIsTerminated && (left = end - System.currentTimeMillis()) > 0) {
							try {
								mLock.wait(left);
							} catch (InterruptedException e) {
								return;
							}
						}
						if (mIsTerminated)
							return;
						// Counts as terminated, so a late terminate() changes nothing.
						mIsTerminated = true;
					}
					onTimeouted();
				}
			}, "TimeoutRunnable watchdog");
			watchdog.setDaemon(true);
			watchdog.start();

			timeoutRun();
		}
	}
}
