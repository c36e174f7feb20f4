/*
 * Renders a sport panel into a file of PNG frames and later plays them back as bitmaps by time.
 * writeOsd opens a temp file and posts a message to a main-looper handler. Each handler step sets
 * the panel offset, snapshots the layout, appends a 4-byte big-endian length plus the PNG bytes,
 * then advances by refreshFreq. writeOsd blocks, polling every 500 ms, so it must be called off
 * the main thread or the handler can never run. getWatermark reads the records back in order and
 * caches the last decoded bitmap. release closes the reader, deletes the file and recycles the
 * cache.
 */
package com.dalterex.app.ui.widget.sport.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.base.service.StorageMgr;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import app.bytes.ByteUtils;
import app.bytes.FileHashUtil;
import app.bytes.ImageLoader;
import app.bytes.IoUtils;
import app.bytes.Logger;
import app.bytes.ThreadUtils;

/**
 * 视频解析后的水印View，用于生成水印图片
 */
public class VideoWatermarkView extends LinearLayout {
    public static final String TEMP_THUMB_DIR = StorageMgr.TEMP_CACHE_FILE_PATH + "video_analysis_thumb/";

    public View watermarkLayout;
    public HorizontalPanelView panelView;

    public VideoWatermarkView(Context context) {
        super(context);
        init(context);
    }

    public VideoWatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoWatermarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public int refreshFreq = 1000;//单位ms
    public float speed = 0;
    public String bitmapFilePath;
    public BufferedInputStream watermarkInput;
    public Bitmap cachedBitmap;
    public long lastBitmapTime;


