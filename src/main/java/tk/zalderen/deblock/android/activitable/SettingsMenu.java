/*
 * Builds a three-button settings menu and handles its clicks: id 0 uploads per-level play
 * statistics, id 1 toggles music and id 2 toggles sounds. The toggles and the last upload time are
 * kept in deblock's settings, and button labels are rebuilt from the stored values after each
 * change. Uploads are rate-limited by comparing the current time in seconds with the stored
 * lastFeedbackTime, and every outcome is reported through a GuiCompletionDataStatusOverlay.
 */
package tk.zalderen.deblock.android.activitable;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import tk.zalderen.deblock.android.Deblock;
import tk.zalderen.deblock.android.gui.GuiCompletionDataStatusOverlay;
import tk.zalderen.deblock.game.Difficulty;

public class SettingsMenu extends MenuActivitable {

	public SettingsMenu(Deblock deblock) {
		super(deblock);
		addButton(new MenuButton(0, -2, -2, 4, 1, "Send dev data", 2));       // FEEDBACK
		addButton(new MenuButton(1, -2, -1, 4, 1, "Music: " + (deblock.getSettings().getBoolean("musicOn", true) ? "ON" : "OFF"), 4));  // MUSIC
		addButton(new MenuButton(2, -2, 0, 4, 1, "Sounds: " + (deblock.getSettings().getBoolean("soundsOn", true) ? "ON" : "OFF"), 1)); // SOUNDS
	}
	
	@Override
	public void init() {
		super.init();
		// feedback can only be sent once every 21600 seconds
		if (System.currentTimeMillis()/1000 < deblock.getSettings().getLong("lastFeedbackTime", 0)+21600L) {
			// While the cooldown runs, block 0 of the level is set to white, the same colour
			// sendRatingData sets after a successful upload.
			deblock.getLevel().getBlocks().get(0).setColor(0xFFFFFFFF);
		}
	}
	
	@Override
	public void onClick(byte id) {
		switch (id) {
		case 0: // FEEDBACK
			// Uploads only once the cooldown has passed and no overlay is open; otherwise, even
			// when only an open overlay is in the way, the -1 status overlay is shown.
			if (System.currentTimeMillis()/1000 >= deblock.getSettings().getLong("lastFeedbackTime", 0)+21600L && overlayWindow == null) 
				sendRatingData();
			else
				showCompletionDataStatusOverlay(-1);
			break;
		case 1: // MUSIC
			setMusicState(!deblock.getSettings().getBoolean("musicOn", true));
			break;
		case 2: // SOUNDS
			setSoundsState(!deblock.getSettings().getBoolean("soundsOn", true));
			break;
		}
	}
	
	private void setMusicState(boolean musicOn) {
		deblock.getSettings().setBoolean("musicOn", musicOn);
		deblock.setMusicState(musicOn);
		// The label is rebuilt from the stored setting rather than the argument, so it shows what
		// settings hold.
		tempButtonList.get(1).text = "Music: " + (deblock.getSettings().getBoolean("musicOn", true) ? "ON" : "OFF");
	}
	
	private void setSoundsState(boolean soundsOn) {
		// Unlike music, sounds are only stored here; no deblock call applies the change.
		deblock.getSettings().setBoolean("soundsOn", soundsOn);
		tempButtonList.get(2).text = "Sounds: " + (deblock.getSettings().getBoolean("soundsOn", true) ? "ON" : "OFF");
	}
	
	private void sendRatingData() {
		String content = "";
		// Emits one line for each level below the difficulty's stored lastLevel, as
		// d:i:attempts:time with :SKIPPED appended when flagged; difficulty 1, level 3, 5 attempts
		// and time 1200 give 1:3:5:1200.
		for (int d = 0; d < Difficulty.values().length; d++)
		for (int i = 0; i < deblock.getSettings().getInt("diff_" + String.valueOf(d) + "_lastLevel", 0); i++) {
			content += String.valueOf(d) + ":" + String.valueOf(i) + ":" + String.valueOf(deblock.getSettings().getInt("diff_" + String.valueOf(d) + "_lev_" + String.valueOf(i) + "_attempts", 0));
			content += ":"
					+ String.valueOf(deblock.getSettings().getLong("diff_" + String.valueOf(d) + "_lev_" + String.valueOf(i) + "_time", 0))
					+ (deblock.getSettings().getBoolean("diff_" + String.valueOf(d) + "_lev_" + String.valueOf(i) + "_skipped", false) ? ":SKIPPED" : "") + "\n";
		}
		// HTTP request
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("http://www.feedback-host.example/deblock/send_feedback.php");
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("id", deblock.getDeviceID()));
			nameValuePairs.add(new BasicNameValuePair("content", content));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			httpclient.execute(httppost);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure shows the error overlay and returns before the timestamp is stored, so
			// the cooldown does not start.
			showCompletionDataStatusOverlay(0);
			return;
		}
		deblock.getLevel().getBlocks().get(0).setColor(0xFFFFFFFF);
		deblock.getSettings().setLong("lastFeedbackTime", System.currentTimeMillis()/1000);
		showCompletionDataStatusOverlay(1);
	}
	
	public void showCompletionDataStatusOverlay(int sent) {
		spawnGuiOverlayWindow(new GuiCompletionDataStatusOverlay(deblock, sent));
	}
	
}
