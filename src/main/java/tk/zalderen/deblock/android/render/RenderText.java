package tk.zalderen.deblock.android.render;

/**
 * A line of text, 32 render units high at scale 1. justDraw draws it with the model matrix that
 * the caller set, standing on the origin.
 */
public class RenderText extends RenderGuiElement {

	private final String text;
	private final float textScale;

	public RenderText(String text, float scale, float[] color) {
		super(null, 0);
		this.text = text;
		this.textScale = scale;
		this.color = color;
		if (color.length > 3)
			alpha = color[3];
	}

	public float getWidth() {
		return getWidth(text, textScale);
	}

	/**
	 * Width in render units.
	 */
	public static float getWidth(String text, float scale) {
		return RenderString.getWidth(text) * scale;
	}

	public void justDraw(float[] mvpMatrix) {
		RenderString.drawText(text, textScale, color, alpha, mvpMatrix);
	}

}
