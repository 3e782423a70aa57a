package tk.zalderen.deblock.android.render;

import tk.zalderen.deblock.android.gui.GuiElement;

/**
 * A button's background: the plain button cell of the GUI texture in the given colour.
 */
public class RenderGuiButton extends RenderGuiElement {

	public static final int BUTTON_CELL = 9;

	public RenderGuiButton(GuiElement element, float[] color) {
		super(element, BUTTON_CELL);
		this.color = color;
		if (color.length > 3)
			alpha = color[3];
	}

}
