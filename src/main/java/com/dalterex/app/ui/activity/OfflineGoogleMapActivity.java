/*
 * Shows a Google map centred on a location marker and checks for internet access each time the
 * screen resumes. onCreate takes the location from the "MAP_LATLNG" extra, or else the last known
 * location, and places the marker through onActionLocation once the map reports it has loaded. If
 * no location is known and location services pass the check, requestLocation fetches one and then
 * places the marker. Lifecycle callbacks are forwarded to the map delegate. When the resume check
 * finds no internet, loading is dismissed and either a dialog leading to Wi-Fi settings or a
 * network-error toast is shown.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.dalterex.app.R;
import com.dalterex.app.core.libs.maps.VMapView;
import com.dalterex.app.core.libs.maps.modle.MapType;
import com.dalterex.app.core.libs.maps.modle.VLatlng;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.InternetActivity;

import mapoptions.MarkerOptions;

import mapcamera.CameraUpdate;

import app.map.overlay.MarkerHolder;

import app.ui.dialog.DefaultDialog;

import setup.AppSetup;

import app.bytes.Logger;

import async.AsyncJob;

import app.map.api.MapDelegate;

import app.share.SystemNetworkUtil;

public class OfflineGoogleMapActivity extends InternetActivity {
    /**
     * Google map delegate taken from the VMapView; the load listener sets its loaded flag, and
     * showPrompt reads it to skip the loading indicator.
     */
    public MapDelegate<?,?,?> mapView;
    public MarkerHolder<?,?> marker;

    /**
     * Cleared on the first window focus and also when the internet check fails, so showPrompt is
     * called from focus at most once and not after loading was dismissed for a failure.
     */
    public boolean firstFocus = true;
    public VLatlng location;
    /**
     * Written by the helper thread in onResume; the job returns whatever value it holds when the
     * wait ends.
     */
    public boolean hasInternet = false;
    public DefaultDialog confirmDialog;
    public CameraService cameraService;
    public PhoneService phoneService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_google_map_layout);
        phoneService = DalterexSDK.getModule(PhoneService.class);
        cameraService = DalterexSDK.getModule(CameraService.class);
        location = getIntent().getParcelableExtra("MAP_LATLNG");
        // The extra may be absent, so the location manager's last known position is used; this can
        // still be null, which updateLocationMarker and onActionLocation handle.
        if (location == null){
            location = phoneService.locMgr.getLastLatlng();
        }
        mapView = ((VMapView)findViewById(R.id.mapview)).getMapDelegate(MapType.GOOGLE);
        mapView.setOnMapLoadedListener(new MapDelegate.MapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // Marked loaded before placing the marker so later showPrompt calls don't bring
                // the loading indicator back over a working map.
                mapView.setLoaded(true);
                onActionLocation(null);
            }

            @Override
            public void onMapUpdated(CameraUpdate<?, ?> mapItem) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        showPrompt();
        new AsyncJob<Object, Boolean>("checkInternet") {
            @Override
            public Boolean doInBackground(Object obj) {
                // While cameraService reports the current device connected, no probe is made and
                // the result is treated as no internet.
                if(cameraService.isCurDevConnected()){
                    hasInternet = false;
                }else{
                    try {
                        // wait at most 8 seconds for the internet check
                        Thread thread = new Thread(() -> {
                            hasInternet = networkMgr.checkInternetLink();
                        });
                        thread.start();
                        // join returns after 8000 ms even if the probe thread is still running, so
                        // a slow probe leaves hasInternet with its earlier value for this result.
                        thread.join(8000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return hasInternet;
            }

            @Override
            public void onPostExecute(Boolean ret) {
                // The check can finish after the activity is gone, and touching dialogs or loading
                // views then is skipped.
                if (isDestroyed()){
                    return;
                }
                if (!ret){
                    // Prevents a later first focus from calling showPrompt again after loading was
                    // dismissed here.
                    firstFocus = false;
                    dismissLoading();
                    // With Wi-Fi on but no internet, the dialog offers to go to Wi-Fi settings;
                    // with Wi-Fi off only a toast is shown.
                    if(networkMgr.wifiHandler.checkWifiIsEnable()) {
                        showWifiDialog();
                    } else {
                        AppSetup.showToast(R.string.comm_network_err);
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Starts the loading indicator with showLoading(60) only while the map has not loaded and the
     * Wi-Fi dialog is not showing, so loading never covers the map or the dialog.
     */
    public final void showPrompt() {
        if(mapView != null && mapView.isLoaded()){
            return;
        }
        if (confirmDialog != null && confirmDialog.isShowing()){
            return;
        }
        showLoading(60);
    }

    /**
     * Needs a ready map and a known location, otherwise it does nothing. The first call creates
     * the marker and later calls move it; both move the camera to zoom 15 on the location.
     */
    public final void updateLocationMarker() {
        if (!mapView.isReady()){
            return;
        }
        if (location == null){
            return;
        }
        if (marker == null){
            MarkerOptions options = new MarkerOptions();
            options.setIconRes(R.drawable.gps_icon_point_01);
            options.setPosition(location);
            marker = mapView.addMarker(options);
            mapView.moveCamera(CameraUpdate.builder().zoom(15f).target(location),100);
        }else{
            marker.setPosition(location);
            mapView.moveCamera(CameraUpdate.builder().zoom(15f).target(location),100);
        }
    }

    /**
     * Shows loading with showLoading(10) while getLocation(5) runs. A null result keeps the
     * previous location, and the marker update and dismissLoading always follow.
     */
    public final void requestLocation(){
        showLoading(10);
        new AsyncJob<Object, Object>() {
            @Override
            public Object doInBackground(Object obj) {
                return phoneService.locMgr.getLocation(5);
            }

            @Override
            public void onPostExecute(Object ret) {
                if (ret != null) {
                    location = (VLatlng) ret;
                }
                updateLocationMarker();
                dismissLoading();
            }
        }.execute();
    }

    /**
     * The view argument is not read; the map load listener calls this with null. Any exception is
     * logged so a failure here cannot end the activity.
     */
    public void onActionLocation(View view) {
        try{
            updateLocationMarker();
            // A location is requested only when none is known and checkLocationService(true)
            // passes; otherwise loading is dismissed at once.
            if (location == null && SystemNetworkUtil.checkLocationService(true)){
                requestLocation();
            }else{
                dismissLoading();
            }
        }catch (Exception e){
            Logger.i(className, "onActionLocation", e);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstFocus) {
            firstFocus = false;
            showPrompt();
        }
    }


    /**
     * Kept in confirmDialog so showPrompt can see it is showing and not start loading on top of
     * it.
     */
    public final void showWifiDialog() {
        confirmDialog = new DefaultDialog(this,"showConfirmDialog");
        confirmDialog.setupInputView(DefaultDialog.DialogViewType.TWO_BUTTON_VIEW);
        confirmDialog.setInfoTextStyled(getString(R.string.offline_map_promp_google),0);
        confirmDialog.setTitle(getString(R.string.lable_me_msg));
        confirmDialog.setFirstButtonText(getString(R.string.comm_btn_cancel));
        confirmDialog.setFirstButtonListener(this::onCancelClick);
        confirmDialog.setSecondButtonText(getString(R.string.goto_close_wifi));
        confirmDialog.setSecondButtonListener(this::onGotoWifiClick);
        confirmDialog.show();
    }

    private void onCancelClick(View v){
        confirmDialog.dismiss();
    }

    /**
     * The dialog is dismissed before Wi-Fi settings open; on return, onResume runs the internet
     * check again.
     */
    private void onGotoWifiClick(View v){
        confirmDialog.dismiss();
        SystemNetworkUtil.openWifiSettings(this);
    }
}
