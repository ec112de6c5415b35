/*
 * Runs a small HTTP server: listen binds a ServerSocket, then a daemon listener thread accepts
 * connections and hands each one to its own daemon thread, which serves one request through a
 * shared HttpService. Timeouts and connection failures are posted to the caller's Handler as
 * negative message codes. Call listen before stop; stop interrupts the listener and closes the
 * socket, which ends the accept loop.
 */
package com.telmevia.adas.net.server;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.telmevia.adas.utils.Toolkits;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.http.HttpServerConnection;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;

public class AdasHttpServer {

	private static final String TAG = "adasHttpServer";

	private int port;

	private ServerSocket serverSocket;
	private HttpListener listener;
	private Handler handler;
	/**
	 * Default accept timeout in milliseconds; each expiry of accept posts MESSAGE_TIME_OUT while
	 * the loop keeps running.
	 */
	private static final int SO_TIMEOUT = 15000;
	private int time_out;
	private HttpParams httpParams;
	private HttpService httpService;
	@SuppressWarnings("unused")
	private Context context;

	/**
	 * Codes posted as message what values to the caller's Handler.
	 */
	public static final int MESSAGE_TIME_OUT = -1;
	public static final int MESSAGE_CONN_EXCEPTION = -2;
	public static final int MESSAGE_OK = 0;

	public static final int MESSAGE_LOCAL_NOT_FOUND = -3;
	public static final int MESSAGE_LOCAL_NOT_INTACT = -4;
	public static final int MESSAGE_LOCAL_NOT_VERSION = -5;

	public static final int MESSAGE_PROGRESS = 1;

	public AdasHttpServer(Handler handler, Context context, int time_out) {
		super();
		this.handler = handler;
		this.context = context;
		this.time_out = time_out;
	}

	public AdasHttpServer(Handler handler, Context context) {
		super();
		this.handler = handler;
		this.context = context;
		this.time_out = SO_TIMEOUT;
	}

	/**
	 * Returns MESSAGE_TIME_OUT when the port cannot be bound, otherwise 0 after the listener
	 * thread has started.
	 */
	public int listen(int port) throws IOException {
		if (!tryBindPort(port)) {
			return MESSAGE_TIME_OUT;
		} else {
			listener = new HttpListener(handler);
			listener.setDaemon(true);
			listener.start();
		}
		return 0;
	}

	/**
	 * Interrupting the listener alone does not wake a blocked accept; closing the socket makes
	 * accept throw, so the loop then sees the interrupt.
	 */
	public void stop() {

		Toolkits.logI(TAG, "Stop Listening ");
		try {
			if (listener != null && !listener.isInterrupted()) {
				listener.interrupt();
				listener = null;
			}
			if (serverSocket != null && !serverSocket.isClosed()) {
				serverSocket.close();
				serverSocket = null;
			}

		} catch (Exception e) {
			Toolkits.logE(TAG, "", e);
		}
	}

	/**
	 * Any bind failure is swallowed and reported only as false; on success the accept timeout and
	 * port are recorded.
	 */
	private boolean tryBindPort(int port) {

		boolean result = false;
		try {
			this.serverSocket = new ServerSocket(port);
			this.serverSocket.setSoTimeout(time_out);
			this.port = port;
			result = true;
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Posts to the Handler when one was given, and logs the code either way.
	 */
	private void sendMessage(int what) {
		if (handler != null) {
			handler.obtainMessage(what).sendToTarget();
		}
		Toolkits.logI(TAG, "Message " + what);
	}

	/**
	 * Serves one request on its connection and then shuts the connection down, whether handling
	 * succeeded or not.
	 */
	class HandlerThread extends Thread {

		private final HttpService httpservice;
		private final HttpServerConnection conn;

		public HandlerThread(final HttpService httpservice, final HttpServerConnection conn) {
			super();
			this.httpservice = httpservice;
			this.conn = conn;
		}

		@Override
		public void run() {
			try {
				if (!Thread.interrupted() && this.conn.isOpen()) {
					this.httpservice.handleRequest(this.conn, new BasicHttpContext(null));
				}
			} catch (Exception ex) {
				sendMessage(MESSAGE_CONN_EXCEPTION);
				Toolkits.logE(TAG, "Connection Exception", ex);
			} finally {
				try {
					this.conn.shutdown();
				} catch (IOException ignore) {
				}
			}
		}

	}

	class HttpListener extends Thread {

		public HttpListener(Handler handler) throws IOException {
			super();
			try {
				HttpProcessor httpproc = new BasicHttpProcessor();
				// These parameters are stored on the outer server and bound to every accepted
				// connection; the 5000 ms read timeout applies per connection.
				httpParams = new BasicHttpParams();
				httpParams.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 5000)
						.setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024)
						.setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
						.setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
						.setParameter(CoreProtocolPNames.ORIGIN_SERVER, "HttpComponents/1.1");
				HttpRequestHandlerRegistry reqistry = new HttpRequestHandlerRegistry();
				// This HttpService is shared by all connection threads.
				httpService = new HttpService(httpproc, new DefaultConnectionReuseStrategy(),
						new DefaultHttpResponseFactory());
				httpService.setParams(httpParams);
				httpService.setHandlerResolver(reqistry);

			} catch (Exception e) {
				Log.e(TAG, "", e);
			}

		}

		@Override
		public void run() {
			Toolkits.logI(TAG, "Listening on port " + serverSocket.getLocalPort());
			// The loop ends only when this thread's interrupt status is seen; accept timeouts and
			// other exceptions are logged and the loop continues.
			while (!Thread.interrupted()) {
				try {
					if (serverSocket == null) {
						Toolkits.logI(TAG, "Socket Not Bind");
						interrupt();
					}
					Socket socket = serverSocket.accept();

					DefaultHttpServerConnection conn = new DefaultHttpServerConnection();

					// Binding with the shared parameters gives the connection its read timeout and
					// buffer size before it is served.
					conn.bind(socket, httpParams);

					Thread t = new HandlerThread(httpService, conn);
					t.setDaemon(true);
					t.start();

				} catch (Exception e) {
					if (e instanceof SocketTimeoutException) {
						sendMessage(MESSAGE_TIME_OUT);
					}
					Log.e(TAG, "", e);
				}
			}
		}

	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getTime_out() {
		return time_out;
	}

	public void setTime_out(int time_out) {
		this.time_out = time_out;
	}

}
