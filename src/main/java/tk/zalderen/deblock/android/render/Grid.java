/*
 * Builds and draws the playfield lines. The constructor centres a square of gridSize × BLOCK_SCALE
 * × RENDER_SCALE pixels on the display and keeps its four borders. init turns these into a square
 * outline and full-screen grid lines held in direct native-order float buffers. drawGrid then
 * draws both with the grid shader. init must follow the constructor once sp_Grid is linked, and
 * drawGrid needs init done.
 */
package tk.zalderen.deblock.android.render;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import tk.zalderen.deblock.android.Constans;
import tk.zalderen.deblock.android.Deblock;

public class Grid {

	private FloatBuffer boxFloatBuffer;
	private FloatBuffer gridFloatBuffer;
	private ByteBuffer boxByteBuffer;
	private ByteBuffer gridByteBuffer;
	private int mPositionHandle;
	private int mtrxhandle;

	private int BORDER_TOP;
	private int BORDER_RIGHT;
	private int BORDER_BOTTOM;
	private int BORDER_LEFT;

	private Deblock deblock;

	private float boxVertexes[];
	private float gridVertexes[];

	public Grid(Deblock deblock) {
		this.deblock = deblock;

		// The cast applies before the integer halving; with a 1280x720 display and a 480-pixel
		// square, TOP is 120, BOTTOM 600, LEFT 400 and RIGHT 880.
		BORDER_TOP = (int) (this.deblock.getDisplayHeight() - ((this.deblock.getLevel().getGridSize() * Constans.BLOCK_SCALE) * Constans.RENDER_SCALE)) / 2;
		BORDER_RIGHT = (int) (this.deblock.getDisplayWidth() + ((this.deblock.getLevel().getGridSize() * Constans.BLOCK_SCALE) * Constans.RENDER_SCALE)) / 2;
		BORDER_BOTTOM = (int) (this.deblock.getDisplayHeight() + ((this.deblock.getLevel().getGridSize() * Constans.BLOCK_SCALE) * Constans.RENDER_SCALE)) / 2;
		BORDER_LEFT = (int) (this.deblock.getDisplayWidth() - ((this.deblock.getLevel().getGridSize() * Constans.BLOCK_SCALE) * Constans.RENDER_SCALE)) / 2;
	}

