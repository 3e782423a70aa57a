/*
 * Checks main menu navigation and how each screen handles fingers. The first test watches the
 * menu's blocks fly in, opens the difficulty, settings and About screens, returns from each with
 * back, toggles the About text, and finishes the activity with back from the main menu. The second
 * test visits the main menu, difficulties, level list and a game in turn. On each screen it puts
 * two fingers down, lifts the first before the second, and requires the touch manager to end with
 * no active pointers.
 */
package tk.zalderen.deblock.android.activitable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import tk.zalderen.deblock.android.Player;
import tk.zalderen.deblock.game.Block;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {

	@Test
	public void mainMenuOpensEachScreenAndBackReturns() {
		final Player player = new Player();
		Block play = player.deblock.getLevel().getBlocks().get(0);
		Block drifting = player.deblock.getLevel().getBlocks().get(4);
		float startX = play.getX();
		float driftingX = drifting.getX() + drifting.getY();
		player.frames(1200);
		// The Play block starts left of x = -10 and settles at x = -2 within 1200 ms of frames,
		// while block 4 keeps drifting.
		assertTrue(startX < -10f);
		assertEquals(-2f, play.getX(), 0f);
		assertNotEquals(driftingX, drifting.getX() + drifting.getY(), 0f);

		player.open(0, -1.5f, SelectDifficultyMenu.class);
		player.activity.onBackPressed();
		player.frames(50);
		assertTrue(player.deblock.getCurrentWindow() instanceof MainMenu);

		player.frames(1200);
		// Settings is the cell under Play, and About is at (1, 0.5).
		player.open(0, -0.5f, SettingsMenu.class);
		player.activity.onBackPressed();
		player.frames(1200);

		AboutMenu about = (AboutMenu) player.open(1, 0.5f, AboutMenu.class);
		player.frames(1200);
		// Each tap on this cell flips About's showText.
		player.tapCell(0, -2.5f);
		assertTrue((Boolean) ReflectionHelpers.getField(about, "showText"));
		player.tapCell(0, -2.5f);
		assertFalse((Boolean) ReflectionHelpers.getField(about, "showText"));

		player.activity.onBackPressed();
		player.frames(50);
		// The first back leaves About for the main menu; only a back from the main menu finishes
		// the activity.
		assertFalse(player.activity.isFinishing());
		player.activity.onBackPressed();
		assertTrue(player.activity.isFinishing());
		assertFalse(player.errors(), player.errors().contains("Exception"));
	}

	@Test
	public void liftingTheFirstOfTwoFingersLeavesNoFingerBehindOnAnyScreen() {
		final Player player = new Player();
		player.frames(1200);
		firstOfTwoFingersLiftedFirst(player);
		player.openDifficulties();
		firstOfTwoFingersLiftedFirst(player);
		player.tapCell(-2.75f, -1.5f);
		player.frames(1600);
		firstOfTwoFingersLiftedFirst(player);
		player.openLevel(-3.5f, -1.5f);
		firstOfTwoFingersLiftedFirst(player);
		assertFalse(player.errors(), player.errors().contains("Exception"));
	}

	/**
	 * Two fingers down at the bottom left, away from every button and block; the first lifts, then
	 * the second. The screen must drop both.
	 */
	private static void firstOfTwoFingersLiftedFirst(Player player) {
		long now = SystemClock.uptimeMillis();
		player.surface.onTouchEvent(fingers(now, MotionEvent.ACTION_DOWN, 0));
		player.surface.onTouchEvent(fingers(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 1));
		player.frames(50);
		// ACTION_POINTER_UP with no index bits lifts pointer index 0, which is the first finger.
		player.surface.onTouchEvent(fingers(now, MotionEvent.ACTION_POINTER_UP, 0, 1));
		player.frames(50);
		player.surface.onTouchEvent(fingers(now, MotionEvent.ACTION_UP, 1));
		player.frames(50);
		// The assertion message names the current screen, so a failure shows which screen kept a
		// pointer.
		assertEquals(player.deblock.getCurrentWindow().getClass().getSimpleName(), 0, player.renderer.getTouchManager().getActivePointers().size());
	}

	private static MotionEvent fingers(long downTime, int action, int... ids) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			// Fingers with id 0 and 1 land at x 60 and 160, y 690, in the bottom left of the
			// 1280x720 screen.
			coords[i].x = 60 + 100 * ids[i];
			coords[i].y = 690;
		}
		return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, ids.length, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
	}

}
