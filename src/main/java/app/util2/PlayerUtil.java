/*
 * Static helpers for screen size and for saving bitmaps. Two methods read the display's width and
 * height in pixels, one counting system decoration areas and one leaving them out. A third writes
 * a bitmap as JPEG and frees it afterwards.
 */
package app.util2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import app.bytes.IoUtils;
import app.bytes.Logger;
import app.compat.SdkVersion;

public class PlayerUtil {

    public static String TAG = "VPlayerUtil";

    /**
     * 获取屏幕真实尺寸（含系统装饰区域）
     */
    @SuppressLint("NewApi")
    public static DisplayMetrics getRealDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        // On the newer path only widthPixels and heightPixels are set on a fresh DisplayMetrics.
        // The older path returns the context's resource metrics instead.
        if (SdkVersion.isNewApi()) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            // getRealSize includes areas such as the status and navigation bars, unlike the
            // getSize call below.
            display.getRealSize(size);
            metrics.widthPixels = size.x;
            metrics.heightPixels = size.y;
        } else {
            metrics = context.getResources().getDisplayMetrics();
        }
        return metrics;
    }

    /**
     * 获取显示信息
     */
    @SuppressLint("NewApi")
    public static DisplayMetrics getDisplayMetrics2(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        //WindowManager、Display
        if (SdkVersion.isNewApi()) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            // getSize gives the area usable by the app, leaving out system decoration.
            display.getSize(size);
            metrics.widthPixels = size.x;
            metrics.heightPixels = size.y;
        } else {
            metrics = context.getResources().getDisplayMetrics();
        }
        return metrics;
    }

    /**
     * 将图片保存为JPEG，保存后图片会被回收
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        // A null or already recycled bitmap returns false before any file is opened.
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        BufferedOutputStream bos = null;
        boolean isSucc = false;
        try {
            File fn = new File(path);
            bos = new BufferedOutputStream(new FileOutputStream(fn));
            // A quality of 100 out of 100 is the highest JPEG quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            isSucc = true;
        } catch (Exception e) {
            Logger.logException(TAG, e);
        } finally {
            // The bitmap is recycled whether or not writing worked, so callers must not draw it
            // afterwards.
            bitmap.recycle();
            IoUtils.closeQuietly(bos);
        }
        return isSucc;
    }

}
