package tk.zalderen.deblock.android.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import tk.zalderen.deblock.android.Constans;

/**
 * Draws text from a texture of the printable ASCII characters (texture unit 2), painted with the
 * device's default font. One glyph cell is 32 px, which is 32 render units at scale 1.
 */
public class RenderString {

	public static final int TEXT_TEXTURE_UNIT = 2;
	private static final int CELL = 32;
	private static final int ATLAS_WIDTH = 512;
	private static final int ATLAS_HEIGHT = 256;

	public static float displayHeight;

	private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static {
		paint.setTypeface(Typeface.DEFAULT);
		paint.setTextSize(26f);
		paint.setColor(Color.WHITE);
	}

	private static final float[] modelMatrix = new float[16];
	private static final float[] tempMatrix = new float[16];

	/**
	 * Builds the GUI and text programs and the glyph texture; needs the GL context.
	 */
	public static void init() {
		ShaderHelper.sp_Gui = RenderGuiElement.createProgram(ShaderHelper.vs_Gui, ShaderHelper.fs_Gui);
		ShaderHelper.sp_Text = RenderGuiElement.createProgram(ShaderHelper.vs_Text, ShaderHelper.fs_Text);

		Bitmap atlas = Bitmap.createBitmap(ATLAS_WIDTH, ATLAS_HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(atlas);
		for (char c = ' '; c <= '~'; c++)
			canvas.drawText(String.valueOf(c), getCellX(c), getCellY(c) + CELL - paint.descent(), paint);

		int[] texture = new int[1];
		GLES20.glGenTextures(1, texture, 0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + TEXT_TEXTURE_UNIT);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, atlas, 0);
		atlas.recycle();
	}

	/**
	 * x and y in render units from the top left of the screen, y the top of the text.
	 */
	public static void renderString(String text, float x, float y, float scale, float[] mvpMatrix) {
		Matrix.setIdentityM(modelMatrix, 0);
		Matrix.translateM(modelMatrix, 0, x * Constans.RENDER_SCALE, displayHeight - (y + CELL * scale) * Constans.RENDER_SCALE, 0f);
		Matrix.scaleM(modelMatrix, 0, Constans.RENDER_SCALE, Constans.RENDER_SCALE, 1f);
		Matrix.multiplyMM(tempMatrix, 0, mvpMatrix, 0, modelMatrix, 0);
		drawText(text, scale, new float[] {1f, 1f, 1f}, 1f, tempMatrix);
	}

	/**
	 * Width in render units at scale 1.
	 */
	public static float getWidth(String text) {
		float width = 0;
		for (int i = 0; i < text.length(); i++)
			width += paint.measureText(text, i, i + 1);
		return width;
	}

	/**
	 * Draws the text in render units from the origin, the origin at its lower left.
	 */
	static void drawText(String text, float scale, float[] color, float alpha, float[] mvpMatrix) {
		float[] rects = new float[text.length() * 4];
		float[] uvRects = new float[text.length() * 4];
		float pen = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i) >= ' ' && text.charAt(i) <= '~' ? text.charAt(i) : '?';
			float advance = paint.measureText(text, i, i + 1);
			System.arraycopy(new float[] {pen * scale, 0, advance * scale, CELL * scale}, 0, rects, i * 4, 4);
			System.arraycopy(new float[] {getCellX(c) / (float) ATLAS_WIDTH, getCellY(c) / (float) ATLAS_HEIGHT, advance / ATLAS_WIDTH, CELL / (float) ATLAS_HEIGHT}, 0, uvRects, i * 4, 4);
			pen += advance;
		}
		RenderGuiElement.drawQuads(ShaderHelper.sp_Text, TEXT_TEXTURE_UNIT, rects, uvRects, color, alpha, mvpMatrix);
	}

	private static int getCellX(char c) {
		return (c - ' ') % (ATLAS_WIDTH / CELL) * CELL;
	}

	private static int getCellY(char c) {
		return (c - ' ') / (ATLAS_WIDTH / CELL) * CELL;
	}

}
