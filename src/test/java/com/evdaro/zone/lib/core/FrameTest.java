package com.evdaro.zone.lib.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.slidingmenu.SlidingMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The frame around the pages: drawer, action bar, options menu and the deep link. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {

	@Before
	public void setUp() throws Exception {
		// Every test needs the frame content parsed before a page is opened.
		FrameContent.load();
	}

	@Test
	public void upArrowOpensTheDrawerAndARowReportsAndOpensItsPage() throws Exception {
		FunZoneMainActivity home = FrameContent.open(FrameContent.page("funStart"));
		SlidingMenu menu = home.getHelper().getSlidingMenu();
		home.findViewById(R.id.imv_navigation_icon).performClick();
		FrameContent.idle();
		assertTrue(menu.isMenuShowing());

		ListView list = (ListView) home.findViewById(android.R.id.list);
		assertEquals(3, list.getChildCount());
		TextView current = (TextView) list.getChildAt(0).findViewById(R.id.row_title);
		assertEquals("Home", current.getText().toString());
		// The row of the current page is highlighted.
		assertEquals(home.getResources().getColor(R.color.nav_highlight_color), current.getCurrentTextColor());
		// A divider follows every row except the last.
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.row_divider_line).getVisibility());
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.row_divider_line).getVisibility());

		// Row 1 leads to fun_games and reports with slot 1.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(FunListPageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("fun_games", next.getStringExtra("com.evdaro.extra.CONTENT_PAGE"));
		assertEquals("funStart", next.getStringExtra("currentPageId"));
		// Only these two flags are compared; other flags on the intent are allowed.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
				next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		assertEquals(Integer.valueOf(1), FrameContent.report("nd_games").getSlot());

		// A second tap on the same icon closes the drawer.
		home.findViewById(R.id.imv_navigation_icon).performClick();
		assertFalse(menu.isMenuShowing());
	}

	@Test
	public void aRecycledRowGetsItsDividerBack() throws Exception {
		FunZoneMainActivity home = FrameContent.open(FrameContent.page("funStart"));
		ListView list = (ListView) home.findViewById(android.R.id.list);
		// The last row has its divider hidden; reusing its view for row 0 must show the divider
		// again.
		View last = list.getAdapter().getView(2, null, list);
		View reused = list.getAdapter().getView(0, last, list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.row_divider_line).getVisibility());
	}

	@Test
	public void diagnosticsIconOpensTheRightMenuAndDraggingIsOffInFunMode() throws Exception {
		FunZoneMainActivity home = FrameContent.open(FrameContent.page("funStart"));
		SlidingMenu menu = home.getHelper().getSlidingMenu();
		// Moves from x 5 to 255 in 50 px steps and ends at 300; in fun mode this must not open the
		// menu.
		drag(menu, 5, 300);
		assertFalse(menu.isMenuShowing());

		home.findViewById(R.id.imv_diagnostic).performClick();
		FrameContent.idle();
		assertTrue(menu.isMenuShowing());
		assertNotEquals(View.VISIBLE, home.findViewById(R.id.menu_frame).getVisibility());
	}

	@Test
	public void funActionBarShowsTheUnreadCountAndItsTapOpensTheNotifications() throws Exception {
		FunZoneMainActivity home = FrameContent.open(FrameContent.page("funStart"));
		ImageView badge = (ImageView) home.findViewById(R.id.funzone_imv_noti);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(9, badge.getDrawable().getLevel()); // ten unread, shown as at most 9
		badge.performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals("notification", next.getStringExtra("com.evdaro.extra.CONTENT_PAGE"));
		// The page extra tells the notification page which zone it is for.
		assertEquals("FUN", next.getStringExtra("com.evdaro.extra.PAGE_EXTRA"));

		PageActivity games = FrameContent.open(FrameContent.page("fun_games"));
		assertEquals("Games", ((TextView) games.findViewById(R.id.funzone_actionbar_title)).getText().toString());
		// Only the home page shows the badge and the title image.
		assertEquals(View.GONE, games.findViewById(R.id.funzone_imv_noti).getVisibility());
		assertEquals(View.GONE, games.findViewById(R.id.imv_funzone_title).getVisibility());
	}

	@Test
	public void refreshShowsInTheMenuOnlyWhereThePageRegistersIt() throws Exception {
		PageActivity help = FrameContent.open(FrameContent.page("zone_help_dashboard"));
		assertTrue(shadowOf(help).getOptionsMenu().findItem(R.id.menu_refresh).isVisible());
		// Only refresh is registered by this page, so search stays hidden.
		assertFalse(shadowOf(help).getOptionsMenu().findItem(R.id.menu_search).isVisible());
		PageActivity games = FrameContent.open(FrameContent.page("fun_games"));
		// Pages that do not register refresh keep it hidden.
		assertFalse(shadowOf(games).getOptionsMenu().findItem(R.id.menu_refresh).isVisible());
	}

	@Test
	public void aViewLinkOpensItsPageThroughTheLauncher() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fng://zone/?p=fun_games"));
		// The manifest maps this link to the launcher activity.
		assertEquals(ZoneRedirectLauncherActivity.class.getName(), link.resolveActivity(
				RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
		// The launcher forwards to LaunchFunAndGames with the page and finishes itself.
		ZoneRedirectLauncherActivity redirect = Robolectric.buildActivity(ZoneRedirectLauncherActivity.class, link).setup().get();
		Intent launch = shadowOf(redirect).getNextStartedActivity();
		assertEquals(LaunchFunAndGames.class.getName(), launch.getComponent().getClassName());
		assertEquals("fun_games", launch.getStringExtra("com.evdaro.extra.CONTENT_PAGE"));
		assertTrue(redirect.isFinishing());

		link.setData(Uri.parse("fng://zone/?p=no_such_page"));
		redirect = Robolectric.buildActivity(ZoneRedirectLauncherActivity.class, link).setup().get();
		// An unknown page id still launches, but without a page extra.
		assertFalse(shadowOf(redirect).getNextStartedActivity().hasExtra("com.evdaro.extra.CONTENT_PAGE"));

		// Extra query parameters do not stop the page from being found.
		link.setData(Uri.parse("fng://zone/?p=fun_games&src=mail"));
		redirect = Robolectric.buildActivity(ZoneRedirectLauncherActivity.class, link).setup().get();
		assertEquals("fun_games", shadowOf(redirect).getNextStartedActivity().getStringExtra("com.evdaro.extra.CONTENT_PAGE"));
	}

	private static void drag(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// All events share one time stamp; only the positions matter here.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		for (float x = fromX; x <= toX; x += 50) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 200, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, 200, 0));
		FrameContent.idle();
	}
}
