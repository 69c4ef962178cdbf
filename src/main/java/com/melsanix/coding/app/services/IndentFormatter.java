/*
 * Reformats C source text on a background HandlerThread with the native AStyle formatter and
 * returns the result on the main thread through FormatCallback. requestFormat queues the text as
 * message 2, and formatCode turns each tab of the output into four spaces before posting it.
 * Requests run one at a time in order.
 */
package com.melsanix.coding.app.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import net.sourceforge.astyle.AStyleInterface;

public class IndentFormatter {
    private static IndentFormatter instance;
    private final FormatHandler handler;
    private final HandlerThread thread;
    private final Handler mainHandler;
    private FormatCallback callback;

    private IndentFormatter(Context context) {
        thread = new HandlerThread("IndentThread");
        thread.start();
        handler = new FormatHandler(thread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static IndentFormatter getInstance(Context context) {
        if (instance == null) {
            instance = new IndentFormatter(context);
        }

        return instance;
    }

    /**
     * An empty result or a missing callback delivers nothing, and exceptions are only printed, so
     * a failed format produces no callback at all.
     */
    private void formatCode(String originalCode) {
        try {
            String formatted = AStyleInterface
                    .getInstance()
                    .nativeAStyleMain(originalCode, "")
                    .replace("\t", "    ");

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(formatted) && callback != null) {
                        callback.onFormatted(formatted);
                    }
                }
            });
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each result goes to whichever callback is set when the posted runnable runs on the main
     * thread.
     */
    public void requestFormat(String originalCode) {
        handler.obtainMessage(2, originalCode).sendToTarget();
    }

    public void setCallback(FormatCallback callback) {
        this.callback = callback;
    }

    public interface FormatCallback {
        void onFormatted(String formatted);
    }

    @SuppressLint("HandlerLeak")
    class FormatHandler extends Handler {
        private FormatHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 2) {
                formatCode((String) msg.obj);
            }
        }
    }
}
