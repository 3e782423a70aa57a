/*
 * Base for menu screens that show their buttons as coloured blocks in a level. Subclasses queue
 * MenuButton entries with addButton, and may call showBackgroundBlocks, before init. init turns
 * each button into a UserBlock that slides in from the left on a staggered timer, can append 16
 * random background blocks, and maps every block cell onto a render slot. Each render frame
 * handles touches on GUI elements, an optional overlay window and the button blocks, advances the
 * blocks, then draws them with the grid, labels and overlay. closeAndRun slides the buttons off to
 * the right, and the stored runnable fires once the last row passes half the display width.
 */
package tk.zalderen.deblock.android.activitable;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.util.ArrayList;
import java.util.TimerTask;

import tk.zalderen.deblock.android.Constans;
import tk.zalderen.deblock.android.Deblock;
import tk.zalderen.deblock.android.TouchPoint;
import tk.zalderen.deblock.android.gui.GuiElement;
import tk.zalderen.deblock.android.gui.GuiOverlayWindow;
import tk.zalderen.deblock.android.gui.GuiRandomBlock;
import tk.zalderen.deblock.android.render.RenderBlock;
import tk.zalderen.deblock.android.render.RenderGuiElement;
import tk.zalderen.deblock.android.render.RenderString;
import tk.zalderen.deblock.android.render.RenderText;
import tk.zalderen.deblock.game.Block;
import tk.zalderen.deblock.game.Level;
import tk.zalderen.deblock.game.UserBlock;

public abstract class MenuActivitable implements Activitable {

	/**
	 * Touched and drawn above the menu on each frame while set; render drops it once toBeRemoved
	 * reports true.
	 */
	protected GuiOverlayWindow overlayWindow;

	protected Deblock deblock;
	/**
	 * Called from a button block's touch handler with that button's id, and only while the first
	 * level block has no horizontal velocity.
	 */
	public abstract void onClick(byte id);

	/**
	 * Scratch matrices that render reuses on every frame, for composing the view and for each
	 * block's combined model-view-projection product.
	 */
	protected float[] mtrxRotation = new float[16];
	protected float[] mtrxTempView = new float[16];
	protected float[] tempModelMatrix = new float[16];

	/**
	 * Shared scratch for render: tempRenderX/Y hold grid units during the hit test and are then
	 * overwritten with pixel coordinates for the touch handler.
	 */
	private TouchPoint tempPoint;
	private float tempRenderX;
	private float tempRenderY;

	/**
	 * One slot per block cell, filled in level block order by regenerateRenderers.
	 */
	protected RenderBlock[] blockRenders;
	protected RenderGuiElement[] guiRenders;

	/**
	 * Elements whose press state render updates; setupMenuButtons sets both this array and
	 * guiRenders to length zero.
	 */
	protected GuiElement[] guiElements;

	/**
	 * Read only by init, so showBackgroundBlocks must be called before init to take effect.
	 */
	protected boolean showBackgroundBlocks;

	/**
	 * Run from a button block's update on each frame in which the closing condition holds, so it
	 * can run more than once; it must be set before buttons slide off, as closeAndRun does.
	 */
	protected Runnable onClosingRunnable;

	public Runnable getOnClosingRunnable() {
		return onClosingRunnable;
	}

	public void setOnClosingRunnable(Runnable onClosingRunnable) {
		this.onClosingRunnable = onClosingRunnable;
	}

	/**
	 * Filled by addButton; setupMenuButtons turns entry i into level block i, and render, the
	 * timers and the closing check find each button's block by that shared index.
	 */
	protected ArrayList<MenuButton> tempButtonList;
	/**
	 * Grid position and size of one button, plus its label and colour; the id is narrowed to a
	 * byte, so an id of 200 reaches onClick as -56.
	 */
	protected class MenuButton	{
		protected byte id;
		protected int x;
		protected int y;
		protected int width;
		protected int height;
		protected String text;
		protected int color;

		public MenuButton(int id, int x, int y, int width, int height, String text, int color) {
			this.id = (byte)id;
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			this.text = text;
			this.color = color;
		}
	}

	/**
	 * Default scale of the blocks within the menu window.
	 */
	public final static float DEFAULT_BLOCK_SCALE = 80.0f;

