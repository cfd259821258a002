/*
 * Loads an image URL through Picasso into an anonymous Target and gives the listener a
 * BitmapDrawable built with the application context's resources.
 */
package com.weltatra.android.sdk.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * 用 Picasso 加载网络图片，加载完成后交给监听器
 */
public class ImageLoader {

	public interface ImageLoadListener {
		void onLoaded(Drawable drawable);
	}

	/** Picasso 只弱引用 Target，这里持有它直到加载结束（调用方不必留住 ImageLoader） */
	private static final Set<Target> pendingTargets = new HashSet<Target>();

	public void load(String url, final ImageLoadListener listener) {
		Target target = new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				pendingTargets.remove(this);
				listener.onLoaded(new BitmapDrawable(ActivityHelper.getGlobalApplicationContext().getResources(), bitmap));
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				pendingTargets.remove(this);
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
			}
		};
		// The target is added before into() and removed in both the loaded and the failed
		// callback, so the set holds only loads still in flight. A failed load never calls the
		// listener.
		pendingTargets.add(target);
		Picasso.with(ActivityHelper.getGlobalApplicationContext()).load(url).into(target);
	}
}
