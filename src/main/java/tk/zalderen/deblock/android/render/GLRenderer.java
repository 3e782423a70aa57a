/*
 * Drives the game's OpenGL ES 2.0 drawing on the GL thread. onSurfaceCreated enables blending,
 * links the background and grid shader programs, uploads the textures and initialises the game.
 * onSurfaceChanged then sizes the viewport, builds an orthographic pixel projection, derives
 * RENDER_SCALE and rebuilds the background and grid. Each onDrawFrame counts level uptime per
 * second of real time, runs at most one task queued through setThreadSafeRunnable, and then
 * renders the current window. onPause and onResume move the level into the wait phase and out of
 * it, which also halts the uptime count.
 */
package tk.zalderen.deblock.android.render;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import tk.zalderen.deblock.android.Constans;
import tk.zalderen.deblock.android.Deblock;
import tk.zalderen.deblock.android.TouchManager;
import tk.zalderen.deblock.game.Level;

public class GLRenderer implements GLSurfaceView.Renderer {

	private final Resources resources;
	private final int[] textures;
	private final Deblock deblock;

	private long lastTime = 0;
	/**
	 * realTimeElapsed_ms is measured at the end of a frame and added at the start of the next one,
	 * so tempTime gathers frame times toward the one-second uptime step.
	 */
	private long currTimePick_ns;
	private float realTimeElapsed_ms;
	private float tempTime = -1;

	private Background background;
	private Grid grid;

	private TouchManager touchManager;

	private final float[] mtrxProjection = new float[16];
	private final float[] mtrxView = new float[16];
	private final float[] mtrxProjectionAndView = new float[16];

	private final AtomicReference<Runnable> threadSafeRunnable = new AtomicReference<Runnable>();

	/**
	 * Level phase saved by onPause and read back by onResume.
	 */
	private byte prevPhase;

	public GLRenderer(Deblock deblock, Resources resources, int[] textures) {
		this.deblock = deblock;
		this.deblock.setGLRenderer(this);

		this.resources = resources;
		this.textures = textures;

		touchManager = new TouchManager(this.deblock);
	}

	/**
	 * The wait phase stops the uptime count in onDrawFrame. The phase in effect before pausing is
	 * kept so onResume can restore it.
	 */
	public void onPause() {
		if (deblock.getLevel() != null) {
			prevPhase = deblock.getLevel().getPhase();
			deblock.getLevel().setPhase(Level.WAIT_PHASE);
		}
	}

	/**
	 * Only the placement phase comes back as it was; any other saved phase resumes as pause.
	 */
	public void onResume() {
		if (deblock.getLevel() != null) {
			deblock.getLevel().setPhase(
					(prevPhase == Level.PLACEMENT_PHASE) ? Level.PLACEMENT_PHASE : Level.PAUSE_PHASE);
		}
	}

	public void onDrawFrame(GL10 unused) {
		try {
			if (deblock.getLevel() != null && deblock.getLevel().getPhase() != Level.WAIT_PHASE) {
				tempTime += realTimeElapsed_ms;
				// Reaching 1000 ms counts one second and resets to 0, dropping any excess, so 1016
				// ms of gathered time gives one tick and a fresh start.
				if (tempTime >= 1000) {
					// Uptime counts only if the stored last level for this difficulty is at most
					// this level's id, or this level is marked skipped; with difficulty ordinal 1
					// and id 5 the keys are "diff_1_lastLevel" (default 0) and
					// "diff_1_lev_5_skipped" (default false).
					if (deblock.getLevel() != null && (deblock.getSettings().getInt("diff_" + String.valueOf(deblock.getLevel().getDifficulty().ordinal()) + "_lastLevel", 0) <= deblock.getLevel().getId() || deblock.getSettings().getBoolean("diff_" + String.valueOf(deblock.getLevel().getDifficulty().ordinal()) + "_lev_" + String.valueOf(deblock.getLevel().getId()) + "_skipped", false)))
						deblock.getLevel().incrementUptime();
					tempTime = 0;
				}
			}

			Runnable runnable = threadSafeRunnable.getAndSet(null);
			if (runnable != null) {
				// Taken and cleared at once, then run on the GL thread before rendering, so it runs
				// only once and one set meanwhile waits for the next frame.
				runnable.run();
			}

			// While the render lock is on the frame draws nothing, but the timing below still
			// runs.
			if (!deblock.isRenderLockOn())
				deblock.getCurrentWindow().render(mtrxProjection, mtrxView, mtrxProjectionAndView);
		} catch (Exception e) {
			e.printStackTrace();
		}

		currTimePick_ns = System.nanoTime();

		// Nanoseconds to milliseconds; 16,666,667 ns gives about 16.67 ms.
		realTimeElapsed_ms = (float)(currTimePick_ns - lastTime) / 1000 / 1000;

		lastTime = currTimePick_ns;
	}

