/*
 * Lays out one selectable block per game difficulty on the grid, each with a name label and a
 * progress or status label, and opens the level menu for a difficulty when its block is tapped.
 * init makes a fresh Level and a pool of block renderers, then loadBlocks schedules one timer task
 * per difficulty, 40 ms apart; render fires each task once it is due, and the task adds the block
 * and its labels, then rebuilds the renderer pool. Each frame, render resolves touches, advances
 * the blocks, fires due tasks, fades labels with their blocks and draws the scene. GUI slot j
 * holds difficulty j's name label and slot length-1-j its status label.
 */
package tk.zalderen.deblock.android.activitable;

import android.opengl.GLES20;
import android.opengl.Matrix;

import tk.zalderen.deblock.android.CancellableTimerTask;
import tk.zalderen.deblock.android.Constans;
import tk.zalderen.deblock.android.Deblock;
import tk.zalderen.deblock.android.TouchPoint;
import tk.zalderen.deblock.android.gui.GuiDifficultyBlock;
import tk.zalderen.deblock.android.gui.GuiElement;
import tk.zalderen.deblock.android.render.RenderBlock;
import tk.zalderen.deblock.android.render.RenderGuiElement;
import tk.zalderen.deblock.android.render.RenderString;
import tk.zalderen.deblock.android.render.RenderText;
import tk.zalderen.deblock.game.Block;
import tk.zalderen.deblock.game.Difficulty;
import tk.zalderen.deblock.game.Level;
import tk.zalderen.deblock.game.LevelSelector;
import tk.zalderen.deblock.game.UserBlock;

public class SelectDifficultyMenu implements Activitable
{
	/**
	 * Pool of renderers, one per grid cell a block covers; regenerateRenderers hands them out in
	 * order, so the level's blocks together may cover at most 36 cells.
	 */
	protected RenderBlock[] blockRenders;
	/**
	 * Scratch matrices reused every frame; render replaces mtrxRotation and mtrxTempView with
	 * clones.
	 */
	protected float[] mtrxRotation = new float[16];
	protected float[] mtrxTempView = new float[16];
	protected float[] tempModelMatrix = new float[16];
	
	private Deblock deblock;

	/**
	 * Scratch coordinates, in grid units for hit tests and in pixels for drawing.
	 */
	private float tempRenderX, tempRenderY;
	private TouchPoint tempPoint;

	/**
	 * Indexed by difficulty ordinal; an entry stays null until that slot's timer task has run.
	 */
	private GuiDifficultyBlock[] levelBlocks;
	/**
	 * One pending task per slot; render runs each one when due and then nulls it.
	 */
	private CancellableTimerTask[] timerTasks;
	protected GuiElement[] guiElements;
	protected RenderGuiElement[] guiRenders;
	
	/**
	 * Subtracted from the difficulty count to bound how many tasks loadBlocks creates.
	 */
	private int startingRange = 0;
	
	public SelectDifficultyMenu(Deblock deblock)
	{
		this.deblock = deblock;
	}

	@Override
	public void init()
	{
		deblock.setLevel(new Level());
		// 6 * 6 = 36 renderers, the pool size that regenerateRenderers fills.
		blockRenders = new RenderBlock[6 * 6];
		for(int i = 0; i < blockRenders.length; i++) blockRenders[i] = new RenderBlock(null);
		deblock.getGLRenderer().setBlockScale(MenuActivitable.DEFAULT_BLOCK_SCALE);
		// Must follow setLevel, because loadBlocks clears the new level's block list.
		reload();
	}
	
	@Override
	public void reload()
	{
		loadBlocks();
		// Right after loadBlocks the block list is empty, so this only clears every renderer.
		regenerateRenderers();
	}

