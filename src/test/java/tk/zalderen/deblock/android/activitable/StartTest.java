/*
 * Launches the game, draws 300 ms of frames, and checks that the main menu is current with the
 * buttons Play, Settings, About and Guide in that order and that nothing printed "Exception" to
 * System.err.
 */
package tk.zalderen.deblock.android.activitable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tk.zalderen.deblock.android.Player;

/**
 * The start: MainActivity launched, its renderer given a 1280x720 surface and a few frames.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsTheMainMenuWithItsButtons() {
		Player player = new Player();
		player.frames(300);

		assertTrue(player.deblock.getCurrentWindow() instanceof MainMenu);
		List<String> labels = new ArrayList<String>();
		for (MenuActivitable.MenuButton button : ((MainMenu) player.deblock.getCurrentWindow()).getTempButtonList())
			labels.add(button.text);
		// The List's toString joins labels as "[a, b]", so one assertion checks both the order and
		// the count.
		assertEquals("[Play, Settings, About, Guide]", labels.toString());
		assertFalse(player.errors(), player.errors().contains("Exception"));
	}

}
