package com.evdaro.zone.lib.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.ReportItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogActivitiesTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		FrameContent.load();
	}

	/** FeedbackDialog as the drawer's "Rate this app" row opens it from a page. */
	private FeedbackDialog feedback(String currentPageId) throws Exception {
		Bundle extras = new Bundle();
		extras.putString("currentPageId", currentPageId);
		Action.instance().doNavAction(mApp, new Params("activity", FeedbackDialog.class.getName(), null, null, extras));
		return FrameContent.open(shadowOf(mApp).getNextStartedActivity());
	}

	@Test
	public void feedbackIsSentWithTheNextFeedRequestAndOkGoesBackToThePage() throws Exception {
		FeedbackDialog host = feedback("fun_games");
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
		((EditText) dialog.findViewById(R.id.editText)).setText("Fun");
		((EditText) dialog.findViewById(R.id.editText2)).setText("More levels");
		dialog.findViewById(R.id.button2).performClick();

		Intent page = shadowOf(mApp).getNextStartedActivity();
		assertEquals("fun_games", page.getStringExtra("com.evdaro.extra.CONTENT_PAGE"));
		assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(host.isFinishing());

		FeedParser feed = new FeedParser(mApp);
		String request = feed.createXmlRequest();
		assertTrue(request, request.contains("<feedback rating=\"4.0\" summary=\"Fun\" comment=\"More levels\""));
		feed.xmlRequestAccepted();
		assertFalse(new FeedParser(mApp).createXmlRequest().contains("<feedback"));
	}

	@Test
	public void feedbackWithoutAPageClosesOnCancel() throws Exception {
		FeedbackDialog host = feedback(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
		assertTrue(host.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void airplaneDialogButtonsShowTheirWholeLabel() {
		Settings.System.putInt(mApp.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		Activity host = Robolectric.buildActivity(AirplaneModeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Button turnOff = ((DialogFragment) host.getFragmentManager().findFragmentByTag("airplane_dialog"))
				.getView().findViewById(R.id.btn_zone_dialog_positive);
		assertEquals(mApp.getString(R.string.button_turn_off_airplane_mode), turnOff.getText().toString());
		assertTrue(turnOff.getHeight() >= turnOff.getLayout().getHeight() + turnOff.getPaddingTop() + turnOff.getPaddingBottom());
	}

	@Test
	public void genericDialogShowsItsTextAndOnlyOkClosesIt() {
		Intent intent = new Intent(mApp, GenericDialogActivity.class)
				.putExtra(GenericDialogActivity.EXTRA_TITLE, "Heads up").putExtra(GenericDialogActivity.EXTRA_MESSAGE, "New games today");
		Activity dialog = Robolectric.buildActivity(GenericDialogActivity.class, intent).setup().get();
		assertEquals("Heads up", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals("New games today", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.onBackPressed();
		assertFalse(dialog.isFinishing());
		dialog.findViewById(R.id.button1).performClick();
		assertTrue(dialog.isFinishing());
	}

	private static void assertExit(Intent exit) {
		assertEquals(LaunchFunAndGames.class.getName(), exit.getComponent().getClassName());
		assertTrue(exit.getBooleanExtra("com.evdaro.extra.EXIT_APPLICATION", false));
		assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void autoUpdateCompleteExitsOnOk() {
		Activity done = Robolectric.buildActivity(AutoUpdateCompleteActivity.class).setup().get();
		FrameContent.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_zone_dialog_positive).performClick();
		assertExit(shadowOf(mApp).getNextStartedActivity());
		assertTrue(done.isFinishing());
	}

	@Test
	public void autoUpdateCompleteExitsByItselfAfterFiveSecondsAlsoWhenLeftOrTurned() throws Exception {
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			Activity done = Robolectric.buildActivity(AutoUpdateCompleteActivity.class).setup().get();
			// the user went home from one, and turned the other
			ActivityController<AutoUpdateCompleteActivity> left = Robolectric.buildActivity(AutoUpdateCompleteActivity.class).setup().pause().stop();
			left.saveInstanceState(new Bundle());
			Activity turned = Robolectric.buildActivity(AutoUpdateCompleteActivity.class).setup().recreate().get();
			List<Intent> exits = new ArrayList<>();
			for (int i = 0; i < 400 && exits.size() < 3; i++) { // the timers run on their own threads
				Thread.sleep(50);
				FrameContent.idle();
				for (Intent exit; (exit = shadowOf(mApp).getNextStartedActivity()) != null; ) {
					exits.add(exit);
				}
			}
			assertEquals(3, exits.size());
			exits.forEach(DialogActivitiesTest::assertExit);
			assertTrue(done.isFinishing() && left.get().isFinishing() && turned.isFinishing());
			assertEquals(List.of(), crashes);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void refreshDialogBlocksBackUntilItsFinishIntent() {
		Intent refresh = new Intent(mApp, RefreshDialogActivityFromFun.class);
		ActivityController<RefreshDialogActivityFromFun> dialog = Robolectric.buildActivity(RefreshDialogActivityFromFun.class, refresh).setup();
		dialog.get().onBackPressed();
		assertFalse(dialog.get().isFinishing());
		dialog.newIntent(new Intent(RefreshDialogActivity.ACTION_FINISH));
		assertTrue(dialog.get().isFinishing());
	}

	@Test
	public void reportableActivityReportsAndStartsItsTarget() throws Exception {
		Intent target = FrameContent.page("fun_games");
		ReportItem report = new ReportItem(6, "click", System.currentTimeMillis(), "widget:button1", "fun_games", null);
		Activity pass = Robolectric.buildActivity(ReportableActivity.class,
				ReportableActivity.getReportableIntent(mApp, target, report)).setup().get();
		assertEquals(target.getComponent(), shadowOf(mApp).getNextStartedActivity().getComponent());
		assertTrue(pass.isFinishing());
		assertEquals("fun_games", FrameContent.report("widget:button1").getData());
	}
}
