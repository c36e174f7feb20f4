/*
 * Plain settings record covering id, native-playback support, language and country, time format,
 * speed unit, player dial flag, storage size and path, and launch and crash counters. Fields are
 * public and are also exposed through getters and setters. The full constructor copies every
 * argument as given, while the no-argument constructor keeps the field defaults. isOverseasVersion
 * is static, so one value is shared by every instance. getSpeedUnit is the only accessor that
 * changes state, because it restores the default unit when the stored one is empty.
 */
package com.dalterex.app.core.modules.base.model;

import app.util.StringUtils;

/**
 * 配置信息的属性实体类
 */

public class ConfigInfo {

	/**
	 * Tri-state values for isSupportNativePlay; the field starts at -1 until support has been
	 * determined.
	 */
	public static final  int MC_PLAY_UNKNOW = -1; // 未知
	public static final  int MC_PLAY_UNSUPPORT = 0; //不支持
	public static final  int MC_PLAY_SUPPORT = 1; // 支持

	//默认的车速单位  km/h
	public static final String DFT_SPEED_UNIT = "km/h";

	// 是否是海外版本
	public static boolean isOverseasVersion = false;

	// ID
	public Long id;
	
	//是否支持原生播放
	public int isSupportNativePlay = MC_PLAY_UNKNOW;
	
	public int isLanguageFollowSystem = 0; //0代表不跟随, 1代表跟随
	public String language = null;
	public String country = null;
	public String timeFormat = null;
	public String speedUnit = DFT_SPEED_UNIT;
	public boolean isShwoPlayerDial = true;
	//app默认的存储大小
	public long appStorageSize = 500L;
	//app默认的存放路径
	public String appStoragePath = null;

	//app的启动次数
	public int appUseTimes = 0;

	//app的奔溃次数
	public int crashNum = 0;

	/**
	 * Writes the default back into the field before returning, so after one call an empty or null
	 * unit stays "km/h". For example, a speedUnit of "" becomes "km/h" in both the field and the
	 * result.
	 */
	public String getSpeedUnit() {
		if (StringUtils.isEmpty(speedUnit)) {
			speedUnit = DFT_SPEED_UNIT;
		}
		return speedUnit;
	}

	/**
	 * Primitive overload that autoboxes into the Long field, so callers holding a long or a Long
	 * both resolve without a cast.
	 */
	public void setId(long id) {
		this.id = id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	/**
	 * Assigns every argument verbatim, including a null or empty speedUnit that overrides the km/h
	 * default; read the unit through getSpeedUnit to get the default restored.
	 */
	public ConfigInfo(Long id, int isSupportNativePlay, int isLanguageFollowSystem, String language,
			String country, String timeFormat, String speedUnit,
			boolean isShwoPlayerDial, long appStorageSize,
			String appStoragePath, int appUseTimes, int crashNum) {
		this.id = id;
		this.isSupportNativePlay = isSupportNativePlay;
		this.isLanguageFollowSystem = isLanguageFollowSystem;
		this.language = language;
		this.country = country;
		this.timeFormat = timeFormat;
		this.speedUnit = speedUnit;
		this.isShwoPlayerDial = isShwoPlayerDial;
		this.appStorageSize = appStorageSize;
		this.appStoragePath = appStoragePath;
		this.appUseTimes = appUseTimes;
		this.crashNum = crashNum;
	}
	/**
	 * Leaves the initializer values in place: native play unknown, unit km/h, dial shown, storage
	 * size 500, and both counters at zero.
	 */
	public ConfigInfo() {
	}
	public String getAppStoragePath() {
		return this.appStoragePath;
	}
	public long getAppStorageSize() {
		return this.appStorageSize;
	}
	public int getAppUseTimes() {
		return this.appUseTimes;
	}
	public String getCountry() {
		return this.country;
	}
	public int getCrashNum() {
		return this.crashNum;
	}
	public Long getId() {
		return this.id;
	}
	public int getIsLanguageFollowSystem() {
		return this.isLanguageFollowSystem;
	}
	public boolean getIsShwoPlayerDial() {
		return this.isShwoPlayerDial;
	}
	public int getIsSupportNativePlay() {
		return this.isSupportNativePlay;
	}
	public String getLanguage() {
		return this.language;
	}
	public String getTimeFormat() {
		return this.timeFormat;
	}
	public void setAppStoragePath(String appStoragePath) {
		this.appStoragePath = appStoragePath;
	}
	public void setAppStorageSize(long appStorageSize) {
		this.appStorageSize = appStorageSize;
	}
	public void setAppUseTimes(int appUseTimes) {
		this.appUseTimes = appUseTimes;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public void setCrashNum(int crashNum) {
		this.crashNum = crashNum;
	}
	public void setIsLanguageFollowSystem(int isLanguageFollowSystem) {
		this.isLanguageFollowSystem = isLanguageFollowSystem;
	}
	public void setIsShwoPlayerDial(boolean isShwoPlayerDial) {
		this.isShwoPlayerDial = isShwoPlayerDial;
	}
	public void setIsSupportNativePlay(int isSupportNativePlay) {
		this.isSupportNativePlay = isSupportNativePlay;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	/**
	 * Accepts null or empty without checking; getSpeedUnit repairs it on the next read.
	 */
	public void setSpeedUnit(String speedUnit) {
		this.speedUnit = speedUnit;
	}
	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}

}
