/*
 * Holds a fixed table of device commands, one enum constant per operation, each carrying up to
 * four alternative request strings side by side: a plain path, a "custom=1&cmd=..." query, a
 * property command and a .cgi path, plus a category number and an optional extra tag. Each
 * constant's arguments pass through a chain of constructors that pads missing trailing arguments
 * with null and ends in the six-argument one. That constructor splits any "@" suffix off the path
 * into paramKey and pulls the value after "cmd=" out of the custom query into cmdId. The property
 * and .cgi strings are stored without being inspected, so a null there and an empty string stay
 * distinct. allApis() hands the constants out as a new array on each call. All fields are public
 * and not final, so a value changed anywhere is seen by every other user of that constant.
 */
package com.dalterex.app.core.custom.api;

import app.util.StringUtils;

/**
 * 
 * 功能描述： 项目：API 封装
 */
public enum AbsApi {
    
    
    /***********************  Basic *******************************/
    Basic_GetModel(7,"getproductinfo" ,"custom=1&cmd=9090"),
    
    /**
     * Three-argument form: only a custom query is given, so propertyCmd, cgiPath and extra are
     * padded to null by the constructor chain, and cmdId parses to 9091.
     */
    Basic_Device_GetMac(7,null,"custom=1&cmd=9091"),

    /**
     * The custom query names two commands joined by '#', and the cmd parse keeps them together, so
     * cmdId is the whole string 3023#3035; splitting it further is left to whoever reads cmdId.
     * propertyCmd is an explicit null because a .cgi path follows it, which needs the
     * five-argument form.
     */
    Basic_Auth_Logon(7,"enterrecorder","custom=1&cmd=3023#3035",null,"/client.cgi?&-operation=register&-ip="),

    /**
     * Same '#' pattern with three ids: cmdId becomes 9104#3036#3035, and the trailing 3035 also
     * appears in the logon query above. Like the logon entry, its .cgi path starts with '/' and
     * ends in '-ip=', so a value goes after it.
     */
    Basic_Auth_Logout(7,"exitrecorder","custom=1&cmd=9104#3036#3035",null,"/client.cgi?&-operation=unregister&-ip="),

    /**
     * Only a property command is set; path and customCmd are null, so paramKey and cmdId both stay
     * null for this constant.
     */
    Basic_User_Disconnect(7,null,null,"set&property=UserDisconnect&value="),//user Disconnected
        
    /**
     * The path and property command match those of Media_Video_GetRecordStatus exactly, while the
     * custom query differs (3016 here, 2016 there), so looking a constant up by its path alone
     * would not tell these two apart.
     */
    Basic_Msg_MailBox(7,"getparamvalue?param=rec","custom=1&cmd=3016","get&property=Camera.Preview.MJPEG.status.record", "getdeviceattr.cgi?"),
    
    /**
     * Every transport string is null, so this constant carries only its category; cmdId and
     * paramKey stay null. The next entry is built the same way.
     */
    Basic_Msg_MailBox_2(7,null,null,null,null),
    
    Basic_Msg_MailBox_3(7,null,null,null,null),
    
    /**
     * cmdId parses to 3002; path is null and the other transports are padded to null.
     */
    Basic_Device_GetSupportCmd(7,null,"custom=1&cmd=3002"),
    
    /**
     * Sets extra to "UUID" through the six-argument constructor; most entries leave extra null
     * because they use a shorter form. The .cgi path getdeviceattr.cgi? is the same string
     * Basic_Msg_MailBox passes.
     */
    Basic_Device_GetBaseinfo(7,"getdeviceattr","custom=1&cmd=3017","get&property=Net.WIFI_AP.SSID", "getdeviceattr.cgi?","UUID"),

    /**
     * Path and custom query both end in a key followed by '=' ('value=' and 'str='), so the value
     * to send goes after them. The cmd loop stops at 'cmd=3008' before it reaches the 'str='
     * piece.
     */
    Basic_Device_SetLanguage(7,"setparamvalue?param=language&value=","custom=1&cmd=3008&str="),
    
    /**
     * Date setting is one of the few entries with all four transports filled in, each ending in
     * '=' or '-time=' for the value.
     */
    Basic_Device_SetDate(7,"setsystime?date=","custom=1&cmd=3005&str=","set&property=TimeSettings&value=", "setsystime.cgi?&-time="),
    
    /**
     * Date and time use separate custom commands (3005 above, 3006 here), while the path and the
     * other transports for time are null.
     */
    Basic_Device_SetTime(7,null,"custom=1&cmd=3006&str="),
    
    /**
     * The custom query begins with '/?'; the first '&' piece is then '/?custom=1', whose key is
     * not 'cmd', so parsing moves on and still yields cmdId 9146.
     */
    Basic_Device_SetTimeZone(7,"settimezone?timezone=","/?custom=1&cmd=9146&par="),
    
    Basic_Device_SetTheme(7,null,"custom=1&cmd=8022&par="),
    
    /**
     * Only a path is given; customCmd is an explicit null, so the cmd parse is skipped and cmdId
     * stays null.
     */
    Basic_Device_SetCertinfo(7,"setcertinfo",null),
    
    /**
     * Four-argument form: cgiPath and extra default to null. The custom query again starts with
     * '/?' and gives cmdId 9143.
     */
    Basic_Device_GetCapability(7,"capability","/?custom=1&cmd=9143","get&property=Camera.Menu.DeviceCapability"),
    
    /***********************  DEV *******************************/
    DEV_GET_BATTERY_STATUS(1, "getbatteryinfo", "custom=1&cmd=3019", "get&property=Camera.Battery.Level", "getbatterycapacity.cgi?"),
    
    /**
     * All three transports passed are null, so apart from its category this constant carries no
     * request data.
     */
    DEV_GET_BATTERY2_STATUS(1, null, null, null),//电池电量
    
    /**
     * cmd 8005 also appears inside Config_Parking_Sensor's '3038#8005', but cmdId holds those as
     * different strings, so an equality test on cmdId does not match them.
     */
    DEV_GET_BATTERY_VALUE(1,null,"custom=1&cmd=8005"),// 纯电池信息
    
    /**
     * SD status is queried through all four transports; the .cgi path ends in '?' with nothing to
     * append.
     */
    DEV_SDCARD_STATUS_QUERY(1, "getsdinfo", "custom=1&cmd=3024", "get&property=Camera.Menu.SDInfo", "getsdstatus.cgi?"),
    
    /**
     * The property command ends in '.*', the same ending Config_All_Items_Value uses for its
     * property read.
     */
    DEV_SDCARD_STATUS_QUERY1(1, null, null, "get&property=Camera.Menu.CardInfo.*",null),//SD参数信息的剩余容量
    
    DEV_GET_VERSION(1,null,"custom=1&cmd=3012"),
    
    /**
     * The custom query carries a leading '/?', which is kept in customCmd; cmdId still parses to
     * 9096.
     */
    DEV_GET_OTA_VERSION(1,null,"/?custom=1&cmd=9096"),
    
    /**
     * Two-argument form with a null path, so every field except category is null.
     */
    DEV_GET_REALTIME_GPS_POS(1,null),
    
    DEV_QUERY_GPS_PLUGIN_STATUS(1, null, "custom=1&cmd=8006"),
    
    /********************************************************************************************/
    Media_Video_GetStreamUrl(1,"getmediainfo", "custom=1&cmd=2019"),    
  
    
    /********************************************************************************************/
    Config_All_Capability(5,"getparamitems?param=all","custom=1&cmd=3031&str=all"),
    
    /**
     * Its property command ends in 'Camera.Menu.*'; with no .cgi argument, the four-argument
     * constructor leaves cgiPath null.
     */
    Config_All_Items_Value(5,"getparamvalue?param=all", "custom=1&cmd=3014","get&property=Camera.Menu.*"),
    
    /**
     * The customCmd argument is an explicit null rather than omitted, which picks the
     * three-argument constructor; the fields end up the same as with the two-argument form.
     */
    Config_All_ADAS_Capability(5, "getadasitems?param=all", null),
    
    Config_All_ADAS_Items_Value(5, "getadasvalue?param=all", null),

    /**
     * Path and property command are empty strings, not null, so a null test on either field sees
     * them as set; an empty path holds no '@', so the split cannot apply. cmdId parses to 3021.
     */
    Config_All_Save_Value(5, "", "custom=1&cmd=3021", ""),
    