	@Override
	public void render(float[] mtrxProjection, float[] mtrxView, float[] mtrxProjectionAndView)
	{
		// These arrays come from init and loadBlocks; until then there is nothing to hit-test or
		// draw.
		if(guiElements == null || guiRenders == null || blockRenders == null) return;
		boolean guiPressed;
		{
			boolean pressed = false;
			guiPressed = false;
			// Each GUI element is tested against every active pointer. guiPressed only ever
			// becomes true, and once any element is hit the block handling below is skipped. An
			// element with no hit is released with whatever pointer was examined last, which may
			// be null.
			for (int j = 0; j < guiElements.length; j++)
			{
				pressed = false;
				for (int i = 0; i < deblock.getGLRenderer().getTouchManager().getActivePointers().size(); i++)
				{
					tempPoint = deblock.getGLRenderer().getTouchManager().getActivePointers().valueAt(i);
					if (tempPoint != null && guiElements[j] != null && guiElements[j].onTouchEvent(tempPoint.x, tempPoint.y))
					{
						pressed = true;
						guiPressed = pressed;
						guiElements[j].setPressState(true, tempPoint);
					}
				}
				if (!pressed && guiElements[j] != null) guiElements[j].setPressState(false, tempPoint);
			}
		}

		if (!guiPressed)
		{
			// Block touches use only the pointer stored under key 0.
			if (deblock.getGLRenderer().getTouchManager().getActivePointers().get(0) != null)
			{
				// Converts pixels to grid units: subtract the grid border, then divide by the
				// pixel size of one cell. Example: border 32, cell 64 px, x = 160 gives 2.0.
				tempRenderX = (deblock.getGLRenderer().getTouchManager().getActivePointers().get(0).x - deblock.getGLRenderer().getGrid().getBORDER_LEFT()) / (Constans.BLOCK_SCALE * Constans.RENDER_SCALE);
				tempRenderY = (deblock.getGLRenderer().getTouchManager().getActivePointers().get(0).y - deblock.getGLRenderer().getGrid().getBORDER_TOP()) / (Constans.BLOCK_SCALE * Constans.RENDER_SCALE);
				// Only UserBlocks at rest, with both velocities zero, react to touch.
				for (Block e : deblock.getLevel().getBlocks()) if (e instanceof UserBlock && e.getVelX() == 0F && e.getVelY() == 0F)
				{
					if (xyContainsInBlock(e, tempRenderX, tempRenderY))
					{
						// the block receives the raw pointer coordinates
						tempRenderX = deblock.getGLRenderer().getTouchManager().getActivePointers().get(0).x;
						tempRenderY = deblock.getGLRenderer().getTouchManager().getActivePointers().get(0).y;
						// When the pointer is released over the block, the block's touch handler
						// fires. The pointer is removed first and the loop breaks, so one tap
						// triggers one block only.
						if(deblock.getGLRenderer().getTouchManager().getActivePointers().get(0).isClicked())
						{
							deblock.getGLRenderer().getTouchManager().getActivePointers().remove(0);
							((UserBlock) e).onTouchEvent(tempRenderX, tempRenderY);
							((UserBlock) e).setClicked(false);
							deblock.playMouseReleaseSound();
							break;
						}
						// While the finger stays on the block it is marked clicked; the click
						// sound plays only on the change from unclicked.
						if(!((UserBlock) e).isClicked()) deblock.playMouseClickSound();
						((UserBlock) e).setClicked(true);
					} else if (((UserBlock) e).isClicked()) {
						((UserBlock) e).setClicked(false);
						// The pointer has left a block that was marked clicked, so that block is
						// released.
						deblock.playMouseReleaseSound();
					}
				}
			} else {
				// With no primary pointer, any block still marked clicked is released.
				for (Block e : deblock.getLevel().getBlocks()) if (e instanceof UserBlock && e.getVelX() == 0F && e.getVelY() == 0F)
				{
					if (((UserBlock) e).isClicked())
					{
						((UserBlock) e).setClicked(false);
						deblock.playMouseReleaseSound();
					}
				}
			}
		}
		// Clearing clickedOnce makes it last a single frame. removeAt shifts later pointers down,
		// so i-- keeps the next pointer from being skipped.
		for (int i = 0; i < deblock.getGLRenderer().getTouchManager().getActivePointers().size(); i++)
		{
			tempPoint = deblock.getGLRenderer().getTouchManager().getActivePointers().valueAt(i);
			if (tempPoint != null)
			{
				tempPoint.clickedOnce = false;
				if (tempPoint.toBeDeleted) deblock.getGLRenderer().getTouchManager().getActivePointers().removeAt(i--);
			}
		}
		
		// Each placed block is updated with a zero time step.
		for(Block e : levelBlocks) if(e != null) e.update(0F, null);
		
		// A due task runs on the render thread and is then dropped, so it runs at most once.
		if(timerTasks != null)for(int i = 0; i < timerTasks.length; i++) if(timerTasks[i] != null && timerTasks[i].getTime() <= System.currentTimeMillis())
		{
			timerTasks[i].run();
			timerTasks[i] = null;
		}
		
		// Both labels of slot i take the square of the block's alpha. A block at 0.5 gives labels
		// 0.25, so labels trail the block's fade-in. length / 2 equals levelBlocks.length.
		if(guiElements != null)for(int i = 0; i < guiElements.length / 2; i++)
		{
			if(guiElements[i] != null && levelBlocks[i] != null)
			{
				guiRenders[i].setAlpha(levelBlocks[i].getAlpha() * levelBlocks[i].getAlpha());
				if(guiElements[guiElements.length - 1 - i] != null) guiRenders[guiElements.length - 1 - i].setAlpha(levelBlocks[i].getAlpha() * levelBlocks[i].getAlpha());
			}
		}

		Matrix.setLookAtM(mtrxView, 0, 0.0f, 0.0f, 1.0f, 0.0f, 0f, 0f, 0f, 1.0f, 0.0f);
		Matrix.multiplyMM(mtrxProjectionAndView, 0, mtrxProjection, 0, mtrxView, 0);

		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

		deblock.getGLRenderer().getBackground().render(mtrxProjectionAndView);
		
		float angle = 0;
		
////DRAW GRID & BLOCKS 
		
		Matrix.setRotateM(mtrxRotation, 0, angle, 0.0f, 0.0f, -1.0f);
		// angle is 0, so the rotation is the identity and the composed view equals the plain
		// look-at view. A nonzero angle would turn the grid and blocks about the -z axis.
		mtrxTempView = mtrxView.clone();
		Matrix.multiplyMM(mtrxView, 0, mtrxTempView, 0, mtrxRotation, 0);
		Matrix.setLookAtM(mtrxTempView, 0, 0.0f, 0.0f, 1.0f, 0.0f, 0f, 0f, 0f, 1.0f, 0.0f);
		mtrxRotation = mtrxView.clone();
		Matrix.multiplyMM(mtrxView, 0, mtrxRotation, 0, mtrxTempView, 0);
		
		Matrix.multiplyMM(mtrxProjectionAndView, 0, mtrxProjection, 0, mtrxView, 0);
		
		if(deblock.getLevel() != null)
		{
			// If drawing any block throws, the error is printed and the remaining blocks are
			// skipped for this frame.
			try
			{
				for(RenderBlock tempBlock : blockRenders)
				{
					if(tempBlock.getBlock() != null)
					{
						// A look-at whose eye sits at the computed point acts as a translation by
						// its negation. x centres the grid and adds the block's column offset. y
						// uses the block's bottom edge (y + height), so grid rows run down the
						// screen.
						tempRenderX = -((deblock.getDisplayWidth() - deblock.getLevel().getGridSize() * Constans.BLOCK_SCALE * Constans.RENDER_SCALE) / 2F + tempBlock.getBlock().getX() * Constans.BLOCK_SCALE * Constans.RENDER_SCALE);
						tempRenderY = (-deblock.getDisplayHeight() - deblock.getLevel().getGridSize() * Constans.BLOCK_SCALE * Constans.RENDER_SCALE) / 2F + (tempBlock.getBlock().getY() + tempBlock.getBlock().getHeight()) * Constans.BLOCK_SCALE * Constans.RENDER_SCALE;
						Matrix.setLookAtM(tempBlock.getmModelMatrix(), 0, tempRenderX, tempRenderY, 1f, tempRenderX, tempRenderY, 0f, 0f, 1.0f, 0.0f);
						tempBlock.scale(null);
						Matrix.multiplyMM(tempModelMatrix, 0, mtrxProjectionAndView, 0, tempBlock.getmModelMatrix(), 0);
						tempBlock.draw(tempModelMatrix);
					}
				}
			} catch (Exception er) { er.printStackTrace(); }
		}

		// The grid is drawn after the blocks, on top of them.
		deblock.getGLRenderer().getGrid().drawGrid(mtrxProjectionAndView);

////DRAW other
		
		Matrix.setLookAtM(mtrxView, 0, 0.0f, 0.0f, 1.0f, 0.0f, 0f, 0f, 0f, 1.0f, 0.0f);
		// The view is reset so the GUI is drawn without the grid's rotation.
		Matrix.multiplyMM(mtrxProjectionAndView, 0, mtrxProjection, 0, mtrxView, 0);
		
		// Labels and corner text are drawn only while this menu is the current window.
		if(equals(deblock.getCurrentWindow()))
		{
			////TEXT
			try
			{
				for(int i = 0; i < guiElements.length; i++)
				{
					if (guiRenders[i] instanceof RenderText)
					{
						// GUI positions are in unscaled units with y measured from the top; this
						// scales them to pixels and flips y against the display height.
						tempRenderX = guiElements[i].getPosX() * Constans.RENDER_SCALE;
						tempRenderY = deblock.getDisplayHeight() - (guiElements[i].getPosY() + guiElements[i].getHeight()) * Constans.RENDER_SCALE;
						
						Matrix.setLookAtM(guiRenders[i].getmModelMatrix(), 0, -tempRenderX, -tempRenderY, 1f, -tempRenderX, -tempRenderY, 0f, 0f, 1.0f, 0.0f);
						guiRenders[i].scale(guiRenders[i]);
						Matrix.multiplyMM(tempModelMatrix, 0, mtrxProjectionAndView, 0, guiRenders[i].getmModelMatrix(), 0);
						((RenderText) guiRenders[i]).justDraw(tempModelMatrix);
					} else if (guiRenders[i] != null) guiRenders[i].draw(mtrxProjectionAndView);
				}
			} catch (Exception e) { e.printStackTrace(); }

			// The text is right-aligned 10 units in from the right edge and placed near the
			// bottom, in unscaled units.
			RenderString.renderString("Version: 0.3.47", -10F - RenderText.getWidth("Version: 0.3.47", 0.6F) + deblock.getDisplayWidth() / Constans.RENDER_SCALE, deblock.getDisplayHeight() / Constans.RENDER_SCALE - 10F - 0.6F * 32, 0.6F, mtrxProjectionAndView);
		}
	}
	
