package com.telmevia.adas.media.edit;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a raw resource to <storage root>/dir/fileName, so tools that take a file path (ffmpeg)
 * can read it.
 */
public class SDUtil {
    private final String dir;
    private final String fileName;
    private final Context context;
    private final int rawResId;

    public SDUtil(String dir, String fileName, Context context, int rawResId) {
        this.dir = dir;
        this.fileName = fileName;
        this.context = context;
        this.rawResId = rawResId;
    }

    /** Writes the copy (overwriting an older one) and returns its path. */
    public String getFilePath() throws IOException {
        File folder = new File(DefaultData.getSDPath(), dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        File file = new File(folder, fileName);
        InputStream in = context.getResources().openRawResource(rawResId);
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return file.getAbsolutePath();
    }
}
