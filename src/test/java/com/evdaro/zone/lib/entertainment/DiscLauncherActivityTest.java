package com.evdaro.zone.lib.entertainment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evdaro.zone.lib.core.LaunchFunAndGames;
import com.evdaro.zone.lib.entertainment.search.SearchableActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The disc deep link, as a browser or another app sends it. */
@RunWith(RobolectricTestRunner.class)
public class DiscLauncherActivityTest {

  private Activity mActivity;

  private Intent follow(String link) {
    Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    String target = RuntimeEnvironment.getApplication().getPackageManager()
        .resolveActivity(view, 0).activityInfo.name;
    assertEquals(DiscLauncherActivity.class.getName(), target);
    mActivity = Robolectric.buildActivity(DiscLauncherActivity.class, view).setup().get();
    return shadowOf(mActivity).getNextStartedActivity();
  }

  @Test
  public void linkOpensItsPageThroughTheLauncherWithWhereItCameFrom() {
    Intent next = follow("fng://disc?page=zone_ent_main&referrer=mail&source=promo&provider=acme");
    assertEquals(LaunchFunAndGames.class.getName(), next.getComponent().getClassName());
    assertEquals("zone_ent_main", next.getStringExtra("com.evdaro.extra.CONTENT_PAGE"));
    assertEquals("mail-acme-promo", next.getStringExtra("com.evdaro.extra.source"));
    assertTrue(mActivity.isFinishing());
  }

  @Test
  public void searchPageOpensTheAppSearch() {
    Intent next = follow("fng://disc?page=disc_quixey_search_2");
    assertEquals(SearchableActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(Intent.ACTION_SEARCH, next.getAction());
    assertEquals("", next.getStringExtra("query"));
    assertTrue(mActivity.isFinishing());
  }

  @Test
  public void linkWithoutPageStillOpensTheLauncher() {
    Intent next = follow("fng://disc?referrer=null");
    assertEquals(LaunchFunAndGames.class.getName(), next.getComponent().getClassName());
    assertEquals("", next.getStringExtra("com.evdaro.extra.CONTENT_PAGE"));
    assertEquals("unk-unk-unk", next.getStringExtra("com.evdaro.extra.source"));
  }
}
