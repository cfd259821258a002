/*
 * Shows a two-button confirmation dialog in the "dialog" style. The message is rendered as HTML,
 * and the sure and cancel captions replace the layout's defaults only when non-empty. Both buttons
 * report to one ConfirmListener, which tells them apart by the clicked view.
 */
package com.weltatra.android.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 自定义提示对话框
 * 
 *
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

	private TextView messageText;
	private Button cancelButton;
	private Button sureButton;
	private String message;
	private String sureText;
	private String cancelText;
	private Context context;
	private ConfirmListener listener;

	/**
	 * The texts are only stored here and are applied in onCreate, once the layout exists.
	 */
	public ConfirmDialog(Context context, String message,String sureText,String cancelText, ConfirmListener l) {
		super(context, ActivityHelper.getStyleResId("dialog"));
		this.context = context;
		this.listener = l;
		this.message = message;
		this.cancelText = cancelText;
		this.sureText = sureText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ActivityHelper.getLayoutResId("weltatra_view_dialog_show"));

		messageText = (TextView) findViewById(ActivityHelper.getIdResId("weltatra_dialog_text"));
		cancelButton = (Button) findViewById(ActivityHelper.getIdResId("weltatra_dialog_btn_cannel"));
		sureButton = (Button) findViewById(ActivityHelper.getIdResId("weltatra_dialog_btn_sure"));
		if (GeneralUtil.isNotEmpty(this.message)){
			// Html.fromHtml lets the message carry markup such as line breaks or bold text.
			messageText.setText(Html.fromHtml(message));
		}
		if (GeneralUtil.isNotEmpty(this.sureText)){
			sureButton.setText(sureText);
		}
		if (GeneralUtil.isNotEmpty(this.cancelText)){
			cancelButton.setText(cancelText);
		}

		cancelButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		// The dialog never dismisses itself; the listener must be non-null and handles both
		// buttons.
		this.listener.onViewClicked(arg0);
	}

	public interface ConfirmListener {
		void onViewClicked(View view);
	}
}
