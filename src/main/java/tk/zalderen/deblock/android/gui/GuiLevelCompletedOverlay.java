/*
 * Shows the level-completed window, which slides in from the left, rests centered, and after a
 * button release slides off to the right and calls game.setOverlayWindow(null). The constructor
 * sizes and places everything by orientation (portrait when display height exceeds width) and
 * fills two index-aligned arrays of elements and their renderers, with the window itself at index
 * 0. update moves x by 14 per call times velX; both buttons act only while velX is 0, and set it
 * back to 1 to send the window away.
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

public class GuiLevelCompletedOverlay extends GuiOverlayWindow {

	private final Deblock deblock;
	private final Game game;
	/**
	 * dx is the resting x where the slide stops, px the x before the last step, and velX is 1
	 * while sliding and 0 at rest.
	 */
	private float dx, px, velX;
	
	private GuiElement[] guiElements;
	private RenderGuiElement[] guiRenders;

	public GuiLevelCompletedOverlay(final Deblock deblock, final Game game) {
		super(0, 0, 0, 0);
		
		this.deblock = deblock;
		this.game = game;
		
		boolean unlockedDiff = false;
		// The unlock line is shown when the level id reaches LEVELS_TO_UNLOCK-1 and the next
		// difficulty is not yet marked unlocked; for difficulty ordinal 0 the key checked is
		// "diff_1_unlocked".
		if (deblock.getLevel().getId() >= Constans.LEVELS_TO_UNLOCK-1
		&& !deblock.getSettings().getBoolean("diff_"+(deblock.getLevel().getDifficulty().ordinal()+1)+"_unlocked", false))
			unlockedDiff = true;
		
		
		// With PIECE_SCALE 60 a portrait window is 360 by 360 and a landscape one 600 by 240, each
		// 60 taller with the unlock line; set after super(0, 0, 0, 0), they skip the base
		// constructor's rounding.
		width = deblock.getDisplayHeight() > deblock.getDisplayWidth()
                ? 6*PIECE_SCALE
                : 10*PIECE_SCALE;
        height = (deblock.getDisplayHeight() > deblock.getDisplayWidth()
                ? 6*PIECE_SCALE
                : 4*PIECE_SCALE) + (unlockedDiff ? PIECE_SCALE : 0);
        
        // Starting at x = -width puts the window wholly left of the screen; y and dx center it in
        // render units.
        x = -width;
        y = (deblock.getDisplayHeight() / Constans.RENDER_SCALE - height) / 2;
        dx = (deblock.getDisplayWidth() / Constans.RENDER_SCALE - width) / 2;
        velX = 1;
        
        // Slots 3 and 4 are filled only for an unlock, slot 4 only in portrait, so they may stay
        // null.
        guiElements = new GuiElement[11];
        guiRenders = new RenderGuiElement[guiElements.length];
        
        // Level Completed
        
        guiElements[0] = this;
        guiRenders[0] = new RenderOverlayWindow(this);
        
        RenderText tr;
        tr = new RenderText("Level", 1.3f, new float[]{1f, 1f, 1f, 1f});
        guiElements[1] = new GuiElement(this, getWidth()/2-tr.getWidth()/2, 55, 1, 1);
        guiRenders[1] = tr;
        tr = new RenderText("Completed!", 1.3f, new float[]{0.3f, 1f, 0.3f, 1f});
        // Placed 35 below the "Level" label, using that label's y minus the window's y as its
        // offset inside the window.
        guiElements[2] = new GuiElement(this, getWidth()/2-tr.getWidth()/2, guiElements[1].getPosY()-guiElements[1].getParent().getPosY()+35, 1, 1);
        guiRenders[2] = tr;
        
        // Unlocked new difficulty?
        if (unlockedDiff) {
        	
        	if (deblock.getDisplayHeight() < deblock.getDisplayWidth()) {
        		tr = new RenderText("Unlocked new difficulty!", 0.9f, new float[]{1f, 1f, 0f, 1f});
        		guiElements[3] = new GuiElement(this, getWidth()/2-tr.getWidth()/2, guiElements[2].getPosY()-guiElements[2].getParent().getPosY()+55, 1, 1);
                guiRenders[3] = tr;
        	}
        	else {
        		tr = new RenderText("Unlocked", 0.9f, new float[]{1f, 1f, 0f, 1f});
        		guiElements[3] = new GuiElement(this, getWidth()/2-tr.getWidth()/2, guiElements[2].getPosY()-guiElements[2].getParent().getPosY()+40, 1, 1);
                guiRenders[3] = tr;
                
                tr = new RenderText("new difficulty!", 0.9f, new float[]{1f, 1f, 0f, 1f});
        		guiElements[4] = new GuiElement(this, getWidth()/2-tr.getWidth()/2, guiElements[3].getPosY()-guiElements[3].getParent().getPosY()+25, 1, 1);
                guiRenders[4] = tr;
        	}
        	
        }
        
        
        // Attempts & Time
        long time = deblock.getLevel().getUptime();
        
        // Treats uptime as seconds and drops zero hours and minutes, so 3725 gives "Time: 1h 2m
        // 5s" and 65 gives "Time: 1m 5s"; for non-negative time the seconds part always appears.
        tr = new RenderText("Time: "+((time/3600>0)?time/3600+"h ":"")+((time%3600/60>0)?time%3600/60+"m ":"")+((time%60>=0)?time%60+"s":""), 0.8f, new float[]{1f, 1f, 1f, 1f});
		// Portrait stacks time and attempts at x 37, 220 and 178 above the bottom; landscape puts
		// them on one row 100 above the bottom.
		guiElements[5] =  new GuiElement(this,
				deblock.getDisplayHeight() > deblock.getDisplayWidth() ? 37 : 47,
				getHeight()-(deblock.getDisplayHeight() > deblock.getDisplayWidth() ? 220 : 100), 1, 1);
        guiRenders[5] = tr;
        	
		// Read from a per-difficulty, per-level key, such as "diff_1_lev_4_attempts" for
		// difficulty ordinal 1 and level id 4, defaulting to 0.
		tr = new RenderText("Attemps: "+deblock.getSettings().getInt("diff_"+deblock.getLevel().getDifficulty().ordinal()+"_lev_"+deblock.getLevel().getId()+"_attempts", 0), 0.8f, new float[]{1f, 1f, 1f, 1f});
		guiElements[6] =  new GuiElement(this,
				deblock.getDisplayHeight() > deblock.getDisplayWidth() ? 37 : getWidth() - 270,
				getHeight()-(deblock.getDisplayHeight() > deblock.getDisplayWidth() ? 178 : 100), 1, 1);
        guiRenders[6] = tr;
        
        // Buttons
        guiElements[7] = new GuiElement(this, deblock.getDisplayHeight() > deblock.getDisplayWidth() ? getWidth()-300
                                                                                        -  30 : 30, getHeight()-(deblock.getDisplayHeight() > deblock.getDisplayWidth() ? 160 : 90),
        		deblock.getDisplayHeight() > deblock.getDisplayWidth() ? 300 : 250, 60) {

			// Sounds play only when the press state changes; a release advances the level only if
			// its touch point is marked toBeDeleted and the window is at rest, then velX = 1
			// slides the window off.
			@Override
			public void setPressState(boolean isPressed, TouchPoint touchPoint) {
        		if (isPressed != isPressed()) {
	    			if (isPressed)
	    				deblock.playMouseClickSound();
	    			else {
                        deblock.playMouseReleaseSound();
	    				if (touchPoint.toBeDeleted && GuiLevelCompletedOverlay.this.velX == 0) {
	    					// Next level
	    					game.nextLevel();
                            GuiLevelCompletedOverlay.this.velX = 1;
	    				}
	    			}
        		}
	    		
	    		setPressed(isPressed);
	        }
        };
        guiRenders[7] = new RenderGuiButton(guiElements[7], new float[]{0f, 1f, 0f, 1f});
        tr = new RenderText("Next level", 0.8f, new float[]{1f, 1f, 1f, 1f});
        guiElements[8] = new GuiElement(guiElements[7], guiElements[7].getWidth()/2-tr.getWidth()/2, 42, 1, 1);
        guiRenders[8] = tr;
        
        // In portrait this sits at the same x as "Next level" (360 - 330 = 30) and 70 lower,
        // leaving a 10 gap between the 60-tall buttons; in landscape it sits at 310, beside "Next
        // level" at 30 to 280.
        guiElements[9] = new GuiElement(this, deblock.getDisplayHeight() > deblock.getDisplayWidth() ? getWidth()-300
        		-  30 : 310, getHeight()-90,
        		deblock.getDisplayHeight() > deblock.getDisplayWidth() ? 300 : 250, 60) {

        	@Override
        	public void setPressState(boolean isPressed, TouchPoint touchPoint) {
        		if (isPressed != isPressed()) {
	    			if (isPressed)
	    				deblock.playMouseClickSound();
	    			else {
	    				deblock.playMouseReleaseSound();
	    				// Unlike "Next level", this only sends the window away and leaves the
	    				// level as it is.
	    				if (touchPoint.toBeDeleted && GuiLevelCompletedOverlay.this.velX == 0) {
	    					// Stay here
	    					GuiLevelCompletedOverlay.this.velX = 1;
	    				}
	    			}
        		}
	    		
	    		setPressed(isPressed);
	        }
        };
        guiRenders[9] = new RenderGuiButton(guiElements[9], new float[]{1f, 1f, 0f, 1f});
        tr = new RenderText("Stay here", 0.8f, new float[]{1f, 1f, 1f, 1f});
        guiElements[10] = new GuiElement(guiElements[9], guiElements[9].getWidth()/2-tr.getWidth()/2, 42, 1, 1);
        guiRenders[10] = tr;
        
	}
	

	@Override
	public void update() {
		// Stops only on the step where x crosses dx from below (px < dx <= x); once a button sets
		// velX to 1, px is already at dx, so the slide runs on until x passes the right screen
		// edge.
		px = x;
		x += 14 * velX;
		
		if (x >= dx && px < dx) {
			x = dx;
			velX = 0;
		}
		else if (x > deblock.getDisplayWidth() / Constans.RENDER_SCALE) {
			game.setOverlayWindow(null);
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
