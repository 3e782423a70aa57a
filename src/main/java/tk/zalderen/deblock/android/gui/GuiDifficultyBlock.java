/*
 * Level block used as a GUI element that starts fully transparent and fades in: each update adds
 * alphaMod to alpha, capping it at 1, and always returns false. The enabled flag is only stored
 * and returned here.
 */
package tk.zalderen.deblock.android.gui;

import java.util.ArrayList;

import tk.zalderen.deblock.game.Block;
import tk.zalderen.deblock.game.UserBlock;

public class GuiDifficultyBlock extends UserBlock {
	
	private float alphaMod;
	private boolean enabled;
	
	public GuiDifficultyBlock(int x, int y, int color) {
		this(x, y, 1, 1, color);
	}
	
	public GuiDifficultyBlock(int x, int y, int width, int height, int color) {
		this.color = color;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.alpha = 0;
	}

	@Override
	public boolean update(float timeDelta, ArrayList<Block> blocks) {
		alpha = Math.min(alpha+alphaMod, 1);
		return false;
	}
	
	@Override
	public float getAlphaMod() {
		return alphaMod;
	}

	@Override
	public void setAlphaMod(float alphaMod) {
		this.alphaMod = alphaMod;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
