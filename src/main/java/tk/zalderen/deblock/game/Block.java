/*
 * Axis-aligned sliding block with position, size, velocity, color index and alpha. update moves
 * the block by its velocity for one tick, then clamps the result against every other block in the
 * list through getMaxPosGridLimit and getMaxPos. It therefore stops at the nearest obstacle in its
 * path, and in the play phase at the grid edge. baseX and baseY hold the position that
 * resetPosition restores. px, py and the min/max fields are scratch state overwritten by each
 * moving update.
 */
package tk.zalderen.deblock.game;

import java.util.ArrayList;

public class Block {
	
	//Cinnabar, Gold, Purple, Viridian, Magenta, Cyan
	public static float[][] colorTable = new float[][] {{0.78f, 0.2f, 0.2f}, {0.78f, 0.78f, 0.2f}, {0.4f, 0.2f, 0.6f}, {0.11f, 0.78f, 0.47f}, {0.78f, 0.2f, 0.78f}, {0.23f, 0.78f, 0.78f}};
	
	protected Level level;
	protected byte type = 0;
	
	protected float baseX;
	protected float baseY;
	protected float x;
	protected float y;
	protected float width;
	protected float height;
	protected float velX;
	protected float velY;
	protected int color;
	protected float alpha = 1f;
	
	protected Block() {
		
	}
	
	public Block(Level level, int x, int y, int width, int height, int color) {
		this.level = level;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.color = color;
	}
	
	public Level getLevel() {
		return level;
	}
	
	public byte getType() {
		return type;
	}
	


	public float getBaseX() {
		return baseX;
	}

	public void setBaseX(float baseX) {
		this.baseX = baseX;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}
	
	public float getBaseY() {
		return baseY;
	}