	private boolean xyContainsInBlock(Block e, float x, float y)
	{
		// The inequalities are strict, so a point exactly on an edge is outside. For a block at x
		// = 2 with width 2, x = 3.5 hits and x = 2.0 misses.
		return (x > e.getX() && x < e.getX() + e.getWidth() && y > e.getY() && y < e.getY() + e.getHeight());
	}
	
	private void loadBlocks()
	{
		// Old tasks are marked inactive before their array is replaced.
		if(timerTasks != null) for(CancellableTimerTask t : timerTasks) if(t != null) t.setActive(false);
		deblock.getLevel().getBlocks().clear();
		// Slots = floor(W/RS/BS - 2) columns × (int)(H/RS/BS - 2) rows, halved because each block
		// is 2 cells wide. Example: 10 × 6 gives 30 slots.
		levelBlocks = new GuiDifficultyBlock[(int) Math.floor(deblock.getDisplayWidth() / Constans.RENDER_SCALE / Constans.BLOCK_SCALE - 2f) * (int) (deblock.getDisplayHeight() / Constans.RENDER_SCALE / Constans.BLOCK_SCALE - 2f) / 2];
		guiElements = new GuiElement[levelBlocks.length * 2];
		guiRenders = new RenderGuiElement[levelBlocks.length * 2];
		timerTasks = new CancellableTimerTask[levelBlocks.length];
		// One task per difficulty, capped by the number of slots.
		for(int i = 0; i < Math.min(levelBlocks.length, Difficulty.values().length - startingRange); i++)
		{
			final int j = i;
			timerTasks[j] = new CancellableTimerTask(){
				@Override public void onCall(){
					try{
				    	// The task runs later, so it first checks that this menu is still current
				    	// and the slot still exists.
				    	if(deblock.getCurrentWindow() instanceof SelectDifficultyMenu && levelBlocks != null && j < levelBlocks.length)
				    	{
					        if(levelBlocks[j] == null)
					        {
					        	// Column = 2j mod cols − cols/2 and row = 2j / cols − rows/2,
					        	// centred on the grid. With cols 10 and rows 6, j = 0 gives (−5,
					        	// −3) and j = 6 gives (−3, −2).
					        	deblock.getLevel().getBlocks().add(levelBlocks[j] = new GuiDifficultyBlock(
					        		j * 2%(int) Math.floor(deblock.getDisplayWidth() / Constans.RENDER_SCALE / Constans.BLOCK_SCALE - 2f) - (int) Math.floor(deblock.getDisplayWidth() / Constans.RENDER_SCALE / Constans.BLOCK_SCALE - 2f) / 2,
					        		j * 2 / (int) Math.floor(deblock.getDisplayWidth() / Constans.RENDER_SCALE / Constans.BLOCK_SCALE - 2f) - (int) Math.floor(deblock.getDisplayHeight() / Constans.RENDER_SCALE / Constans.BLOCK_SCALE - 2f) / 2,
					        		2, 1, j)
					        		{
					        			{
					        				// Instance initializer: the block is enabled only when
					        				// its difficulty is unlocked and has levels.
					        				setEnabled(isDifficultyAccessible(Difficulty.values()[j]) && LevelSelector.getLevelsNumber(Difficulty.values()[j]) > 0);
					        			}
					        			
										@Override public void onTouchEvent(float x, float y){
											if(isEnabled())	deblock.setCurrentWindow(deblock.getSelectLevelMenu(Difficulty.values()[j]));
										}
					        		});
					        	// Odd rows shift left and even rows shift right, by 2 × 0.125 =
					        	// 0.25 cell. Java's % keeps the sign, so row −3 gives −1 and a
					        	// shift to the left.
					        	float dir = ((j * 2 / (int) Math.floor(deblock.getDisplayWidth() / Constans.RENDER_SCALE / Constans.BLOCK_SCALE - 2f) - (int) Math.floor(deblock.getDisplayHeight() / Constans.RENDER_SCALE / Constans.BLOCK_SCALE - 2f) / 2) % 2 != 0) ? -1f : 1f;
								levelBlocks[j].setX(levelBlocks[j].getX() + dir * 2 * 0.125F);
								RenderText tr = new RenderText(Difficulty.values()[j].getName(), 0.5F, new float[]{1f, 1f, 1f, 1f});
								// The name starts invisible; render then drives its alpha from the
								// block.
								tr.setAlpha(0F);
								// The name is centred horizontally over the block and placed 38
								// units below the block's top.
								guiElements[j] = new GuiElement(deblock.getDisplayWidth() / Constans.RENDER_SCALE / 2F + (levelBlocks[j].getX() + levelBlocks[j].getWidth() / 2F) * Constans.BLOCK_SCALE - tr.getWidth() / 2F, deblock.getDisplayHeight() / Constans.RENDER_SCALE / 2F + levelBlocks[j].getY() * Constans.BLOCK_SCALE + 38F, 1F, 1F);
								guiRenders[j] = tr;
								
								RenderText subRender;
								if(isDifficultyAccessible(Difficulty.values()[j]) && LevelSelector.getLevelsNumber(Difficulty.values()[j]) > 0)
								{
									// Shows the last level from the settings key
									// diff_<j>_lastLevel (default 0) over the total, e.g. 3 / 20.
									subRender = (new RenderText(String.valueOf(deblock.getSettings().getInt("diff_" + String.valueOf(j) + "_lastLevel", 0)) + " / " + String.valueOf(LevelSelector.getLevelsNumber(Difficulty.values()[j])), 0.5F, new float[]{1f, 1f, 1f}));
								} else {
									// Grey text: "Locked" when levels exist but the previous
									// difficulty is not far enough, "Unavailable" when there are
									// none.
									subRender = (new RenderText(LevelSelector.getLevelsNumber(Difficulty.values()[j]) > 0 ? "Locked" : "Unavailable", 0.5F, new float[]{0.7f, 0.7f, 0.7f, 1f}));
								}
								// This alpha is overwritten in each frame's fade step in render.
								subRender.setAlpha(1F);
								// The status label goes in the mirror slot, 17 units below the
								// name.
								guiElements[guiElements.length - 1 - j] = new GuiElement(deblock.getDisplayWidth() / Constans.RENDER_SCALE / 2F + (levelBlocks[j].getX() + levelBlocks[j].getWidth() / 2F) * Constans.BLOCK_SCALE - subRender.getWidth() / 2F, deblock.getDisplayHeight() / Constans.RENDER_SCALE / 2F + levelBlocks[j].getY() * Constans.BLOCK_SCALE + 55F, 1F, 1F);
								guiRenders[guiElements.length - 1 - j] = subRender;
								
								levelBlocks[j].setAlphaMod(0.05F);
								// A block was just added, so the renderer pool is rebuilt.
								regenerateRenderers();
							}
						}
				    }catch(Exception e){e.printStackTrace();}	  
				}
			};
			// Slot j fires (j+1) × 40 ms after loading; the third slot fires at 120 ms.
			timerTasks[j].setTime(System.currentTimeMillis() + (j + 1) * 40);
		}
	}
	
