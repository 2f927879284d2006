// Stand-in for lovetuzitong's multi-image-selector MultiImageSelectorActivity (not served by any
// registry). No camera entry: "show_camera" is accepted and ignored.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the image files of the pictures folder, by name. In single mode (select_count_mode 0) a
 * tap returns that image at once; in multi mode (1) taps toggle images, up to max_select_count,
 * starting from default_list, and the done button returns them. The paths come back as
 * EXTRA_RESULT.
 */
public class MultiImageSelectorActivity extends Activity {
    /**
     * The flag is never read here. In the library, a true value adds a camera entry to the picker
     * that takes a photo and returns it.
     */
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    /** 0 single, 1 multi. */
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_RESULT = "select_result";

    private final ArrayList<File> images = new ArrayList<>();
    private ArrayList<String> selected;
    private boolean multi;
    private int max;
    private Button done;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        multi = getIntent().getIntExtra(EXTRA_SELECT_MODE, 1) == 1;
        max = getIntent().getIntExtra("max_select_count", 9);
        selected = getIntent().getStringArrayListExtra("default_list");
        if (selected == null) selected = new ArrayList<>();
        // Only files directly inside the public pictures folder are offered, sorted by path. The
        // library instead queries the device's media store for images in every folder.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.isFile() && f.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|webp|bmp)")) images.add(f);
            }
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        done = new Button(this);
        done.setId(android.R.id.button1);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(selected);
            }
        });
        done.setVisibility(multi ? View.VISIBLE : View.GONE);
        root.addView(done);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setAdapter(adapter = new ImageAdapter());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(images.get(position).getPath());
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        showCount();
    }

    private void pick(String path) {
        if (!multi) {
            ArrayList<String> one = new ArrayList<>();
            one.add(path);
            finishWith(one);
            return;
        }
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < max) {
            selected.add(path);
        } else {
            Toast.makeText(this, "最多只能选择" + max + "张图片", Toast.LENGTH_SHORT).show();
        }
        adapter.notifyDataSetChanged();
        showCount();
    }

    private void showCount() {
        done.setText("完成(" + selected.size() + "/" + max + ")");
    }

    private void finishWith(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, paths);
        setResult(RESULT_OK, data);
        finish();
    }

    /** A row: thumbnail, file name and, in multi mode, whether it is picked. */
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
            LinearLayout row = new LinearLayout(MultiImageSelectorActivity.this);
            int size = (int) (64 * getResources().getDisplayMetrics().density);
            File image = images.get(position);
            ImageView thumb = new ImageView(MultiImageSelectorActivity.this);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(image.getPath(), options);
            options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / size);
            options.inJustDecodeBounds = false;
            thumb.setImageBitmap(BitmapFactory.decodeFile(image.getPath(), options));
            row.addView(thumb, new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(MultiImageSelectorActivity.this);
            name.setText(image.getName());
            name.setGravity(Gravity.CENTER_VERTICAL);
            row.addView(name, new LinearLayout.LayoutParams(0, size, 1));
            if (multi) {
                CheckBox check = new CheckBox(MultiImageSelectorActivity.this);
                check.setChecked(selected.contains(image.getPath()));
                check.setClickable(false);
                check.setFocusable(false);
                row.addView(check);
            }
            return row;
        }
    }
}
