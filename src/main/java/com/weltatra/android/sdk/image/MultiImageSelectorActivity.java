/*
 * Lets the user pick images from the device's external MediaStore in a grid and returns the chosen
 * file paths. onCreate reads the limit, the mode and any preselected paths from the intent, fills
 * images once, then wires up the grid and the confirm button. Grid clicks go through toggle, which
 * edits selected and refreshes the button label, and the adapter redraws each cell from images and
 * selected. Confirming returns selected under select_result with RESULT_OK.
 */
package com.weltatra.android.sdk.image;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.GeneralUtil;

import java.util.ArrayList;

/**
 * 多图选择：网格显示设备中的图片（MediaStore），点击选中或取消，确定后以 select_result 返回路径
 */
public class MultiImageSelectorActivity extends Activity {

	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
	public static final String EXTRA_RESULT = "select_result";
	/** 多选 */
	public static final int MODE_MULTI = 1;

	private final ArrayList<String> images = new ArrayList<String>();
	private ArrayList<String> selected = new ArrayList<String>();
	private int maxCount;
	private boolean multiMode;
	private Button confirmButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ActivityHelper.getLayoutResId("weltatra_act_multi_image_selector"));

		Intent intent = getIntent();
		// With no count given, up to 9 paths may be chosen.
		maxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
		// Any mode value other than MODE_MULTI, for example 0, means single selection.
		multiMode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI) == MODE_MULTI;
		ArrayList<String> defaults = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
		if (GeneralUtil.isNotNull(defaults)) {
			selected.addAll(defaults);
		}
		// images is filled before the adapter exists and never reloaded, so grid positions stay
		// valid for the click listener.
		loadImages();

		final ImageAdapter adapter = new ImageAdapter();
		GridView grid = (GridView) findViewById(ActivityHelper.getIdResId("weltatra_gdv_multi_image"));
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(images.get(position));
				adapter.notifyDataSetChanged();
			}
		});

		confirmButton = (Button) findViewById(ActivityHelper.getIdResId("weltatra_btn_multi_image_commit"));
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// The live selected list is returned, with any defaults first and later picks in
				// click order.
				data.putStringArrayListExtra(EXTRA_RESULT, selected);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		updateConfirmText();
	}

	/**
	 * Rows come newest first by DATE_ADDED. A null cursor leaves images empty, and the cursor is
	 * closed even when reading throws.
	 */
	private void loadImages() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (null != cursor) {
			try {
				while (cursor.moveToNext()) {
					images.add(cursor.getString(0));
				}
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * Clicking a selected path always removes it. In single mode a new path replaces the
	 * selection. In multi mode a path is added only while below maxCount: with maxCount 9 and 9
	 * chosen, a tenth click shows the limit toast instead.
	 */
	private void toggle(String path) {
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (!multiMode) {
			selected.clear();
			selected.add(path);
		} else if (selected.size() < maxCount) {
			selected.add(path);
		} else {
			ActivityHelper.showToast(getString(ActivityHelper.getStringResId("weltatra_msg_amount_limit"), maxCount));
		}
		updateConfirmText();
	}

	/**
	 * Needs confirmButton assigned first; the format receives the number selected and maxCount,
	 * for example 3 and 9.
	 */
	private void updateConfirmText() {
		confirmButton.setText(getString(ActivityHelper.getStringResId("weltatra_btn_multi_image_commit"),
				selected.size(), maxCount));
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused as it is; a new one is made a square of 96 dp.
			ImageView image = (ImageView) convertView;
			if (null == image) {
				int size = ActivityHelper.calDpi2px(96);
				image = new ImageView(MultiImageSelectorActivity.this);
				image.setLayoutParams(new AbsListView.LayoutParams(size, size));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setPadding(6, 6, 6, 6);
			}
			String path = images.get(position);
			image.setImageBitmap(GeneralUtil.decodeSampledBitmap(path));
			// A selected cell gets an opaque red background at full alpha; the others get a
			// transparent background at 0.8 alpha.
			boolean checked = selected.contains(path);
			image.setBackgroundColor(checked ? 0xFFE84E40 : 0x00000000);
			image.setAlpha(checked ? 1f : 0.8f);
			return image;
		}
	}
}
