/*
 * Linear layout whose own onTouchEvent consumes every touch that reaches it, so those touches are
 * not passed up to its parents.
 */
package com.melsanix.coding.c.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class CodingLineNumLayout extends LinearLayout {
  public CodingLineNumLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return true;
  }
}