    /**
     * All four transports are null; only the category is set.
     */
    Config_Video_Emr_Rec_Lock(5, null,null,null,null),
    
     /*设备录像模式*/
    Config_Dev_WorkMode(5, null, "custom=1&cmd=2028&par=", null, null),
    /*视频编码能力查询*/
    Config_QUERY_Video_ENC_Capability(5,"API_GeneralSave@video_codec",null,null,
        "getcamparamcapability.cgi?&-workmode=NORM_REC&-type=ENC_PAYLOAD_TYPE"),
    
    /*视频编码查询*/
    Config_QUERY_Video_ENC(5,"API_GeneralSave@video_codec","custom=1&cmd=2032&par=",null,
        "getcommparam.cgi?&-type=ENC_PAYLOAD_TYPE"),
    
    /*视频编码设置*/    
    Config_Video_ENC(5, "setparamvalue?param=encodec&value=","custom=1&cmd=2032&par=",null,
        "setcamparam.cgi?&-workmode=NORM_REC&-type=ENC_PAYLOAD_TYPE&-value="),
    
    /*录像分辨率查询*/
    Config_Video_RecordResolution_Capability(5, null, "custom=1&cmd=3030", null,
        "getcamparamcapability.cgi?&-workmode=NORM_REC&-type=MEDIAMODE"),
    
    /**
     * Query and set entries for record resolution share cmd 2002: the query's custom query has no
     * '&par=' while the set form below adds one, but both parse to cmdId 2002.
     */
    Config_QUERY_Video_RecordResolution(5,"getparamvalue?param=rec_resolution","custom=1&cmd=2002", null,
        "getcamparam.cgi?&-workmode=NORM_REC&-type=MEDIAMODE"),
    
    /*录像分辨率设置*/
    Config_Video_RecordResolution(5,"setparamvalue?param=rec_resolution&value=", "custom=1&cmd=2002&par=", "set&property=Videores&value=",
        "setcamparam.cgi?&-workmode=NORM_REC&-type=MEDIAMODE&-value="),
    
    /*录像单个文件时间长度能力查询*/
    Config_Video_FileDuration_Capability(5, null, null, null,
        "getcamparamcapability.cgi?&-workmode=NORM_REC&-type=Rec_Split_Time"),
    
    /*录像单个文件时间长度查询*/
    Config_Query_Video_FileDuration(5,"getparamvalue?param=rec_split_duration",null, null,
        "getcamparam.cgi?&-workmode=NORM_REC&-type=Rec_Split_Time"),
    
    /*录像单个文件时间长度设置  */
    Config_Video_FileDuration(5, "setparamvalue?param=rec_split_duration&value=","custom=1&cmd=2003&par=", "set&property=LoopingVideo&value=",
        "setcamparam.cgi?&-workmode=NORM_REC&-type=Rec_Split_Time&-value="),
    
    /**
     * The '@' in the path splits it: path becomes API_GeneralSave and paramKey wdr_enable. The
     * .cgi path is the capability variant.
     */
    Config_Query_Video_WideDynamic_Capability(5, "API_GeneralSave@wdr_enable", null, null,
        "getcamparamcapability.cgi?&-workmode=NORM_REC&-type=WDR"),
    
    /**
     * After the '@' split this has the same path and paramKey as the capability entry above; only
     * the .cgi path (getcamparam instead of getcamparamcapability) differs.
     */
    Config_Query_Video_WideDynamic(5, "API_GeneralSave@wdr_enable", null, null,
        "getcamparam.cgi?&-workmode=NORM_REC&-type=WDR"),
    
    /**
     * The set form has no '@' in its path, so paramKey stays null here even though the matching
     * query entries set it to wdr_enable.
     */
    Config_Video_WideDynamic(5,"setparamvalue?param=wdr&value=","custom=1&cmd=2004&par=", "set&property=Hdr&value=",
        "setcamparam.cgi?&-workmode=NORM_REC&-type=WDR&-value="),
    
    /*行车-曝光能力查询*/
    Config_Query_Video_Exposure_Capability(5,null,null,null,null),
    /*曝光设置查询*/
    Config_Query_Video_Exposure(5,null,"custom=1&cmd=2005&par=",null,null),
    /*曝光设置*/
    Config_Video_Exposure(5, "setparamvalue?param=ev&value=" ,"custom=1&cmd=2005&par=", "set&property=Exposure&value=", null),
    
    /*曝光前置摄像头*/
    Config_Video_Exposure_Front(5,null,null),

    /*曝光后置摄像头*/
    Config_Video_Exposure_Rear(5,null,null),

    /*曝光内置摄像头*/
    Config_Video_Exposure_Inside(5, null,null),

    //疲劳驾驶
    Config_Driving_Fatigue(5, null,null,"Config.cgg?action=set&property=Camera.Menu.DriverAlert&value=",null),
    
    /**
     * cmdId 2006; the three-argument form leaves propertyCmd, cgiPath and extra null.
     */
    Config_Video_MotionCheck(5,null,"custom=1&cmd=2006&par="),

    /**
     * Two-argument form with a null path, so nothing but category is set.
     */
    Config_Video_MotionDetect(5,null),//动检
    
    /**
     * Four-argument form with an explicit null propertyCmd; cgiPath is padded to null as well,
     * leaving cmdId 2012 as the only derived value.
     */
    Config_Video_AutoRecord(5,null,"custom=1&cmd=2012&par=",null),   //自动录像

    Config_Tilt_Snapshoot(5,null,"custom=1&cmd=2026&par=",null,null), //抖动拍照

    /**
     * Every transport is null; only category 5 is stored.
     */
    Config_GSensor_powerOn(5, null, null,null,null),
    
    Config_Video_DisplayMode(5,null ,"custom=1&cmd=3009&par="),
    
    /**
     * Two-argument form with an '@' path: it splits into path API_GeneralSave and paramKey
     * ldc_switch, and all transport strings stay null.
     */
    Config_Video_DistortedCorrection(5,"API_GeneralSave@ldc_switch"),
    
    
    /*水印-查询*/
    Config_Query_Video_Watermark(5, "getparamvalue?param=osd", null, null,
        "getcamparam.cgi?&-workmode=NORM_REC&-type=OSD"),
    
    /*水印-设置*/
    Config_Video_Watermark(5,"setparamvalue?param=osd&value=", "custom=1&cmd=2008&par=", null,
        "setcamparam.cgi?&-workmode=NORM_REC&-type=OSD&-value="),
    
    /**
     * No transport strings at all, like Config_Video_timestamp below.
     */
    Config_Video_Emer_Rec(5,  null,null,null,null),
    
    Config_Video_timestamp(5, null,null,null,null),
    
    /*全部镜像设置*/
    Config_Video_ALL_MIRROR(5,  null,"custom=1&cmd=9984&par=", null, null),
    
    /*OSD速度*/
    Config_Video_OSD_Speed(5, null, "custom=1&cmd=2031&par=", null, null),
    
    /*镜像查询*/
    Config_Query_Video_Horizontal_MIRROR(5,"getparamvalue?param=video_mirror",null,null,
        "getcamparam.cgi?&-workmode=NORM_REC&-type=MIRROR"),

    /*镜像设置*/
    Config_Video_Horizontal_MIRROR(5,"setparamvalue?param=video_mirror&value=", "custom=1&cmd=2030&par=", null,
        "setcamparam.cgi?&-workmode=NORM_REC&-type=MIRROR&-value="),
    
    /*垂直翻转查询*/
    Config_Query_Video_Vertical_FLIP(5,"getparamvalue?param=video_flip",null,null,
        "getcamparam.cgi?&-workmode=NORM_REC&-type=FLIP"),
    
    /*垂直翻转设置*/
    Config_Video_Vertical_FLIP(5,"setparamvalue?param=video_flip&value=", null, null,
       "setcamparam.cgi?&-workmode=NORM_REC&-type=FLIP&-value="),
    
    /*音量能力查询*/
    Config_Voice_SpeakerLevelCapability(5,null,null, null,
        "commparamcapability.cgi?&-type=VOLUME"),
    
    /**音量查询*/
    Config_QUERY_Voice_SpeakerLevel(5,"getparamvalue?param=speaker",null,"Config.cgg?action=set&property=Camera.Menu.DDP_Speaker&value=%s",
        "getcommparam.cgi?&-type=VOLUME"),
    
    /**音量设置*/
    Config_Voice_SpeakerLevel(5,"setparamvalue?param=speaker&value=" , null, "Config.cgg?action=set&property=Camera.Menu.DDP_Speaker&value=%s",
        "setcommparam.cgi?&-type=VOLUME&-value="),
    
