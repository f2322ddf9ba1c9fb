package com.evdaro.zone.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import com.evdaro.fng.R;
import com.evdaro.psdg.android.commons.PrivacyStatement;
import com.evdaro.zone.lib.carrier.CarrierZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc310-mnc120")
public class LaunchFunAndGamesTest {

  private final Application mApp = RuntimeEnvironment.getApplication();

  private ActivityController<LaunchFunAndGames> launch(Intent intent) {
    return Robolectric.buildActivity(LaunchFunAndGames.class, intent).setup();
  }

  private Intent launcherIntent() {
    return mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
  }

  /** Runs the next feed update that the app started, as the host does, until it has told its listeners. */
  private void runStartedService() throws InterruptedException {
    Intent service = shadowOf(mApp).getNextStartedService();
    // onStartCommand hands the intent to the service's worker thread
    FeedUpdateService running = Robolectric.buildService(FeedUpdateService.class, service)
        .create().startCommand(0, 1).get();
    for (int i = 0; i < 3000 && shadowOf(running).getStopSelfId() != 1; i++) {
      Thread.sleep(10);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  private Intent nextActivity() {
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(mApp).getNextStartedActivity();
  }

  @Test
  public void firstStartShowsThePrivacyStatementAndAcknowledgingItOpensTheMainPage() throws Exception {
    // no content server: the built-in content is what the first start shows
    PreferenceManager.getDefaultSharedPreferences(mApp).edit()
        .putString(Prefs.PREF_BASE_URL, "http://127.0.0.1:1/feed").commit();
    ActivityController<LaunchFunAndGames> launcher = launch(launcherIntent());
    Intent privacy = null;
    for (int i = 0; i < 3 && privacy == null; i++) {
      runStartedService();
      privacy = nextActivity();
    }
    launcher.pause();
    assertEquals(PrivacyPolicyActivityFromFun.class.getName(), privacy.getComponent().getClassName());
    assertEquals("funStart", privacy.getStringExtra("com.evdaro.extra.source"));

    Activity statement = Robolectric.buildActivity(PrivacyPolicyActivityFromFun.class, privacy).setup().get();
    statement.findViewById(R.id.button_ack_privacy_policy).performClick();
    Intent main = nextActivity();
    assertEquals(FunZoneMainActivity.class.getName(), main.getComponent().getClassName());

    Activity page = Robolectric.buildActivity(FunZoneMainActivity.class, main).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Games", ((TextView) page.findViewById(R.id.left_big_sq_header)).getText().toString());
  }

  @Test
  public void aFailedLoadOffersTryAgainAndExit() {
    PrivacyStatement.instance().setPrivacyStatementAcknowledged(true);
    PrivacyStatement.instance().setAgoopStatementLaunched(true);
    ActivityController<LaunchFunAndGames> controller = launch(launcherIntent());
    assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

    controller.get().onFeedUpdateError(true, 0, "server down");
    shadowOf(Looper.getMainLooper()).idle();
    DialogFragment error = (DialogFragment) controller.get().getFragmentManager()
        .findFragmentByTag("content_update_error");
    error.getDialog().findViewById(R.id.btn_zone_dialog_positive).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(error.isAdded());
    assertTrue(ShadowDialog.getLatestDialog().isShowing()); // loading again

    controller.get().onFeedUpdateError(true, 0, "server down");
    shadowOf(Looper.getMainLooper()).idle();
    ((DialogFragment) controller.get().getFragmentManager().findFragmentByTag("content_update_error"))
        .getDialog().findViewById(R.id.btn_zone_dialog_cancel).performClick();
    assertTrue(controller.get().isFinishing());
  }

  @Test
  @Config(qualifiers = "mcc310")
  public void aDeviceWithGenericCarrierCodesGetsTheWarningWithExitOnly() {
    ActivityController<LaunchFunAndGames> controller = launch(launcherIntent());
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals(mApp.getString(R.string.button_exit),
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(controller.get().isFinishing());
  }

  @Test
  public void airplaneModeOpensItsDialogOnceOnEachReturnUntilCancelled() {
    Settings.System.putInt(mApp.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
    ActivityController<LaunchFunAndGames> controller = launch(launcherIntent());
    Intent next = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
    assertEquals(AirplaneModeActivity.class.getName(), next.getComponent().getClassName());

    // back from it with airplane mode still on: it is shown once more
    controller.pause();
    shadowOf(controller.get()).receiveResult(next, Activity.RESULT_OK, null);
    controller.resume();
    next = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
    assertEquals(AirplaneModeActivity.class.getName(), next.getComponent().getClassName());
    assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());

    controller.pause();
    shadowOf(controller.get()).receiveResult(next, Activity.RESULT_CANCELED, null);
    controller.resume();
    assertTrue(controller.get().isFinishing());
    assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
  }

  @Test
  public void exitFinishesTheLauncher() {
    ActivityController<LaunchFunAndGames> controller = launch(launcherIntent());
    LaunchFunAndGames.exitFromApplication(controller.get());
    Intent exit = nextActivity();
    assertTrue(exit.getBooleanExtra("com.evdaro.extra.EXIT_APPLICATION", false));
    assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    controller.newIntent(exit);
    assertTrue(controller.get().isFinishing());
    assertTrue(Robolectric.buildActivity(LaunchFunAndGames.class, exit).create().get().isFinishing());
  }

  @Test
  public void pageStackClearsTheOldestFirst() {
    Activity[] pages = new Activity[7];
    for (int i = 0; i < pages.length; i++) {
      pages[i] = Robolectric.buildActivity(ListPageActivity.class).get();
      LaunchFunAndGames.increasePageDepth(pages[i]);
    }
    LaunchFunAndGames.increasePageDepth(Robolectric.buildActivity(Activity.class).get());
    assertEquals(7, LaunchFunAndGames.getFunOrCareActivityStackSize());
    assertEquals(4, LaunchFunAndGames.clearTwoThirdsDepth());
    assertTrue(pages[3].isFinishing());
    assertFalse(pages[4].isFinishing());
    LaunchFunAndGames.decreasePageDepth(pages[6]);
    assertEquals(1, LaunchFunAndGames.clearHalfDepth());
    assertTrue(pages[4].isFinishing());
    LaunchFunAndGames.clearDepth();
    assertTrue(pages[5].isFinishing());
    assertEquals(0, LaunchFunAndGames.getFunOrCareActivityStackSize());
  }

  @Test
  public void resellerIsSupportedOnlyForAListedId() {
    Prefs prefs = new Prefs(mApp);
    prefs.setResellerId("");
    assertTrue(CarrierZone.isResellerSupported(mApp));
    assertEquals("fng001", prefs.getResellerId());
    prefs.setResellerId("FNG002");
    assertTrue(CarrierZone.isResellerSupported(mApp));
    prefs.setResellerId("other");
    assertFalse(CarrierZone.isResellerSupported(mApp));
  }
}
