/*
 * Wraps the stream given to writeTo in a counting filter, so each write made by the multipart body
 * adds its length to a running total that is passed, together with totalSize, to the listener.
 */
package com.telmevia.adas.net.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Multipart body that reports the bytes written so far, against the total set with setTotalSize,
 * while it is sent.
 */
public class FileMultipartEntity extends MultipartEntity {

    private final ProgressListener listener;
    /**
     * Only passed through to the listener; it stays zero unless setTotalSize is called before
     * sending, and nothing checks it against the bytes counted.
     */
    private long totalSize = 0;

    public FileMultipartEntity(ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream));
    }

    private class CountingOutputStream extends FilterOutputStream {
        /**
         * Each writeTo call makes a new counting stream, so a repeated send counts again from
         * zero.
         */
        private long transferred = 0;

        CountingOutputStream(OutputStream out) {
            super(out);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Writes straight to the wrapped stream instead of through FilterOutputStream's
            // byte-by-byte array write, which would loop back into write(int).
            out.write(b, off, len);
            transferred += len;
            if (listener != null) {
                listener.transferred(transferred, totalSize);
            }
        }

        @Override
        public void write(int b) throws IOException {
            // Single bytes take the array path so they are counted and reported as well.
            write(new byte[]{(byte) b}, 0, 1);
        }
    }

    public interface ProgressListener {
        void transferred(long transferred, long totalSize);
    }
}
