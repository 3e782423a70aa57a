package tk.zalderen.deblock.android;

import android.app.Activity;

/**
 * Knows the resumed activity of the game; null while it is paused.
 */
public class ActivityManager {

	private Activity currentActivity;

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

}
