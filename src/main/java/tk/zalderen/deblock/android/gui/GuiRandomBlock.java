/*
 * Decorative block that enters from a random cell just outside a screen edge, moves straight
 * across, and is placed again when it leaves the screen or is touched. Coordinates are in blocks,
 * centered on the screen middle. Each update fades alpha toward 1, moves by velX and velY times
 * 15, and reverses direction when it overlaps another level block by more than a 0.25 tolerance.
 */
package tk.zalderen.deblock.android.gui;

import java.util.ArrayList;

import tk.zalderen.deblock.android.Constans;
import tk.zalderen.deblock.android.Deblock;
import tk.zalderen.deblock.game.Block;
import tk.zalderen.deblock.game.GameConstans;
import tk.zalderen.deblock.game.Level;
import tk.zalderen.deblock.game.UserBlock;

public class GuiRandomBlock extends UserBlock {

	private Block otherBlock;
	private Deblock deblock;
	
	public GuiRandomBlock(Level level, Deblock deblock) {
		super();
		this.level = level;
		this.deblock = deblock;
		color = this.deblock.getRand().nextInt(30);
		alpha = 0f;
		
		placeRandomly();
	}

	@Override
	public boolean update(float tickTime, ArrayList<Block> blocks) {
		float step = 15f;
		// Alpha rises by MOVE_SPEED * 22.5 per update, clamped to 0..1.
		alpha = Math.max(Math.min(alpha+GameConstans.MOVE_SPEED*step*3/2, 1f), 0f);
		x += velX*step;
		y += velY*step;
		int dx, dy;
		// Half the screen size in blocks plus a margin of one, so 20 columns give dx = 11; the
		// exit test checks only the side the block moves toward.
		dx = (int) (deblock.getDisplayWidth() / Constans.RENDER_SCALE / Constans.BLOCK_SCALE + 2) / 2;
		dy = (int) (deblock.getDisplayHeight() / Constans.RENDER_SCALE / Constans.BLOCK_SCALE + 2) / 2;
		
		if (velX < 0 && x+width < -dx
        ||  velX > 0 && x > dx
        ||  velY > 0 && y > dy
        ||  velY < 0 && y+height < -dy) {
			placeRandomly();
			return true;
		}
		
		for (int i = 0; i < getLevel().getBlocks().size(); i++) {
			otherBlock = getLevel().getBlocks().get(i);
            
            if (otherBlock.equals(this))
                continue;

            // Check the possibility of collision
            if (otherBlock.getX() + otherBlock.getWidth() > x
            &&  otherBlock.getX() < x+width
            &&  otherBlock.getY() + otherBlock.getHeight() > y
            &&  otherBlock.getY() < y+height) {
                
                // Each gap is negative where the boxes overlap on that side, and summing pairs
                // lets grazes pass: two unit blocks offset by 0.9 on both axes give right and
                // bottom gaps of -0.1, summing to -0.2, not a collision.
                topDist     = y - otherBlock.getY() - otherBlock.getHeight();
                bottomDist  = otherBlock.getY() - y - height;
                leftDist    = x - otherBlock.getX() - otherBlock.getWidth();
                rightDist   = otherBlock.getX() - x - width;

                // Check collision
                if (rightDist + bottomDist < -0.25f
                &&  rightDist + topDist < -0.25f
                &&  leftDist + topDist < -0.25f
                &&  leftDist + bottomDist < -0.25f) {
                	// placeRandomly leaves one axis at zero, so flipping both reverses the travel
                	// direction.
                	velX *= -1;
                	velY *= -1;
                	
                	return true;
                }
                
            }
		}
		
		return false;
	}

	@Override
	public void onTouchEvent(float x, float y) {
		placeRandomly();
	}
	
	protected void placeRandomly() {
		final int size = 1;
		int dx, dy;
		dx = (int) (deblock.getDisplayWidth() / Constans.RENDER_SCALE / Constans.BLOCK_SCALE) + 1;
		dy = (int) (deblock.getDisplayHeight() / Constans.RENDER_SCALE / Constans.BLOCK_SCALE) + 1;
		
		// pos 0 to dx-1 starts below y 0 moving in +y, the next dy cells start past x dx moving in
		// -x, the next dx past y dy moving in -y, the rest below x 0 moving in +x; offset adds 1
		// to 3 cells. With dx 10, dy 6 and pos 12 this gives x = 10 + offset, y = 2, moving in -x,
		// then 5 + offset and -1 after centering.
		byte pos = (byte) deblock.getRand().nextInt((dx + dy)*2);
		byte offset = (byte) (deblock.getRand().nextInt(3) + 1);
		
		velX = 0;
		velY = 0;
		
		if (pos < dx) {
			x = pos;
			y = -size - offset;
			velY = GameConstans.MOVE_SPEED;
		} else if (pos < dx + dy) {
			x = dx + offset;
			y = pos - dx;
			velX = -GameConstans.MOVE_SPEED;
		} else if (pos < dx*2 + dy) {
			x = dx*2 + dy - pos - 1;
			y = dy + offset;
			velY = -GameConstans.MOVE_SPEED;
		} else {
			x = -size - offset;
			y = (dx + dy) * 2 - pos - 1;
			velX = GameConstans.MOVE_SPEED;
		}
		
		// Since size is 1, both branches give a 1 by 1 block.
		if (velX != 0) {
			width = size;
			height = 1;
		}
		else if (velY != 0) {
			width = 1;
			height = size;
		}
		
		x -= dx/2;
		y -= dy/2;
		
		// If the new spot overlaps any other block, the method calls itself to draw again.
		for (int i = 0; i < deblock.getLevel().getBlocks().size(); i++) {
			otherBlock = deblock.getLevel().getBlocks().get(i);
            
            if (otherBlock.equals(this))
                continue;

            // Check the possibility of collision
            if (otherBlock.getX() + otherBlock.getWidth() > x
            &&  otherBlock.getX() < x+width
            &&  otherBlock.getY() + otherBlock.getHeight() > y
            &&  otherBlock.getY() < y+height) {
            	velY = 0;
            	velX = 0;
            	placeRandomly();
            }
		}
	}

}
