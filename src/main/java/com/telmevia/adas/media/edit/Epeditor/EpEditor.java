package com.telmevia.adas.media.edit.Epeditor;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Runs FFmpeg edits. No FFmpeg library is served for the JVM, so the work is handed to the
 * system's ffmpeg program (Debian's ffmpeg package): execCmd runs it with the command's
 * arguments, exec builds the overlay arguments for an EpVideo. Each run goes on its own thread;
 * ffmpeg's output is logged as it comes, and the listener hears onSuccess (exit code 0) or
 * onFailure on the given context's main thread.
 */
public class EpEditor {
    private static final String TAG = "EpEditor";
    private static final String FFMPEG = "/usr/bin/ffmpeg";
    private final Handler mainHandler;

    public EpEditor(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    /** cmd holds ffmpeg's arguments without the program name, separated by spaces. */
    public void execCmd(String cmd, OnEditorListener listener) {
        run(new ArrayList<String>(Arrays.asList(cmd.trim().split("\\s+"))), listener);
    }

    /** Draws the video's pictures over it, each scaled to its size at its corner, into the output. */
    public void exec(EpVideo video, OutputOption output, OnEditorListener listener) {
        List<String> args = new ArrayList<String>(Arrays.asList("-y", "-i", video.videoPath));
        StringBuilder graph = new StringBuilder();
        String last = "0:v";
        for (int i = 0; i < video.draws.size(); i++) {
            EpDraw draw = video.draws.get(i);
            if (draw.isAnimation) {
                args.addAll(Arrays.asList("-ignore_loop", "0"));
            }
            args.addAll(Arrays.asList("-i", draw.picPath));
            if (graph.length() > 0) {
                graph.append(';');
            }
            graph.append(String.format(Locale.US, "[%d:v]scale=%d:%d[d%d];[%s][d%d]overlay=%d:%d%s[v%d]",
                    i + 1, Math.round(draw.width), Math.round(draw.height), i, last, i, draw.x, draw.y,
                    draw.isAnimation ? ":shortest=1" : "", i));
            last = "v" + i;
        }
        if (graph.length() > 0) {
            args.addAll(Arrays.asList("-filter_complex", graph.toString(), "-map", "[" + last + "]", "-map", "0:a?"));
        }
        args.addAll(Arrays.asList("-c:a", "copy", output.outPath));
        run(args, listener);
    }

    private void run(final List<String> args, final OnEditorListener listener) {
        args.add(0, FFMPEG);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = runProcess(args);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            listener.onSuccess();
                        } else {
                            listener.onFailure();
                        }
                    }
                });
            }
        }, TAG).start();
    }

    private static boolean runProcess(List<String> command) {
        Log.i(TAG, "run " + command);
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try {
                process.getOutputStream().close();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        Log.d(TAG, line);
                    }
                } finally {
                    reader.close();
                }
                int code = process.waitFor();
                Log.i(TAG, "ffmpeg exit " + code);
                return code == 0;
            } finally {
                process.destroy();
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot run " + command.get(0), e);
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public static class OutputOption {
        final String outPath;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }
    }
}