    /**扬声器 */
    Config_Voice_Speaker_Switch(5,null,"custom=1&cmd=8009&par=",null),
    
    /**语音控制开关*/
    Config_Voice_Ctrl_Switch(5,"setparamvalue?param=voice_control&value=",
            "custom=1&cmd=8023&par=", null),
    
    /**麦克风查询*/
    Config_QUERY_Voice_Microphone(5,"getparamvalue?param=mic", null, null,
         "getcommparam.cgi?&-type=AUDIO"),
    
    /**麦克风设置*/
    Config_Voice_Microphone(5,"setparamvalue?param=mic&value=","custom=1&cmd=2007&par=","set&property=SoundRecord&value=",
            "setcommparam.cgi?&-type=AUDIO&-value="),
    
    /**极昼极夜模式*/
    Config_QUERY_Video_Super_night(5, null, "custom=1&cmd=9093&par=", null, null),
    /**
     * Query and set constants for this mode pass the identical custom query, so both end up with
     * the same customCmd and cmdId 9093; these fields alone do not tell query from set.
     */
    Config_Video_Super_night(5, null, "custom=1&cmd=9093&par=", null, null),
    
    /**低照度模式*/
    Config_QUERY_Video_LER(5, null, "custom=1&cmd=9092&par=",null,null),
    /**
     * Same arrangement as the mode above, with cmdId 9092 shared by the query and the set
     * constant.
     */
    Config_Video_LER(5, null, "custom=1&cmd=9092&par=", null, null),
    
    /**
     * cmdId 2029; path, property and .cgi strings are null.
     */
    Config_Microphone_Record_Sentivity(5, null, "custom=1&cmd=2029&par=", null, null),
    
    /**
     * The query and set constants for this tip share the custom query and cmdId 9973, as with the
     * mode pairs above.
     */
    Config_QUERY_VIOCE_EMOTION_TIP(5, null, "custom=1&cmd=9973&par=", null, null),
    
    Config_VOICE_EMOTION_TIP(5, null, "custom=1&cmd=9973&par=", null, null),

    /**
     * Only a path is set; the set entry below adds property and .cgi strings that this query
     * lacks.
     */
    Config_QUERY_Voice_Tone(5,"getparamvalue?param=key_tone",null, null, null),
    
    /**
     * customCmd is null, so unlike most set entries here this one has no cmdId.
     */
    Config_Voice_Tone(5, "setparamvalue?param=key_tone&value=",null, "set&property=Tone&value=",
            "setcommparam.cgi?&-type=KEYTONE&-value="),
    
    /**
     * cmdId becomes 8038#9955, the '#'-joined pair, because the loop breaks at 'cmd=' and never
     * reaches the '&par=' piece.
     */
    Config_QUERY_Voice_StartUp(5, "getparamvalue?param=boot_sound",
            "custom=1&cmd=8038#9955&par=", null, null),
    
    /**
     * Uses the same custom query as the boot-sound query above, so both have cmdId 8038#9955; only
     * the other three transports differ.
     */
    Config_Voice_StartUp(5, "setparamvalue?param=boot_sound&value=",
            "custom=1&cmd=8038#9955&par=", "set&property=SoundIndicator&value=",
            "setcommparam.cgi?&-type=BOOTSOUND&-value="),
    
    /*rear_first*/
    Config_Preview_Rear_first(5, "setparamvalue?param=rear_first&value=", null, "", null),
    
    /*时区*/
    Config_Time_Zone(5,null ,null ,null, "", null),
    /**
     * The property command is an empty string and the .cgi path null, the reverse of
     * Config_Time_Zone above, which passes "" as cgiPath and null as extra through the
     * six-argument constructor.
     */
    Config_GPS_SYNC_TIME(5,null ,null , "", null),
    Config_PHONE_SYNC_DATE(5,null ,null , "", null),
    /**
     * A path is the only non-empty transport; propertyCmd is "" rather than null.
     */
    Config_UNIT_SPEED(5,"setparamvalue?param=speed_unit&value=",null , "", null),
    
    /**
     * Carries no path or custom query and an empty propertyCmd; most entries in this run follow
     * the same pattern and so have no cmdId.
     */
    Config_ALARM_LDWS(5,null ,null , "", null),
    Config_ALARM_FCWS(5,null ,null , "", null),
    /**
     * The exception in this run: it sets both a path and a custom query, giving cmdId 8020, which
     * is also the cmd in Manage_Sdcard_SetDefault's custom query.
     */
    Config_ALARM_ADAS(5,"setparamvalue?param=adas&value=","custom=1&cmd=8020&par=" , "", null),
    Config_ALARM_ADAS_ITEMS(5,null ,null , "", null),
    Config_ALARM_DMS(5,null ,null , "", null),
    Config_ALARM_SpeedCam(5,null ,null , "", null),
    
    /**
     * Same empty-property pattern as the alarm entries above; the voice entries that follow repeat
     * it.
     */
    Config_Noise_Reduce(5,null ,null , "", null),
    Config_VOICE_GPS(5,null ,null , "", null),
    Config_VOICE_GPS_PLAY(5,null ,null , "", null),
    Config_VOICE_GESTURE_SNAPSHOT(5,null ,null , "", null),
    Config_VOICE_GSENSOR_SNAPSHOT(5,null ,null , "", null),
    Config_VOICE_PHONE_SNAPSHOT(5,null ,null , "", null),
    Config_VOICE_MONITOR(5,null ,null , "", null),
    
    Config_Snapshot_ImageSize_Capability(5,null,null),
    /**
     * cmdId 1002; the capability entry just above has no transport strings at all.
     */
    Config_Snapshot_ImageSize(5,null,"custom=1&cmd=1002&par="),
    
    /**
     * The capability is reachable only through its .cgi path; path, custom query and property
     * command are null.
     */
    Config_Snapshot_SensorLevel_Capability(5,null,null,null,
        "getcommparamcapability.cgi?&-type=GSR_SENSITIVITY"),
    
    /**
     * The query is defined for three transports, and its custom query already ends in '&par=' like
     * the set form below, so both have cmdId 2011.
     */
    Config_Query_Snapshot_SensorLevel(5, null,"custom=1&cmd=2011&par=", "get&property=Camera.Menu.GSensor",
        "getcommparam.cgi?&-type=GSR_SENSITIVITY"),
    
    Config_Snapshot_SensorLevel(5,"setparamvalue?param=gsr_sensitivity&value=","custom=1&cmd=2011&par=", "set&property=Gsensor&value=",
        "setcommparam.cgi?&-type=GSR_SENSITIVITY&-value="),
    
    
    /**
     * Four-argument form with every transport null, so cgiPath and extra are padded to null as
     * well.
     */
    Config_autoPowerOffDuration(5,null,null,null),
    
    //PowerOff_Delay
    Config_PowerOff_Delay(5, "setparamvalue?param=auto_poweroff&value=", null, null, null),
    
    
    /**
     * All transports null; only the category is stored.
     */
    Config_Motion_Detect(5, null,null,null,null),
    
    Config_Snapshot_Gesture_level(5,null ,null , "", null),
    
    /**
     * Capability and query for anti-flicker carry only .cgi paths.
     */
    Config_ANTI_FLICKER_Capability(5,null,null,null,
            "getcamparamcapability.cgi?&-workmode=NORM_REC&-type=ANTIFLICKER"),
    
    Config_Query_ANTI_FLICKER(5,null,null,null,
            "getcamparam.cgi?&-workmode=NORM_REC&-type=ANTIFLICKER"),
    
    /**
     * Unlike its capability and query siblings above, the set entry also has a path and a property
     * command, but no custom query.
     */
    Config_ANTI_FLICKER(5, "setparamvalue?param=light_fre&value=" ,null, "set&property=Flicker&value=",
            "setcamparam.cgi?&-workmode=NORM_REC&-type=ANTIFLICKER&-value="),
    
    /**
     * Power supply type is read only through a .cgi path.
     */
    Config_Query_Power_Supply(5,null,null,null,
            "getcommparam.cgi?&-type=POWER_SUPPLY"),//电源类型
    
    /*停车监控时开时间流逝*/
    
    Config_Query_Parking_TimeLapseSwitch(5,
            "API_GeneralSave@timelapse_rec_switch",null, null, "getcommparam.cgi?&-type=LOW_FPS_REC"),
    
