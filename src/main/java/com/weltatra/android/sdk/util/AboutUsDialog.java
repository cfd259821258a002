/*
 * Shows an about dialog in the "dialog" style, with a fixed version label and a close button.
 * Clicks on the close button go to an AboutUsListener.
 */
package com.weltatra.android.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 关于页面
 * 
 *
 */
public class AboutUsDialog extends Dialog implements View.OnClickListener {

	private TextView versionText;
	private ImageButton closeButton;
	
	private Context context;

	private AboutUsListener listener;

	public AboutUsDialog(Context context, AboutUsListener l) {
		super(context, ActivityHelper.getStyleResId("dialog"));
		this.context = context;
		this.listener = l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ActivityHelper.getLayoutResId("weltatra_dialog_about_us_layout"));
		
		versionText = (TextView) findViewById(ActivityHelper.getIdResId("weltatra_dialog_about_us_txv_ver"));
		// The version text is a literal here; it is not read from the package.
		versionText.setText("v.2.0.0.2");
		closeButton = (ImageButton) findViewById(ActivityHelper.getIdResId("weltatra_dialog_about_us_colse"));
		closeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		// The dialog never dismisses itself. The listener decides what a click does, so it must be
		// non-null.
		this.listener.onViewClicked(arg0);
	}

	public interface AboutUsListener {
		void onViewClicked(View view);
	}
}
