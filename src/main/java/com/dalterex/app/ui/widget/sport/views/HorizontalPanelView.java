/*
 * Draws the GPS fix that matches a time offset as up to three lines of text at the bottom left of
 * the panel. setTrack loads the track's fixes and, given a player, posts refreshTask on the main
 * looper. refreshTask feeds the player's position to setOffsetMs every getRefreshFreq() ms and
 * reposts itself while player is set. setOffsetMs picks the fix, stores it in current and
 * invalidates, and onDraw renders current. onPlayerStopped and detaching from the window remove
 * the pending task.
 */
package com.dalterex.app.ui.widget.sport.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.base.DalterexSDK;

import java.util.List;

import app.media.MediaPlayer;
import app.util.GeneralUtils;
import gps.GpsFix;

/**
 * The sport data drawn over a video: speed, altitude and position of the track's fix at the
 * playing position (or at the offset set by setOffsetMs when no player is given, as for the
 * watermark). It follows the player every getRefreshFreq() ms.
 */
public class HorizontalPanelView extends AbsPanelView {
    /**
     * In milliseconds, so the panel follows the player once a second.
     */
    public static final int REFRESH_FREQ = 1000;
    public VTrack track;
    public List<GpsFix> points;
    public MediaPlayer player;
    public long offsetMs = 0;
    public GpsFix current;
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Handler refreshHandler = new Handler(Looper.getMainLooper());
    /**
     * Does nothing once player is null, so clearing player ends the loop after at most one more
     * run.
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                setOffsetMs(player.getCurrentPosition());
                refreshHandler.postDelayed(this, getRefreshFreq());
            }
        }
    };

    public HorizontalPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // FrameLayout skips onDraw by default; without this the text would never be drawn.
        setWillNotDraw(false);
        textPaint.setColor(Color.WHITE);
        textPaint.setShadowLayer(2, 1, 1, Color.BLACK);
        // Fourteen scaled pixels, so the text follows the user's font size setting.
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** Shows file's track, following player when it is not null. */
    public void setTrack(VTrack file, MediaPlayer player) {
        // Removes any pending refresh first, so calling setTrack again leaves only the loop posted
        // below.
        refreshHandler.removeCallbacks(refreshTask);
        this.player = player;
        // Reloads the fixes only for a different track or when none are loaded; a null file keeps
        // the current track and fixes.
        if (file != null && (points == null || !file.equals(track))) {
            track = file;
            points = file.getGnrmcs(false);
        }
        setOffsetMs(player == null ? offsetMs : player.getCurrentPosition());
        if (player != null) {
            refreshHandler.postDelayed(refreshTask, getRefreshFreq());
        }
    }

    public int getRefreshFreq() {
        return REFRESH_FREQ;
    }

    /** Picks the fix at offset ms from the track's start. */
    public void setOffsetMs(long offset) {
        offsetMs = offset;
        GpsFix found = null;
        // Offsets count from the first fix's timestamp, and the last fix not later than start +
        // offset wins. For example, fixes at 1000, 2000 and 3000 with offset 1500 give a limit of
        // 2500, so the 2000 fix is picked; a negative offset picks none.
        if (points != null && !points.isEmpty()) {
            long start = points.get(0).timestamp;
            for (GpsFix fix : points) {
                if (fix.timestamp > start + offset) {
                    break;
                }
                found = fix;
            }
        }
        current = found;
        invalidate();
    }

    /** Playback stopped: stops following the player and clears the data shown. */
    public void onPlayerStopped() {
        refreshHandler.removeCallbacks(refreshTask);
        player = null;
        current = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        GpsFix fix = current;
        if (fix == null) {
            return;
        }
        // Lines are 1.3 text sizes apart and drawn upward from one line above the bottom, so the
        // coordinates end up on top when speed and altitude are shown.
        float line = textPaint.getTextSize() * 1.3f;
        float x = line / 2;
        float y = getHeight() - line;
        if (fix.speed >= 0) {
            String unit = DalterexSDK.configMgr.config.speedUnit;
            canvas.drawText((int) GeneralUtils.convertSpeedUnit(fix.speed, unit) + " " + unit, x, y, textPaint);
            y -= line;
        }
        // An altitude equal to -999 or -1 is not drawn.
        if (fix.altitude != -999.0F && fix.altitude != -1.0F) {
            canvas.drawText((int) fix.altitude + " m", x, y, textPaint);
            y -= line;
        }
        canvas.drawText(String.format(java.util.Locale.US, "%.5f, %.5f", fix.latitude, fix.longitude),
                x, y, textPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this a posted task would keep running and holding the view after it leaves the
        // window.
        refreshHandler.removeCallbacks(refreshTask);
    }
}
