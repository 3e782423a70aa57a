/*
 * Holds one puzzle level, built from a packed number that LevelSelector supplies, and regenerates
 * its moving blocks from that number. The data constructor parses the grid size, reserved-cell
 * count and random seed; recreateLevel then uses them to lay out blocks, and the update loop moves
 * them. resetLevel, areBlocksOutside and isVictorious inspect or rewind the same shared block
 * list. The phase field is read by the update loop and changed through setPhase, which refuses
 * some transitions.
 */
package tk.zalderen.deblock.game;

import java.util.ArrayList;
import java.util.Random;

public class Level
{
	public static final byte PLACEMENT_PHASE = 0;
	public static final byte PLAY_PHASE = 1;
	public static final byte PAUSE_PHASE = 2;
	public static final byte WAIT_PHASE = 3;
	public static final byte FINISHED_PHASE = 4;
	
	private final int pos;
	private final byte version;
	private Block[][] tempBlocks;
	
	private byte gridSize;
	private byte maxUserBlocks;
	private final long hash;
	private byte difficulty;
	private final ArrayList<Block> blocks;
	private byte phase;
	private long uptime;

	public Level()
	{
		pos = -1;
		version = -1;
		gridSize = 0;
		maxUserBlocks = 0;
		hash = 0;
		
		blocks = new ArrayList<Block>();
	}
	
	/**
	 * Reads the level number as decimal digits: for 1241234567 the version is 12, the grid size 4,
	 * the reserved-cell count 1 and the hash 234567.
	 */
	public Level(Difficulty difficulty, int pos)
	{
		this.difficulty = (byte)difficulty.ordinal();
		
		this.pos = pos;
		
		long data = 0;
		
		try
		{
			// A load failure ends the process, so the digit parsing below only runs on data that
			// was actually fetched.
			data = LevelSelector.getLevelData(difficulty, pos);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.exit(1);
		}
		
		version = (byte)(Byte.valueOf(Character.toString(String.valueOf(data).charAt(0)))*10+
				Byte.valueOf(Character.toString(String.valueOf(data).charAt(1))));
		gridSize = Byte.valueOf(Character.toString(String.valueOf(data).charAt(2)));
		maxUserBlocks = Byte.valueOf(Character.toString(String.valueOf(data).charAt(3)));
		hash = Long.valueOf(String.valueOf(data).substring(4));
		
		blocks = new ArrayList<Block>();
	}
	
	public int getId()
	{
		return pos;
	}
	
	public byte getGridSize()
	{
		return gridSize;
	}

	public byte getMaxUserBlocks()
	{
		return maxUserBlocks;
	}
	
	public long getHash()
	{
		return hash;
	}
	
	public byte getPhase()
	{
		return phase;
	}

	/**
	 * Ignores a move from PLACEMENT to PAUSE, and any move from FINISHED to PAUSE or PLAY; every
	 * other transition is applied.
	 */
	public void setPhase(byte phase)
	{
		if(!(getPhase() == PLACEMENT_PHASE && phase == PAUSE_PHASE) && !(getPhase() == FINISHED_PHASE && (phase == PAUSE_PHASE || phase == PLAY_PHASE)))
			this.phase = phase;
	}

