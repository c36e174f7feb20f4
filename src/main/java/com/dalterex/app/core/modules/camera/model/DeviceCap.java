/*
 * Carries one device's stream, video, network and feature capabilities as public fields, with
 * constants naming the allowed values. Most fields start at NA (0) or -1 until filled in, and the
 * helper methods read wifiInfoModify and gps to answer feature questions.
 */
package com.dalterex.app.core.modules.camera.model;

@SuppressWarnings("all") 
public class DeviceCap
{
	
	/**
	 * NA is 0, the same value as B_STREAM, so a stream type of NA cannot be told apart from
	 * B_STREAM.
	 */
	public static final int NA = 0;
	//码流类型
	public static final int B_STREAM = 0;
	public static final int S_STREAM = 1;
	
	public static final int FRAME_30 = 30;
	public static final int FRAME_15 = 15;
	public static final int FRAME_7  = 7;
	
	//wifimode
	public static final int WIFIMODE_STA    = 1; //sta
	public static final int WIFIMODE_APANDSTA = 2; //ap+sta;
	
	//network mode
	public static final int NETWOR_MODE_UNDIRECT = 1;//未直连
	public static final int NETWOR_MODE_DIRECT = 2;//直连
	
	//network type
	public static final int NETWOR_TYPE_2G       = 2;//2g
	public static final int NETWOR_TYPE_3G       = 3;//3g
	public static final int NETWOR_TYPE_4G       = 4;//4g
	
	//是否支持GPS本地回放
	public static final int GPS_UNKNOW            = -1;
	public static final int GPS_UNSUPPORT         = 0; //不支持GPS
	public static final int GPS_LOCAL             = 1; //本地回放
	public static final int GPS_LOCAL_REMOTE      = 2; //本地回放和远程回放
	public static final int GPS_LOCAL_REMOTE_PREVIEW = 3; //本地回放和远程回放支持预览
	public static final int GPS_LOCAL_PREVIEW     = 4; //本地回放和预览
	
	//1:RTSP TCP 2:RTSP UDP
	public static final int PLAYBACK_RTSP_TCP     = 1; //支持RTSP TCP回放
	public static final int PLAYBACK_RTSP_UDP     = 2; //支持RTSP UDP回放
	
	public String resolutionRatio;
	public int bitRate;
	public int frameRate = 30;
	public int audioSampleRate;
	public String audioType;
	
	//本地数据
	public int curStreamType = S_STREAM;//当前码流类型
	public int curFrameRate = 30; //当前帧率
	/**
	 * Stays -1 until a live mode is set; there is no constant for it here.
	 */
	public int curLiveMode = -1;
	
	public boolean isSupportThumb = false;
    public boolean isSuportSmallStream = false;
	
	public int wifiMode = NA;
	public int networkType = NA;
	public int networkMode = NA;
	
	/**
	 * Front stream media values start at -1 until reported; frame rates default to 30.
	 */
	public int mediaFormat = -1;
	public int videoWidth = -1;
	public int videoHeight = -1;
	public int videoFps = 30;
	public int audioSample = -1;
	
	public int mediaRearFormat = -1;
	public int videoRearWidth = -1;
	public int videoRearHeight = -1;
	public int videoRearFps = 30;
	public int audioRearSample = -1;
	
	public String devCapabilityStr = null;

	//应用配置
	public int gps = GPS_UNKNOW;
	public int cameraParkAlbum = -1;
	public int canLockVideo = -1;
	public int cannotDeleteLockVideo = -1;
	public int snapScreen      = -1;
	public int playbackType    = NA;
	
	public int snapshot        = NA;
	// wifi账号密码是否可修改  0:账号和密码  1:密码  2:账号
	public int wifiInfoModify  = NA;
	public int videoDownType   = NA;

	public int copyFile = 0;
	public boolean isNeedStopRecWhenMicSwitch  = true ;

	@Override
	public String toString()
	{
		// Covers only stream and network fields; video sizes, gps and feature flags are not
		// printed.
		return "resolutionRatio:" + resolutionRatio +
				",bitRate:" + bitRate + ",frameRate:" + frameRate +
				",sampleRate:" + audioSampleRate + ",audioType:" + audioType +
				"| curStreamType:" + curStreamType + ",curFrameRate:" + curFrameRate + "curLiveMode: "+ curLiveMode +
				",wifiMode:" + wifiMode + ",networkType:" + networkType + ",networkMode:" + networkMode;
	}

	public boolean isSupportModifyWifiPwd(){
		// Values 0 (NA) and 1 allow changing the password, so 2 or any other value such as 3
		// returns false.
		return wifiInfoModify== NA || wifiInfoModify==1;
	}

	public boolean isSupportModifyWifiName(){
		// Values 0 (NA) and 2 allow renaming, so 0 lets both the name and the password change
		// while 1 lets only the password change.
		return wifiInfoModify== NA || wifiInfoModify==2;
	}

	public boolean isSupportPreviewGps() {
		// Only GPS_LOCAL_REMOTE_PREVIEW (3) and GPS_LOCAL_PREVIEW (4) allow preview; the default
		// GPS_UNKNOW (-1) returns false.
		return gps == GPS_LOCAL_PREVIEW || gps == GPS_LOCAL_REMOTE_PREVIEW;
	}
}
