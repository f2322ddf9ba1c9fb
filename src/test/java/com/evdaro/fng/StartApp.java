package com.evdaro.fng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import com.evdaro.stub.StandInServer;

/**
 * Starts the app under Robolectric as a device on a carrier's network would: the Application from
 * the manifest, then the launcher intent. Each activity and service that the app starts is started
 * in turn; the visible texts are printed and a screenshot is written under target/. The arguments
 * are ids (or shown texts) of views to tap one after another. This is the host's part only; it is not a test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc310-mnc120", application = com.evdaro.zone.ZoneApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

  private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
  private int mShot;

  public static void main(String[] args) throws Exception {
    System.setProperty("robolectric.usePreinstrumentedJars", "false");
    System.setProperty("startapp.taps", String.join(",", args));
    try {
      StandInServer.main(new String[0]);
    } catch (IOException e) {
      System.out.println("== port 8089 taken: the stand-in server may already run there");
    }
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
    ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
    for (ProviderInfo provider : app.getPackageManager()
        .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
      app.getContentResolver().acquireContentProviderClient(provider.authority).close();
    }
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    open(launch);
    settle();
    show();
    for (String tap : System.getProperty("startapp.taps", "").split(",")) {
      if (tap.isEmpty()) {
        continue;
      }
      System.out.println("== tap " + tap);
      View view = find(tap);
      if (view == null) {
        view = findText(root(), tap);
      }
      if (view == null) {
        System.out.println("no view with id or text " + tap + " on screen");
        continue;
      }
      click(view);
      settle();
      show();
    }
  }

  /** Runs what the app started: activities, then services, until nothing new comes. */
  private void settle() throws Exception {
    ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    for (int round = 0; round < 50; round++) {
      idle();
      Intent next = app.getNextStartedActivity();
      if (next != null) {
        open(next);
        continue;
      }
      Intent service = app.getNextStartedService();
      if (service != null) {
        runService(service);
        continue;
      }
      if (top() != null && top().get().isFinishing() && mStack.size() > 1) {
        ActivityController<? extends Activity> done = mStack.remove(mStack.size() - 1);
        done.pause().stop().destroy();
        top().resume();
        continue;
      }
      break;
    }
  }

  @SuppressWarnings("unchecked")
  private void runService(Intent intent) throws Exception {
    ComponentName name = intent.getComponent();
    System.out.println("== service " + name.getClassName());
    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name.getClassName());
    Service service = IntentService.class.isAssignableFrom(cls)
        ? Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create()
            .startCommand(0, 1).get()
        : Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
    // an IntentService stops itself when its work is done
    for (int i = 0; i < 3000 && service instanceof IntentService
        && shadowOf(service).getStopSelfId() != 1; i++) {
      idle();
      Thread.sleep(10);
    }
    idle();
  }

  @SuppressWarnings("unchecked")
  private void open(Intent intent) throws Exception {
    ComponentName name = intent.getComponent();
    if (name == null) {
      name = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
    }
    if (name == null) {
      System.out.println("== no activity here for " + intent);
      return;
    }
    String cls = RuntimeEnvironment.getApplication().getPackageManager()
        .getActivityInfo(name, 0).targetActivity;
    if (cls == null) {
      cls = name.getClassName();
    }
    System.out.println("== activity " + cls);
    if (top() != null) {
      top().pause();
    }
    ActivityController<? extends Activity> controller =
        Robolectric.buildActivity((Class<? extends Activity>) Class.forName(cls), intent);
    mStack.add(controller);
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
    if (dialog != null && dialog.isShowing()) {
      return dialog.getWindow().getDecorView();
    }
    return top() == null ? null : top().get().getWindow().getDecorView();
  }

  private View find(String idName) {
    String pkg = idName.startsWith("android:") ? "android" : "com.evdaro.fng";
    int id = RuntimeEnvironment.getApplication().getResources()
        .getIdentifier(idName.replace("android:", ""), "id", pkg);
    View root = root();
    View view = root == null || id == 0 ? null : root.findViewById(id);
    if (view == null && top() != null && id != 0) {
      view = top().get().findViewById(id);
    }
    return view;
  }

  /** A visible text view that shows text. */
  private static View findText(View view, String text) {
    if (view == null || view.getVisibility() != View.VISIBLE) {
      return null;
    }
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
      return view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = findText(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** Taps the view, or the list row that holds it, as a finger would. */
  private static void click(View view) {
    for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
      if (row.getParent() instanceof AdapterView) {
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return;
      }
    }
    view.performClick();
  }

  private void show() throws Exception {
    View root = root();
    System.out.println("== screen: " + (top() == null ? "none" : top().get().getClass().getName()));
    if (root == null) {
      return;
    }
    texts(root);
    if (root.getWidth() > 0 && root.getHeight() > 0) {
      Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      root.draw(new android.graphics.Canvas(bitmap));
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
        id = view.getResources().getResourceEntryName(view.getId());
      } catch (android.content.res.Resources.NotFoundException e) {
        // a view with no id, or an id made in code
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
