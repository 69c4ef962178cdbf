// Stand-in for AStyle's Java interface (its native library can't be had here): hands the code to
// Debian's astyle command with the given options and returns what it prints.
package net.sourceforge.astyle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AStyleInterface {
    private static final AStyleInterface INSTANCE = new AStyleInterface();

    public static AStyleInterface getInstance() {
        return INSTANCE;
    }

    /** Returns the formatted text, or "" when astyle fails. */
    public String nativeAStyleMain(String textIn, String options) {
        List<String> command = new ArrayList<>(Arrays.asList("astyle", "--quiet"));
        for (String option : options.trim().split("\\s+")) {
            if (!option.isEmpty()) command.add(option);
        }
        try {
            Process process = new ProcessBuilder(command).start();
            try (OutputStream in = process.getOutputStream()) {
                in.write(textIn.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream stdout = process.getInputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stdout.read(buffer)) != -1) out.write(buffer, 0, n);
            return process.waitFor() == 0 ? new String(out.toByteArray(), StandardCharsets.UTF_8) : "";
        } catch (IOException | InterruptedException e) {
            return "";
        }
    }
}
