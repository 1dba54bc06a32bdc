/*
 * Lazily created single countdown that runs for totalMillis (10000 ms unless changed) with
 * one-second ticks and flags when it finishes. start builds and starts a timer only when none
 * exists or the last one has finished, so repeated calls while it counts leave it untouched. reset
 * cancels it, and isExpired treats having no timer as expired.
 */
package adconfig;

import android.os.CountDownTimer;

import lansatix.util.Logger;

public class AdTimer {

	private CountDownTimer timer;
	private int totalMillis = 10000;
	private boolean timeUp = false;
	private boolean running = false;

	private static AdTimer instance;

	public static AdTimer getInstance() {
		if (instance == null)
			instance = new AdTimer();
		return instance;
	}

	private AdTimer() {
		reset();
	}

	/**
	 * Takes effect only for the next timer that start builds; a timer already counting keeps its
	 * length.
	 */
	public void setTotalMillis(int milis) {
		this.totalMillis = milis;
	}

	public void start() {
		if (timeUp || timer == null) {
			Logger.log("FbAdTimer", "start() > total = " + totalMillis);
			reset();
			timer = new CountDownTimer(totalMillis, 1000) {
				@Override
				public void onTick(long l) {
					running = true;
					Logger.log("FbAdTimer", "onTick");
				}

				@Override
				public void onFinish() {
					running = false;
					timeUp = true;
					Logger.log("FbAdTimer", "TIME UP!!!");
				}

			};
			timer.start();
			running = true;
		}
	}

	public void reset() {
		Logger.log("FbAdTimer", "resetTime");
		timeUp = false;
		running = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public boolean isExpired() {
		return timeUp || timer == null;
	}

	public boolean isRunning() {
		// running is set before the first tick, so it is true as soon as start runs.
		return running && !timeUp;
	}


}
