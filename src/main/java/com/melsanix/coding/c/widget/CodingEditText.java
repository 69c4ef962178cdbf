/*
 * Code editor field that colors its text with spans from a syntax highlighter, keeps a list of its
 * laid-out lines, and paints a band behind the line holding the cursor. Text edits end in
 * onEndBatchEdit, which highlights again. Selection changes call refresh, which rebuilds the line
 * list from the Layout and then updates the cursor line. Both steps feed an attached BaseIndicator
 * with the line count, cursor line and scroll position. Keyboard input goes through a wrapper
 * connection that drops one kind of empty composing update from one input method.
 */
package com.melsanix.coding.c.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.provider.Settings;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

import com.melsanix.coding.parse.SyntaxHighlighter;
import com.melsanix.coding.parse.Token;
import com.melsanix.coding.parse.TokenType;

import java.util.ArrayList;
import java.util.List;

public class CodingEditText extends AppCompatEditText {

  /**
   * Holds the text from the last highlight pass; highlight returns early while the content still
   * equals it.
   */
  private String lastText = "";
  private SyntaxHighlighter highlighter = new SyntaxHighlighter();
  private List<Token> tokens = new ArrayList<>();
  /**
   * Rebuilt by splitLines from the Layout's line boundaries, so each entry keeps any trailing
   * newline.
   */
  private List<String> lines = new ArrayList<>();
  private int lineCount;
  private BaseIndicator indicator;

  private int keyword2Color, keywordColor, typeColor, stringColor, commentColor, defaultColor;

  private int cursorLine;
  private Paint cursorPaint = new Paint();

  public CodingEditText(Context context, AttributeSet attrs) {
    super(context, attrs);

    initColors();
  }

  private boolean fromSetContent;


  /**
   * Maps the selection start to its Layout line. The field, the indicator and the redraw change
   * only when an indicator is attached and the line differs, so with no indicator cursorLine stays
   * 0. Needs a non-null Layout; updateCursor checks for one.
   */
  private void notifyCursorLine() {
    int position = Selection.getSelectionStart(getText());
    Layout layout = getLayout();
    int line = layout.getLineForOffset(position);
    if (indicator != null && cursorLine != line) {
      cursorLine = line;

      indicator.setCursorLine(line);
      invalidate();
    }
  }

  @Override
  protected void onSelectionChanged(int selStart, int selEnd) {
    super.onSelectionChanged(selStart, selEnd);
    // This can run inside the superclass constructor, before the field initializers have assigned
    // these fields, so it waits until they exist.
    if (lines != null && tokens != null && lastText != null) {
      refresh();
    }

  }

  @Override
  public void onEndBatchEdit() {
    super.onEndBatchEdit();
    highlight();

    // Highlighting runs at the end of every batch edit. The line list and cursor are refreshed
    // here only once, after setCodeContent has set the flag.
    if (fromSetContent) {
      fromSetContent = false;
      refresh();
    }
  }

