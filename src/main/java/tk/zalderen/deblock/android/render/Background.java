/*
 * Draws the background in two steps. init looks up the handles of the sp_Background program, which
 * has to be built first under a current GL context. prepare builds the quad from the display size
 * and has to run again after that size changes. render draws the quad as a fan of 4 vertices and
 * passes the display size and the colour of the current level's difficulty.
 */
package tk.zalderen.deblock.android.render;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import tk.zalderen.deblock.android.Deblock;

/**
 * A full-screen quad in the colour of the current level's difficulty, darker toward the edges.
 */
public class Background {

	private final Deblock deblock;
	private FloatBuffer vertexBuffer;
	private int mPositionHandle;
	private int mtrxhandle;
	private int resolutionHandle;
	private int colorHandle;

	public Background(Deblock deblock) {
		this.deblock = deblock;
	}

	public void init() {
		mPositionHandle = GLES20.glGetAttribLocation(ShaderHelper.sp_Background, "vPosition");
		mtrxhandle = GLES20.glGetUniformLocation(ShaderHelper.sp_Background, "uMVPMatrix");
		resolutionHandle = GLES20.glGetUniformLocation(ShaderHelper.sp_Background, "uResolution");
		colorHandle = GLES20.glGetUniformLocation(ShaderHelper.sp_Background, "uColor");
	}

	public void prepare() {
		// The corners in pixels, (0,0), (0,h), (w,h), (w,0), in an order that a triangle fan
		// splits into two triangles covering the screen.
		vertexBuffer = RenderGuiElement.toBuffer(new float[] {
				0, 0, 0, deblock.getDisplayHeight(), deblock.getDisplayWidth(), deblock.getDisplayHeight(), deblock.getDisplayWidth(), 0
		});
	}

	public void render(float[] mvpMatrix) {
		GLES20.glUseProgram(ShaderHelper.sp_Background);
		GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		GLES20.glUniformMatrix4fv(mtrxhandle, 1, false, mvpMatrix, 0);
		GLES20.glUniform2f(resolutionHandle, deblock.getDisplayWidth(), deblock.getDisplayHeight());
		// A current level is needed, since its difficulty gives the colour.
		GLES20.glUniform3fv(colorHandle, 1, deblock.getLevel().getDifficulty().getColor(), 0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
		GLES20.glDisableVertexAttribArray(mPositionHandle);
	}

}