	public void setBaseY(float baseY) {
		this.baseY = baseY;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getVelX() {
		return velX;
	}

	public void setVelX(float velX) {
		this.velX = velX;
	}

	public float getVelY() {
		return velY;
	}

	public void setVelY(float velY) {
		this.velY = velY;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(float alpha) {
		// Clamped to 0..1, so 1.5 stores 1 and -0.2 stores 0.
		this.alpha = Math.min(Math.max(alpha, 0f), 1f);
	}
	
	protected float px;
	protected float py;
	
	private float minX;
	private float maxX;
	private float minY;
	private float maxY;
	
	protected float topDist;
	protected float bottomDist;
	protected float leftDist;
	protected float rightDist;
	
	private Block other;

	private static final float INFINITY = Float.MAX_VALUE;
	
	/**
	 * Returns the allowed offset from the current position toward other along the axis of motion.
	 * Returns ±INFINITY when other does not limit the move: positive when moving in the positive
	 * direction, negative otherwise, matching the max/min folding in update. The *Dist fields are
	 * gaps; when both blocks share a line, the perpendicular gaps are negative overlaps. Example:
	 * this x 1 width 1 and other x 3 width 1 in the same row, with velX > 0, give rightDist 1 and
	 * no slack, so maxPos is 1.
	 */
	private float getMaxPos(Block other) {
		float maxPos = INFINITY;
		topDist = y - other.y - other.height;
		bottomDist = other.y - y - height;
		leftDist = x - other.x - other.width;
		rightDist = other.x - x - width;
		//If moving horizontally:
		if (this.velX != 0) {
			//If on the same line:
			if ((other.y + other.height > this.y) && (other.y < this.y + this.height)) {
				if (this.velX > 0) {
					//If on the correct side and in move trace:
					if (rightDist >= -GameConstans.CORNER_SCALE * 1.1f && isBlockInMoveTrace(other)){
						// Corner slack is the smaller perpendicular overlap plus 2*CORNER_SCALE,
						// clamped to 0..0.25, and it is added to the gap. An overlap of only 0.1
						// lets the block move 0.15 further, sliding past the corner; a full
						// overlap adds nothing.
						maxPos = (rightDist) + Math.max(Math.min(Math.max(topDist, bottomDist) + GameConstans.CORNER_SCALE * 2f, GameConstans.CORNER_SCALE * 2f), 0f);
					}
				} else {
					//If on the correct side and in move trace:
					if (leftDist >= -GameConstans.CORNER_SCALE * 1.1f && isBlockInMoveTrace(other)){
						maxPos = -(leftDist) - Math.max(Math.min(Math.max(topDist, bottomDist) + GameConstans.CORNER_SCALE * 2f, GameConstans.CORNER_SCALE * 2f), 0f);
					} else {
						maxPos = -INFINITY;
					}
				}
			} else {
				if (!(this.velX > 0)) {
					maxPos = -INFINITY;
				}
			}
		}
		//If moving vertically:
		else {
			//If on the same line:
			if ((other.x + other.width > this.x) && (other.x < this.x + this.width)) {
				if (this.velY > 0) {
					//If on the correct side and in move trace:
					if (bottomDist >= -GameConstans.CORNER_SCALE * 1.1f && isBlockInMoveTrace(other)){
						maxPos = bottomDist + Math.max(Math.min(Math.max(rightDist, leftDist) + GameConstans.CORNER_SCALE * 2f, GameConstans.CORNER_SCALE * 2f), 0f);
					}
				} else {
					//If on the correct side and in move trace:
					if (topDist >= -GameConstans.CORNER_SCALE * 1.1f && isBlockInMoveTrace(other)){
						maxPos = -(topDist) - Math.max(Math.min(Math.max(rightDist, leftDist) + GameConstans.CORNER_SCALE * 2f, GameConstans.CORNER_SCALE * 2f), 0f);
					} else {
						maxPos = -INFINITY;
					}
				}
			} else {
				if (!(this.velY > 0)) {
					maxPos = -INFINITY;
				}
			}
		}
		return maxPos;
	}
	
	/**
	 * Only in the play phase is the offset also clamped to 0..getGridSize(). With grid 6, x 4 and
	 * width 1, moving right gives at most +1. In other phases blocks may leave the grid.
	 */
	private float getMaxPosGridLimit(Block other) {
		return level.getPhase() == Level.PLAY_PHASE ? this.velX != 0 ? this.velX > 0 ? Math.min(getMaxPos(other), level.getGridSize() - this.x - this.width) : Math.max(getMaxPos(other), -this.x) : this.velY > 0 ? Math.min(getMaxPos(other), level.getGridSize() - this.y - this.height) : Math.max(getMaxPos(other), -this.y) : getMaxPos(other);
	}

	/**
	 * Compares only the block origins against the sign of the velocity, so a block level with this
	 * one on that axis is never in the trace.
	 */
	public boolean isBlockInMoveTrace(Block other) {
		//Return if other within move trace of this block.
		return (this.velX > 0 && other.x > this.x) || 
			(this.velX < 0 && other.x < this.x) || 
			(this.velY > 0 && other.y > this.y) || 
			(this.velY < 0 && other.y < this.y);
	}
	
	public boolean update(float tickTime, ArrayList<Block> obstacles) {
		//If moving:
		if (this.velX != 0 || this.velY != 0) {
			
			px = x;
			py = y;
			
			minX = -INFINITY;
			maxX = INFINITY;
			minY = -INFINITY;
			maxY = INFINITY;
			
			// Only the axis of motion gets bounds; the other axis stays at ±INFINITY. When both
			// velocities are nonzero, velX wins.
			for (int i = 0; i < obstacles.size(); i++) {
				other = obstacles.get(i);
				
				//If not same block:
				if (!other.equals(this)) {
					//If moving to the side:
					if (this.velX != 0) {
						minX = this.velX < 0 ? Math.max(minX, this.x + this.getMaxPosGridLimit(other)) : -INFINITY;
						maxX = this.velX > 0 ? Math.min(maxX, this.x + this.getMaxPosGridLimit(other)) : INFINITY;
					} else
					//If moving vertically:
					if (this.velY != 0) {
						minY = this.velY < 0 ? Math.max(minY, this.y + this.getMaxPosGridLimit(other)) : -INFINITY;
						maxY = this.velY > 0 ? Math.min(maxY, this.y + this.getMaxPosGridLimit(other)) : INFINITY;
					}
				}
			}
			this.x = Math.min(Math.max(this.x + this.velX * tickTime, minX), maxX);
			this.y = Math.min(Math.max(this.y + this.velY * tickTime, minY), maxY);
			// True only if the block still moved after clamping, so a fully blocked block reports
			// no movement.
			if (this.x != this.px || this.y != this.py) {
				return true;
			}
		}
		return false;
	}
	
	public void resetPosition() {
		this.x = this.baseX;
		this.y = this.baseY;
	}
	
	/**
	 * Copies position, size, velocity, type and color. baseX, baseY and alpha keep their defaults
	 * of 0, 0 and 1.
	 */
	public Block copy() {
		Block block = new Block();
		block.level = this.level;
		block.type = this.type;
		block.x = this.x;
		block.y = this.y;
		block.width = this.width;
		block.height = this.height;
		block.velX = this.velX;
		block.velY = this.velY;
		block.color = this.color;
		return block;
	}
	
}
