package com.telmevia.adas.net.http.download;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

import com.telmevia.adas.utils.UUIDUtils;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DownLoadManager {

	private Context context;
	private ManagerListener listener;
	/**
	 * Static, so every manager instance shares one queue and downloads run one at a time.
	 */
	public static ConcurrentLinkedQueue<DTask> queue;
	/**
	 * Non-null while a download runs. Null means the next addTask starts at once.
	 */
	private static DTask currentTask = null;

	public DownLoadManager(Context context, ManagerListener listener) {
		super();
		this.context = context;
		this.listener = listener;
		if (queue == null) {
			queue = new ConcurrentLinkedQueue<DTask>();
		}
	}

	/**
	 * DOWNLOAD HTTP FILE
	 * 
	 * @param url
	 *            download url
	 * @param toLocal
	 *            file path saved local
	 * @return id of the task sent to the service
	 */
	public String addTask(String url, String toLocal) {
		String uuid = UUIDUtils.getUUID();
		DTask task = new DTask(uuid);
		Intent i = new Intent(this.context, DownloadService.class);
		i.putExtra("id", uuid);
		i.putExtra("fileUrl", url);
		i.putExtra("localPath", toLocal);
		// The Messenger wraps a Handler created here, so callbacks come back on the thread calling
		// addTask. That thread needs a Looper.
		Messenger m = new Messenger(new AbsDownLoadListener() {

			@Override
			public void progress(String taskId, long progress, long total) {
				DownLoadManager.this.listener.progress(taskId, progress, total);
			}

			@Override
			public void complete(String taskId, File file) {
				DownLoadManager.this.listener.complete(taskId, file);
				// After each finish, start the next task that is not deleted, so downloads run
				// strictly in sequence.
				DTask task = DownLoadManager.queue.poll();
				// skip tasks deleted while waiting in the queue
				while (task != null && task.isDelFlag()) {
					task = DownLoadManager.queue.poll();
				}
				if (task != null) {
					currentTask = task;
					DownLoadManager.this.context.startService(task.getIntent());
				} else {
					currentTask = null;
				}
			}

			@Override
			public void error(String taskId, Exception e) {
				DownLoadManager.this.listener.error(taskId, e);
				DTask task = DownLoadManager.queue.poll();
				// skip tasks deleted while waiting in the queue
				while (task != null && task.isDelFlag()) {
					task = DownLoadManager.queue.poll();
				}
				if (task != null) {
					currentTask = task;
					DownLoadManager.this.context.startService(task.getIntent());
				} else {
					currentTask = null;
				}
			}
		});
		i.putExtra("messenger", m);
		task.setIntent(i);
		task.setTaskId(uuid);
		// Start right away only when nothing is running and nothing is waiting.
		if (queue.isEmpty() && currentTask == null) {
			currentTask = task;
			context.startService(task.getIntent());
		} else {
			if (currentTask != null) {
				queue.add(task);
			}
		}

		return uuid;
	}

	/**
	 * Marks a queued task as deleted; the task currently downloading cannot be deleted
	 *
	 * @param taskid
	 *            id of the task
	 * @return false if the task is the one currently downloading
	 */
	public boolean deleteTaskNoRunning(String taskid) {
		// The running task cannot be deleted. Returns true even when no queued task matches.
		if (currentTask != null && currentTask.getTaskId().endsWith(taskid)) {
			return false;
		}
		DTask task = take(taskid);
		if (task != null) {
			task.setDelFlag(true);
		}

		return true;

	}

	/**
	 * Finds a queued task by exact id without removing it. Returns null when absent.
	 */
	private DTask take(String taskId) {
		Iterator<DTask> iterator = queue.iterator();
		while (iterator.hasNext()) {
			DTask task = iterator.next();
			if (taskId.equals(task.getTaskId())) {
				return task;
			}
		}
		return null;
	}

	public static interface ManagerListener {

		void progress(String taskId, long progress, long total);

		void complete(String taskId, File file);

		void error(String taskId, Exception e);
	}

}
