/*
 * Robolectric tests that play through the buy flow with a Player. Both tests store 20 as the basic
 * difficulty's last level so level id 20 can be chosen, and the first tap on it opens
 * BuyPremiumMenu because the full version is not owned. One test refuses the purchase and checks
 * that the free levels still open; the other pays and checks that level 20 opens and gets to the
 * placement phase.
 */
package tk.zalderen.deblock.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import tk.zalderen.deblock.android.activitable.BuyPremiumMenu;
import tk.zalderen.deblock.android.activitable.MainMenu;
import tk.zalderen.deblock.android.util.IabHelper;
import tk.zalderen.deblock.game.Level;

@RunWith(RobolectricTestRunner.class)
public class BuyTest {

	@After
	public void unpaid() {
		// The paid switch on IabHelper is static, so it is reset after each test to keep the next
		// one unpaid.
		IabHelper.setPaidForTest(false);
	}

	@Test
	public void levelPastTheFreeOnesOpensTheBuyScreenAndARefusedPurchaseKeepsIt() {
		Player player = startAtLevel21();
		player.tapCell(0.5f, 0.5f);
		assertTrue(player.deblock.getCurrentWindow() instanceof BuyPremiumMenu);
		String[] texts = ReflectionHelpers.getField(player.deblock.getCurrentWindow(), "texts");
		assertEquals("a total of 160", texts[5]);
		player.frames(1200);
		player.tapCell(0, 1.5f);
		assertTrue(player.deblock.getCurrentWindow() instanceof MainMenu);

		player.openBasic();
		player.tapCell(0.5f, 0.5f);
		assertTrue(player.deblock.getCurrentWindow() instanceof BuyPremiumMenu);
		// Back on the buy screen, which is not the main menu, switches to a new main menu.
		player.activity.onBackPressed();
		player.openBasic();
		// Id 19 is the last free level, so it opens even without the purchase.
		player.openLevel(-0.5f, 0.5f);
		assertEquals(19, player.deblock.getLevel().getId());
		// Any exception in the error log fails the test, with the log as the message.
		assertFalse(player.errors(), player.errors().contains("Exception"));
	}

	@Test
	public void paidPurchaseOpensLevel21() {
		Player player = startAtLevel21();
		player.tapCell(0.5f, 0.5f);
		player.frames(1200);
		// Paid is switched on before the tap on the buy screen, so the purchase callback sets the
		// full version.
		IabHelper.setPaidForTest(true);
		player.tapCell(0, 1.5f);
		player.openBasic();
		player.openLevel(0.5f, 0.5f);
		assertEquals(20, player.deblock.getLevel().getId());
		// The placement phase shows that setLevel set up level 20 and that its AutosetupRunnable
		// finished and ran its callback.
		assertEquals(Level.PLACEMENT_PHASE, player.deblock.getLevel().getPhase());
	}

	private static Player startAtLevel21() {
		Player player = new Player();
		// Key for difficulty ordinal 0, the basic difficulty.
		player.deblock.getSettings().setInt("diff_0_lastLevel", 20);
		player.openBasic();
		return player;
	}

}
