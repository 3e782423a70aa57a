/*
 * Status toast that slides in from the left, pauses at the horizontal centre and slides out to the
 * right. The constructor picks two text lines from the status code (1 sent, -1 rate-limited, any
 * other value error) and pairs each GuiElement with its renderer by array index. The update method
 * moves the window 14 units per call and, on reaching the centre, halts it and schedules a 600 ms
 * timer task that restarts motion. The window removes itself once past the right edge.
 */
package tk.zalderen.deblock.android.gui;

import java.util.TimerTask;

import tk.zalderen.deblock.android.Constans;
import tk.zalderen.deblock.android.Deblock;
import tk.zalderen.deblock.android.render.RenderGuiElement;
import tk.zalderen.deblock.android.render.RenderOverlayWindow;
import tk.zalderen.deblock.android.render.RenderText;

public class GuiCompletionDataStatusOverlay extends GuiOverlayWindow {
	
	private Deblock deblock;
	
	private float px;
	private float dx, velX;
	
	private GuiElement[] guiElements;
	private RenderGuiElement[] guiRenders;
	
	public GuiCompletionDataStatusOverlay(Deblock deblock, int status) {
		super(0, 0, 0, 0);
		
		this.deblock = deblock;
		
		width = 6*PIECE_SCALE;
		height = 2*PIECE_SCALE;
		
		// start position
		x = -width;
		y = (deblock.getDisplayHeight()/Constans.RENDER_SCALE - height)/2f;
		
		dx = (deblock.getDisplayWidth()/Constans.RENDER_SCALE - width)/2f;
		velX = 1;
		
		// prepare subelements
		guiElements = new GuiElement[3];
		guiRenders = new RenderGuiElement[guiElements.length];
		
		// background
		guiElements[0] = this;
		guiRenders[0] = new RenderOverlayWindow(this);
		
		RenderText renderText;
		if (status == 1) { // ok
			renderText = new RenderText("Data", 1.4f, new float[] {1,1,1,1});
			guiElements[1] = new GuiElement(this, getWidth()/2 - renderText.getWidth()/2, 65, 1, 1);
		} else if (status == -1) { // cannot send
			renderText = new RenderText("Can only send", 0.9f, new float[] {1,1,1,1});
			guiElements[1] = new GuiElement(this, getWidth()/2 - renderText.getWidth()/2, 55, 1, 1);
		} else { // error
			renderText = new RenderText("Error", 1.4f, new float[] {1,1,1,1});
			guiElements[1] = new GuiElement(this, getWidth()/2 - renderText.getWidth()/2, 65, 1, 1);
		}
		guiRenders[1] = renderText;
		if (status == 1) { // ok
			renderText = new RenderText("Sent!", 1.4f, new float[] {0.3f,1,0.3f,1});
		} else if (status == -1) { // cannot send
			renderText = new RenderText("once per 8 hours", 0.9f, new float[] {1,0.3f,0.3f,1});
		} else { // error
			renderText = new RenderText("occured!", 1.4f, new float[] {1,0.3f,0.3f,1});
		}
		// The second line sits 35 units below the first: the first's getPosY minus the window's
		// getPosY gives its own y, so 65+35=100 for sent and error, and 55+35=90 for rate-limited.
		guiElements[2] = new GuiElement(this, getWidth()/2 - renderText.getWidth()/2, guiElements[1].getPosY()-guiElements[1].getParent().getPosY()+35, 1, 1);
		guiRenders[2] = renderText;
	}

	@Override
	public void update() {
		px = x;
		x += 14*velX;
		
		// Comparing the previous and new x catches the single update that crosses dx, even when
		// the 14-unit step overshoots it.
		if (x >= dx && px < dx) { // first moment at position
			x = dx; // fix if spawned too far
			// stay for a moment
			velX = 0;
			deblock.getTimer().schedule(new TimerTask() {
				@Override
				public void run() {
					GuiCompletionDataStatusOverlay.this.velX = 1;
				}
			}, 600);
		} else if (x > deblock.getDisplayWidth()/Constans.RENDER_SCALE) { // disappears
			remove();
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
