/*
 * Plays the level screens end to end through Player: paging the level list, placing and removing
 * user blocks, play and pause, losing, winning, skipping, unlocking the next difficulty, a larger
 * screen and pinch zoom. Game state is read from deblock's current level and settings, and private
 * fields are read through ReflectionHelpers. holdFastForward is shared by most tests: it holds the
 * fast-forward button until the level's overlay appears and returns the level's time. Each test
 * that ends with an errors check fails on any "Exception" text the game printed to System.err,
 * which Player captures.
 */
package tk.zalderen.deblock.android.activitable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import tk.zalderen.deblock.android.Constans;
import tk.zalderen.deblock.android.Player;
import tk.zalderen.deblock.android.gui.GuiDifficultyBlock;
import tk.zalderen.deblock.android.gui.GuiElement;
import tk.zalderen.deblock.android.gui.GuiIngameSettings;
import tk.zalderen.deblock.android.gui.GuiLevelCompletedOverlay;
import tk.zalderen.deblock.android.gui.GuiLevelFailedOverlay;
import tk.zalderen.deblock.android.gui.GuiOverlayWindow;
import tk.zalderen.deblock.android.render.RenderBlock;
import tk.zalderen.deblock.android.util.IabHelper;
import tk.zalderen.deblock.game.Block;
import tk.zalderen.deblock.game.Difficulty;
import tk.zalderen.deblock.game.Level;
import tk.zalderen.deblock.game.UserBlock;

@RunWith(RobolectricTestRunner.class)
public class LevelsTest {

	@Test
	public void chooseLevelPlaceBlocksPlayPauseAndLose() {
		final Player player = new Player();
		SelectLevelMenu levels = player.openBasic();
		List<GuiDifficultyBlock> blocks = levelBlocks(player);
		// The first page shows 32 level blocks, and with no saved progress only the first is
		// enabled.
		assertEquals(32, blocks.size());
		assertTrue(blocks.get(0).isEnabled());
		assertFalse(blocks.get(1).isEnabled());
		// The right arrow cell moves startingRange to 32, leaving 40 - 32 = 8 blocks on the second
		// page; the left arrow brings it back to 0.
		player.tapCell(4.5f, -0.5f);
		player.frames(600);
		assertEquals(32, (int) (Integer) ReflectionHelpers.getField(levels, "startingRange"));
		assertEquals(8, levelBlocks(player).size());
		player.tapCell(-4.5f, -0.5f);
		player.frames(1600);
		assertEquals(0, (int) (Integer) ReflectionHelpers.getField(levels, "startingRange"));

		// The cell at (-3.5, -1.5) is the first block of the first page, level id 0.
		final Game game = player.openLevel(-3.5f, -1.5f);
		assertEquals(0, player.deblock.getLevel().getId());
		assertEquals(1, player.deblock.getLevel().getMaxUserBlocks());
		player.tapCell(0.5f, 0.5f);
		// The level allows one user block, so this second placement is refused and the count stays
		// 1.
		player.tapCell(3.5f, 3.5f);
		assertEquals(1, userBlocks(player));
		// Tapping a placed block removes it.
		player.tapCell(0.5f, 0.5f);
		player.frames(300);
		assertEquals(0, userBlocks(player));
		player.tapCell(1.5f, 0.5f);
		assertEquals(1, userBlocks(player));
		// The game's second button clears placed user blocks.
		player.tap(button(game, 1));
		assertEquals(0, userBlocks(player));
		float cell = Constans.BLOCK_SCALE * Constans.RENDER_SCALE;
		float left = player.renderer.getGrid().getBORDER_LEFT(), top = player.renderer.getGrid().getBORDER_TOP();
		// Finger down on one cell, moved two cells right, then lifted: a drag places no block,
		// unlike a tap.
		player.touch(MotionEvent.ACTION_DOWN, left + cell / 2, top + cell / 2);
		player.frames(50);
		player.touch(MotionEvent.ACTION_MOVE, left + cell * 2.5f, top + cell / 2);
		player.touch(MotionEvent.ACTION_UP, left + cell * 2.5f, top + cell / 2);
		player.frames(50);
		assertEquals(0, userBlocks(player));

		// The first button toggles between play and pause.
		player.tap(button(game, 0));
		assertEquals(Level.PLAY_PHASE, player.deblock.getLevel().getPhase());
		player.frames(300);
		player.tap(button(game, 0));
		assertEquals(Level.PAUSE_PHASE, player.deblock.getLevel().getPhase());
		Block block = player.deblock.getLevel().getBlocks().get(0);
		// x + y folds the block's position into one number; an unchanged sum after 300 ms of
		// frames shows paused blocks stay put.
		float x = block.getX() + block.getY();
		player.frames(300);
		assertEquals(x, block.getX() + block.getY(), 0f);

		// Pausing the activity moves the level to WAIT_PHASE, and resuming returns it to the pause
		// it had.
		player.controller.pause();
		assertEquals(Level.WAIT_PHASE, player.deblock.getLevel().getPhase());
		player.controller.resume();
		assertEquals(Level.PAUSE_PHASE, player.deblock.getLevel().getPhase());

		// No block is placed, so running the level to its end fails it.
		holdFastForward(player, game);
		assertTrue(game.getGuiOverlayWindow() instanceof GuiLevelFailedOverlay);
		player.until("failed overlay gone", 5000, () -> game.getGuiOverlayWindow() == null);
		// After the failed overlay closes, the second button returns to placement, and the
		// attempts counter for difficulty 0 level 0 reads 1.
		player.tap(button(game, 1));
		assertEquals(Level.PLACEMENT_PHASE, player.deblock.getLevel().getPhase());
		assertEquals(1, player.deblock.getSettings().getInt("diff_0_lev_0_attempts", 0));
		assertFalse(player.errors(), player.errors().contains("Exception"));
	}

