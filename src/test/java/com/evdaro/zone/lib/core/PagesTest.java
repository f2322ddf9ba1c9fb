package com.evdaro.zone.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdaro.productsolutions.common.view.EmptyView;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.data.ReportingContentProviderMetaData;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Each page type opens its activity and shows the page's title and items (pages/pages.xml). */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	/**
	 * Every test starts with pages.xml parsed into the current content.
	 */
	@Before
	public void setUp() throws Exception {
		PageContent.load("pages.xml");
	}

	@Test
	public void eachPageTypeShowsItsPageInItsActivity() throws Exception {
		// page id, activity (fun mode turns item_list and zone_search_list into their _fun pages), title, an item's text
		String[][] cases = {
				{"list", "FunListPageActivity", "List page", "App one"},
				{"list_f", "FunListPageActivity", "Fun list", "Fun group"},
				{"search", "search.FunZoneSearchActivity", "Search list", "Found"},
				{"search_f", "search.FunZoneSearchActivity", "Fun search", "Fun found"},
				{"trans", "TransientActivity", "Transient", "Passing"},
				{"scroll", "ScrollViewPageActivity", "Scroll page", "Top group"},
				{"scroll_f", "FunScrollViewPageActivity", "Fun scroll", "Fun scroll group"},
				{"tiled", "TiledPageActivity", "Fun and Games", "L"},
				{"tiled_f", "FunTiledPageActivity", "Fun and Games", "Fun tile"},
				{"funStart", "FunZoneMainActivity", "Fun and Games", "Big"},
				{"care", "FunZoneMainActivityFromCare", "Fun and Games", "Care tile"}};
		// Each assertion message names the page id, so a failure shows which case broke.
		for (String[] c : cases) {
			Intent intent = PageContent.pageIntent(c[0]);
			assertEquals(c[0], "com.evdaro.zone.lib.core." + c[1], intent.getComponent().getClassName());
			Activity page = PageContent.open(c[0]);
			assertEquals(c[0], c[2], page.getTitle().toString());
			// The message lists all visible texts of the page, to help diagnose a miss.
			assertTrue(c[0] + ": " + PageContent.texts(page), PageContent.texts(page).contains(c[3]));
			assertFalse(c[0], page.isFinishing());
		}
	}

	@Test
	public void listPageNestsFeaturesUnderTheirHeadersAndRunsARowsAction() throws Exception {
		Activity page = PageContent.open("list");
		ListView list = page.findViewById(R.id.page_item_list);
		DisplayableItemListAdapter adapter = (DisplayableItemListAdapter) list.getAdapter();
		// Zone 5: the two headers carry the features that follow them; a padding row ends the page
		assertEquals(3, adapter.getCount());
		assertEquals("f_app", ((PageItem) adapter.get(0).getSubListItems().get(0)).getItem().getId());
		assertEquals("f_row", ((PageItem) adapter.get(1).getSubListItems().get(0)).getItem().getId());
		assertTrue(adapter.get(2) instanceof PageBottomPaddingItem);

		// The tap goes to the nearest view, starting with the text view itself, that has a click
		// listener.
		clickText(page.getWindow().getDecorView(), "Go tiled");
		Intent started = shadowOf(page).getNextStartedActivity();
		assertEquals(TiledPageActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("tiled", started.getStringExtra("com.evdaro.extra.CONTENT_PAGE"));
		// Clicking the row also writes a click report for f_row.
		assertTrue(reported("f_row", "click") != null);
	}

	@Test
	public void emptyListPageTellsSoAndCloses() throws Exception {
		Activity page = PageContent.open("empty");
		// A page with no items finishes at once and shows a toast.
		assertTrue(page.isFinishing());
		assertEquals("There are no items to show.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scrollPagePinsTheAnchorRowAndLeavesAPlaceholder() throws Exception {
		Activity page = PageContent.open("scroll");
		LinearLayout rows = page.findViewById(R.id.custom_page);
		// The anchor row is drawn in the sticky view, and an EmptyView keeps its place at index 1
		// of the rows.
		assertEquals(List.of("Sticky"), PageContent.texts(page.findViewById(R.id.sticky_view)));
		assertEquals(List.of("Top group", "Lower group"), PageContent.texts(rows));
		assertTrue(rows.getChildAt(1) instanceof EmptyView);
	}

	@Test
	public void tiledPageGroupsTilesByShapeIntoRowsAndReportsTheirSlots() throws Exception {
		Activity home = PageContent.open("funStart");
		TiledItemListAdapter rows = (TiledItemListAdapter) ((ListView) home.findViewById(R.id.main_grid)).getAdapter();
		// The funStart tiles form three rows, one of each of the shapes checked below.
		assertEquals(3, rows.getCount());
		assertTrue(rows.get(0) instanceof TiledRowOneBigTwoSmall);
		assertTrue(rows.get(1) instanceof TiledRowRectangle);
		assertTrue(rows.get(2) instanceof TiledRowTwoSquares);
		// the second square is the sixth tile of the page
		tap(tiles(rows.get(2).getView(2, null, null)).get(1));
		// One big and two small tiles make 3, the rectangle is the 4th, so the squares are the 5th
		// and 6th.
		assertEquals(6, (int) reported("t_sq2", "click"));
		assertEquals(FunZoneSearchActivity(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// a rectangle before its square still goes right, in its own slot
		Activity tiled = PageContent.open("tiled");
		TiledItemListAdapter osor = (TiledItemListAdapter) ((ListView) tiled.findViewById(R.id.main_grid)).getAdapter();
		assertTrue(osor.get(0) instanceof TiledRowOneSqOneRect);
		View row = osor.get(0).getView(0, null, null);
		// The rectangle comes first in the content and keeps slot 1, even though it is drawn
		// second, on the right.
		assertEquals(List.of("L", "", "R"), PageContent.texts(row));
		tap(tiles(row).get(1));
		assertEquals(1, (int) reported("td_rc", "click"));
	}

	@Test
	public void offlineHomeRotatesCachedTiles() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		for (String name : new String[] {"c1.png", "c2.png", "c3.png"}) {
			// Three 4 × 4 PNGs in imageFiles serve as the cached tile images the offline home
			// rotates through.
			try (FileOutputStream out = new FileOutputStream(app.getDir("imageFiles", 0) + "/" + name)) {
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, and both mobile and Wi-Fi disconnected, so the home page opens
		// offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, false, NetworkInfo.State.DISCONNECTED));
		}

		ActivityController<Activity> home = PageContent.start(PageContent.pageIntent("funStart"));
		assertEquals("Cached one", ((TextView) home.get().findViewById(R.id.left_big_sq_header)).getText().toString());
		tap(tiles(home.get().findViewById(R.id.left_big_square)).get(0));
		assertEquals("scroll", shadowOf(home.get()).getNextStartedActivity().getStringExtra("com.evdaro.extra.CONTENT_PAGE"));
		// Destroyed before reopening, so the next open shows the following cached tile.
		home.pause().stop().destroy();

		Activity again = PageContent.open("funStart");
		assertEquals("Cached two", ((TextView) again.findViewById(R.id.left_big_sq_header)).getText().toString());
	}

	@Test
	public void transientPageClosesWhenAnotherTransientPageOpens() throws Exception {
		Activity first = PageContent.open("trans");
		PageContent.open("list");
		assertFalse(first.isFinishing());
		// Building the intent for another transient page, with no activity started, is enough to
		// finish the first one once the main looper idles.
		PageContent.pageIntent("trans2");
		PageContent.idle();
		assertTrue(first.isFinishing());
	}

	/**
	 * Returns the search activity's class name for comparison with a started component.
	 */
	private static String FunZoneSearchActivity() {
		return com.evdaro.zone.lib.core.search.FunZoneSearchActivity.class.getName();
	}

	/** The tile image views under a view. */
	static List<View> tiles(View view) {
		List<View> result = new ArrayList<>();
		// Tile images carry the id image1.
		if (view.getId() == R.id.image1) {
			result.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			result.addAll(tiles(((ViewGroup) view).getChildAt(i)));
		}
		return result;
	}

	/** Taps the row that shows the text. */
	static void clickText(View root, String text) {
		View view = find(root, text);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		tap(view);
	}

	@Test
	public void stylesheetsKeepTheirStylesAndThePagesAfterThemWhenReadBack() throws Exception {
		PageContent.load("styled.xml");
		// Dropping the cached content makes getContent read the stylesheets back from storage.
		CoreZone.setContent(null);
		Page page = CoreZone.getContent(RuntimeEnvironment.getApplication()).getPage("funStart");
		// A TreeMap sorts the attributes, so the string comparison does not depend on map order.
		assertEquals("{color=#FF0000, size=12}", new TreeMap<>(page.getStylesheet().getStyle("title", false).getAttributes()).toString());
		assertEquals("item_style", page.getItems().get(0).getStylesheet().getId());
	}

	static void tap(View view) {
		view.performClick();
		// Idles so that started activities and reports from the tap are recorded.
		PageContent.idle();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The slot of the report written through the reporting provider for an item and action, or null. */
	static Integer reported(String id, String action) {
		Context app = RuntimeEnvironment.getApplication();
		// Reads the slot column of the first report matching both id and action.
		try (Cursor c = app.getContentResolver().query(
				ReportingContentProviderMetaData.ReportsTableMetaData.getContentURI(app.getString(R.string.reportingdb_provider)),
				new String[] {"slot"}, "id=? AND action=?", new String[] {id, action}, null)) {
			// Null when no such report was written.
			return c.moveToFirst() ? c.getInt(0) : null;
		}
	}
}
