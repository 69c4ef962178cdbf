/*
 * Drives MainActivity through AppTest's typing and clicking and checks what the editor shows:
 * restored text and line numbers, colour spans for each token kind, indentation on Enter,
 * helper-key insertion and paging, undo, redo and arrows, picking a completion, the end of pending
 * completion work, and autosave timing. Saved code is read back from the same preferences key that
 * MainActivity loads at start.
 */
package com.melsanix.coding.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.melsanix.coding.c.widget.CodingHelperLayout;
import com.melsanix.coding.c.widget.CodingLineNumLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 1 to 7: start, highlighting, line numbers, auto-indent, helper keys, completion, autosave. */
public class EditorTest extends AppTest {
  private String saved() {
    // A null default tells code that was never saved apart from code saved empty.
    return CustomApplication.getPreferences().getString("last_code_content", null);
  }

  @Test
  public void startRestoresTheSavedCodeAndNumbersItsLines() {
    CustomApplication.getPreferences().edit().putString("last_code_content", "int a;\nint b;\nint c;").commit();
    start();
    assertEquals("int a;\nint b;\nint c;", editor.getText().toString());

    View indicator = activity.findViewById(R.id.ce_indicator);
    List<String> numbers = new ArrayList<>();
    List<Float> tops = new ArrayList<>();
    // This canvas records the text and y position of each drawText call instead of drawing, so
    // both the numbers and their placement can be checked.
    Canvas recorder = new Canvas(Bitmap.createBitmap(100, 2000, Bitmap.Config.ARGB_8888)) {
      @Override
      public void drawText(String text, float x, float y, Paint paint) {
        numbers.add(text);
        tops.add(y);
      }
    };
    indicator.draw(recorder);
    assertEquals(List.of("1", "2", "3"), numbers);
    // the numbers follow the editor's vertical scroll
    editor.scrollTo(0, 10);
    float before = tops.get(0);
    numbers.clear();
    tops.clear();
    indicator.draw(recorder);
    assertEquals(before - 10, tops.get(0), 0.01);

    // a line-number column and a helper panel can be built, and the column takes every touch
    new CodingHelperLayout(activity, null);
    assertTrue(new CodingLineNumLayout(activity, null).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
  }

  private Integer colorAt(String text) {
    int at = editor.getText().toString().indexOf(text);
    // Reads the colour of the first character of the first occurrence; null means no colour span
    // is there.
    ForegroundColorSpan[] spans = editor.getText().getSpans(at, at + 1, ForegroundColorSpan.class);
    return spans.length == 0 ? null : spans[0].getForegroundColor();
  }

  @Test
  public void typedCodeIsColouredByKind() {
    start();
    type("#include <stdio.h>\n/* note */ int main() { char *s = \"hi\"; return 0; }");
    assertEquals(activity.getColor(R.color.code_keyword2), (int) colorAt("<stdio.h>"));
    assertEquals(activity.getColor(R.color.code_comment), (int) colorAt("note"));
    assertEquals(activity.getColor(R.color.code_type), (int) colorAt("int"));
    assertEquals(activity.getColor(R.color.code_type), (int) colorAt("char"));
    assertEquals(activity.getColor(R.color.code_string), (int) colorAt("hi"));
    assertEquals(activity.getColor(R.color.code_keyword), (int) colorAt("return"));
    // main and 0 are IDENTIFIER and NUMBER tokens, kinds that TokenType leaves uncoloured.
    assertNull(colorAt("main"));
    assertNull(colorAt("0;"));

    // with no default keyboard set, a keyboard's empty composing update is taken as usual
    assertTrue(editor.onCreateInputConnection(new EditorInfo()).setComposingText("", 0));
  }

  @Test
  public void enterCopiesTheIndentOfTheLineItLeaves() {
    CustomApplication.getPreferences().edit().putString("last_code_content", "    a;").commit();
    start();
    type("\n");
    // Trace: Enter after "    a;" adds four spaces, and typing four more spaces and "b;" on that
    // line gives eight, which the next Enter copies.
    assertEquals("    a;\n    ", editor.getText().toString());
    type("    b;");
    type("\n");
    assertEquals("    a;\n        b;\n        ", editor.getText().toString());
  }

  @Test
  public void helperKeysInsertWithTheirCaretOffsetOnBothPages() {
    start();
    ViewPager pager = activity.findViewById(R.id.ce_helper_pager);
    find(pager, "{}").performClick();
    assertEquals("{}", editor.getText().toString());
    // Caret 1 lies between the braces, so the next insertion goes inside them.
    assertEquals(1, editor.getSelectionStart());

    pager.setCurrentItem(1);
    idle();
    int active = activity.getColor(R.color.helper_page_active);
    // The page dots swap colours when page 1 becomes current.
    assertEquals(active, ((ColorDrawable) activity.findViewById(R.id.ce_indicator_page_1).getBackground()).getColor());
    assertEquals(activity.getColor(R.color.helper_page_inactive),
        ((ColorDrawable) activity.findViewById(R.id.ce_indicator_page_0).getBackground()).getColor());
    find(pager, "()").performClick();
    assertEquals("{()}", editor.getText().toString());
    // "()" goes in at caret 1, giving "{()}" with the caret between the parentheses.
    assertEquals(2, editor.getSelectionStart());
  }

  @Test
  public void undoRedoAndArrowKeys() {
    start();
    type("abc");
    ViewPager pager = activity.findViewById(R.id.ce_helper_pager);
    find(pager, "⇦").performClick();
    // The left arrow moves the caret from 3 to 2.
    assertEquals(2, editor.getSelectionStart());
    find(pager, "↺").performClick();
    // One undo removes all of "abc", which was typed as one batch edit.
    assertEquals("", editor.getText().toString());
    find(pager, "↻").performClick();
    assertEquals("abc", editor.getText().toString());
  }

  @Test
  public void pickingACompletionCompletesTheWord() throws Exception {
    start();
    type("pri");
    ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    await(() -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().isShowing());
    PopupWindow popup = app.getLatestPopupWindow();
    // a tap on the row's code reaches the row
    ((View) find(popup.getContentView(), "printf(\"\");").getParent()).performClick();
    assertEquals("printf(\"\");", editor.getText().toString());
    // 8 is between the two quotes of printf("");.
    assertEquals(8, editor.getSelectionStart());
    assertTrue(!popup.isShowing());
  }

  private static boolean promptThreadAlive() {
    // The completion worker is found by its thread name.
    return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("PromptThread"));
  }

