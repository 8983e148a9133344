// Stand-in for the mobile FFmpeg library: hands the arguments to Debian's ffmpeg program
// (package ffmpeg) and waits for it.
package com.arthenica.mobileffmpeg;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    /** Runs ffmpeg with the given arguments and returns its exit code (0 on success). */
    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            InputStream output = process.getInputStream();
            byte[] buffer = new byte[8192];
            while (output.read(buffer) != -1) {
                // ffmpeg's log is read and dropped so the program never blocks on a full pipe.
            }
            return process.waitFor();
        } catch (Exception e) {
            return 1;
        }
    }
}
