/*
 * Runs one level screen of the block game: picks the level from saved or given values, turns
 * touches into button presses and block placement, and draws the background, block cells, grid,
 * buttons, text and any overlay each frame. Everything passes through render, which handles input
 * first, then clears per-frame touch state, then draws. Buttons and placement drive the level's
 * phase (placement, play, pause, wait, finished), and the finished phase opens a completion or
 * failure overlay. Progress is kept in settings keys built from the difficulty ordinal and level
 * id, which restart, completion, skipping and level advance all read and write.
 */
package tk.zalderen.deblock.android.activitable;

import android.opengl.GLES20;
import android.opengl.Matrix;

import tk.zalderen.deblock.android.Constans;
import tk.zalderen.deblock.android.Deblock;
import tk.zalderen.deblock.android.TouchPoint;
import tk.zalderen.deblock.android.gui.GuiElement;
import tk.zalderen.deblock.android.gui.GuiIngameSettings;
import tk.zalderen.deblock.android.gui.GuiLevelCompletedOverlay;
import tk.zalderen.deblock.android.gui.GuiLevelFailedOverlay;
import tk.zalderen.deblock.android.gui.GuiOverlayWindow;
import tk.zalderen.deblock.android.render.RenderBlock;
import tk.zalderen.deblock.android.render.RenderGuiElement;
import tk.zalderen.deblock.android.render.RenderString;
import tk.zalderen.deblock.android.render.RenderText;
import tk.zalderen.deblock.game.Block;
import tk.zalderen.deblock.game.Difficulty;
import tk.zalderen.deblock.game.Level;
import tk.zalderen.deblock.game.LevelSelector;
import tk.zalderen.deblock.game.UpdateManager;
import tk.zalderen.deblock.game.UserBlock;

public class Game implements Activitable {
	/**
	 * Scratch 4x4 matrices in the column-major float[16] layout used by android.opengl.Matrix.
	 */
	private float[] mtrxRotation = new float[16];
	private float[] mtrxTempView = new float[16];
	private float[] tempModelMatrix = new float[16];
	
	/**
	 * One renderer per occupied grid cell, not per block; regenerateRenderers fills them in block
	 * order and leaves the rest with a null block.
	 */
	private RenderBlock[] blockRenders;
	private GuiOverlayWindow overlayWindow;
	
	/**
	 * Parallel to guiRenders: guiRenders[j] draws guiElements[j], and render reads both by the
	 * same index.
	 */
	private GuiElement[] guiElements;
	private RenderGuiElement[] guiRenders;
	
	/**
	 * Level to build in init, set by a constructor or setData; the difficulty is kept as an
	 * ordinal into Difficulty.values().
	 */
	private byte tDifficulty;
	private int tLevelId;

	/**
	 * Set once the finished-level overlay has been shown, so it is not spawned again while the
	 * phase stays finished after the overlay closes.
	 */
	private boolean finishedLevel;
	
	// TEMP VARS
	private TouchPoint tempPoint;
	private float tempRenderY;
	private float tempRenderX;
	private long tempTime;
	private Deblock deblock;
	
	/**
	 * Resumes the last saved difficulty and level id, or level 0 of the first difficulty when none
	 * are saved.
	 */
	public Game(Deblock deblock) {
		this(deblock, deblock.getSettings().getInt("lastDifficulty", 0), deblock.getSettings().getInt("lastLevelId", 0));
	}

	public Game(Deblock deblock, int difficulty, int levelToLoad) {
		this.deblock = deblock;
		this.tDifficulty = (byte)difficulty;
		this.tLevelId = levelToLoad;
	}
	
	@Override
	public void init() {
		blockRenders = new RenderBlock[36];
		for(int i=0;i<blockRenders.length;i++)
			blockRenders[i] = new RenderBlock(null);
		
		// Buttons and overlay are only set up while this Game is the current window; render needs
		// guiElements, so it must not run before init has called setupButtons here or reload has.
		deblock.setLevel(new Level(Difficulty.values()[tDifficulty], tLevelId));
		if (deblock.getCurrentWindow() instanceof Game) {
			deblock.getGLRenderer().setBlockScale(deblock.getSettings().getFloat("lastScale", 48.0f)  );
			overlayWindow = null;
			finishedLevel = false;
			setupButtons();
		}
	}
	
