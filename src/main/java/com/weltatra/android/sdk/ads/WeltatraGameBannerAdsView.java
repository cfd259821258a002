/*
 * Shows a banner ad inside a RelativeLayout once a caller invokes loadAds with an ad id.
 * loadBannerAds checks the network, sizes the banner and sends the request, whose JSON result
 * reaches requestHandler as code 106. That code builds a BannerInfo and starts a download thread,
 * whose -9999 message on imageHandler carries the file path. imageHandler then decodes the image,
 * inflates the banner layout and adds it as a child. No network, a request error, a null result or
 * an empty image address all leave the view without a banner and show no message.
 */
package com.weltatra.android.sdk.ads;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.ApiConfig;
import com.weltatra.android.sdk.data.BannerInfo;
import com.weltatra.android.sdk.extra.WeltatraGameCode;
import com.weltatra.android.sdk.http.GetRequestTask;
import com.weltatra.android.sdk.http.HttpTask;
import com.weltatra.android.sdk.http.ProgressHandler;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.AppUtil;
import com.weltatra.android.sdk.util.FileDownloadThread;
import com.weltatra.android.sdk.util.GeneralUtil;
import com.weltatra.android.sdk.util.MessageUtil;
import com.weltatra.android.sdk.util.NetworkUtil;
import com.weltatra.android.sdk.util.RequestParamBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 牛牛游戏SDK的banner广告布局控件。
 * <p>
 *  提供loadAds()方法，用于获取广告数据并将广告内容填充到控件。
 * </p>
 */
public class WeltatraGameBannerAdsView extends RelativeLayout {
	private static final String TAG = WeltatraGameBannerAdsView.class.getSimpleName();
	//广告id，默认为空
	private String adsId;
	//上下文
	Context context;
	//资源集合
	Resources resources;
	//接收广告信息实体
	BannerInfo adInfo;
	//banner广告宽度
	int bannerWidth = 0;
	//banner广告高度
	int bannerHeight = 0;
	/**
	 * Reassigned on every successful image load to the image view in the newly inflated layout.
	 */
	private ImageView adImageView;
	
	//请求Handler
	ProgressHandler requestHandler = new ProgressHandler(context, new ProgressHandler.MessageListener() {
		// msg.obj is the raw JSONObject from the request callback and may be null. A BannerInfo
		// with an empty image address starts no download.
		@Override
		public void onMessage(Message msg) {
			//请求成功
			if (106 == msg.what) {
				//读取广告信息
				JSONObject adResult = (JSONObject) msg.obj;
				if (null != adResult) {
					adInfo = new BannerInfo(adResult);
					if (null != adInfo) {
						//加载图片
						downloadImage(adInfo.getImg());
					} 
				}
			} 
		}
	});
	
