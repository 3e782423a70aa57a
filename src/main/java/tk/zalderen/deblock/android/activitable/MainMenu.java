/*
 * The main menu. It stacks full-width buttons one row at a time and then puts About and Guide side
 * by side on the final row. A click starts the menu's closing transition through closeAndRun and
 * then switches to the chosen window. Continue resumes the game, and Guide opens the tutorial
 * activity while arranging for the main menu to return afterwards.
 */
package tk.zalderen.deblock.android.activitable;

import android.content.Intent;

import java.util.TimerTask;

import tk.zalderen.deblock.android.Deblock;
import tk.zalderen.deblock.android.TutorialContext;

public class MainMenu extends MenuActivitable
{
  public MainMenu(Deblock deblock)
  {
    super(deblock);
    
    // Rows start at -2, and each full-width button moves the row down by one. With Continue shown
    // the buttons use rows -2, -1 and 0 and the shared row is 1; without it the shared row is 0.
    int row = -2;
    
    // Continue only appears once a last difficulty has been saved in settings; the default of -1
    // means none has been.
    if(deblock.getSettings().getInt("lastDifficulty", -1) != -1)
    {
      addButton(new MenuButton(0, -2, row++, 4, 1, "Continue", 1));
    }
    
    addButton(new MenuButton(1, -2, row++, 4, 1, "Play", 0));
    
    addButton(new MenuButton(2, -2, row++, 4, 1, "Settings", 2));
    
    addButton(new MenuButton(4, 0, row, 2, 1, "About", 5));
    // About (id 4) and Guide (id 3) share a row, each two units wide, at x = 0 and x = -2.
    addButton(new MenuButton(3, -2, row, 2, 1, "Guide", 4));
    
    showBackgroundBlocks();
  }
  
  @Override
  public void onClick(byte id)
  {
    switch(id)
    {
      case 0:
      {
        final Game game = deblock.getGame();
        // The game's data is set before the closing transition starts, so it is ready when the
        // window switches.
        game.setData();
        closeAndRun(new Runnable()
        {
          @Override
          public void run()
          {
            deblock.setCurrentWindow(game);
          }
        });
        break;
      }
      case 1:
      {
        closeAndRun(new Runnable()
        {
          @Override
          public void run()
          {
            deblock.setCurrentWindow(deblock.getSelectDifficultyMenu());
          }
        });
        break;
      }
      case 2:
      {
        closeAndRun(new Runnable()
        {
          @Override
          public void run()
          {
            deblock.setCurrentWindow(deblock.getSettingsMenu());
          }
        });
        break;
      }
      case 3:
      {
        closeAndRun(new Runnable()
        {
          @Override
          public void run()
          {
            // Without a current activity the tutorial can't be started, and nothing else in this
            // branch runs.
            if(deblock.getActivityManager().getCurrentActivity() != null)
            {
              // Touch pointers the renderer still tracks are cleared before the separate tutorial
              // activity takes over input.
              deblock.getGLRenderer().getTouchManager().getActivePointers().clear();
              // Runs on the Timer's thread 1500 ms later and sets onClosingRunnable to
              // show the main menu.
              deblock.getTimer().schedule(new TimerTask()
              {
                @Override
                public void run()
                {
                  onClosingRunnable = new Runnable()
                  {
                    @Override
                    public void run()
                    {
                      deblock.setCurrentWindow(deblock.getMainMenu());
                    }
                  };
                }
              }, 1500);
              // The tutorial is its own Android activity, launched from whichever activity is
              // current.
              Intent intent = new Intent(deblock.getActivityManager().getCurrentActivity(), TutorialContext.class);
              deblock.getActivityManager().getCurrentActivity().startActivity(intent);
            }
          }
        });
        break;
      }
      case 4:
      {
        closeAndRun(new Runnable()
        {
          @Override
          public void run()
          {
            deblock.setCurrentWindow(deblock.getAboutMenu());
          }
        });
        break;
      }
    }
  }
}