	@Override
	public void reload() {
		deblock.getGLRenderer().resetGrid();
		overlayWindow = null;
		finishedLevel = false;
		setupButtons();
	}
	
	@Override
	public void render(float[] mProjMatrix, float[] mVMatrix,
			float[] mVPMatrix) {
		
		// The level has ended: show the matching overlay once
		if (!finishedLevel && deblock.getLevel().getPhase() == Level.FINISHED_PHASE && overlayWindow == null) {
			// Picks the overlay by the level's result.
			if (deblock.getLevel().isVictorious())
				showLevelCompletedOverlay();
			else showLevelFailedOverlay();
			finishedLevel = true;
		}
		// Set when any pointer hits a button or overlay element, so that touch cannot also place
		// or remove a block this frame.
		boolean interacted = false;
		// An element counts as pressed if any active pointer hits it; otherwise it is released
		// with the last pointer looked at, whose toBeDeleted flag decides if the release fires the
		// button's action.
		for (int ii=0;ii<guiElements.length;ii++) {
			boolean contains = false;
			for (int zz=0;zz<deblock.getGLRenderer().getTouchManager().getActivePointers().size();zz++) {
				tempPoint = deblock.getGLRenderer().getTouchManager().getActivePointers().valueAt(zz);
				if (tempPoint != null && guiElements[ii] != null && guiElements[ii].onTouchEvent(tempPoint.x, tempPoint.y)) {
					contains = true;
					interacted = true;
					
					guiElements[ii].setPressState(true, tempPoint);
				}
			}
			if (!contains && guiElements[ii] != null)
				guiElements[ii].setPressState(false, tempPoint);
		}
		if (overlayWindow != null) {
			// Once the overlay asks to be removed it is dropped and its elements get no more
			// touches.
			if (overlayWindow.toBeRemoved())
				overlayWindow = null;
			else {
				for (int ii=0;ii<overlayWindow.getGuiElements().length;ii++) {
					boolean contains = false;
					for (int zz=0;zz<deblock.getGLRenderer().getTouchManager().getActivePointers().size();zz++) {
						tempPoint = deblock.getGLRenderer().getTouchManager().getActivePointers().valueAt(zz);
						if (tempPoint != null && overlayWindow.getGuiElements()[ii] != null && overlayWindow.getGuiElements()[ii].onTouchEvent(tempPoint.x, tempPoint.y)) {
							contains = true;
							interacted = true;
							
							overlayWindow.getGuiElements()[ii].setPressState(true, tempPoint);
						}
					}
					if (!contains && overlayWindow.getGuiElements()[ii] != null)
						overlayWindow.getGuiElements()[ii].setPressState(false, tempPoint);
				}
				overlayWindow.update();
			}
		}
		// Only pointer 0 can place or touch blocks. It must have clicked this frame, hit no button
		// or overlay element, be in the placement phase, and lie strictly inside the grid borders.
		if (!interacted && deblock.getGLRenderer().getTouchManager().getActivePointers().get(0) != null && deblock.getGLRenderer().getTouchManager().getActivePointers().get(0).isClicked() 
				&& deblock.getLevel().getPhase() == Level.PLACEMENT_PHASE
				&& deblock.getGLRenderer().getTouchManager().getActivePointers().get(0).x > deblock.getGLRenderer().getGrid().getBORDER_LEFT() && deblock.getGLRenderer().getTouchManager().getActivePointers().get(0).y > deblock.getGLRenderer().getGrid().getBORDER_TOP()
				&& deblock.getGLRenderer().getTouchManager().getActivePointers().get(0).x < deblock.getGLRenderer().getGrid().getBORDER_RIGHT() && deblock.getGLRenderer().getTouchManager().getActivePointers().get(0).y < deblock.getGLRenderer().getGrid().getBORDER_BOTTOM()) {
				// Converts screen pixels inside the grid to cell units. For example, if
				// BLOCK_SCALE times RENDER_SCALE were 48, a touch 120 pixels right of the left
				// border gives 2.5, which is cell 2 once cast.
				tempRenderX = (deblock.getGLRenderer().getTouchManager().getActivePointers().get(0).x - deblock.getGLRenderer().getGrid().getBORDER_LEFT())/(Constans.BLOCK_SCALE * Constans.RENDER_SCALE);
				tempRenderY = (deblock.getGLRenderer().getTouchManager().getActivePointers().get(0).y - deblock.getGLRenderer().getGrid().getBORDER_TOP())/(Constans.BLOCK_SCALE * Constans.RENDER_SCALE);
				boolean added = false;
				// The first block holding the point wins: a user block handles the touch itself,
				// and a level block just blocks placement there.
				for (int ii=0;ii<deblock.getLevel().getBlocks().size();ii++) {
					if (xyContainsInBlock(deblock.getLevel().getBlocks().get(ii), tempRenderX, tempRenderY)) {
						if (deblock.getLevel().getBlocks().get(ii) instanceof UserBlock) {
							((UserBlock)deblock.getLevel().getBlocks().get(ii)).onTouchEvent(deblock.getGLRenderer().getTouchManager().getActivePointers().get(0).x, deblock.getGLRenderer().getTouchManager().getActivePointers().get(0).y);
							regenerateRenderers();
						}
						added = true;
						break;
					}
				}
				
				// A new 1x1 user block goes at the touched cell only when no block was hit and
				// fewer user blocks exist than the level allows.
				if (!added && countPresentUserBlocks() < deblock.getLevel().getMaxUserBlocks()) {
					deblock.getLevel().getBlocks().add(new UserBlock(deblock.getLevel(), (int)tempRenderX, (int)tempRenderY, 1, 1) {
						@Override
						public void onTouchEvent(float x, float y) {
							// Touching a placed block plays the remove sound and sets its alpha
							// modifier to -1 instead of taking it out of the list here.
							deblock.playBlockRemoveSound();
							setAlphaMod(-1);
						}
					});
					deblock.playBlockPlaceSound();
					regenerateRenderers();
				}
			}
		// Calls fade on every user block; when fade returns true the index steps back so the same
		// position is checked again.
		for (int ii=0;ii<deblock.getLevel().getBlocks().size();ii++)
			if (deblock.getLevel().getBlocks().get(ii) instanceof UserBlock && ((UserBlock)deblock.getLevel().getBlocks().get(ii)).fade())
				ii--;
		
		// Clears each pointer's per-frame click flag and drops pointers marked for deletion,
		// stepping the index back after each removal so the next pointer is not skipped.
		for (int ii=0;ii<deblock.getGLRenderer().getTouchManager().getActivePointers().size();ii++) {
			tempPoint = deblock.getGLRenderer().getTouchManager().getActivePointers().valueAt(ii);
			if (tempPoint != null)
			{
				tempPoint.clickedOnce = false;
				if (tempPoint.toBeDeleted)
					deblock.getGLRenderer().getTouchManager().getActivePointers().removeAt(ii--);
			}
		}
		
		deblock.getGLRenderer().getTouchManager().scaleScene();
		
		// Button textures follow the phase: the play button shows texture 3 while playing and 0
		// otherwise; the reset button shows 2 in placement and 1 otherwise.
		guiRenders[0].setTex((deblock.getLevel().getPhase() == Level.PLAY_PHASE ? 3 : 0));
		guiRenders[1].setTex((deblock.getLevel().getPhase() == Level.PLACEMENT_PHASE ? 2 : 1));

		// The view is rebuilt every frame from a camera at z = 1 looking at the origin with y up,
		// so earlier frames leave nothing behind.
		Matrix.setLookAtM(mVMatrix, 0, 0, 0, 1.0f, 0, 0, 0, 0, 1.0f, 0);
		Matrix.multiplyMM(mVPMatrix, 0, mProjMatrix, 0, mVMatrix, 0);
		GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glClearColor(0,0,0,1.0f);
		deblock.getGLRenderer().getBackground().render(mVPMatrix);
		
		float angle = 0;
		Matrix.setRotateM(mtrxRotation, 0, angle, 0, 0, -1.0f);
		mtrxTempView = mVMatrix.clone();
		Matrix.multiplyMM(mVMatrix, 0, mtrxTempView, 0, mtrxRotation, 0);
		
		Matrix.setLookAtM(mtrxTempView, 0, 0, 0, 1.0f, 0, 0, 0, 0, 1.0f, 0);
		mtrxRotation = mVMatrix.clone();
		Matrix.multiplyMM(mVMatrix, 0, mtrxRotation, 0, mtrxTempView, 0);
		Matrix.multiplyMM(mVPMatrix, 0, mProjMatrix, 0, mVMatrix, 0);
		
		if (deblock.getLevel() != null) {
			try {
				
		for (RenderBlock r : blockRenders) {
			if (r.getBlock() == null)
				continue;
			// Centres the grid horizontally and offsets by the cell's column; the value is negated
			// because the eye, not the model, is moved. With a 1080-pixel display, 6 cells of 100
			// pixels and column 2: margin (1080 - 600) / 2 = 240, plus 200, so the eye sits at x =
			// -440.
			tempRenderX = -((deblock.getDisplayWidth() - deblock.getLevel().getGridSize() * Constans.BLOCK_SCALE * Constans.RENDER_SCALE) / 2 + r.getBlock().getX() * Constans.BLOCK_SCALE * Constans.RENDER_SCALE);
			// Vertical placement uses the bottom edge of the block, y plus height, in the same
			// cell units.
			tempRenderY = (-deblock.getDisplayHeight() - deblock.getLevel().getGridSize() * Constans.BLOCK_SCALE * Constans.RENDER_SCALE)/2 + (r.getBlock().getY() + r.getBlock().getHeight()) * Constans.BLOCK_SCALE * Constans.RENDER_SCALE;
			Matrix.setLookAtM(r.getmModelMatrix(), 0, tempRenderX, tempRenderY, 1, tempRenderX, tempRenderY, 0, 0, 1.0f, 0.0f);
			r.scale(null);
			Matrix.multiplyMM(tempModelMatrix, 0, mVPMatrix, 0, r.getmModelMatrix(), 0);
			r.draw(tempModelMatrix);
		}
		
			} catch (Exception e) {e.printStackTrace();}
		}
		// The grid is drawn after the cells with the same matrix, so its lines lie over the
		// blocks.
		deblock.getGLRenderer().getGrid().drawGrid(mVPMatrix);
		
		// GUI uses a fresh view, unaffected by the matrix changes made for the blocks.
		Matrix.setLookAtM(mVMatrix, 0, 0, 0, 1.0f, 0, 0, 0, 0, 1.0f, 0);
		Matrix.multiplyMM(mVPMatrix, 0, mProjMatrix, 0, mVMatrix, 0);
		
		try {
			for (int j=0;j<guiElements.length;j++)
				if (guiElements[j] != null)
					guiRenders[j].draw(mVPMatrix);
		
			// Level ids start at 0 but are shown starting at 1.
			RenderString.renderString("Level: " + (deblock.getLevel().getId() + 1), 15, 15, 1.0f, mVPMatrix);
			RenderString.renderString(deblock.getLevel().getDifficulty().toString(), 15, 50, 0.85f, mVPMatrix);
			
			tempTime = deblock.getLevel().getUptime();
			// Uptime is formatted as seconds: 3725 gives "1h 2m 5s" and 65 gives "1m 5s"; hours
			// and minutes are left out when zero, seconds are always shown.
			RenderString.renderString("Time: " + (tempTime / 3600 > 0 ? String.valueOf(tempTime / 3600) + "h " : "") + ( tempTime % 3600 / 60 > 0 ? String.valueOf(tempTime % 3600 / 60) + "m " : "") + (tempTime % 60 >= 0 ? String.valueOf(tempTime % 60) + "s" : "")  , 15, 80.2f, 0.7f, mVPMatrix);
			// Reads the same diff_<ordinal>_lev_<id>_attempts key that the reset button
			// increments.
			RenderString.renderString("Attemps: " + String.valueOf(deblock.getSettings().getInt("diff_" + String.valueOf(deblock.getLevel().getDifficulty().ordinal()) + "_lev_" + String.valueOf(deblock.getLevel().getId()) + "_attempts", 0)), 15, 102.6f, 0.7f, mVPMatrix);
			// Shows the level's limit on user blocks, not how many are left.
			RenderString.renderString("Blocks: " + String.valueOf(deblock.getLevel().getMaxUserBlocks()), 15, 125, 0.7f, mVPMatrix);
			
			
			if (overlayWindow != null) {
				for (int q=0;q<overlayWindow.getGuiElements().length;q++)
					if (overlayWindow.getGuiElements()[q] != null)
					{
						// Text elements are placed here from their GUI position; other overlay
						// renders draw with the plain view-projection matrix.
						if (overlayWindow.getGuiRenders()[q] instanceof RenderText) {
							tempRenderX = overlayWindow.getGuiElements()[q].getPosX() * Constans.RENDER_SCALE;
							// GUI positions are measured from the top, so y is flipped: display
							// height minus the element's bottom edge in render-scaled units.
							tempRenderY = (deblock.getDisplayHeight() - (overlayWindow.getGuiElements()[q].getPosY() + overlayWindow.getGuiElements()[q].getHeight()) * Constans.RENDER_SCALE);
							Matrix.setLookAtM(overlayWindow.getGuiRenders()[q].getmModelMatrix(), 0, -tempRenderX, -tempRenderY, 1, -tempRenderX, -tempRenderY, 0, 0, 1.0f, 0.0f);
							overlayWindow.getGuiRenders()[q].scale(overlayWindow.getGuiElements()[q]);
							Matrix.multiplyMM(tempModelMatrix, 0, mVPMatrix, 0, overlayWindow.getGuiRenders()[q].getmModelMatrix(), 0);
							((RenderText) overlayWindow.getGuiRenders()[q]).justDraw(tempModelMatrix);	
						} else overlayWindow.getGuiRenders()[q].draw(mVPMatrix);
					}
			}
		}
		catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * Strict bounds in cell units: a block at x = 2 with width 1 contains x = 2.5 but not 2.0 or
	 * 3.0.
	 */
	private boolean xyContainsInBlock(Block b, float x, float y) {
		return (x > b.getX() && x < b.getX() + b.getWidth()) && (y > b.getY() && y < b.getY() + b.getHeight());
	}
	
	/**
	 * Counts only user blocks, so level blocks do not count toward getMaxUserBlocks.
	 */
	private byte countPresentUserBlocks() {
		byte ret = 0;
		for (Block b : deblock.getLevel().getBlocks())
			if (b instanceof UserBlock)
				ret++;
		
		return ret;
	}
	
	/**
	 * Every renderer is cleared first, then one is given to each cell of each block in list order;
	 * all blocks together must span at most 36 cells, the array size set in init.
	 */
	public void regenerateRenderers() {
		int loadNum = 0;
		for (int i=0;i<blockRenders.length;i++)
			blockRenders[i].setBlock(null, 0, 0);
		
		for (Block b : deblock.getLevel().getBlocks()) {
			for (int i=0;i<b.getWidth() * b.getHeight();i++) {
				// texture piece chosen by the cell's position in a single-row or single-column block
				int texType = 6;
				// A 3x1 block gets pieces 0, 1, 2 (left end, middle, right end); a 1x3 block gets
				// 5, 4, 3 from first to last cell; a 1x1 block, or one wider and taller than one
				// cell, keeps piece 6.
				if (b.getWidth() * b.getHeight() != 1) {
					if (b.getHeight() == 1) {
						if (i == 0)
							texType = 0;
						else if (i == b.getWidth() - 1)
							texType = 2;
						else texType = 1;
					} else if (b.getWidth() == 1) {
						if (i == 0)
							texType = 5;
						else if (i == b.getHeight() - 1)
							texType = 3;
						else texType = 4;
					}
				} else texType = 6;
				// i is passed so the renderer knows which cell of the block it draws.
				blockRenders[loadNum].setBlock(b, texType, i);
				loadNum++;
			}
		}
	}

	private void setupButtons() {
		// Buttons are laid out from the right edge in render-scaled units: three 60-wide top
		// buttons at width minus 215, 145 and 75, leaving 10-unit gaps and a 15 margin, plus a
		// 70-wide button 20 units in from the bottom-right corner.
		guiElements = new GuiElement[4];
		guiRenders = new RenderGuiElement[guiElements.length];
		guiElements[0] = new GuiElement(deblock.getDisplayWidth() / Constans.RENDER_SCALE - 60 - 155, 15, 60, 60) {
			@Override
			public void setPressState(boolean state, TouchPoint touchPoint) {
				// All four buttons ignore touches in the wait phase and keep their pressed state.
				if (deblock.getLevel().getPhase() == Level.WAIT_PHASE)
					return;
				
				// Sounds and actions fire only when the pressed state changes, not on every frame
				// a pointer stays on the button.
				if (state != isPressed())
				{
					if (state && deblock.getLevel() != null) deblock.playMouseClickSound();
					else {
						deblock.playMouseReleaseSound();
						// The action runs only if the releasing pointer has been lifted; sliding
						// off the button releases it without acting.
						if (touchPoint.toBeDeleted) {
							// Play switches to pause; any other phase switches to play.
							if (deblock.getLevel().getPhase() == Level.PLAY_PHASE)
								deblock.getLevel().setPhase(Level.PAUSE_PHASE);
							else {
								// Update preparation runs before entering the play phase; the hold
								// button does the same.
								deblock.prepareUpdateRunnable();
								deblock.getLevel().setPhase(Level.PLAY_PHASE);
							}
						}
					}
				}
				setPressed(state);
			}
		};
		// The last argument is the starting texture; render replaces the textures of buttons 0 and
		// 1 each frame.
		guiRenders[0] = new RenderGuiElement(guiElements[0], 0);
		guiElements[1] = new GuiElement(deblock.getDisplayWidth() / Constans.RENDER_SCALE - 60 - 85, 15, 60, 60) {
			@Override
			public void setPressState(boolean state, TouchPoint touchPoint) {
				if (deblock.getLevel().getPhase() == Level.WAIT_PHASE)
					return;
				
				if (state != isPressed())
				{
					if (state && deblock.getLevel() != null) deblock.playMouseClickSound();						
					else {
						deblock.playMouseReleaseSound();
						if (touchPoint.toBeDeleted) {
							// Cleared so a failure or completion after the restart opens its
							// overlay again.
							finishedLevel = false;
							// In placement the button clears every user block; otherwise it resets
							// the level to placement and may count an attempt.
							if (deblock.getLevel().getPhase() == Level.PLACEMENT_PHASE) //We are preparing
							{
								for (int i=0;i<deblock.getLevel().getBlocks().size();i++)
									if (deblock.getLevel().getBlocks().get(i) instanceof UserBlock)
									{
										// The index steps back after each removal because later
										// blocks shift down one place.
										deblock.getLevel().getBlocks().remove(deblock.getLevel().getBlocks().get(i));
										i--;
									}
								regenerateRenderers();
								
							} else
							{
								deblock.getLevel().resetLevel();
								deblock.getLevel().setPhase(Level.PLACEMENT_PHASE);
								// An attempt counts only if the level has not been cleared before,
								// lastLevel at or below its id, or was skipped. With lastLevel 3,
								// restarting level 3 counts, and level 2 counts only if marked
								// skipped.
								if (deblock.getSettings().getInt("diff_" + String.valueOf(deblock.getLevel().getDifficulty().ordinal()) + "_lastLevel", 0) <= deblock.getLevel().getId() || deblock.getSettings().getBoolean("diff_" + String.valueOf(deblock.getLevel().getDifficulty().ordinal()) + "_lev_" + String.valueOf(deblock.getLevel().getId()) + "_skipped", false) )
									deblock.getSettings().setInt("diff_" + String.valueOf(deblock.getLevel().getDifficulty().ordinal()) + "_lev_" + String.valueOf(deblock.getLevel().getId()) + "_attempts", deblock.getSettings().getInt("diff_" + String.valueOf(deblock.getLevel().getDifficulty().ordinal()) + "_lev_" + String.valueOf(deblock.getLevel().getId()) + "_attempts", 0) + 1);
							}
						}
					}
				}
				setPressed(state);
			}
		};
		guiRenders[1] = new RenderGuiElement(guiElements[1], 2);
		
		guiElements[2] = new GuiElement(deblock.getDisplayWidth() / Constans.RENDER_SCALE - 60 - 15, 15, 60, 60) {
			@Override
			public void setPressState(boolean state, TouchPoint touchPoint) {
				if (deblock.getLevel().getPhase() == Level.WAIT_PHASE)
					return;
				
				if (state != isPressed())
				{
					if (state) deblock.playMouseClickSound();						
					else
					{
						deblock.playMouseReleaseSound();
						if (touchPoint.toBeDeleted)
							showIngameSettings();
					}
				}
				setPressed(state);
			}
		};
		guiRenders[2] = new RenderGuiElement(guiElements[2], 4);
		
		guiElements[3] = new GuiElement(deblock.getDisplayWidth() / Constans.RENDER_SCALE - 70 - 20, deblock.getDisplayHeight() / Constans.RENDER_SCALE - 70 - 20, 70, 70) {
			// Remembers whether this hold started the play phase, so release knows whether to
			// pause again.
			private boolean playedByClick;
			
			@Override
			public void setPressState(boolean state, TouchPoint touchPoint) {
				if (deblock.getLevel().getPhase() == Level.WAIT_PHASE)
					return;
				
				if (state != isPressed())
				{
					if (state) {
						// Holding plays at 7x speed. On release the speed returns to 1. The phase
						// returns to pause only if the press began in placement or pause, so a
						// level that was already running keeps running.
						playedByClick = deblock.getLevel().getPhase() == Level.PLACEMENT_PHASE || deblock.getLevel().getPhase() == Level.PAUSE_PHASE;
						deblock.prepareUpdateRunnable();
						// SPEED_FACTOR is a static field, so the speed-up applies to all updates
						// until release sets it back to 1.
						UpdateManager.SPEED_FACTOR = 7.0f;
						deblock.getLevel().setPhase(Level.PLAY_PHASE);
						deblock.playMouseClickSound();
					} else
					{
						deblock.playMouseReleaseSound();
						UpdateManager.SPEED_FACTOR = 1;
						if (playedByClick) {
							deblock.getLevel().setPhase(Level.PAUSE_PHASE);
							playedByClick = false;
						}
					}
					
				}
				setPressed(state);
			}
		};
		guiRenders[3] = new RenderGuiElement(guiElements[3], 19);
	}
	
	public void showLevelFailedOverlay() {
		spawnGuiOverlayWindow(new GuiLevelFailedOverlay(deblock, this));
	}
	
	public void showLevelCompletedOverlay()
	{
		// The resume point moves on only when this difficulty has a next level; after its last
		// level the saved point stays.
		if (deblock.getLevel().getId()+1 < LevelSelector.getLevelsNumber(deblock.getLevel().getDifficulty())) {
			deblock.getSettings().setInt("lastDifficulty", deblock.getLevel().getDifficulty().ordinal());
			deblock.getSettings().setInt("lastLevelId", deblock.getLevel().getId()+1);
		}
		// Completion clears the skipped mark, so later restarts of this level no longer count
		// attempts.
		deblock.getSettings().setBoolean("diff_" + String.valueOf(deblock.getLevel().getDifficulty().ordinal()) + "_lev_" + String.valueOf(deblock.getLevel().getId()) + "_skipped", false);
		// lastLevel only grows: replaying level 1 when it is already 5 keeps 5.
		deblock.getSettings().setInt("diff_" + String.valueOf(deblock.getLevel().getDifficulty().ordinal()) + "_lastLevel", Math.max(deblock.getLevel().getId() + 1, deblock.getSettings().getInt("diff_" + String.valueOf(deblock.getLevel().getDifficulty().ordinal()) + "_lastLevel", 0)));
		spawnGuiOverlayWindow(new GuiLevelCompletedOverlay(deblock, this));
		
		// Clearing level index LEVELS_TO_UNLOCK - 1 or later marks the next difficulty as
		// unlocked.
		if (deblock.getLevel().getId() >= Constans.LEVELS_TO_UNLOCK - 1)
			deblock.getSettings().setBoolean("diff_" + String.valueOf(deblock.getLevel().getDifficulty().ordinal() + 1) + "_unlocked", true);
	}

	public void showIngameSettings() {
		spawnGuiOverlayWindow(new GuiIngameSettings(deblock, this));
	}

	private void spawnGuiOverlayWindow(GuiOverlayWindow overlayScreen) {
		// Replaces any open overlay; render shows it and feeds it touches until it asks to be
		// removed.
		overlayWindow = overlayScreen;
	}

	public void nextLevel() {
		// Reset so the finished-level overlay can show for the next level. At the last level of the
		// last difficulty, no new level is set.
		finishedLevel = false;
		if (deblock.getLevel().getId() + 1 < LevelSelector.getLevelsNumber(deblock.getLevel().getDifficulty()))
			deblock.setLevel(new Level(deblock.getLevel().getDifficulty(), deblock.getLevel().getId() + 1));
		else if (deblock.getLevel().getDifficulty().ordinal() + 1 < Difficulty.values().length) {
			deblock.setLevel(new Level(Difficulty.values()[deblock.getLevel().getDifficulty().ordinal() + 1], Math.min(deblock.getSettings().getInt("diff_" + String.valueOf(deblock.getLevel().getDifficulty().ordinal() + 1) + "_lastLevel", 0), LevelSelector.getLevelsNumber(Difficulty.values()[deblock.getLevel().getDifficulty().ordinal() + 1]) - 1)));
		}
	}
	
	public void skipLevel()
	{
		// The skipped mark makes restarts of this level count attempts and is cleared once the
		// level is completed.
		deblock.getSettings().setBoolean("diff_" + String.valueOf(deblock.getLevel().getDifficulty().ordinal()) + "_lev_" +String.valueOf(deblock.getLevel().getId()) + "_skipped", true);
		nextLevel();
	}

	public GuiOverlayWindow getGuiOverlayWindow() {
		return overlayWindow;
	}

	public void setOverlayWindow(GuiOverlayWindow overlayWindow) {
		this.overlayWindow = overlayWindow;
	}

	/**
	 * Only stored here; the new level is built on the next init.
	 */
	public void setData(int lastDifficulty, int lastLevelId) {
		tDifficulty = (byte) lastDifficulty;
		tLevelId = lastLevelId;
	}
	
	public void setData() {
		// Reads the resume point that showLevelCompletedOverlay saves, defaulting to level 0 of
		// the first difficulty.
		setData(deblock.getSettings().getInt("lastDifficulty", 0), deblock.getSettings().getInt("lastLevelId", 0));
	}
	
}
