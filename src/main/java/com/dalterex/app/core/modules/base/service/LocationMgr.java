/*
 * Keeps the phone's position in the volatile lastLatlng field, which can be filled in three ways:
 * a caller's saveLastLatlng, a one-shot fix from getLocation, or lazily the newest last-known fix
 * of any enabled provider. init must run first; before it locationManager is null, and both
 * lookups fall back without asking the system. getLocation blocks its caller while the fix is
 * delivered on a temporary looper thread and handed back through a latch.
 */
package com.dalterex.app.core.modules.base.service;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;

import com.dalterex.app.core.libs.maps.modle.VLatlng;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.bytes.Logger;
import permission.PermissionManager;

/**
 * The phone's position: the last one known (from the camera's GPS or the phone) and a fresh fix
 * on request.
 */
public class LocationMgr {
    private static final String TAG = "LocationMgr";

    private final Context context;
    private LocationManager locationManager;
    /**
     * Volatile so a position written by one caller's thread is seen by readers on other threads.
     */
    private volatile VLatlng lastLatlng;

    public LocationMgr(Context context) {
        this.context = context;
    }

    public void init() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void saveLastLatlng(VLatlng latlng) {
        // A null is ignored, so a position, once known, is never cleared.
        if (latlng != null) {
            lastLatlng = latlng;
        }
    }

    /**
     * The last position saved, else the last one the phone knows; null when there is none.
     */
    public VLatlng getLastLatlng() {
        // Once any position is cached, the phone's last-known fix is no longer consulted, even if
        // it is newer.
        if (lastLatlng == null) {
            Location loc = lastKnownLocation();
            if (loc != null) {
                lastLatlng = new VLatlng(loc.getLatitude(), loc.getLongitude());
            }
        }
        return lastLatlng;
    }

    /**
     * Waits up to timeoutSeconds for a fresh fix of the phone; without one, the last position.
     */
    @SuppressWarnings("MissingPermission")
    public VLatlng getLocation(int timeoutSeconds) {
        if (locationManager == null || !hasPermission()) {
            return getLastLatlng();
        }
        // The network provider is preferred; GPS is taken only when network is off, and it is then
        // checked below. With both off, the cached or last-known position comes back at once.
        String provider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        if (!locationManager.isProviderEnabled(provider)) {
            return getLastLatlng();
        }
        // A one-element array lets the anonymous listener hand its location out, since captured
        // locals must be effectively final.
        final Location[] result = new Location[1];
        final CountDownLatch latch = new CountDownLatch(1);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                result[0] = location;
                latch.countDown();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // A dedicated looper thread receives the callback, because the calling thread is blocked
        // in await and may have no looper.
        HandlerThread thread = new HandlerThread("location_request");
        thread.start();
        try {
            locationManager.requestSingleUpdate(provider, listener, thread.getLooper());
            // On timeout, await returns false and result stays null; an interruption ends in the
            // catch.
            latch.await(timeoutSeconds, TimeUnit.SECONDS);
        } catch (Exception e) {
            Logger.warn(TAG, "location request failed: " + e.getMessage());
        } finally {
            // Runs on every path, so a request still pending after a timeout is cancelled and the
            // looper thread ends.
            locationManager.removeUpdates(listener);
            thread.quitSafely();
        }
        if (result[0] != null) {
            lastLatlng = new VLatlng(result[0].getLatitude(), result[0].getLongitude());
            return lastLatlng;
        }
        return getLastLatlng();
    }

    private boolean hasPermission() {
        // Either fine or coarse permission is enough.
        return PermissionManager.isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || PermissionManager.isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @SuppressWarnings("MissingPermission")
    private Location lastKnownLocation() {
        if (locationManager == null || !hasPermission()) {
            return null;
        }
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location loc = locationManager.getLastKnownLocation(provider);
            // The newest fix wins: GPS at time 100 and network at time 200 gives the network one.
            if (loc != null && (best == null || loc.getTime() > best.getTime())) {
                best = loc;
            }
        }
        return best;
    }
}