	public void init() {
		// x1,y1, x1,y2, x2,y2, x2,y1
		boxVertexes = new float[]{
				BORDER_LEFT,BORDER_TOP, BORDER_LEFT,BORDER_BOTTOM, BORDER_RIGHT,BORDER_BOTTOM, BORDER_RIGHT,BORDER_TOP
		};

		// Float.SIZE / Byte.SIZE gives 4 bytes per float, in a direct native-order buffer that GL
		// can read.
		boxByteBuffer = ByteBuffer.allocateDirect(boxVertexes.length * Float.SIZE / Byte.SIZE);
		boxByteBuffer.order(ByteOrder.nativeOrder());

		boxFloatBuffer = boxByteBuffer.asFloatBuffer();
		boxFloatBuffer.put(boxVertexes);
		((Buffer) boxFloatBuffer).position(0);

		// Four floats per line (two x,y points) times columns times rows, plus 8; with 60-pixel
		// cells on 1280x720 that is 24 columns and 14 rows, so 4 * 24 * 14 + 8 = 1352 floats.
		gridVertexes = new float[4 * ((int) Math.ceil(deblock.getDisplayWidth() / (Constans.BLOCK_SCALE * Constans.RENDER_SCALE) + 2.0f) * (int) Math.ceil(deblock.getDisplayHeight() / (Constans.BLOCK_SCALE * Constans.RENDER_SCALE) + 2.0f)) + 8];

		int count = 0;
		for (int i=0; i<(int) Math.ceil(deblock.getDisplayWidth() / (Constans.BLOCK_SCALE * Constans.RENDER_SCALE) + 2.0f); i++) {
			// Vertical lines sit on the square's column edges, starting floor(LEFT / cell) + 2
			// cells left of BORDER_LEFT; with LEFT 400 and cell 60 the first x is 400 + (0 - 2 -
			// 6) * 60 = -80.
			gridVertexes[4 * i] = gridVertexes[4 * i + 2] = BORDER_LEFT + (i - 2 - ((int) Math.floor(BORDER_LEFT / (Constans.BLOCK_SCALE * Constans.RENDER_SCALE)))) * (Constans.BLOCK_SCALE * Constans.RENDER_SCALE);
			gridVertexes[4 * i + 1] = 0;
			gridVertexes[4 * i + 3] = deblock.getDisplayHeight() + (2 * Constans.BLOCK_SCALE) * Constans.RENDER_SCALE;
			count++;
		}
		// horizontal lines start one slot after the vertical ones
		count++;

		try {
			for (int j=0; j<(int) Math.ceil(deblock.getDisplayHeight() / (Constans.BLOCK_SCALE * Constans.RENDER_SCALE) + 2.0f); j++) {
				// Horizontal lines run from two cells left of the screen to its right edge,
				// aligned to BORDER_TOP the same way; with TOP 120 and cell 60 the first y is 120
				// + (0 - 2 - 2) * 60 = -120.
				gridVertexes[4 * (count + j)] = (-2 * Constans.BLOCK_SCALE) * Constans.RENDER_SCALE;
				gridVertexes[4 * (count + j) + 2] = deblock.getDisplayWidth();
				gridVertexes[4 * (count + j) + 1] = gridVertexes[4 * (count + j) + 3] = BORDER_TOP + (j - 2 - ((int) Math.floor(BORDER_TOP / (Constans.BLOCK_SCALE * Constans.RENDER_SCALE)))) * (Constans.BLOCK_SCALE * Constans.RENDER_SCALE);
			}
		} catch (Exception e) {
			// An index past the array is printed, and the buffer is built from whatever was
			// written.
			e.printStackTrace();
		}
		gridByteBuffer = ByteBuffer.allocateDirect(gridVertexes.length * Float.SIZE / Byte.SIZE);
		gridByteBuffer.order(ByteOrder.nativeOrder());

		gridFloatBuffer = gridByteBuffer.asFloatBuffer();
		gridFloatBuffer.put(gridVertexes);
		((Buffer) gridFloatBuffer).position(0);

		mPositionHandle = GLES20.glGetAttribLocation(ShaderHelper.sp_Grid, "vPosition");
		mtrxhandle = GLES20.glGetUniformLocation(ShaderHelper.sp_Grid, "uMVPMatrix");
	}

	public void drawGrid(float[] MPV) {
		GLES20.glUseProgram(ShaderHelper.sp_Grid);

		// The outline is drawn only for a positive grid size, as a 4-pixel loop through the four
		// corners; the grid follows as 1-pixel line pairs.
		if (deblock.getLevel().getGridSize() > 0) {
			GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, boxFloatBuffer);
			GLES20.glEnableVertexAttribArray(mPositionHandle);
			GLES20.glUniformMatrix4fv(mtrxhandle, 1, false, MPV, 0);
			GLES20.glLineWidth(4.0f);
			GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, boxVertexes.length / 2);
		}
		GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, gridFloatBuffer);
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		GLES20.glUniformMatrix4fv(mtrxhandle, 1, false, MPV, 0);
		GLES20.glLineWidth(1.0f);
		GLES20.glDrawArrays(GLES20.GL_LINES, 0, gridVertexes.length / 2);
	}

	public int getBORDER_TOP() {
		return BORDER_TOP;
	}

	public int getBORDER_RIGHT() {
		return BORDER_RIGHT;
	}

	public int getBORDER_BOTTOM() {
		return BORDER_BOTTOM;
	}

	public int getBORDER_LEFT() {
		return BORDER_LEFT;
	}
}