	/**
	 * The order matters: setupScaling reads the display size stored first, and the Grid built next
	 * reads RENDER_SCALE.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		deblock.setDisplayWidth(width);
		deblock.setDisplayHeight(height);
		RenderString.displayHeight = height;
		GLES20.glViewport(0, 0, (int) deblock.getDisplayWidth(), (int) deblock.getDisplayHeight());

		for(int i=0; i<16; i++) {
			mtrxProjection[i] = 0.0f;
			mtrxView[i] = 0.0f;
			mtrxProjectionAndView[i] = 0.0f;
		}

		// Maps x 0..width and y 0..height, near 0 and far 50, so vertices are given in pixels with
		// y = 0 at the bottom of the viewport.
		Matrix.orthoM(mtrxProjection, 0, 0f, deblock.getDisplayWidth(), 0.0f, deblock.getDisplayHeight(), 0, 50);

		setupScaling();

		// On the first size change no window is set yet, so the main menu becomes current.
		if (deblock.getCurrentWindow() == null)
			deblock.setCurrentWindow(deblock.getMainMenu());

		background = new Background(deblock);
		grid = new Grid(deblock);
		background.init();
		grid.init();
		background.prepare();

		// The current window reloads so it rebuilds against the new size and scale.
		deblock.getCurrentWindow().reload();

		System.gc();
	}

	/**
	 * Runs whenever GLSurfaceView creates a new EGL context, which drops earlier GL objects, so
	 * the programs and textures are built again here each time.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glEnable( GLES20.GL_BLEND );
		// Source colour is added unscaled, which suits colours already premultiplied by alpha.
		GLES20.glBlendFunc( GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA );

		//setup Shader Program Background
		ShaderHelper.sp_Background = GLES20.glCreateProgram();
		GLES20.glAttachShader(ShaderHelper.sp_Background, ShaderHelper.loadShader(GLES20.GL_VERTEX_SHADER, ShaderHelper.vs_Background));
		GLES20.glAttachShader(ShaderHelper.sp_Background, ShaderHelper.loadShader(GLES20.GL_FRAGMENT_SHADER, ShaderHelper.fs_Background));
		GLES20.glLinkProgram(ShaderHelper.sp_Background);

		//setup Shader Program Grid
		ShaderHelper.sp_Grid = GLES20.glCreateProgram();
		GLES20.glAttachShader(ShaderHelper.sp_Grid, ShaderHelper.loadShader(GLES20.GL_VERTEX_SHADER, ShaderHelper.vs_Grid));
		GLES20.glAttachShader(ShaderHelper.sp_Grid, ShaderHelper.loadShader(GLES20.GL_FRAGMENT_SHADER, ShaderHelper.fs_Grid));
		GLES20.glLinkProgram(ShaderHelper.sp_Grid);

		setupTextures();

		deblock.init();
		RenderString.init();

		// On the first creation no window exists yet; onSurfaceChanged sets it and reloads it.
		if (deblock.getCurrentWindow() != null)
			deblock.getCurrentWindow().reload();

		System.gc();
	}

	/**
	 * Resource i is uploaded to texture unit GL_TEXTURE0 + i and left bound there, so the number
	 * of entries is limited by the device's texture units.
	 */
	public void setupTextures() {
		int[] texturenames = new int[textures.length];
		GLES20.glGenTextures(textures.length, texturenames, 0);

		for (int i=0; i<textures.length; i++) {
			Bitmap tempBitmap = BitmapFactory.decodeResource(resources, textures[i]);

			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturenames[i]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, tempBitmap, 0);

			// The bitmap can be recycled because texImage2D has already copied its pixels into GL.
			tempBitmap.recycle();
		}
	}

	public void setupScaling() {
		// Scale is the smaller ratio of the display to a 1280x720 reference, turned for portrait,
		// times 1.5; for 1280x800 that is min(1.0, 1.11) * 1.5 = 1.5, and for 1080x1920 it is
		// min(1.5, 1.5) * 1.5 = 2.25.
		Constans.RENDER_SCALE = ((deblock.getDisplayWidth() > deblock.getDisplayHeight()) ? Math.min(deblock.getDisplayWidth() / 1280, deblock.getDisplayHeight() / 720) : Math.min(deblock.getDisplayWidth() / 720, deblock.getDisplayHeight() / 1280)) * 1.5f;
	}

	public TouchManager getTouchManager() {
		return touchManager;
	}

	public Background getBackground() {
		return background;
	}

	public Grid getGrid() {
		return grid;
	}

	/**
	 * The grid is rebuilt only when the scale actually changes, since its vertices depend on
	 * BLOCK_SCALE.
	 */
	public void setBlockScale(float scale) {
		if (Constans.BLOCK_SCALE != scale) {
			Constans.BLOCK_SCALE = scale;
			resetGrid();
		}
	}

	/**
	 * Grid.init looks up shader locations, so this needs the GL thread's context.
	 */
	public void resetGrid() {
		grid = new Grid(deblock);
		grid.init();
	}

	/**
	 * A later set before the next frame replaces an earlier task that has not run yet.
	 */
	public void setThreadSafeRunnable(Runnable threadSafeRunnable) {
		this.threadSafeRunnable.set(threadSafeRunnable);
	}
}
