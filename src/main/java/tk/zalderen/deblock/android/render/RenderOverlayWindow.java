package tk.zalderen.deblock.android.render;

import tk.zalderen.deblock.android.gui.GuiOverlayWindow;

/**
 * The panel behind an overlay; it is drawn where the window is, so it follows the slide.
 */
public class RenderOverlayWindow extends RenderGuiElement {

	public static final int PANEL_CELL = 8;

	public RenderOverlayWindow(GuiOverlayWindow window) {
		super(window, PANEL_CELL);
	}

}
