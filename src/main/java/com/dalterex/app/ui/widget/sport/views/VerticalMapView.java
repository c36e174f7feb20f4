/*
 * Plays back a recorded GPS track on a map in step with a media player. setTrack loads the track's
 * fixes and calls resetTrack, which frames the camera on the whole path and shrinks any existing
 * lines and markers to the first fix. It then starts refreshTrack. refreshTrack splits the fixes
 * into past and future around the playback position and lets drawPosition update the lines and
 * markers. It then schedules itself again through refreshHandler on the main looper until stopped
 * is set. Whether the map is expanded is saved under a stored flag and applied by applyViewMode,
 * which also pauses or resumes the map.
 */
package com.dalterex.app.ui.widget.sport.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import mapcamera.CameraUpdate;
import mapcamera.PathBuilder;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.db.DatabaseInitializer;
import com.dalterex.app.core.libs.maps.VMapView;
import com.dalterex.app.core.libs.maps.modle.VLatlng;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.widget.sport.MapMarkLayout;

import app.bytes.ImageLoader;
import app.map.api.MapDelegate;
import app.map.overlay.MarkerHolder;
import app.map.overlay.PolylineHolder;

import gps.GpsFix;
import mapoptions.MarkerOptions;
import mapoptions.PolylineOptions;
import app.media.MediaPlayer;
import navigation.NavigationLauncher;

import java.util.ArrayList;
import java.util.List;

public class VerticalMapView extends AbsPanelView
{
    private View mapLayout;
    private VMapView mapView;
    private View offlineButton;
    private View openButton;
    private MapDelegate mapAdapter;
    private MapMarkLayout markLayout;
    private MarkerHolder positionMarker;
    private View closeButton;
    private PolylineHolder remainingLine;
    private PolylineHolder passedLine;
    private PathBuilder pathBuilder;
    private MarkerHolder startMarker;

    //msg control
    private static final int MSG_WHAT_REFRESH = 1001;
    /**
     * Set by destroyView to end the refresh loop; setTrack clears it, so loading a track starts
     * the loop again.
     */
    private boolean stopped = false;
    //player info
    private MediaPlayer playback;
    //track
    private VTrack track;
    /**
     * Fixes of the current track in recorded order; null or empty means nothing is drawn and
     * refreshTrack returns at once.
     */
    private List<GpsFix> points;
    /**
     * Timestamp of the first fix, used as time zero when comparing fixes with the playback
     * position.
     */
    private long firstPointTime;
    /**
     * Both lists are cleared and refilled by each refreshTrack call, and drawPosition reads them
     * right after.
     */
    private List<VLatlng> pastPoints = new ArrayList<VLatlng>();
    private List<VLatlng> futurePoints = new ArrayList<VLatlng>();
    /**
     * Time of the last marker icon redraw, used by drawPosition to redraw the icon at most every
     * 1200 ms.
     */
    private long lastMarkerUpdate = System.currentTimeMillis();
    /**
     * Last fix passed to drawPosition; a repeat call with the same object does nothing.
     */
    private GpsFix lastPoint = null;
    /**
     * True when the map is shown and the close button is visible, false when only the open button
     * shows.
     */
    private boolean expanded = true;
    /**
     * First fix found ahead of the playback position on the last refresh; resetTrack clears it so
     * the next refresh draws again.
     */
    private GpsFix pivotPoint = null;


    public VerticalMapView(Context context)
    {
        super(context);
        initViews(context);
    }

    public VerticalMapView(Context context, AttributeSet set)
    {
        super(context, set);
        initViews(context);
    }

    public VerticalMapView(Context context, AttributeSet set, int i)
    {
        super(context, set, i);
        initViews(context);
    }

