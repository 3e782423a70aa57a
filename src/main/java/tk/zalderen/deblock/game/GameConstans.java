package tk.zalderen.deblock.game;

/**
 * MOVE_SPEED is mutable, and AutosetupRunnable derives its step limits from it.
 */
public class GameConstans {
	
	//Size of a grid corner.
	public static final float CORNER_SCALE = 0.125f;
	
	//Speed of moving blocks when autoset-up.
	public static float MOVE_SPEED = 0.001f;
	
}
