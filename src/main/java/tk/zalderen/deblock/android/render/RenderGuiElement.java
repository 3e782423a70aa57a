/*
 * Each element draws by building one pixel rectangle and one texture rectangle and passing them to
 * the static drawQuads, which RenderString also uses to draw text glyphs. drawQuads builds new
 * vertex, texture-coordinate, colour and index arrays on every call, copies them into direct
 * buffers and draws them with one glDrawElements. toBuffer and createProgram are helpers that
 * other renderers in the package call.
 */
package tk.zalderen.deblock.android.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import tk.zalderen.deblock.android.Constans;
import tk.zalderen.deblock.android.gui.GuiElement;

/**
 * Draws its element's rectangle with one 64 px cell of the GUI texture (texture unit 1), cells
 * counted from the top left, 8 to a row. A pressed element is drawn darker.
 */
public class RenderGuiElement implements Renderable {

	public static final int GUI_TEXTURE_UNIT = 1;

	protected GuiElement element;
	protected int tex;
	protected float alpha = 1f;
	protected float[] color = new float[] {1f, 1f, 1f};
	protected float[] mModelMatrix = new float[16];

	public RenderGuiElement(GuiElement element, int tex) {
		this.element = element;
		this.tex = tex;
		Matrix.setIdentityM(mModelMatrix, 0);
	}

