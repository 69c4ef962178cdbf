/*
 * Debounces saving of editor text to SharedPreferences under a single key. Repeated calls keep one
 * pending save that runs 10 s after the last change, while an immediate request cancels it and
 * writes at once. Every write notifies the SaveListener with the current time in milliseconds.
 */
package com.melsanix.coding.app.services;

import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

public class CodeSaver {
    private static CodeSaver instance;
    private SaveListener listener;
    private Handler handler;
    private String lastContent;

    public CodeSaver() {
        lastContent = "";
        // Bound to the looper of the constructing thread, which must have one; the delayed save
        // runs on that thread.
        handler = new Handler();
    }

    private void saveContent(SharedPreferences preferences, String content) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("last_code_content", content);
        edit.apply();
        if (listener != null)
            listener.onSaved(System.currentTimeMillis());
    }

    public static CodeSaver getInstance() {
        if (null == instance)
            instance = new CodeSaver();
        return instance;
    }

    public void scheduleSave(final SharedPreferences preferences, final String content, boolean immediately) {
        if (immediately) {
            // Cancelling first keeps a pending delayed save from later overwriting this newer
            // content.
            handler.removeCallbacksAndMessages(null);
            lastContent = content;
            saveContent(preferences, content);
            return;
        }
        // 和 lastContent 一致不保存; 否则取消之前的保存计划，延迟10s保存
        if (TextUtils.equals(lastContent, content)) return;
        // lastContent tracks the last scheduled text, not the last written one. Example: content A
        // at 0 s and B at 4 s leave one save of B at 14 s, and calling again with B schedules
        // nothing.
        lastContent = content;

        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                saveContent(preferences, content);
            }
        }, 10000);
    }

    public void setListener(SaveListener listener) {
        this.listener = listener;
    }

    public interface SaveListener {
        void onSaved(long time);
    }
}