    /**
     * After the '@' split this shares path API_GeneralSave and paramKey timelapse_rec_switch with
     * the query entry above; only the .cgi paths differ, the set one ending in '-value='.
     */
    Config_Parking_TimeLapseSwitch(5,
            "API_GeneralSave@timelapse_rec_switch",null, null, "setcommparam.cgi?&-type=LOW_FPS_REC&-value="),

    /** 停车监控方式*/
    Config_Parking_Guard(5,"setparamvalue?param=parking_monitor&value=",null, null, null),
    
    /** 停车告警*/
    Config_Parking_Warn(5,null ,null, null, null),
    /*停车模式能力查询*/
    Config_Query_Parking_Mode_Capability(5,null,null,null,null),
    /*停车模式查询*/
    Config_Query_Parking_Mode(5,null,"custom=1&cmd=3101&par=",null,null),
    /*停车模式设置*/
    Config_Parking_Mode(5,"setparamvalue?param=parking_mode&value=","custom=1&cmd=3101&par=",null,null),
    
    /**
     * Capability for the parking duration is defined only as a .cgi path.
     */
    Config_Parking_DurationLimit_Capability(5,null,null,null,
            "getcamparamcapability.cgi?&-type=LOW_FPS_REC_TIME"),
    
    /*延时配置查询*/
    Config_Query_Parking_DurationLimit(5,null,"custom=1&cmd=6015#9968#3041&par=",null,"getcommparam.cgi?&-type=LOW_FPS_REC_TIME"),
    
    /*延时配置设置*/
    Config_Parking_DurationLimit(5,"setparamvalue?param=park_record_time&value=",
            "custom=1&cmd=6015#9968#3041&par=","Config.cgg?action=set&property=Camera.Menu.DDP_Duration&value=","setcommparam.cgi?&-type=LOW_FPS_REC_TIME&-value="),
    
    /**
     * Every transport is null, so no request string can be built from this constant.
     */
    Config_host_led(5,null ,null,null,null),
    
    
    /**
     * The '_1' entries repeat the parking duration capability, query and set trio against another
     * .cgi type, FH_LAPESE, with no path or custom query.
     */
    Config_Parking_DurationLimit_Capability_1(5,null,null,null,
            "getcommparamcapability.cgi?&-type=FH_LAPESE"),
    
    Config_Query_Parking_DurationLimit_1(5,null,null,null,"getcommparam.cgi?&-type=FH_LAPESE"),
    
    Config_Parking_DurationLimit_1(5,null,null,null,"setcommparam.cgi?&-type=FH_LAPESE&-value="),
    
    
    
    /**
     * cmdId becomes the three-id string 6013#9967#3040, kept whole by the parse.
     */
    Config_Parking_RecFrame(5,"setparamvalue?param=timelapse_rate&value=",
            "custom=1&cmd=6013#9967#3040&par=",null,null),
    
    Config_Parking_Sensor_Capability(5,null,null,null,
            "getcommparamcapability.cgi?&-type=GSR_PARKING"),
    
    /**
     * Query through .cgi only; the set entry below adds a path and a custom query.
     */
    Config_Query_Parking_Sensor(5,null,null,null,
            "getcommparam.cgi?&-type=GSR_PARKING"),
    
    /**
     * cmdId parses to 3038#8005.
     */
    Config_Parking_Sensor(5,"setparamvalue?param=park_gsr_sensitivity&value=",
            "custom=1&cmd=3038#8005&par=",null, "setcommparam.cgi?&-type=GSR_PARKING&-value="),
    
    
    /*停车门限设置*/
    Config_Volgate_level(5,null,"custom=1&cmd=6017&par=",null,null),
    /**
     * Uses cmd 9001, while Config_Volgate_level just above uses 6017, so the two parking voltage
     * entries have different cmdIds.
     */
    Config_Volgate_level_items(5,"setparamvalue?param=low_power_protect&value=","custom=1&cmd=9001&par=",null,null),
    
    
    /*格式化*/
    Config_format_type(5, null, "custom=1&cmd=6019&par=",
            null, null),
    
    /*录像时间*/
    Config_format_time_duration(5,null,"custom=1&cmd=6020&par=",null,null),
    
    /*省电模式信息查询*/
    Config_Power_save(5, null, "custom=1&cmd=2027&par=", null, null),
    
    /*设备的屏幕休眠能力查询*/
    Config_Query_Device_ScreenLight_Capability(5, null, null, null,
        "getcommparamcapability.cgi?&-type=SCREEN_DORMANT"),
    /*设备的屏幕休眠查询*/
    Config_Query_Device_ScreenLight(5, null, null, null,
        "getcamparam.cgi?&-workmode=NORM_REC&-type=SCREEN_DORMANT"),
    /*设备的屏幕休眠设置*/
    Config_Device_ScreenLight(5, null, "custom=1&cmd=8021&par=",
        "Config.cgg?action=set&property=Camera.Menu.LCDPower&value=", 
        "setcommparam.cgi?&-type=SCREEN_DORMANT&-value="),

    
    /**
     * Four-argument form, so cgiPath is null; cmdId parses to 8060#9118#9012 from a '/?' query.
     * Its property command starts with 'Config.cgg?action=set', a different prefix from the
     * 'set&property=' form most entries use, and it is the same string Config_Device_ScreenLight
     * passes.
     */
    Config_Device_ScreenSaverDuration(5,"setparamvalue?param=screen_standby&value=",
            "/?custom=1&cmd=8060#9118#9012&par=",
            "Config.cgg?action=set&property=Camera.Menu.LCDPower&value="),
    
    /**
     * Passes the same .cgi query string as Config_Query_Video_Horizontal_MIRROR, so the two
     * constants read the same setting through that transport.
     */
    Config_Query_Rear_Mirror(5, null, null, null,
             "getcamparam.cgi?&-workmode=NORM_REC&-type=MIRROR"),
    
    /**
     * No custom query; its property command uses the 'Config.cgg?action=set' prefix with a
     * MirrorFlip property.
     */
    Config_Rear_Mirror(5,"setparamvalue?param=rear_mirror&value=",null, 
        "Config.cgg?action=set&property=Camera.Menu.MirrorFlip&value=",
        "setcamparam.cgi?&-workmode=NORM_REC&-type=MIRROR&-value="),
    
    /**头灯警报设置*/
    Config_HeadLight_Alert(5, null, null,
        "Config.cgg?action=set&property=Camera.Menu.HeadlightAlert&value=", null),
    
    /**设置停车自动格式化的时间*/
    Config_Format_Alert(5, null, null,
        "Config.cgg?action=set&property=Camera.Menu.FormatCardOnTime&value=", null),
    
    /**************************    Management  ************************************/  
    
    Manage_Wifi_Auto_Close(6, null ,null, "set&property=AutoCloseWifi&value=", null),// close wifi
    
    /**
     * The .cgi path holds two %s placeholders, for the SSID and the key, instead of ending in '='
     * for one appended value, so it takes both values at once.
     */
    Manage_Wifi_Name_And_Password(6, null, null, null, "setwifi.cgi?&-wifissid=%s&-wifikey=%s"),
    
    /**
     * Wi-Fi name is settable through all four transports, each ending in '=' for the new name.
     */
    Manage_Wifi_Name(6,"setwifi?wifissid=", "custom=1&cmd=3003&str=", "set&property=Net.WIFI_AP.SSID&value=", "setwifi.cgi?&-wifissid="),

    /**
     * The password's .cgi key is '-wifipassword=', not the '-wifikey=' used in the combined
     * name-and-password entry above.
     */
    Manage_Wifi_Password(6,"setwifi?wifipwd=", "custom=1&cmd=3004&str=", "set&property=Net.WIFI_AP.CryptoKey&value=", "setwifi.cgi?&-wifipassword="),
    
    /**
     * The property command is complete ('value=format') and the .cgi path ends in '-format', so
     * neither takes an appended value, while the path and custom query end in '='.
     */
    Manage_Sdcard_Format(6,"sdformat?index=","custom=1&cmd=3010&par=","set&property=SD0&value=format", "sdcommand.cgi?&-format"),     //SD EMMC
    
    /**
     * Three-argument form: path and custom query only, cmdId 8018.
     */
    Manage_Sdcard_List(6, "getstorageinfo","custom=1&cmd=8018"),//取存储器的列表
    
    /**
     * Storage selection takes an index after the path's 'index=' or the query's 'par='; cmdId
     * 8019.
     */
    Manage_Sdcard_Select(6, "setstorage?index=","custom=1&cmd=8019&par="),//选择存储器
    