    //写文件自动任务相关
    public BufferedOutputStream outputStream = null;
    /**
     * Volatile because the main-thread handler writes these while writeOsd polls them from its own
     * thread.
     */
    public volatile long currentOffsetMs = 0;//当前偏移值
    public volatile long endOffsetMs = 0;
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // One frame per message, rescheduled while currentOffsetMs <= endOffsetMs; e.g. start
            // 0, end 3000, freq 1000 gives frames at 0, 1000, 2000 and 3000, then 4000 stops.
            if (msg.what == 0x5b7f) {
                try {
                    panelView.setOffsetMs(currentOffsetMs);
                    panelView.invalidate();//更新显示

                    Logger.debug("VideoWatermarkView","setOffsetMs:"+currentOffsetMs);
                    Bitmap bitmap = ImageLoader.loadBitmapFromView(watermarkLayout);
                    //写文件
                    if (bitmap != null && outputStream != null) {
                        byte[] pngBytes = compressToPng(bitmap);
                        //加入长度头部
                        outputStream.write(ByteUtils.toBytesBE(pngBytes.length));
                        //加入字节数组
                        outputStream.write(pngBytes);
                        // The snapshot is recycled only after its bytes are written.
                        bitmap.recycle();
                    }


                    currentOffsetMs += refreshFreq;

                    if (currentOffsetMs <= endOffsetMs) {
                        handler.sendEmptyMessage(0x5b7f);
                    }
                } catch (Exception e) {
                    Logger.error("VideoWatermarkView", e);
                    // Dropping end below the current offset ends writeOsd's wait loop, and no
                    // further message is sent.
                    endOffsetMs = currentOffsetMs - 1;
                }

            }
        }
    };

    /**
     * 写osd
     *
     * @param startMs 开始偏移
     * @param endMs   结束偏移
     * @param speed   速度
     */
    public void writeOsd(long startMs, long endMs, float speed) {
        // release deletes the previous path's file and zeroes speed, so both are set only after
        // it.
        release();
        this.speed = speed;
        bitmapFilePath = TEMP_THUMB_DIR + "bitmap_" + FileHashUtil.hash(String.valueOf(System.currentTimeMillis()));
        // Frame spacing comes from the panel and is reused by getWatermark to decide when to read
        // the next record.
        refreshFreq = panelView.getRefreshFreq();
        currentOffsetMs = startMs;
        endOffsetMs = endMs;
        long startTime = System.currentTimeMillis();

        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(bitmapFilePath));
            //开始任务
            handler.sendEmptyMessage(0x5b7f);

            //等待结束
            while (currentOffsetMs <= endOffsetMs) {
                // Busy-waits until the handler pushes currentOffsetMs past endOffsetMs, either
                // normally or by the error path.
                ThreadUtils.sleep(500L);
            }
        } catch (Exception e) {
            Logger.error("VideoWatermarkView", e);
        } finally {
            // Nulling the field makes any later handler step skip the write.
            IoUtils.closeQuietly(outputStream);
            outputStream = null;
        }
        Logger.debug("VideoWatermarkView", "write osd ,start/end:" + startMs + "/" + endMs + " , makeTime:" + (System.currentTimeMillis() - startTime));
    }

    /**
     * 释放资源
     */
    public void release() {
        IoUtils.closeQuietly(watermarkInput);
        watermarkInput = null;
        if (!TextUtils.isEmpty(bitmapFilePath)) {
            File file = new File(bitmapFilePath);
            if (file.exists()) {
                file.delete();
            }
        }

        // The field is cleared only when a live bitmap was recycled.
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        lastBitmapTime = 0;
        speed = 0;
    }

    /**
     * Each call that misses the cache consumes exactly one record, so frames are taken in file
     * order whatever mills is.
     */
    public Bitmap getWatermark(long mills) {
        Logger.debug("VideoWatermarkView", "getWatermark time:" + mills);
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            // A new frame is read once refreshFreq/speed ms have passed; e.g. 1000/2.0 gives 500
            // ms. With speed 0 the float division gives infinity, so a cached bitmap is always
            // reused.
            if (mills - lastBitmapTime < refreshFreq / speed) {
                return cachedBitmap;
            }
        }

        try {
            // The reader is opened lazily on the first miss and kept open across calls.
            if (watermarkInput == null && new File(bitmapFilePath).exists()) {
                watermarkInput = new BufferedInputStream(new FileInputStream(bitmapFilePath));
            }
            if (watermarkInput != null) {
                byte[] lenBytes = new byte[4];
                // Fewer than 4 bytes means end of file, so the previous bitmap is returned.
                int readLen = watermarkInput.read(lenBytes, 0, 4);
                //读取到长度
                if (readLen == 4) {
                    int bodyLength = ByteUtils.readIntBE(lenBytes);//读取长度int
                    byte[] bitmapBytes = new byte[bodyLength];
                    readLen = watermarkInput.read(bitmapBytes, 0, bodyLength);

                    //读取到数据，读取等量的图片
                    if (readLen == bodyLength) {
                        cachedBitmap = decodeBitmap(bitmapBytes);
                        lastBitmapTime = mills;
                        Logger.debug("VideoWatermarkView", "get new bitmap, length:" + readLen);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("VideoWatermarkView", e);
        }

        return cachedBitmap;
    }

    public Bitmap decodeBitmap(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * PNG is lossless, so the quality value 100 is ignored by the compressor.
     */
    public final byte[] compressToPng(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * The view starts INVISIBLE so it is laid out for snapshots without being shown; the layout is
     * inflated without a parent, then added.
     */
    public final void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        //初始化
        super.setVisibility(INVISIBLE);
        watermarkLayout = View.inflate(context, R.layout.sport_video_watermark_layout, null);
        addView(watermarkLayout);

        //面板
        panelView = (HorizontalPanelView) watermarkLayout.findViewById(R.id.sport_panel);
    }


    /**
     * Gives the inflated layout and the panel the same pixel size, then passes the track to the
     * panel; both params must be MarginLayoutParams or the casts throw.
     */
    public void setWatermarkSize(VTrack track, int width, int height) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) watermarkLayout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        // 设置Panel大小
        ViewGroup.MarginLayoutParams panelLayoutParams = (ViewGroup.MarginLayoutParams) panelView.getLayoutParams();
        panelLayoutParams.width = width;
        panelLayoutParams.height = height;
        panelView.setLayoutParams(panelLayoutParams);
        panelView.setTrack(track, null);
    }
}
