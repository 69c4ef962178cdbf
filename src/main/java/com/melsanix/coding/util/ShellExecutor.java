/*
 * Runs external programs in two ways: runProcess starts a binary directly with an argument list
 * and a replacement environment, while runScript starts sh or su and writes each command line to
 * its stdin, followed by exit. Both merge error output into standard output, collect it line by
 * line, wait for the exit code and destroy the process afterwards. They return both values in an
 * ExecResult whose exit code stays -1 if anything fails before the wait.
 */
package com.melsanix.coding.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 通过shell运行本地程序或脚本
 */
public class ShellExecutor {

    /**
     * 以指定参数执行进程指令
     */
    public static ExecResult runProcess(String command, List<String> args, Map<String, String> envMap) {
        // An empty command gives exit code -1 and null output, unlike a start failure, which gives
        // empty output.
        if (command == null || command.length() == 0) return new ExecResult(-1, null);
        StringBuilder sb = null;
        Process process = null;
        BufferedReader output = null;
        int resultCode = -1;
        try {
            // 创建进程,写入指令
            ProcessBuilder pb = new ProcessBuilder(command);
            List<String> cmds = pb.command();
            for (String arg : args) cmds.add(arg);
            pb.redirectErrorStream(true);

            // 替换环境变量
            Map<String, String> envs = pb.environment();
            // Clearing first means the child sees only the entries of envMap, not the inherited
            // environment.
            envs.clear();

            for (Map.Entry<String, String> env : envMap.entrySet()) {
                envs.put(env.getKey(), env.getValue());
            }

            process = pb.start();

            // The output is read to its end before the exit is awaited, so a child that writes
            // more than the pipe buffer holds is never blocked.
            sb = new StringBuilder();

            output = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = output.readLine()) != null) {
                sb.append(line).append("\n");
            }
            resultCode = process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            // sb exists only once the process has started, so an exception while starting leaves
            // output "".
            if (sb != null)
                sb.append(e.toString());
        } finally {
            try {
                if (output != null)
                    output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Destroy runs in every case, ending a child that an exception left alive.
            if (process != null)
                process.destroy();
        }

        return new ExecResult(resultCode, sb == null ? "" : sb.toString());
    }

    /**
     * 执行单条指令
     */
    public static ExecResult runCommand(String command, boolean root) {
        // Waits for and collects the output; envs is null, so the shell inherits the current
        // environment.
        return runScript(new String[]{command}, root, true, null);
    }

    /**
     * 执行shell脚本
     */
    public static ExecResult runScript(String[] commands, boolean root, boolean waitFor, String[] envs) {
        if (commands == null || commands.length == 0) return new ExecResult(-1, null);

        int resultCode = -1;
        Process process = null;
        DataOutputStream out = null;
        BufferedReader successResult = null;
        StringBuilder successMsg = null;

        try {
            // A null envs array lets the shell inherit this process's environment; otherwise the
            // name=value strings in envs replace it.
            process = Runtime.getRuntime().exec(root ? "su" : "sh", envs);
            out = new DataOutputStream(process.getOutputStream());
            // The shell sends its error output to standard output, so errors are kept in order
            // with the rest and no unread error pipe can fill.
            out.writeBytes("exec 2>&1\n");

            for (String command : commands) {
                // Null entries are skipped rather than sent as empty lines.
                if (command == null) continue;

                out.write(command.getBytes());
                out.writeBytes("\n");
                out.flush();
            }
            // Ending the script with exit lets the shell terminate, so the read loop below reaches
            // end of stream.
            out.writeBytes("exit\n");
            out.flush();

            // 读取脚本运行结果
            if (waitFor) {
                successMsg = new StringBuilder();
                successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = successResult.readLine()) != null) {
                    successMsg.append(line).append("\n");
                }
            }

            resultCode = process.waitFor(); // 进程返回code
        } catch (Exception e) {
            e.printStackTrace();
            if (successMsg != null)
                successMsg.append(e.toString());
        } finally {
            try {
                if (out != null)
                    out.close();
                if (successResult != null)
                    successResult.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null)
                process.destroy();
        }

        return new ExecResult(resultCode, successMsg != null ? successMsg.toString() : null);
    }

    // 更改文件权限
    public static ExecResult chmod(File file) {
        // The path is handed over as one argument, with no shell to split or interpret it.
        return runProcess("chmod", Arrays.asList("777", file.getAbsolutePath()), System.getenv());
    }

    /*
     * 子进程执行结果
     * 通常是脚本的输出
     */
    public static class ExecResult {
        /**
         * Stays -1 when the run failed before an exit code was read.
         */
        public int exitCode;
        public String output;

        public ExecResult(int result, String msg) {
            exitCode = result;
            output = msg;
        }

        public String getOutput() {
            return output;
        }
    }
}
