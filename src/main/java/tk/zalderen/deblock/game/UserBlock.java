/*
 * Models a block the player places: it never moves by itself, fades in and out through its alpha,
 * and removes itself from the level's block list when tapped or fully faded out.
 */
package tk.zalderen.deblock.game;

import java.util.ArrayList;

public class UserBlock extends Block
{
	protected float alphaMod = 1;
	protected boolean clicked;

	protected UserBlock()
	{
	}

	public UserBlock(Level level, int x, int y, int width, int height)
	{
		this(level, x, y, width, height, 0);
	}

	public UserBlock(Level level, int x, int y, int width, int height, int color)
	{
		super(level, x, y, width, height, color);
		
		// Starts invisible, so fade has to raise the alpha.
		alpha=0;
	}

	@Override
	public boolean update(float tickTime, ArrayList<Block> blocks)
	{
		return false;
	}

	/**
	 * Each call changes the alpha by alphaMod/15, so with alphaMod 1 about 15 calls reach full
	 * opacity; the block leaves the level once its alpha hits 0 while alphaMod is negative.
	 */
	public boolean fade()
	{
		setAlpha(getAlpha() + alphaMod / 15);

		if (alpha == 0 && alphaMod < 0)
		{
			level.getBlocks().remove(this);
			return true;
		}

		return false;
	}

	public void onTouchEvent(float x, float y)
	{
		remove();
	}

	/**
	 * Left empty so resetLevel keeps player blocks where they are.
	 */
	@Override
	public void resetPosition()
	{
	}

	public void remove()
	{
		level.getBlocks().remove(this);
	}

	public float getAlphaMod()
	{
		return alphaMod;
	}

	public void setAlphaMod(float alphaMod)
	{
		this.alphaMod = alphaMod;
	}

	public boolean isClicked()
	{
		return clicked;
	}

	public void setClicked(boolean clicked)
	{
		this.clicked = clicked;
	}
}
