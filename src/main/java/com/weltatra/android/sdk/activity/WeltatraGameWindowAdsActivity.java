/*
 * Shows an interstitial image ad in its own activity and closes itself when the ad cannot be
 * loaded. onCreate reads the ad id from the intent and works out the window size from the screen
 * size minus margins, then initViews hides the ad layout and close button and starts the request.
 * The request callback posts codes to requestHandler: 105 shows an error toast and finishes, and
 * 106 hands the image address to a download thread. That thread reports to imageHandler with -9999
 * and a file path, and the image is then decoded, sized and shown. The close button broadcasts
 * ADS_WINDOW_CLOSE and finishes with RESULT_OK.
 */
package com.weltatra.android.sdk.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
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
 * 牛牛游戏SDK插屏广告展示页面。
 */
public class WeltatraGameWindowAdsActivity extends WeltatraGameBaseActivity implements View.OnClickListener {
	public static final String TAG = WeltatraGameWindowAdsActivity.class.getSimpleName();
	//广告id，默认为空
	String adsId = "";
	//接收广告信息实体
	BannerInfo adInfo;
	//插屏宽度
	int windowWidth;
	//插屏高度
	int windowHeight;
	//资源集合
	Resources resources;
	//广告图片
	ImageView adImage;
	//广告布局
	RelativeLayout adLayout;
	//关闭按钮
	ImageButton closeButton;
	//竖屏、横屏边距
	int verticalMargin = 0, horizontalMargin = 0;

