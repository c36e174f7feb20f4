/*
 * Turns camera video into Bitmaps by two routes sharing one singleton. decode(byte[]) handles a
 * single frame on the caller's thread: it sends the frame to MediaCodec or BitmapFactory and
 * scales it to width x height when those are known. decode() reads a tcp or http stream on the
 * caller's thread and cuts JPEG frames from it. It keeps the latest frame in lastFrame and queues
 * frames in cache, where getShowBitmap hands them out oldest first. decodeEnd, called from another
 * thread, stops it by clearing decoding and closing the stream. reset clears cache, size and codec
 * between sources.
 */
package com.dalterex.libs.utils.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.LinkedList;

import app.bytes.Logger;
import app.net.AddressUtil;

/**
 * A plain stand-in for the product's video decoder (no served package decodes the cameras'
 * streams). Single frames: H.264 frames (Annex B, starting with a start code) are decoded with
 * Android's MediaCodec, the decoder kept from frame to frame until reset(); other frames are read
 * as JPEG with BitmapFactory. Streams: JPEG frames read over tcp://host:port or http(s):// (an
 * MJPEG stream); rtsp:// streams are not decoded and report ERR_UNSUPPORTED. Decoded stream
 * frames wait in a small cache for the player to draw.
 */
public class VideoDecoder implements FrameDecoder {
    private static final String TAG = "VideoDecoder";
    public static final int ERR_IO = -1;
    public static final int ERR_UNSUPPORTED = -2;
    /**
     * At most this many undrawn frames are kept; older ones are dropped as new ones arrive.
     */
    private static final int MAX_CACHE = 10;
    private static VideoDecoder instance;

    /**
     * Size of the source: set from the first JPEG of a stream and zero after reset. When both are
     * set, decode(byte[]) scales to it and the H.264 decoder is configured with it.
     */
    public int width;
    public int height;
    /** frames decoded and not drawn yet; the player lowers it as it draws */
    public volatile int validCacheBitmapNum = 0;
    public boolean initialized = false;

    private final LinkedList<CacheBitmap> cache = new LinkedList<>();
    /**
     * Latest decoded frame from either route, read by getFrame; volatile because the stream route
     * writes it on the decoding thread.
     */
    private volatile Bitmap lastFrame;
    private DecoderListener listener;
    private String path;
    private int displayWidth;
    private int displayHeight;
    private String initParam;
    private String configParam;
    /**
     * Cleared by decodeEnd from another thread. readJpegFrames checks it before each byte, and
     * decode() checks it to tell a stop from a failure.
     */
    private volatile boolean decoding = false;
    /**
     * Set only while a stream is open, so decodeEnd can close it and unblock a read in progress.
     */
    private volatile InputStream streamIn;
    private MediaCodec codec;

    public static synchronized VideoDecoder getInstance() {
        if (instance == null) {
            instance = new VideoDecoder();
        }
        return instance;
    }

    public void setInitParam(String initParam) {
        this.initParam = initParam;
    }

    public void setConfigParam(String configParam) {
        this.configParam = configParam;
    }

    public void setDisplaySize(int width, int height) {
        this.displayWidth = width;
        this.displayHeight = height;
    }

