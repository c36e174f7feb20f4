/*
 * Reads the source path from the intent and shows a preview tinted through an ImageView colour
 * filter. On save, a background job redraws the full-size file through the same matrix.
 * filterMatrix is the single source of the four looks, so the preview and the written file match.
 * filterIndex carries the chosen look from the row to save, and saving drops further save taps
 * while a job runs.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.bytes.FileUtils;
import app.util.ImageUtils;
import app.util.StringUtils;
import async.AsyncJob;

/**
 * Photo filter screen: shows the album photo given as "key_filter_image_path" with a colour filter
 * chosen from a row (original, black and white, sepia, vivid). Saving writes a new JPEG beside
 * the source, adds it to the local album and returns its path as "key_save_image_path".
 */
public class ImageEditActivity extends AbsActionbarActivity implements View.OnClickListener {

    /**
     * Intent extra keys: the source path comes in under the first, and the saved path goes back to
     * the caller under the second.
     */
    public static final String KEY_FILTER_IMAGE_PATH = "key_filter_image_path";
    public static final String KEY_SAVE_IMAGE_PATH = "key_save_image_path";

    /**
     * The position in this array is the filter index that filterMatrix switches on.
     */
    private static final String[] FILTER_NAMES = {"Original", "B&W", "Sepia", "Vivid"};

    public String srcPath;
    public ImageView previewImage;
    public LinearLayout filterBar;
    public int filterIndex = 0;
    public boolean saving;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit_layout);
        srcPath = getIntent().getStringExtra(KEY_FILTER_IMAGE_PATH);
        // An empty or missing path closes the screen at once; the return keeps the rest of
        // onCreate from wiring views or decoding a file that is not there.
        if (StringUtils.isEmpty(srcPath) || !new File(srcPath).exists()) {
            finish();
            return;
        }
        findViewById(R.id.btn_image_edit_back).setOnClickListener(this);
        findViewById(R.id.btn_image_edit_save).setOnClickListener(this);
        previewImage = findViewById(R.id.iv_image_edit_preview);
        filterBar = findViewById(R.id.ll_image_edit_filters);
        // Each item keeps its index as its tag, so one lambda serves all items; width 0 with
        // weight 1 splits the row evenly.
        for (int i = 0; i < FILTER_NAMES.length; i++) {
            TextView item = new TextView(this);
            item.setText(FILTER_NAMES[i]);
            item.setGravity(Gravity.CENTER);
            item.setTag(i);
            item.setOnClickListener(v -> selectFilter((Integer) v.getTag()));
            filterBar.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // The preview asks decodeScaledBitmap for the larger screen side in both directions; save
        // does not reuse this bitmap but decodes the original file itself.
        int size = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        previewImage.setImageBitmap(ImageUtils.decodeScaledBitmap(srcPath, size, size));
        // Starts with the identity filter and the first item highlighted, matching filterIndex 0.
        selectFilter(0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_image_edit_back) {
            finish();
        } else if (id == R.id.btn_image_edit_save) {
            save();
        }
    }

    public final void selectFilter(int index) {
        filterIndex = index;
        // The filter tints only the drawing of the ImageView; the preview bitmap itself is left
        // unchanged.
        previewImage.setColorFilter(new ColorMatrixColorFilter(filterMatrix(index)));
        // Amber for the chosen index, white for the rest; every child is a TextView added in
        // onCreate.
        for (int i = 0; i < filterBar.getChildCount(); i++) {
            ((TextView) filterBar.getChildAt(i)).setTextColor(i == index ? 0xFFFFC107 : 0xFFFFFFFF);
        }
    }

    /**
     * Index 0, or any index without a case, gives the identity matrix.
     */
    public static ColorMatrix filterMatrix(int index) {
        ColorMatrix matrix = new ColorMatrix();
        switch (index) {
            case 1:
                matrix.setSaturation(0);
                break;
            // Sepia first removes saturation, then scales the channels: a grey of 200 becomes
            // about R 200, G 178, B 142, with alpha unchanged.
            case 2:
                matrix.setSaturation(0);
                ColorMatrix tint = new ColorMatrix();
                tint.setScale(1.0f, 0.89f, 0.71f, 1.0f);
                matrix.postConcat(tint);
                break;
            case 3:
                // Saturation above 1 pushes colours further from grey.
                matrix.setSaturation(1.6f);
                break;
            default:
                break;
        }
        return matrix;
    }

    public final void save() {
        // saving is cleared only in onPostExecute, so taps during a running save do nothing.
        if (saving) return;
        saving = true;
        // Copied so that a filter tap during the job cannot change what gets written.
        final int index = filterIndex;
        new AsyncJob<Object, String>() {
            @Override
            public String doInBackground(Object o) {
                // A full-size decode; null for an unreadable file ends in the save-failed message.
                Bitmap src = BitmapFactory.decodeFile(srcPath);
                if (src == null) return null;
                // Drawing the source onto a new bitmap of the same size through the paint applies
                // the matrix to every pixel.
                Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
                Paint paint = new Paint();
                paint.setColorFilter(new ColorMatrixColorFilter(filterMatrix(index)));
                new Canvas(out).drawBitmap(src, 0, 0, paint);
                src.recycle();
                // Locale.US keeps the stamp in ASCII digits. For example, photo.png is written as
                // photo_ followed by the yyyyMMddHHmmss stamp and .jpg, in the same folder.
                String stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                String dstPath = new File(new File(srcPath).getParentFile(),
                        FileUtils.getNameWithoutExt(new File(srcPath).getName()) + "_" + stamp + ".jpg").getAbsolutePath();
                // A failed write returns before the album is told of the file.
                if (!ImageUtils.saveBitmapToFile(out, dstPath)) return null;
                ((AlbumService) DalterexSDK.getModule("module_album")).localResService.newFileSave(dstPath);
                return dstPath;
            }

            @Override
            public void onPostExecute(String dstPath) {
                saving = false;
                // The result is delivered only while the screen still exists.
                if (isFinishing() || isDestroyed()) return;
                if (dstPath == null) {
                    showError(R.string.comm_msg_save_failed);
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra(KEY_SAVE_IMAGE_PATH, dstPath));
                finish();
            }
        }.execute();
    }
}
