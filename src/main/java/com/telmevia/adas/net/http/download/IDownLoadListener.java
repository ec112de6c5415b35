package com.telmevia.adas.net.http.download;

import java.io.File;

/**
 * Callbacks for one download, keyed by the task id that addTask returns.
 */
public interface IDownLoadListener {

	void progress(String taskId, long progress, long total);

	void complete(String taskId, File file);

	void error(String taskId, Exception e);

}
