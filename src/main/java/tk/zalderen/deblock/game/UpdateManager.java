/*
 * Runs one game tick per call: after a warm-up, steps every block during the play phase and marks
 * itself finished once no non-player block reports movement. Each tick also updates the smoothed
 * frame time used as the next tick's step.
 */
package tk.zalderen.deblock.game;

public class UpdateManager implements Executable
{
	/**
	 * Static, so every instance shares it; each constructor resets it to 1.
	 */
	public static float SPEED_FACTOR;

	private final float movAveragePeriod = 100;
	private final float smoothFactor = 0.1f;
	private Level level;
	private float smoothedDeltaTime = 0;
	private float movAverageDeltaTime = 0;

	private long lastTime = 0;
	private long iters = 0;
	private boolean finished = false;
	private Runnable onPostExecuteRunnable;
	private long currTimePick_ns;
	private float realTimeElapsed_ms;
	private boolean moving;
	
	public UpdateManager(Level level, Runnable onPostExecuteRunnable)
	{
		this.level = level;
		this.onPostExecuteRunnable = onPostExecuteRunnable;
		lastTime = System.nanoTime();
		
		SPEED_FACTOR = 1;
	}

	@Override
	public void run()
	{
		try
		{
			iters++;

			moving = false;
			
			// The first 20 ticks only warm up the timing averages before any block moves.
			if (iters > 20 && level.getPhase() == Level.PLAY_PHASE)
			{
				for (int i = 0; i < level.getBlocks().size(); i++)
				{
					if(level.getBlocks().get(i).update(smoothedDeltaTime * SPEED_FACTOR, level.getBlocks()))
						if(!(level.getBlocks().get(i) instanceof UserBlock))
							moving = true;
				}

				if (!moving)
					finished = true;
			}

			currTimePick_ns = System.nanoTime();
			realTimeElapsed_ms = ((float) (currTimePick_ns - lastTime)) / 1000f / 1000f;
			
			// A 100-sample running average, then exponential smoothing at 0.1: with 16 ms frames
			// from zero, the first tick gives 0.16 and then 0.016.
			movAverageDeltaTime = (realTimeElapsed_ms + movAverageDeltaTime * (movAveragePeriod - 1)) / movAveragePeriod;
			// The floor keeps the step positive even after it is multiplied by MOVE_SPEED.
			smoothedDeltaTime = Math.max(smoothedDeltaTime + (movAverageDeltaTime - smoothedDeltaTime) * smoothFactor, Float.MIN_VALUE / GameConstans.MOVE_SPEED);
			lastTime = currTimePick_ns;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			Thread.sleep(1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public Runnable getOnPostExecuteRunnable()
	{
		return onPostExecuteRunnable;
	}

	@Override
	public boolean isFinished()
	{
		return finished;
	}
}
