/*
 * Checks that the Guide button starts the tutorial once and that leaving the tutorial brings back
 * the main menu. A Player taps the Guide cell, and the intent the main activity started is read
 * from Robolectric's shadow. A tutorial activity is then built from that same intent, and its
 * pager and page indicator are checked. Back is pressed, the tutorial is torn down, and the main
 * activity is resumed. shownTexts gathers the text of every view the pager holds, so a page can be
 * found by its string.
 */
package tk.zalderen.deblock.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import au.com.papercloud.pager.SimpleViewPagerIndicator;
import tk.zalderen.deblock.android.activitable.MainMenu;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	@Test
	public void guideStartsTheTutorialOnceAndBackReturnsToTheMainMenu() {
		final Player player = new Player();
		player.frames(1200);
		// Guide sits half a cell below and one cell left of the grid's top left border.
		player.tapCell(-1f, 0.5f);
		player.until("tutorial started", 3000, () -> shadowOf(player.activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(player.activity).getNextStartedActivity();
		assertEquals(TutorialContext.class.getName(), intent.getComponent().getClassName());
		player.frames(2000);
		// getNextStartedActivity removes the intent it returns, so a second null read after 2000
		// ms of frames shows the tap started no further activity.
		assertNull(shadowOf(player.activity).getNextStartedActivity());
		// The main activity is paused while the tutorial is in front and resumed at the end, as
		// the system would do.
		player.controller.pause();

		ActivityController<TutorialContext> tutorial = Robolectric.buildActivity(TutorialContext.class, intent).setup();
		ViewPager pager = (ViewPager) tutorial.get().findViewById(R.id.viewPager);
		SimpleViewPagerIndicator indicator = (SimpleViewPagerIndicator) tutorial.get().findViewById(R.id.page_indicator);
		// Nine tutorial pages, and the indicator holds one mark per page.
		assertEquals(9, pager.getAdapter().getCount());
		assertEquals(9, indicator.getChildCount());
		assertTrue(indicator.getChildAt(0).isSelected());
		assertTrue(shownTexts(pager).contains(tutorial.get().getString(R.string.tutorial_1)));

		// With smoothScroll false the page changes at once, and the indicator hears the selection
		// through its page change listener.
		pager.setCurrentItem(1, false);
		assertTrue(indicator.getChildAt(1).isSelected());
		assertFalse(indicator.getChildAt(0).isSelected());
		assertTrue(shownTexts(pager).contains(tutorial.get().getString(R.string.tutorial_2)));

		tutorial.get().onBackPressed();
		assertTrue(tutorial.get().isFinishing());
		tutorial.pause().stop().destroy();
		player.controller.resume();
		player.frames(200);
		assertTrue(player.deblock.getCurrentWindow() instanceof MainMenu);
	}

	/**
	 * Walks the tree depth first: a TextView gives its text, a ViewGroup joins its children's
	 * texts with newlines, and any other view gives an empty string. The pager keeps neighbouring
	 * pages as children, so contains finds a page's string anywhere in the result.
	 */
	private static String shownTexts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		String texts = "";
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts += shownTexts(((ViewGroup) view).getChildAt(i)) + "\n";
		return texts;
	}

}
