package tk.zalderen.deblock.android.activitable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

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
		assertTrue(startX < -10f);
		assertEquals(-2f, play.getX(), 0f);
		assertNotEquals(driftingX, drifting.getX() + drifting.getY(), 0f);

		player.open(0, -1.5f, SelectDifficultyMenu.class);
		player.activity.onBackPressed();
		player.frames(50);
		assertTrue(player.deblock.getCurrentWindow() instanceof MainMenu);

		player.frames(1200);
		player.open(0, -0.5f, SettingsMenu.class);
		player.activity.onBackPressed();
		player.frames(1200);

		AboutMenu about = (AboutMenu) player.open(1, 0.5f, AboutMenu.class);
		player.frames(1200);
		player.tapCell(0, -2.5f);
		assertTrue((Boolean) ReflectionHelpers.getField(about, "showText"));
		player.tapCell(0, -2.5f);
		assertFalse((Boolean) ReflectionHelpers.getField(about, "showText"));

		player.activity.onBackPressed();
		player.frames(50);
		assertFalse(player.activity.isFinishing());
		player.activity.onBackPressed();
		assertTrue(player.activity.isFinishing());
		assertFalse(player.errors(), player.errors().contains("Exception"));
	}

}
