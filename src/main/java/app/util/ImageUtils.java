/*
 * Bitmap helpers for compressing, decoding, thumbnailing, capturing and saving images. Most
 * decoders do two passes: a bounds-only decode reads the size, a sample size is worked out from
 * it, and a second decode loads the pixels. The file writers log errors and report them through
 * their return value instead of throwing.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import app.bytes.IoUtils;
import app.bytes.Logger;

public class ImageUtils {

    public static final int COMPRESS_MAX_EDGE_1080P = 1920;
    public static final int COMPRESS_MAX_EDGE_720P = 1280;
    /**
     * The byte limits are 102400, 512000 and 1048576.
     */
    public final static long COMPRESS_MAX_100KB = 1024 * 100;
    public final static long COMPRESS_MAX_500KB = 1024 * 500;
    public final static long COMPRESS_MAX_1MB = 1024 * 1024;

    /**
     * 图片定比例压缩并保存
     */
    public static Boolean compressImageToFile(String srcPath, String dscPath, int edgeLen) {
        // The sample size is never below 2, even for small images. A 4000x3000 image with edgeLen
        // 1280 gives 4000 / 1280 = 3, and with edgeLen 1920 gives 2.
        Boolean result = null;
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, newOpts);
        int maxLen = Math.max(newOpts.outWidth, newOpts.outHeight);
        int ratio = 2;
        if (maxLen > edgeLen) {
            ratio = Math.max(2, maxLen / edgeLen);
        }
        newOpts.inJustDecodeBounds = false;
        newOpts.inSampleSize = ratio;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        // An undecodable source returns false before any file is touched.
        if (bitmap == null)
            return false;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The image is encoded to JPEG at quality 70 in memory, so a failed encode cannot leave a
        // partial file.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        FileOutputStream writeOut = null;
        try {
            File file = new File(dscPath);
            // An existing file is deleted, and the FileOutputStream below creates it again.
            if (file.exists()) {
                file.delete();
            } else {
                file.createNewFile();
            }
            writeOut = new FileOutputStream(file);
            writeOut.write(baos.toByteArray());
            writeOut.flush();
            result = true;
        } catch (Exception e) {
            Logger.error("ImgUtils", e);
            result = false;
        } finally {
            IoUtils.closeQuietly(writeOut);
            IoUtils.closeQuietly(baos);
        }
        // Every path that reaches here has set result, so it is true or false here, never null.
        return result;
    }

    /**
     * 解码图片
     */
    public static Bitmap decodeScaledBitmap(String src, int width, int height) {
        // Uses the larger of the two ratios, so the result fits inside width by height.
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);

        options.inJustDecodeBounds = false;
        int srcH = options.outHeight;
        float scaleW = (float) options.outWidth / width;
        float scaleH = (float) srcH / height;
        float scale = scaleW > scaleH ? scaleW : scaleH;
        // A ratio of zero or less, as when the bounds could not be read, falls back to 1.
        if (scale <= 0.0F) {
            scale = 1;
        }
        // Math.max always picks scale + 0.5, so this rounds to the nearest integer. Fitting
        // 4000x3000 into 800x800 gives ratios 5 and 3.75, and 5.5 becomes 5.
        options.inSampleSize = (int) Math.max(scale, scale + 0.5);

        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap != null) {
            bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        }
        return bitmap;
    }

    /**
     * 解码缩略图
     */
    public static Bitmap decodeThumbnail(String path, int width, int height, boolean filter) {

        // RGB_565 uses 2 bytes per pixel, with no alpha.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inJustDecodeBounds = false;
        int originW = opts.outWidth;
        int originH = opts.outHeight;
        float scaleW = (float) opts.outWidth / width;
        float scaleH = (float) originH / height;
        int scale = 1;
        // Uses the smaller ratio, truncated, so the decode stays at least as large as the target
        // on one side. Fitting 4000x3000 into 400x400 gives 10 and 7.5, so the sample size is 7.
        if (scaleW < scaleH) {
            scale = (int) scaleW;
        } else {
            scale = (int) scaleH;
        }
        if (scale <= 1) {
            scale = 1;
        }
        opts.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        // Changes one target side to keep the aspect ratio. For the same image, width becomes 4000
        // * 400 / 3000 = 533, and the bitmap is cropped to 533x400.
        if (filter) {
            if (scaleW > scaleH) {
                width = (int) (((float) originW) * height / originH);
            } else {
                height = (int) (((float) originH) * width / originW);
            }
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, 2);
        }
        if (bitmap != null) {
            bitmap.setDensity(DisplayMetrics.DENSITY_LOW);
        }
        return bitmap;
    }

    /**
     * 根据视频文件路径创建视频缩略图
     */
    public static Bitmap createVideoThumbnail(String src, int width, int height) {
        String path = src.replace("file://", "");

        return ThumbnailUtils.createVideoThumbnail(path, 2);
    }

    /**
     * 获取本地图片大小
     */
    public static int[] getImageSize(String sourcePath) {
        // Only the bounds are decoded, so no pixels are loaded. The result is {width, height}, and
        // both become 0 if either one is not positive.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(sourcePath, options);
        int imgHeight = options.outHeight;
        int imgWidth = options.outWidth;
        if (imgHeight <= 0 || imgWidth <= 0) {
            imgHeight = imgWidth = 0;
        }
        return new int[]{imgWidth, imgHeight};

    }

    /**
     * 读取视频文件的某一帧图像
     */
    public static Bitmap extractVideoFrame(String path, int scaleMode) {
        Bitmap b = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // http URLs use the overload that takes a header map, here an empty one. Other paths
            // use the plain overload.
            if (path.toLowerCase().startsWith("http://"))
                retriever.setDataSource(path, new HashMap<String, String>());
            else
                retriever.setDataSource(path);
            b = retriever.getFrameAtTime();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The retriever is released whether or not a frame was read.
            IoUtils.release(retriever);
        }

        if (b == null) {
            return null;
        }

        final int width = b.getWidth();
        final int height = b.getHeight();

        // MINI_KIND caps the longest edge at 512: 1920x1080 scales by 0.2667 to 512x288. Smaller
        // frames are kept as they are.
        if (scaleMode == MediaStore.Video.Thumbnails.MINI_KIND) {
            int maxEdge = 512;
            int maxSize = Math.max(width, height);
            if (maxSize > maxEdge) {
                float scale = maxEdge / (float) (maxSize);
                b = Bitmap.createScaledBitmap(b, Math.round(width * scale), Math.round(height * scale), true);
            }
        } else if (scaleMode == MediaStore.Video.Thumbnails.MICRO_KIND) {
            // MICRO_KIND always crops to 320x180 (320 * 9 / 16). Any other mode returns the frame
            // unscaled.
            int frameWidth = 320;
            int frameHeight = frameWidth * 9 / 16;
            int widthRatio = frameWidth / width;
            b = ThumbnailUtils.extractThumbnail(b, frameWidth, frameHeight, 2);
        }

        return b;
    }

    /**
     * 截图
     */
    public static Bitmap captureView(View view) {
        // First draws the view onto a canvas at its current size. This only works once the view
        // has been laid out with a non-zero size.
        try {
            int width = view.getWidth();
            int height = view.getHeight();
            if (width > 0 && height > 0) {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                if (bitmap != null) {
                    Canvas canvas = new Canvas(bitmap);
                    view.draw(canvas);
                    return bitmap;
                }
            }
        } catch (Throwable e) {
            Logger.error("ImgUtils", e);
        }

        // ----- 备用方案 ---
        try {
            // Fallback path: measures with no constraints, lays the view out at its measured size,
            // then reads the drawing cache. Null means both paths failed.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

            int width = Math.max(view.getWidth(), view.getMeasuredWidth());
            int height = Math.max(view.getHeight(), view.getMeasuredHeight());

            if (width > 0 && height > 0) {
                view.buildDrawingCache();
                Bitmap bitmap = view.getDrawingCache();
                if (bitmap != null) {
                    return bitmap;
                }
            }
        } catch (Throwable e) {
            Logger.error("ImgUtils", e);
        }
        return null;
    }

    /**
     * 保存bitmap到本地文件
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        // A null or recycled bitmap returns false without opening the file.
        if ((bitmap != null) && (!bitmap.isRecycled())) {
            BufferedOutputStream stream = null;
            try {
                File f = new File(path);
                stream = new BufferedOutputStream(new FileOutputStream(f));
                // JPEG at quality 100. The bitmap is recycled in finally whatever the outcome, so
                // the caller must not use it after this call.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.flush();
                return true;
            } catch (Exception e) {
                Logger.error("ImgUtils", e);
            } finally {
                bitmap.recycle();
                IoUtils.closeQuietly(stream);
            }
        }
        return false;
    }

    /**
     * 保存数据流到本地文件
     */
    public static boolean writeBytesToFile(byte[] datas, String path) {
        // Null data or an empty path returns false. Otherwise the file is opened without append
        // and its bytes are replaced.
        if (datas == null || TextUtils.isEmpty(path))
            return false;

        FileOutputStream writeOut = null;
        try {
            writeOut = new FileOutputStream(path);
            writeOut.write(datas);
            return true;
        } catch (IOException e) {
            Logger.error("ImgUtils", e);
        } finally {
            IoUtils.closeQuietly(writeOut);
        }
        return false;
    }
}
