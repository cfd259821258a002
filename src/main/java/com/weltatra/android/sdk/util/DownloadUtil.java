/*
 * Fetches a URL with a GET that carries no signed parameters and saves the body under dir and
 * fileName through FileUtil. Returns false on connection failure, on a non-200 status or on any
 * exception while saving.
 */
package com.weltatra.android.sdk.util;

import org.apache.http.HttpResponse;

/**
 * 下载文件到本地目录
 */
public class DownloadUtil {

	public static boolean download(String url, String dir, String fileName) {
		HttpResponse response = NetworkUtil.requestGet(url, null);
		if (null == response || !NetworkUtil.isSuccessResponse(response)) {
			return false;
		}
		try {
			FileUtil.saveStreamToFile(response.getEntity().getContent(), dir, fileName);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
