/*
 * Makes sure a remote file is in the local cache, working on a separate thread, and reports the
 * result to a Handler. The cache name is the lowercase MD5 of the URL plus its extension, so the
 * same URL always maps to the same file. A missing file is downloaded only when asked, and
 * fallbackUrl is tried if the first download fails.
 */
package com.weltatra.android.sdk.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;

/**
 * 文件下载线程
 * 
 * 
 */
public class FileDownloadThread extends Thread {
	private static final String TAG = FileDownloadThread.class.getSimpleName();

	Handler handler;
	String serverUrl;
	String localDir;
	String fileName;
	String subDir;
	String fallbackUrl;
	boolean usedFallback = false;
	String tag = "";
	boolean downloadIfMissing = false;

	public FileDownloadThread(String serverUrl, Handler handler, String tag,
			boolean downloadIfMissing) {
		super();
		this.serverUrl = serverUrl;
		this.handler = handler;
		this.tag = tag;
		this.downloadIfMissing = downloadIfMissing;
	}

	@Override
	public void run() {
		super.run();
		try {
			// The extension is everything from the last dot, for example ".png" for a URL ending
			// in "a.png". A URL with no dot throws and ends in the catch.
			String ext = serverUrl.substring(serverUrl.lastIndexOf("."));
			fileName = CodecUtil.md5Lower(serverUrl).concat(ext);

			// localDir is joined to fileName with no separator, so the base cache path and subDir
			// are expected to end with one.
			localDir = GeneralUtil.isNotEmpty(subDir) ? ActivityHelper.getBaseCachePath().concat(subDir) : ActivityHelper.getBaseCachePath();
			File localFile = new File(localDir + fileName);

			if (!localFile.exists()) {
				if (downloadIfMissing) {
					if (!DownloadUtil.download(serverUrl, localDir, fileName)) {
						if (GeneralUtil.isNotEmpty(fallbackUrl)) {
							usedFallback = true;
							DownloadUtil.download(fallbackUrl, localDir, fileName);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sent after a failure too, so the caller stops waiting
		sendResult();

	}

	private void sendResult() {
		Message msg = handler.obtainMessage();
		// Receivers recognise this result by what = -9999. obj holds the full local path, and the
		// bundle reports which URL was used.
		msg.what = -9999;
		msg.obj = localDir + fileName;
		Bundle bundle = new Bundle();
		if (usedFallback) {
			bundle.putString("SERVERPATH", fallbackUrl);
		} else {
			bundle.putString("SERVERPATH", serverUrl);
		}
		bundle.putString("LOCALPATH", localDir);
		bundle.putString("FILENAME", fileName);

		if (null != tag && !"".equals(tag)) {
			bundle.putString("DOWNIMG_TAG", tag);
		}

		msg.setData(bundle);
		handler.sendMessage(msg);
	}

}
