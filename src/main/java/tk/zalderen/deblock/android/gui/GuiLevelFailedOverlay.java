/*
 * Shows a "Level Failed!" window that slides in from the left, pauses centered for 600 ms, then
 * slides off to the right and calls game.setOverlayWindow(null). It has no buttons: the pause ends
 * through a TimerTask on deblock's timer that sets velX back to 1.
 */
package tk.zalderen.deblock.android.gui;

import java.util.TimerTask;

import tk.zalderen.deblock.android.Constans;
import tk.zalderen.deblock.android.Deblock;
import tk.zalderen.deblock.android.activitable.Game;
import tk.zalderen.deblock.android.render.RenderGuiElement;
import tk.zalderen.deblock.android.render.RenderOverlayWindow;
import tk.zalderen.deblock.android.render.RenderText;

public class GuiLevelFailedOverlay extends GuiOverlayWindow {

	private Deblock deblock;
	private Game game;
	private float dx, px, velX;
	
	private GuiElement[] guiElements;
	private RenderGuiElement[] guiRenders;
	
	public GuiLevelFailedOverlay(Deblock deblock, Game game) {
		super(0, 0, 0, 0);
		
		this.deblock = deblock;
		this.game = game;
		
		// Fixed at 6 by 2 pieces, 360 by 120 at PIECE_SCALE 60, whatever the orientation.
		width = 6*PIECE_SCALE;
        height = 2*PIECE_SCALE;
        
        x = -width;
        y = (deblock.getDisplayHeight() / Constans.RENDER_SCALE - height) / 2;
        dx = (deblock.getDisplayWidth() / Constans.RENDER_SCALE - width) / 2;
        velX = 1;
        
        guiElements = new GuiElement[3];
        guiRenders = new RenderGuiElement[guiElements.length];
        
        // Level Failed
        
        guiElements[0] = this;
        guiRenders[0] = new RenderOverlayWindow(this);
        
        RenderText tr;
        tr = new RenderText("Level", 1.4f, new float[]{1f, 1f, 1f, 1f});
        guiElements[1] = new GuiElement(this, getWidth()/2-tr.getWidth()/2, 65, 1, 1);
        guiRenders[1] = tr;
        tr = new RenderText("Failed!", 1.4f, new float[]{1f, 0.3f, 0.3f, 1f});
        guiElements[2] = new GuiElement(this, getWidth()/2-tr.getWidth()/2, guiElements[1].getPosY()-guiElements[1].getParent().getPosY()+35, 1, 1);
        guiRenders[2] = tr;
	}
	
	@Override
	public void update() {
		px = x;
		x += 14 * velX;
		
		// The crossing test (px < dx <= x) holds on one step only, so the 600 ms task is scheduled
		// once; after it sets velX to 1, px stays at or past dx.
		if (x >= dx && px < dx) {
			x = dx;
			velX = 0;
			deblock.getTimer().schedule(new TimerTask() {
				
				@Override
				public void run() {
					velX = 1;
				}
			}, 600);
		}
		else if (x > deblock.getDisplayWidth() / Constans.RENDER_SCALE)
			game.setOverlayWindow(null);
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
