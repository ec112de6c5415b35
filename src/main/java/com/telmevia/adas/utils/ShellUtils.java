/*
 * Starts a sh or su process and writes the command, followed by exit, to its input. Standard
 * output is read on the calling thread and the error stream on a helper thread, and then the code
 * waits for the exit code. Any exception is added to the error text and leaves the result at -1. A
 * started process is destroyed in every case.
 */
package com.telmevia.adas.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

/**
 * Runs one shell command through sh (or su when isRoot) and waits for it.
 */
public class ShellUtils {

    public static CommandResult execCommand(String command, boolean isRoot) {
        // Stays -1 unless waitFor returns.
        int result = -1;
        StringBuilder success = new StringBuilder();
        StringBuilder error = new StringBuilder();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.write(command.getBytes());
            // The exit makes the shell end after the command, so both output streams reach their
            // end and the reads below can finish.
            os.writeBytes("\nexit\n");
            os.flush();
            os.close();
            // The error output is read on its own thread, so a full error pipe can't block the command.
            final BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            Thread errorThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        read(errorReader, error);
                    } catch (java.io.IOException e) {
                        error.append(e.toString());
                    }
                }
            });
            errorThread.start();
            read(new BufferedReader(new InputStreamReader(process.getInputStream())), success);
            // Joining the helper thread before building the result means the error text is
            // complete when it is read.
            errorThread.join();
            result = process.waitFor();
        } catch (Exception e) {
            error.append(e.toString());
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return new CommandResult(result, success.toString(), error.toString());
    }

    private static void read(BufferedReader reader, StringBuilder out) throws java.io.IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            out.append(line).append('\n');
        }
        reader.close();
    }

    public static class CommandResult {
        /** The exit code; -1 when the command could not run. */
        public int result;
        public String successMsg;
        public String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }
}
