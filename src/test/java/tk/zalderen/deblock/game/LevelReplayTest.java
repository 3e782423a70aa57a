/*
 * Replays each level listed in /solutions.txt without Android, using the game's own setup and
 * update steps. Each line gives a difficulty ordinal, a level id and then x,y cells for 1x1 user
 * blocks. Each level must match its difficulty's grid size and block limit, finish setup with
 * blocks outside, lose with no block, and win with its listed blocks. play steps every block with
 * a fixed 16 until no non-user block reports movement.
 */
package tk.zalderen.deblock.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.junit.Test;

/**
 * Replays every shipped level the way the game does: set up, then played with no block and with
 * its known winning placement.
 */
public class LevelReplayTest {

	/**
	 * Indexed by difficulty ordinal: grid size, then the most user blocks allowed; ordinal 2 gives
	 * a 5 grid and 2 blocks.
	 */
	private static final int[][] GRID_AND_BLOCKS = {{4, 1}, {4, 2}, {5, 2}, {5, 3}};

	@Test
	public void everyShippedLevelIsLostBareAndWonByItsPlacement() throws IOException {
		BufferedReader solutions = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/solutions.txt"), "UTF-8"));
		int levels = 0;
		for (String line = solutions.readLine(); line != null; line = solutions.readLine()) {
			String[] parts = line.split(" ");
			Difficulty difficulty = Difficulty.values()[Integer.parseInt(parts[0])];
			Level level = new Level(difficulty, Integer.parseInt(parts[1]));
			String name = difficulty + " level " + parts[1];
			assertEquals(name, GRID_AND_BLOCKS[difficulty.ordinal()][0], level.getGridSize());
			assertEquals(name, GRID_AND_BLOCKS[difficulty.ordinal()][1], level.getMaxUserBlocks());

			level.recreateLevel();
			AutosetupRunnable setup = new AutosetupRunnable(level, null);
			int steps = 0;
			// Each run call advances the setup one step, so steps counts how many it needed.
			while (!setup.isFinished()) {
				setup.run();
				steps++;
			}
			// Past 180 steps out the setup is forced to finish.
			assertTrue(name + " needs a forced setup", steps < 180);
			assertTrue(name, level.areBlocksOutside());
			assertFalse(name + " is won with no block", play(level));

			// A solution cannot list more blocks than the level allows.
			assertTrue(parts.length - 2 <= level.getMaxUserBlocks());
			for (int i = 2; i < parts.length; i++)
				level.getBlocks().add(new UserBlock(level, Integer.parseInt(parts[i].split(",")[0]), Integer.parseInt(parts[i].split(",")[1]), 1, 1));
			// The bare run moved the level's blocks; resetLevel and PLACEMENT_PHASE come before
			// the second run, so it starts from the set up state with the new blocks.
			level.resetLevel();
			level.setPhase(Level.PLACEMENT_PHASE);
			assertTrue(name + " is not won by its placement", play(level));
			levels++;
		}
		// The file must list 160 levels; FAIR has 40, and PROBLEMATIC reports -1.
		assertEquals(160, levels);
		assertEquals(40, LevelSelector.getLevelsNumber(Difficulty.FAIR));
		assertEquals(-1, LevelSelector.getLevelsNumber(Difficulty.PROBLEMATIC));
	}

	/**
	 * Runs the level like UpdateManager, with a fixed step, until no block of the level moves.
	 */
	static boolean play(Level level) {
		level.setPhase(Level.PLAY_PHASE);
		boolean moving;
		do {
			moving = false;
			// A user block's update result is ignored, so only the level's own blocks keep the
			// loop going.
			for (Block block : level.getBlocks())
				if (block.update(16f, level.getBlocks()) && !(block instanceof UserBlock))
					moving = true;
		} while (moving);
		return level.isVictorious();
	}

}