    /**
     * cmdId 8020, the same value Config_ALARM_ADAS parses.
     */
    Manage_Sdcard_SetDefault(6, null,"custom=1&cmd=8020&par="),//设置默认存储器
    
    /**
     * The property command is complete as given, with its value already in place, unlike most set
     * entries here.
     */
    Manage_Reset_Config(6,"reset","custom=1&cmd=3011", "set&property=FactoryReset&value=FactoryReset"),

    /**
     * Reboot is defined for path, custom query (cmdId 3018) and a complete property command.
     */
    Manage_Reboot_Wifi(6,"wifireboot","custom=1&cmd=3018","set&property=Net&value=reset"),
    
    Manage_Tilt_Correction(6,null,null,"set&property=TiltCorrection&value="),
    
    /***********************************************  ALBUM **********************************************/
    Album_Emmc_copyto_sdcard(2, "copyfile?files=",null),
    /**
     * This entry and the next carry no transport strings.
     */
    Album_Emmc_copyto_sdcard_check_plugin(2, null,null),
    Album_Emmc_copyto_sdcard_progress(2, null,null),
    

    
    /**
     * Only a path; customCmd is an explicit null, so cmdId stays null.
     */
    Album_cancel_Emmc_copyto_sdcard(2,"cancelcopyfile",null),
    
    /**
     * Two-argument form: only a path, with no '@', so paramKey stays null.
     */
    Album_Each_FileSizeAllocation(2, "API_GetEachFileSize"),
    
    Album_Sdcard_StorageInfo(2, "API_GetStorageInfo"),
    
    /**
     * Deletion is defined for all four transports, each ending in a key for the file name to be
     * appended.
     */
    Album_Event_DeleteFile(2, "deletefile?file=", "custom=1&cmd=4003&str=", "del&property=", "deletefile.cgi?&-name="),

    /**
     * The property command lists DCIM with count=64 and ends at 'from=', leaving a value to
     * append; the photo, video and rear-camera event, photo and video lists below pass this exact
     * string, so among those constants only the name tells them apart.
     */
    Album_Event_FileList(2, "getfilelist", "custom=1&cmd=3015", "dir&property=DCIM&format=all&count=64&from="),
    
    Album_Photo_FileList(2, null, null, "dir&property=DCIM&format=all&count=64&from="), //照相文件夹
    
    Album_Video_FileList(2, null, null, "dir&property=DCIM&format=all&count=64&from="), //录像文件夹
    
    /**
     * The park list has an empty property command instead of the DCIM listing, as does
     * Album_Park_Rear_FileList.
     */
    Album_Park_FileList(2,null, null, ""),   
    
   /***行车记录后摄*****/
    Album_Event_Rear_FileList(2, null, null, "dir&property=DCIM&format=all&count=64&from="),
    
    Album_Photo_Rear_FileList(2, null, null, "dir&property=DCIM&format=all&count=64&from="), //照相文件夹
    
    Album_Video_Rear_FileList(2, null, null,  "dir&property=DCIM&format=all&count=64&from="), //录像文件夹
    
    Album_Park_Rear_FileList(2,null, null, ""),  
    
    /***行车记录内置*****/
    Album_Event_Mid_FileList(2,null, null, "middir&property=Event&format=all"),
    
    /**
     * The inner ('middir') and outside ('outsidedir') lists are complete property commands that
     * differ only in the directory kind and the property name (Event, Photo, Normal, Parking),
     * with nothing left open for a value.
     */
    Album_Photo_Mid_FileList(2, null, null, "middir&property=Photo&format=all"), //照相文件夹
    
    Album_Video_Mid_FileList(2,null, null, "middir&property=Normal&format=all"), //录像文件夹
    
    Album_Park_Mid_FileList(2,null, null, "middir&property=Parking&format=all"),
    
    Album_Event_Outside_FileList(2,null, null, "outsidedir&property=Event&format=all"),
    
    Album_Photo_Outside_FileList(2, null, null, "outsidedir&property=Photo&format=all"), //照相文件夹
    
    Album_Video_Outside_FileList(2, null, null, "outsidedir&property=Normal&format=all"), //录像文件夹
    
    Album_Park_Outside_FileList(2, null, null, "outsidedir&property=Parking&format=all"),  
    
    
    /**
     * 行车 文件个数
     */
    Album_Event_FileCount(2, "APP_EventListReq"),
    
    /**
     * 行车 getdirfilecount
     */
    Album_Playback_FileTotalCount(2, null, null, null, "getdirfilecount.cgi?&-dir="),
    
    /**
     * 行车 删除全部文件
     */
    Album_Playback_FileDeleteAll(2, null, null, null, "deleteallfiles.cgi?"),
    
    /**
     * 行车 文件夹列表查询
     */
    Album_Playback_FileFolderListQuery(2, null, null, null, "getdircapability.cgi?"),
    
    /**
     * 行车 文件分页状态
     */
    Album_Playback_FilePagingStatus(2, "API_Get_PageFileListStatus", null, null),
    
    /**
     * 行车 文件列表
     */
    Album_Playback_FileList(2, "APP_PlaybackListReq", null, null, "getdirfilelist.cgi?"),
    
    /**
     * 行车 文件列表  后摄
     */
    Album_Playback_FileListReardev(2, "APP_PlaybackListReq_RearCam"),
    
    /**
     * 行车 文件详细信息
     */
    Album_Playback_FileInfoQuery(2,"APP_PlaybackPageListReq", null, null, "getfileinfo.cgi?&-name="),
    
    
    
    /***********************************************  MEDIA **********************************************/
    
    /**
     * 请求视频码流带宽
     */
    Media_Video_SetCapacity(3,"APP_AvCapSet"),
    
    /**
     * 获取视频码流带宽
     */
    Media_Video_GetCapacity(3,"APP_AvCapReq"),
    

    
    /**
     * 回看控制
     */
    Media_Play_SetPlayinfo(3,"APP_PlaybackLiveSwitch"),
    
    /**
     * 行车预览
     */
    Media_Start_Live(3, null, "custom=1&cmd=2015&par=", null, null),
	
	/**
	 * Setting the record state uses all four transports; its .cgi path is the same '-cmd=' string
	 * as Media_Video_GetRecordStatus, so the two differ on that transport only by what is
	 * appended.
	 */
	Media_Video_SetRecordStatus(3,"setparamvalue?param=rec&value=","custom=1&cmd=2001&par=", "set&property=Video&value=", "workmodecmd.cgi?&-cmd="), //start record
    
    /**
     * cmdId 2016, which Media_Video_GetRecordDuration also parses from its '/?' query.
     */
    Media_Video_GetRecordStatus(3,"getparamvalue?param=rec","custom=1&cmd=2016","get&property=Camera.Preview.MJPEG.status.record", "workmodecmd.cgi?&-cmd="),
    
    /**
     * The .cgi path 'getrectime.cgi' has no trailing '?', unlike most .cgi strings in this table.
     */
    Media_Video_GetRecordDuration(3,"getrecduration",  "/?custom=1&cmd=2016", null, "getrectime.cgi"),
    
    /**
     * Every transport here is complete, with its action already written into the string.
     */
    Media_Snapshot_TakePhotoByLive(3, "snapshot", "custom=1&cmd=1001", "set&property=Video&value=capture", "workmodecmd.cgi?-cmd=trigger"),
    
    Media_Snapshot_TakePhotoByLiveSimple(3,null, "custom=1&cmd=2017",null,null),
    
	/**
	 * cmdId 2019, also parsed for Media_Video_GetStreamUrl and Media_Play_SetPreviewBitrate.
	 */
	Media_Video_SetPreviewAction(3, null, "custom=1&cmd=2019&par="),
	
	
	 /**
	  * Work mode is set through the custom query (cmdId 3001) or the .cgi path; both end in a key
	  * for the mode value.
	  */
	 Media_Work_SetWorkMode(3,null, "custom=1&cmd=3001&par=",null,"setworkmode.cgi?&-workmode="),
	 
	 /**
	  * Read-only counterparts of the work mode: these two carry just a .cgi path each.
	  */
	 Media_Work_GetWorkMode(3,null,null, null,"getworkmode.cgi?"),
	 
	 Media_Work_GetWorkModeState(3,null,null, null,"getworkstate.cgi?"),
    
