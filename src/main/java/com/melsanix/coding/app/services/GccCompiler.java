/*
 * Compiles C sources on the device with a GCC toolchain shipped inside the app, working on one
 * background HandlerThread and reporting through CompileCallback on the main thread. compileFiles
 * stores the sources and output name in fields and posts message 1. The handler then runs
 * verifyInstall, which unpacks the toolchain if its bin directories are missing, runs the driver
 * with --version, and on success posts message 2 so runCompile uses those stored fields.
 * compileSource posts message 10, whose handler writes the text to default.c and enters the same
 * path through compileFile. A second compileFiles call before message 2 is handled replaces what
 * the first one asked for.
 */
package com.melsanix.coding.app.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.melsanix.coding.util.DeviceAbi;
import com.melsanix.coding.util.FileUtils;
import com.melsanix.coding.util.ShellExecutor;
import com.melsanix.coding.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class GccCompiler {
    private static GccCompiler instance;
    /**
     * Runs every install, verify and compile step in message order on compilerThread, so those
     * steps never overlap.
     */
    private final CompileHandler handler;
    private final HandlerThread compilerThread;
    private final Handler mainHandler;
    private List<File> sourceFiles;
    private String outputName;
    private CompileCallback callback;
    private Context appContext;
    private String nativeLibDir;

    private String filesDir;
    private String gccZipPath;
    private String gccDir;

    private GccCompiler(Context context) {
        // Only the application context is kept, so this process-long singleton holds no Activity.
        appContext = context.getApplicationContext();

        compilerThread = new HandlerThread("GccCompilerThread");
        compilerThread.start();
        handler = new CompileHandler(compilerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        filesDir = appContext.getFilesDir().getAbsolutePath();
        // The archive is unpacked into filesDir, the parent of gccDir, so it must produce the gcc
        // directory named here.
        gccZipPath = appContext.getFilesDir().getAbsolutePath() + "/gcc.zip";
        gccDir = appContext.getFilesDir().getAbsolutePath() + "/gcc";
        nativeLibDir = context.getApplicationInfo().nativeLibraryDir;
    }

    /**
     * The context of the first call fixes every path; later calls return that instance and ignore
     * their argument.
     */
    public static GccCompiler getInstance(Context context) {
        if (instance == null) {
            instance = new GccCompiler(context);
        }

        return instance;
    }

    /**
     * Applies chmod to each file and directory in the tree, which makes the extracted binaries
     * executable.
     */
    private void chmodRecursively(File file) {
        ShellExecutor.chmod(file);

        if (file.exists()) {
            File[] files = file.listFiles();

            if (files.length == 0) {
                return;
            }

            for (File child : files) {
                if (child.isDirectory()) {
                    chmodRecursively(child);
                } else {
                    ShellExecutor.chmod(child);
                }
            }
        }
    }

    /**
     * Covers the three trees from which programs start during a compile: the gcc driver, the
     * target tools it calls, and the compiler's internal programs under libexec.
     */
    private void makeToolsExecutable() {
        File binDir = new File(gccDir + "/bin");
        File toolchainBinDir = new File(gccDir + "/" + DeviceAbi.getTriple() + "/bin");
        File libexecDir = new File(gccDir + "/libexec/gcc/" + DeviceAbi.getTriple() + "/7.2.0");
        chmodRecursively(binDir);
        chmodRecursively(toolchainBinDir);
        chmodRecursively(libexecDir);
    }

    /**
     * Builds one gcc invocation for all sources and sends its outcome to callback. Example: on
     * Android 10 or later, sources [a.c, b.c] with name "default" run libproot.so -w <filesDir>
     * <gccDir>/bin/<triple>-gcc a.c b.c -w -pie -std=c99 -lz -ldl -lm -llog -o <gccDir>/default.
     */
    private void runCompile(List<File> sourceList, String finalFileName) {
        String originalPath = System.getenv("PATH");
        String binDir = gccDir + "/bin";
        String toolchainBinDir = gccDir + "/" + DeviceAbi.getTriple() + "/bin";
        String finalPath = gccDir + "/" + finalFileName;
        final StringBuilder command = new StringBuilder();
        final List<String> arguments = new ArrayList<>();

        // From Android 10, apps targeting that level cannot execute files in their writable data
        // directory. The driver is therefore started through libproot.so from the executable
        // native library directory, and proot's own -w sets the working directory to filesDir.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            command.append(nativeLibDir);
            command.append("/libproot.so");

            // arguments
            arguments.add("-w");
            arguments.add(filesDir);
            arguments.add(binDir + "/" + DeviceAbi.getTriple() + "-gcc");
        } else {
            command.append(".");
            command.append(binDir);
            command.append("/");
            command.append(DeviceAbi.getTriple());
            command.append("-gcc");
        }

        // source files
        for (int i = 0; i < sourceList.size(); i++) {
            arguments.add(sourceList.get(i).getAbsolutePath());
        }

        // This second -w goes to gcc and suppresses warnings; -pie is needed because Android runs
        // only position-independent executables.
        arguments.add("-w");
        arguments.add("-pie");
        arguments.add("-std=c99");
        arguments.add("-lz");
        arguments.add("-ldl");
        arguments.add("-lm");
        arguments.add("-llog");
        arguments.add("-o");
        arguments.add(finalPath);

        String tmpDir = gccDir + "/tmpdir";
        // The toolchain directories come first on PATH, so tools the driver starts by name are
        // taken from the toolchain before the system PATH.
        String searchPath = gccDir + ":" +
                binDir + ":" +
                toolchainBinDir + ":" + originalPath;

        // gcc reads TEMP for intermediate files and proot reads PROOT_TMP_DIR, so the directory
        // must exist before the process starts.
        File tmpDirFile = new File(tmpDir);
        if (!tmpDirFile.exists()) {
            tmpDirFile.mkdirs();
        }

        final HashMap<String, String> environments = new HashMap<>();
        environments.put("TEMP", tmpDir);
        environments.put("PATH", searchPath);
        environments.put("PROOT_TMP_DIR", tmpDir);
        environments.put("PROOT_F2FS_WORKAROUND", "0");

        // The exit code is read as soon as runProcess returns, so this step occupies the compiler
        // thread for the whole compile.
        final ShellExecutor.ExecResult execResult = ShellExecutor.runProcess(command.toString(), arguments, environments);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // On exit code 0 the output is made executable and its path goes to onSuccess; any
                // other code passes the process output to onError. callback is read when this runs
                // on the main thread, so one swapped in meanwhile receives the result.
                if (execResult.exitCode == 0) {
                    ShellExecutor.chmod(new File(finalPath));

                    if (callback != null) {
                        callback.onSuccess(finalPath);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(execResult.getOutput());
                    }
                }
            }
        });
    }

    /**
     * Overwrites files/default.c with each snippet, so snippets share one source file and one
     * output, <gccDir>/default; a write failure is only logged and no callback fires.
     */
    private void compileSnippet(String sourceCode) {
        try {
            String sourceFilePath = appContext.getFilesDir().getAbsolutePath() + "/default.c";
            FileUtils.writeText(sourceFilePath, sourceCode);
            // This runs on the compiler thread, so compileFile queues message 1 behind the current
            // message instead of compiling here.
            compileFile(new File(sourceFilePath), "default");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The toolchain archive ships as libgcc.so among the native libraries and is copied to
     * gcc.zip. If that library is absent from nativeLibraryDir, the first file beside the base APK
     * whose name contains DeviceAbi.getLibDir() is unzipped into files/tmp, and its
     * lib/<abi>/libgcc.so is copied instead.
     */
    private void installGcc() {
        try {
            File nativeGccFile = new File(appContext.getApplicationInfo().nativeLibraryDir, "libgcc.so");
            if (!nativeGccFile.exists()) {
                ApplicationInfo applicationInfo
                        = appContext.getApplicationInfo();
                File sourceApk = new File(applicationInfo.sourceDir);
                File[] files = sourceApk.getParentFile().listFiles();
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];

                    if (file.isFile() && file.getName().contains(DeviceAbi.getLibDir())) {
                        String apkUnzipDir = appContext.getFilesDir().getAbsolutePath() + "/tmp";
                        new File(apkUnzipDir).mkdirs();
                        ZipUtils.unzip(file.getAbsoluteFile(), apkUnzipDir);
                        FileUtils.copyFile(apkUnzipDir + "/lib/" + DeviceAbi.getAbiName() + "/libgcc.so", gccZipPath);
                        break;
                    }
                }
            } else {
                FileUtils.copyFile(nativeGccFile.getAbsolutePath(), gccZipPath);
            }

            // 安装gcc zip包
            ZipUtils.unzip(new File(gccZipPath), new File(gccDir).getParent());

            makeToolsExecutable();
        } catch (final Exception e) {
            // Errors are only printed; the --version run in verifyInstall then fails and reports
            // the failure to callback.
            e.printStackTrace();
        }
    }

    /**
     * Runs before every compile and installs only when a bin directory is missing; it then checks
     * that the driver starts by asking for its version with the same command shape and environment
     * as runCompile.
     */
    private void verifyInstall() {
        String originalPath = System.getenv("PATH");
        String binDir = gccDir + "/bin";
        String toolchainBinDir = gccDir + "/" + DeviceAbi.getTriple() + "/bin";

        File toolchainBinFile = new File(toolchainBinDir);
        File binFile = new File(binDir);

        // The two directories are the only install check, so a partly unpacked tree that has them
        // is not reinstalled and must fail the --version run instead.
        if (!toolchainBinFile.exists() || !binFile.exists()) {
            installGcc();
        }

        final StringBuilder command = new StringBuilder();
        final List<String> arguments = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            command.append(nativeLibDir);
            command.append("/libproot.so");

            // arguments
            arguments.add("-w");
            arguments.add(filesDir);
            arguments.add(binDir + "/" + DeviceAbi.getTriple() + "-gcc");
        } else {
            command.append(".");
            command.append(binDir);
            command.append("/");
            command.append(DeviceAbi.getTriple());
            command.append("-gcc");
        }

        arguments.add("--version");

        String tmpDir = gccDir + "/tmpdir";
        String searchPath = gccDir + ":" +
                binDir + ":" +
                toolchainBinDir + ":" + originalPath;

        File tmpDirFile = new File(tmpDir);
        if (!tmpDirFile.exists()) {
            tmpDirFile.mkdirs();
        }

        final HashMap<String, String> environments = new HashMap<>();
        environments.put("TEMP", tmpDir);
        environments.put("PATH", searchPath);
        environments.put("PROOT_TMP_DIR", tmpDir);
        environments.put("PROOT_F2FS_WORKAROUND", "0");

        final ShellExecutor.ExecResult execResult = ShellExecutor.runProcess(command.toString(), arguments, environments);

        // Success queues message 2 behind this one on the same thread, so compiling starts after
        // verifyInstall returns; failure reports a fixed message and drops the compile.
        if (execResult.exitCode == 0) {
            handler.obtainMessage(2).sendToTarget();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError("Local compile module install failed.");
                    }
                }
            });
        }
    }

    public void compileFile(File sourceFile, String finalFileName) {
        List<File> sourceFiles = new ArrayList<>();
        sourceFiles.add(sourceFile);
        compileFiles(sourceFiles, finalFileName);
    }

    /**
     * Returns at once; the text is written and compiled on the compiler thread.
     */
    public void compileSource(String sourceCode) {
        handler.obtainMessage(10, sourceCode).sendToTarget();
    }

    /**
     * The fields are written on the caller's thread and read on the compiler thread when message 2
     * runs.
     */
    public void compileFiles(List<File> sourceFiles, String finalFileName) {
        this.sourceFiles = sourceFiles;
        outputName = finalFileName;
        handler.obtainMessage(1).sendToTarget();
    }

    public void setCallback(CompileCallback callback) {
        this.callback = callback;
    }

    public interface CompileCallback {
        void onError(String errorInfo);

        void onSuccess(String binaryPath);
    }

    @SuppressLint("HandlerLeak")
    class CompileHandler extends Handler {
        private CompileHandler(Looper looper) {
            super(looper);
        }

        /**
         * Message codes: 1 verifies and then compiles, 2 compiles with the stored fields, and 10
         * writes a snippet and compiles it; other codes are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                verifyInstall();
            }

            if (msg.what == 2) {
                runCompile(sourceFiles, outputName);
            }

            if (msg.what == 10) {
                compileSnippet((String) msg.obj);
            }
        }
    }
}
