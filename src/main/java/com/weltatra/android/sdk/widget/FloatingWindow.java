/*
 * Declares an overlay window whose subclasses supply its view, window layout params built from an
 * x and y position, and how it is shown; the base class only stores and returns the layout params.
 */
package com.weltatra.android.sdk.widget;

import android.view.View;
import android.view.WindowManager.LayoutParams;

public abstract class FloatingWindow {
	protected LayoutParams layoutParams;
	protected View view;

	public abstract View createView();

	public abstract LayoutParams createLayoutParams(int x, int y);

	public LayoutParams getLayoutParams() {
		return layoutParams;
	}

	public void setLayoutParams(LayoutParams p) {
		this.layoutParams = p;
	}

	public abstract void show();
}
