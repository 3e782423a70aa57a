/*
 * An about screen with a single button that shows or hides a block of credit lines drawn below the
 * menu. Each line is placed from a shared base point plus a fixed per-line step, a per-line x
 * indent and a running sum of extra y gaps. reload clears the flag, so the text starts hidden.
 */
package tk.zalderen.deblock.android.activitable;

import tk.zalderen.deblock.android.Constans;
import tk.zalderen.deblock.android.Deblock;
import tk.zalderen.deblock.android.render.RenderString;

public class AboutMenu extends MenuActivitable
{
  private String[] texts;
  private float[][] offsets;
  private boolean showText;
  
  public AboutMenu(Deblock deblock)
  {
    super(deblock);
    
    addButton(new MenuButton(0, -2, -3, 4, 1, "Deblock", 0));
    
    texts = new String[]{"Made by:", "Alex Example", "www.author.example", "Music used:", "September Sky", "by Sam Composer", "Thanks to Robin", "for free sound assets", "and inspiration", "www.assets.example"};
    // The x values indent a line on its own, while the y values are extra gaps that add up for
    // every later line.
    offsets = new float[][]{{0, 0}, {10, 0}, {10, 0}, {0, 20}, {10, 0}, {10, 0}, {0, 20}, {10, 0}, {10, 0}, {10, 0}};
  }
  
  @Override
  public void reload()
  {
    showText = false;
  }
  
  @Override
  public void render(float[] mtrxProjection, float[] mtrxView, float[] mtrxProjectionAndView)
  {
    super.render(mtrxProjection, mtrxView, mtrxProjectionAndView);
    
    if(showText)
    {
      for(int i = 0; i < texts.length; i++)
      {
        // The y position is the base plus (i * 37 + 25) * 0.7 plus the summed gaps; for i = 3 that
        // is 136 * 0.7 = 95.2, plus 20.
        RenderString.renderString(texts[i], deblock.getDisplayWidth() / Constans.RENDER_SCALE / 2.0f - 1.75f * Constans.BLOCK_SCALE + getOffsetX(i), deblock.getDisplayHeight() / Constans.RENDER_SCALE / 2.0f - Constans.BLOCK_SCALE * 2 + (i * 37 + 25) * 0.7f + getOffsetY(i), 0.7f, mtrxProjectionAndView);
      }
    }
  }
  
  private float getOffsetX(int i)
  {
    return offsets[i][0];
  }
  
  private float getOffsetY(int i)
  {
    float offsetY;
    
    if(i > 0)
    {
      // Recursively adds this line's gap to all earlier ones; for i = 6 the sum is 20 + 20 = 40.
      offsetY = offsets[i][1] + getOffsetY(i - 1);
    }
    else
    {
      offsetY = offsets[0][1];
    }
    
    return offsetY;
  }
  
  @Override
  public void onClick(byte id)
  {
    switch(id)
    {
      case 0:
      {
        // Button 0 toggles the text, so a second tap hides it again.
        showText = !showText;
        break;
      }
    }
  }
}
