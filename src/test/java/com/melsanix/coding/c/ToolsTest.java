/*
 * Robolectric tests that drive the app as a user would and check its code tools: compile-and-run,
 * formatting and export to Downloads. The run helper clears GccCompiler's static instance, starts
 * the app, types the code and picks Run. It then waits for an alert dialog and returns that
 * dialog's message. The compile-and-run tests all read their results from that message. The test
 * at 58 instead calls ShellExecutor directly and checks that one output string holds both stdout
 * and stderr.
 */
package com.melsanix.coding.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.melsanix.coding.app.services.GccCompiler;
import com.melsanix.coding.util.ShellExecutor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 to 10: compile and run, format, export. */
public class ToolsTest extends AppTest {
  /** Runs the code as a user does and returns what the dialog then says. */
  private String run(String code) throws Exception {
    // GccCompiler keeps its first context's paths: each test starts from a fresh one
    Field instance = GccCompiler.class.getDeclaredField("instance");
    // setAccessible lets the test write the static field even if it is not public; setting it to
    // null with a null target clears the shared instance.
    instance.setAccessible(true);
    instance.set(null, null);
    start();
    type(code);
    menu("Run");
    // The result arrives in a dialog, so the helper polls until one exists and does not read a
    // dialog that is not there yet.
    await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
  }

  /**
   * The expected text begins with the ANSI cursor-home and clear-screen sequences that the clear
   * tool prints through system(). The sum 1+…+10 = 55 follows them.
   */
  @Test
  public void aProgramIsCompiledRunAndItsOutputShown() throws Exception {
    // clear is the tool extracted to files/usr/bin at start
    assertEquals("\033[H\033[2Jsum=55\n", run("#include <stdio.h>\n#include <stdlib.h>\nint main() {\nint s = 0;\n"
        + "for (int i = 1; i <= 10; i++) s += i;\nsystem(\"clear\");\nprintf(\"sum=%d\\n\", s);\nreturn 0;\n}\n"));
  }

  @Test
  public void anOutputLongerThanThePipeIsShownWhole() throws Exception {
    // 100000 bytes is more than the default 65536-byte Linux pipe buffer, so the output must be
    // read while the program runs rather than only after it exits.
    assertEquals("x".repeat(100000) + "\n",
        run("#include <stdio.h>\nint main() {\nfor (int i = 0; i < 100000; i++) putchar('x');\nreturn 0;\n}\n"));
  }

  @Test(timeout = 20000)
  public void aShellCommandKeepsItsLongOutputAndItsErrors() {
    // seq 100000 prints 588895 bytes. Only the end is checked: the last two numbers, then the
    // stderr line "oops", which must appear after them in the same output. The 20 s timeout fails
    // the test if the read hangs.
    assertTrue(ShellExecutor.runCommand("seq 100000; echo oops >&2", false).getOutput().endsWith("99999\n100000\noops\n"));
  }

  @Test
  public void gccsErrorsAreShown() throws Exception {
    String shown = run("int main() {\n  return 0\n}\n");
    // In "  return 0", column 11 is just past the 0, where gcc expects the missing semicolon.
    assertTrue(shown, shown.contains("default.c:2:11: error: expected"));
  }

  @Test
  public void withoutTheBundleTheInstallFails() throws Exception {
    // An empty temporary folder as nativeLibraryDir leaves the install with nothing to extract.
    // The dialog then shows the failure text in place of program output.
    RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
        Files.createTempDirectory("empty").toString();
    assertEquals("Local compile module install failed.", run("int main() { return 0; }"));
  }

  @Test
  public void formatPutsTheFormattedCodeBack() throws Exception {
    start();
    type("int main() {\nif (1) {\n      return 0;\n  }\n}\n");
    menu("Format");
    // The check waits until the four-space indent appears, then compares the whole text. Indents
    // of 0, 6 and 2 spaces become 4 spaces per nesting level.
    await(() -> editor.getText().toString().contains("    if"));
    assertEquals("int main() {\n    if (1) {\n        return 0;\n    }\n}\n", editor.getText().toString());
  }

  @Test
  public void exportWritesTheCodeToDownloadsUnderTheTypedName() throws Exception {
    start();
    type("int main() { return 0; }");
    menu("Save");
    Dialog dialog = ShadowDialog.getLatestDialog();
    EditText name = (EditText) dialog.findViewById(R.id.edit_text);
    // The default name is "20", six more digits, a dash, six digits and ".c".
    assertTrue(name.getText().toString().matches("20\\d{6}-\\d{6}\\.c"));
    name.setText("mine.c");
    // The title must follow the typed name at once, before OK is pressed.
    assertEquals(activity.getString(R.string.code_save_path, "/sdcard/Download/mine.c"),
        ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
    find(dialog.getWindow().getDecorView(), "OK").performClick();

    assertEquals(activity.getString(R.string.code_save_success), ShadowToast.getTextOfLatestToast());
    Uri downloads = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
    // The file is found again in MediaStore by its display name. Reading its content back proves
    // the exact bytes were written.
    try (Cursor cursor = activity.getContentResolver().query(downloads, new String[] {MediaStore.Downloads._ID},
        MediaStore.Downloads.DISPLAY_NAME + "=?", new String[] {"mine.c"}, null)) {
      assertTrue(cursor.moveToFirst());
      Uri entry = Uri.withAppendedPath(downloads, cursor.getString(0));
      ByteArrayOutputStream written = new ByteArrayOutputStream();
      try (InputStream in = activity.getContentResolver().openInputStream(entry)) {
        in.transferTo(written);
      }
      assertEquals("int main() { return 0; }", written.toString("UTF-8"));
    }
  }
}
