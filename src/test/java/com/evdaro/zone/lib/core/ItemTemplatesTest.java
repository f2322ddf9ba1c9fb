package com.evdaro.zone.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evdaro.zone.lib.core.ui.item.FeatureItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Each feature template and the other item types show their item (pages/items.xml). */
@RunWith(RobolectricTestRunner.class)
public class ItemTemplatesTest {

	private Activity mPage;
	private HeaderItem mHeader;

	@Before
	public void setUp() throws Exception {
		PageContent.load("items.xml");
	}

	private void openTemplates() throws Exception {
		mPage = PageContent.open("items");
		// The first item is the header; its sub-items are the templates in feed order, and the
		// indexes used below depend on that order.
		mHeader = (HeaderItem) ReflectionHelpers.<List<DisplayableItem>>getField(mPage, "mItems").get(0);
	}

	@Test
	public void eachTemplateShowsItsItemThroughItsClass() throws Exception {
		openTemplates();
		List<String> classes = new ArrayList<>();
		for (DisplayableItem item : mHeader.getSubListItems()) {
			classes.add(item.getClass().getSimpleName());
		}
		assertEquals(List.of("AppTemplateItem", "BannerImageTemplateItem", "BannerImage01TemplateItem",
				"AppPassBannerImageItem", "LargeImageTemplateItem", "SmallImageTemplateItem", "NoImageTemplateItem",
				"TextTemplateItem", "ListRow01TemplateItem", "ListRow02TemplateItem", "ListRow03TemplateItem",
				"ListRow04TemplateItem", "ListRow06TemplateItem", "ListRow07TemplateItem", "ListRow09TemplateItem",
				"ListRow10TemplateItem", "ListRow11TemplateItem", "ListRow17TemplateItem", "ListRow18TemplateItem",
				"ListRow19TemplateItem", "ListRow20TemplateItem", "AboutItem", "SettingsItem", "LearnMore01TemplateItem",
				"AppPassRowItem", "DisclaimerItem", "FeatureNoViewItem"), classes);
		// the App Pass banner follows the activity's lifecycle once
		List<DisplayableItem> lifecycle = ReflectionHelpers.getField(mPage, "mLifecycleItems");
		// Registered once; registering twice would pass each lifecycle event to the banner twice.
		assertEquals(1, java.util.Collections.frequency(lifecycle, mHeader.getSubListItems().get(3)));
		// ":disabled" after the template marks the item
		assertTrue(((FeatureItem) mHeader.getSubListItems().get(17)).isDisabled());
		assertFalse(((FeatureItem) mHeader.getSubListItems().get(18)).isDisabled());

		List<String> texts = PageContent.texts(mPage.findViewById(R.id.custom_page));
		for (String shown : new String[] {"T app", "X app", "1.99", "T large", "X large", "T small", "X small",
				"T noimg", "X noimg", "X text", "T r01", "X r01", "T r02", "T r03", "T r04", "T r06", "T r07",
				"T r09", "2.99", "X r10", "T r11", "More", "T r17", "T r18", "T r19", "T r20", "T set", "X set",
				"Learn more", "T pass", "Free", "X disc"}) {
			assertTrue(shown + " in " + texts, texts.contains(shown));
		}
		assertTrue(texts.stream().anyMatch(t -> t.contains("Content version: i1")));
		// The rating must be exactly 3.5, hence a tolerance of 0.
		assertEquals(3.5f, ((RatingBar) mHeader.getSubListItems().get(0).getLastView().findViewById(R.id.rating)).getRating(), 0f);
	}

	@Test
	public void settingsRowTogglesItsPref() throws Exception {
		// extra "notification" names the fun zone's notification setting
		openTemplates();
		// Index 22 is the SettingsItem.
		CheckBox box = mHeader.getSubListItems().get(22).getLastView().findViewById(R.id.checkbox);
		boolean before = new Prefs(mPage).isSettingsEnabled("displayNotifications_fun");
		// The checkbox starts out matching the stored preference.
		assertEquals(before, box.isChecked());
		PagesTest.tap(box);
		assertEquals(!before, new Prefs(mPage).isSettingsEnabled("displayNotifications_fun"));
		// The toggle is reported under the item id with the new value.
		assertTrue(PagesTest.reported("i_set", String.valueOf(!before)) != null);
	}

	@Test
	public void listRow02ButtonRunsTheRowsAction() throws Exception {
		openTemplates();
		// Index 9 is ListRow02TemplateItem; its button runs the row's action.
		PagesTest.tap(mHeader.getSubListItems().get(9).getLastView().findViewById(R.id.color_swatch));
		Intent started = shadowOf(mPage).getNextStartedActivity();
		assertEquals("funStart", started.getStringExtra("com.evdaro.extra.CONTENT_PAGE"));
	}

	@Test
	public void otherItemTypesAndHeaderMarkers() throws Exception {
		Activity page = PageContent.open("others");
		List<String> texts = PageContent.texts(page.findViewById(R.id.custom_page));
		// markers are cut from the titles; ent rows, disclaimers, and a preview of the first two items of
		// page "items" (its header; Zone 5 keeps the feature under it) followed by the preview row
		assertEquals(List.of("Follow", "Options", "Info"), texts.subList(0, 3));
		assertEquals(List.of("Ent row", "Ent text", "Disc text", "Templates", "More templates"), texts.subList(4, 9));
		// the Twitter button runs the page's social_btn_action item
		PagesTest.tap(page.findViewById(R.id.social_button));
		Intent started = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://127.0.0.1:8089/tw", started.getDataString());
	}
}
