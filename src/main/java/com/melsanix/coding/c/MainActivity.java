/*
 * Runs the editor screen: helper-key input and picked completions are inserted into the
 * CodingLayout, each content change reschedules an autosave and asks the completion popup for
 * prompts, and a touch dismisses the popup. The options menu hands the current code to the
 * compiler, formatter, save dialog or billing flow, and their results come back through the
 * callback interfaces implemented here. After a successful compile, the binary runs on a worker
 * thread and its output is shown in a dialog. onPause saves at once, and onDestroy releases the
 * popup.
 */
package com.melsanix.coding.c;

import android.app.AlertDialog;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melsanix.coding.app.services.AdManager;
import com.melsanix.coding.app.services.BillingManager;
import com.melsanix.coding.app.services.CodePrompt;
import com.melsanix.coding.app.services.CodeSaver;
import com.melsanix.coding.app.services.GccCompiler;
import com.melsanix.coding.app.services.IndentFormatter;
import com.melsanix.coding.app.services.NativeToolExtractor;
import com.melsanix.coding.app.services.SaveDialog;
import com.melsanix.coding.c.widget.CodingHelperLayout2;
import com.melsanix.coding.c.widget.CodingLayout;
import com.melsanix.coding.util.ShellExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The editor screen: joins the editor, helper keys, completion, autosave, compiler, formatter,
 * export, ads and the coffee purchase.
 */
