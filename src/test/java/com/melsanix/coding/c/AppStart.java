package com.melsanix.coding.c;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import example.config.ConfigServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (README): MainActivity under Robolectric, its host here. The host's part: the
 * app's native library folder (target/native, see AppTest) and the config server
 * (stubs/config.json) as the JVM's HTTP proxy. The user's part, each optional: -Dtype=FILE is
 * typed into the editor as a keyboard does, -Dmenu=TITLE chooses that command, -Dinput=TEXT
 * replaces the text of the open dialog's field, -Dpress=TEXT presses what shows that text (in the
 * open dialog, else the completion popup, else the window: a helper key) and -Dreopen=true leaves
 * the app and starts it again. It saves a PNG of the window under target/ and prints its path, the
 * editor's text, the dialog and toast shown and the ad interval that the remote config set.
 */
public class AppStart extends AppTest {
  private static ConfigServer configServer;

  @BeforeClass
  public static void startConfigServer() throws Exception {
    configServer = new ConfigServer(new File("stubs/config.json"));
    // The app's config fetch goes through this proxy and gets stubs/config.json.
    configServer.useAsHttpProxy();
  }

  @AfterClass
  public static void stopConfigServer() {
    configServer.stop();
  }

  @Test
  public void startTheApp() throws Exception {
    start();
    if (System.getProperty("type") != null) {
      // Read as UTF-8. The split below cuts on both sides of each newline, so "a\nb" is typed as
      // "a", "\n", "b".
      String text = new String(Files.readAllBytes(new File(System.getProperty("type")).toPath()), "UTF-8");
      // Enter is a key of its own, as on a keyboard
      for (String part : text.split("(?<=\n)|(?=\n)")) type(part);
      settle(1);
    }
    if (System.getProperty("menu") != null) {
      menu(System.getProperty("menu"));
      // Run and Format can take long; settle ends early once their dialog shows.
      settle(15);
    }
    View root = activity.getWindow().getDecorView();
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    // A dialog wins over the popup, and the popup over the window, as -Dpress promises.
    if (popup != null && popup.isShowing()) root = popup.getContentView();
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) root = dialog.getWindow().getDecorView();
    // The field is the view holding focus under root, and it must be a TextView.
    if (System.getProperty("input") != null) {
      ((TextView) root.findFocus()).setText(System.getProperty("input"));
    }
    if (System.getProperty("press") != null) {
      View pressed = find(root, System.getProperty("press"));
      // a tap reaches the clickable view it lands in
      while (!pressed.isClickable()) pressed = (View) pressed.getParent();
      pressed.performClick();
      settle(1);
    }
    // Only the property value "true" counts.
    if (Boolean.getBoolean("reopen")) {
      // A full teardown, so onPause saves the code that the new start restores.
      controller.pause().stop().destroy();
      start();
    }

    File png = new File("target/app-start.png").getAbsoluteFile();
    View window = activity.getWindow().getDecorView();
    // Drawn after all steps, so the PNG shows the final state.
    Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Window: " + png);
    System.out.println("Editor:\n" + editor.getText());
    dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      System.out.println("Dialog:\n" + texts(dialog.getWindow().getDecorView()));
    }
    if (ShadowToast.getTextOfLatestToast() != null) {
      System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }
    // 600000 is printed when no config has set the interval.
    System.out.println("Ad interval (ms): " + CustomApplication.getPreferences().getLong("KEY_ONLINE_SHOW_AD_DURING", 600000L));
  }

  /** Runs the main thread's work for up to the given seconds, ending early once a dialog shows. */
  private static void settle(int seconds) throws InterruptedException {
    // Each step moves both the main looper and real time by 100 ms, so background threads progress
    // too.
    for (int i = 0; i < seconds * 10; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Dialog dialog = ShadowDialog.getLatestDialog();
      // Because of i > 5, it never returns before seven steps, about 700 ms of main-thread time.
      if (dialog != null && dialog.isShowing() && i > 5) return;
      Thread.sleep(100);
    }
  }

  private static String texts(View view) {
    // Each TextView's text goes on its own line, in tree order; other leaf views give nothing.
    if (view instanceof TextView) return ((TextView) view).getText() + "\n";
    StringBuilder sb = new StringBuilder();
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
    }
    return sb.toString();
  }
}
