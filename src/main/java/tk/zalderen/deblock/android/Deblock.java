/*
 * Holds the state the screens share: settings, sounds and music, the renderer, the current window,
 * the current level and the one Game. init starts a daemon thread that polls the volatile
 * executable field, calls run on it on each pass until it reports finished, then runs its
 * post-execute runnable once. setLevel installs an AutosetupRunnable that ends in the placement
 * phase; prepareUpdateRunnable installs an UpdateManager that ends in the finished phase and
 * stores the level's uptime. Both use getLevelKey, so a level's time saved on finishing is read
 * back the next time it is set. Menus are built fresh by each getter, while Game is created once
 * and reused.
 */
package tk.zalderen.deblock.android;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.Random;
import java.util.Timer;
import java.util.concurrent.locks.ReentrantLock;

import tk.zalderen.deblock.android.activitable.AboutMenu;
import tk.zalderen.deblock.android.activitable.Activitable;
import tk.zalderen.deblock.android.activitable.BuyPremiumMenu;
import tk.zalderen.deblock.android.activitable.Game;
import tk.zalderen.deblock.android.activitable.MainMenu;
import tk.zalderen.deblock.android.activitable.SelectDifficultyMenu;
import tk.zalderen.deblock.android.activitable.SelectLevelMenu;
import tk.zalderen.deblock.android.activitable.SettingsMenu;
import tk.zalderen.deblock.android.render.GLRenderer;
import tk.zalderen.deblock.game.AutosetupRunnable;
import tk.zalderen.deblock.game.Difficulty;
import tk.zalderen.deblock.game.Executable;
import tk.zalderen.deblock.game.Level;
import tk.zalderen.deblock.game.UpdateManager;

/**
 * Joins the screens: the current window and level, the renderer, settings, sounds and the update
 * thread that runs the current Executable.
 */
public class Deblock {

	private final Context context;
	private final Settings settings;
	private final ActivityManager activityManager = new ActivityManager();
	/**
	 * A daemon timer, so its thread does not keep the process alive.
	 */
	private final Timer timer = new Timer(true);
	private final Random rand = new Random();
	private final ReentrantLock renderLock = new ReentrantLock();

	private float displayWidth;
	private float displayHeight;

	private Level level;
	private Activitable currentWindow;
	private Game game;
	private GLRenderer glRenderer;

	/**
	 * Volatile, so the update thread sees an executable set from another thread; the thread copies
	 * it into a local each pass, so a swap halfway through a pass cannot mix two executables.
	 */
	private volatile Executable executable;
	private Thread updateThread;

	private final SoundPool soundPool;
	private final int mouseClickSound, mouseReleaseSound, blockPlaceSound, blockRemoveSound;
	private final MediaPlayer music;

	// Answered by billing at each start, never stored.
	private boolean fullVersion;

	public Deblock(Context context) {
		this.context = context;
		settings = new Settings(context);

		// At most 4 sounds play together; each load returns the sound ID that playSound later
		// passes to SoundPool.play.
		soundPool = new SoundPool.Builder().setMaxStreams(4).build();
		mouseClickSound = soundPool.load(context, R.raw.mouse_click, 1);
		mouseReleaseSound = soundPool.load(context, R.raw.mouse_release, 1);
		blockPlaceSound = soundPool.load(context, R.raw.block_place, 1);
		blockRemoveSound = soundPool.load(context, R.raw.block_remove, 1);

		// MediaPlayer.create returns null when it fails, which is why every music method checks
		// for null first.
		music = MediaPlayer.create(context, R.raw.music);
		if (music != null)
			music.setLooping(true);
	}