	@Test
	public void winLevelStayNextAndContinue() {
		final Player player = new Player();
		player.openBasic();
		final Game game = player.openLevel(-3.5f, -1.5f);
		player.frames(1100);
		// One block at cell (2.5, 2.5) wins level 0.
		player.tapCell(2.5f, 2.5f);
		long seconds = holdFastForward(player, game);
		assertTrue(seconds >= 1);
		GuiOverlayWindow completed = game.getGuiOverlayWindow();
		assertTrue(completed instanceof GuiLevelCompletedOverlay);
		// Overlay renders 5 and 6 hold the time and attempts lines; the time matches the returned
		// uptime.
		assertEquals("Time: " + seconds + "s", text(completed, 5));
		assertEquals("Attemps: 0", text(completed, 6));
		// Winning level 0 raises diff_0_lastLevel to 1 and stores the level's time.
		assertEquals(1, player.deblock.getSettings().getInt("diff_0_lastLevel", 0));
		assertEquals(seconds, player.deblock.getSettings().getLong("diff_0_lev_0_time", -1));
		player.frames(800);
		// Overlay element 9 closes the overlay and keeps the same level.
		player.tap(completed.getGuiElements()[9]);
		player.until("overlay gone", 3000, () -> game.getGuiOverlayWindow() == null);
		assertEquals(0, player.deblock.getLevel().getId());

		player.tap(button(game, 1));
		holdFastForward(player, game);
		player.frames(800);
		// Overlay element 7 moves on to the next level, id 1.
		player.tap(game.getGuiOverlayWindow().getGuiElements()[7]);
		player.until("next level set up", 3000, () -> player.deblock.getLevel().getId() == 1 && player.deblock.getLevel().getPhase() == Level.PLACEMENT_PHASE);

		player.activity.onBackPressed();
		player.frames(1200);
		MainMenu menu = (MainMenu) player.deblock.getCurrentWindow();
		// With progress saved, Continue becomes the main menu's first button, and opening it goes
		// straight to level 1.
		assertEquals("Continue", menu.getTempButtonList().get(0).text);
		player.open(0, -1.5f, Game.class);
		assertEquals(1, player.deblock.getLevel().getId());
		player.activity.onBackPressed();
		player.openBasic();
		assertTrue(levelBlocks(player).get(1).isEnabled());
		player.openLevel(-3.5f, -1.5f);
		// The reopened level 0 starts with uptime equal to the time stored by the first win.
		assertEquals(seconds, player.deblock.getLevel().getUptime());
		assertFalse(player.errors(), player.errors().contains("Exception"));
	}