	/**
	 * Constructor with given Deblock instance.
	 * 
	 * @param deblock initial Deblock instance
	 */
	public MenuActivitable(Deblock deblock) {
		this.deblock = deblock;
		tempButtonList = new ArrayList<MenuActivitable.MenuButton>();
	}

	@Override
	public void init() {
		// With a fresh level, the button blocks added next take indices 0 upward.
		deblock.setLevel(new Level());

		// 36 slots and one per block cell, so all level blocks together may cover at most 36
		// cells.
		blockRenders = new RenderBlock[6*6];
		for (int i=0;i<blockRenders.length;i++) {
			blockRenders[i] = new RenderBlock(null);
		}

		deblock.getGLRenderer().setBlockScale(DEFAULT_BLOCK_SCALE);
		// Buttons go in before background blocks so button i stays block i; regenerateRenderers
		// runs again afterwards to give the added blocks slots.
		setupMenuButtons();
		if (showBackgroundBlocks) createMenuBlocks();
		regenerateRenderers();
	}

	@Override
	public void reload() {
	}

	@Override
	public void render(float[] mtrxProjection, float[] mtrxView, float[] mtrxProjectionAndView) {
		// Set when a pointer counts as pressing a GUI or overlay element; while set, the button
		// blocks ignore touch this frame.
		boolean guiPressed = false;

		if (guiElements != null && guiRenders != null && blockRenders != null) {
			for (int i=0;i<guiElements.length;i++)	{
				// For these elements any active pointer counts as pressed, hit or not; only a hit
				// sets the press state.
				boolean pressed = false;
				for (int j=0;j<deblock.getGLRenderer().getTouchManager().getActivePointers().size();j++) {
					tempPoint = deblock.getGLRenderer().getTouchManager().getActivePointers().valueAt(j);

					if (tempPoint != null)	{
						pressed = true;
						guiPressed = pressed;

						if (guiElements[i] != null) {
							if (guiElements[i].onTouchEvent(tempPoint.x, tempPoint.y))	{
								guiElements[i].setPressState(true, tempPoint);
							}
						}
					}
				}
				if (!pressed)	{
					// Released with whichever pointer tempPoint last held, possibly from an
					// earlier frame.
					guiElements[i].setPressState(false, tempPoint);
				}
			}
			if (overlayWindow != null)	{
				if (overlayWindow.toBeRemoved())	{
					overlayWindow = null;
				}
				else	{
					for (int i=0;i<overlayWindow.getGuiElements().length;i++)	{
						boolean pressed = false;
						for (int j=0;j<deblock.getGLRenderer().getTouchManager().getActivePointers().size();j++) {
							tempPoint = deblock.getGLRenderer().getTouchManager().getActivePointers().valueAt(j);

							if (tempPoint != null)	{
								if (overlayWindow.getGuiElements()[i] != null) {
									// Here pressed is set only by a pointer that actually hits
									// this overlay element.
									if (overlayWindow.getGuiElements()[i].onTouchEvent(tempPoint.x, tempPoint.y))	{
										pressed = true;
										guiPressed = pressed;
										overlayWindow.getGuiElements()[i].setPressState(true, tempPoint);
									}
								}
							}
						}
						if (!pressed)	{
							if (overlayWindow.getGuiElements()[i] != null)	{
								overlayWindow.getGuiElements()[i].setPressState(false, tempPoint);
							}
						}
					}
					overlayWindow.update();
				}
			}
			if (!guiPressed)	{
				// Only the pointer stored under key 0 drives the button blocks.
				if (deblock.getGLRenderer().getTouchManager().getActivePointers().get(0) != null)	{
					// Pixel to grid units: subtract the grid border, then divide by the pixel size
					// of one cell.
					tempRenderX = (deblock.getGLRenderer().getTouchManager().getActivePointers().get(0).x-deblock.getGLRenderer().getGrid().getBORDER_LEFT())/(Constans.BLOCK_SCALE*Constans.RENDER_SCALE);
					tempRenderY = (deblock.getGLRenderer().getTouchManager().getActivePointers().get(0).y-deblock.getGLRenderer().getGrid().getBORDER_TOP())/(Constans.BLOCK_SCALE*Constans.RENDER_SCALE);
					for (Block b:deblock.getLevel().getBlocks())	{
						if (b instanceof UserBlock)	{
							// Only stationary button blocks react, so blocks still sliding in or
							// out cannot be pressed.
							if (b.getVelX() == 0 && b.getVelY() == 0)	{

								if (xyContainsInBlock(b, tempRenderX, tempRenderY))	{

									// The block's handler receives raw pixel coordinates, not grid
									// units.
									tempRenderX = deblock.getGLRenderer().getTouchManager().getActivePointers().get(0).x;
									tempRenderY = deblock.getGLRenderer().getTouchManager().getActivePointers().get(0).y;

									// A release over the block fires it: pointer 0 is removed so
									// it cannot fire twice, and the loop stops at the first block
									// hit.
									if (deblock.getGLRenderer().getTouchManager().getActivePointers().get(0).isClicked()) {
										deblock.getGLRenderer().getTouchManager().getActivePointers().remove(0);
										((UserBlock)b).onTouchEvent(tempRenderX, tempRenderY);
										((UserBlock) b).setClicked(false);
										deblock.playMouseReleaseSound();
										break;
									}
									else	{
										// The click sound plays only on the frame the finger first
										// enters the block.
										if (!((UserBlock)b).isClicked())
											deblock.playMouseClickSound();
										((UserBlock)b).setClicked(true);
									}

								}
								else {
									// Sliding off a pressed block unpresses it without firing.
									if (((UserBlock) b).isClicked()) {
										((UserBlock) b).setClicked(false);
										deblock.playMouseReleaseSound();
									}
								}
							}
						}
					}
				}
				else	{
					// With no pointer down, every stationary pressed button is released.
					for (Block b:deblock.getLevel().getBlocks())	{
						if (b instanceof UserBlock)	{
							if (b.getVelX() == 0 && b.getVelY() == 0)	{
								if (((UserBlock)b).isClicked()) {
									((UserBlock) b).setClicked(false);
									deblock.playMouseReleaseSound();
								}
							}
						}
					}
				}
			}
			// After all handlers, clickedOnce is cleared and deleted pointers are removed; j--
			// makes the loop revisit slot j, which the next entry shifts into.
			for (int j=0;j<deblock.getGLRenderer().getTouchManager().getActivePointers().size();j++) {
				tempPoint = deblock.getGLRenderer().getTouchManager().getActivePointers().valueAt(j);
				if (tempPoint != null)	{
					tempPoint.clickedOnce = false;
					if (tempPoint.toBeDeleted)
						deblock.getGLRenderer().getTouchManager().getActivePointers().removeAt(j--);
				}
			}
			for (Block b:deblock.getLevel().getBlocks())	{
				// A fixed step of 1/60 s per frame; the button blocks' update ignores the step.
				b.update(1.0f/60.0f, null);
			}
			Matrix.setLookAtM(mtrxView, 0, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
			Matrix.multiplyMM(mtrxProjectionAndView, 0, mtrxProjection, 0, mtrxView, 0);

			GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT );
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			deblock.getGLRenderer().getBackground().render(mtrxProjectionAndView);

			float angle = 0.0f;
			// A zero angle makes this the identity rotation, so the view becomes the look-at
			// matrix composed with itself.
			Matrix.setRotateM(mtrxRotation, 0, angle, 0, 0, -1.0f);
			mtrxTempView = mtrxView.clone();
			Matrix.multiplyMM(mtrxView, 0, mtrxTempView, 0, mtrxRotation, 0);
			Matrix.setLookAtM(mtrxTempView, 0, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
			mtrxRotation = mtrxView.clone();
			Matrix.multiplyMM(mtrxView, 0, mtrxRotation, 0, mtrxTempView, 0);

			Matrix.multiplyMM(mtrxProjectionAndView, 0, mtrxProjection, 0, mtrxView, 0);

			if (deblock.getLevel() != null) {
				try	{
						// background blocks first, so the menu buttons are drawn on top
						for (RenderBlock b : blockRenders)	{
								if (b.getBlock() != null && b.getBlock() instanceof GuiRandomBlock) {
								// setLookAtM with the eye at (x, y) shifts geometry by (-x, -y),
								// hence the negations: columns count right from a horizontally
								// centred grid and rows count down. Display height 800, grid size
								// 6, cell 100 px, a one-high block at row 0: y = (-800-600)/2 +
								// 100 = -600, a shift of +600.
								float x = -((deblock.getDisplayWidth() - deblock.getLevel().getGridSize() * Constans.BLOCK_SCALE * Constans.RENDER_SCALE) / 2f + b.getBlock().getX() * Constans.BLOCK_SCALE * Constans.RENDER_SCALE);
								float y = (-deblock.getDisplayHeight() - deblock.getLevel().getGridSize() * Constans.BLOCK_SCALE * Constans.RENDER_SCALE) / 2f + (b.getBlock().getY() + b.getBlock().getHeight()) * Constans.BLOCK_SCALE * Constans.RENDER_SCALE;
								Matrix.setLookAtM(b.getmModelMatrix(), 0, x, y, 1.0f, x, y, 0.0f, 0.0f, 1.0f, 0.0f);
								b.scale(null);
								Matrix.multiplyMM(tempModelMatrix, 0, mtrxProjectionAndView, 0, b.getmModelMatrix(), 0);
								b.draw(tempModelMatrix);
							}
						}
					for (RenderBlock b : blockRenders)	{
							if (b.getBlock() != null && !(b.getBlock() instanceof GuiRandomBlock)) {
								float x = -((deblock.getDisplayWidth() - deblock.getLevel().getGridSize() * Constans.BLOCK_SCALE * Constans.RENDER_SCALE) / 2f + b.getBlock().getX() * Constans.BLOCK_SCALE * Constans.RENDER_SCALE);
								float y = (-deblock.getDisplayHeight() - deblock.getLevel().getGridSize() * Constans.BLOCK_SCALE * Constans.RENDER_SCALE) / 2f + (b.getBlock().getY() + b.getBlock().getHeight()) * Constans.BLOCK_SCALE * Constans.RENDER_SCALE;
								Matrix.setLookAtM(b.getmModelMatrix(), 0, x, y, 1.0f, x, y, 0.0f, 0.0f, 1.0f, 0.0f);
								b.scale(null);
								Matrix.multiplyMM(tempModelMatrix, 0, mtrxProjectionAndView, 0, b.getmModelMatrix(), 0);
								b.draw(tempModelMatrix);
							}
						}
				}
				catch (Exception e)	{
					// Any exception skips the rest of the block pass for this frame; the grid and
					// text are still drawn.
					e.printStackTrace();
				}
			}
			deblock.getGLRenderer().getGrid().drawGrid(mtrxProjectionAndView);
				// Back to the plain look-at so labels and GUI are drawn without the composed view.
				Matrix.setLookAtM(mtrxView, 0, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
			Matrix.multiplyMM(mtrxProjectionAndView, 0, mtrxProjection, 0, mtrxView, 0);

			// Labels, version text and overlay are drawn only while this menu is the current
			// window.
			if (this.equals(deblock.getCurrentWindow()))	{
				try	{
					for (int i = 0; i < guiElements.length; i++) {
						guiRenders[i].draw(mtrxProjectionAndView);
					}

					for (int i = 0; i < tempButtonList.size(); i++) {
						String s = tempButtonList.get(i).text;
						// Centres the label in level block i: half the block width minus half the
						// text width, at scale 0.8 for labels over 13 characters and 0.9
						// otherwise.
						float moveX = ((deblock.getLevel().getBlocks().get(i).getWidth() * Constans.BLOCK_SCALE) / 2f) - (RenderText.getWidth(tempButtonList.get(i).text, tempButtonList.get(i).text.length()>13?0.8f:0.9f) / 2f);
						float renderX = moveX + deblock.getDisplayWidth() / Constans.RENDER_SCALE / 2f + deblock.getLevel().getBlocks().get(i).getX() * Constans.BLOCK_SCALE;
						// The label's baseline sits 0.32 of the block height above the block's y.
						float moveY = deblock.getLevel().getBlocks().get(i).getHeight() * Constans.BLOCK_SCALE * 0.32f;
						float renderY = moveY + deblock.getDisplayHeight() / Constans.RENDER_SCALE / 2f + deblock.getLevel().getBlocks().get(i).getY() * Constans.BLOCK_SCALE;

						RenderString.renderString(s, renderX, renderY, tempButtonList.get(i).text.length()>13?0.8f:0.9f, mtrxProjectionAndView);
					}

					final String version = "Version: 0.3.47";
					// Right-aligned 10 units from the display's right edge.
					RenderString.renderString(version,
							-10f - RenderText.getWidth(version, 0.6f) + deblock.getDisplayWidth() / Constans.RENDER_SCALE,
							deblock.getDisplayHeight() / Constans.RENDER_SCALE - 10f - 24f*0.8f, 0.6f, mtrxProjectionAndView);

					if (overlayWindow != null)	{
						for (int i=0;i<overlayWindow.getGuiElements().length;i++)	{
							if (overlayWindow.getGuiElements()[i] != null) {
								if (overlayWindow.getGuiRenders()[i] instanceof RenderText) {
									// RenderText entries are placed through their model matrix in
									// pixels with y flipped so posY counts from the top; other
									// renders place themselves.
									tempRenderX = overlayWindow.getGuiElements()[i].getPosX() * Constans.RENDER_SCALE;
									tempRenderY = deblock.getDisplayHeight() - (overlayWindow.getGuiElements()[i].getPosY() + overlayWindow.getGuiElements()[i].getHeight()) * Constans.RENDER_SCALE;
									Matrix.setLookAtM(overlayWindow.getGuiRenders()[i].getmModelMatrix(), 0, -tempRenderX, -tempRenderY, 1.0f, -tempRenderX, -tempRenderY, 0.0f, 0.0f, 1.0f, 0.0f);
									overlayWindow.getGuiRenders()[i].scale(overlayWindow.getGuiElements()[i]);
									Matrix.multiplyMM(tempModelMatrix, 0, mtrxProjectionAndView, 0, overlayWindow.getGuiRenders()[i].getmModelMatrix(), 0);
									((RenderText) overlayWindow.getGuiRenders()[i]).justDraw(tempModelMatrix);
								} else {
									overlayWindow.getGuiRenders()[i].draw(mtrxProjectionAndView);
								}
							}
						}
					}
				}
				catch (Exception e)	{
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Strict bounds: for a block at x=1 with width 2, 2.5 is inside but 1.0 and 3.0 are not.
	 */
	private boolean xyContainsInBlock(Block b, float x, float y)	{
		if (x > b.getX() &&
				x < b.getX()+b.getWidth() &&
				y > b.getY() &&
				y < b.getY()+b.getHeight())
			return true;
		else
			return false;
	}

	/**
	 * Every slot is cleared first so slots beyond the current cell count draw nothing.
	 */
	public void regenerateRenderers()	{
		for (int i=0;i<blockRenders.length;i++)	{
			blockRenders[i].setBlock(null, 0, 0);
		}

		int currentBlockRender = 0;
		int textureType;
		for (Block b:deblock.getLevel().getBlocks())	{
			for (int i=0;i<b.getWidth()*b.getHeight();i++) {

				// 6 is used for single cells and blocks larger than one cell in both directions; a
				// 3-wide, 1-high block gets 0, 1, 2 and a 1-wide, 3-high block gets 5, 4, 3.
				textureType = 6;
				if (b.getWidth()*b.getHeight() != 1) {
					if (b.getHeight() == 1) {
						if (i == 0)
							textureType = 0;
						else if (i == b.getWidth() - 1)
							textureType = 2;
						else
							textureType = 1;
					} else if (b.getWidth() == 1) {
						if (i == 0)
							textureType = 5;
						else if (i == b.getHeight() - 1)
							textureType = 3;
						else
							textureType = 4;
					}
				}

				blockRenders[currentBlockRender].setBlock(b, textureType, i);
				currentBlockRender++;
			}
		}
	}
	/**
	 * Each button becomes a UserBlock that starts off-screen at the left and stays still until its
	 * timer gives it velocity.
	 */
	private void setupMenuButtons()	{
		guiElements = new GuiElement[0];

		guiRenders = new RenderGuiElement[0];

		for (int i=0;i<tempButtonList.size();i++)	{
			final int buttonIndex = i;
			deblock.getLevel().getBlocks().add(new UserBlock(deblock.getLevel(),
					tempButtonList.get(i).x,
					tempButtonList.get(i).y,
					tempButtonList.get(i).width,
					tempButtonList.get(i).height,
					tempButtonList.get(i).color)	{
				// Animated x in grid units; it starts one display width plus 3 cells left of the
				// origin.
				private float tx;
				{
					tx = -deblock.getDisplayWidth()/Constans.RENDER_SCALE/Constans.BLOCK_SCALE - 3f;
					alpha = 1f;
				}
				@Override
				public void onTouchEvent(float x, float y)	{
					if (deblock.getLevel().getBlocks() != null)	{
						if (deblock.getLevel().getBlocks().size() > 0)	{
							// Clicks count only while block 0, the first button, is not moving, so
							// no button fires during the slide in or out.
							if (deblock.getLevel().getBlocks().get(0).getVelX() == 0) {
								MenuActivitable.this.onClick(tempButtonList.get(buttonIndex).id);
							}
						}
					}
				}
				@Override
				public float getX()	{
					// Returning tx makes drawing, hit testing and label placement all follow the
					// animation.
					return tx;
				}
				@Override
				public boolean update(float tickTime, ArrayList<Block> obstacles)	{
					// Moves 0.35 cells per frame at velX 1, whatever tickTime is, and snaps to the
					// target x on the frame it first reaches it from the left; after closeAndRun
					// restarts velX, px is already at x, so it keeps going right.
					px = tx;
					tx += 0.35*velX;
					if (tx >= x && px < x)	{
						tx = x;
						velX = 0.0f;
					}
					// Closing fires once this block passes half the display width, lies on the
					// last button's row, and either is the only button, or the second-last button
					// sits on another row, or this block is left of that button's block.
					if (tx > deblock.getDisplayWidth()/Constans.RENDER_SCALE/Constans.BLOCK_SCALE/2f &&
							y == tempButtonList.get(tempButtonList.size()-1).y &&
							((tempButtonList.size() == 1) ||
									(y != tempButtonList.get(tempButtonList.size()-2).y) ||
									(getX() < deblock.getLevel().getBlocks().get(tempButtonList.size()-2).getX())))	{
						onClosingRunnable.run();
					}
					return true;
				}
			});

			// Staggered start: button i begins moving after i*150 ms, so the third starts at 300
			// ms.
			deblock.getTimer().schedule(new TimerTask() {
				@Override
				public void run() {
					if (buttonIndex < deblock.getLevel().getBlocks().size())
						deblock.getLevel().getBlocks().get(buttonIndex).setVelX(1f);
				}
			}, i * 150);

		}
		regenerateRenderers();
	}
	protected void addButton(MenuButton b)	{
		tempButtonList.add(b);
	}
	public void closeAndRun(Runnable r)	{
		// Uses the same 150 ms stagger as the slide-in; the size checks skip buttons whose block
		// index no longer exists.
		onClosingRunnable = r;
		for (int i=0;i<tempButtonList.size();i++)	{
			final int buttonIndex = i;
			deblock.getTimer().schedule(new TimerTask() {
				public void run() {
					if (deblock.getLevel() != null)	{
						if (deblock.getLevel().getBlocks() != null)	{
							if (buttonIndex < deblock.getLevel().getBlocks().size())	{
								deblock.getLevel().getBlocks().get(buttonIndex).setVelX(1f);
							}
						}
					}
				}
			}, i * 150);
		}
	}
	protected void createMenuBlocks()	{
		// 16 background blocks appended after the buttons, keeping button indices intact.
		for (int i=0;i<4*4;i++)
			deblock.getLevel().getBlocks().add(new GuiRandomBlock(deblock.getLevel(), deblock));
	}
	protected void showBackgroundBlocks()	{
		showBackgroundBlocks = true;
	}
	protected void spawnGuiOverlayWindow(GuiOverlayWindow overlay)	{
		// Picked up by the next render frame.
		this.overlayWindow = overlay;
	}
	public ArrayList<MenuButton> getTempButtonList() {
		// The live list, not a copy.
		return tempButtonList;
	}
}