    /**
     * 设置视频码流比特率
     */
    Media_Video_SetRecordBitrate(3, null, "custom=1&cmd=2013&par="),
	
	/**
     * 设置预览码流比特率
     */
    Media_Play_SetPreviewBitrate(3, null, "custom=1&cmd=2019&par="),
    
    /**
     * 切换摄像头
     */
    Media_Play_SwitchCamera(3, "setparamvalue?param=switchcam&value=", "custom=1&cmd=3028&par=",null,
            "getcamchnl.cgi?&-camid="),
    
    /**
     * 取摄像头的数量
     */
    Media_Play_GetCameraNum(3, null, "custom=1&cmd=9095", null, "getcamnum.cgi?"),
    
    /**
     * 获取摄像头在位信息
     */
    Media_Play_GetCameraPresentInfo(3, "getcamerainfo", null, null,null),
    
    /**
     * 查询当前设备的摄像头ID
     */
    Media_Play_GetCurCameraId(3, null, "custom=1&cmd=3028&par=", null, "getpreviewcamid.cgi?"),
    
    /**
     * 获取摄像头ID对应的通道，
     * 根据客户端选择的摄像头ID，获取对应的通道
     */
    Media_Play_GetCameraChannel(3, null, "custom=1&cmd=3028&par=", null, "getcamchnl.cgi?&-camid="),
    
    /**
     * 锁定视频
     **/
    Media_Video_Lock(3,"lockvideo",null,"set&property=Video&value=lock", "workmodecmd.cgi?-cmd=emrbegin"),
    
    /**
     * Only a path is set, so cmdId and paramKey stay null.
     */
    Media_Video_Query_LockStatus(3,"getlockvideostatus",null,null,null),
  
    
    
    
    /***********************************************  UI **********************************************/
     /**
     * 
     * 进入设置界面
     */
    UI_Into_Setting(6, "setting?param=",null,"action=set&property=Setting&value="),
    
     /**
     * 进入回放界面
     */
    UI_Into_Playback(6, "playback?param=",null,"action=set&property=Playback&value="),
	
    
    
    /***************************   update  ********************************/  
    DEV_SEND_UPDATE_CMD(1,null,"custom=1&cmd=3013"),
    
    /**
     * cmdId 3025; the update entries have no path or other transport.
     */
    DEV_QUERY_UPDATE_SOURCE(1,null,"custom=1&cmd=3025"),
    
    DEV_QUERY_UPDATE_UPLOAD_URL(1,null,"custom=1&cmd=3026"),
    
    
    /************************* alarm  ***************************************/  
    Alarm_All_Items_Value(9,null,null,"get&property=Alarm.*&value="),
    
    /**
     * Each alarm entry from here down passes only a property command of the form
     * 'set&property=Alarm.<name>&value=', with category 9 and no cmdId or paramKey.
     */
    Alarm_Info(9,null,null,"set&property=Alarm.Info&value="),
    
    Alarm_SpeedCam(9,null,null,"set&property=Alarm.SpeedCam&value="),
    
    Alarm_RadarMode(9,null,null,"set&property=Alarm.RadarMode&value="),
    
    Alarm_HighwaySpeedLimit(9,null,null,"set&property=Alarm.HighwaySpeedLimit&value="),
    
    Alarm_City1SpeedLimit(9,null,null,"set&property=Alarm.City1SpeedLimit&value="),
    
    Alarm_City2SpeedLimit(9,null,null,"set&property=Alarm.City2SpeedLimit&value="),
    
    Alarm_AutoMute(9,null,null,"set&property=Alarm.AutoMute&value="),
    
    Alarm_XBand(9,null,null,"set&property=Alarm.XBand&value="),
    
    Alarm_Kband(9,null,null,"set&property=Alarm.Kband&value="),
    
    Alarm_Laser(9,null,null,"set&property=Alarm.Laser&value="),
    
    Alarm_KRIS(9,null,null,"set&property=Alarm.KRIS&value="),
    
    Alarm_ISKRA(9,null,null,"set&property=Alarm.ISKRA&value="),
    
    Alarm_BINAR(9,null,null,"set&property=Alarm.BINAR&value="),
    
    Alarm_CORDON(9,null,null,"set&property=Alarm.CORDON&value="),
    
    Alarm_KRECHET(9,null,null,"set&property=Alarm.KRECHET&value="),
    
    Alarm_ROBOT(9,null,null,"set&property=Alarm.ROBOT&value="),
    
    Alarm_RADIS(9,null,null,"set&property=Alarm.RADIS&value="),
    
    Alarm_VIZIR(9,null,null,"set&property=Alarm.VIZIR&value="),
    
    Alarm_ARENA(9,null,null,"set&property=Alarm.ARENA&value="),
    
    Alarm_SKAT(9,null,null,"set&property=Alarm.SKAT&value="),
    
    Alarm_OSKON(9,null,null,"set&property=Alarm.OSKON&value="),
    
    Alarm_CYCLOPE(9,null,null,"set&property=Alarm.CYCLOPE&value="),
    
    Alarm_VOCORD(9,null,null,"set&property=Alarm.VOCORD&value="),
    
    Alarm_CW(9,null,null,"set&property=Alarm.CW&value="),
    
    Alarm_SOKOL(9,null,null,"set&property=Alarm.SOKOL&value="),
    
    Alarm_POLISCAN(9,null,null,"set&property=Alarm.POLISCAN&value="),
    
    Alarm_LISD(9,null,null,"set&property=Alarm.LISD&value="),
    
    Alarm_AMATA(9,null,null,"set&property=Alarm.AMATA&value="),
    
    Alarm_Strelka(9,null,null,"set&property=Alarm.Strelka&value="),
    
    /**
     * Like the other alarm entries, the value is appended after 'value='.
     */
    Alarm_RadarMuteSpeed(9,null,null,"set&property=Alarm.RadarMuteSpeed&value="),
    
    Alarm_RadarOffSpeed(9,null,null,"set&property=Alarm.RadarOffSpeed&value="),
    
    Alarm_GPS(9,null,null,"set&property=Alarm.GPS&value="),
    
    Alarm_RadarSpeedLimit(9,null,null,"set&property=Alarm.RadarSpeedLimit&value="),
    
    Alarm_AREA(9,null,null,"set&property=Alarm.AREA&value="),
    
    Alarm_OverspeedOffset(9,null,null,"set&property=Alarm.OverspeedOffset&value="),
    
    Alarm_HumanVoice(9,null,null,"set&property=Alarm.HumanVoice&value="),
    
    Alarm_ExtraMute(9,null,null,"set&property=Alarm.ExtraMute&value="),
    
    /**
     * Last alarm entry; the same single-transport shape as the ones above.
     */
    Alarm_DemoMode(9,null,null,"set&property=Alarm.DemoMode&value="),
    
    
    /**
     * A custom query with %s placeholders for both cmd and par; since 'cmd=%s' splits into the key
     * 'cmd' and the value '%s', cmdId holds the literal placeholder '%s', not a number.
     */
    Config_Simple_Setting(5,null ,"/?custom=1&cmd=%s&par=%s");
    
    /**
     * Set only by the constructor's scan of customCmd: the text after 'cmd=' up to the next '&',
     * for example '3023#3035' for Basic_Auth_Logon. It stays null when customCmd is null or has no
     * '&'.
     */
    public String cmdId;
    
    /**
     * Set only when path contains '@' and splits into two or more pieces: the text after the first
     * '@', for example 'video_codec' from 'API_GeneralSave@video_codec'; null otherwise.
     */
    public String paramKey;
    /**
     * API类型
     **/
    public int category;
    /**
     * HTTP URL中的路径部分
     **/
    public String path;

    /**
     * The custom query as given, leading '/?' included; the constructor never rewrites it, only
     * reads it to derive cmdId.
     */
    public String customCmd;
    
    /**
     * Stored unchanged; the constructor never reads it, so a null and "" stay distinct for
     * callers.
     */
    public String propertyCmd;
    
    /**
     * Stored unchanged like propertyCmd; some entries pass "" and some null, and the two are not
     * merged.
     */
    public String cgiPath;
    
    /*
     * 描述信息
     */
    public String description;
    
    /**
     * Holds the sixth constructor argument; every shorter constructor form passes null here.
     */
    public String extra;
    
