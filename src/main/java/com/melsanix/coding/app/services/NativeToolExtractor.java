package com.melsanix.coding.app.services;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.melsanix.coding.util.FileUtils;
import com.melsanix.coding.util.ShellExecutor;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class NativeToolExtractor {
    /**
     * Copies every native library named libapplet_<name>.so into files/usr/bin as an executable
     * named <name>; runs again at each start until one extraction has finished.
     */
    public static void extractNativeTools(Context context) {
        String binDirName = context.getFilesDir().getAbsolutePath() + "/usr/bin";
        File binDirFile = new File(binDirName);
        binDirFile.mkdirs();

        // The presence of "clear" in usr/bin is taken to mean an earlier run already copied the
        // tools, so extraction is skipped.
        if (Arrays.asList(binDirFile.list()).contains("clear")) {
            return;
        }

        try {
            ApplicationInfo applicationInfo = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
                    .applicationInfo;

            String nativeLibDirName = applicationInfo.nativeLibraryDir;
            File nativeLibDirFile = new File(nativeLibDirName);

            // The directory is listed again on each pass and indexed by position, so the loop
            // relies on both listings returning the same order.
            for (int i = 0; i < nativeLibDirFile.list().length; i++) {
                String libName = nativeLibDirFile.listFiles()[i].getName();

                if (libName.startsWith("libapplet_")) {
                    // strip the "libapplet_" prefix and the ".so" suffix
                    String binName = libName.substring(10, libName.length() - 3);
                    String source = nativeLibDirFile.listFiles()[i].getAbsolutePath();
                    String target = binDirName + "/" + binName;

                    FileUtils.copyFile(source, target);
                    if (ShellExecutor.chmod(new File(target)).exitCode != 0)
                        throw new IOException("chmod failed: " + target);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An unfinished extraction must not pass for a finished one at the next start.
            new File(binDirName, "clear").delete();
        }
    }
}
