package com.dalterex.app.core;

/**
 * The brand modes of the app. AppCore.loadBuildConfig picks one from the app_type key of
 * assets/custom_build.properties; appType is that key.
 * The fields are shared by the whole process: AppCore and the detectors write some of them.
 */
public enum AppMode {
    Viidure("6zhentan"),
    xiaoshuai("xiaoshuai"),
    yilu("yilu"),
    looking("looking"),
    lufengzhe("lufengzhe"),
    hpmizhi("hpmizhi"),
    mufuvideo("mufu"),
    gomotoplus("gomotoplus"),
    pasens("pasens"),
    onreal("onreal"),
    fenghang("fenghang"),
    honourrobot("honourrobot"),
    lingjing("lingjing"),
    feichang("feichang"),
    xbhk("xbhk"),
    pacam("pacam"),
    Viidure_daping("6zhentan_daping"),
    peztio("peztio"),
    aspiring("aspiring"),
    pioneer("pioneer"),
    luzhitong("luzhitong"),
    xiaoshuai_daping("xiaoshuai_daping"),
    yilu_daping("yilu_daping"),
    papago("papago"),
    gomoto("gomoto"),
    aoedi("aoedi"),
    wuling("wuling"),
    fitcamx("fitcamx"),
    kycam2("kycam2"),
    baoshida("baoshida");

    /**
     * The app_type value of custom_build.properties that selects this mode.
     */
    public final String appType;

    /**
     * Wi-Fi name beginnings of this brand's cameras; "*" in the first entry allows any name,
     * null sets no list of the brand's own.
     */
    public String[] wifiHeads = null;

    /**
     * Layout variant of the brand.
     */
    public int variant = 0;

    /**
     * Supported languages as "language_COUNTRY" codes; all_lan replaces them.
     */
    public String[] languages = {"en_US", "zh_CN"};

    /**
     * Device types probed first, in order; null keeps the detector's own list.
     */
    public Integer[] devTypePriorities = null;

    /**
     * 0: the cameras of this brand run on car power, otherwise they have a battery.
     */
    public int batteryType = 0;

    /**
     * Share targets: 1 offers the domestic video apps, any other value only the system sheet.
     */
    public int i = 0;

    /**
     * Guide images: 0 shows the dash camera guide, any other value the action camera one.
     */
    public int g = 0;

    /**
     * Screen orientation of the preview; savedOrientation -1 means nothing saved.
     */
    public int orientation = 0;
    public int savedOrientation = -1;

    /**
     * Name of the user folder on the storage root.
     */
    public final String storageDir;

    /**
     * The folder name the mode uses by default; an old folder named after the mode is removed
     * after its files are moved only when the two names differ.
     */
    public final String defaultName;

    AppMode(String appType) {
        this.appType = appType;
        this.storageDir = Character.toUpperCase(name().charAt(0)) + name().substring(1);
        this.defaultName = storageDir;
    }

    /**
     * The app_type values of all modes, in declaration order (the test tool lists them).
     */
    public static String[] getAppModes() {
        AppMode[] modes = values();
        String[] types = new String[modes.length];
        for (int k = 0; k < modes.length; k++) {
            types[k] = modes[k].appType;
        }
        return types;
    }

    /**
     * The model under which the update server knows this app.
     */
    public String getModel() {
        return "app_" + appType;
    }

    /**
     * The model the app's own version record is stored under: the server answers for the model
     * it was asked about.
     */
    public String getAppModel() {
        return getModel();
    }
}