	@Test
	public void pauseOverlayReturnsOrSkipsAndTenthLevelUnlocksTheNextDifficulty() {
		final Player player = new Player();
		// diff_0_lastLevel set to LEVELS_TO_UNLOCK - 1 opens up to level id 9, which sits at cell
		// (-2.5, -0.5).
		player.deblock.getSettings().setInt("diff_0_lastLevel", Constans.LEVELS_TO_UNLOCK - 1);
		player.openBasic();
		final Game game = player.openLevel(-2.5f, -0.5f);
		assertEquals(9, player.deblock.getLevel().getId());

		// The third button opens the in-game settings overlay and moves the level to WAIT_PHASE;
		// overlay element 2 closes it and returns to placement.
		player.tap(button(game, 2));
		assertTrue(game.getGuiOverlayWindow() instanceof GuiIngameSettings);
		assertEquals(Level.WAIT_PHASE, player.deblock.getLevel().getPhase());
		player.frames(800);
		player.tap(game.getGuiOverlayWindow().getGuiElements()[2]);
		player.until("game resumed", 3000, () -> game.getGuiOverlayWindow() == null);
		assertEquals(Level.PLACEMENT_PHASE, player.deblock.getLevel().getPhase());

		// A block at (1.5, 2.5) wins level 9, and winning this level unlocks difficulty 1.
		player.tapCell(1.5f, 2.5f);
		holdFastForward(player, game);
		GuiOverlayWindow completed = game.getGuiOverlayWindow();
		assertEquals("Unlocked new difficulty!", text(completed, 3));
		assertTrue(player.deblock.getSettings().getBoolean("diff_1_unlocked", false));
		player.frames(800);
		player.tap(completed.getGuiElements()[9]);
		player.until("overlay gone", 3000, () -> game.getGuiOverlayWindow() == null);

		player.tap(button(game, 2));
		player.frames(800);
		// Settings overlay element 4 skips to level 10 and records diff_0_lev_9_skipped.
		player.tap(game.getGuiOverlayWindow().getGuiElements()[4]);
		player.until("next level set up", 3000, () -> player.deblock.getLevel().getId() == 10 && player.deblock.getLevel().getPhase() == Level.PLACEMENT_PHASE);
		assertTrue(player.deblock.getSettings().getBoolean("diff_0_lev_9_skipped", false));

		player.activity.onBackPressed();
		player.openDifficulties();
		// On the difficulty screen, levelBlocks returns the difficulty blocks: the second is now
		// enabled and the third is still locked.
		assertTrue(levelBlocks(player).get(1).isEnabled());
		assertFalse(levelBlocks(player).get(2).isEnabled());
		assertFalse(player.errors(), player.errors().contains("Exception"));
	}

	@Test
	public void nextLevelAfterTheLastOfADifficultyOpensTheNextWhereItsProgressStands() {
		// The paid flag is reset in finally so it cannot leak into later tests.
		IabHelper.setPaidForTest(true);
		try {
			final Player player = new Player();
			player.deblock.getSettings().setInt("diff_0_lastLevel", 39);
			player.deblock.getSettings().setInt("diff_1_lastLevel", 5);
			player.openBasic();
			player.tapCell(4.5f, -0.5f);
			player.frames(600);
			// On the second page the cell at (3.5, -1.5) is level 39, the last of difficulty 0;
			// winning it and tapping next opens CASUAL at its saved level 5.
			final Game game = player.openLevel(3.5f, -1.5f);
			assertEquals(39, player.deblock.getLevel().getId());
			player.tapCell(2.5f, 1.5f);
			holdFastForward(player, game);
			player.frames(800);
			player.tap(game.getGuiOverlayWindow().getGuiElements()[7]);
			player.until("Casual set up", 3000, () -> player.deblock.getLevel().getDifficulty() == Difficulty.CASUAL && player.deblock.getLevel().getPhase() == Level.PLACEMENT_PHASE);
			assertEquals(5, player.deblock.getLevel().getId());
		} finally {
			IabHelper.setPaidForTest(false);
		}
	}

	@Test
	public void aFourByThreeScreenShowsAllFortyLevelsOnOnePage() {
		// At 2048x1536 the level list fits all 40 levels on one page.
		final Player player = new Player(2048, 1536);
		player.openDifficulties();
		Block basic = levelBlocks(player).get(0);
		// Block positions are in cells, so +1 and +0.5 aim inside the first difficulty block.
		player.tapCell(basic.getX() + 1, basic.getY() + 0.5f);
		player.until("forty levels", 3000, () -> levelBlocks(player).size() == 40);
		SelectLevelMenu levels = (SelectLevelMenu) player.deblock.getCurrentWindow();
		player.frames(100);
		int drawn = 0;
		// Counts the renders whose block is a level block, to check that each of the 40 is drawn
		// and not just present in the level.
		for (RenderBlock render : (RenderBlock[]) ReflectionHelpers.getField(levels, "blockRenders"))
			if (render.getBlock() instanceof GuiDifficultyBlock)
				drawn++;
		assertEquals(40, drawn);
		assertFalse(player.errors(), player.errors().contains("Exception"));
	}