	private boolean isDifficultyAccessible(Difficulty difficulty)
	{
		// The first difficulty is always open; every other one needs the previous difficulty's
		// last level to reach LEVELS_TO_UNLOCK.
		return (difficulty.ordinal() == 0 || (deblock.getSettings().getInt("diff_" + String.valueOf(difficulty.ordinal() - 1) + "_lastLevel", 0) >= Constans.LEVELS_TO_UNLOCK));
	}
	
	public void regenerateRenderers()
	{
		// Every renderer is cleared first, so any beyond the blocks' cells draw nothing.
		for(int i = 0; i < blockRenders.length; i++)
		{
			blockRenders[i].setBlock(null, 0, 0);
		}
		int textureType, currentBlockRender = 0;
		// Each block takes width × height consecutive renderers, with i as the cell index.
		for(Block block : deblock.getLevel().getBlocks())
		{
			for(int i = 0; i < block.getWidth() * block.getHeight(); i++)
			{
				// 6 is a single cell or a block more than one cell in both directions. A
				// horizontal bar uses 0, 1 and 2 from left to right; a vertical bar uses 5 first,
				// 4 in the middle and 3 last. A 2×1 block gets 0 and 2.
				textureType = 6;
				if(block.getWidth() * block.getHeight() != 1)
				{
					if(block.getHeight() == 1)
					{
						if(i == 0) textureType = 0;
						else if(i == block.getWidth() - 1) textureType = 2;
						else textureType = 1;
					} else if(block.getWidth() == 1) {
						if(i == 0) textureType = 5;
						else if(i == block.getHeight() - 1) textureType = 3;
						else textureType = 4;
					}
				}
				blockRenders[currentBlockRender].setBlock(block, textureType, i);
				currentBlockRender++;
			}
		}
	}
}
