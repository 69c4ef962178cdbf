/*
 * Frame layout with a static table of helper key entries, four rows of six. Each entry is built
 * from a label, the text it stands for and a caret offset. The table is filled once, when the
 * class loads.
 */
package com.melsanix.coding.c.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CodingHelperLayout extends FrameLayout {

  /**
   * Fixed at 4 by 6. The static block below fills all 24 cells.
   */
  private static HelperItem[][] items = new HelperItem[4][6];

  static {

    // The Tab entry's text is four spaces, the same width the auto-indent in CodingLayout copies.
    items[0][0] = new HelperItem("Tab", "    ", 0);
    items[0][1] = new HelperItem("{}", "{}", -1);
    items[0][2] = new HelperItem("“”", "\"\"", -1);
    items[0][3] = new HelperItem(";", ";", 0);
    items[0][4] = new HelperItem("*", "*", 0);
    items[0][5] = new HelperItem("☉", "", 0);

    items[1][0] = new HelperItem("=", "=", 0);
    items[1][1] = new HelperItem("\\", "\\", 0);
    items[1][2] = new HelperItem("&", "&", 0);
    items[1][3] = new HelperItem(",", ",", 0);
    items[1][4] = new HelperItem("_", "_", 0);
    items[1][5] = new HelperItem("%", "%", 0);

    items[2][0] = new HelperItem("+", "+", 0);
    items[2][1] = new HelperItem("-", "-", 0);
    items[2][2] = new HelperItem("!", "!", 0);
    items[2][3] = new HelperItem("[]", "[]", -1);
    items[2][4] = new HelperItem("‘’", "''", -1);
    items[2][5] =  new HelperItem("()", "()", -1);

    items[3][0] = new HelperItem("|", "|", 0);
    items[3][1] = new HelperItem("^", "^", 0);
    items[3][2] = new HelperItem(".", ".", 0);
    items[3][3] = new HelperItem("#", "#", 0);
    items[3][4] = new HelperItem("<", "<", 0);
    items[3][5]= new HelperItem(">", ">", 0);
  }



  public interface HelperClickListener {
  }

  public void setOnCodeHelperClickListener(HelperClickListener listener) {
  }

  private static class HelperItem {
    public HelperItem(String label, String value, int caretOffset) {

    }
  }

  public CodingHelperLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