    /**
     * Builds a new array on every call, listing constants by name in the same sections as the
     * declarations, so a caller may reorder or overwrite entries without affecting other callers
     * or the enum itself. Adding a constant to the enum does not add it here; it has to be listed
     * by hand as well.
     */
    public static AbsApi[] allApis (){
        return new AbsApi[]{
                
                Basic_GetModel,
                
                Basic_Device_GetMac,

                Basic_Auth_Logon,

                Basic_Auth_Logout,

                Basic_User_Disconnect,
                    
                Basic_Msg_MailBox,
                
                Basic_Msg_MailBox_2,
                
                Basic_Msg_MailBox_3,
                
                Basic_Device_GetSupportCmd,
                
                Basic_Device_GetBaseinfo,
                
                Basic_Device_SetLanguage,
                
                Basic_Device_SetDate,
                
                Basic_Device_SetTime,
                
                Basic_Device_SetTimeZone,
                
                Basic_Device_SetTheme,
                
                Basic_Device_SetCertinfo,
                
                Basic_Device_GetCapability,
                
                DEV_GET_BATTERY_STATUS,//------------------------------------ device 
                
                DEV_GET_BATTERY2_STATUS,
                
                DEV_GET_BATTERY_VALUE,
                
                DEV_SDCARD_STATUS_QUERY,
                
                DEV_SDCARD_STATUS_QUERY1,
                
                DEV_GET_VERSION,
                
                DEV_GET_OTA_VERSION,
                
                DEV_GET_REALTIME_GPS_POS,
                
                DEV_QUERY_GPS_PLUGIN_STATUS,
                    
                Media_Video_GetStreamUrl,//---------------------------------------MEDIA
                
                Config_All_Capability,//---------------------------------------------SETTING
                
                Config_All_Items_Value,
                
                Config_All_ADAS_Capability,
                
                Config_All_ADAS_Items_Value,
                
                Config_All_Save_Value,
                
                Config_Video_Emr_Rec_Lock,
                
                Config_Dev_WorkMode,
                
                Config_QUERY_Video_ENC_Capability,
                
                Config_QUERY_Video_ENC,
                
                Config_Video_ENC,
                
                Config_Video_RecordResolution_Capability,
                
                Config_QUERY_Video_RecordResolution,
                
                Config_Video_RecordResolution,
                
                Config_Video_FileDuration_Capability,
                
                Config_Query_Video_FileDuration,
                
                Config_Video_FileDuration,
                
                Config_Query_Video_WideDynamic_Capability,
                
                Config_Query_Video_WideDynamic,
                
                Config_Video_WideDynamic,
                
                Config_Query_Video_Exposure_Capability,
                
                Config_Query_Video_Exposure,
                
                Config_Video_Exposure,
                
                Config_Video_Exposure_Front,
                
                Config_Video_Exposure_Rear,
                
                Config_Video_Exposure_Inside,
                
                Config_Driving_Fatigue,
                
                Config_Video_MotionCheck,
                
                Config_Video_MotionDetect,
                
                Config_Video_AutoRecord,
                
                Config_Tilt_Snapshoot,
                
                Config_GSensor_powerOn,
                
                Config_Video_DisplayMode,
                
                Config_Video_DistortedCorrection,
                
                Config_Query_Video_Watermark,
                
                Config_Video_Watermark,
                
                Config_Video_Emer_Rec,
                
                Config_Video_timestamp,
                
                Config_Video_ALL_MIRROR,
                
                Config_Video_OSD_Speed,
                
                Config_Query_Video_Horizontal_MIRROR,
                
                Config_Video_Horizontal_MIRROR,
                
                Config_Query_Video_Vertical_FLIP,
                
                Config_Video_Vertical_FLIP,
                
                Config_Voice_SpeakerLevelCapability,
                
                Config_QUERY_Voice_SpeakerLevel,
                
                Config_Voice_SpeakerLevel,
                
                Config_Voice_Speaker_Switch,
                
                Config_Voice_Ctrl_Switch,
                
                Config_QUERY_Voice_Microphone,
                
                Config_Voice_Microphone,
                
                Config_QUERY_Video_Super_night,
                
                Config_Video_Super_night,
                
                Config_QUERY_Video_LER,
                
                Config_Video_LER,
                
                Config_Microphone_Record_Sentivity,
                
                Config_QUERY_VIOCE_EMOTION_TIP,
                
                Config_VOICE_EMOTION_TIP,
                
                Config_QUERY_Voice_Tone,
                
                Config_Voice_Tone,
                
                Config_QUERY_Voice_StartUp,
                
                Config_Voice_StartUp,
                
                Config_Preview_Rear_first,
                
                Config_Time_Zone,
                
                Config_GPS_SYNC_TIME,
                
                Config_PHONE_SYNC_DATE,
                
                Config_UNIT_SPEED,
                
                Config_ALARM_LDWS,
                
                Config_ALARM_FCWS,
                
                Config_ALARM_ADAS,
                
                Config_ALARM_ADAS_ITEMS,
                
                Config_ALARM_DMS,
                
                Config_ALARM_SpeedCam,
                
                Config_Noise_Reduce,
                
                Config_VOICE_GPS,
                
                Config_VOICE_GPS_PLAY,
                
                Config_VOICE_GESTURE_SNAPSHOT,
                
                Config_VOICE_GSENSOR_SNAPSHOT,
                
                Config_VOICE_PHONE_SNAPSHOT,
                
                Config_VOICE_MONITOR,
                
                Config_Snapshot_ImageSize_Capability,
                
                Config_Snapshot_ImageSize,
                
                Config_Snapshot_SensorLevel_Capability,
                
                Config_Query_Snapshot_SensorLevel,
                
                Config_Snapshot_SensorLevel,
                
                Config_autoPowerOffDuration,
                
                Config_PowerOff_Delay,
                
                Config_Motion_Detect,
                
                Config_Snapshot_Gesture_level,
                
                Config_ANTI_FLICKER_Capability,
                
                Config_Query_ANTI_FLICKER,
                
                Config_ANTI_FLICKER,
                
                Config_Query_Power_Supply,
                
                Config_Query_Parking_TimeLapseSwitch,
                
                Config_Parking_TimeLapseSwitch,
                
                Config_Parking_Guard,
                
                Config_Parking_Warn,
                
                Config_Query_Parking_Mode_Capability,
                
                Config_Query_Parking_Mode,
                
                Config_Parking_Mode,
                
                Config_Parking_DurationLimit_Capability,
                
                Config_Query_Parking_DurationLimit,
                
                Config_Parking_DurationLimit,
                
                Config_host_led,
                
                Config_Parking_DurationLimit_Capability_1,
                
                Config_Query_Parking_DurationLimit_1,
                
                Config_Parking_DurationLimit_1,
                
                Config_Parking_RecFrame,
                
                Config_Parking_Sensor_Capability,
                
                Config_Query_Parking_Sensor,
                
                Config_Parking_Sensor,
                
                Config_Volgate_level,
                
                Config_Volgate_level_items,
                
                Config_format_type,
                
                Config_format_time_duration,
                
                Config_Power_save,
                
                Config_Query_Device_ScreenLight_Capability,
                
                Config_Query_Device_ScreenLight,
                
                Config_Device_ScreenLight,
                
                Config_Device_ScreenSaverDuration,
                
                Config_Query_Rear_Mirror,
                
                Config_Rear_Mirror,
                
                Config_HeadLight_Alert,
                
                Config_Format_Alert,
                    
                Manage_Wifi_Auto_Close,// -----------------------------------management
                
                Manage_Wifi_Name_And_Password,
                
                Manage_Wifi_Name,
                
                Manage_Wifi_Password,
                
                Manage_Sdcard_Format,
                
                Manage_Sdcard_List,
                
                Manage_Sdcard_Select,
                
                Manage_Sdcard_SetDefault,
                
                Manage_Reset_Config,
                
                Manage_Reboot_Wifi,
                
                Manage_Tilt_Correction,
                    
                Album_Emmc_copyto_sdcard,//---------------------------------------album
                
                Album_Emmc_copyto_sdcard_check_plugin,
                
                Album_Emmc_copyto_sdcard_progress,
                
                
                Album_cancel_Emmc_copyto_sdcard,
                
                Album_Each_FileSizeAllocation,
                
                Album_Sdcard_StorageInfo,
                
                Album_Event_DeleteFile,
                
                Album_Event_FileList,
                
                Album_Photo_FileList, //照相文件夹
                
                Album_Video_FileList, //录像文件夹
                
                Album_Park_FileList,   
                
               /***行车记录后摄*****/
                Album_Event_Rear_FileList,
                
                Album_Photo_Rear_FileList, //照相文件夹
                
                Album_Video_Rear_FileList, //录像文件夹
                
                Album_Park_Rear_FileList,  
                
                /***行车记录内置*****/
                Album_Event_Mid_FileList,
                
                Album_Photo_Mid_FileList, //照相文件夹
                
                Album_Video_Mid_FileList, //录像文件夹
                
                Album_Park_Mid_FileList,
                
                Album_Event_Outside_FileList,
                
                Album_Photo_Outside_FileList, //照相文件夹
                
                Album_Video_Outside_FileList, //录像文件夹
                
                Album_Park_Outside_FileList,  
                
                
                /**
                 * 行车 文件个数
                 */
                Album_Event_FileCount,
                
                /**
                 * 行车 getdirfilecount
                 */
                Album_Playback_FileTotalCount,
                
                /**
                 * 行车 删除全部文件
                 */
                Album_Playback_FileDeleteAll,
                
                /**
                 * 行车 文件夹列表查询
                 */
                Album_Playback_FileFolderListQuery,
                
                /**
                 * 行车 文件分页状态
                 */
                Album_Playback_FilePagingStatus,
                
                /**
                 * 行车 文件列表
                 */
                Album_Playback_FileList,
                
                /**
                 * 行车 文件列表  后摄
                 */
                Album_Playback_FileListReardev,
                
                /**
                 * 行车 文件详细信息
                 */
                Album_Playback_FileInfoQuery,
                
                
                
                /***********************************************  MEDIA **********************************************/
                
                /**
                 * 请求视频码流带宽
                 */
                Media_Video_SetCapacity,
                
                /**
                 * 获取视频码流带宽
                 */
                Media_Video_GetCapacity,
                

                
                /**
                 * 回看控制
                 */
                Media_Play_SetPlayinfo,
                
                /**
                 * 行车预览
                 */
                Media_Start_Live,
                
                Media_Video_SetRecordStatus, //start record
                
                Media_Video_GetRecordStatus,
                
                Media_Video_GetRecordDuration,
                
                Media_Snapshot_TakePhotoByLive,
                
                Media_Snapshot_TakePhotoByLiveSimple,
                
                Media_Video_SetPreviewAction,
                
                
                 Media_Work_SetWorkMode,
                 
                 Media_Work_GetWorkMode,
                 
                 Media_Work_GetWorkModeState,
                
                /**
                 * 设置视频码流比特率
                 */
                Media_Video_SetRecordBitrate,
                
                /**
                 * 设置预览码流比特率
                 */
                Media_Play_SetPreviewBitrate,
                
                /**
                 * 切换摄像头
                 */
                Media_Play_SwitchCamera,
                
                /**
                 * 取摄像头的数量
                 */
                Media_Play_GetCameraNum,
                
                /**
                 * 获取摄像头在位信息
                 */
                Media_Play_GetCameraPresentInfo,
                
                /**
                 * 查询当前设备的摄像头ID
                 */
                Media_Play_GetCurCameraId,
                
                /**
                 * 获取摄像头ID对应的通道，
                 * 根据客户端选择的摄像头ID，获取对应的通道
                 */
                Media_Play_GetCameraChannel,
                
                /**
                 * 锁定视频
                 **/
                Media_Video_Lock,
                
                Media_Video_Query_LockStatus,
              
                
                
                
                /***********************************************  UI **********************************************/
                 /**
                 * 
                 * 进入设置界面
                 */
                UI_Into_Setting,
                
                 /**
                 * 进入回放界面
                 */
                UI_Into_Playback,
                
                
                
                /***************************   update  ********************************/  
                DEV_SEND_UPDATE_CMD,
                
                DEV_QUERY_UPDATE_SOURCE,
                
                DEV_QUERY_UPDATE_UPLOAD_URL,
                
                
                /************************* alarm  ***************************************/  
                Alarm_All_Items_Value,
                
                Alarm_Info,
                
                Alarm_SpeedCam,
                
                Alarm_RadarMode,
                
                Alarm_HighwaySpeedLimit,
                
                Alarm_City1SpeedLimit,
                
                Alarm_City2SpeedLimit,
                
                Alarm_AutoMute,
                
                Alarm_XBand,
                
                Alarm_Kband,
                
                Alarm_Laser,
                
                Alarm_KRIS,
                
                Alarm_ISKRA,
                
                Alarm_BINAR,
                
                Alarm_CORDON,
                
                Alarm_KRECHET,
                
                Alarm_ROBOT,
                
                Alarm_RADIS,
                
                Alarm_VIZIR,
                
                Alarm_ARENA,
                
                Alarm_SKAT,
                
                Alarm_OSKON,
                
                Alarm_CYCLOPE,
                
                Alarm_VOCORD,
                
                Alarm_CW,
                
                Alarm_SOKOL,
                
                Alarm_POLISCAN,
                
                Alarm_LISD,
                
                Alarm_AMATA,
                
                Alarm_Strelka,
                
                Alarm_RadarMuteSpeed,
                
                Alarm_RadarOffSpeed,
                
                Alarm_GPS,
                
                Alarm_RadarSpeedLimit,
                
                Alarm_AREA,
                
                Alarm_OverspeedOffset,
                
                Alarm_HumanVoice,
                
                Alarm_ExtraMute,
                
                Alarm_DemoMode,
                
                Config_Simple_Setting
        };
    }
    
