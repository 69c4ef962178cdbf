/*
 * Centered monospace key label that turns to a pressed text color on touch-down and back to the
 * normal color on release or cancel, then hands the event to normal touch handling.
 */
package com.melsanix.coding.c.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

public class CodingHelperItemTextView extends AppCompatTextView {

  public CodingHelperItemTextView(Context context) {
    super(context);

    initStyle();
  }


  private void initStyle() {
    setGravity(Gravity.CENTER);

    setTypeface(monoTypeface);
    setTextSize(16);
    // Both colors are read once, when the view is built.
    normalColor = getContext().getResources().getColor(2131099768);
    pressedColor = getContext().getResources().getColor(2131099769);
  }

  private int normalColor;
  private int pressedColor;

  /**
   * Same font loading as the editor: monospace by default, replaced by the font file when it
   * loads.
   */
  private static Typeface monoTypeface = Typeface.MONOSPACE;
  static {
    try {
      monoTypeface = Typeface.createFromFile("/system/fonts/DroidSansMono.ttf");
    }catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      setTextColor(pressedColor);
    }

    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
      setTextColor(normalColor);
    }

    // Passing the event on keeps click handling working, so the grid's click listener still fires.
    return super.onTouchEvent(event);
  }
}
