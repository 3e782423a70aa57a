/*
 * Tracks one touch by its start point (sx, sy) and current point (x, y); isClicked is true once
 * toBeDeleted is set and the touch stayed within CLICK_RANGE of its start, compared by squared
 * distance.
 */
package tk.zalderen.deblock.android;

import tk.zalderen.deblock.android.Constans;

public class TouchPoint {

	public boolean clickedOnce = false;
	public boolean toBeDeleted = false;
	private final float CLICK_RANGE = 65 / Constans.RENDER_SCALE;
	public float x, sx, y, sy;
	
	public TouchPoint() { }
	
	public TouchPoint(float x, float y) {
		this();
		this.x = x;
		this.sx = x;
		this.y = y;
		this.sy = y;
	}
	
	public boolean isClicked() {
		return toBeDeleted && Math.pow(sx-x, 2) + Math.pow(sy-y, 2) < Math.pow(CLICK_RANGE, 2);
	}
	
}
