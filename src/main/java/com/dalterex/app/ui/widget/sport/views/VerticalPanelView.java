/*
 * Shows live GPS data from the camera as a dashboard with a moving map. onReceiveMsg takes each
 * fix posted on EventBus and adds any height gained to the climb total. It then appends the fix to
 * the track and calls refreshPanel. refreshPanel updates the signal icon, altitude, sensor speed
 * and speed, extends the polyline and moves the marker and camera to the fix. An int mode picks
 * which panel shows: 1 is the map, 2 is the GPS data and 3 is the battery. applyMode shows the
 * layouts for that mode and pauses or resumes the map. The view is registered with EventBus in
 * initViews and unregistered in destroyView.
 */
package com.dalterex.app.ui.widget.sport.views;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mapcamera.CameraUpdate;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.libs.maps.VMapView;
import com.dalterex.app.core.libs.maps.modle.VLatlng;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.widget.sport.PanelSpeedVer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.bytes.Logger;
import app.detect.SocModels;
import app.map.api.MapDelegate;
import app.map.overlay.MarkerHolder;
import app.map.overlay.PolylineHolder;
import app.util.GeneralUtils;

import gps.GpsFix;
import mapoptions.MarkerOptions;
import mapoptions.PolylineOptions;
import navigation.NavigationLauncher;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class VerticalPanelView extends AbsPanelView
{

    /**
     * Mode 3 shows the battery panel; modes 1 (map) and 2 (GPS data) are used as plain numbers.
     */
    public static final int MODE_BATTERY = 3;
    /**
     * Reset to 3 by initViews, so the panel starts in battery mode.
     */
    private int mode = 1;
    private ImageView modeButton;
    private ImageView gpsStatusIcon;
    private TextView battery2InfoText;
    private ImageView batteryInfoIcon;
    private TextView batteryInfoText;
    private ImageView battery2InfoIcon;
    private LinearLayout battery2InfoArea;
    private TextView altitudeCurrentText;
    private TextView altitudeUpText;
    private TextView speedText;
    private TextView speedUnitText;
    private TextView sensorSpeedText;
    private MapDelegate mapAdapter;
    private LinearLayout mapLayout;
    private LinearLayout gpsDataLayout;
    private LinearLayout batteryPanelLayout;
    private LinearLayout altitudeCurrentLayout;
    private LinearLayout altitudeUpLayout;
    private LinearLayout sensorSpeedLayout;
    private PolylineHolder trackLine;
    private VMapView mapView;
    private PanelSpeedVer speedPanel;
    private GpsFix currentData;
    private List<VLatlng> trackPoints = new ArrayList<VLatlng>();
    private MarkerHolder positionMarker;
    /**
     * Sum of the rises between consecutive valid fixes; falls never subtract from it.
     */
    private float altitudeClimb;
    /**
     * When true, the next fix makes the view visible again.
     */
    private boolean hidden;
    private Handler refreshHandler = new Handler(Looper.getMainLooper());

    public VerticalPanelView(Context context)
    {
        super(context);
        initViews(context);
    }

    public VerticalPanelView(Context context, AttributeSet set)
    {
        super(context, set);
        initViews(context);
    }

    public VerticalPanelView(Context context, AttributeSet set, int i)
    {
        super(context, set, i);
        initViews(context);
    }

    private void initViews(Context context)
    {
        View.inflate(context, R.layout.sport_vertical_panel_layout, this);
        modeButton = (ImageView) findViewById(R.id.iv_btn_mode);
        gpsStatusIcon = (ImageView) findViewById(R.id.iv_gps_status);
        mapLayout = (LinearLayout) findViewById(R.id.ll_map);
        speedText = (TextView) findViewById(R.id.tv_title_speed);
        speedUnitText = (TextView) findViewById(R.id.tv_speed_unit);
        // The unit label is set here and again on each refresh, so a change in the configured unit
        // shows with the next fix.
        speedUnitText.setText(DalterexSDK.configMgr.config.speedUnit);
        mapView = (VMapView) findViewById(R.id.mapview);
        mapAdapter = mapView.getAdapter();
        modeButton.setOnClickListener(clickListener);
        findViewById(R.id.iv_offline).setOnClickListener(clickListener);
        findViewById(R.id.iv_location).setOnClickListener(clickListener);
        gpsDataLayout = (LinearLayout) findViewById(R.id.ll_panel_gps_data);
        speedPanel = (PanelSpeedVer) findViewById(R.id.panel_speed1);
        altitudeCurrentText = (TextView) findViewById(R.id.tv_osd_altitude_current);
        altitudeCurrentLayout = (LinearLayout) findViewById(R.id.ll_osd_altitude_current);
        altitudeUpText = (TextView) findViewById(R.id.tv_osd_altitude_up);
        altitudeUpLayout = (LinearLayout) findViewById(R.id.ll_osd_altitude_up);
        sensorSpeedText = (TextView) findViewById(R.id.tv_osd_sensor_speed);
        sensorSpeedLayout = (LinearLayout) findViewById(R.id.ll_osd_sensor_speed);
        batteryPanelLayout = (LinearLayout) findViewById(R.id.ll_panel_battery);

        battery2InfoArea = (LinearLayout) findViewById(R.id.btn_battery2_info_area);
        batteryInfoText = (TextView) findViewById(R.id.btn_battery_info);
        batteryInfoIcon = (ImageView) findViewById(R.id.iv_battery_info);
        battery2InfoText = (TextView) findViewById(R.id.btn_battery2_info);
        battery2InfoIcon = (ImageView) findViewById(R.id.iv_battery2_info);
        // In this app mode the battery panel starts hidden, and applyMode hides it again in
        // battery mode.
        if (DalterexSDK.appMode == AppMode.gomotoplus)
        {
            batteryPanelLayout.setVisibility(GONE);
        }

        // Altitude, sensor speed and GPS icon stay hidden until a fix reports a value for them.
        altitudeCurrentLayout.setVisibility(GONE);
        altitudeUpLayout.setVisibility(GONE);
        sensorSpeedLayout.setVisibility(GONE);
        gpsStatusIcon.setVisibility(INVISIBLE);
        //set units
        TextView unitaltitudeCurrent = (TextView) findViewById(R.id.tv_unit_altitude_current);
        TextView unitaltitudeUp = (TextView) findViewById(R.id.tv_unit_altitude_up);
        TextView unitsensorspeed = (TextView) findViewById(R.id.tv_unit_sensor_speed);
        String meter = "(m)";
        unitaltitudeCurrent.setText(getResources().getString(R.string.sport_altitude_current) + meter);
        unitaltitudeUp.setText(getResources().getString(R.string.sport_altitude_up) + meter);
        unitsensorspeed.setText(getResources().getString(R.string.sport_sensor_speed) + "(G)");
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
        // Applies battery mode before EventBus registration, so no fix reaches refreshPanel before
        // the layouts are set.
        setViewMode(3);
        //init eventbus
        EventBus.getDefault().register(this);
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
        mapAdapter.onDestroy();
        // Unregistering here stops the bus from delivering fixes to a destroyed view.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void pauseView(BaseActivity activity)
    {
        super.pauseView(activity);
        mapAdapter.onPause();
    }

    public void showBatteryMode()
    {
        setViewMode(MODE_BATTERY);
        // Hiding the mode button keeps the panel in battery mode, since that button is the only
        // toggle.
        modeButton.setVisibility(GONE);
    }

    private void refreshPanel()
    {
        // Requires currentData to be set; onReceiveMsg assigns it before each call.
        int satellites = currentData.satellites;
        gpsStatusIcon.setVisibility(satellites == -999 ? View.INVISIBLE : View.VISIBLE);
        // Signal levels by satellite count: below 1 gives level 0, 1 to 3 gives level 1, 4 to 8
        // gives level 2, and 9 or more gives level 3. A count of -999 also gets level 0 but the
        // icon stays invisible.
        if (satellites < 1)
        {
            gpsStatusIcon.setBackgroundResource(R.drawable.gps_icon_signal_0);
        }
        else if (satellites < 4)
        {
            gpsStatusIcon.setBackgroundResource(R.drawable.gps_icon_signal_1);
        }
        else if (satellites < 9)
        {
            gpsStatusIcon.setBackgroundResource(R.drawable.gps_icon_signal_2);
        }
        else
        {
            gpsStatusIcon.setBackgroundResource(R.drawable.gps_icon_signal_3);
        }

        // Once shown, the altitude rows are not hidden again by later fixes.
        if (currentData.altitude != -999.0F)
        {
            altitudeCurrentLayout.setVisibility(View.VISIBLE);
            altitudeUpLayout.setVisibility(View.VISIBLE);
        }
        // -1 and -999 show a dash. Other values are truncated, so 123.9 shows "123".
        if (currentData.altitude == -1.0F || currentData.altitude == -999.0F)
        {
            altitudeCurrentText.setText("-");
            altitudeUpText.setText("-");
        }
        else if (currentData.altitude != -1.0F)
        {
            // Reached for every altitude except -1 and -999.
            String altitude1 = String.valueOf((int) currentData.altitude);
            altitudeCurrentText.setText(altitude1);

            // The climb total is truncated the same way, so 12.7 shows "12".
            altitudeUpText.setText(String.valueOf((int) altitudeClimb));
        }
        if (currentData.sensorSpeed != -999.0F)
        {
            sensorSpeedLayout.setVisibility(View.VISIBLE);
            // Formats with the default locale, so the decimal mark follows the device language.
            sensorSpeedText.setText(String.format("%.1f", currentData.getSensorSpeed()));
        }
        // A negative speed leaves the previous speed text and gauge as they were.
        if (currentData.speed >= 0)
        {
            //speed
            float speed = currentData.speed;
            // Converted to the configured unit and then truncated, so 47.8 shows "47".
            String val = String.valueOf((int) GeneralUtils.convertSpeedUnit(speed, DalterexSDK.configMgr.config.speedUnit));

            speedText.setText(val);
            speedPanel.setSpeed(currentData.speed, currentData.bearing);
        }
        speedUnitText.setText(DalterexSDK.configMgr.config.speedUnit);

        if (trackLine == null)
        {
            PolylineOptions options = new PolylineOptions();
            options.setPoints(trackPoints);
            options.setWidth(8);
            trackLine = mapAdapter.addPolyline(options);
        }
        else
        {
            // Later fixes are added to the live line one at a time.
            trackLine.addPoint(currentData.position);
        }
        // The first fix places the marker and moves the camera to zoom 15, turned to the fix's
        // bearing.
        if (positionMarker == null)
        {
            MarkerOptions options = new MarkerOptions();
            options.setIconRes(R.drawable.gps_icon_coordinate);
            options.setRotation(0);
            options.setPosition(currentData.position);
            positionMarker = mapAdapter.addMarker(options);
            //update camera
            CameraUpdate cameraUpdate = CameraUpdate.builder()
                    .zoom(15)
                    .target(currentData.position).bearing(currentData.bearing);
            mapAdapter.moveCamera(cameraUpdate, 100);
        }
        else
        {
            // Later fixes keep the zoom read through getCameraPosition(15) and only move and turn
            // the camera to the new fix.
            positionMarker.setPositionAndRotation(currentData.position, 0);
            //	update camera
            CameraUpdate cameraUpdate = CameraUpdate.builder()
                    .target(currentData.position).zoom(mapAdapter.getCameraPosition(15).zoom).bearing(currentData.bearing);
            mapAdapter.moveCamera(cameraUpdate, 100);
        }
    }

    private void applyMode()
    {
        // Any mode value other than 1, 2 and 3 leaves the layouts unchanged.
        if (mode == 1)
        {
            mapAdapter.onResume();
            modeButton.setBackgroundResource(R.drawable.nav_icon_close_b);
            mapLayout.setVisibility(VISIBLE);
            batteryPanelLayout.setVisibility(GONE);
            gpsDataLayout.setVisibility(GONE);
        }
        else if (mode == 2)
        {
            mapAdapter.onPause();
            modeButton.setBackgroundResource(R.drawable.gps_btn_toggle_mode);
            mapLayout.setVisibility(GONE);
            batteryPanelLayout.setVisibility(GONE);
            gpsDataLayout.setVisibility(VISIBLE);
        }
        else if (mode == MODE_BATTERY)
        {
            mapAdapter.onPause();
            modeButton.setBackgroundResource(R.drawable.gps_btn_toggle_mode);
            mapLayout.setVisibility(GONE);
            // The battery panel stays hidden in this app mode, or when the connected device passes
            // isM4Series.
            boolean isGotoPlus =
                    (DalterexSDK.appMode == AppMode.gomotoplus) ||
                            (SocModels.isM4Series(DalterexSDK.getModule(CameraService.class).curConnectedDevice));
            if (isGotoPlus)
            {
                batteryPanelLayout.setVisibility(GONE);
            }
            else
            {
                batteryPanelLayout.setVisibility(View.VISIBLE);
            }
            gpsDataLayout.setVisibility(GONE);
        }
    }

    public void setRecCycleWarning(boolean b)
    {
        // The warning view is looked up on each call and not cached.
        View view = (View) findViewById(R.id.ll_rec_cycle_warn);
        view.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The map runs only in portrait while in map mode; otherwise it is paused.
        if (activity.isPortrait() && mode == 1)
        {
            mapAdapter.onResume();
        }
        else
        {
            mapAdapter.onPause();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(CameraEBusMsg msg)
    {
        switch (msg.msgId)
        {
            case 265729:
            {
                GpsFix data = (GpsFix) msg.param;
                if (currentData != null)
                {
                    // Only rises between two valid fixes count. For example, altitudes 100, 105,
                    // 102 and 110 add 5 and then 8, for a total of 13.
                    if (data.isValid() && currentData.isValid() && currentData.altitude < data.altitude)
                    {
                        //accumulate climb
                        altitudeClimb += (data.altitude - currentData.altitude);
                    }
                }
                // A hidden panel reappears on the first fix that arrives.
                if (hidden)
                {
                    hidden = false;
                    setVisibility(View.VISIBLE);
                }
                currentData = data;
                // The first fix is added twice so the polyline created in refreshPanel starts with
                // two points.
                if (trackPoints.size() == 0)
                {
                    trackPoints.add(currentData.position);
                }
                trackPoints.add(currentData.position);
                refreshPanel();
                break;
            }
        }
    }

    OnClickListener clickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.iv_btn_mode:
                {
                    // Battery mode switches to map mode, and map mode or GPS-data mode switches to
                    // battery mode.
                    setViewMode(mode == MODE_BATTERY ? 1 : MODE_BATTERY);
                    break;
                }
                case R.id.iv_offline:
                {
                    NavigationLauncher.navigate(getContext(),
                            currentData == null ? null : currentData.position);
                    break;
                }
                case R.id.iv_location:
                {
                    // Centers on the latest fix but keeps the current zoom; it does nothing before
                    // the first fix.
                    if (currentData != null)
                    {
                        CameraUpdate cameraUpdate = CameraUpdate.builder()
                                .target(currentData.position).zoom(mapAdapter.getCameraPosition(15).zoom)
                                .bearing(currentData.bearing);
                        mapAdapter.moveCamera(cameraUpdate, 100);
                    }
                    break;
                }
            }
        }
    };

    public void setViewMode(int i)
    {
        // The mode is only applied and not stored, so each new view starts again from initViews'
        // mode.
        mode = i;
        applyMode();
    }

    public void setBattery2Level(int batteryLevel)
    {
        Logger.warn("VerticalPanelView", "battery2Level:" + batteryLevel);
        // The area is shown for any value except -1, even for values the switch below does not
        // handle.
        battery2InfoArea.setVisibility(batteryLevel == -1 ? GONE : VISIBLE);
        // Level 0 and 1 show normal text, and 2 to 4 show low text; other values leave the text
        // and icon as they were.
        switch (batteryLevel)
        {
            case 0:
            {
                battery2InfoText.setText(getResources().getString(R.string.battery2_info_normal));
                battery2InfoIcon.setImageDrawable(getResources().getDrawable(R.drawable.battery_full));
                break;
            }
            case 1:
            {
                battery2InfoText.setText(getResources().getString(R.string.battery2_info_normal));
                battery2InfoIcon.setImageDrawable(getResources().getDrawable(R.drawable.battery_high));
                break;
            }
            case 2:
            {
                battery2InfoText.setText(getResources().getString(R.string.battery2_info_low));
                battery2InfoIcon.setImageDrawable(getResources().getDrawable(R.drawable.battery_middle));
                break;
            }
            case 3:
            case 4:
            {
                battery2InfoText.setText(getResources().getString(R.string.battery2_info_low));
                battery2InfoIcon.setImageDrawable(getResources().getDrawable(R.drawable.battery_low));
                break;
            }
        }
    }

    public void setBatteryLevel(int batteryLevel, boolean isCharging)
    {
        Logger.warn("VerticalPanelView", "batteryLevel:" + batteryLevel + ",isCharging:" + isCharging);
        // The charging flag picks the charging text and icon for each level; other levels leave
        // the text and icon as they were.
        switch (batteryLevel)
        {
            case 0:
            {
                batteryInfoText.setText(getResources().getString(isCharging ? R.string.battery_info_charging : R.string.battery_info_normal));
                batteryInfoIcon.setImageDrawable(getResources().getDrawable(isCharging ? R.drawable.battery_charge_full : R.drawable.battery_full));
                break;
            }
            case 1:
            {
                batteryInfoText.setText(getResources().getString(isCharging ? R.string.battery_info_charging : R.string.battery_info_normal));
                batteryInfoIcon.setImageDrawable(getResources().getDrawable(isCharging ? R.drawable.battery_charge_high : R.drawable.battery_high));
                break;
            }
            case 2:
            {
                batteryInfoText.setText(getResources().getString(isCharging ? R.string.battery_info_charging : R.string.battery_info_low));
                batteryInfoIcon.setImageDrawable(getResources().getDrawable(isCharging ? R.drawable.battery_charge_middle : R.drawable.battery_middle));
                break;
            }
            case 3:
            case 4:
            {
                batteryInfoText.setText(getResources().getString(isCharging ? R.string.battery_info_charging : R.string.battery_info_low));
                batteryInfoIcon.setImageDrawable(getResources().getDrawable(isCharging ? R.drawable.battery_charge_low : R.drawable.battery_low));
                break;
            }
        }
    }
}
