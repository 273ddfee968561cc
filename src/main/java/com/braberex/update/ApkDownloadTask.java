/*
 * Downloads an update apk on its own thread and reports back through a Handler. Bytes are written
 * to "<name>.tmp" in the app's files directory. Each read posts a what=0 message carrying a
 * DownloadProgress. When the stream ends, the temp file is renamed to "<name>.apk" and
 * DOWNLOAD_SUCCESS or DOWNLOAD_FAILED is sent. Any exception also sends DOWNLOAD_FAILED, and both
 * streams are closed in finally.
 */
package com.braberex.update;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.braberex.net.Logger;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class ApkDownloadTask extends Thread {
    private Context context;
    private UpdateInfo updateInfo;
    private Handler handler;
    private boolean cancelled;
    
	public ApkDownloadTask(Context context, UpdateInfo updateInfo, Handler handler) {
		super();
		this.context = context;
		this.updateInfo = updateInfo;
		this.handler = handler;
		this.cancelled = false;
	}
	
	@SuppressLint("WorldReadableFiles")
	@Override
	public void run() {
		OutputStream outputStream = null;
		InputStream inputStream = null;
		try {
			final String newApkfileName = updateInfo.getName() + ".apk";
			String tmpFileName = updateInfo.getName() +  ".tmp"; 
			String newApkPath = context.getFilesDir() + File.separator + newApkfileName;
			String tmpFilePath = context.getFilesDir() + File.separator + tmpFileName;
			File newApkFile = new File(newApkPath);
			File tmpFile = new File(tmpFilePath);
			outputStream = context.openFileOutput(tmpFileName,
					Context.MODE_WORLD_READABLE);
			URL url = new URL(updateInfo.getDownloadUrl());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			inputStream = conn.getInputStream();
			// getContentLength returns -1 when the server sends no length, which makes both total
			// and percent negative.
			int fileTotalLen = conn.getContentLength();
			int progress;
			int downloadSize = 0;
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			// Sizes are shown in megabytes with two decimals. For example, 3,145,728 bytes gives
			// "3.00MB".
			String total = decimalFormat.format(fileTotalLen / 1024.0f / 1024.0f) + "MB";
			while (true) {
				byte[] buf = new byte[1024];
				int numread = inputStream.read(buf);
				// Clamping keeps the final -1 from end-of-stream from reducing the byte count.
				downloadSize += Math.max(numread, 0);
				String downloaded = decimalFormat.format(downloadSize / 1024.0f/ 1024.0f) + "MB";
				// For example, 786,432 of 3,145,728 bytes gives (0.25 × 100) = 25.
				progress = (int) (((float) downloadSize / fileTotalLen) * 100.0f);
				Message msg = handler.obtainMessage(
						0,
						new DownloadProgress(downloaded, total, progress));
				handler.sendMessage(msg);
				// A progress message is posted even for the final read, before the stream ends, so
				// the last report shows the full count.
				if (numread <= 0) {
					// The temporary file only becomes the apk once the whole stream has been read.
					boolean success = tmpFile.renameTo(newApkFile);
					if (success) {
						handler.sendEmptyMessage(UpdateManager.DOWNLOAD_SUCCESS);
					} else {
						Logger.warn("UpdateManager", "文件转换失败。");
						handler.sendEmptyMessage(UpdateManager.DOWNLOAD_FAILED);
					}
					break;
				}
				outputStream.write(buf, 0, numread);
				if (cancelled) {
					break;
				}
			}
		} catch (Exception e) {
			Logger.warn("UpdateManager", "下载文件异常");
			handler.sendEmptyMessage(UpdateManager.DOWNLOAD_FAILED);
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Immutable snapshot of one progress report. The constructor is private, so only
	 * ApkDownloadTask creates instances.
	 */
	public static class DownloadProgress {
		private String downloadedSize;
		private String totalSize;
		private int percent;

		private DownloadProgress(String downloadedSize, String totalSize,
				int percent) {
			super();
			this.downloadedSize = downloadedSize;
			this.totalSize = totalSize;
			this.percent = percent;
		}

		public String getDownloadedSize() {
			return downloadedSize;
		}

		public String getTotalSize() {
			return totalSize;
		}

		public int getPercent() {
			return percent;
		}
	}
}
