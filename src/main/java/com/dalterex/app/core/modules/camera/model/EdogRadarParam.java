package com.dalterex.app.core.modules.camera.model;

/**
 * The settings of a camera's radar detector and speed-camera warner (edog). Switches hold 1 on
 * and 0 off; the others hold the value sent to the camera. The option and label arrays come from
 * the camera's command table.
 */
public class EdogRadarParam {
    public int radarMode;
    public String[] radarModeOptions;
    public String[] radarModeLabels;
    public int radarMuteSpeed;
    public String[] radarMuteSpeedOptions;
    public String[] radarMuteSpeedLabels;
    public int radarOffSpeed;
    public String[] radarOffSpeedOptions;
    public String[] radarOffSpeedLabels;
    public int area;
    public String[] areaOptions;
    public String[] areaLabels;
    public int overspeedOffset;
    public String[] overspeedOffsetOptions;
    public String[] overspeedOffsetLabels;
    public int radarSpeedLimit;
    public int highwaySpeedLimit;
    public int city1SpeedLimit;
    public int city2SpeedLimit;

    public int gps;
    public int xband;
    public int kband;
    public int laser;
    public int cw;
    public int speedCam;
    public int autoMute;
    public int extraMute;
    public int humanVoice;
    public int demoMode;

    public int amata;
    public int arena;
    public int binar;
    public int cordon;
    public int cyclope;
    public int krechet;
    public int kris;
    public int lisd;
    public int oskon;
    public int poliscan;
    public int radis;
    public int robot;
    public int skat;
    public int sokol;
    public int strelka;
    public int vizir;
    public int vocord;
}
