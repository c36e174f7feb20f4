/*
 * Decides whether a Device belongs to a named model family. Each test reads dev.model, either
 * through direct equalsIgnoreCase checks or through OemUtils.isModelIn. Some tests build on
 * others: isSpecialSeries includes isF790sModel and isI860Series, isU818Series includes isF969x,
 * and isGpsCompatible combines several series with a version check. Because the direct checks
 * dereference dev, callers must pass a non-null device.
 */
package app.detect;

import android.text.TextUtils;

import com.dalterex.app.core.modules.camera.model.Device;

import app.mode.OemUtils;

/**
 * 型号判断工具类
 */
public class SocModels {

    /**
     * s980w is matched through isI860Series, so it also counts as part of the special series.
     */
    public static boolean isSpecialSeries(Device dev) {
        return OemUtils.isModelIn(dev, "s979w", "s975w", "i750w")
                || isF790sModel(dev) || isI860Series(dev);
    }

    public static boolean isF488w(Device dev) {
        return "f488w".equalsIgnoreCase(dev.model);
    }

    public static boolean isF660Series(Device dev) {
        return "f660x".equalsIgnoreCase(dev.model)
                || "f66x".equalsIgnoreCase(dev.model)
                || "f650x".equalsIgnoreCase(dev.model);
    }

    public static boolean isF790sModel(Device dev) {
        return OemUtils.isModelIn(dev, "f790s");
    }

    public static boolean isF799w(Device dev) {
        return "f799w".equalsIgnoreCase(dev.model);
    }

    public static boolean isF969x(Device dev) {
        return "f969x".equalsIgnoreCase(dev.model);
    }

    /**
     * The list mixes upper- and lower-case names; whether case matters is left to
     * OemUtils.isModelIn.
     */
    public static boolean isM600Series(Device dev) {
        return OemUtils.isModelIn(dev, "m600"
                , "m650"
                , "m680"
                , "m700"
                , "hp_m650"
                , "hp_m700"
                , "m850"
                , "G1000"
                , "G2000"
                , "M1"
                , "M10"
                , "M40"
                , "m680_hp"
                , "m700_hp"
                , "M20"
                , "m790"
                , "m860"
                , "hp_m600"
                , "hp_m680");
    }

    public static boolean isMProSeries(Device dev) {
        return OemUtils.isModelIn(dev, "m800", "m650pro", "m600pro", "m700pro"
                , "m650 pro", "m600 pro", "m700 pro");
    }

    /**
     * Returns true at once when capacity.gps is 0. Otherwise the result is true only if the device
     * is in the V70, F488w, F490 or V12 series, or is V20S or V20S Pro, or is f799w, f969x or
     * f790s with a version containing cn. Example: f799w with version X-CN-1 is lower-cased to
     * x-cn-1, which contains cn, so the result is true. The same model with no version checks
     * against an empty string and gives false.
     */
    public static boolean isGpsCompatible(Device dev) {
        boolean compatible = true;
        if (dev.capacity.gps == 0) {
            return compatible;
        }

        String model = dev.model;
        String version = "";
        if (!TextUtils.isEmpty(dev.version)) {
            version = dev.version.toLowerCase();
        }

        // The outer negation of a chain of negated tests works out, by De Morgan's law, to true
        // when any single listed condition holds.
        compatible = !(!isV70Series(dev) && !isF488w(dev) && !isF490Series(dev) && !isV12Series(dev)
                && !"V20S".equalsIgnoreCase(model)
                && (!"f799w".equalsIgnoreCase(model) || !version.contains("cn"))
                && (!"f969x".equalsIgnoreCase(model) || !version.contains("cn"))
                && (!"f790s".equalsIgnoreCase(model) || !version.contains("cn"))
                && !OemUtils.isModelIn(dev, "V20S Pro"));
        return compatible;
    }

    /**
     * isU818Series shares three of these four names, so those models answer true to both tests.
     */
    public static boolean isS980Series(Device dev) {
        return "s980w".equalsIgnoreCase(dev.model)
                || "u818x".equalsIgnoreCase(dev.model)
                || "hp_u818x".equalsIgnoreCase(dev.model)
                || "f808x".equalsIgnoreCase(dev.model);
    }

    public static boolean isM4Series(Device dev) {
        return OemUtils.isModelIn(dev, "M4", "M2", "M988");
    }

    public static boolean isR86w(Device dev) {
        return "r86w".equalsIgnoreCase(dev.model);
    }

    public static boolean isI860Series(Device dev) {
        return OemUtils.isModelIn(dev, "i860w", "i868w", "MT80", "MT85", "s980w");
    }

    public static boolean isS989w(Device dev) {
        return "s989w".equalsIgnoreCase(dev.model);
    }

    /**
     * Adds f969x through isF969x, so that model also counts as part of this family.
     */
    public static boolean isU818Series(Device dev) {
        return "u818x".equalsIgnoreCase(dev.model)
                || "hp_u818x".equalsIgnoreCase(dev.model)
                || "f808x".equalsIgnoreCase(dev.model)
                || SocModels.isF969x(dev);
    }

    public static boolean isV12Series(Device dev) {
        return OemUtils.isModelIn(dev, "v11s"
                , "V12S"
                , "G200"
                , "V12S Pro"
                , "GR10"
                , "V11S Pro"
                , "G15"
                , "G2");
    }

    public static boolean isV70Series(Device dev) {
        return OemUtils.isModelIn(dev, "v70p", "V60P", "V50S", "G400", "V60P Pro");
    }

    public static boolean isF450Series(Device dev) {
        return "f450x".equalsIgnoreCase(dev.model)
                || "f455x".equalsIgnoreCase(dev.model)
                || "f435x".equalsIgnoreCase(dev.model);
    }

    public static boolean isF490Series(Device dev) {
        return "f490w".equalsIgnoreCase(dev.model)
                || "f480s".equalsIgnoreCase(dev.model);
    }

    public static boolean isM550Series(Device dev) {
        return "m550".equalsIgnoreCase(dev.model)
                || "m500".equalsIgnoreCase(dev.model);
    }

    /**
     * True for any model that is none of s989w, r86w or the F660 family. A null model also gives
     * true, because the literal-first equalsIgnoreCase calls return false for null.
     */
    public static boolean isOtherModel(Device dev) {
        return !isS989w(dev)
                && !isR86w(dev)
                && !isF660Series(dev);
    }

    /*
     * The model families below pick ModelCommandFilter's per-family setting lists. The code names
     * no model of these families (README.md), so each list is empty and such cameras get the
     * filter's default list.
     */

    public static boolean isLiteModel(Device dev) {
        return OemUtils.isModelIn(dev);
    }

    public static boolean isCompactModel(Device dev) {
        return OemUtils.isModelIn(dev);
    }

    public static boolean isStandardModel(Device dev) {
        return OemUtils.isModelIn(dev);
    }

    public static boolean isBasicRecorder(Device dev) {
        return OemUtils.isModelIn(dev);
    }

    public static boolean isSimpleRecorder(Device dev) {
        return OemUtils.isModelIn(dev);
    }

    public static boolean isSensorModel(Device dev) {
        return OemUtils.isModelIn(dev);
    }

    public static boolean isMultiSensorModel(Device dev) {
        return OemUtils.isModelIn(dev);
    }
}
