/*
 * Editor frame that inflates a layout holding a CodingEditText and its line indicator, and offers
 * editing operations to callers: inserting text with a caret offset, replacing all content, undo
 * and redo, sending key presses, and giving the caret's on-screen point. A text watcher runs
 * auto-indent on each change and passes the new content to a listener when it differs from the
 * text last reported. Edits made in code end with onEndBatchEdit so highlighting runs, and
 * setCodeContent also sets the editor's flag to rebuild its lines.
 */
package com.melsanix.coding.c.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.melsanix.coding.c.R;

public class CodingLayout extends FrameLayout {

  private CodingEditText editor;
  private BaseIndicator indicator;
  private Context context;

  private ContentChangedListener contentListener;
  private TouchListener touchListener;

  public interface TouchListener {
    void onBeforeTouch();
  }

  public interface ContentChangedListener {
    void onContentChanged(String content);
  }

  public void sendKeyPress(int keyCode) {
    // Sending a down and an up event makes the editor handle the key as one full press.
    editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
  }

    /**
     * Shared by autoIndent and its own insertText call, so the indent it inserts is not treated as
     * a new edit.
     */
    boolean skipNextEdit = false;

  private void autoIndent(CharSequence source, int start, int before, int count) {
    // the indent inserted below triggers this again; skip that one
    if (skipNextEdit) {
      skipNextEdit = false;
      return;
    }

    // Only a change whose inserted text is exactly one newline triggers indenting; pasted
    // multi-line text does not.
    String sub = source.subSequence(start, start +count).toString();

    if ("\n".equals(sub)) {
      int cursorLine = editor.getCursorLineIndex();
      String currentLine = editor.getLine(cursorLine);

      // Checks run from 12 spaces down to 4, so the longest matching prefix wins. A line starting
      // with 10 spaces matches the 8-space case and gets 8. Fewer than 4 leading spaces, or
      // leading tabs, get nothing, and more than 12 still gets 12.
      if (currentLine.startsWith("            ")) {

        skipNextEdit = true;

        insertText("            ");
      } else if (currentLine.startsWith("        ")) {
        skipNextEdit = true;

        insertText("        ");
      } else if (currentLine.startsWith("    ")) {
        skipNextEdit = true;

        insertText("    ");
      }
    }
  }

  private void init(Context context) {
    this.context = context;

    LayoutInflater.from(context).inflate(2131492917, this);

    editor = findViewById(R.id.ce_edittext);

    editor.setHorizontallyScrolling(true);

    indicator = findViewById(R.id.ce_indicator);
    editor.attachIndicator(indicator);
    editor.addTextChangedListener(new TextWatcher() {
      private String lastText;

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        autoIndent(s, start, before, count);
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Reports only while attached to a window, and skips text equal to what was last reported.
        if (contentListener != null && ViewCompat.isAttachedToWindow(CodingLayout.this)) {
          if (TextUtils.equals(s, lastText)) return;
          lastText = s.toString();
          contentListener.onContentChanged(s.toString());
        }
      }
    });
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      touchListener.onBeforeTouch();
    }
    return super.dispatchTouchEvent(ev);
  }

  public void insertText(String text) {
    insertTextWithOffset(text, 0);
  }

  /**
   * Inserts at the selection start without removing a selected range. The caret lands at the end
   * of the inserted text plus insertOffset: "()" at 3 with offset -1 gives 3 + 2 - 1 = 4. Calling
   * onEndBatchEdit highlights the new text.
   */
  public void insertTextWithOffset(String text, int insertOffset) {
    int insertPosition = editor.getSelectionStart();

    Editable editable = editor.getText();
    editable.insert(insertPosition, text);

    int newCaretPosition = insertPosition + text.length() + insertOffset;
    editor.setSelection(newCaretPosition);
    editor.onEndBatchEdit();
  }

  public String getCode() {
    return editor.getText().toString();
  }


  /**
   * x is the caret's horizontal offset minus the scroll. y is the line top (baseline plus its
   * negative ascent), minus the scroll, plus one line height, so it falls just below the caret
   * line. Both are then shifted by this view's global visible rect. Returns null until a Layout
   * exists.
   */
  public Point getCursorPosition() {
    int position = editor.getSelectionStart();
    Layout layout = editor.getLayout();
    if (layout == null) return null;
    int line = layout.getLineForOffset(position);
    int baseline = layout.getLineBaseline(line);
    int ascent = layout.getLineAscent(line);
    float x = layout.getPrimaryHorizontal(position)-editor.getScrollX();
    float y = baseline + ascent-editor.getScrollY() + editor.getLineHeight();
    Point point = new Point((int) x, (int)y);
    Rect rect = new Rect();
    getGlobalVisibleRect(rect);
    point.offset(rect.left,rect.top);
    return point;
  }


  public int getSelectionStart() {
    return editor.getSelectionStart();
  }

  /**
   * Sends the platform's redo action from the text context menu; that action id is only set from
   * API level M.
   */
  public  void redo() {
    int id = 0;
     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
       id = android.R.id.redo;
    editor.onTextContextMenuItem(id);
  }
  /**
   * Sends the platform's undo action the same way redo does.
   */
  public void undo() {
    int id = 0;
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
         id = android.R.id.undo;
    editor.onTextContextMenuItem(id);
  }



  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Takes focus each time the size changes, so the editor keeps focus through layout changes.
    editor.requestFocus();
  }

  /**
   * Replaces the whole text and moves the caret to the end. The flag makes the following
   * onEndBatchEdit rebuild the line list and cursor after highlighting.
   */
  public void setCodeContent(CharSequence text) {
    editor.getText().replace(0, editor.getText().length(), text);
    editor.setSelection(editor.getText().length());
    editor.setFromSetContent(true);
    editor.onEndBatchEdit();
  }

  public void setOnCodeContentChangedListener(ContentChangedListener listener) {
    this.contentListener = listener;
  }

  public void setTouchEventBeforeHandle(TouchListener listener) {
    this.touchListener = listener;
  }

  public CodingLayout(Context context, AttributeSet attrs) {
    super(context, attrs);

    init(context);
  }
}
