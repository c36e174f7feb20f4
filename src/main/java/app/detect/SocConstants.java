/*
 * Holds the fixed network settings for reaching cameras of several chip families: default gateway
 * addresses, HTTP command prefixes, detection and firmware-update URLs, RTSP stream suffixes and
 * socket ports. Some URLs are finished strings, built once at class load from the default
 * addresses. Others still hold a %s that a caller fills with a host through String.format. The
 * non-final fields can be reassigned at run time. getMstarSsidUrl reads its address on each call
 * and so follows such changes, while the prebuilt URLs do not.
 */
package app.detect;

import tortenia.com.GPCamLib.CamWrapper;

public class SocConstants {

    public static final String DFT_IPADDR_HUIYING = "192.168.201.1";
    /**
     * Formatted once when the class loads, so later code cannot change the address inside it.
     */
    public static final String DETECTOR_URL_HUIYING = String.format("http://%s/?cmd=302&param=network_ap", DFT_IPADDR_HUIYING);
    public static final String HTTP_URL_PRE_HUIYING = "/?cmd=";
    public static final String RTSP_URL_SUFFIX_HUIYING = "/live/ch00_";

    //	--------------hisilicon-------------------
    public static final String DFT_IPADDR_Hisilicon = "192.168.0.1";
    public static final int MAIL_SOCKET_SERVER_PORT_SPORT_CAMERA_HISILICON = 9000;

    public static final int MAIL_SOCKET_SERVER_PORT_DRIVING_RECORD_HISILICON = 9002;
    /**
     * A template: the %s must be filled with the camera host through String.format before the URL
     * is used.
     */
    public static final String DETECTOR_URL_HISILICON = "http://%s/cgi-bin/hisnet/getwifi.cgi?";

//	------------------novatek--------------------

    public static final int MAIL_SOCKET_PORT_NVT = 3333;
    public static final int MAIL_SOCKET_CONN_TIME_OUT = 10000;
    public static final int MAIL_SOCKET_READ_TIME_OUT = 5000;
    public static final String DFT_IPADDR_NVT = "192.168.1.254";
    public static final String RTSP_URL_SUFFIX_NVT = "/xxxx.mov";
    public static final String DFT_WIFI_PWD_NVT = "1234567890";

    /**
     * Both NVT detector URLs use the fixed DFT_IPADDR_NVT and differ only in the cmd number.
     */
    public static final String DETECTOR_URL_NVT_LOGINOUT = String.format("http://%s/?custom=1&cmd=3035", DFT_IPADDR_NVT);
    public static final String DETECTOR_URL_NVT = String.format("http://%s/?custom=1&cmd=3029", DFT_IPADDR_NVT);
    /**
     * A template whose %s takes the camera host.
     */
    public static final String UPDATE_URI_NVT = "http://%s/FW96655A.bin";
    public static final String HTTP_URL_PRE_NVT = "/?";
    public static final String HTTP_URL_PRE_HISILICON = "/cgi-bin/hisnet/";

    /**
     * Not final, so other code may reassign these path fragments; the two track fragments start
     * with the same text.
     */
    public static String NVT_IMG_PATH_FRAGMENT = "/CARDV/PHOTO/";
    public static String NVT_VIDEO_PATH_FRAGMENT = "/CARDV/MOVIE/";
    public static String NVT_TRACK_PATH_FRAGMENT = "/GPSdata/";

    public static String VII_TRACK_TXT_PATH_FRAGMENT = "/GPSdata/";

    //	-------------------allwin---------------------
    public static final String DFT_IPADDR_ALLWIN = "192.168.10.1";
    public static final String RTSP_URL_SUFFIX_JIELI = "/264_pcm_rt/XXX.sd";
    /**
     * Kept as a String, while DFT_HTTP_PORT_ALLWIN is an int; a %s conversion formats either one.
     */
    public static final String DFT_HTTP_PORT_JIELI = "8080";
    public static final int DFT_HTTP_PORT_ALLWIN = 8082;
    public static final int MAIL_SOCKET_PORT_ALLWIN = 9999;
    public static final String HTTP_URL_PRE_ALLWIN = "/api/";
    public static final String DETECTOR_URL_ALLWIN = String.format("http://%s:%s/api/getdeviceinfo/?custom=1&cmd=2001", DFT_IPADDR_ALLWIN, DFT_HTTP_PORT_ALLWIN);

    /**
     * Three port constants hold 3333: this one, CMD_SOCKET_PORT_JIELI and MAIL_SOCKET_PORT_NVT.
     * Changing one leaves the others as they are.
     */
    public static final int CTP_TCP_PORT = 3333;
    public static final int CMD_SOCKET_PORT_JIELI = 3333;
    public static final String DFT_IPADDR_JIELI = "192.168.1.1";

    public static final String DFT_IPADDR_NELLO = "192.168.1.1";
    public static final String HTTP_URL_PRE_NELLO = "/ini.htm?cmd=";
    public static final String RTSP_URL_SUFFIX_NELLO = "/livesubstream.h264";

    public static final String HTTP_URL_PRE_MSTAR = "/cgi-bin/Config.cgi?action=";
    public static final String RTSP_URL_SUFFIX_MSTAR_V1 = "/liveRTSP/v1";
    public static final String RTSP_URL_SUFFIX_MSTAR_HP_V3 = "/liveRTSP/v3";
    public static final String RTSP_URL_SUFFIX_MSTAR = "/liveRTSP/av4";

    //	-----------------goplus-----------------------
    public static final String DFT_IPADDR_GOPLUS = CamWrapper.COMMAND_URL;
    //	-----------------eeasy-----------------------
    public static final String DFT_IPADDR_EEASY = "192.168.169.1";
    public static final String HTTP_URL_PRE_EEASY = "/app/";
    public static final String DETECTOR_URL_EEASY = "http://%s/app/getdeviceattr";
    public static final String RTSP_URL_SUFFIX_EEASY = ":554";


    /**
     * Mutable. dft_ipaddr_mstar starts with the same text as DFT_IPADDR_NPD_1 but is a separate
     * field, so assigning one does not change the other.
     */
    public static String DFT_IPADDR_NPD_1 = "192.72.1.1";
    public static String DFT_IPADDR_NPD_2 = "192.168.1.1";
    public static String dft_ipaddr_mstar = "192.72.1.1";

    public static final String UPDATE_URI_NPD = "http://%s/cgi-bin/FWupload.cgi";
    public static final String DEFAULT_DEV_IP = "192.168.1.1";

    /**
     * Builds the URL on each call from the current dft_ipaddr_mstar, so an address assigned at run
     * time is used.
     */
    public static String getMstarSsidUrl() {
        return "http://" + dft_ipaddr_mstar + "/cgi-bin/Config.cgi?action=get&property=Net.WIFI_AP.SSID";
    }

}
