/*
 * Shows up to five chosen image paths in a grid, followed by an "add" cell that opens
 * MultiImageSelectorActivity. The list arrives and leaves under the "select_result" extra.
 * onCreate reads the incoming list before initViews builds the adapter. SelectImageAdapter reads
 * the activity's selectedImages field directly, so every change to that list is followed by
 * notifyDataSetChanged. Picker results replace the whole list, and cell delete buttons remove
 * entries in place. Both the confirm and the close button return the current list with RESULT_OK.
 */
package com.weltatra.android.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatra.android.sdk.image.MultiImageSelectorActivity;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.GeneralUtil;

import java.util.ArrayList;

public class WeltatraGameSelectImageActivity extends WeltatraGameBaseActivity {
    /**
     * Null means nothing is selected; the adapter then shows only the add cell.
     */
    private ArrayList<String> selectedImages = null;

    GridView gridView;
    private SelectImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ActivityHelper.getLayoutResId("weltatra_act_select_image"));

        readSelectedImages();

        initViews();
    }

    @Override
    protected void initViews() {
        bindViews();
        adapter = new SelectImageAdapter(this);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell after the last selected image is the "add" button
                if (GeneralUtil.isNotNull(adapter) && (selectedImages == null
                        || selectedImages.size() < 5 && position == selectedImages.size())) {
                    // Only the add cell opens the picker. With a null list the grid has just
                    // position 0. Otherwise the position must equal the size and the size must be
                    // under 5; with 3 images, cell 3 opens the picker and cells 0 to 2 do nothing.
                    openImageSelector();
                }
            }
        });
    }

    /**
     * A missing extra resets the list to null. A null intent leaves the field at its initial null.
     */
    private void readSelectedImages() {
        Intent intent = this.getIntent();
        if (GeneralUtil.isNotNull(intent)) {
            if (intent.hasExtra("select_result")) {
                selectedImages = intent.getStringArrayListExtra("select_result");
            } else {
                selectedImages = null;
            }
        }
    }

    private void bindViews() {
        gridView = findView(GridView.class, ActivityHelper.getIdResId("weltatra_gdv_select_image"));
        int[] viewIds = new int[]{
                ActivityHelper.getIdResId("weltatra_btn_ensure_select"),
                ActivityHelper.getIdResId("weltatra_imb_colse_select_image")
        };
        // Routes the confirm and close buttons to onClick below.
        setClickListeners(this, viewIds);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == ActivityHelper.getIdResId("weltatra_btn_ensure_select")
                || id == ActivityHelper.getIdResId("weltatra_imb_colse_select_image")) {
            // Confirm and close build the same result, so closing also keeps any additions or
            // deletions made here.
            Intent intent = new Intent();
            // When nothing is selected this puts a null list under the extra.
            intent.putStringArrayListExtra("select_result", selectedImages);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Starts the picker with the current list preselected and a cap of 5, the same cap getCount
     * uses to decide whether to show the add cell.
     */
    private void openImageSelector() {
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // 是否显示拍摄图片
        intent.putExtra("show_camera", false);
        // 最大可选择图片数量
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 5);
        // 选择模式
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
        // 默认选择
        if (selectedImages != null && selectedImages.size() > 0) {
            intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, selectedImages);
        }
        // 0x02 is the request code onActivityResult checks.
        startActivityForResult(intent, 0x02);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or any other request code leaves the current list unchanged.
        if (requestCode == 0x02 && resultCode == RESULT_OK) {
            if (data != null) {
                // Replaces the whole list. If the result has no such extra, the list becomes null
                // and the grid shows only the add cell.
                selectedImages = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public class SelectImageAdapter extends BaseAdapter {
        final public int WHAT_SET_IMAGE = 1;
        LayoutInflater inflater;

        /**
         * Created without a Looper argument, so it posts to the thread that builds the adapter
         * (the UI thread, from initViews). Decoding and cropping therefore run just after getView
         * returns, still on that thread.
         */
        Handler imageHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_SET_IMAGE: {
                        ImageView image  = (ImageView)msg.obj;
                        String filePath = msg.getData().getString("set_image");
                        // An empty path marks the add cell, which gets the placeholder drawable
                        // instead of a decoded file.
                        if (filePath.isEmpty()) {
                            Drawable drawable = ActivityHelper.getDrawableByName("weltatra_imv_add_image");
                            image.setImageDrawable(drawable);
                        } else {
                            Bitmap bitmap = GeneralUtil.decodeSampledBitmap(filePath);

                            // Crop to a centered square
                            if (bitmap.getHeight() > bitmap.getWidth()) {
                                int height = bitmap.getWidth();
                                Bitmap targetBitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight()/2 - bitmap.getWidth()/2, bitmap.getWidth(), height);
                                image.setImageBitmap(targetBitmap);
                            } else {
                                int width = bitmap.getHeight();
                                Bitmap targetBitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth()/2 - bitmap.getHeight()/2, 0, width, bitmap.getHeight());
                                image.setImageBitmap(targetBitmap);
                            }
                        }

                        break;
                    }
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        public SelectImageAdapter(Context context) {
            super();

            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // One extra cell for the "add" button while fewer than 5 images are selected
            if (GeneralUtil.isNotNull(selectedImages)) {
                // Three images give 4 cells (3 plus add). Five images give 5 cells and no add
                // cell.
                return selectedImages.size() < 5 ? (selectedImages.size() + 1) : selectedImages.size();
            } else {
                return 1;
            }
        }

        @Override
        public Object getItem(int position) {
            return selectedImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final String data;
            // Any position at or past the list size maps to "", which bindItem and the handler
            // treat as the add cell.
            if (selectedImages != null && position < selectedImages.size()) {
                data = selectedImages.get(position);
            } else {
                data = "";
            }

            View view;
            if (null == convertView) {
                view = inflater.inflate(ActivityHelper.getLayoutResId("weltatra_select_image"), null);
            } else {
                view = convertView;
            }

            final ImageView image = (ImageView) view.findViewById(ActivityHelper.getIdResId("image"));
            final ImageView delete = (ImageView) view.findViewById(ActivityHelper.getIdResId("mDeleteView_weltatra_view_listitem"));
            // The listener is reattached on every bind, so a recycled view always deletes the
            // position it currently shows. On the add cell the button is hidden.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removing shifts later entries down one index. The refresh rebinds every cell
                    // so the captured positions match the list again.
                    selectedImages.remove(position);
                    adapter.notifyDataSetChanged();
                }
            });
            TextView add = (TextView) view.findViewById(ActivityHelper.getIdResId("weltatra_txv_add_image"));
            bindItem(image, delete, add, data);
            return view;
        }

        private void bindItem(ImageView image, final ImageView delete, TextView add, String data) {
            // The add label and the delete button are mutually exclusive: the add cell shows only
            // the label, and an image cell shows only the delete button.
            if (data.isEmpty()) {
                delete.setVisibility(View.GONE);
                add.setVisibility(View.VISIBLE);
            } else {
                delete.setVisibility(View.VISIBLE);
                add.setVisibility(View.GONE);
            }

            // The ImageView goes in obj and the path under "set_image"; imageHandler reads both
            // back.
            Message msg = new Message();
            msg.what = WHAT_SET_IMAGE;
            msg.obj = image;
            Bundle bundle = new Bundle();
            bundle.putString("set_image", data);
            msg.setData(bundle);
            imageHandler.sendMessage(msg);
        }
    }
}
