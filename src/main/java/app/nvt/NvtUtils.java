/*
 * Helpers for a camera's XML command protocol and its files. The getters find the first element
 * with a given tag in an XmlResponse and read its text, falling back to UNSUPPORT_FUNCTION, 0 or
 * "" when they can't. The resolve methods take a "#"-separated list of candidate command ids and
 * pick one that appears in CameraService.supportCmdSet. They write that choice back into the
 * AbsApi or CommandEntry they were given, so the passed objects change as a side effect.
 * fetchThumbnail builds HTTP URLs from the device address and stores a thumbnail at the file's
 * local thumbnail path.
 */
package app.nvt;

import android.graphics.Bitmap;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.transport.model.XmlResponse;

import app.bytes.Logger;
import app.detect.BaseMenu;
import app.detect.SocConstants;
import app.download.Downloader;
import app.menu.CommandEntry;
import app.util.ImageUtils;
import app.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.w3c.dom.NodeList;

public class NvtUtils {
    // Commands' status.
    public static final int WIFIAPP_RET_FAIL         = -13;
    public static final int WIFIAPP_RET_FOLDER_FULL  = -12;
    public static final int WIFIAPP_RET_STORAGE_FULL = -11;
    public static final int WIFIAPP_RET_BATTERY_LOW  = -10;
    public static final int WIFIAPP_RET_MOVIE_SLOW   = -9;
    public static final int WIFIAPP_RET_MOVIE_WR_ERROR   = -8;
    public static final int WIFIAPP_RET_MOVIE_FULL   = -7;
    public static final int WIFIAPP_RET_DELETE_FAILED= -6;
    public static final int WIFIAPP_RET_FILE_ERROR   = -5;
    public static final int WIFIAPP_RET_FILE_LOCKED  = -4;
    public static final int WIFIAPP_RET_NOBUF        = -3;
    public static final int WIFIAPP_RET_EXIF_ERR     = -2;
    public static final int WIFIAPP_RET_NOFILE       = -1;
    public static final int WIFIAPP_RET_OK           = 0;


    public static final int WIFIAPP_RET_PAR_ERR      = -21;
    public static final int WIFIAPP_RET_FW_OFFSET    = -20;
    public static final int WIFIAPP_RET_FW_INVALID_STG = -19;
    public static final int WIFIAPP_RET_FW_READ_ERR  = -18;
    public static final int WIFIAPP_RET_FW_READ_CHK_ERR = -17;
    public static final int WIFIAPP_RET_FW_WRITE_ERR = -16;
    public static final int WIFIAPP_RET_FW_READ2_ERR = -15;
    public static final int WIFIAPP_RET_FW_WRITE_CHK_ERR = -14;
    public static final int WIFIAPP_RET_CMD_NOTFOUND = -256;

    public static final String NVT_VIDEO = "MOV";
    public static final String NVT_IMAGE = "JPG";

    public static final String DOMTAG_STATUS = "Status";
    public static final String DOMTAG_CMD = "Cmd";
    public static final String DOMTAG_FILE_NAME = "NAME";
    public static final String DOMTAG_FILE_FPATH = "FPATH";
    public static final String DOMTAG_STRING = "String";
    public static final String DOMTAG_VALUE = "Value";
    /**
     * Separates candidate command ids in AbsApi.cmdId and CommandEntry.property; the resolve
     * methods split on it.
     */
    public static final String NVT_CMD_SPLID = "#";
    public static final int MAIL_SOCKET_PORT = 3333;
    public static final int MAIL_SOCKET_TIME_OUT = 20000;
    /**
     * Sentinel that getElementLong returns when the tag is missing or unparsable, so a reply whose
     * value really is 999 reads the same.
     */
    public static final int UNSUPPORT_FUNCTION = 999;

    public static long getStatus(XmlResponse resp) {
        return getElementLong(resp, DOMTAG_STATUS);
    }
    
    public static long getCmd(XmlResponse resp) {
        return getElementLong(resp, DOMTAG_CMD);
    }
    
    public static String getStringValue(XmlResponse resp) {
        return getElementText(resp, DOMTAG_STRING);
    }
    
    public static long getValue(XmlResponse resp) {
        return getElementLong(resp, DOMTAG_VALUE);
    }

    /**
     * get data from result under specific tag. <br />
     * return UNSUPPORT_FUNCTION if not supported
     */
    public static long getElementLong(XmlResponse resp, String tag) {
        NodeList nodeList = resp.document.getElementsByTagName(tag);
        long result = UNSUPPORT_FUNCTION;
        try {
            // Only the first matching element counts. Long.parseLong accepts no spaces, so text
            // such as " 5", "" or "abc" is logged and gives UNSUPPORT_FUNCTION.
            if (nodeList.getLength() > 0) {
                result = Long.parseLong(nodeList.item(0).getTextContent());
            }
        } catch (Exception e) {
            Logger.warn("NvtUtils", "getElementInt fail :"+e);
        }
        return result;
    }

    /**
     * Returns "" when the tag is absent, otherwise the untrimmed text content of the first match.
     */
    public static String getElementText(XmlResponse resp, String tag) {
        NodeList nodeList = resp.document.getElementsByTagName(tag);
        String result = "";
        if (nodeList.getLength() > 0) {
            result = nodeList.item(0).getTextContent();
        }
        return result;
    }