	public void recreateLevel()
	{
		setPhase(Level.WAIT_PHASE);
		blocks.clear();
		
		tempBlocks = new Block[getGridSize()][getGridSize()];
		
		// Seeding with the hash makes every rebuild of the same level produce the same layout.
		Random r = new Random(getHash());
		
		for (int x = 0; x < getGridSize(); x++)
		{
			for (int y = 0; y < getGridSize(); y++)
			{
				tempBlocks[x][y] = new Block(this, x, y, 1, 1, r.nextInt(1000));
			}
		}
		
		int staticBlockN[] = new int[getMaxUserBlocks()];
		int rnd;
		
		// Draws the cells reserved for the player as row-major indices x + y * gridSize;
		// nextInt(n*n - 1) never yields the last cell.
		for (int i = 0; i < getMaxUserBlocks(); i++)
		{	
			for (rnd = r.nextInt(getGridSize() * getGridSize() - 1); arrayContainsElement(staticBlockN, rnd);
					rnd = r.nextInt(getGridSize() * getGridSize() - 1));
			staticBlockN[i] = rnd;
		}
			
		// Clears up to a quarter of the grid, for example 4 cells on a 4x4 grid; a cell drawn
		// twice is cleared only once, and reserved cells are never cleared.
		for (int i = 0; i < getGridSize() * getGridSize() / 4; i++)
		{
			for (rnd = r.nextInt(getGridSize() * getGridSize() - 1); arrayContainsElement(staticBlockN, rnd);
					rnd = r.nextInt(getGridSize() * getGridSize() - 1));
			tempBlocks[rnd % getGridSize()][rnd / getGridSize()] = null;
		}
		
		for (int x = 0; x < getGridSize(); x++)
		{
			for (int y = 0; y < getGridSize(); y++)
			{
				// Gives each remaining free cell one axis of motion with a random sign; reserved
				// cells get no velocity here.
				if(tempBlocks[x][y] != null && 
						!arrayContainsElement(staticBlockN, y * getGridSize() + x))
				{
					if(r.nextBoolean())
						tempBlocks[x][y].setVelX(r.nextBoolean() ? GameConstans.MOVE_SPEED : -GameConstans.MOVE_SPEED);
					else
						tempBlocks[x][y].setVelY(r.nextBoolean() ? GameConstans.MOVE_SPEED : -GameConstans.MOVE_SPEED);
				}
			}
		}
		
		Block staticBlock[] = new Block[getMaxUserBlocks()];
		
		// Lifts the reserved blocks out of the grid so the merge pass cannot join them to
		// neighbours.
		for (int i = 0; i < getMaxUserBlocks(); i++)
		{
			staticBlock[i] = tempBlocks[staticBlockN[i] % getGridSize()][staticBlockN[i] / getGridSize()].copy();
			tempBlocks[staticBlockN[i] % getGridSize()][staticBlockN[i] / getGridSize()] = null;
		}
		
		// Merge adjacent blocks moving along the same axis with the same velocity
		for (int x = 0; x < getGridSize(); x++)
		{
			for (int y = 0; y < getGridSize(); y++)
			{
				if(x >= 0 && y >= 0)
				{
					if(tempBlocks[x][y] != null &&
							(int)tempBlocks[x][y].getWidth() + x < getGridSize() && 
							tempBlocks[x + (int)tempBlocks[x][y].getWidth()][y] != null &&
							tempBlocks[x][y].getHeight() == 1 &&
							tempBlocks[x + (int)tempBlocks[x][y].getWidth()][y].getHeight() == 1 &&
							tempBlocks[x][y].getVelX() == tempBlocks[x + (int)tempBlocks[x][y].getWidth()][y].getVelX() &&
							tempBlocks[x][y].getVelY() == 0 && tempBlocks[x + (int)tempBlocks[x][y].getWidth()][y].getVelY() == 0)
					{
						int w = (int)tempBlocks[x][y].getWidth();
						tempBlocks[x][y].setWidth((int)tempBlocks[x][y].getWidth() + tempBlocks[x + w][y].getWidth());
						tempBlocks[x + w][y] = null;
						// Makes the outer loop come back to this column from row 0 so the widened
						// block can absorb further neighbours; until then the remaining rows are
						// scanned in column x - 1, and the x >= 0 guard skips index -1 when x was
						// 0.
						x--;
					}
					else if(tempBlocks[x][y] != null && 
							(int)tempBlocks[x][y].getHeight() + y < getGridSize() && 
							tempBlocks[x][y + (int)tempBlocks[x][y].getHeight()] != null &&
							tempBlocks[x][y].getWidth() == 1 &&
							tempBlocks[x][y + (int)tempBlocks[x][y].getHeight()].getWidth() == 1 &&
							tempBlocks[x][y].getVelY() == tempBlocks[x][y + (int)tempBlocks[x][y].getHeight()].getVelY() &&
							tempBlocks[x][y].getVelX() == 0 && tempBlocks[x][y + (int)tempBlocks[x][y].getHeight()].getVelX() == 0)
					{
						int h = (int)tempBlocks[x][y].getHeight();
						tempBlocks[x][y].setHeight((int)tempBlocks[x][y].getHeight() + tempBlocks[x][y + h].getHeight());
						tempBlocks[x][y + h] = null;
						// Revisits the same cell so a vertical run keeps growing: three stacked
						// blocks with equal velocity become height 2, then height 3.
						y--;
					}
				}
			}
		}
		
		for (int i = 0; i < getMaxUserBlocks(); i++)
		{
			tempBlocks[staticBlockN[i] % getGridSize()][staticBlockN[i] / getGridSize()] = staticBlock[i];
		}
		
		for (int x = 0; x < getGridSize(); x++)
		{
			for (int y = 0; y < getGridSize(); y++)
			{
				// Only blocks with a nonzero velocity reach the list, so the reserved cells, which
				// were never given one, stay out of it.
				if(tempBlocks[x][y] != null && 
						(tempBlocks[x][y].getVelX() != 0 || tempBlocks[x][y].getVelY() != 0))
					blocks.add(tempBlocks[x][y].copy());
			}
		}
	}
	
	public void resetLevel()
	{
		for (Block block : blocks)
			block.resetPosition();
	}

	private boolean arrayContainsElement(int[] array, int element)
	{
		for (int i = 0; i < array.length; i++)
		{
			if(array[i] == element)
				return true;
		}
		return false;
	}

	public Difficulty getDifficulty()
	{
		return Difficulty.values()[difficulty];
	}

	public ArrayList<Block> getBlocks()
	{
		return blocks;
	}

	/**
	 * True only when every block lies wholly outside the grid square; an empty list also gives
	 * true.
	 */
	public boolean areBlocksOutside()
	{
		for (Block b : blocks)
		{
			if(b.getX() + b.getWidth() > 0 && b.getX() < getGridSize() &&
					b.getY() < getGridSize() && b.getY() + b.getHeight() > 0)
				return false;
		}
		
		return true;
	}
	
	public boolean isVictorious()
	{
		for (Block b : getBlocks())
		{
			// Allows 0.0625 of overshoot on each side: on a 4-wide grid a right edge at 4.05
			// passes, but 4.0625 fails.
			if(b.getX() + b.getWidth() >= getGridSize() + 0.0625f ||
					b.getX() < -0.0625f ||
					b.getY() < -0.0625f ||
					b.getY() + b.getHeight() >= getGridSize() + 0.0625f)
				return false;
		}
		
		return true;
	}

	public long getUptime()
	{
		return uptime;
	}

	public void incrementUptime()
	{
		uptime++;
	}

	public void setUptime(long uptime)
	{
		this.uptime = uptime;
	}
}
