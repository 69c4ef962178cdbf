/*
 * Abstract view that a CodingEditText drives: after attachTo, the editor pushes its line count,
 * cursor line, scroll offsets and a highlight color into it.
 */
package com.melsanix.coding.c.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class BaseIndicator extends View {
  public BaseIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public abstract void attachTo(CodingEditText editor);
  public abstract void setColor(int color);
  public abstract void setLineCount(int lineCount);
  public abstract void setCursorLine(int index);
  public abstract void setScroll(int x,int y);
}
