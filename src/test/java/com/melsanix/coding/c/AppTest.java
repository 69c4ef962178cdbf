/*
 * Base for the Robolectric tests: before each test the native library folder is set, then start
 * builds and resumes MainActivity, and type, menu, find and await act as a user would. leave tears
 * the activity down unless a test has already done so and set controller to null.
 */
package com.melsanix.coding.c;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/** Starts MainActivity as AppStart does (the host's part), and types and clicks as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
  protected ActivityController<MainActivity> controller;
  protected MainActivity activity;
  protected EditText editor;

  @Before
  public void hostsPart() {
    // Set before each test so that paths MainActivity builds from nativeLibraryDir point into
    // target/native.
    RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = new File("target/native").getAbsolutePath();
  }

  protected void start() {
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    editor = activity.findViewById(R.id.ce_edittext);
    // Runs the work that starting queued on the main looper before the test acts.
    idle();
  }

  @After
  public void leave() {
    if (controller != null) controller.pause().stop().destroy();
  }

  protected static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Types as a keyboard does: one batch edit through the editor's InputConnection. */
  protected void type(String text) {
    InputConnection input = editor.onCreateInputConnection(new EditorInfo());
    input.beginBatchEdit();
    // A new cursor position of 1 leaves the caret after the committed text.
    input.commitText(text, 1);
    input.endBatchEdit();
    idle();
  }

  protected void menu(String title) {
    RoboMenu menu = new RoboMenu(activity);
    activity.onCreateOptionsMenu(menu);
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      // Every item with a matching title is chosen; if none matches, nothing happens.
      if (item.getTitle().toString().equals(title)) activity.onOptionsItemSelected(item);
    }
  }

  /** Runs the main thread's work while background threads finish, until the condition holds. */
  protected static void await(BooleanSupplier condition) throws InterruptedException {
    // At most 300 rounds of a 50 ms sleep and a 50 ms idle, about 15 seconds of real time. It
    // returns quietly on timeout, so callers assert afterwards.
    for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
  }

  /** The first view under root that is a TextView with that text. */
  protected static View find(View root, String text) {
    // Searches depth first and returns null when no view matches.
    if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        View found = find(((ViewGroup) root).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }
}
