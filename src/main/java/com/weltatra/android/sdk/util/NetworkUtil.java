/*
 * Checks connectivity and sends HTTP requests over HttpURLConnection, wrapping each result in an
 * Apache HttpResponse so that callers can use status lines and EntityUtils. Every request goes
 * through execute, which sends the optional body and signed-parameter header, reads the whole
 * response into memory and disconnects. GET, form POST and multipart upload differ only in the
 * body and content type they build. A connection or I/O failure returns null instead of throwing,
 * so callers check for null before calling isSuccessResponse.
 */
package com.weltatra.android.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * 网络状态与 HTTP 请求。签名参数放在请求头 User-Agent1 中发送。
 */
public class NetworkUtil {

	private static final String TAG = NetworkUtil.class.getSimpleName();

	/** 连接和读取超时（毫秒） */
	private static final int TIMEOUT = 15000;

	/** 签名参数所在的请求头 */
	private static final String HEADER_SIGNED_PARAMS = "User-Agent1";

	/** 当前网络是否已连接 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and the lack of an active network both count as
		// unavailable.
		NetworkInfo info = null == cm ? null : cm.getActiveNetworkInfo();
		return null != info && info.isConnected();
	}

	public static HttpResponse requestGet(String url, String signedParams) {
		return execute("GET", url, null, null, signedParams);
	}

	public static HttpResponse requestPost(String url, ArrayList<NameValuePair> params, String signedParams) {
		// Null params still post an empty form body, so the request is sent in output mode with
		// its Content-Type.
		String form = null == params ? "" : URLEncodedUtils.format(params, StandardCharsets.UTF_8);
		return execute("POST", url, "application/x-www-form-urlencoded; charset=UTF-8",
				form.getBytes(StandardCharsets.UTF_8), signedParams);
	}

	/**
	 * Only exactly 200 counts, so any other 2xx code is treated as a failure.
	 */
	public static boolean isSuccessResponse(HttpResponse response) {
		return response.getStatusLine().getStatusCode() == 200;
	}

	public static String readResponseBody(HttpResponse response) throws IOException {
		return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
	}

	/**
	 * 以 multipart/form-data 上传参数和文件，返回响应内容
	 */
	public static String uploadFiles(String url, ArrayList<NameValuePair> params, ArrayList<File> files,
			String fileField, String signedParams) throws IOException {
		// Text parameters go first, then one part per file, all under the same fileField name;
		// each file is read fully into memory.
		ArrayList<FormPart> parts = new ArrayList<FormPart>();
		if (null != params) {
			for (NameValuePair pair : params) {
				parts.add(new FormPart(pair.getName(), String.valueOf(pair.getValue()).getBytes(StandardCharsets.UTF_8),
						null, null, null));
			}
		}
		if (null != files) {
			for (File file : files) {
				parts.add(new FormPart(fileField, EntityUtils.toByteArray(new FileEntity(file)), file.getName(), file.getPath(),
						"application/octet-stream"));
			}
		}
		// A random UUID without hyphens makes it unlikely that the boundary occurs inside any
		// part's bytes.
		String boundary = "----weltatra" + UUID.randomUUID().toString().replace("-", "");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (FormPart part : parts) {
			StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n");
			head.append("Content-Disposition: form-data; name=\"").append(part.getName()).append('"');
			if (null != part.getFileName()) {
				head.append("; filename=\"").append(part.getFileName()).append('"');
			}
			head.append("\r\nContent-Type: ").append(part.getContentType()).append("\r\n\r\n");
			body.write(head.toString().getBytes(StandardCharsets.UTF_8));
			body.write(part.getData());
			body.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		// The closing delimiter ends with two hyphens, as multipart/form-data requires.
		body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));

		HttpResponse response = execute("POST", url, "multipart/form-data; boundary=" + boundary, body.toByteArray(),
				signedParams);
		// Null means the request never completed. A non-200 reply also gives null, but only after
		// its body has been read.
		if (null == response) {
			return null;
		}
		String text = readResponseBody(response);
		return isSuccessResponse(response) ? text : null;
	}

	/**
	 * 发送请求，响应内容读入内存；连接失败时返回 null
	 */
	private static HttpResponse execute(String method, String url, String contentType, byte[] body,
			String signedParams) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			if (null != signedParams) {
				conn.setRequestProperty(HEADER_SIGNED_PARAMS, signedParams);
			}
			// Only requests with a body switch to output mode; GET passes null and so never sends
			// a Content-Type.
			if (null != body) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			int code = conn.getResponseCode();
			// Codes of 400 and above are read from the error stream, which may be null; that case
			// becomes an empty entity, so callers always get a readable body.
			InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, conn.getResponseMessage());
			// The body is copied into a ByteArrayEntity before the finally block disconnects, so
			// it stays readable afterwards.
			response.setEntity(new ByteArrayEntity(null == is ? new byte[0] : EntityUtils.toByteArray(new InputStreamEntity(is))));
			return response;
		} catch (IOException e) {
			DebugLog.logError(TAG, "request failed: " + url + " " + e);
			return null;
		} finally {
			if (null != conn) {
				conn.disconnect();
			}
		}
	}
}
