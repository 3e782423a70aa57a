/*
 * In-game pause overlay: construction saves the level's phase and forces WAIT_PHASE, then the
 * window slides in from the left to the horizontal centre and stays there until a button is
 * released. It holds a title and two buttons, each GuiElement paired by array index with its
 * renderer, with labels parented to their buttons. Releasing either button while the window is at
 * rest sets velX back to 1, and the skip button calls game.skipLevel first. Once update moves the
 * window past the right edge, it clears the game's overlay window and restores the level phase.
 */
package tk.zalderen.deblock.android.gui;

import tk.zalderen.deblock.android.Constans;
import tk.zalderen.deblock.android.Deblock;
import tk.zalderen.deblock.android.TouchPoint;
import tk.zalderen.deblock.android.activitable.Game;
import tk.zalderen.deblock.android.render.RenderGuiButton;
import tk.zalderen.deblock.android.render.RenderGuiElement;
import tk.zalderen.deblock.android.render.RenderOverlayWindow;
import tk.zalderen.deblock.android.render.RenderText;
import tk.zalderen.deblock.game.Level;

public class GuiIngameSettings extends GuiOverlayWindow {
	
	private Deblock deblock;
	private Game game;
	
	private float px;
	private float dx, velX;
	
	private byte prevPhase;
	
	private GuiElement[] guiElements;
	private RenderGuiElement[] guiRenders;
	
	public GuiIngameSettings(Deblock deblock, Game game) {
		super(0, 0, 0, 0);
		
		this.deblock = deblock;
		this.game = game;
		
		// Landscape screens get a window 10 pieces wide and portrait screens 6; height is 4 pieces
		// either way.
		width = this.deblock.getDisplayHeight() > this.deblock.getDisplayWidth() ? 6*PIECE_SCALE : 10*PIECE_SCALE;
		height = this.deblock.getDisplayHeight() > this.deblock.getDisplayWidth() ? 4*PIECE_SCALE : 4*PIECE_SCALE;
		
		// The phase is saved before forcing the wait phase. On exit, placement is restored as-is and
		// any other previous phase resumes as pause.
		prevPhase = this.deblock.getLevel().getPhase();
		this.deblock.getLevel().setPhase(Level.WAIT_PHASE); // "pause game"
		
		// start position
		x = -width;
		y = (deblock.getDisplayHeight()/Constans.RENDER_SCALE - height)/2f;
		
		dx = (deblock.getDisplayWidth()/Constans.RENDER_SCALE - width)/2f;
		velX = 1;
		
		// prepare subelements
		guiElements = new GuiElement[6];
		guiRenders = new RenderGuiElement[guiElements.length];
		
		// background
		guiElements[0] = this;
		guiRenders[0] = new RenderOverlayWindow(this);
		
		RenderText renderText = new RenderText("Paused", 1.3f, new float[] {1,1,1,1});
		guiElements[1] = new GuiElement(this, getWidth()/2 - renderText.getWidth()/2, 55, 1, 1);
		guiRenders[1] = renderText;
		
		// Buttons span the window width less a 30-unit margin on each side; the second starts at
		// 143, 10 units below the first's bottom at 73+60.
		guiElements[2] = new GuiElement(this, 30, 73, getWidth()-60, 60) {
			@Override
			public void setPressState(boolean isPressed, TouchPoint touchPoint) {
				if (isPressed != isPressed()) {
					if (isPressed) {
						deblock.playMouseClickSound();
					} else {
						deblock.playMouseReleaseSound();
						// Acting only on a release whose touch point is being removed, and only
						// while the window rests (velX 0), means releases during a slide do
						// nothing beyond the release sound.
						if (touchPoint.toBeDeleted && velX == 0)
							GuiIngameSettings.this.velX = 1;
					}
				}
				setPressed(isPressed);
			}
		};
		guiRenders[2] = new RenderGuiButton(guiElements[2], new float[] {0,1,0});
		renderText = new RenderText("Return to game", 0.8f, new float[] {1,1,1,1});
		// Label offsets are relative to the button, placing the text 42 units down inside the
		// 60-unit-high button and centred horizontally.
		guiElements[3] = new GuiElement(guiElements[2], guiElements[2].getWidth()/2 - renderText.getWidth()/2, 42, 1, 1);
		guiRenders[3] = renderText;
		
		guiElements[4] = new GuiElement(this, 30, 143, getWidth()-60, 60) {
			@Override
			public void setPressState(boolean isPressed, TouchPoint touchPoint) {
				if (isPressed != isPressed()) {
					if (isPressed) {
						deblock.playMouseClickSound();
					} else {
						deblock.playMouseReleaseSound();
						if (touchPoint.toBeDeleted && velX == 0) {
							game.skipLevel();
							GuiIngameSettings.this.velX = 1;
						}
					}
				}
				setPressed(isPressed);
			}
		};
		guiRenders[4] = new RenderGuiButton(guiElements[4], new float[] {1,1,0});
		renderText = new RenderText("Skip level", 0.8f, new float[] {1,1,1,1});
		guiElements[5] = new GuiElement(guiElements[4], guiElements[4].getWidth()/2 - renderText.getWidth()/2, 42, 1, 1);
		guiRenders[5] = renderText;
	}

	@Override
	public void update() {
		px = x;
		x += 14*velX;
		
		if (x >= dx && px < dx) { // first moment at position
			x = dx; // fix if spawned too far
			// Unlike the status overlay, no timer restarts motion; only a button release does.
			velX = 0;
		} else if (x > deblock.getDisplayWidth()/Constans.RENDER_SCALE) { // disappears
			game.setOverlayWindow(null);
			deblock.getLevel().setPhase(prevPhase==Level.PLACEMENT_PHASE ? Level.PLACEMENT_PHASE : Level.PAUSE_PHASE); // "unpause game"
		}
	}

	@Override
	public GuiElement[] getGuiElements() {
		return guiElements;
	}

	@Override
	public RenderGuiElement[] getGuiRenders() {
		return guiRenders;
	}

}
