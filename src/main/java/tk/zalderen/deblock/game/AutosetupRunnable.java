/*
 * Per-tick step that moves a level's blocks until all of them are outside the grid, then waits a
 * short countdown. After that it reverses every velocity, records the current positions as bases
 * and marks itself finished.
 */
package tk.zalderen.deblock.game;

public class AutosetupRunnable implements Executable {
	private Level level;
	
	private long timer;
	
	private Runnable onPostExecuteRunnable;
	
	private boolean finished = false;
	
	public AutosetupRunnable(Level level, Runnable onPostExecuteRunnable) {
		this.level = level;
		this.onPostExecuteRunnable = onPostExecuteRunnable;
		// -1 marks the leaving phase, and negative values count the ticks spent in it.
		this.timer = -1;
	}

	@Override
	public void run() {
		for (int i = 0; i < level.getBlocks().size(); i++) {
			level.getBlocks().get(i).update(100f, level.getBlocks());
		}
		if (timer < 0) {
			timer--;
			//Safety for Infinite Timer.
			if (timer < -18f / (GameConstans.MOVE_SPEED * 100)) {
				System.err.println("(FORCE) FINISHED EARLY - IT SHOULD NOT HAPPEN!");
				this.setupLevel();
			}
		} else if (timer > 0) {
			timer -= 1;
		} else {
			this.setupLevel();
		}
		//Countdown only after blocks were all out of the grid.
		if (level.areBlocksOutside() && timer < -2) {
			// Starts a countdown of 1/(MOVE_SPEED*100) ticks, about 10 at 0.001; setupLevel runs
			// when it reaches zero. The timer < -2 test means at least three leaving ticks pass
			// first.
			timer = (long) (1 / (GameConstans.MOVE_SPEED * 100));
		}
	}

	private void setupLevel() {
		for (int i = 0; i < level.getBlocks().size(); i++) {
			level.getBlocks().get(i).setVelX(-level.getBlocks().get(i).getVelX());
			level.getBlocks().get(i).setVelY(-level.getBlocks().get(i).getVelY());
			level.getBlocks().get(i).setBaseX(level.getBlocks().get(i).getX());
			level.getBlocks().get(i).setBaseY(level.getBlocks().get(i).getY());
		}
		finished = true;
	}
	
	@Override
	public Runnable getOnPostExecuteRunnable() {
		return onPostExecuteRunnable;
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

}
