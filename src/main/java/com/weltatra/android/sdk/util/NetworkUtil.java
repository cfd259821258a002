package com.weltatra.android.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * 网络状态与 HTTP 请求。签名参数放在请求头 User-Agent1 中发送。
 */
public class NetworkUtil {

	private static final String TAG = NetworkUtil.class.getSimpleName();

	/** 连接和读取超时（毫秒） */
	public static final int TIMEOUT = 15000;

	/** 签名参数所在的请求头 */
	public static final String HEADER_SIGNED_PARAMS = "User-Agent1";

	private static final HttpClient client = HttpClients.custom()
			.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT)
					.setConnectionRequestTimeout(TIMEOUT).build())
			.setMaxConnPerRoute(8).build();

	/** 当前网络是否已连接 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = null == cm ? null : cm.getActiveNetworkInfo();
		return null != info && info.isConnected();
	}

	public static HttpResponse requestGet(String url, String signedParams) {
		return execute(new HttpGet(url), signedParams);
	}

	public static HttpResponse requestPost(String url, ArrayList<NameValuePair> params, String signedParams) {
		HttpPost post = new HttpPost(url);
		if (null != params) {
			post.setEntity(new UrlEncodedFormEntity(params, StandardCharsets.UTF_8));
		}
		return execute(post, signedParams);
	}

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
		ArrayList<FormPart> parts = new ArrayList<FormPart>();
		if (null != params) {
			for (NameValuePair pair : params) {
				parts.add(new FormPart(pair.getName(), String.valueOf(pair.getValue()).getBytes(StandardCharsets.UTF_8),
						null, null, null));
			}
		}
		if (null != files) {
			for (File file : files) {
				parts.add(new FormPart(fileField, Files.readAllBytes(file.toPath()), file.getName(), file.getPath(),
						"application/octet-stream"));
			}
		}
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
		body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));

		HttpPost post = new HttpPost(url);
		post.setHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
		post.setEntity(new ByteArrayEntity(body.toByteArray()));
		HttpResponse response = execute(post, signedParams);
		if (null == response) {
			return null;
		}
		String text = readResponseBody(response);
		return isSuccessResponse(response) ? text : null;
	}

	private static HttpResponse execute(HttpRequestBase request, String signedParams) {
		if (null != signedParams) {
			request.setHeader(HEADER_SIGNED_PARAMS, signedParams);
		}
		try {
			HttpResponse response = client.execute(request);
			// 读入内存后释放连接
			if (null != response.getEntity()) {
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			}
			return response;
		} catch (IOException e) {
			DebugLog.logError(TAG, "request failed: " + request.getURI() + " " + e);
			return null;
		}
	}
}
