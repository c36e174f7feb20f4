/*
 * Holds a latitude and longitude and converts them for each map SDK. toGoogleLatLng keeps points
 * outside the China box and shifts the rest to GCJ-02, while toBaiduLatLng goes on from there to
 * BD-09. The static helpers form the chain wgs84ToGcj02 then gcj02ToBd09, with transformLat and
 * transformLng giving the GCJ-02 offsets. The Parcelable part writes and reads lat, then lng.
 */
package com.dalterex.app.core.libs.maps.modle;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * A position in WGS-84 degrees, as a GPS receiver (the camera's or the phone's) reports it. Each map
 * SDK gets it in the datum its tiles use: Google's map of mainland China is drawn in GCJ-02, the
 * rest of the world in WGS-84; the Baidu map takes BD-09 (the SDK is set to BD09LL).
 */
public class VLatlng implements Parcelable {
    /**
     * Public and mutable; each conversion reads them at call time and returns a new object.
     */
    public double lat;
    public double lng;

    public VLatlng(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Reads in the order writeToParcel writes: lat first, then lng.
     */
    protected VLatlng(Parcel in) {
        lat = in.readDouble();
        lng = in.readDouble();
    }

    public LatLng toGoogleLatLng() {
        // Outside the box the position goes to the map unchanged.
        if (outOfChina(lat, lng)) {
            return new LatLng(lat, lng);
        }
        double[] gcj = wgs84ToGcj02(lat, lng);
        return new LatLng(gcj[0], gcj[1]);
    }

    public com.baidu.mapapi.model.LatLng toBaiduLatLng() {
        double[] bd;
        // Outside the box the GCJ-02 step is skipped, and lat and lng go straight into
        // gcj02ToBd09.
        if (outOfChina(lat, lng)) {
            bd = gcj02ToBd09(lat, lng);
        } else {
            double[] gcj = wgs84ToGcj02(lat, lng);
            bd = gcj02ToBd09(gcj[0], gcj[1]);
        }
        return new com.baidu.mapapi.model.LatLng(bd[0], bd[1]);
    }

    // ---- datum conversions (Krasovsky 1940 ellipsoid, as GCJ-02 defines it) ----

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    /**
     * Pi scaled by 3000/180, the angle factor used in gcj02ToBd09.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /** GCJ-02 applies to mainland China only; outside this box positions stay in WGS-84. */
    static boolean outOfChina(double lat, double lng) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    static double[] wgs84ToGcj02(double lat, double lng) {
        // The offset formulas take the position relative to 35° N, 105° E; lines below turn their
        // results into degrees.
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        // magic is 1 minus e² sin²(lat). The latitude offset is divided by the meridian radius
        // A(1−e²)/magic^1.5, and the longitude offset by A/√magic · cos(lat), each scaled by π/180
        // into degrees.
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lng + dLng};
    }

    static double[] gcj02ToBd09(double lat, double lng) {
        // Polar form: the radius and angle of the point get small sine and cosine corrections, and
        // then fixed offsets of 0.006 in lat and 0.0065 in lng are added.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor.
        dest.writeDouble(lat);
        dest.writeDouble(lng);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VLatlng> CREATOR = new Creator<VLatlng>() {
        @Override
        public VLatlng createFromParcel(Parcel in) {
            return new VLatlng(in);
        }

        @Override
        public VLatlng[] newArray(int size) {
            return new VLatlng[size];
        }
    };
}