	//请求Handler
	ProgressHandler requestHandler = new ProgressHandler(this, new ProgressHandler.MessageListener() {
		// Only codes 105 and 106 are acted on here. On 106, msg.obj is the image address that
		// loadAds found not empty.
		@Override
		public void onMessage(Message msg) {
			//请求失败
			if (105 == msg.what) {
				//关闭进度
				ActivityHelper.dismissProgressDialog();
				//提示加载广告错误
				ActivityHelper.showToast(WeltatraGameWindowAdsActivity.this.getString(ActivityHelper
						.getStringResId("weltatra_hint_requestads_error")));
				//关闭页面
				WeltatraGameWindowAdsActivity.this.finish();
			//请求成功
			} else if (106 == msg.what) {
				//下载图片
				WeltatraGameWindowAdsActivity.this.downloadImage(msg.obj.toString());
			}
		}
	});

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, so the
	 * download thread's result is handled on that thread and may touch views.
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
						// inPurgeable and inInputShareable are ignored by newer platform versions.
						// inTempStorage gives the decoder a 32 KB scratch buffer.
						bitmapOptions.inJustDecodeBounds = false;
						bitmapOptions.inDither = false;
						bitmapOptions.inPurgeable = true;
						bitmapOptions.inInputShareable = true;
						bitmapOptions.inTempStorage = new byte[32 * 1024];
						//读取文件内容
						FileInputStream inputStream = null;
						try {
							// If the file cannot be opened, inputStream stays null and no bitmap
							// is made, but the progress dialog is still dismissed below.
							inputStream = new FileInputStream(pathFile);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						if (null != inputStream) {
							// An IOException from getFD leaves bitmap null. The finally block
							// closes the stream whether or not decoding succeeded.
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
						//设置位图到图片
						if (null != bitmap) {
							int orginHeight = bitmap.getHeight();
							int orginWidth = bitmap.getWidth();
							//设置加载图片的尺寸
							ViewGroup.LayoutParams params = adImage.getLayoutParams();
							// Scales the width to keep the image's aspect ratio at the full window
							// height. For example, a 600x400 image with windowHeight 700 gets
							// width 600*700/400 = 1050. Multiplying before dividing keeps integer
							// precision.
							params.width = orginWidth * windowHeight / orginHeight;
							params.height = windowHeight;
							
							adImage.setImageDrawable(new BitmapDrawable(bitmap));
							// Reveals the layout and close button that initViews hid, but only
							// once a bitmap has been decoded.
							setViewsVisible(View.VISIBLE,
									new int[]{ActivityHelper.getIdResId("weltatra_bgdialog_window_ads"),
									ActivityHelper.getIdResId("weltatra_btn_close_window_ads")});
							// The click listener is set only after an image is shown, so adInfo is
							// already filled when openAdUrl reads it. A tap first reports adsId,
							// then opens the link.
							adImage.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									AppUtil.reportAdCode(adsId);
									openAdUrl();
								}
							});
						}
					}
				}
				//关闭Progress
				ActivityHelper.dismissProgressDialog();
			}
		}
	};
	
	/**
	 * readAdsId must run before initViews, because initViews calls loadAds, which sends adsId. The
	 * window size must also be set before imageHandler uses windowHeight.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置视图内容
		setContentView(ActivityHelper.getLayoutResId("weltatra_act_window_ads"));
		//读取广告id
		readAdsId();
		//初始化资源
		resources = getResources();
		
		// screenOrientation is a base-class field. Margins are doubled to cover both sides. For
		// example, a 20px margin on a 1920x1080 screen gives a 1880x1040 window.
		if (WeltatraGame.SCREEN_ORIENTATION_LANDSCAPE == screenOrientation) {
			verticalMargin = 2 * resources.getDimensionPixelOffset(ActivityHelper
					.getDimenResId("weltatra_margin_windowads"));
			horizontalMargin = 2 * resources.getDimensionPixelOffset(ActivityHelper
					.getDimenResId("weltatra_margin_windowads"));
			windowWidth = ActivityHelper.getScreenWidth() - horizontalMargin;
			windowHeight = ActivityHelper.getScreenHeight() - verticalMargin;
		} else {
			verticalMargin = 2 * resources.getDimensionPixelOffset(ActivityHelper
					.getDimenResId("weltatra_margin_windowads"));
			horizontalMargin = 2 * resources.getDimensionPixelOffset(ActivityHelper
					.getDimenResId("weltatra_margin_left_windowads_land"));
			// In this branch the screen height is used for the width and the screen width for the
			// height, and the horizontal margin comes from a separate dimension.
			windowWidth = ActivityHelper.getScreenHeight() - horizontalMargin;
			windowHeight = ActivityHelper.getScreenWidth() - verticalMargin;
		}
		
		//初始化视图
		initViews();
	}
	
	/**
	 * 初始化视图。
	 */
	@Override
	protected void initViews() {
		//查找广告布局
		adLayout = findViewByName(RelativeLayout.class, "weltatra_bgdialog_window_ads");
		//查找广告图片
		adImage = findViewByName(ImageView.class, "weltatra_image__window_ads");
		//查找关闭按钮
		closeButton = findViewByName(ImageButton.class, "weltatra_btn_close_window_ads");
		//设置点击事件
		setClickListeners(this, new int[]{ActivityHelper.getIdResId("weltatra_btn_close_window_ads")});
		//布局隐藏
		setViewsVisible(View.GONE, new int[]{ActivityHelper.getIdResId("weltatra_bgdialog_window_ads"),
				ActivityHelper.getIdResId("weltatra_btn_close_window_ads")});
		//请求广告
		loadAds();
	}
	
	/**
	 * 请求广告数据。
	 */
	private void loadAds() {
		//打开进度
		MessageUtil.sendMessage(requestHandler, 104);
		//获取请求
		new GetRequestTask(ApiConfig.Urls.adsUrl, RequestParamBuilder.buildAdParams(adsId, 0,
				0), RequestParamBuilder.buildSignedParams(), new HttpTask.RequestCallback() {
			// Code 103 is sent first so the progress dialog is closed before either outcome
			// message.
			@Override
			public void onResult(JSONObject result) {
				//关闭进度
				MessageUtil.sendMessage(requestHandler, 103);
				// A null result and an ad without an image address both end in code 105, which
				// makes the activity finish.
				if (null != result) {
					//广告实体
					adInfo = new BannerInfo(result);
					//广告不为空且包含图片地址
					if (null != adInfo && GeneralUtil.isNotEmpty(adInfo.getImg())) {
						//发送成功消息
						MessageUtil.sendMessage(requestHandler, 106,
								adInfo.getImg());
					} else {
						//发送失败消息
						MessageUtil.sendMessage(requestHandler, 105);
					}
				} else {
					//发送失败消息
					MessageUtil.sendMessage(requestHandler, 105);
				}
			}
			
			// A transport error also posts 105, which shows the toast and closes the page.
			@Override
			public void onError() {
				//发送失败消息
				MessageUtil.sendMessage(requestHandler, 105);
			}
		}, false);
	}
	
	/**
	 * 下载图片。
	 * 
	 * @param url 图片url
	 */
	private void downloadImage(String url) {
		// The thread is given an empty string and the current network availability. It reports
		// back through imageHandler with code -9999.
		if (null != url && url.length() > 0) {
			//新建下载线程
			FileDownloadThread downloadThread = new FileDownloadThread(url, imageHandler, "",
					NetworkUtil.isNetworkAvailable(this));
			//开始下载
			downloadThread.start();
		}
	}

	/**
	 * 打开广告跳转页面。
	 */
	private void openAdUrl() {
		//跳转url
		if (GeneralUtil.isNotEmpty(adInfo.getUrl())) {
			// Opens the ad link with ACTION_VIEW. If the link is empty, a tap only reports the ad.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(adInfo.getUrl()));
			this.startActivity(intent);
		}
	}

	/**
	 * 点击事件。
	 */
	@Override
	public void onClick(View v) {
		// The base class handles the click first. Only the close button's id is acted on here.
		super.onClick(v);		
		if (ActivityHelper.getIdResId("weltatra_btn_close_window_ads") == v.getId()) {
			// Sends ADS_WINDOW_CLOSE on the action named by the package name plus the suffix. The
			// banner close sends ADS_BANNER_CLOSE on the same action.
			ActivityHelper.sendBroadcast(WeltatraGame.getPackageName()
					.concat("_WELTATRA_ACTION_MESSAGE_POSTFIX"), WeltatraGameCode.ADS_WINDOW_CLOSE, this);
			// Returns RESULT_OK to a caller that started this activity for a result.
			this.setResult(RESULT_OK);
			finish();
		} 
	}
	
	/**
	 * 读取广告id。
	 */
	private void readAdsId() {
		//读取传入值，获取广告id
		Intent thisIntent = getIntent();
		// adsId stays an empty string when the extra is absent. getStringExtra returns null if the
		// extra exists but is not a String.
		if (null != thisIntent && thisIntent.hasExtra(WeltatraGame.KEY_ADSID)) {
			adsId = thisIntent.getStringExtra(WeltatraGame.KEY_ADSID);
		}
	}
}
