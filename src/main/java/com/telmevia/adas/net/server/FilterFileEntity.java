/*
 * Sends a file as an HTTP entity while counting the bytes written and passing a running count to
 * an optional listener.
 */
package com.telmevia.adas.net.server;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.FileEntity;

public class FilterFileEntity extends FileEntity {

	/**
	 * Reported as the total on every callback; it stays 0 unless setTotalSize is called.
	 */
	private long totalSize = 0;
	private ProgressListener listener;

	public FilterFileEntity(File file, String contentType) {
		super(file, contentType);
	}

	public FilterFileEntity(File file, String contentType, ProgressListener listener) {
		super(file, contentType);
		this.listener = listener;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// A fresh counter is made for each write, so each send counts from zero.
		super.writeTo(new CountingOutputStream(this, outstream, listener));
	}

	class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(FilterFileEntity filterFileEntity, OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		/**
		 * Forwarding the whole chunk straight to out avoids the byte-by-byte default of
		 * FilterOutputStream and gives one callback per chunk.
		 */
		@Override
		public void write(@NonNull byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			transferred += len;
			if (listener != null) {
				listener.transferred(transferred, totalSize);
			}
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			transferred++;
			if (listener != null) {
				listener.transferred(transferred, totalSize);
			}
		}
	}

	/**
	 * Receives the bytes written so far and the configured total.
	 */
	public interface ProgressListener {
		void transferred(long num, long total);
	}

}
