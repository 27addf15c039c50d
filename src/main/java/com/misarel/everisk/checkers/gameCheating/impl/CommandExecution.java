/*
 * Runs one command in a sh or su shell and returns its trimmed standard output. Standard error is
 * read and discarded.
 */
package com.misarel.everisk.checkers.gameCheating.impl;

import com.misarel.everisk.util.EveriskLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs a shell command, as root through su when asked, and keeps what it printed.
 */
public class CommandExecution {

    /**
     * successMsg stays null when the shell fails to start or its output cannot be read.
     */
    public static class CommandResult {
        /** standard output of the command, null when the shell could not be run */
        public String successMsg;
    }

    public static CommandResult execCommand(String command, boolean isRoot) {
        CommandResult commandResult = new CommandResult();
        Process process = null;
        try {
            // The command goes in on stdin, and the trailing "exit" ends the shell so its output
            // reaches end of stream.
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            OutputStream os = process.getOutputStream();
            os.write((command + "\nexit\n").getBytes());
            os.flush();
            os.close();
            commandResult.successMsg = read(process.getInputStream());
            // Drained only after stdout has reached its end, and the text is ignored.
            read(process.getErrorStream());
            process.waitFor();
        } catch (Exception e) {
            EveriskLog.e("execCommand error: " + e);
        } finally {
            if (process != null) {
                // The finally block ends the shell even after an exception.
                process.destroy();
            }
        }
        return commandResult;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        // Decoded with the platform default charset and trimmed.
        return out.toString().trim();
    }
}
