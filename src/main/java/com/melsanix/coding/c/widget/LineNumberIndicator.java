/*
 * Draws a right-aligned number for each line of the attached editor's layout, at that line's
 * baseline minus the stored vertical scroll, over a band that fills the cursor line. The setters
 * only store values and invalidate, and nothing is drawn until attachTo supplies an editor that
 * has a layout.
 */
package com.melsanix.coding.c.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;

/**
 * Line numbers beside a CodingEditText, drawn at its line positions and vertical scroll, with the
 * cursor line marked.
 */
public class LineNumberIndicator extends BaseIndicator {
  private CodingEditText editor;
  private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint cursorPaint = new Paint();
  private int lineCount;
  private int cursorLine;
  private int scrollY;

  public LineNumberIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
    textPaint.setColor(Color.GRAY);
    textPaint.setTextAlign(Paint.Align.RIGHT);
  }

  @Override
  public void attachTo(CodingEditText editor) {
    this.editor = editor;
    // Size and typeface are copied once, so the numbers line up with the text only while the
    // editor's font stays unchanged.
    textPaint.setTextSize(editor.getTextSize());
    textPaint.setTypeface(editor.getTypeface());
  }

  @Override
  public void setColor(int color) {
    cursorPaint.setColor(color);
    invalidate();
  }

  @Override
  public void setLineCount(int lineCount) {
    this.lineCount = lineCount;
    invalidate();
  }

  @Override
  public void setCursorLine(int index) {
    cursorLine = index;
    invalidate();
  }

  @Override
  public void setScroll(int x, int y) {
    scrollY = y;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    Layout layout = editor == null ? null : editor.getLayout();
    if (layout == null) return;
    // Example: with scroll 10, every line is drawn 10 pixels higher, as EditorTest checks.
    int top = editor.getTotalPaddingTop() - scrollY;
    // The smaller count keeps a stale lineCount from indexing past the layout.
    int lines = Math.min(lineCount, layout.getLineCount());
    if (cursorLine < lines) {
      canvas.drawRect(0, top + layout.getLineTop(cursorLine), getWidth(), top + layout.getLineBottom(cursorLine), cursorPaint);
    }
    for (int i = 0; i < lines; i++) {
      canvas.drawText(String.valueOf(i + 1), getWidth() - 6, top + layout.getLineBaseline(i), textPaint);
    }
  }
}
