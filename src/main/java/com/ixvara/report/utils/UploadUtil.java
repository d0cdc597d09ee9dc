/*
 * Sends one file as a single-part multipart/form-data POST on a new thread and reports progress to
 * a listener. uploadFile checks that the file exists and starts the thread; upload writes the
 * multipart body by hand. Every listener call, including the early file-not-found result, is
 * posted to the main-thread handler through done or handler.post. The singleton holds one
 * listener, read when each posted Runnable runs, so the listener set last receives the events of
 * any upload still in progress.
 */
package com.ixvara.report.utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import android.os.Handler;
import android.os.Looper;

/**
 * Uploads a file as multipart/form-data on a background thread. The listener hears, on the
 * main thread: initUpload(file size), onUploadProcess(bytes sent so far) after each block, and
 * onUploadDone(UPLOAD_SUCCESS_CODE, response body) or onUploadDone(other code, message).
 */
public class UploadUtil {
	private static final int UPLOAD_SUCCESS_CODE = 1;
	private static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
	private static final int UPLOAD_SERVER_ERROR_CODE = 3;

	private static UploadUtil uploadUtil;
	private OnUploadProcessListener onUploadProcessListener;
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface OnUploadProcessListener {
		void onUploadDone(int responseCode, String message);

		void onUploadProcess(int uploadSize);

		void initUpload(int fileSize);
	}

	public static UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/**
	 * Sends the file at filePath under the form field fileKey. Every caller passes null for
	 * param, and it is not sent.
	 */
	public void uploadFile(final String filePath, final String fileKey,
			final String requestURL, final Map<String, String> param) {
		final File file = new File(filePath);
		if (!file.exists()) {
			// A missing file is also reported through the handler, so even this check reaches the
			// listener on the main thread, after uploadFile has returned.
			done(UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				upload(file, fileKey, requestURL);
			}
		}).start();
	}

	private void upload(File file, String fileKey, String requestURL) {
		// A random UUID serves as the boundary, which must not occur inside the file bytes; the
		// same value goes into the header, the part opener and the closing line.
		String boundary = UUID.randomUUID().toString();
		String lineEnd = "\r\n";
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			// Chunked streaming sends the body as it is written instead of buffering the whole
			// file to learn its length, so progress events follow real writes.
			conn.setChunkedStreamingMode(8192);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.write(("--" + boundary + lineEnd
					+ "Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\""
					+ file.getName() + "\"" + lineEnd
					+ "Content-Type: application/octet-stream" + lineEnd + lineEnd).getBytes("UTF-8"));
			// The size is kept in a final local so that the Runnable posted to the main thread can
			// read it after this thread moves on.
			final int fileSize = (int) file.length();
			handler.post(new Runnable() {
				@Override
				public void run() {
					onUploadProcessListener.initUpload(fileSize);
				}
			});
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			int sent = 0;
			try {
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					sent += len;
					// Each block gets a fresh final copy because sent keeps changing while earlier
					// posts wait; with full reads, a 20000-byte file reports 8192, 16384 and then
					// 20000.
					final int uploadSize = sent;
					handler.post(new Runnable() {
						@Override
						public void run() {
							onUploadProcessListener.onUploadProcess(uploadSize);
						}
					});
				}
			} finally {
				in.close();
			}
			// The line break ends the file part, and the boundary followed by two dashes marks the
			// end of the whole body.
			out.write((lineEnd + "--" + boundary + "--" + lineEnd).getBytes("UTF-8"));
			out.flush();
			out.close();
			// getResponseCode waits for the server's reply. Only 200 counts as success, and then
			// the response body is read as UTF-8 and passed on.
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				done(UPLOAD_SUCCESS_CODE,
						new String(IOUtil.readStream(conn.getInputStream()), "UTF-8"));
			} else {
				done(UPLOAD_SERVER_ERROR_CODE, "上传失败：code=" + code);
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including one thrown partway through sending, ends with the
			// server-error code and the exception message.
			done(UPLOAD_SERVER_ERROR_CODE, "上传失败：error=" + e.getMessage());
		}
	}

	private void done(final int responseCode, final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				onUploadProcessListener.onUploadDone(responseCode, message);
			}
		});
	}
}
