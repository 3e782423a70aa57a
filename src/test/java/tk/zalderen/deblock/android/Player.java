package tk.zalderen.deblock.android;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import tk.zalderen.deblock.android.activitable.Activitable;
import tk.zalderen.deblock.android.activitable.Game;
import tk.zalderen.deblock.android.activitable.SelectDifficultyMenu;
import tk.zalderen.deblock.android.activitable.SelectLevelMenu;
import tk.zalderen.deblock.android.gui.GuiElement;
import tk.zalderen.deblock.android.render.GLRenderer;
import tk.zalderen.deblock.android.render.GLSurface;
import tk.zalderen.deblock.game.Level;

/**
 * Plays the game as a person would: MainActivity under Robolectric, frames drawn by calling the
 * renderer (its GL thread never runs here) and touches sent to the GLSurface.
 */
public class Player {

	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	public final GLSurface surface;
	public final GLRenderer renderer;
	public final Deblock deblock;

	private static final PrintStream err = System.err;

	// What the game prints to System.err, where its catch blocks report exceptions.
	private final ByteArrayOutputStream errors = new ByteArrayOutputStream();

	public Player() {
		this(1280, 720);
	}

	/**
	 * Starts the game on a screen of the given size in pixels.
	 */
	public Player(int width, int height) {
		System.setErr(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				err.write(b);
				errors.write(b);
			}
		}, true));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		surface = activity.getGLSurface();
		renderer = surface.renderer;
		deblock = activity.getDeblock();
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, width, height);
	}

	public String errors() {
		return errors.toString();
	}

	/**
	 * Draws frames about 60 a second for the given time.
	 */
	public void frames(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			renderer.onDrawFrame(null);
			sleep(15);
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * Draws frames until the condition holds, failing after the time given.
	 */
	public void until(String what, long millis, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + millis;
		try {
			while (!condition.call()) {
				assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
				renderer.onDrawFrame(null);
				sleep(15);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * A short tap at pixel x, y, with the frames that see the finger down and lifted.
	 */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(50);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(50);
	}

	/**
	 * Taps the middle of a grid cell area, in cells from the grid's top left border.
	 */
	public void tapCell(float cellX, float cellY) {
		float cell = Constans.BLOCK_SCALE * Constans.RENDER_SCALE;
		tap(renderer.getGrid().getBORDER_LEFT() + cellX * cell, renderer.getGrid().getBORDER_TOP() + cellY * cell);
	}

	public void tap(GuiElement element) {
		tap((element.getPosX() + element.getWidth() / 2) * Constans.RENDER_SCALE, (element.getPosY() + element.getHeight() / 2) * Constans.RENDER_SCALE);
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		surface.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Taps a main menu button, in cells, and waits for the window it opens.
	 */
	public Activitable open(float cellX, float cellY, final Class<?> window) {
		tapCell(cellX, cellY);
		until(window.getSimpleName(), 3000, () -> window.isInstance(deblock.getCurrentWindow()));
		return deblock.getCurrentWindow();
	}

	public void openDifficulties() {
		frames(1200);
		// Play moves down a row when Continue is shown.
		open(0, deblock.getSettings().getInt("lastDifficulty", -1) == -1 ? -1.5f : -0.5f, SelectDifficultyMenu.class);
		frames(1000);
	}

	public SelectLevelMenu openBasic() {
		openDifficulties();
		tapCell(-2.75f, -1.5f);
		assertTrue(deblock.getCurrentWindow() instanceof SelectLevelMenu);
		frames(1600);
		return (SelectLevelMenu) deblock.getCurrentWindow();
	}

	/**
	 * Taps a level on the level screen and waits until it is set up.
	 */
	public Game openLevel(float cellX, float cellY) {
		tapCell(cellX, cellY);
		assertTrue(deblock.getCurrentWindow() instanceof Game);
		until("level set up", 3000, () -> deblock.getLevel().getPhase() == Level.PLACEMENT_PHASE);
		return (Game) deblock.getCurrentWindow();
	}

}
