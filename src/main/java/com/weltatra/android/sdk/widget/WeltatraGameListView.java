/*
 * Builds a vertical stack of inflated rows, one for each item. The callback supplies each row's
 * HTML text, optional info text and click handling. A divider appears under every row except the
 * last.
 */
package com.weltatra.android.sdk.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.GeneralUtil;

import java.util.ArrayList;

public class WeltatraGameListView extends LinearLayout {
	public interface ListItemCallback {
		String getInfo(int position);

		String getContent(int position);

		void onItemClick(int position);
	}

	ArrayList<?> items;
	ListItemCallback listener;

	public WeltatraGameListView(Context context) {
		super(context);
	}

	public WeltatraGameListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Existing children are not removed, so a second call appends another full set of rows.
	 */
	public void init(final ArrayList<?> items, ListItemCallback listener) {
		this.items = items;
		this.listener = listener;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		setOrientation(VERTICAL);
		if (GeneralUtil.isNotEmpty(items)) {
			for (int i = 0; i < items.size(); i++) {
				final int position = i;
				View layout = inflater.inflate(ActivityHelper.getLayoutResId("weltatra_view_listitem"), null);
				TextView headerView = (TextView) layout.findViewById(ActivityHelper.getIdResId("mContentView_weltatra_view_listitem"));
				TextView infoView = (TextView) layout.findViewById(ActivityHelper.getIdResId("mInfoView_weltatra_view_listitem"));
				ImageView iconView = (ImageView) layout.findViewById(ActivityHelper.getIdResId("mIconView_weltatra_view_listitem"));
				View slideView = layout.findViewById(ActivityHelper.getIdResId("mSlideView_weltatra_view_listitem"));
				// Without a listener, rows are added with no text and no click handling.
				if (null != this.listener) {
					headerView.setText(Html.fromHtml(this.listener.getContent(position)));
					String info = this.listener.getInfo(position);
					// Non-empty info text replaces the icon. Empty or missing info shows the icon
					// instead.
					if (GeneralUtil.isNotEmpty(info)) {
						infoView.setText(info);
						infoView.setVisibility(View.VISIBLE);
						iconView.setVisibility(View.GONE);
					} else {
						infoView.setVisibility(View.GONE);
						iconView.setVisibility(View.VISIBLE);
					}
					layout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							WeltatraGameListView.this.listener.onItemClick(position);
						}
					});
				}
				// The divider is hidden on the last row. For example, with 3 items, rows 0 and 1
				// show it and row 2 does not. INVISIBLE keeps the row's height the same either
				// way.
				if (1 == items.size()) {
					slideView.setVisibility(View.INVISIBLE);
				} else if (items.size() > 1) {
					if (position < items.size() - 1) {
						slideView.setVisibility(View.VISIBLE);
					} else {
						slideView.setVisibility(View.INVISIBLE);
					}
				}
				addView(layout);
			}
		}
	}

	/**
	 * Returns null when init has not run or the index is at or past the end.
	 */
	public Object getItem(int index) {
		if (null != items && index < items.size()) {
			return items.get(index);
		}
		return null;
	}

	public int getSize() {
		return null != items ? items.size() : 0;
	}
}