public class MainActivity extends AppCompatActivity implements CodingHelperLayout2.KeyClickListener,
        CodingLayout.ContentChangedListener, CodingLayout.TouchListener, CodePrompt.SelectListener,
        GccCompiler.CompileCallback, IndentFormatter.FormatCallback, BillingManager.PurchaseListener {
  /**
   * Item ids shared by onCreateOptionsMenu and onOptionsItemSelected, so a new command needs a
   * distinct id in both.
   */
  private static final int MENU_RUN = 1, MENU_FORMAT = 2, MENU_SAVE = 3, MENU_COFFEE = 4;

  private CodingLayout codingLayout;
  private CodePrompt codePrompt;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    codingLayout = findViewById(R.id.coding_layout);
    CodingHelperLayout2 helperLayout = findViewById(R.id.coding_helper);
    helperLayout.setOnCodeHelperClickListener(this);

    // The popup is reset, anchored to the editor and given this listener before any edit can ask
    // for prompts.
    codePrompt = CodePrompt.getInstance(this);
    codePrompt.resetPopup();
    codePrompt.setAnchor(codingLayout);
    codePrompt.setListener(this);
    codingLayout.setTouchEventBeforeHandle(this);

    // The saved text is restored before the change listener is set, so loading it is not reported
    // as an edit.
    codingLayout.setCodeContent(CustomApplication.getPreferences().getString("last_code_content", ""));
    codingLayout.setOnCodeContentChangedListener(this);

    NativeToolExtractor.extractNativeTools(this);
    GccCompiler.getInstance(this).setCallback(this);
    IndentFormatter.getInstance(this).setCallback(this);
    BillingManager.getInstance().setPurchaseListener(this);
    AdManager.getInstance().showBanner(this, (ViewGroup) findViewById(R.id.ad_container));
    AdManager.getInstance().maybeLoadInterstitial(this);
  }

  @Override
  public void onContentChanged(String content) {
    // Edits pass false and onPause passes true; EditorTest expects a save ten seconds after the
    // last edit, and an immediate one on pause.
    CodeSaver.getInstance().scheduleSave(CustomApplication.getPreferences(), content, false);
    Point point = codingLayout.getCursorPosition();
    if (point != null) {
      codePrompt.requestPrompts(point.x, point.y, content, codingLayout.getSelectionStart());
    }
  }

  @Override
  public void onBeforeTouch() {
    codePrompt.dismiss();
  }

  /**
   * Example from EditorTest: after "pri" is typed, picking printf(""); inserts ntf(""); and leaves
   * the caret at 8, inside the quotes. A code shorter than pref makes substring throw.
   */
  @Override
  public void onPromptSelected(String pref, String code, int moveCount) {
    // The typed prefix stays; the rest of the picked code follows it.
    codingLayout.insertTextWithOffset(code.substring(pref.length()), moveCount);
    codePrompt.dismiss();
  }

  @Override
  public void onKeyClick(View v, String value, int offset) {
    codingLayout.insertTextWithOffset(value, offset);
  }

  @Override
  public void onActionClick(View v, int type) {
    // Action codes 21 and 22 undo and redo, and 11 to 14 send up, down, left and right arrow
    // presses; any other code is ignored.
    if (type == 21) codingLayout.undo();
    else if (type == 22) codingLayout.redo();
    else if (type == 11) codingLayout.sendKeyPress(KeyEvent.KEYCODE_DPAD_UP);
    else if (type == 12) codingLayout.sendKeyPress(KeyEvent.KEYCODE_DPAD_DOWN);
    else if (type == 13) codingLayout.sendKeyPress(KeyEvent.KEYCODE_DPAD_LEFT);
    else if (type == 14) codingLayout.sendKeyPress(KeyEvent.KEYCODE_DPAD_RIGHT);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Only Run may show in the action bar; the other commands stay in the overflow menu.
    menu.add(0, MENU_RUN, 0, "Run").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    menu.add(0, MENU_FORMAT, 0, "Format");
    menu.add(0, MENU_SAVE, 0, "Save");
    menu.add(0, MENU_COFFEE, 0, "Buy me a coffee");
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The code is read once before dispatch, so every command gets the text as it stands when the
    // item is chosen.
    String code = codingLayout.getCode();
    if (item.getItemId() == MENU_RUN) {
      GccCompiler.getInstance(this).compileSource(code);
    } else if (item.getItemId() == MENU_FORMAT) {
      IndentFormatter.getInstance(this).requestFormat(code);
    } else if (item.getItemId() == MENU_SAVE) {
      SaveDialog.getInstance().setCode(code);
      SaveDialog.getInstance().show(this);
    } else if (item.getItemId() == MENU_COFFEE) {
      BillingManager.getInstance().launchPurchaseFlow(this);
    } else {
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  public void onSuccess(final String binaryPath) {
    AdManager.getInstance().maybeShowInterstitial(this);
    // Run the program as GccCompiler runs gcc: through libproot.so from Android Q on.
    final String filesDir = getFilesDir().getAbsolutePath();
    final String nativeLibDir = getApplicationInfo().nativeLibraryDir;
    // The dialog is posted back with runOnUiThread because views must be touched on the UI thread.
    new Thread(new Runnable() {
      @Override
      public void run() {
        String command = binaryPath;
        List<String> arguments = new ArrayList<>();
        // From Android Q on, the command is libproot.so, given -w and the files folder before the
        // binary path; on older versions the binary runs directly with no arguments.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          command = nativeLibDir + "/libproot.so";
          arguments.add("-w");
          arguments.add(filesDir);
          arguments.add(binaryPath);
        }
        HashMap<String, String> environments = new HashMap<>();
        // The files folder's usr/bin is searched before the inherited PATH, so its tools win over
        // system ones of the same name.
        environments.put("PATH", filesDir + "/usr/bin:" + System.getenv("PATH"));
        final ShellExecutor.ExecResult result = ShellExecutor.runProcess(command, arguments, environments);
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showMessage("Output", result.getOutput());
          }
        });
      }
    }).start();
  }

  @Override
  public void onError(String errorInfo) {
    showMessage("Error", errorInfo);
  }

  private void showMessage(String title, String message) {
    new AlertDialog.Builder(this).setTitle(title).setMessage(message)
        .setPositiveButton(android.R.string.ok, null).show();
  }

  @Override
  public void onFormatted(String formatted) {
    codingLayout.setCodeContent(formatted);
  }

  @Override
  public void onPurchased(String productId) {
    Toast.makeText(this, "Thank you for the coffee!", Toast.LENGTH_LONG).show();
  }

  @Override
  protected void onPause() {
    super.onPause();
    CodeSaver.getInstance().scheduleSave(CustomApplication.getPreferences(), codingLayout.getCode(), true);
  }

  @Override
  protected void onDestroy() {
    // EditorTest checks that a completion still pending at this point does not outlive the
    // activity.
    codePrompt.release();
    super.onDestroy();
  }
}
