/*
 * Base for overlay windows: a GuiElement whose size is rounded down to whole PIECE_SCALE units,
 * with a removal flag and a do-nothing update and null arrays for subclasses to override.
 */
package tk.zalderen.deblock.android.gui;

import tk.zalderen.deblock.android.render.RenderGuiElement;

public class GuiOverlayWindow extends GuiElement {

	public static float PIECE_SCALE = 60;
	
	private boolean toBeRemoved;
	
	public GuiOverlayWindow(float x, float y, float width, float height) {
		// A width of 150 becomes (int) 2.5 = 2 pieces, so 120.
		super(x, y, (int) (width/PIECE_SCALE)*PIECE_SCALE, (int) (height/PIECE_SCALE)*PIECE_SCALE);
	}
	
	public void update() {
		
	}
	
	public GuiElement[] getGuiElements() {
		return null;
	}
	
	public RenderGuiElement[] getGuiRenders() {
		return null;
	}
	
	public void remove() {
		toBeRemoved = true;
	}
	
	public boolean toBeRemoved() {
		return toBeRemoved;
	}

}
