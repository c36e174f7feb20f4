// A plain stand-in for the GeneralPlus ffmpegWrapper player (not served), written from its callers: it reads JPEG frames over http/tcp with the app's VideoDecoder and draws the last one with GLES 2. No RTSP client is served: an rtsp:// address is read as the JPEG frame stream served over HTTP at the same host, port and path (as the stand-in camera serves the GoPlus stream).
package com.tortenia.ffmpegLib;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;

import com.dalterex.libs.utils.decoder.CacheBitmap;
import com.dalterex.libs.utils.decoder.DecoderListener;
import com.dalterex.libs.utils.decoder.ParamOptions;
import com.dalterex.libs.utils.decoder.VideoDecoder;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ffmpegWrapper implements GLSurfaceView.Renderer {

    public enum ePlayerStatus {
        E_PlayerStatus_Stoped,
        E_PlayerStatus_Playing
    }

    private static ffmpegWrapper instance;
    private static volatile VideoDecoder decoder;
    private static volatile int status = ePlayerStatus.E_PlayerStatus_Stoped.ordinal();
    private static volatile long startTime;
    private static volatile Bitmap frame;
    private static volatile boolean newFrame;
    private Handler viewHandler;
    private int program;
    private int texture;

    public static synchronized ffmpegWrapper getInstance() {
        if (instance == null) {
            instance = new ffmpegWrapper();
        }
        return instance;
    }

    public void SetViewHandler(Handler handler) {
        viewHandler = handler;
    }

    public static void naSetStreaming(boolean streaming) {
    }

    public static void naSetBufferingTime(long ms) {
    }

    public static synchronized int naInitAndPlay(String url, String options) {
        naStop();
        final VideoDecoder d = new VideoDecoder();
        d.init();
        d.setPath(url.startsWith("rtsp://") ? "http://" + url.substring(7) : url);
        d.setDecoderListener(new DecoderListener() {
            @Override
            public void onFirstFrame(CacheBitmap bitmap) {
                status = ePlayerStatus.E_PlayerStatus_Playing.ordinal();
                startTime = System.currentTimeMillis();
                send(0);
            }

            @Override
            public void onVideoSize(ParamOptions size) {
            }

            @Override
            public void onError(int err) {
                status = ePlayerStatus.E_PlayerStatus_Stoped.ordinal();
            }
        });
        decoder = d;
        send(4);
        Thread t = new Thread(() -> {
            try {
                d.decode();
            } catch (Exception ignored) {
            }
            if (decoder == d) {
                status = ePlayerStatus.E_PlayerStatus_Stoped.ordinal();
            }
        }, "ffmpeg_stand_in");
        t.start();
        return 0;
    }

    private static void send(int what) {
        ffmpegWrapper w = getInstance();
        if (w.viewHandler != null) {
            w.viewHandler.sendEmptyMessage(what);
        }
    }

    public static synchronized int naStop() {
        VideoDecoder d = decoder;
        decoder = null;
        if (d != null) {
            d.decodeEnd(0);
        }
        status = ePlayerStatus.E_PlayerStatus_Stoped.ordinal();
        return 0;
    }

    public static int naStatus() {
        return status;
    }

    public static int[] naGetVideoRes() {
        VideoDecoder d = decoder;
        return d == null ? null : new int[]{d.width, d.height};
    }

    public long naGetPosition() {
        return status == ePlayerStatus.E_PlayerStatus_Playing.ordinal()
                ? System.currentTimeMillis() - startTime : 0;
    }

    public static int naSaveSnapshot(String path) {
        VideoDecoder d = decoder;
        Bitmap b = d == null ? null : d.getFrame();
        if (b == null) {
            return -1;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            return b.compress(Bitmap.CompressFormat.JPEG, 90, out) ? 0 : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    private static final String VS = "attribute vec4 p;attribute vec2 t;varying vec2 v;"
            + "void main(){gl_Position=p;v=t;}";
    private static final String FS = "precision mediump float;varying vec2 v;uniform sampler2D s;"
            + "void main(){gl_FragColor=texture2D(s,v);}";
    private static final float[] QUAD = {-1, -1, 0, 1, 1, -1, 1, 1, -1, 1, 0, 0, 1, 1, 1, 0};

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VS));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FS));
        GLES20.glLinkProgram(program);
        int[] t = new int[1];
        GLES20.glGenTextures(1, t, 0);
        texture = t[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    }

    private static int shader(int type, String src) {
        int s = GLES20.glCreateShader(type);
        GLES20.glShaderSource(s, src);
        GLES20.glCompileShader(s);
        return s;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        VideoDecoder d = decoder;
        CacheBitmap cb = d == null ? null : d.getShowBitmap();
        if (cb != null && cb.bitmap != null) {
            d.validCacheBitmapNum--;
            frame = cb.bitmap;
            newFrame = true;
        }
        Bitmap b = frame;
        if (b == null || d == null) {
            return;
        }
        GLES20.glUseProgram(program);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        if (newFrame) {
            newFrame = false;
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, b, 0);
        }
        FloatBuffer fb = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer().put(QUAD);
        int p = GLES20.glGetAttribLocation(program, "p");
        int t = GLES20.glGetAttribLocation(program, "t");
        fb.position(0);
        GLES20.glVertexAttribPointer(p, 2, GLES20.GL_FLOAT, false, 16, fb);
        GLES20.glEnableVertexAttribArray(p);
        fb.position(2);
        GLES20.glVertexAttribPointer(t, 2, GLES20.GL_FLOAT, false, 16, fb);
        GLES20.glEnableVertexAttribArray(t);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
