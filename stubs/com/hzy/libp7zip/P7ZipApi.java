// Stand-in for libp7zip (com.hzy.libp7zip): runs Debian's p7zip `7z` with the given arguments and returns its
// exit code (0 ok, 2 fatal error, ...). Debian's p7zip has no RAR codec, so extracting a RAR archive is handed
// on to Debian's `unar`, its result mapped to 0 (ok) or 2 (fatal error).
package com.hzy.libp7zip;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class P7ZipApi {
    private static final String TAG = "P7ZipApi";

    /** command: 7z's arguments, the program name "7z" first (see Command). */
    public static int executeCommand(String[] command) {
        List<String> unar = rarExtraction(command);
        if (unar != null) {
            return run(unar) == 0 ? 0 : 2;
        }
        return run(Arrays.asList(command));
    }

    /** The unar command line when the command extracts (x) a RAR archive, else null. */
    private static List<String> rarExtraction(String[] command) {
        String verb = null;
        String archive = null;
        String out = null;
        String password = null;
        for (int i = 1; i < command.length; i++) {
            String arg = command[i];
            if (arg.startsWith("-o")) {
                out = arg.substring(2);
            } else if (arg.startsWith("-p")) {
                password = arg.substring(2);
            } else if (arg.startsWith("-")) {
                continue;
            } else if (verb == null) {
                verb = arg;
            } else if (archive == null) {
                archive = arg;
            }
        }
        if (archive == null || !verb.equals("x") || !isRar(new File(archive))) {
            return null;
        }
        List<String> cmd = new ArrayList<>(Arrays.asList("unar", "-f", "-D"));
        if (out != null && !out.isEmpty()) {
            cmd.add("-o");
            cmd.add(out);
        }
        if (password != null && !password.isEmpty()) {
            cmd.add("-p");
            cmd.add(password);
        }
        cmd.add(archive);
        return cmd;
    }

    private static boolean isRar(File file) {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(file)) {
            return in.read(head) == 4 && new String(head, StandardCharsets.ISO_8859_1).equals("Rar!");
        } catch (IOException e) {
            return false;
        }
    }

    private static int run(List<String> cmd) {
        try {
            // No input: a password prompt ends at once instead of waiting.
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true)
                    .redirectInput(new File("/dev/null")).start();
            byte[] output = process.getInputStream().readAllBytes();
            int code = process.waitFor();
            if (code != 0) {
                Log.w(TAG, cmd.get(0) + " exited with " + code + ": " + new String(output, StandardCharsets.UTF_8));
            }
            return code;
        } catch (IOException e) {
            Log.e(TAG, "cannot run " + cmd.get(0), e);
            return 2;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 255;
        }
    }
}