	public void setTex(int tex) {
		this.tex = tex;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	@Override
	public void draw(float[] mvpMatrix) {
		// Render units from the top left to pixels from the bottom left.
		float shade = element.isPressed() ? 0.6f : 1f;
		// With RENDER_SCALE 2 and displayHeight 800, an element at posY 10 with height 20 gets y =
		// 800 - 30 * 2 = 740 for its lower edge. Cell tex 9 is column 9 % 8 = 1 and row 9 / 8 = 1,
		// so u = v = 0.127. Each cell is 0.125 of the texture, made 0.002 smaller on each side
		// (0.125 - 2 * 0.002 = 0.121), so the area drawn stays inside the cell.
		drawQuads(ShaderHelper.sp_Gui, GUI_TEXTURE_UNIT,
				new float[] {element.getPosX() * Constans.RENDER_SCALE, RenderString.displayHeight - (element.getPosY() + element.getHeight()) * Constans.RENDER_SCALE, element.getWidth() * Constans.RENDER_SCALE, element.getHeight() * Constans.RENDER_SCALE},
				new float[] {(tex % 8) * 0.125f + 0.002f, (tex / 8) * 0.125f + 0.002f, 0.121f, 0.121f},
				new float[] {color[0] * shade, color[1] * shade, color[2] * shade}, alpha, mvpMatrix);
	}

	/**
	 * Scales the model matrix from render units to pixels, whatever is passed.
	 */
	@Override
	public void scale(Object scale) {
		Matrix.scaleM(mModelMatrix, 0, Constans.RENDER_SCALE, Constans.RENDER_SCALE, 1f);
	}

	@Override
	public float[] getmModelMatrix() {
		return mModelMatrix;
	}

	@Override
	public Renderable copy() {
		// The copy has the same element and cell, with the default white colour, alpha 1 and an
		// identity model matrix.
		return new RenderGuiElement(element, tex);
	}

	/**
	 * Draws textured quads: rects holds x, y, width and height of each quad, y upward, and uvRects
	 * the u, v, width and height of its part of the texture, v downward.
	 */
	protected static void drawQuads(int program, int textureUnit, float[] rects, float[] uvRects, float[] color, float alpha, float[] mvpMatrix) {
		// Each quad has 4 vertices: 12 position floats (x, y, z), 8 texture floats, 12 colour
		// floats (rgb at each vertex) and 6 indices for its two triangles; values left over when
		// rects.length is not a multiple of 4 are ignored.
		int quads = rects.length / 4;
		float[] vertices = new float[quads * 12];
		float[] uvs = new float[quads * 8];
		float[] colors = new float[quads * 12];
		short[] indices = new short[quads * 6];
		for (int i = 0; i < quads; i++) {
			float x = rects[i * 4], y = rects[i * 4 + 1], w = rects[i * 4 + 2], h = rects[i * 4 + 3];
			float u = uvRects[i * 4], v = uvRects[i * 4 + 1], uw = uvRects[i * 4 + 2], vh = uvRects[i * 4 + 3];
			// The vertices go top left, bottom left, bottom right, top right with y upward; since
			// v runs downward, the top vertices take v and the bottom ones v + vh.
			System.arraycopy(new float[] {x, y + h, 0, x, y, 0, x + w, y, 0, x + w, y + h, 0}, 0, vertices, i * 12, 12);
			System.arraycopy(new float[] {u, v, u, v + vh, u + uw, v + vh, u + uw, v}, 0, uvs, i * 8, 8);
			for (int j = 0; j < 12; j++)
				colors[i * 12 + j] = color[j % 3];
			// Triangles (0,1,2) and (0,2,3), offset by 4 per quad; the indices are shorts, so quad
			// 8191 is the last whose indices stay within 32767.
			System.arraycopy(new short[] {(short) (i * 4), (short) (i * 4 + 1), (short) (i * 4 + 2), (short) (i * 4), (short) (i * 4 + 2), (short) (i * 4 + 3)}, 0, indices, i * 6, 6);
		}

		GLES20.glUseProgram(program);
		// Locations are looked up by name on each call, so every program passed in must declare
		// vPosition, a_texCoord, a_Color, uMVPMatrix, s_texture and alpha.
		int positionHandle = GLES20.glGetAttribLocation(program, "vPosition");
		GLES20.glEnableVertexAttribArray(positionHandle);
		GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, toBuffer(vertices));
		int texCoordHandle = GLES20.glGetAttribLocation(program, "a_texCoord");
		GLES20.glEnableVertexAttribArray(texCoordHandle);
		GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, toBuffer(uvs));
		int colorHandle = GLES20.glGetAttribLocation(program, "a_Color");
		GLES20.glEnableVertexAttribArray(colorHandle);
		GLES20.glVertexAttribPointer(colorHandle, 3, GLES20.GL_FLOAT, false, 0, toBuffer(colors));

		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvpMatrix, 0);
		// The sampler takes the texture unit number, so the texture must already be bound on that
		// unit.
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "s_texture"), textureUnit);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "alpha"), alpha);

		// 2 bytes per short, in native order, as GL expects client-side index data.
		ByteBuffer dlb = ByteBuffer.allocateDirect(indices.length * 2);
		dlb.order(ByteOrder.nativeOrder());
		ShortBuffer drawListBuffer = dlb.asShortBuffer();
		// position is reset after put so GL reads the indices from the start.
		drawListBuffer.put(indices);
		((Buffer) drawListBuffer).position(0);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);

		// Disabled after the draw so that later draws with other programs do not read these
		// arrays.
		GLES20.glDisableVertexAttribArray(positionHandle);
		GLES20.glDisableVertexAttribArray(texCoordHandle);
		GLES20.glDisableVertexAttribArray(colorHandle);
	}

	protected static FloatBuffer toBuffer(float[] values) {
		// 4 bytes per float, in a direct buffer and native byte order, which GL needs for
		// client-side vertex arrays.
		ByteBuffer bb = ByteBuffer.allocateDirect(values.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer buffer = bb.asFloatBuffer();
		buffer.put(values);
		((Buffer) buffer).position(0);
		return buffer;
	}

	/**
	 * Creates and links a program from the two shaders.
	 */
	protected static int createProgram(String vertexShaderCode, String fragmentShaderCode) {
		// Compiles both shaders through ShaderHelper.loadShader and links them; a GL context has
		// to be current.
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, ShaderHelper.loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode));
		GLES20.glAttachShader(program, ShaderHelper.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode));
		GLES20.glLinkProgram(program);
		return program;
	}

}
