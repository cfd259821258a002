package com.weltatra.android.sdk.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到本地目录
 */
public class DownloadUtil {

	public static boolean download(String url, String dir, String fileName) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(NetworkUtil.TIMEOUT);
			conn.setReadTimeout(NetworkUtil.TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream is = conn.getInputStream();
			try {
				FileUtil.saveStreamToFile(is, dir, fileName);
			} finally {
				is.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (null != conn) {
				conn.disconnect();
			}
		}
	}
}
