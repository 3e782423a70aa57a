/*
 * A full-screen activity with no title bar that lets the user swipe through nine tutorial pages,
 * with a page indicator tied to the pager. Each page is a TutorialFragment built from the layout
 * named by its position.
 */
package tk.zalderen.deblock.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import au.com.papercloud.pager.SimpleViewPagerIndicator;

public class TutorialContext extends FragmentActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Window features must be requested before any content is set, so this comes ahead of
    // setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    
    super.onCreate(savedInstanceState);
    
    getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
    
    setContentView(R.layout.activity_tutorial);
    
    ViewPager pager = findViewById(R.id.viewPager);
    pager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager()));
    SimpleViewPagerIndicator pageIndicator = findViewById(R.id.page_indicator);
    pageIndicator.setViewPager(pager);
  }
  
  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
    finish();
  }
  
  private class TutorialPagerAdapter extends FragmentPagerAdapter
  {
    public TutorialPagerAdapter(FragmentManager fm)
    {
      super(fm);
    }
    
    @Override
    public Fragment getItem(int pos)
    {
      // Each time the pager builds a page, the indicator is told to refresh itself.
      SimpleViewPagerIndicator pageIndicator = findViewById(R.id.page_indicator);
      pageIndicator.notifyDataSetChanged();
      // Positions are zero-based but layout names start at one, so position 0 loads
      // "tutorial_window_1" and position 8 loads "tutorial_window_9".
      return TutorialFragment.newInstance("tutorial_window_" + String.valueOf(pos + 1));
    }
    
    @Override
    public int getCount()
    {
      // Fixed page count, so layouts tutorial_window_1 to tutorial_window_9 must exist.
      return 9;
    }
  }
}
