/*
 * Static file helpers: a byte copy between two paths, writing a string to a file, and reading a
 * whole stream into a string with one read sized by available().
 */
package com.melsanix.coding.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 * 文件工具类
 * 包括文件拷贝/文本读写
 */
public class FileUtils {

    // 拷贝文件
    public static void copyFile(String src, String tar) throws IOException {
        // judge source
        File file = new File(src);
        // A missing source is a silent no-op: no target is created and no exception is raised.
        if (!file.exists()) return;

        // open streams; both are closed however the copy ends
        try (InputStream is = new FileInputStream(src);
             OutputStream os = new FileOutputStream(tar)) {
            // copy stream
            byte[] buffer = new byte[1444];
            int n;
            // Only the n bytes just read are written, since the last read usually fills the buffer
            // only partly.
            while ((n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        }
    }

    // 输出字符串文本到文件
    public static void writeText(String path, String tar) throws IOException {
        File file = new File(path);
        // FileWriter truncates an existing file and encodes with the platform default charset.
        try (FileWriter fw = new FileWriter(file)) {
            fw.write(tar);
            fw.flush();
        }
    }

    // 从流读取文本数据(非循环)
    public static String readText(InputStream is, String charset) throws IOException {
        DataInputStream dis = new DataInputStream(is);
        String content;

        try {
            // Exactly the count available() reports at this moment is read; readFully throws
            // EOFException if fewer bytes arrive.
            int size = is.available();
            byte[] buffer = new byte[size];
            dis.readFully(buffer);
            content = new String(buffer, charset);
        } finally {
            // Closing the wrapper also closes the caller's stream.
            dis.close();
        }

        return content;
    }

}
