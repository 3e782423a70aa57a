package tk.zalderen.deblock.android;

import java.util.TimerTask;

/**
 * A task polled by the screens each frame: it is due once getTime() has passed, and run() does
 * nothing after setActive(false).
 */
public abstract class CancellableTimerTask extends TimerTask {

	private long time;
	private boolean active = true;

	public abstract void onCall();

	@Override
	public void run() {
		if (active)
			onCall();
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

}
