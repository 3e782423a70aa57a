/*
 * Creates one Deblock and a GLSurface that draws it, full screen and without a title bar. The
 * activity is registered in the ActivityManager only between onResume and onPause, and the surface
 * and music pause and resume with it. Billing setup, and later a purchase, report to
 * Deblock.setFullVersion. Back leaves the app from the main menu; on any other window it asks the
 * renderer to switch to a new main menu.
 */
package tk.zalderen.deblock.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import tk.zalderen.deblock.android.activitable.MainMenu;
import tk.zalderen.deblock.android.render.GLSurface;
import tk.zalderen.deblock.android.util.IabHelper;
import tk.zalderen.deblock.android.util.IabResult;

/**
 * Starts the game full screen on a GLSurface and asks billing whether the full version is owned.
 */
public class MainActivity extends Activity {

	private static final String FULL_VERSION_SKU = "full_version";

	private Deblock deblock;
	private GLSurface glSurface;
	private IabHelper iabHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);

		deblock = new Deblock(this);
		// Texture i is bound to unit i: blocks to 0, which RenderBlock samples, the GUI to 1.
		glSurface = new GLSurface(this, deblock, getResources(), new int[] {R.drawable.blocks, R.drawable.gui});
		setContentView(glSurface);

		iabHelper = new IabHelper(this);
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				// If setup fails, the flag keeps its default false, so levels past the free ones
				// lead to the buy screen.
				if (result.isSuccess())
					deblock.setFullVersion(iabHelper.isOwned(FULL_VERSION_SKU));
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared before the surface pauses, so code asking for the activity gets null while it is
		// in the background.
		deblock.getActivityManager().setCurrentActivity(null);
		glSurface.onPause();
		deblock.pauseMusic();
	}

	@Override
	protected void onResume() {
		super.onResume();
		deblock.getActivityManager().setCurrentActivity(this);
		glSurface.onResume();
		deblock.resumeMusic();
	}

	/**
	 * Nothing more is started from the game until it is resumed again.
	 */
	@Override
	public void startActivity(Intent intent) {
		deblock.getActivityManager().setCurrentActivity(null);
		super.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		if (deblock.getCurrentWindow() instanceof MainMenu) {
			super.onBackPressed();
			return;
		}
		// The switch is handed to the renderer through setThreadSafeRunnable instead of being made
		// here on the UI thread.
		glSurface.renderer.setThreadSafeRunnable(new Runnable() {
			@Override
			public void run() {
				deblock.setCurrentWindow(deblock.getMainMenu());
			}
		});
	}

	public void buyFullVersion() {
		iabHelper.launchPurchaseFlow(this, FULL_VERSION_SKU, new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result) {
				// A failed or cancelled purchase leaves the flag as it was.
				if (result.isSuccess())
					deblock.setFullVersion(true);
			}
		});
	}

	public Deblock getDeblock() {
		return deblock;
	}

	public GLSurface getGLSurface() {
		return glSurface;
	}

}
