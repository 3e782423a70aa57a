package tk.zalderen.deblock.android;

/**
 * Scales set by the renderer and the rules of progress.
 */
public class Constans {

	// Render units to pixels, set by GLRenderer.setupScaling.
	public static float RENDER_SCALE = 1f;

	// Render units per grid cell, set by GLRenderer.setBlockScale. The Grid divides by it.
	public static float BLOCK_SCALE = 48f;

	// Levels a player must pass in one difficulty to open the next.
	public static final int LEVELS_TO_UNLOCK = 10;

	// Levels of each difficulty that can be played without the full version.
	public static final int FREE_LEVELS = 20;

}
