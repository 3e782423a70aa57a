/*
 * Wraps the private SharedPreferences file "deblock" with typed getters and setters. A getter
 * returns defValue when the key was never stored, and each setter opens its own editor and calls
 * apply, so the new value can be read at once while the disk write happens in the background.
 */
package tk.zalderen.deblock.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Progress and choices of the player, written to the app's SharedPreferences at once.
 */
public class Settings {

	private final SharedPreferences preferences;

	public Settings(Context context) {
		preferences = context.getSharedPreferences("deblock", Context.MODE_PRIVATE);
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		preferences.edit().putInt(key, value).apply();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	public float getFloat(String key, float defValue) {
		return preferences.getFloat(key, defValue);
	}

	public void setFloat(String key, float value) {
		preferences.edit().putFloat(key, value).apply();
	}

	public long getLong(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}

	public void setLong(String key, long value) {
		preferences.edit().putLong(key, value).apply();
	}

}