	@Test
	public void pinchZoomsTheGridAndTheGameKeepsTheScale() {
		Player player = new Player();
		player.openBasic();
		player.openLevel(-3.5f, -1.5f);
		// The scale starts at 48; pinching fingers from 200 px apart to 300 px apart scales it by
		// 300 / 200, giving 48 * 1.5 = 72.
		assertEquals(48f, Constans.BLOCK_SCALE, 0f);
		pinch(player, 200f, 300f);
		assertEquals(72f, Constans.BLOCK_SCALE, 0.5f);
		// The new scale is saved as lastScale, so a level opened later keeps it; the pinch must
		// also place no block.
		assertEquals(Constans.BLOCK_SCALE, player.deblock.getSettings().getFloat("lastScale", 0f), 0f);
		assertEquals(0, userBlocks(player));

		player.activity.onBackPressed();
		player.openBasic();
		player.openLevel(-3.5f, -1.5f);
		assertEquals(72f, Constans.BLOCK_SCALE, 0.5f);
	}

	/**
	 * Two fingers on a line through the screen's middle, moved apart from one distance to another.
	 */
	private static void pinch(Player player, float from, float to) {
		// Every event shares one downTime; the second finger's events put pointer index 1 into the
		// action's pointer index bits.
		long now = SystemClock.uptimeMillis();
		player.surface.onTouchEvent(twoFingers(now, MotionEvent.ACTION_DOWN, 1, from));
		player.surface.onTouchEvent(twoFingers(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, from));
		player.frames(50);
		player.surface.onTouchEvent(twoFingers(now, MotionEvent.ACTION_MOVE, 2, to));
		player.frames(50);
		player.surface.onTouchEvent(twoFingers(now, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, to));
		player.surface.onTouchEvent(twoFingers(now, MotionEvent.ACTION_UP, 1, to));
		player.frames(100);
	}

	private static MotionEvent twoFingers(long downTime, int action, int count, float distance) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// The fingers straddle the middle of the default 1280x720 screen: a distance of 200
			// puts them at x 540 and 740.
			coords[i].x = 640 + (i == 0 ? -distance : distance) / 2;
			coords[i].y = 360;
		}
		return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
	}

	/**
	 * Collects every GuiDifficultyBlock of the current level in list order; this covers level
	 * blocks on the level screen and difficulty blocks on the difficulty screen.
	 */
	static List<GuiDifficultyBlock> levelBlocks(Player player) {
		List<GuiDifficultyBlock> blocks = new ArrayList<GuiDifficultyBlock>();
		for (Block block : player.deblock.getLevel().getBlocks())
			if (block instanceof GuiDifficultyBlock)
				blocks.add((GuiDifficultyBlock) block);
		return blocks;
	}

	/**
	 * Counts the placed UserBlocks in the current level.
	 */
	static int userBlocks(Player player) {
		int count = 0;
		for (Block block : player.deblock.getLevel().getBlocks())
			if (block instanceof UserBlock)
				count++;
		return count;
	}

	/**
	 * Reads the Game's private guiElements; these tests use index 0 for play and pause, 1 to clear
	 * or restart, 2 for the settings overlay and 3 for fast-forward.
	 */
	static GuiElement button(Game game, int index) {
		return ((GuiElement[]) ReflectionHelpers.getField(game, "guiElements"))[index];
	}

	/**
	 * Reads the private text of the overlay render at the given index.
	 */
	static String text(GuiOverlayWindow overlay, int index) {
		return ReflectionHelpers.getField(overlay.getGuiRenders()[index], "text");
	}

	/**
	 * Holds fast-forward until the level has finished and its overlay shows; returns the level's
	 * time in seconds.
	 */
	static long holdFastForward(final Player player, final Game game) {
		GuiElement fastForward = button(game, 3);
		// The touch goes 35 units right and down from the button's top left, scaled to pixels by
		// RENDER_SCALE.
		float x = (fastForward.getPosX() + 35) * Constans.RENDER_SCALE;
		float y = (fastForward.getPosY() + 35) * Constans.RENDER_SCALE;
		player.touch(MotionEvent.ACTION_DOWN, x, y);
		player.frames(100);
		// While the finger is held, SPEED_FACTOR is 7.
		assertEquals(7f, tk.zalderen.deblock.game.UpdateManager.SPEED_FACTOR, 0f);
		// The level has up to 5000 ms to finish, and the finger is lifted only after the overlay
		// shows.
		player.until("level finished", 5000, () -> game.getGuiOverlayWindow() != null);
		player.touch(MotionEvent.ACTION_UP, x, y);
		player.frames(50);
		assertEquals(Level.FINISHED_PHASE, player.deblock.getLevel().getPhase());
		return player.deblock.getLevel().getUptime();
	}

}