    public void setDecoderListener(DecoderListener listener) {
        this.listener = listener;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void init() {
        reset();
        initialized = true;
    }

    /**
     * Forgets the frames and the size of the last source.
     */
    public void reset() {
        // Locked on cache because the stream thread adds to it while the player polls it.
        synchronized (cache) {
            cache.clear();
            validCacheBitmapNum = 0;
        }
        lastFrame = null;
        width = 0;
        height = 0;
        releaseCodec();
    }

    public void release() {
        decodeEnd(0);
        reset();
        initialized = false;
    }

    /**
     * Decodes one frame; scaled to width x height when those are set. Null when it is not a
     * frame this decoder reads.
     */
    public Bitmap decode(byte[] frame) {
        // At least four bytes are needed to test for the four-byte start code below.
        if (frame == null || frame.length < 4) {
            return null;
        }
        Bitmap bitmap;
        // H.264 Annex B frames start with 00 00 01 or 00 00 00 01. Anything else is tried as JPEG,
        // and BitmapFactory gives null for data it cannot read.
        if (frame[0] == 0 && frame[1] == 0 && (frame[2] == 1 || (frame[2] == 0 && frame[3] == 1))) {
            bitmap = decodeH264(frame);
        } else {
            bitmap = BitmapFactory.decodeByteArray(frame, 0, frame.length);
        }
        if (bitmap == null) {
            return null;
        }
        // For example, a 1920x1080 frame is scaled to 1280x720 when width and height are 1280 and
        // 720; with either still 0 the frame keeps its own size.
        if (width > 0 && height > 0 && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        lastFrame = bitmap;
        return bitmap;
    }

    /**
     * Decodes the stream set by setPath until decodeEnd() or the stream's end; runs on the
     * caller's thread.
     */
    public void decode() throws IOException {
        String p = path;
        if (p == null) {
            throw new IOException("no path");
        }
        decoding = true;
        InputStream in = null;
        Socket socket = null;
        HttpURLConnection conn = null;
        try {
            if (p.startsWith("tcp://")) {
                URI uri = URI.create(p);
                socket = new Socket();
                socket.connect(AddressUtil.route(uri.getHost(), uri.getPort()));
                in = socket.getInputStream();
            } else if (p.startsWith("http://") || p.startsWith("https://")) {
                conn = (HttpURLConnection) new URL(AddressUtil.route(p)).openConnection();
                // Only the connect time is bounded; reads on an MJPEG stream wait until data comes
                // or decodeEnd closes the stream.
                conn.setConnectTimeout(5000);
                in = conn.getInputStream();
            } else {
                Logger.error(TAG, "unsupported stream:" + p);
                if (listener != null) {
                    listener.onError(ERR_UNSUPPORTED);
                }
                return;
            }
            // Buffered because readJpegFrames reads one byte at a time; published in streamIn so
            // decodeEnd can close it.
            streamIn = in = new BufferedInputStream(in);
            readJpegFrames(in);
        } catch (IOException e) {
            // A stop by decodeEnd closes the stream and makes the read throw. decoding is already
            // false then, so only real failures reach the listener.
            if (decoding && listener != null) {
                listener.onError(ERR_IO);
            }
        } finally {
            // Runs on every exit, including the unsupported-scheme return, so decoding and
            // streamIn are always cleared.
            decoding = false;
            streamIn = null;
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (socket != null) {
                socket.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Stops the stream decoding.
     */
    public void decodeEnd(int reason) {
        // Clearing the flag ends readJpegFrames at its next byte, and closing the stream unblocks
        // a read in progress.
        decoding = false;
        InputStream in = streamIn;
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The oldest frame not handed out yet, or null.
     */
    public CacheBitmap getShowBitmap() {
        // poll removes the frame, so each cached frame is handed out once; validCacheBitmapNum is
        // left for the player to lower.
        synchronized (cache) {
            return cache.poll();
        }
    }

    @Override
    public Bitmap getFrame() {
        Bitmap b = lastFrame;
        // A copy, so the caller gets its own bitmap rather than the shared lastFrame.
        return b == null ? null : b.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * Synchronized on the decoder, as releaseCodec is, so reset on another thread cannot release
     * the codec in the middle of a frame.
     */
    private synchronized Bitmap decodeH264(byte[] frame) {
        try {
            // Created on the first H.264 frame and kept for the following ones, which may refer to
            // earlier frames. It is sized from width x height, or 1280x720 while those are
            // unknown.
            if (codec == null) {
                MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                        width > 0 ? width : 1280, height > 0 ? height : 720);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
                codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                codec.configure(format, null, null, 0);
                codec.start();
            }
            // Waits up to 100 ms (the timeout is in microseconds) for an input buffer; if none is
            // free the frame is dropped and null returned.
            int in = codec.dequeueInputBuffer(100000);
            if (in < 0) {
                return null;
            }
            ByteBuffer buffer = codec.getInputBuffer(in);
            buffer.clear();
            buffer.put(frame);
            // The current clock in microseconds serves as the presentation time.
            codec.queueInputBuffer(in, 0, frame.length, System.nanoTime() / 1000, 0);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Polls up to ten times for 20 ms each, about 200 ms in all. If no output comes in
            // time, null is returned, and this frame's picture may come out of a later call.
            for (int tries = 0; tries < 10; tries++) {
                int out = codec.dequeueOutputBuffer(info, 20000);
                if (out >= 0) {
                    Image image = codec.getOutputImage(out);
                    Bitmap bitmap = image == null ? null : toBitmap(image);
                    if (image != null) {
                        image.close();
                    }
                    // The image is read and closed before its buffer is given back to the codec.
                    codec.releaseOutputBuffer(out, false);
                    return bitmap;
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "h264 decode failed: " + e.getMessage());
            // A failed codec is dropped, so the next H.264 frame builds a new one.
            releaseCodec();
        }
        return null;
    }

    private synchronized void releaseCodec() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception ignored) {
            }
            codec.release();
            codec = null;
        }
    }

    /** YUV 4:2:0 (any strides) to ARGB, BT.601 */
    private static Bitmap toBitmap(Image image) {
        // Only the crop rectangle is converted, since the decoded buffer can be larger than the
        // visible picture.
        Rect crop = image.getCropRect();
        int w = crop.width();
        int h = crop.height();
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer yBuf = planes[0].getBuffer();
        ByteBuffer uBuf = planes[1].getBuffer();
        ByteBuffer vBuf = planes[2].getBuffer();
        int yRow = planes[0].getRowStride();
        int yPix = planes[0].getPixelStride();
        int uvRow = planes[1].getRowStride();
        int uvPix = planes[1].getPixelStride();
        int[] argb = new int[w * h];
        for (int j = 0; j < h; j++) {
            int y0 = crop.top + j;
            for (int i = 0; i < w; i++) {
                int x0 = crop.left + i;
                int y = (yBuf.get(y0 * yRow + x0 * yPix) & 0xFF) - 16;
                // Chroma is subsampled 2x2, so pixel (5, 3) reads chroma row 1, column 2. Going
                // through the row and pixel strides lets the same code read planar and interleaved
                // layouts.
                int uvIndex = (y0 / 2) * uvRow + (x0 / 2) * uvPix;
                int u = (uBuf.get(uvIndex) & 0xFF) - 128;
                int v = (vBuf.get(uvIndex) & 0xFF) - 128;
                // Fixed point, with coefficients scaled by 1024 and undone by the shift. For
                // example, Y 235 with U and V at 128 gives c = 1192 * 219 = 261048, and 261048 >>
                // 10 = 254 for each of R, G and B.
                int c = 1192 * Math.max(0, y);
                int r = clamp((c + 1634 * v) >> 10);
                int g = clamp((c - 833 * v - 400 * u) >> 10);
                int b = clamp((c + 2066 * u) >> 10);
                argb[j * w + i] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int x) {
        return x < 0 ? 0 : (x > 255 ? 255 : x);
    }

    /** cuts the stream at the JPEG start (FF D8) and end (FF D9) markers */
    private void readJpegFrames(InputStream in) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        boolean inFrame = false;
        int prev = -1;
        int c;
        boolean first = true;
        // read returns -1 at the stream's end, which also ends the loop.
        while (decoding && (c = in.read()) != -1) {
            if (!inFrame) {
                // Outside a frame, bytes are skipped until FF D8. Both marker bytes are written
                // because the FF came in the previous step.
                if (prev == 0xFF && c == 0xD8) {
                    inFrame = true;
                    frame.reset();
                    frame.write(0xFF);
                    frame.write(0xD8);
                }
            } else {
                frame.write(c);
                // FF D9 ends the frame; a JPEG that fails to decode is dropped without stopping
                // the stream.
                if (prev == 0xFF && c == 0xD9) {
                    inFrame = false;
                    byte[] data = frame.toByteArray();
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap != null) {
                        lastFrame = bitmap;
                        CacheBitmap cb = new CacheBitmap(bitmap, System.currentTimeMillis());
                        synchronized (cache) {
                            cache.add(cb);
                            validCacheBitmapNum++;
                            // Drops the oldest frames beyond MAX_CACHE and keeps the count in
                            // step; an 11th undrawn frame removes the first.
                            while (cache.size() > MAX_CACHE) {
                                cache.poll();
                                validCacheBitmapNum--;
                            }
                        }
                        // The first good frame fixes width and height for this stream, and the
                        // listener hears the size before the frame itself.
                        if (first) {
                            first = false;
                            width = bitmap.getWidth();
                            height = bitmap.getHeight();
                            if (listener != null) {
                                listener.onVideoSize(new ParamOptions(width, height));
                                listener.onFirstFrame(cb);
                            }
                        }
                    }
                    // Resets prev, so the next frame must start with a fresh FF D8.
                    c = -1;
                }
            }
            prev = c;
        }
    }
}
