// Stand-in for libp7zip (com.hzy.libp7zip): runs Debian's p7zip `7z` with the given arguments and returns its
// exit code (0 ok, 2 fatal error, ...). Debian's p7zip has no RAR codec, so extracting a RAR archive is handed
// on to the served junrar (RAR 4 and older, encrypted ones too), its result mapped to 0 (ok) or 2 (fatal error).
package com.hzy.libp7zip;

import android.util.Log;

import com.github.junrar.Junrar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class P7ZipApi {
    private static final String TAG = "P7ZipApi";

    /** command: 7z's arguments, the program name "7z" first (see Command). */
    public static int executeCommand(String[] command) {
        String archive = command.length > 2 && command[1].equals("x") ? command[2] : null;
        if (archive != null && isRar(new File(archive))) {
            return extractRar(command, archive);
        }
        return run(Arrays.asList(command));
    }

    /** Extracts a RAR archive with the served junrar, taking the -o folder and -p password of the command. */
    private static int extractRar(String[] command, String archive) {
        String out = null;
        String password = null;
        for (String arg : command) {
            if (arg.startsWith("-o")) {
                out = arg.substring(2);
            } else if (arg.startsWith("-p") && arg.length() > 2) {
                password = arg.substring(2);
            }
        }
        try {
            File dir = new File(out);
            dir.mkdirs();
            Junrar.extract(new File(archive), dir, password);
            return 0;
        } catch (Exception e) {
            Log.w(TAG, "junrar failed on " + archive, e);
            return 2;
        }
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