    /**
     * Two-argument form: delegates with customCmd null, and the rest of the chain pads
     * propertyCmd, cgiPath and extra with null.
     */
    private AbsApi(int category ,String path ){
        this(category,path,null);
    }
    
    /**
     * Pads propertyCmd with null and passes on.
     */
    private AbsApi(int category ,String path ,String customCmd){
        this(category,path,customCmd,null);
    }
    
    /**
     * Pads cgiPath with null and passes on.
     */
    private AbsApi(int category ,String path ,String customCmd,String propertyCmd){
        this(category,path,customCmd,propertyCmd,null);
    }
    
    /**
     * Pads extra with null; every entry ends up in the six-argument constructor below.
     */
    private AbsApi(int category ,String path ,String customCmd,String propertyCmd,String cgiPath){
        this(category,path,customCmd,propertyCmd,cgiPath,null);
    }
    
    /**
     * The constructor every other form ends in. It stores all six arguments first, then may
     * overwrite path and set paramKey and cmdId; the stores have to come first, because the '@'
     * split replaces this.path with its prefix and a later plain store would undo that.
     */
    private AbsApi(int category ,String path ,String customCmd,String propertyCmd,String cgiPath,String extra){
        this.category = category;
        // Stored raw here; replaced below when the path carries an '@'.
        this.path = path;
        this.customCmd = customCmd;
        this.propertyCmd = propertyCmd;
        this.cgiPath = cgiPath;
        this.extra = extra;
        
        // "path@paramKey" carries the parameter key after the '@'
        if(!StringUtils.isEmpty(path) && path.contains("@")){
           // split treats '@' as a regex, which matches the plain character; trailing empty pieces
           // are dropped, so a path ending in '@' yields one piece and is kept whole, '@'
           // included.
           String[] array =  path.split("@");
           // With 'a@b@c' the array has three pieces and only the first two are used, so 'c' is
           // discarded.
           if(array.length>=2){
               this.path = array[0];
               this.paramKey = array[1];
           }
        }
        
        // take the cmd id from the "cmd=..." part of the custom command
        if (customCmd != null) {
            // A customCmd with no '&' skips parsing entirely and leaves cmdId null, even if it
            // reads just 'cmd=...'.
            if (customCmd.contains("&")) {
                // Splitting 'custom=1&cmd=2002&par=' gives 'custom=1', 'cmd=2002' and 'par='.
                String[] tmpArray = customCmd.split("&");
                for (String cStr : tmpArray) {
                    // 'par=' splits to one piece because trailing empties are dropped, and
                    // 'cmd=a=b' would give three; both fail the length check below and are
                    // skipped.
                    String[] array1 = cStr.split("=");
                    if(array1.length==2){
                        // The key match is exact, so '/?custom=1' never matches, and 'cmd' with
                        // any other text around it would not either.
                        if("cmd".equals(array1[0])){
                            // Whatever follows '=' is taken verbatim, including '#'-joined lists
                            // and '%s' placeholders.
                            cmdId = array1[1];
                            // Stops at the first 'cmd=' piece, so a second one later in the string
                            // is ignored.
                            break;
                        }
                    }
                }
            }
        }
        
    }
    
    
}
