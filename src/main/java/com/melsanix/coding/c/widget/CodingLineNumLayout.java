package com.melsanix.coding.c.widget;

import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Consumes every touch so taps on the line numbers never reach views below.
 */
public class CodingLineNumLayout extends LinearLayout {
  protected CodingLineNumLayout() {
    super(null);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return true;
  }
}
