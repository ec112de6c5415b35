/*
 * Downloads one URL per Intent on the IntentService worker thread, writes it to a local path and
 * reports back through the Messenger carried in the Intent. Each report is a Message whose what is
 * one of the listener's PROGRESS, COMPLETE or ERROR codes and whose obj is the argument array the
 * listener unpacks by position.
 */
package com.telmevia.adas.net.http.download;

import android.app.IntentService;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.telmevia.adas.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class DownloadService extends IntentService {

	public static final String NAME = "download";
	public static final String TAG = "downfile";
	public static final String MESSENGER = "messenger";
	public static final String LOCAL_PATH = "localPath";
	public static final String TASK_ID = "id";
	public static final String FILE_URL = "fileUrl";
	/**
	 * Both timeouts are in milliseconds: one for opening the connection, one for waiting on socket
	 * reads.
	 */
	public static final int CONNECTION_TIMEOUT = 5000;
	public static final int SO_TIMEOUT = 5000;

	/**
	 * Creates an IntentService whose worker thread is named {@link #NAME}.
	 */
	public DownloadService() {
		super(NAME);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Messenger m = (Messenger) intent.getExtras().get(MESSENGER);
		String fileUrl = intent.getExtras().getString(FILE_URL);
		String localPath = intent.getExtras().getString(LOCAL_PATH);
		String id = intent.getExtras().getString(TASK_ID);
		Log.i(TAG, "DowloadService onHandleIntent ulr " + fileUrl + " local " + localPath);
		FileOutputStream fos = null;
		InputStream is = null;
		DefaultHttpClient hc = null;
		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
			hc = new DefaultHttpClient(httpParameters);
			HttpGet get = new HttpGet(fileUrl);
			HttpResponse response = hc.execute(get);
			int code = response.getStatusLine().getStatusCode();
			Log.i(TAG, "Get url  " + fileUrl + " response code " + code);
			// Any status other than 200 is reported as an error and nothing is written to disk.
			if (code != 200) {
				sendMessage(m, AbsDownLoadListener.ERROR, id,
						new Exception("Get url  " + fileUrl + " error code " + code));
			} else {
				File f = createFile(localPath);
				Log.i(TAG, "Create file " + localPath + " success");
				fos = new FileOutputStream(f);
				// The total comes from the Content-Length header; if the header is absent, the
				// resulting exception reaches the catch below, which deletes the file and reports
				// an error.
				long total = Long.parseLong(response.getFirstHeader("Content-Length").getValue());
				long progress = 0;
				is = response.getEntity().getContent();
				byte[] buf = new byte[100 * 1024];
				int c = 0;
				// Each chunk of up to 100 KB is written and then reported; after reads of 102400
				// and 51200 bytes, progress is 153600.
				while ((c = is.read(buf)) > 0) {
					fos.write(buf, 0, c);
					progress += c;
					sendMessage(m, AbsDownLoadListener.PROGRESS, id, progress, total);
				}
				fos.close();
				is.close();
				sendMessage(m, AbsDownLoadListener.COMPLETE, id, f);
			}

		} catch (Exception e) {
			Log.e(TAG, "dowloadService error ", e);
			// A partly written file is removed so that a failed download leaves nothing at the
			// path.
			FileUtils.deleteFile(localPath);
			sendMessage(m, AbsDownLoadListener.ERROR, id, e);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
			if (hc != null) {
				hc.getConnectionManager().shutdown();
			}
		}

	}

	/**
	 * The varargs become the Object array the listener indexes, so the id must stay first; send
	 * failures are only logged.
	 */
	private void sendMessage(Messenger m, int type, Object... obj) {
		try {
			Message msg = Message.obtain();
			msg.what = type;
			msg.obj = obj;
			m.send(msg);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

	/**
	 * Creates missing parent directories and replaces any existing file so the download starts
	 * from an empty file.
	 */
	private File createFile(String local) throws Exception {
		try {
			File f = new File(local);
			if (!f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}
			if (!f.exists()) {
				f.createNewFile();
			} else {
				f.delete();
				f.createNewFile();
			}
			return f;
		} catch (Exception e) {
			Log.e(TAG, "", e);
			throw e;
		}
	}

}
