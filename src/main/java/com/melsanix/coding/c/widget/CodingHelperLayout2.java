/*
 * Two-page key strip: a ViewPager whose adapter builds a CodingGridLayout from primaryKeys for
 * page 0 and from secondaryKeys for page 1. Two indicator views are recolored when the page
 * changes. Grid taps are split by type: a type 0 key sends its text and caret offset to
 * onKeyClick, and any other type goes to onActionClick with only the type. All key data sits in
 * static 2-by-7 tables filled once when the class loads.
 */
package com.melsanix.coding.c.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melsanix.coding.c.R;

public class CodingHelperLayout2 extends FrameLayout {

  public interface KeyClickListener {
    void onKeyClick(View v,String value,int offset);
    void onActionClick(View v,int type);
  }

  /**
   * May be null; grid taps are then ignored.
   */
  private KeyClickListener keyListener;
  private int activeColor = 0;
  private int inactiveColor = 0;
  private ViewPager pager;

  /**
   * Two rows of seven per page. Entries built with the three-argument constructor get type 0 and
   * insert their value. The glyph keys carry types 11 to 14 or 21 and 22 and an empty value, so
   * they go to onActionClick instead.
   */
  private static KeyDefinition[][] primaryKeys =  new KeyDefinition[2][7];
  private static KeyDefinition[][] secondaryKeys = new KeyDefinition[2][7];

  static {

    primaryKeys[0][0] = new KeyDefinition("Tab", "    ", 0);
    // An offset of -1 is meant to be added after the inserted length. Used with
    // CodingLayout.insertTextWithOffset, "{}" inserted at 5 puts the caret at 5 + 2 - 1 = 6,
    // between the braces.
    primaryKeys[0][1] = new KeyDefinition("{}", "{}", -1);
    primaryKeys[0][2] = new KeyDefinition("“”", "\"\"", -1);
    primaryKeys[0][3] = new KeyDefinition(";", ";", 0);
    primaryKeys[0][4] = new KeyDefinition("↺", "", 0,21);
   primaryKeys[0][5] = new KeyDefinition("⇧", "", 0,11);
    primaryKeys[0][6] = new KeyDefinition("↻", "", 0,22 );

    primaryKeys[1][0] = new KeyDefinition("=", "=", 0);
    primaryKeys[1][1] = new KeyDefinition("\\", "\\", 0);
    primaryKeys[1][2] = new KeyDefinition("&", "&", 0);
    primaryKeys[1][3] = new KeyDefinition(",", ",", 0);
    primaryKeys[1][4] = new KeyDefinition("⇦", "", 0,13);
    primaryKeys[1][5] = new KeyDefinition("⇩", "", 0,12);
    primaryKeys[1][6] = new KeyDefinition("⇨", "", 0,14);

    secondaryKeys[0][0] = new KeyDefinition("+", "+", 0);
    secondaryKeys[0][1] = new KeyDefinition("-", "-", 0);
    secondaryKeys[0][2] = new KeyDefinition("!", "!", 0);
    secondaryKeys[0][3] = new KeyDefinition("$", "$", 0);
    secondaryKeys[0][4] = new KeyDefinition("[]", "[]", -1);
    secondaryKeys[0][5] = new KeyDefinition("‘’", "''", -1);
    secondaryKeys[0][6] =  new KeyDefinition("()", "()", -1);

    secondaryKeys[1][0] = new KeyDefinition("|", "|", 0);
    secondaryKeys[1][1] = new KeyDefinition("^", "^", 0);
    secondaryKeys[1][2] = new KeyDefinition(".", ".", 0);
    secondaryKeys[1][3] = new KeyDefinition("#", "#", 0);
    secondaryKeys[1][4] = new KeyDefinition("%", "%", 0);
    secondaryKeys[1][5]= new KeyDefinition("<", "<", 0);
    secondaryKeys[1][6]= new KeyDefinition(">", ">", 0);
  }

  /**
   * Plain holder with public mutable fields; type defaults to 0, which marks an ordinary text key.
   */
  static class KeyDefinition {
    public KeyDefinition(String label, String value, int caretOffset) {
      this(label,value,caretOffset,0);
    }

    public KeyDefinition(String label, String value, int caretOffset,int type) {
      this.label = label;
      this.value = value;
      this.caretOffset = caretOffset;
      this.type = type;
    }

    public String label;
    public String value;
    public int caretOffset;
    public int type  = 0;
  }

  public CodingHelperLayout2(Context context, AttributeSet attrs) {
    super(context, attrs);

    setupViews();
  }

  /**
   * Colors are read before inflating; the pager and indicator views are looked up by id from the
   * inflated layout.
   */
  private void setupViews() {
    activeColor = getContext().getResources().getColor(2131099766);
    inactiveColor = getContext().getResources().getColor(2131099767);
    LayoutInflater.from(getContext())
        .inflate(2131492919, this);

    pager = findViewById(R.id.ce_helper_pager);

    pager.setAdapter(new PagerAdapter() {
      @Override
      public Object instantiateItem(ViewGroup container, int position) {
        CodingGridLayout gridLayout = new CodingGridLayout(container.getContext());
        gridLayout.setGridItemClickListener(new CodingGridLayout.GridItemClickListener() {

            @Override
            public void onItemClick(View itemView, String str,int inputOffset,int type) {
                if ( keyListener != null ) {
                     if ( type == 0) keyListener.onKeyClick(itemView,str,inputOffset);
                    else keyListener.onActionClick(itemView ,type);
                }
            }
        });

        // Only positions 0 and 1 get keys, which matches getCount of 2.
        if ( position == 0 ) {
          gridLayout.setup(primaryKeys);
        }
        if ( position == 1 ) {
          gridLayout.setup(secondaryKeys);
        }

        // The grid is added to the container and also returned as the page key. isViewFromObject
        // compares them by identity, and destroyItem removes the page by casting that key back to
        // View.
        container.addView(gridLayout);

        return gridLayout;
      }

      @Override
      public int getCount() {
        return 2;
      }

      @Override
      public boolean isViewFromObject(View view, Object o) {
        return view == o;
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
      }
    });

    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i1) {

      }

      @Override
      public void onPageScrollStateChanged(int i) {

      }

      @Override
      public void onPageSelected(int i) {
        setCurrentIndicatorIndex(i);
      }
    });

    // Marks the starting page, since onPageSelected fires only on later changes.
    setCurrentIndicatorIndex(pager.getCurrentItem());
  }


  /**
   * Sets both indicators to inactive, then highlights the current page; any index other than 0 or
   * 1 leaves both inactive.
   */
  private void setCurrentIndicatorIndex(int index) {
      View view0 = findViewById(R.id.ce_indicator_page_0);
      View view1 = findViewById(R.id.ce_indicator_page_1);
      view0.setBackgroundColor(inactiveColor);
      view1.setBackgroundColor(inactiveColor);
      if (index == 0) {
          view0.setBackgroundColor(activeColor);
      } else if (index == 1){
          view1.setBackgroundColor(activeColor);
      }
  }

  public void setOnCodeHelperClickListener(KeyClickListener listener) {
    this.keyListener = listener;
  }
}
