/*
 * Turns Message objects sent through a Messenger into download callbacks on the thread that owns
 * this Handler's Looper. The message's what picks the callback, and its obj, an Object array of
 * task id plus payload, supplies the arguments.
 */
package com.telmevia.adas.net.http.download;

import android.os.Handler;
import android.os.Message;

import java.io.File;

public abstract class AbsDownLoadListener extends Handler implements IDownLoadListener {

	public static final int PROGRESS = 0;
	public static final int COMPLETE = 1;
	public static final int ERROR = -1;

	@Override
	public void progress(String taskId, long progress, long total) {

	}

	@Override
	public void complete(String taskId, File file) {

	}

	@Override
	public void error(String taskId, Exception e) {

	}

	@Override
	public void handleMessage(Message msg) {
		Object[] obj = (Object[]) msg.obj;
		switch (msg.what) {
		case PROGRESS:
			// Messages whose array is null or too short are dropped silently; progress needs id,
			// done count and total.
			if (obj == null || obj.length < 3) {
				return;
			}
			this.progress(obj[0].toString(), Long.parseLong(obj[1].toString()), Long.parseLong(obj[2].toString()));
			break;
		case COMPLETE:
			if (obj == null || obj.length < 2) {
				return;
			}
			this.complete(obj[0].toString(), (File) obj[1]);
			break;
		case ERROR:
			if (obj == null || obj.length < 2) {
				return;
			}
			this.error(obj[0].toString(), (Exception) obj[1]);
			break;

		default:
			break;
		}
	}

}