	/**
	 * Called from onSurfaceCreated; starts the update thread once.
	 */
	public void init() {
		// A second call, for example when the surface is created again, keeps the running thread
		// instead of starting another.
		if (updateThread != null)
			return;
		updateThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// With no executable, or a finished one, the thread sleeps 5 ms per pass instead
				// of spinning; an interrupt during that sleep ends the thread.
				while (true) {
					Executable e = executable;
					if (e != null && !e.isFinished()) {
						e.run();
						// Checked right after the pass that finishes, so the callback runs once;
						// on later passes isFinished sends the loop to the sleep branch.
						if (e.isFinished() && e.getOnPostExecuteRunnable() != null)
							e.getOnPostExecuteRunnable().run();
					} else {
						try {
							Thread.sleep(5);
						} catch (InterruptedException ex) {
							return;
						}
					}
				}
			}
		}, "Deblock update");
		// Daemon, so the endless loop does not keep the process running.
		updateThread.setDaemon(true);
		updateThread.start();
	}

	public float getDisplayWidth() {
		return displayWidth;
	}

	public void setDisplayWidth(float displayWidth) {
		this.displayWidth = displayWidth;
	}

	public float getDisplayHeight() {
		return displayHeight;
	}

	public void setDisplayHeight(float displayHeight) {
		this.displayHeight = displayHeight;
	}

	public Level getLevel() {
		return level;
	}

	/**
	 * A level with data is set up: its saved time restored, its blocks built and sent out of the
	 * grid, then it waits for placement. A level past the free ones opens the buy screen instead
	 * unless the full version is owned.
	 */
	public void setLevel(final Level level) {
		// With FREE_LEVELS at 20, ids 0 to 19 are free and id 20, the 21st level, opens the buy
		// screen; this.level is then left unchanged.
		if (level.getId() >= Constans.FREE_LEVELS && !fullVersion) {
			setCurrentWindow(getBuyPremiumMenu());
			return;
		}
		this.level = level;
		// A level with a negative id becomes current but is not rebuilt, and the executable keeps
		// whatever it held before.
		if (level.getId() >= 0) {
			// For example "diff_0_lev_3_time"; a level never finished starts at 0.
			level.setUptime(settings.getLong(getLevelKey(level) + "_time", 0));
			level.recreateLevel();
			// Runs after recreateLevel, so the Game's renderers are built from the new blocks.
			getGame().regenerateRenderers();
			executable = new AutosetupRunnable(level, new Runnable() {
				@Override
				public void run() {
					level.setPhase(Level.PLACEMENT_PHASE);
				}
			});
		}
	}

	/**
	 * Runs the current level until its blocks stop, then finishes it and keeps its time.
	 */
	public void prepareUpdateRunnable() {
		// Copied into a final local, so the callback finishes and saves this level even if another
		// level is set before the update ends.
		final Level level = this.level;
		executable = new UpdateManager(level, new Runnable() {
			@Override
			public void run() {
				level.setPhase(Level.FINISHED_PHASE);
				settings.setLong(getLevelKey(level) + "_time", level.getUptime());
			}
		});
	}

	private String getLevelKey(Level level) {
		// Difficulty ordinal 1 and id 5 give "diff_1_lev_5"; because the ordinal is used,
		// reordering the Difficulty constants would point saved keys at other difficulties.
		return "diff_" + String.valueOf(level.getDifficulty().ordinal()) + "_lev_" + String.valueOf(level.getId());
	}

	public Activitable getCurrentWindow() {
		return currentWindow;
	}

	public void setCurrentWindow(Activitable currentWindow) {
		this.currentWindow = currentWindow;
		// init runs on every switch, so a window is set up again each time it becomes current.
		currentWindow.init();
	}

	public MainMenu getMainMenu() {
		return new MainMenu(this);
	}

	public SelectDifficultyMenu getSelectDifficultyMenu() {
		return new SelectDifficultyMenu(this);
	}

	public SelectLevelMenu getSelectLevelMenu(Difficulty difficulty) {
		SelectLevelMenu menu = new SelectLevelMenu(this);
		menu.setDifficulty(difficulty);
		return menu;
	}

	public SettingsMenu getSettingsMenu() {
		return new SettingsMenu(this);
	}

	public AboutMenu getAboutMenu() {
		return new AboutMenu(this);
	}

	public BuyPremiumMenu getBuyPremiumMenu() {
		return new BuyPremiumMenu(this);
	}

	public Game getGame() {
		// Created on first use; setLevel reaches this through regenerateRenderers.
		if (game == null)
			game = new Game(this);
		return game;
	}

	public GLRenderer getGLRenderer() {
		return glRenderer;
	}

	public void setGLRenderer(GLRenderer glRenderer) {
		this.glRenderer = glRenderer;
	}

	public Settings getSettings() {
		return settings;
	}

	public Timer getTimer() {
		return timer;
	}

	public Random getRand() {
		return rand;
	}

	public ReentrantLock getRenderLock() {
		return renderLock;
	}

	/**
	 * ReentrantLock.isLocked is true when any thread holds the lock, not only the caller.
	 */
	public boolean isRenderLockOn() {
		return renderLock.isLocked();
	}

	public ActivityManager getActivityManager() {
		return activityManager;
	}

	public String getDeviceID() {
		return android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	}

	public void setFullVersion(boolean fullVersion) {
		this.fullVersion = fullVersion;
	}

	public void playMouseClickSound() {
		playSound(mouseClickSound);
	}

	public void playMouseReleaseSound() {
		playSound(mouseReleaseSound);
	}

	public void playBlockPlaceSound() {
		playSound(blockPlaceSound);
	}

	public void playBlockRemoveSound() {
		playSound(blockRemoveSound);
	}

	private void playSound(int sound) {
		// Sounds play when "soundsOn" was never stored.
		if (settings.getBoolean("soundsOn", true))
			soundPool.play(sound, 1f, 1f, 0, 0, 1f);
	}

	/**
	 * Music plays from the start when turned on and stops when turned off.
	 */
	public void setMusicState(boolean musicOn) {
		if (music == null)
			return;
		if (musicOn) {
			music.start();
		} else {
			music.pause();
			// Seeking back to 0 after the pause makes the next start play from the beginning.
			music.seekTo(0);
		}
	}

	public void pauseMusic() {
		if (music != null && music.isPlaying())
			music.pause();
	}

	public void resumeMusic() {
		// Unlike pauseMusic, this checks "musicOn" (true when never stored), so music switched off
		// stays silent after a resume.
		if (music != null && settings.getBoolean("musicOn", true))
			music.start();
	}

}
