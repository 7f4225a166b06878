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

    /**
     * One element is read as a command line ("7z x 'a b.zip' -o'out'"), split on spaces outside quotes;
     * several elements are taken as the arguments themselves. A leading "7z"/"7za"/"7zr" names the program.
     */
    public static int executeCommand(String[] command) {
        List<String> args = new ArrayList<>();
        if (command.length == 1) {
            args.addAll(splitLine(command[0]));
        } else {
            args.addAll(Arrays.asList(command));
        }
        if (!args.isEmpty() && new File(args.get(0)).getName().matches("7z[ar]?")) {
            args.remove(0);
        }
        List<String> unar = rarExtraction(args);
        if (unar != null) {
            return run(unar) == 0 ? 0 : 2;
        }
        args.add(0, "7z");
        return run(args);
    }

    /** The unar command line when args extract (x or e) a RAR archive, else null. */
    private static List<String> rarExtraction(List<String> args) {
        String verb = null;
        String archive = null;
        String out = null;
        String password = null;
        List<String> entries = new ArrayList<>();
        for (String arg : args) {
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
            } else {
                entries.add(arg);
            }
        }
        if (archive == null || !(verb.equalsIgnoreCase("x") || verb.equalsIgnoreCase("e")) || !isRar(new File(archive))) {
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
        cmd.addAll(entries);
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

    private static List<String> splitLine(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inToken = false;
        char quote = 0;
        for (char c : line.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    current.append(c);
                }
            } else if (c == '\'' || c == '"') {
                quote = c;
                inToken = true;
            } else if (Character.isWhitespace(c)) {
                if (inToken) {
                    out.add(current.toString());
                    current.setLength(0);
                    inToken = false;
                }
            } else {
                current.append(c);
                inToken = true;
            }
        }
        if (inToken) {
            out.add(current.toString());
        }
        return out;
    }
}
