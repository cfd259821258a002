/*
 * Builds a vertical list of saved accounts, each row with a delete button. Item and delete taps
 * report the row's position to the callback. Calling init again rebuilds every row from the given
 * list.
 */
package com.weltatra.android.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatra.android.sdk.data.UserInfo;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.GeneralUtil;

import java.util.ArrayList;

public class WeltatraGameUserListView extends LinearLayout {
	public interface UserListCallback {
		void onItemClick(int position);

		void onDeleteClick(int position);
	}

	ArrayList<UserInfo> users;
	UserListCallback listener;

	public WeltatraGameUserListView(Context context) {
		super(context);
	}

	public WeltatraGameUserListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(final ArrayList<UserInfo> users, UserListCallback listener) {
		// Old rows are removed first so that init can refresh the list, for example after the
		// callback deletes a user.
		if (getChildCount() > 0) {
			removeAllViews();
		}
		this.users = users;
		this.listener = listener;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		setOrientation(VERTICAL);
		if (GeneralUtil.isNotEmpty(users)) {
			for (int i = 0; i < users.size(); i++) {
				UserInfo user = users.get(i);
				final int position = i;
				View layout = inflater.inflate(ActivityHelper.getLayoutResId("weltatra_view_listitem"), null);
				TextView headerView = (TextView) layout.findViewById(ActivityHelper.getIdResId("mContentView_weltatra_view_listitem"));
				TextView infoView = (TextView) layout.findViewById(ActivityHelper.getIdResId("mInfoView_weltatra_view_listitem"));
				ImageView iconView = (ImageView) layout.findViewById(ActivityHelper.getIdResId("mIconView_weltatra_view_listitem"));
				ImageButton deleteView = (ImageButton) layout.findViewById(ActivityHelper.getIdResId("mDeleteView_weltatra_view_listitem"));
				View slideView = layout.findViewById(ActivityHelper.getIdResId("mSlideView_weltatra_view_listitem"));
				// Without a listener, rows have no text, no delete button and no click handling.
				if (null != this.listener) {
					// The header shows the mobile number when it is non-empty and the login name
					// otherwise.
					if (!user.getMobile().isEmpty()) {
						headerView.setText((null != user) ? user.getMobile() : "");
					} else {
						headerView.setText((null != user) ? user.getLoginName() : "");
					}
					infoView.setVisibility(View.GONE);
					iconView.setVisibility(View.GONE);
					deleteView.setVisibility(View.VISIBLE);
					// Each position is fixed when the row is built, so the list must be rebuilt
					// with init after users change to keep positions matching the list.
					deleteView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							WeltatraGameUserListView.this.listener.onDeleteClick(position);
						}
					});
					layout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							WeltatraGameUserListView.this.listener.onItemClick(position);
						}
					});
				}
				// For example, with 3 users, the dividers on rows 0 and 1 are visible and the one
				// on row 2 is hidden. A single row never shows one.
				if (1 == users.size()) {
					slideView.setVisibility(View.INVISIBLE);
				} else if (users.size() > 1) {
					if (position < users.size() - 1) {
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
		if (null != users && index < users.size()) {
			return users.get(index);
		}
		return null;
	}

	/**
	 * Returns 0 before init has supplied a list.
	 */
	public int getSize() {
		return null != users ? users.size() : 0;
	}
}
