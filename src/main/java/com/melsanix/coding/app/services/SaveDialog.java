/*
 * Asks the user for a file name and writes the code given to setCode into the public Downloads
 * directory. show builds a dialog whose name field starts as a timestamp with a .c extension and
 * whose hint displays the target path. Confirming calls saveToFile, which writes straight to the
 * Downloads folder before Android 10 and through a MediaStore Downloads insert from Android 10 on,
 * then toasts the outcome.
 */
package com.melsanix.coding.app.services;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.melsanix.coding.R;
import com.melsanix.coding.util.DeviceAbi;
import com.melsanix.coding.util.FileUtils;
import com.melsanix.coding.util.Timestamp;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class SaveDialog {
    private String code;

    /**
     * Volatile, together with the double-checked lock in getInstance, so other threads see the
     * instance only once it is fully built.
     */
    private static volatile SaveDialog instance;

    private SaveDialog() {}

    public static SaveDialog getInstance() {
        if (instance == null) {
            synchronized (SaveDialog.class) {
                if (instance == null)
                    instance = new SaveDialog();
            }
        }
        return instance;
    }

    /**
     * Returns true only when the write succeeds. A failed write shows a toast with the exception
     * message and returns false; on Android 10 and later, a null resolver or insert result returns
     * false with no toast.
     */
    private boolean saveToFile(Context context, String finalName, String content) {
        // 设置保存路径
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

            if (!path.exists()) {
                path.mkdirs();
            }

            String absolutePath = new File(path, finalName).getAbsolutePath();

            try {
                FileUtils.writeText(absolutePath, content);
                Toast.makeText(context, R.string.code_save_success, Toast.LENGTH_LONG).show();
                return true;
            } catch (IOException e) {
                Toast.makeText(context, context.getString(R.string.code_save_fail) + e.getMessage(), Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            // The MediaStore row names the file, marks it as C source and places it under
            // Downloads. The content is then written to the returned Uri as bytes in the platform
            // default charset.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Downloads.DISPLAY_NAME, finalName);
            values.put(MediaStore.Downloads.MIME_TYPE, "text/x-csrc");
            values.put(MediaStore.DownloadColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
            ContentResolver resolver = context.getContentResolver();
            if (resolver != null) {
                Uri insertUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                if (insertUri != null) {
                    try (OutputStream os = context.getContentResolver().openOutputStream(insertUri)) {
                        os.write(content.getBytes());
                        os.flush();
                        Toast.makeText(context, R.string.code_save_success, Toast.LENGTH_LONG).show();
                        return true;
                    } catch (Exception e) {
                        Toast.makeText(context, context.getString(R.string.code_save_fail) + e.getMessage(), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Clears the shared instance so the next getInstance builds a new one with no code set.
     */
    public void release() {
        instance = null;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void show(final Context context) {
        final View inflate = View.inflate(context, R.layout.dialog_left_right, null);
        final TextView pathHint = inflate.findViewById(R.id.title_text);
        final EditText nameInput = inflate.findViewById(R.id.edit_text);

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // This path is only shown to the user; where the file actually goes is decided in
                // saveToFile.
                String filePath = "/sdcard/Download/" + s.toString();
                if (DeviceAbi.isChineseLocale())
                    filePath = "内部存储/下载目录/" + s.toString();
                String hint = context.getString(R.string.code_save_path, filePath);
                pathHint.setText(hint);
            }
        });
        // The watcher is attached before this line, so setting the default name also fills in the
        // path hint.
        nameInput.setText(Timestamp.now() + ".c");
        nameInput.requestFocus();

        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, 6);
        sweetAlertDialog.setCustomContentView(inflate);
        sweetAlertDialog.setCancelText("Cancel");
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                String finalName = nameInput.getText().toString();
                // Saves whatever code setCode last stored at the moment of the click, and the
                // dialog is dismissed whether or not the write succeeded.
                saveToFile(sweetAlertDialog.getContext(), finalName, code);
                sweetAlertDialog.dismissWithAnimation();
            }
        });
        sweetAlertDialog.show();
    }

}