	/**
	 * Decodes the downloaded file with the same options and stream handling as the interstitial
	 * activity. After that it inflates the banner layout, so nothing is shown until an image
	 * decodes.
	 */
	Handler imageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//图片下载完成
			if (-9999 == msg.what) {
				//读取文件路径
				String filePath = msg.obj.toString();
				//检查路径
				if (null != filePath && filePath.length() > 0) {
					File pathFile = new File(filePath);
					//检查文件
					if (pathFile.exists()) {
						Bitmap bitmap = null;
						//设置位图选项
						BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
						bitmapOptions.inJustDecodeBounds = false;
						bitmapOptions.inDither = false;
						bitmapOptions.inPurgeable = true;
						bitmapOptions.inInputShareable = true;
						bitmapOptions.inTempStorage = new byte[32 * 1024];
						//读取文件内容
						FileInputStream inputStream = null;
						try {
							inputStream = new FileInputStream(pathFile);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						if (null != inputStream) {
							try {
								//生成位图
								bitmap = BitmapFactory.decodeFileDescriptor(inputStream.getFD(), null,
										bitmapOptions);
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								if (null != inputStream) {
									try {
										inputStream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
						//创建布局
						if (null != bitmap) {
							//设置加载图片的容器							
							View adView = LayoutInflater.from(getContext()).inflate(
									ActivityHelper.getLayoutResId("weltatra_view_banner_ads"), null);
							// The layout is inflated with no parent. It gets its size from
							// rlParams when it is added below.
							adImageView = (ImageView) adView.findViewById(ActivityHelper
									.getIdResId("weltatra_image_banner_ads"));
							ImageButton closeButton = (ImageButton) adView.findViewById(ActivityHelper
									.getIdResId("weltatra_btn_close_banner_ads"));
							// LayoutParams here is RelativeLayout's. The same object sizes the
							// image and the added child. For example, a shorter screen side of 720
							// and a height dimension of 100 give a 720x100 banner.
							LayoutParams rlParams = new LayoutParams(bannerWidth, bannerHeight);							
							adImageView.setLayoutParams(rlParams);
							adImageView.setImageDrawable(new BitmapDrawable(bitmap));
							adImageView.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Reports adsId before opening the link. adInfo is already set
									// because this listener exists only after a load.
									AppUtil.reportAdCode(adsId);
									openAdUrl();
								}
							});
							closeButton.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Sends ADS_BANNER_CLOSE and hides the whole view, and nothing in this
									// class makes it visible again.
									ActivityHelper.sendBroadcast(WeltatraGame.getPackageName()
											.concat("_WELTATRA_ACTION_MESSAGE_POSTFIX"), WeltatraGameCode.ADS_BANNER_CLOSE,
											context);
									WeltatraGameBannerAdsView.this.setVisibility(View.GONE);
								}
							});
							//添加视图
							addView(adView, rlParams);
						}
					}
				}
				//关闭Progress
				ActivityHelper.dismissProgressDialog();
			}
		}
	};
	
	/**
	 * Each constructor keeps the context, which is later used for resources, the network check and
	 * the close broadcast.
	 */
	public WeltatraGameBannerAdsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public WeltatraGameBannerAdsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public WeltatraGameBannerAdsView(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * 加载广告。
	 * 
	 * @param adsId 广告id
	 */
	public void loadAds(String adsId) {
		// The id is sent with the request and reported when the banner is tapped.
		this.adsId = adsId;
		//加载广告
		loadBannerAds();
	}
	
	/**
	 * 加载banner广告。
	 */
	private void loadBannerAds() {
		resources = context.getResources();
		// Without a network, no request is made and nothing is added to the view.
		if (NetworkUtil.isNetworkAvailable(context)) {
			bannerWidth = resources.getDimensionPixelOffset(ActivityHelper
					.getDimenResId("weltatra_width_bannerads"));
			bannerHeight = resources.getDimensionPixelOffset(ActivityHelper
					.getDimenResId("weltatra_height_bannerads"));
			int[] screenSize = ActivityHelper.getScreenSize();
			if (!GeneralUtil.isEmpty(screenSize)) {
				// Replaces the dimension width with the smaller of the two screen dimensions. For
				// example, a 1080x1920 screen gives a width of 1080, and the dimension height is
				// kept.
				bannerWidth = (screenSize[0] < screenSize[1]) ? screenSize[0] : screenSize[1];
			}
			
			//获取请求
			new GetRequestTask(ApiConfig.Urls.adsUrl, RequestParamBuilder.buildAdParams(adsId,
					bannerWidth, bannerHeight), RequestParamBuilder.buildSignedParams(), 
					new HttpTask.RequestCallback() {
				// The result is forwarded as code 106 even when it is null. requestHandler checks
				// for null before using it.
				@Override
				public void onResult(JSONObject result) {
					//发送成功消息
					MessageUtil.sendMessage(requestHandler, 106,
							result);
				}
				
				// Request errors are dropped, leaving the view empty.
				@Override
				public void onError() {
				}
			}, false);
		}		
	}
	
	/**
	 * 下载图片。
	 * 
	 * @param url 图片url
	 */
	private void downloadImage(String url) {
		// The download thread is given an empty string and the current network availability, and
		// it reports back through imageHandler.
		if (null != url && url.length() > 0) {
			//新建下载线程
			FileDownloadThread downloadThread = new FileDownloadThread(url, imageHandler, "",
					NetworkUtil.isNetworkAvailable(getContext()));
			//开始下载
			downloadThread.start();
		}
	}
	
	/**
	 * 打开广告跳转页面。
	 */
	private void openAdUrl() {
		// Opens the ad link with ACTION_VIEW from the view's context. An empty link does nothing.
		if (GeneralUtil.isNotEmpty(adInfo.getUrl())) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(adInfo.getUrl()));
			getContext().startActivity(intent);
		}		
	}
}