  @Override
  public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
    // Wraps the platform connection so composing text passes through ComposingInputConnection
    // first.
    return new ComposingInputConnection(super.onCreateInputConnection(outAttrs));
  }

  @Override
  protected void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert) {
    super.onScrollChanged(horiz, vert, oldHoriz, oldVert);
    if (indicator != null) {

      // Forwarding the offsets keeps the indicator lined up with the scrolled text.
      indicator.setScroll(horiz, vert);
    }
  }

  private void splitLines() {
    lines.clear();
    String str = getText().toString();
    Layout layout = getLayout();
    // Also stored so the indicator gets the same count as the list.
    lineCount = layout.getLineCount();
    for (int i = 0; i < lineCount; i++) {
      int start = layout.getLineStart(i);
      int end = layout.getLineEnd(i);
      String line = str.substring(start, end);
      lines.add(line);
    }
    if (indicator != null) {
      indicator.setLineCount(lineCount);
    }
  }

  private void updateLines() {
    if (getLayout() != null) {
      splitLines();
    }
  }

  /**
   * An index out of range, negative ones included, returns an empty string instead of throwing.
   */
  public String getLine(int index) {
    if (index >= 0 && index < lines.size()) {
      return lines.get(index);
    } else {
      return "";
    }
  }

  /**
   * The five highlighted kinds each map to their own color; any other kind gets defaultColor.
   */
  private int colorFor(TokenType kind) {
    if (kind == TokenType.KEYWORD2) {
      return keyword2Color;
    } else if (kind == TokenType.KEYWORD) {
      return keywordColor;
    } else if (kind == TokenType.TYPE) {
      return typeColor;
    } else if (kind == TokenType.STRING) {
      return stringColor;
    } else if (kind == TokenType.COMMENT) {
      return commentColor;
    } else {
      return defaultColor;
    }
  }

  /**
   * Same five kinds as colorFor. Other kinds get no span and keep the view's normal text color.
   */
  private boolean isHighlightType(TokenType kind) {

    if (kind == TokenType.KEYWORD2) {
      return true;
    } else if (kind == TokenType.KEYWORD) {
      return true;
    } else if (kind == TokenType.TYPE) {
      return true;
    } else if (kind == TokenType.STRING) {
      return true;
    } else if (kind == TokenType.COMMENT) {
      return true;
    } else {
      return false;
    }
  }

  public void highlight() {
    // TextUtils.equals compares content, so a batch end with no text change skips tokenizing
    // again.
    if (TextUtils.equals(lastText, getText())) {
      return;
    }
    lastText = getText().toString();

    tokens.clear();
    // Highlighter failures are swallowed. Spans are then rebuilt from whatever tokens were added
    // before the failure.
    try {
      highlighter.highlight(getText().toString(), tokens);
    } catch (Throwable e) {
    }
    Editable editable = getText();
    // Every ForegroundColorSpan in the text is removed first, so colors from earlier text don't
    // stay on shifted ranges.
    ForegroundColorSpan[] spans = editable.getSpans(0, getText().length(), ForegroundColorSpan.class);
    for (int i = 0; i < spans.length; i++) {
      getText().removeSpan(spans[i]);
    }

    for (int i = 0; i < tokens.size(); i++) {

      Token token = tokens.get(i);
      if (isHighlightType(token.kind)) {
        int color = colorFor(token.kind);

        ForegroundColorSpan span = new ForegroundColorSpan(color);

        // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of a token from taking its color
        // until the next pass.
        getText().setSpan(span, token.start, token.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }


    }
  }

  /**
   * Lines are rebuilt before the cursor line is worked out. Both steps do nothing until a Layout
   * exists.
   */
  public void refresh() {
    updateLines();
    updateCursor();
  }

  public void updateCursor() {
    if (getLayout() != null) {
      notifyCursorLine();
    }
  }

  public int getCursorLineIndex() {
    return cursorLine;
  }

  /**
   * Gives the indicator the cursor band color and delays the first refresh to the next pre-draw,
   * when a Layout exists. The listener removes itself so it runs once, and returning false cancels
   * that one draw pass.
   */
  public void attachIndicator(BaseIndicator indicator) {
    this.indicator = indicator;
    this.indicator.attachTo(this);
    if (this.indicator != null) {
      this.indicator.setColor(cursorPaint.getColor());

      getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
          getViewTreeObserver().removeOnPreDrawListener(this);
          refresh();
          return false;
        }
      });
    }
  }

  private void drawCursorLine(Canvas canvas) {
    Layout layout = getLayout();
    if (layout.getLineCount() > cursorLine) {
      // The band runs from x 0 to Integer.MAX_VALUE, so it covers the full width however far the
      // text scrolls sideways. The line-count check skips drawing when cursorLine is past the last
      // line after the text shrinks.
      canvas.drawRect(0, layout.getLineTop(cursorLine), Integer.MAX_VALUE, layout.getLineBottom(cursorLine), this.cursorPaint);
    }
  }

  @Override
  public boolean isSuggestionsEnabled() {
    return false;
  }

  /**
   * The setting is a component name of the form package/class; this returns the part before the
   * first slash, e.g. "a.b/.Svc" gives "a.b", or null when the setting is unset or empty.
   */
  public static String getDefaultInputMethod(Context context) {

    String setting = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);


    if (!TextUtils.isEmpty(setting)) {
      String[] parts = setting.split("/");


      return parts[0];
    }
    return null;
  }

  /**
   * Starts as the platform monospace face and is replaced by the font file when it loads; if
   * loading throws, the stack trace is printed and the default stays.
   */
  private static Typeface monoTypeface = Typeface.MONOSPACE;
  static {
    try {
      monoTypeface = Typeface.createFromFile("/system/fonts/DroidSansMono.ttf");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Called from the constructor, so the colors and the default input method are read only once per
   * view.
   */
  private void initColors() {
    setTypeface(monoTypeface);

    Resources res = getResources();

    keyword2Color = res.getColor(2131099704);
    keywordColor = res.getColor(2131099702);
    typeColor = res.getColor(2131099703);

    stringColor = res.getColor(2131099705);
    commentColor = res.getColor(2131099701);
    defaultColor = res.getColor(2131099709);
    cursorPaint.setColor(res.getColor(2131099710));
    defaultInputMethod = getDefaultInputMethod(getContext());
  }

  private String defaultInputMethod;

  public void setFromSetContent(boolean fromSetContent) {
    this.fromSetContent = fromSetContent;
  }

  @Override
  public boolean onTextContextMenuItem(int id) {
    boolean ret = super.onTextContextMenuItem(id);
    // After a paste the text is highlighted again, then the line list and cursor are refreshed.
    if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) {
      highlight();
      refresh();
    }
    return ret;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The cursor band is drawn before super.onDraw so the text paints over it. Exceptions from the
    // text drawing are discarded.
    drawCursorLine(canvas);
    try {
      super.onDraw(canvas);
    } catch (Exception e) {

    }
  }

  /**
   * Passes every call to the wrapped connection except the one case caught in setComposingText.
   */
  class ComposingInputConnection extends InputConnectionWrapper {
    public ComposingInputConnection(InputConnection target) {
      super(target, true);
    }

    /**
     * defaultInputMethod is null when the setting is empty, which is not Sogou.
     */
    private boolean isSogouInput() {
      // Compares against the package part returned by getDefaultInputMethod.
      return "com.sohu.inputmethod.sogou".equals(defaultInputMethod);
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
      // the Sogou keyboard's empty composing updates are swallowed
      if (TextUtils.isEmpty(text) && newCursorPosition == 0 && isSogouInput()) {

        // Returning true reports success to the input method while the editor text stays as it
        // was.
        return true;
      }
      return super.setComposingText(text, newCursorPosition);
    }
  }
}
