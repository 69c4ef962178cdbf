/*
 * Shows a popup of up to five C keyword and library completions for the text just before the
 * cursor in an editor. requestPrompts on the UI thread debounces each request and hands it to a
 * background HandlerThread. There the last token before the cursor is prefix-matched against a
 * keyword table, and the results are posted back to the main thread, which shows, refreshes or
 * dismisses a PopupWindow of five prebuilt rows. resetPopup must run first: it queues the keyword
 * registration ahead of any later query and builds the popup, and until then nothing matches.
 * Clicking a row reports the typed prefix and the chosen snippet to the SelectListener.
 */
package com.melsanix.coding.app.services;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsanix.coding.R;
import com.melsanix.coding.c.widget.SuggestItemLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class CodePrompt implements View.OnClickListener {
    /**
     * Single shared instance, cleared by release() so the next getInstance builds a fresh one with
     * a new worker thread.
     */
    private static CodePrompt instance;
    private PopupWindow popup;
    private LinearLayout container;
    /**
     * Last token before the cursor, written by each query on the worker thread and read on the UI
     * thread to place the popup, highlight the rows and report a selection.
     */
    private String prefix = "";

    private Context context;

    /**
     * Never shown on screen; only its monospace size-16 paint is used to measure the prefix width
     * in showPopup.
     */
    private TextView measureView;
    /**
     * Keyword table keyed by the text the prefix is matched against; filled by registerKeywords
     * and read by matchPrompts, both on the worker thread.
     */
    private HashMap<String, PromptInfo> prompts;

    /** 查询线程 **/
    private HandlerThread thread;
    private Handler workHandler;
    /** 结果处理UI线程 **/
    private Handler uiHandler;

    /**
     * View the popup is shown over; it must be set with setAnchor before a non-empty result
     * arrives, or showPopup throws.
     */
    private View anchor;
    private SelectListener listener;

    /**
     * The worker thread starts here and runs until release() quits it. Both the
     * keyword table and match queries run on that thread, so they are handled in the order they
     * were posted.
     */
    private CodePrompt(Context context) {
        prompts = new HashMap<>();
        thread = new HandlerThread("PromptThread");

        this.context = context;
        thread.start();
        workHandler = new QueryHandler(thread.getLooper());
        uiHandler = new ResultHandler(Looper.getMainLooper());

        measureView = new TextView(this.context);
        measureView.setTypeface(Typeface.MONOSPACE);
        measureView.setTextSize(16);
    }

    /**
     * The context from the first call is kept, and later calls return the same instance whatever
     * context they pass, until release().
     */
    public static CodePrompt getInstance(Context context) {
        if (null == instance)
            instance = new CodePrompt(context);

        return instance;
    }

    /**  通过前缀进行精度匹配 **/
    private List<PromptInfo> matchPrompts(CharSequence text, int cursor) {
        String targetCode = text.toString().substring(0, cursor);
        List<String> words = new ArrayList<>();
        // Delimiters are returned as tokens too, so the last token is either the word being typed
        // or a single delimiter. Example: "int main() { pri" ends with the tokens " " and "pri",
        // giving prefix "pri"; text ending in "(" gives prefix "(", which no key starts with.
        // Braces are not delimiters.
        StringTokenizer tokenizer = new StringTokenizer(targetCode, " <>();\t\n\r\f", true);
        while (tokenizer.hasMoreElements()) {
            words.add(tokenizer.nextToken());
        }
        List<PromptInfo> result = new ArrayList<>();
        // words is never empty here, because requestPrompts rejects a zero cursor and a non-empty
        // substring always yields at least one token.
        prefix = words.get(words.size() - 1);

        // Keys come in HashMap order, so rows of equal level have no fixed order among themselves.
        List<String> allIndexes = new ArrayList<>(prompts.keySet());
        for (int i = 0; i < allIndexes.size(); i++) {
            String index = allIndexes.get(i);
            if (index.startsWith(prefix))
                result.add(prompts.get(index));
        }
        // Higher level first, so the level-1 entries (three functions and two macros) come before
        // level-0 keywords; ties keep their scan order because the sort is stable.
        Collections.sort(result, new Comparator<PromptInfo>() {
            @Override
            public int compare(PromptInfo o1, PromptInfo o2) {
                return o2.level - o1.level;
            }
        });
        // At most five matches are returned, to fit the five rows built in createPopup, since
        // updateItems has no row beyond the fifth. Example: prefix "s" matches short, struct,
        // switch, static and scanf; scanf sorts first at level 1 and all five fit.
        return result.size() == 0 ? result
                : result.subList(0, result.size() <= 5 ? result.size() : 5);
    }

    /**
     * Builds a new popup with five rows, each replacing the previous popup and container. Every
     * row uses this object as its click listener, which reads the PromptInfo tagged on the row.
     */
    private void createPopup() {
        // 提示框
        popup = new PopupWindow(this.context);
        popup.setBackgroundDrawable(null);
        popup.setAnimationStyle(android.R.style.Animation_Dialog);
        // 容器
        container = new LinearLayout(this.context);
        container.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
        container.setOrientation(LinearLayout.VERTICAL);
        container.setMinimumWidth(350);
        popup.setContentView(container);
        // 预先创建5个提示建议项目
        LinearLayout item1 = new SuggestItemLayout(this.context);
        LinearLayout item2 = new SuggestItemLayout(this.context);
        LinearLayout item3 = new SuggestItemLayout(this.context);
        LinearLayout item4 = new SuggestItemLayout(this.context);
        LinearLayout item5 = new SuggestItemLayout(this.context);
        item1.setOnClickListener(this);
        item2.setOnClickListener(this);
        item3.setOnClickListener(this);
        item4.setOnClickListener(this);
        item5.setOnClickListener(this);

        container.addView(item1);
        container.addView(item2);
        container.addView(item3);
        container.addView(item4);
        container.addView(item5);
    }

    /** 注册编程相关的关键字、库函数和宏 **/
    private void registerKeywords() {
        // index, code, moveCount, level = 0 | 权重
        prompts.put("int",      new PromptInfo("int", "int", 0));
        // Each key equals its index, so a repeated put would replace the earlier entry; index is
        // what gets matched, and code is the text offered and reported on selection.
        prompts.put("short",    new PromptInfo("short", "short", 0));
        prompts.put("long",     new PromptInfo("long", "long", 0));
        prompts.put("bool",     new PromptInfo("bool", "bool", 0));
        prompts.put("float",    new PromptInfo("float", "float", 0));
        prompts.put("double",   new PromptInfo("double", "double", 0));
        prompts.put("enum",     new PromptInfo("enum", "enum", 0));
        prompts.put("void",     new PromptInfo("void", "void", 0));
        prompts.put("struct",   new PromptInfo("struct", "struct", 0));
        prompts.put("union",    new PromptInfo("union", "union", 0));

        prompts.put("return",   new PromptInfo("return", "return", 0));
        prompts.put("continue", new PromptInfo("continue", "continue;", 0));
        prompts.put("break",    new PromptInfo("break", "break;", 0));
        prompts.put("goto",     new PromptInfo("goto", "goto", 0));
        // Snippets that end in brackets carry a non-zero moveCount, which is passed unchanged to
        // onPromptSelected.
        prompts.put("if",       new PromptInfo("if", "if()", -1));
        prompts.put("else",     new PromptInfo("else", "else", 0));
        prompts.put("switch",   new PromptInfo("switch", "switch", 0));
        prompts.put("case",     new PromptInfo("case", "case", 0));
        prompts.put("default",  new PromptInfo("default", "default", 0));
        prompts.put("for",      new PromptInfo("for", "for()", -1));
        prompts.put("do",       new PromptInfo("do", "do", 0));
        prompts.put("while",    new PromptInfo("while", "while()", -1));

        prompts.put("static",   new PromptInfo("static", "static", 0));
        prompts.put("extern",   new PromptInfo("extern", "extern", 0));
        prompts.put("const",    new PromptInfo("const", "const", 0));
        prompts.put("auto",     new PromptInfo("auto", "auto", 0));
        prompts.put("volatile", new PromptInfo("volatile", "volatile", 0));
        prompts.put("register", new PromptInfo("register", "register", 0));
        // 常用函数
        prompts.put("printf",   new PromptInfo("printf", "printf(\"\");", -3, 1));
        prompts.put("scanf",    new PromptInfo("scanf", "scanf(\"\");", -3, 1));
        prompts.put("getchar",  new PromptInfo("getchar", "getchar();", 0, 1));
        // 常见宏
        prompts.put("NULL",     new PromptInfo("NULL", "NULL", 0, 1));
        prompts.put("EOF",      new PromptInfo("EOF", "EOF", 0, 1));
    }

    /**
     * Shows the popup at the offsets carried by the result message. x is moved left by the
     * prefix's measured width plus 3 pixels so the popup starts near the beginning of the typed
     * word. Example: offset 400 and a prefix measuring 27 px give x = 370.
     */
    private void showPopup(View parent, int charLeftInScroll, int charTopInScroll, List<PromptInfo> matches) {
        if (null == popup) this.createPopup();
        this.updateItems(matches);

        // The rows are already filled before this check, so a missing anchor fails only at display
        // time.
        if (parent == null)
            throw new RuntimeException("parent is null, Did you forget invoke attachParentView?");
        Rect rect = new Rect();
        TextPaint paint = measureView.getPaint();
        paint.getTextBounds(this.prefix, 0, this.prefix.length(), rect);
        popup.showAtLocation(parent, Gravity.LEFT | Gravity.TOP,
                charLeftInScroll - rect.width() - 3,
                charTopInScroll);
    }

    /**
     * Hides every row, then fills and shows one row per match in order, tagging each with its
     * PromptInfo for onClick; rows past the match count stay hidden.
     */
    private void updateItems(List<PromptInfo> matches) {
        for (int i = 0, size = container.getChildCount(); i < size; i++) {
            container.getChildAt(i).setVisibility(View.GONE);
        }
        for (int i = 0; i < matches.size(); i++) {
            PromptInfo info = matches.get(i);
            SuggestItemLayout suggestItem = (SuggestItemLayout) container.getChildAt(i);

            suggestItem.setTag(info);
            suggestItem.setVisibility(View.VISIBLE);
            suggestItem.setIndexText(prefix, info.index);
            suggestItem.setCodeText(info.code);
        }
    }

    public void setAnchor(View parent) {
        this.anchor = parent;
    }

    /** 释放对象和引用 **/
    public void release() {
        // Queued queries are dropped with the worker thread, and results not yet shown with them.
        thread.quit();
        uiHandler.removeCallbacksAndMessages(null);
        anchor = null;
        context = null;
        listener = null;
        // Clearing the static lets getInstance build a new object; this one can no longer answer
        // queries, because its worker looper has quit.
        instance = null;
    }

    /** 关闭弹框 **/
    public void dismiss() {
        if (popup != null && popup.isShowing())
            popup.dismiss();
    }

    /** 通知查询 **/
    public void requestPrompts(int mOffsetX, int mOffsetY, String targetCode, int cursor) {
        if (TextUtils.isEmpty(targetCode)) return;
        if (cursor == 0) return; // 在开头输入内容不处理

        // Debounce: a query still waiting out its 300 ms delay is discarded, so during fast typing
        // only the last request is matched. arg1 and arg2 carry the popup coordinates and obj
        // carries the text, so the cursor travels in the Bundle.
        workHandler.removeMessages(100);
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_CURSOR", cursor);
        Message message = workHandler.obtainMessage(100, mOffsetX, mOffsetY, targetCode);
        message.setData(bundle);
        workHandler.sendMessageDelayed(message, 300);
    }

    public void resetPopup() {
        // Keyword registration is queued on the worker thread, so any query posted after it sees
        // the full table; the popup is rebuilt here on the caller's thread.
        workHandler.obtainMessage(200).sendToTarget();
        this.createPopup();
    }

    @Override
    public void onClick(View view) {
        // The tag is the PromptInfo that updateItems set for this row.
        PromptInfo info = (PromptInfo) view.getTag();
        if (listener != null)
            this.listener.onPromptSelected(this.prefix, info.code, info.moveCount);
    }

    /**
     * Runs on the worker thread: what 100 matches the text, and what 200 fills the keyword table.
     */
    class QueryHandler extends Handler {
        QueryHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            if (100 == msg.what) {
                // 正在输入的文本的偏移位置
                int cursor = msg.getData().getInt("KEY_CURSOR", 0);
                // 查询字符串
                String target = (String) msg.obj;
                // 显示坐标
                int mOffsetX = msg.arg1;
                int mOffsetY = msg.arg2;
                // matchPrompts never returns null, so every query posts a result, and an empty one
                // is what makes the UI side dismiss the popup.
                List<PromptInfo> matches = matchPrompts(target, cursor);
                if (matches != null)
                    uiHandler.obtainMessage(100, mOffsetX, mOffsetY, matches)
                            .sendToTarget();
            }
            if (200 == msg.what) {
                registerKeywords();
            }
        }
    }

    /**
     * Runs on the main thread and turns each result list into a popup action.
     */
    class ResultHandler extends Handler {
        ResultHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            if (100 == msg.what) {
                int mOffsetX = msg.arg1;
                int mOffsetY = msg.arg2;
                List<PromptInfo> matches = (List<PromptInfo>) msg.obj;
                // Three cases: an empty list dismisses; a non-empty list while the popup is
                // showing refreshes the rows in place without moving it; otherwise the popup is
                // shown at the new coordinates.
                if (matches.size() == 0 || popup != null && popup.isShowing())
                    if (popup == null || !popup.isShowing() || matches.size() == 0) {
                        dismiss();
                        return;
                    } else {
                        updateItems(matches);
                    }
                else
                    showPopup(anchor, mOffsetX, mOffsetY, matches);
            }
        }
    }

    /**
     * Receives the typed prefix, the snippet to insert and the row's moveCount when a row is
     * clicked.
     */
    public interface SelectListener {
        void onPromptSelected(String pref, String code, int moveCount);
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    /**
     * One completion: index is matched against the prefix, code is offered and reported, moveCount
     * is passed through, and level orders results with the higher level first.
     */
    class PromptInfo {
        // 键
        public String index;
        // 值
        public String code;
        // 光标移动的字符数
        public int moveCount;
        // 权重
        public int level;

        @Override
        public String toString() {
            return "PromptInfo{" +
                    "index='" + index + '\'' +
                    ", code='" + code + '\'' +
                    ", moveCount=" + moveCount +
                    ", level=" + level +
                    '}';
        }

        public PromptInfo(String index, String code, int moveCount) {
            this(index, code, moveCount, 0);
        }

        public PromptInfo(String index, String code, int moveCount, int level) {
            this.index = index;
            this.code = code;
            this.moveCount = moveCount;
            this.level = level;
        }
    }
}
