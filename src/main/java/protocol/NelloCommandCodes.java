/*
 * Turns a numeric command or response id into a readable name for logging. Known ids get a fixed
 * name; any other id comes back as uppercase hex, so every call returns a non-null string.
 */
package protocol;

/**
 * Names of the Nello command and response ids the app sends and reads, for its log.
 */
public final class NelloCommandCodes {

    /**
     * Only the static lookup is meant to be used; the private constructor keeps the class from
     * being instantiated.
     */
    private NelloCommandCodes() {
    }

    public static String nameOf(long code) {
        // The long is narrowed to int before matching, so only its low 32 bits count: 4294967297
        // (2^32 + 1) matches case 1 and is named DEVICE_INFO.
        switch ((int) code) {
            case -1:
                return "NONE";
            case 1:
                return "DEVICE_INFO";
            case 12292:
                return "RECORD_STOPPED";
            case 16385:
                return "STOP_RECORD";
            case 16386:
                return "START_RECORD";
            case 16387:
                return "TAKE_PHOTO";
            case 24579:
                return "SET_DATETIME";
            case 28675:
                return "SET_SPEAKER_LEVEL";
            case 28677:
                return "SET_SNAPSHOT_WITH_VIDEO";
            case 28678:
                return "SET_SNAPSHOT_WITH_VIDEO_RSP";
            case 28679:
                return "SET_MICROPHONE";
            case 28680:
                return "SET_MICROPHONE_RSP";
            case 28681:
                return "SET_SNAPSHOT_SENSOR";
            case 28682:
                return "SET_SNAPSHOT_SENSOR_RSP";
            case 28929:
                return "SET_STARTUP_VOICE";
            case 28930:
                return "SET_STARTUP_VOICE_RSP";
            case 28931:
                return "SET_POWEROFF_VOICE";
            case 28932:
                return "SET_POWEROFF_VOICE_RSP";
            case 28933:
                return "SET_GPS_READY_VOICE";
            case 28934:
                return "SET_GPS_READY_VOICE_RSP";
            case 32769:
                return "DELETE_PHOTO";
            case 32771:
                return "DELETE_VIDEO";
            case 32773:
                return "DELETE_VIDEO_MAKETYPE5";
            case 32775:
                return "QUERY_SDCARD";
            case 32776:
                return "QUERY_SDCARD_RSP";
            case 32783:
                return "FORMAT_SDCARD";
            case 32784:
                return "FORMAT_SDCARD_RSP";
            case 286331154:
                return "LOGOUT";
            default:
                // Unnamed ids are formatted from the full long, padded to at least eight digits: 5
                // gives 0x00000005, while 4294967301 (low bits 5, so no case matches) prints as
                // 0x100000005.
                return String.format("0x%08X", code);
        }
    }
}