  @Test
  public void leavingWhileACompletionIsPendingEndsItsWork() throws Exception {
    start();
    type("pri");
    controller.pause().stop().destroy();
    controller = null;
    // past the 300 ms query delay: a result handed to the released popup would throw here
    Thread.sleep(500);
    idle();
    // Waits for the thread to end and then asserts, since await returns quietly on timeout.
    await(() -> !promptThreadAlive());
    assertFalse(promptThreadAlive());
  }

  @Test
  public void autosaveWaitsTenSecondsAfterTheLastEditAndSavesAtOnceOnLeaving() {
    start();
    type("int x;");
    ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
    type("int x;\n");
    ShadowLooper.idleMainLooper(9999, TimeUnit.MILLISECONDS);
    // The second edit at 9 s restarted the timer, so 9.999 s later nothing is saved; 1 ms more
    // reaches ten seconds after the last edit.
    assertNull(saved());
    ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
    // type inserts at the caret, which sits at the end, so the two edits join.
    assertEquals("int x;int x;\n", saved());

    type("y");
    controller.pause();
    // Pause saves without waiting for the timer.
    assertEquals("int x;int x;\ny", saved());
    controller.resume();

    // code cleared within the ten seconds is saved empty, not as the edit before it
    type("z");
    editor.getText().clear();
    ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    assertEquals("", saved());
  }
}
