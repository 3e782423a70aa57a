/*
 * A screen that asks the player to buy the full version. At construction it sums the level counts
 * of every difficulty and builds a fixed block of text around that total, including a rough hours
 * estimate and a price line. The text is drawn each frame beneath the menu's buttons, positioned
 * like the about screen. The one button passes the purchase request to the main activity on the UI
 * thread and then returns to the main menu.
 */
package tk.zalderen.deblock.android.activitable;

import tk.zalderen.deblock.android.Constans;
import tk.zalderen.deblock.android.Deblock;
import tk.zalderen.deblock.android.MainActivity;
import tk.zalderen.deblock.android.render.RenderString;
import tk.zalderen.deblock.game.Difficulty;
import tk.zalderen.deblock.game.LevelSelector;

public class BuyPremiumMenu extends MenuActivitable
{
  private float[][] offsets;
  private String[] texts;
  
  public BuyPremiumMenu(Deblock deblock)
  {
    super(deblock);
    
    addButton(new MenuButton(0, -2, 1, 4, 1, "Buy full version", 0));
    
    // Only difficulties with a positive level count are added, so a zero or negative count never
    // lowers the total.
    int levels = 0;
    
    for(Difficulty diff : Difficulty.values())
    {
      if(LevelSelector.getLevelsNumber(diff) > 0)
      {
        levels += LevelSelector.getLevelsNumber(diff);
      }
    }
    
    // levels / 160 is integer division, so 480 levels reads as "3 hours" and 479 as "2 hours".
    texts = new String[]{"To play next levels", "you need to purchase", "full version of", "Deblock.", "Full version contains", "a total of " + String.valueOf(levels), "levels giving you over", String.valueOf(levels / 160) + " hours of fun.", " Price: $1.49"};
    // The price line is indented 76 and pushed down a further 148, so its total extra gap is 20 +
    // 148 = 168.
    offsets = new float[][]{{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 20}, {0, 0}, {0, 0}, {0, 0}, {76, 148}};
  }
  
  @Override
  public void render(float[] mtrxProjection, float[] mtrxView, float[] mtrxProjectionAndView)
  {
    super.render(mtrxProjection, mtrxView, mtrxProjectionAndView);
    
    for(int i = 0; i < texts.length; i++)
    {
      // The same layout as the about screen but at scale 0.8, so each line step is 37 * 0.8 =
      // 29.6.
      RenderString.renderString(texts[i], deblock.getDisplayWidth() / Constans.RENDER_SCALE / 2.0f - 2.15f * Constans.BLOCK_SCALE + getOffsetX(i), deblock.getDisplayHeight() / Constans.RENDER_SCALE / 2.0f - Constans.BLOCK_SCALE * 3.0f + (i * 37 + 25) * 0.8f + getOffsetY(i), 0.8f, mtrxProjectionAndView);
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
        // Nothing happens unless the current activity is the MainActivity.
        if(deblock.getActivityManager().getCurrentActivity() instanceof MainActivity)
        {
          ((MainActivity) deblock.getActivityManager().getCurrentActivity()).runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              ((MainActivity) deblock.getActivityManager().getCurrentActivity()).buyFullVersion();
            }
          });
          
          // The menu switches back right after posting the purchase, without waiting for it to
          // finish.
          deblock.setCurrentWindow(deblock.getMainMenu());
        }
      }
    }
  }
}
