/*
 * Empty abstract parent that ApiResult and BannerInfo extend.
 */
package com.weltatra.android.sdk.data;

public abstract class BaseModel {
	
}
