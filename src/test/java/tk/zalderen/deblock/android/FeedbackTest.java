/*
 * Sends development data from the settings menu three times. The first try has no server running,
 * so an error overlay shows and "Connection refused" ends up in the log. The second runs against a
 * FeedbackServer on port 80 and checks the form it gets, built from progress keys stored at the
 * start. The third comes right after a successful send, is refused with a message, and reaches the
 * server no second time.
 */
package tk.zalderen.deblock.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings.Secure;

import feedback.FeedbackServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import tk.zalderen.deblock.android.activitable.SettingsMenu;
import tk.zalderen.deblock.android.gui.GuiOverlayWindow;

/**
 * The game's feedback host is pointed at this machine by the test JVM's hosts file.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	@Test
	public void sendDevDataFailsWithoutTheServerThenSendsOnceAWhile() throws Exception {
		final Player player = new Player();
		// The ANDROID_ID that getDeviceID reads, expected back as the form's "id".
		Secure.putString(player.activity.getContentResolver(), Secure.ANDROID_ID, "device-7");
		Settings settings = player.deblock.getSettings();
		// Last level 2 covers levels 0 and 1: level 0 with 3 attempts and time 42 gives
		// "0:0:3:42", and level 1, only skipped, gives "0:1:0:0:SKIPPED".
		settings.setInt("diff_0_lastLevel", 2);
		settings.setInt("diff_0_lev_0_attempts", 3);
		settings.setLong("diff_0_lev_0_time", 42);
		settings.setBoolean("diff_0_lev_1_skipped", true);
		player.frames(1200);
		final SettingsMenu menu = (SettingsMenu) player.open(0, -0.5f, SettingsMenu.class);
		player.frames(1200);

		player.tapCell(0, -1.5f);
		assertEquals("Error occured!", overlayText(menu));
		// Waits up to 5000 for the overlay to close before the next tap.
		player.until("overlay gone", 5000, () -> overlay(menu) == null);

		// Port 80, where the feedback host resolves to this machine.
		FeedbackServer server = new FeedbackServer(80);
		try {
			player.tapCell(0, -1.5f);
			assertEquals("Data Sent!", overlayText(menu));
			assertEquals(-1, player.deblock.getLevel().getBlocks().get(0).getColor());
			assertEquals(1, server.getReceived().size());
			Map<String, String> form = server.getReceived().get(0);
			assertEquals("device-7", form.get("id"));
			assertEquals("0:0:3:42\n0:1:0:0:SKIPPED\n", form.get("content"));
			player.until("overlay gone", 5000, () -> overlay(menu) == null);

			player.tapCell(0, -1.5f);
			// A second send right after a successful one is refused, and the server still holds
			// one form.
			assertEquals("Can only send once per 8 hours", overlayText(menu));
			assertEquals(1, server.getReceived().size());
		} finally {
			// Stopped in finally, so port 80 is freed even when an assertion fails.
			server.stop();
		}
		// Logged by the first send, made while no server was listening.
		assertTrue(player.errors().contains("Connection refused"));
	}

	private static GuiOverlayWindow overlay(SettingsMenu menu) {
		return ReflectionHelpers.getField(menu, "overlayWindow");
	}

	private static String overlayText(SettingsMenu menu) {
		// The message is the text of overlay renders 1 and 2, read by reflection and joined by a
		// space.
		return ReflectionHelpers.getField(overlay(menu).getGuiRenders()[1], "text") + " " + ReflectionHelpers.getField(overlay(menu).getGuiRenders()[2], "text");
	}

}
