/*
 * Checks that the music and sound settings switch music and click sounds off and on, survive pause
 * and resume, and persist into a new Player after the first is destroyed. Music state is read from
 * deblock's private music MediaPlayer, and played sounds are read from the shadow of its private
 * soundPool.
 */
package tk.zalderen.deblock.android.activitable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import tk.zalderen.deblock.android.Player;
import tk.zalderen.deblock.android.R;

@RunWith(RobolectricTestRunner.class)
public class SoundsTest {

	@Before
	public void registerMusic() {
		// Registers a 5000 ms duration for the music resource's URI with ShadowMediaPlayer before
		// each test, so the game's MediaPlayer can be prepared and played.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://tk.zalderen.deblock.android/" + R.raw.music), new ShadowMediaPlayer.MediaInfo(5000, 0));
	}

	@Test
	public void musicAndSoundsTurnOffAndOnAndOutliveARestart() {
		Player player = new Player();
		assertTrue(music(player).isPlaying());
		player.controller.pause();
		assertFalse(music(player).isPlaying());
		player.controller.resume();
		assertTrue(music(player).isPlaying());

		SettingsMenu settings = openSettings(player);
		// On the settings screen, music toggles at (0, -0.5) and sounds at (0, 0.5).
		player.tapCell(0, -0.5f);
		assertEquals("Music: OFF", settings.getTempButtonList().get(1).text);
		assertFalse(music(player).isPlaying());
		player.tapCell(0, 0.5f);
		assertEquals("Sounds: OFF", settings.getTempButtonList().get(2).text);
		ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(player.deblock, "soundPool"));
		// clearPlayed drops earlier records; the tap that turns sounds on is pressed while they
		// are still off, so it plays no click.
		sounds.clearPlayed();
		player.tapCell(0, 0.5f);
		assertFalse(sounds.wasResourcePlayed(R.raw.mouse_click));
		assertEquals("Sounds: ON", settings.getTempButtonList().get(2).text);
		// Sounds are turned off again before the restart, so the new Player must start with both
		// off.
		player.tapCell(0, 0.5f);

		// After destroy, a new Player reads the saved settings: music stays silent and both labels
		// read OFF.
		player.controller.pause().stop().destroy();
		player = new Player();
		assertFalse(music(player).isPlaying());
		settings = openSettings(player);
		assertEquals("Music: OFF", settings.getTempButtonList().get(1).text);
		assertEquals("Sounds: OFF", settings.getTempButtonList().get(2).text);
		player.tapCell(0, -0.5f);
		assertTrue(music(player).isPlaying());
		player.tapCell(0, 0.5f);
		assertEquals("Sounds: ON", settings.getTempButtonList().get(2).text);
		sounds = shadowOf((SoundPool) ReflectionHelpers.getField(player.deblock, "soundPool"));
		sounds.clearPlayed();
		player.tapCell(0, -0.5f);
		// With sounds on, one tap plays the click on finger down and the release sound on lift.
		assertTrue(sounds.wasResourcePlayed(R.raw.mouse_click));
		assertTrue(sounds.wasResourcePlayed(R.raw.mouse_release));
	}

	private static MediaPlayer music(Player player) {
		return ReflectionHelpers.getField(player.deblock, "music");
	}

	private static SettingsMenu openSettings(Player player) {
		player.frames(1200);
		SettingsMenu settings = (SettingsMenu) player.open(0, -0.5f, SettingsMenu.class);
		player.frames(1200);
		return settings;
	}

}