    /**
     * Works like getStatus but returns an int. An absent tag, non-numeric text or a value beyond
     * int range all yield 0, the same number as WIFIAPP_RET_OK.
     */
    public static int getStatusInt(XmlResponse resp) {
        NodeList nodeList = resp.document.getElementsByTagName(DOMTAG_STATUS);
        try {
            if (nodeList.getLength() > 0) {
                return Integer.valueOf(nodeList.item(0).getTextContent());
            }
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Returns customCmd after possibly rewriting it, and leaves the chosen id in api.cmdId for
     * callers such as resolveCmdForDevice.
     */
    public static String resolveApiCmd(AbsApi api) {
        String apiCmd = api.cmdId;
        // Without a "#" list there is nothing to choose, so customCmd is returned and cmdId is
        // left as it was, null included.
        if (apiCmd == null || !apiCmd.contains("#")) {
            return api.customCmd;
        }

        Set<String> supportSet = CameraService.supportCmdSet;
        // The outer loop walks the supported set, so when several candidates are supported, the
        // winner follows the set's iteration order rather than the list order.
        if (supportSet != null && supportSet.size() > 0) {
            String origCmd = api.cmdId;
            String[] cmdArr = origCmd.split(NvtUtils.NVT_CMD_SPLID);
            for (String supportCmd : supportSet) {
                for (String cmd : cmdArr) {
                    if (cmd.equals(supportCmd)) {
                        // The whole list text inside customCmd is replaced by the chosen id. For
                        // example, with cmdId "A#B" and only "B" supported, "cmd=A#B" becomes
                        // "cmd=B" and cmdId becomes "B".
                        api.customCmd = api.customCmd.replace(api.cmdId, cmd);
                        api.cmdId = cmd;
                        return api.customCmd;
                    }
                }
            }
        }
        // This is reached when no candidate is supported or the set is null or empty: cmdId
        // becomes "" while customCmd keeps the list text.
        api.cmdId = "";
        return api.customCmd;
    }

    /**
     * Same selection as resolveApiCmd with the roles swapped: property holds the "#" list and
     * command is the string the chosen id is put into.
     */
    public static String resolveSupportedCmd(CommandEntry cmdEntry) {
        // Returns command; a later call finds no "#" in property and returns command unchanged.
        if (StringUtils.isEmpty(cmdEntry.property)
                || !cmdEntry.property.contains(NVT_CMD_SPLID)) {
            return cmdEntry.command;
        }
        Set<String> supportSet = CameraService.supportCmdSet;
        if (supportSet != null && supportSet.size() > 0) {
            String custom = cmdEntry.property;
            String[] cmdArr = custom.split(NvtUtils.NVT_CMD_SPLID);
            for (String supportCmd : supportSet) {
                for (String cmd : cmdArr) {
                    if (cmd.equals(supportCmd)) {
                        // Uses the old property as the search text, so it must come before
                        // property is overwritten.
                        cmdEntry.command = cmdEntry.command.replace(cmdEntry.property, cmd);
                        cmdEntry.property = supportCmd;
                        return cmdEntry.command;
                    }
                }
            }
        }
        // This is reached when no id matched, so property is cleared and command keeps the list
        // text.
        cmdEntry.property = "";
        return cmdEntry.command;
    }

    /**
     * Prefers the device's own menu entry, looked up by the API's name, over the AbsApi. It
     * returns the chosen id, "" when a list had no supported id, or the untouched id when it held
     * no "#".
     */
    public static String resolveCmdForDevice(AbsApi api, Device dev) {
        String ret;
        if (dev != null && dev.cmdMap != null) {
            BaseMenu cmdMap = dev.cmdMap;
            CommandEntry cmdEntry = (CommandEntry) cmdMap.getCommands().get(api.name());
            if (cmdEntry != null) {
                resolveSupportedCmd(cmdEntry);
                ret = cmdEntry.property;
            } else {
                resolveApiCmd(api);
                ret = api.cmdId;
            }
        } else {
            resolveApiCmd(api);
            ret = api.cmdId;
        }

        return ret;
    }

    /**
     * Downloads the thumbnail of a remote file; if the download throws,
     * a frame is taken from the remote file on the phone instead.
     */
    public static boolean fetchThumbnail(Device dev, RemoteFile file) {
        String filePath;
        if (StringUtils.isEmpty(file.remoteUrl)) {
            // Without a remoteUrl, the path is the file name under the video fragment when
            // mediaType is 2, and under the image fragment otherwise.
            if (file.mediaType == 2)
              filePath = SocConstants.NVT_VIDEO_PATH_FRAGMENT + file.name;
            else filePath = SocConstants.NVT_IMG_PATH_FRAGMENT + file.name;
        } else {
            filePath = file.remoteUrl;
        }
        String fileUrl = "http://" + dev.ipAddrStr + filePath;
        // A known thumbnail path is used as is; otherwise the file URL is requested with a fixed
        // query string appended.
        String thumbUrl = !StringUtils.isEmpty(file.thumbnailRemotePath) ?
                ("http://" + dev.ipAddrStr + file.thumbnailRemotePath) :
                (fileUrl + "?custom=1&cmd=4001");


        Downloader downloader = new Downloader();
        boolean downSucc = false;
        try {
            File storFile = new File(file.getThumbnailLocalPath());
            downloader.download(thumbUrl, storFile, null, false);
            // A file of 1000 bytes or less counts as a failure and is deleted, so nothing that
            // small stays at the thumbnail path.
            downSucc = storFile.exists() && storFile.length() > 1000;
            if(!downSucc && storFile.exists()){
                storFile.delete();
            }

        } catch (IOException e) {
            Logger.exception("NvtUtils", e);
            // Only an IOException leads to this fallback: a frame is pulled from the file URL (3
            // is passed through as is), and the result is whether saving it worked. A download
            // that fails without throwing returns false and gets no fallback.
            Bitmap bitmap = ImageUtils.extractVideoFrame(fileUrl, 3);
            if (bitmap != null) {
                return ImageUtils.saveBitmapToFile(bitmap, file.getThumbnailLocalPath());
            }
        }

        return downSucc;
    }
}
