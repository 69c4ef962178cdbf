/*
 * Grid of tappable key cells built from a two-dimensional KeyDefinition table, one text cell per
 * entry at its row and column, all with equal weight. A key's type code sets the cell's style, and
 * each tap sends that key's value, caret offset and type to a single listener.
 */
package com.melsanix.coding.c.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

public class CodingGridLayout extends GridLayout {

    /**
     * Pixel gap above every cell, and to the left of every cell except those in the first column.
     */
    private static int itemMargin = 3;

    interface GridItemClickListener {
        void onItemClick(View itemView,String str,int inputOffset,int type);
    }

    private GridItemClickListener clickListener;

    public void setGridItemClickListener(GridItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setup(CodingHelperLayout2.KeyDefinition[][] data) {
        for (int i = 0; i < data.length; i++) {
            // The column count comes from the first row, so every row is expected to be that long.
            for (int j = 0; j < data[0].length; j++) {
                CodingHelperLayout2.KeyDefinition keyDefinition = data[i][j];
                TextView tv = new CodingHelperItemTextView(getContext());
                tv.setText(keyDefinition.label);
                tv.setTextSize(13);

                // Weight 1 on both specs plus zero width and height makes the cells split the grid
                // space evenly instead of sizing to their text.
                GridLayout.Spec rowSpec = spec(i, 1f);
                GridLayout.Spec columnSpec = spec(j, 1f);
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, columnSpec);
                layoutParams.height = 0;
                layoutParams.width = 0;
                layoutParams.topMargin = itemMargin;

                if (j  != 0) {
                    layoutParams.leftMargin = itemMargin;
                }

                // Types 11 to 14 get a bold face and a top margin of 10 instead of itemMargin.
                if (keyDefinition.type == 11 ||
                        keyDefinition.type == 12 ||
                        keyDefinition.type == 13 ||
                        keyDefinition.type == 14 ) {
                    layoutParams.topMargin = 10;
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                }

                // Types 21 and 22 get larger text than the 13 set above.
                if (keyDefinition.type == 21 ||
                        keyDefinition.type == 22  ) {
                    tv.setTextSize(19);
                }

                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener set, a tap does nothing. Each cell's click handler
                        // captures its own keyDefinition.
                        if (clickListener != null) {
                            clickListener.onItemClick(v, keyDefinition.value,keyDefinition.caretOffset,keyDefinition.type);

                        }
                    }
                });
                addView(tv, layoutParams);
            }
        }
    }

    public CodingGridLayout(Context context) {
        super(context);
    }
}
