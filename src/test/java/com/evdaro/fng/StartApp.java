package com.evdaro.fng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import com.evdaro.stub.StandInServer;

/**
 * Starts the app under Robolectric as a device on a carrier's network would: the Application from
 * the manifest, then the launcher intent. Each activity and service that the app starts is started
 * in turn; the visible texts are printed and a screenshot is written under target/. The arguments
 * are ids (or shown texts) of views to tap one after another, or id=text to type text into a field
 * and submit it. The device is on a carrier's network: MCC from -Dmcc (310 by default), MNC 120.
 * This is the host's part only; it is not a test.
 */
@RunWith(StartApp.Device.class)
@Config(application = com.evdaro.zone.ZoneApp.class, shadows = HostSearchManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The JDK's TLS, which trusts the search stand-in's certificate, fails to initialize with Conscrypt first.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartApp {

  /** Robolectric, with the carrier network's qualifiers set before the app starts. */
  public static class Device extends RobolectricTestRunner {
    public Device(Class<?> testClass) throws InitializationError {
      super(testClass);
    }

    @Override
    protected Config buildGlobalConfig() {
      // Set globally so the qualifiers hold before the Application is created; e.g. -Dmcc=311
      // gives mcc311-mnc120.
      return new Config.Builder().setQualifiers("mcc" + System.getProperty("mcc", "310") + "-mnc120").build();
    }
  }

  /**
   * Activities started, oldest first; the last is the one on screen.
   */
  private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
  /**
   * Number of the next screenshot, so each show() writes a new file.
   */
  private int mShot;

  public static void main(String[] args) throws Exception {
    System.setProperty("robolectric.usePreinstrumentedJars", "false");
    // JUnit starts the test without arguments, so the taps go through a property; a tap therefore
    // cannot contain a comma.
    System.setProperty("startapp.taps", String.join(",", args));
    try {
      // An IOException is taken as the port being in use already.
      StandInServer.main(new String[0]);
    } catch (IOException e) {
      System.out.println("== port 8089 taken: the stand-in server may already run there");
    }
    // Only start runs; the exit code tells whether it passed.
    Result result = new JUnitCore().run(Request.method(StartApp.class, "start"));
    result.getFailures().forEach(f -> System.out.println(f.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // what a device has from the start: the battery state, free space, the app's providers
    app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
    // Block count, free and available blocks for the data directory.
    ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
    for (ProviderInfo provider : app.getPackageManager()
        .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
      // Acquiring and closing creates each provider, as a device would at start.
      app.getContentResolver().acquireContentProviderClient(provider.authority).close();
    }
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    open(launch);
    settle();
    show();
    // No arguments give one empty tap, which is skipped.
    for (String tap : System.getProperty("startapp.taps", "").split(",")) {
      if (tap.isEmpty()) {
        continue;
      }
      System.out.println("== tap " + tap);
      // Text after the first '=' is typed; e.g. q=a=b types "a=b" into q.
      String typed = tap.contains("=") ? tap.substring(tap.indexOf('=') + 1) : null;
      tap = typed == null ? tap : tap.substring(0, tap.indexOf('='));
      View view = find(tap);
      if (view == null) {
        // Not found by id: taken as a shown text and looked for in lists too.
        view = scrollToText(tap);
      }
      if (view == null) {
        System.out.println("no view with id or text " + tap + " on screen");
        // A missing view is reported and skipped; later taps still run.
        continue;
      }
      if (typed != null) {
        type(view, typed);
      } else {
        click(view);
      }
      settle();
      show();
    }
  }

  /** Runs what the app started: activities, then services, until nothing new comes. */
  private void settle() throws Exception {
    ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    // At most 200 rounds, so an app that keeps starting things cannot hang the run.
    for (int round = 0; round < 200; round++) {
      // Idle first, so posted work gets to start activities and services.
      idle();
      Intent next = app.getNextStartedActivity();
      if (next != null) {
        // Activities before services; each continue idles again before looking further.
        open(next);
        continue;
      }
      Intent service = app.getNextStartedService();
      if (service != null) {
        runService(service);
        continue;
      }
      // A finishing activity is popped and the one under it resumed; the last one always stays, so
      // there is a screen.
      if (top() != null && top().get().isFinishing() && mStack.size() > 1) {
        ActivityController<? extends Activity> done = mStack.remove(mStack.size() - 1);
        done.pause().stop().destroy();
        top().resume();
        continue;
      }
      // Ends only when nothing new has come within busy()'s wait.
      if (!busy()) {
        break;
      }
    }
  }

  /**
   * Whether work reaches the main thread within a short while: from the app's background threads, or
   * falling due (animations, delayed posts) as the device's clock goes on with the real time.
   */
  private static boolean busy() throws InterruptedException {
    // 30 steps of 10 ms: about 300 ms of real time for background threads to post, and as much
    // device time for delayed work to fall due.
    for (int i = 0; i < 30; i++) {
      Thread.sleep(10);
      ShadowSystemClock.advanceBy(Duration.ofMillis(10));
      if (!shadowOf(Looper.getMainLooper()).isIdle()) {
        return true;
      }
    }
    return false;
  }

  @SuppressWarnings("unchecked")
  private void runService(Intent intent) throws Exception {
    ComponentName name = intent.getComponent();
    System.out.println("== service " + name.getClassName());
    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name.getClassName());
    // as a device: onCreate, onStartCommand; an IntentService's worker thread runs onHandleIntent
    ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    Service service = controller.get();
    // an IntentService stops itself when its work is done, and is then destroyed
    for (int i = 0; i < 3000 && service instanceof IntentService
        && shadowOf(service).getStopSelfId() != 1; i++) {
      idle();
      Thread.sleep(10);
    }
    idle();
    if (service instanceof IntentService) {
      // Only an IntentService is destroyed; other services stay created, as a started service
      // would.
      controller.destroy();
    }
  }

  @SuppressWarnings("unchecked")
  private void open(Intent intent) throws Exception {
    ComponentName name = intent.getComponent();
    if (name == null) {
      // An implicit intent is resolved as the system would; with no match nothing opens.
      name = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
    }
    if (name == null) {
      System.out.println("== no activity here for " + intent);
      return;
    }
    ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(name, 0);
    // For an activity-alias, targetActivity is the class to build.
    String cls = info.targetActivity == null ? name.getClassName() : info.targetActivity;
    // a singleTop activity already on top gets the intent instead of a new instance
    if ((info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)
        && top() != null && top().get().getClass().getName().equals(cls)) {
      System.out.println("== new intent to " + cls);
      top().newIntent(intent);
      return;
    }
    System.out.println("== activity " + cls);
    if (top() != null) {
      // The activity under it is only paused; settle() resumes it when the new one finishes.
      top().pause();
    }
    ActivityController<? extends Activity> controller =
        Robolectric.buildActivity((Class<? extends Activity>) Class.forName(cls), intent);
    mStack.add(controller);
    // Runs create, start, resume and makes it visible.
    controller.setup();
  }

  private ActivityController<? extends Activity> top() {
    return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private View root() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    // A showing dialog is on top, so it takes touches and its texts are shown.
    if (dialog != null && dialog.isShowing()) {
      return dialog.getWindow().getDecorView();
    }
    return top() == null ? null : top().get().getWindow().getDecorView();
  }

  private View find(String idName) {
    // Ids written "android:name" are looked up among the platform's; all others in com.evdaro.fng.
    String pkg = idName.startsWith("android:") ? "android" : "com.evdaro.fng";
    int id = RuntimeEnvironment.getApplication().getResources()
        .getIdentifier(idName.replace("android:", ""), "id", pkg);
    View root = root();
    // An unknown name gives id 0 and no view.
    View view = root == null || id == 0 ? null : root.findViewById(id);
    // Falls back to the activity when a dialog covers it.
    if (view == null && top() != null && id != 0) {
      view = top().get().findViewById(id);
    }
    return view;
  }

  /** A visible view, this one or one inside it, that matches. */
  private static View find(View view, Predicate<View> match) {
    // An invisible view hides its whole subtree; the first match in child order wins.
    if (view == null || view.getVisibility() != View.VISIBLE) {
      return null;
    }
    if (match.test(view)) {
      return view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = find(((ViewGroup) view).getChildAt(i), match);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** A visible text view that shows text; a list on screen is scrolled down, as a finger would, until a row shows it. */
  private View scrollToText(String text) {
    // contentEquals compares characters, so styled text matches too.
    Predicate<View> shows = v -> v instanceof TextView && text.contentEquals(((TextView) v).getText());
    View found = find(root(), shows);
    // Up to 100 scrolls; stops once no list can scroll further down.
    for (int i = 0; i < 100 && found == null; i++) {
      AbsListView list = (AbsListView) find(root(), v -> v instanceof AbsListView && v.canScrollVertically(1));
      if (list == null) {
        break;
      }
      // Half a list height at a time, so no row is passed over unseen.
      list.scrollListBy(list.getHeight() / 2);
      found = find(root(), shows);
    }
    if (found != null) {
      // a scroll view brings it on screen
      found.requestRectangleOnScreen(new Rect(0, 0, found.getWidth(), found.getHeight()), true);
    }
    return found;
  }

  /** Types into the field, or the field that a tap on the view opens, and submits with the keyboard's action key. */
  private void type(View view, String text) throws Exception {
    if (!(view instanceof EditText)) {
      click(view);
      settle();
      // The field is looked for inside the tapped view.
      view = find(view, v -> v instanceof EditText);
    }
    EditText field = (EditText) view;
    field.requestFocus();
    field.setText(text);
    // Sends the action the field declares in its imeOptions, e.g. search on a search box.
    field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
  }

  /** Taps the middle of the view as a finger would: the touch goes to what takes it there on screen. */
  private static void click(View view) {
    int[] at = new int[2];
    // Window coordinates, because the touch is dispatched from the root view.
    view.getLocationInWindow(at);
    float x = at[0] + view.getWidth() / 2f;
    float y = at[1] + view.getHeight() / 2f;
    long now = SystemClock.uptimeMillis();
    view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    // The up comes 50 ms after the down, well short of a long press, so it counts as a tap.
    view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
  }

  private void show() throws Exception {
    View root = root();
    System.out.println("== screen: " + (top() == null ? "none" : top().get().getClass().getName()));
    if (root == null) {
      return;
    }
    texts(root);
    // A root not laid out yet has no size and gets no screenshot; its texts are still printed.
    if (root.getWidth() > 0 && root.getHeight() > 0) {
      Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      root.draw(new android.graphics.Canvas(bitmap));
      // Files are numbered in order: screen-0.png, screen-1.png and so on.
      File file = new File("target/screen-" + (mShot++) + ".png");
      try (FileOutputStream out = new FileOutputStream(file)) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("== screenshot " + file.getPath());
    }
  }

  private static void texts(View view) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      String id = "";
      try {
        // An id made in code has no entry name and is printed as an empty id.
        id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
      } catch (android.content.res.Resources.NotFoundException e) {
        // an id made in code
      }
      System.out.println("  [" + id + "] " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        texts(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
