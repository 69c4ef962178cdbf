/*
 * Extracts every entry of a zip file under a destination directory, creating that directory if
 * needed. Each entry path is resolved canonically and checked by resolveEntry before anything is
 * written. A path outside the directory aborts extraction with an IOException, and entries already
 * extracted stay in place.
 */
package com.melsanix.coding.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/*
 * 文件解压缩工具
 */
public class ZipUtils {

    // 解压到指定路径
    public static void unzip(File zipFile, String destDir) throws IOException {
        File dir = new File(destDir);
        if (!dir.exists()) dir.mkdirs();
        // The ZipFile and each entry's streams are closed however the copy ends.
        try (ZipFile zf = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zf.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    // Directory entries only create folders; file entries below also create their
                    // parent, since an archive need not list its directories.
                    File dFile = resolveEntry(dir, new File(destDir + "/" + entry.getName()));
                    dFile.mkdirs();
                    continue;
                }

                File targetFile = resolveEntry(dir, new File(destDir + "/" + entry.getName()));
                if (!targetFile.exists()) {
                    File targetDir = targetFile.getParentFile();
                    if (!targetDir.exists()) {
                        targetDir.mkdirs();
                    }
                }

                try (InputStream is = zf.getInputStream(entry);
                     OutputStream os = new FileOutputStream(targetFile)) {
                    int buff = 1024 * 1024;
                    byte[] buffer = new byte[buff];
                    int readLen = is.read(buffer);
                    while (readLen != -1) {
                        os.write(buffer, 0, readLen);
                        readLen = is.read(buffer);
                    }
                }
            }
        }
    }

    // 确认条目路径位于解压目录之内
    private static File resolveEntry(File dir, File target) throws IOException {
        String base = dir.getCanonicalPath();
        // The trailing separator stops a sibling such as /data/out2 from passing the prefix test
        // for /data/out.
        if (!base.endsWith(File.separator)) base = base + File.separator;
        String path = target.getCanonicalPath();
        // The second test admits the directory itself: an entry named ./ resolves to /data/out,
        // and /data/out plus a separator equals base. An entry ../x resolves to /data/x and is
        // rejected.
        if (!path.startsWith(base) && !(path + File.separator).equals(base)) {
            throw new IOException("Zip entry is outside of the target dir: " + target.getPath());
        }
        return target;
    }

}