    private void initViews(Context context)
    {
        // Inflates into this view, so the findViewById calls below search the inflated layout.
        View.inflate(context, R.layout.sport_vertical_map_layout, this);
        markLayout = new MapMarkLayout(context);
        mapLayout = (View) findViewById(R.id.mapview_layout);
        mapView = (VMapView) findViewById(R.id.mapview);
        mapAdapter = mapView.getAdapter();
        closeButton = findViewById(R.id.mapview_btn_close);
        openButton = findViewById(R.id.mapview_btn_open);
        offlineButton = findViewById(R.id.iv_offline);
        closeButton.setOnClickListener(clickListener);
        openButton.setOnClickListener(clickListener);
        offlineButton.setOnClickListener(clickListener);
        findViewById(R.id.iv_location).setOnClickListener(clickListener);
        //disable touch event to prevent underlay click event
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });
        mapAdapter.setBuildingsEnabled(false);
        mapAdapter.setIndoorEnabled(false);

        mapAdapter.setCompassEnabled(false);
        mapAdapter.setMyLocationEnabled(false);

        mapAdapter.setTrafficEnabled(false);
        //GPS show as the config
        boolean b = DatabaseInitializer.get("sport_data_map_switch_tagboolean", true);
        // Default true, so the map starts expanded until the user collapses it; applyViewMode is
        // used here because the value is already stored.
        applyViewMode(b);
    }

    private void resetTrack()
    {
        // All later steps read the first fix, so an empty or missing list leaves the map
        // untouched.
        if ((points == null) || (points.isEmpty()))
        {
            return;
        }
        pastPoints.clear();
        futurePoints.clear();

        // A fresh builder over every fix; the zoom and center it computes are reused by
        // drawPosition and the location button.
        pathBuilder = new PathBuilder();
        firstPointTime = 0;
        pivotPoint = null;
        GpsFix first = null;
        for (GpsFix data : points)
        {
            pathBuilder.addPoint(data.position);
            if (first == null)
            {
                firstPointTime = data.timestamp;
                first = data;
            }
        }
        // A line needs at least two points, so the old lines shrink to the new start.
        List<VLatlng> start = new ArrayList<VLatlng>();
        start.add(first.position);
        start.add(first.position);
        if (passedLine != null)
        {
            passedLine.setPoints(start);
        }
        if (remainingLine != null)
        {
            remainingLine.setPoints(start);
        }
        if (startMarker != null)
        {
            startMarker.setPositionAndRotation(first.position, 0);
        }
        if (positionMarker != null)
        {
            positionMarker.setPositionAndRotation(first.position, 0);
        }
        // Frames the whole path, not the current position.
        CameraUpdate cameraUpdate = CameraUpdate.builder()
                .zoom(pathBuilder.computeZoom(mapAdapter))
                .target(pathBuilder.computeCenter());
        mapAdapter.moveCamera(cameraUpdate, 100);
    }

    private void applyViewMode(boolean b)
    {
        expanded = b;
        // The map is paused while hidden and resumed when shown.
        if (expanded)
        {
            mapAdapter.onResume();
            closeButton.setVisibility(VISIBLE);
            openButton.setVisibility(GONE);
            mapLayout.setVisibility(VISIBLE);
        }
        else
        {
            mapAdapter.onPause();
            closeButton.setVisibility(GONE);
            openButton.setVisibility(VISIBLE);
            mapLayout.setVisibility(GONE);
        }
    }

    public void refreshTrack()
    {
        if ((points == null) || (points.isEmpty()))
        {
            return;
        }
        pastPoints.clear();
        futurePoints.clear();
        // Without a player the position is 0, so the pivot becomes the first fix stamped after
        // firstPointTime.
        long pos = playback == null ? 0 : playback.getCurrentPosition();
        boolean hasMatched = false;
        boolean replayed = true;
        for (GpsFix data : points)
        {
            // The pivot is the first fix stamped later than firstPointTime plus pos. For example,
            // with firstPointTime 10000 and pos 2500, the first fix stamped above 12500 is the
            // pivot. Earlier fixes go to pastPoints, and the pivot and later fixes go to
            // futurePoints.
            if (!hasMatched && data.timestamp > firstPointTime + pos)
            {
                hasMatched = true;
                // If the pivot has not moved since the last refresh, the loop stops early and
                // nothing is redrawn.
                if (data == pivotPoint)
                {
                    replayed = false;
                    break;
                }
                pivotPoint = data;
            }
            if (hasMatched)
            {
                futurePoints.add(data.position);
            }
            else
            {
                pastPoints.add(data.position);
            }
        }
        // If no fix lies ahead of the playback position, hasMatched stays false and nothing is
        // drawn on this pass.
        if (hasMatched && replayed)
        {
            //a new point was reached, draw current pos
            drawPosition(pivotPoint);
        }

        if (!stopped)
        {
            float ratio = playback == null ? 1 : playback.getSpeed();
            // This test also catches NaN, so zero, negative or NaN speeds all count as normal
            // speed.
            if (!(ratio > 0))
            {
                ratio = 1;
            }
            // The interval shrinks with playback speed but never drops under 100 ms. Speed 2 gives
            // 500 ms, speed 1 gives 1000 ms, and speed 20 gives 50, which is raised to 100.
            long delay = (long) (1000 / ratio);
            delay = Math.max(100, delay);
            // Each refresh schedules one more, so the loop runs until stopped is set or the
            // message is removed.
            refreshHandler.sendEmptyMessageDelayed(MSG_WHAT_REFRESH, delay);
        }

    }

    private void drawPosition(GpsFix file)
    {
        // The check is by reference, so it matches only the same GpsFix object.
        if (lastPoint == file)
        {
            //already drawn
            return;
        }
        lastPoint = file;

        //draw future track
        if (futurePoints.size() >= 2)
        {
            // A polyline is added only once it has two points; after that its points are replaced
            // in place.
            if (remainingLine == null)
            {
                PolylineOptions options = new PolylineOptions();
                options.setPoints(futurePoints);
                options.setWidth(6);
                int color = getResources().getColor(R.color.color_theme_80);
                options.setColor(color);
                remainingLine = mapAdapter.addPolyline(options);
            }
            else
            {
                remainingLine.setPoints(futurePoints);
            }
        }
        //draw past track
        if (pastPoints.size() >= 2)
        {
            // The passed line and the start marker are created together, the first time pastPoints
            // has two or more points.
            if (passedLine == null)
            {
                PolylineOptions options = new PolylineOptions();
                options.setPoints(pastPoints);
                options.setWidth(8);
                options.setColor(0xFF2074FF);
                //start location icon
                passedLine = mapAdapter.addPolyline(options);
                // The start marker sits on the first past point, which is the first fix of the
                // track.
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.setIconRes(R.drawable.gps_icon_point_01);
                markerOptions.setPosition(pastPoints.get(0));
                startMarker = mapAdapter.addMarker(markerOptions);
            }
            else
            {
                passedLine.setPoints(pastPoints);
            }
        }
        // The position marker is placed only while both the past and the future part have at least
        // two points.
        if (pastPoints.size() >= 2 && futurePoints.size() >= 2)
        {
            // On the first placement the icon comes from the layout view, and the camera is framed
            // on the whole path once.
            if (positionMarker == null)
            {
                markLayout.setData(file);
                MarkerOptions options = new MarkerOptions();
                options.setIconView(markLayout);
                options.setPosition(file.position);
                positionMarker = mapAdapter.addMarker(options);
                //update camera
                CameraUpdate cameraUpdate = CameraUpdate.builder()
                        .zoom(pathBuilder.computeZoom(mapAdapter))
                        .target(pathBuilder.computeCenter());
                mapAdapter.moveCamera(cameraUpdate, 100);
            }
            else
            {
                // Turning the layout into a bitmap is limited to once per 1200 ms, while the
                // position below updates on every call.
                long durationFromUpdate = System.currentTimeMillis() - lastMarkerUpdate;
                //redraw the marker icon at most every 1200 ms
                if (durationFromUpdate > 1200)
                {
                    lastMarkerUpdate = System.currentTimeMillis();
                    markLayout.setData(file);
                    Bitmap bitmap = ImageLoader.toBitmap(markLayout);
                    positionMarker.setIcon(bitmap);
                }
                // Rotation is always 0 here.
                positionMarker.setPositionAndRotation(file.position, 0);
            }
        }
    }

    @Override
    public void resumeView(BaseActivity activity)
    {
        super.resumeView(activity);
        mapAdapter.onResume();
    }

    @Override
    public void destroyView(BaseActivity activity)
    {
        super.destroyView(activity);
        // Setting stopped first keeps a refresh that is already running from scheduling another
        // one.
        stopped = true;
        refreshHandler.removeMessages(MSG_WHAT_REFRESH);
        mapAdapter.onDestroy();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // The refresh loop ends with the screen, also when destroyView is not called.
        refreshHandler.removeMessages(MSG_WHAT_REFRESH);
    }

    @Override
    public void pauseView(BaseActivity activity)
    {
        super.pauseView(activity);
        mapAdapter.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The map follows the orientation alone and does not check expanded.
        if (activity.isPortrait())
        {
            mapAdapter.onResume();
        }
        else
        {
            mapAdapter.onPause();
        }
    }

    public void setTrack(VTrack file, MediaPlayer playback)
    {
        stopped = false;
        this.playback = playback;
        if (file == null)
        {
            return;
        }
        // Fixes are reloaded only when none are loaded or the track differs by equals; the same
        // track only re-syncs with the new player.
        boolean reload = ((points == null) || (points.isEmpty()) || !file.equals(track));
        track = file;
        if (reload)
        {
            points = track.getGnrmcs(false);
            resetTrack();
        }
        // Runs even when the track is unchanged, so a new player position is shown at once and the
        // loop restarts.
        refreshTrack();
    }

    /**
     * Bound to the main looper, so refreshTrack and all map calls run on the UI thread.
     */
    private Handler refreshHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == MSG_WHAT_REFRESH)
            {
                refreshTrack();
            }
        }
    };

    private OnClickListener clickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.mapview_btn_close:
                case R.id.mapview_btn_open:
                {
                    // Both buttons flip the current mode, and setViewMode saves the new value.
                    setViewMode(expanded == false);
                    break;
                }
                case R.id.iv_offline:
                {
                    // Navigation targets the first fix of the track, or null when no fixes are
                    // loaded.
                    GpsFix file = null;
                    if (points != null && !points.isEmpty())
                    {
                        file = points.get(0);
                    }
                    NavigationLauncher.navigate(getContext(), file == null ? null : file.position);
                    break;
                }
                case R.id.iv_location:
                {
                    // Reframes the whole path; it does nothing until the map is ready and
                    // resetTrack has built a path.
                    if (mapAdapter.isReady())
                    {
                        if (pathBuilder != null)
                        {
                            CameraUpdate cameraUpdate = CameraUpdate.builder()
                                    .zoom(pathBuilder.computeZoom(mapAdapter))
                                    .target(pathBuilder.computeCenter());
                            mapAdapter.moveCamera(cameraUpdate, 100);
                        }
                    }
                    break;
                }
            }
        }
    };

    public void setViewMode(boolean b)
    {
        // The value is saved before it is applied, so initViews restores it the next time the view
        // is built.
        DatabaseInitializer.put("sport_data_map_switch_tagboolean", b);
        applyViewMode(b);
    }

}
