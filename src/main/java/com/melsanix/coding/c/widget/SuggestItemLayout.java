/*
 * Builds a horizontal row of two monospace text views, the word and then the code, with left
 * padding setting the code apart.
 */
package com.melsanix.coding.c.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the completion popup: the word, with the typed prefix in bold, and the code that
 * picking it inserts.
 */
public class SuggestItemLayout extends LinearLayout {
  private TextView indexView;
  private TextView codeView;

  public SuggestItemLayout(Context context) {
    super(context);
    setPadding(16, 8, 16, 8);
    indexView = new TextView(context);
    indexView.setTypeface(Typeface.MONOSPACE);
    codeView = new TextView(context);
    codeView.setTypeface(Typeface.MONOSPACE);
    codeView.setPadding(24, 0, 0, 0);
    addView(indexView);
    addView(codeView);
  }

  public void setIndexText(String prefix, String index) {
    SpannableString text = new SpannableString(index);
    // Bold covers only the prefix, and only when the word starts with it: prefix "pri" on "printf"
    // bolds "pri", while a word that does not match is shown plain.
    if (index.startsWith(prefix)) {
      text.setSpan(new StyleSpan(Typeface.BOLD), 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    indexView.setText(text);
  }

  public void setCodeText(String code) {
    codeView.setText(code);
  }
}
