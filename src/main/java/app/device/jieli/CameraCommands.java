/*
 * Drives a camera over the CamWrapper singleton, one static method per action, and for most
 * actions waits on GoPlusManager.sendCmd with a GoPlusCmdInfo built from two numbers, returning
 * that message. Every method but modeName is static synchronized, so one method's send and its
 * sendCmd call finish before another synchronized method of this class starts. The public static
 * fields, above all curMode, are state shared across calls; in this file only setMode assigns
 * curMode. Most methods compare curMode with the mode they expect and only log a mismatch, but
 * setRecording and getFileList return an empty message without sending anything. Setting reads
 * take the reply's first four bytes as a little-endian id and check it against the requested one.
 */
package app.device.jieli;

import com.dalterex.app.core.modules.camera.model.Device;

import app.bytes.Logger;
import app.cmdinfo.GoPlusCmdInfo;
import app.cmdinfo.GpCmdMessage;
import tortenia.com.GPCamLib.CamWrapper;

public class CameraCommands {
    public static final String TAG = "GoPlusCmd";

    public static final int PRODUCT_SETTING_ID = 0x9000;
    public static final int SP_SETTING_ID = 0x9001;
    public static final int MAC_SETTING_ID = 0x9002;
    /**
     * SSID_SETTING_ID and WIFI_NAME_ID hold the same value 0x0300, so either name addresses the
     * same setting.
     */
    public static final int SSID_SETTING_ID = 0x0300;
    public static final int WIFI_NAME_ID = 0x0300;
    public static final int WIFI_PWD_ID = 0x0301;
    public static final int VER_SETTING_ID = 0x0209;
    public static final int FORMAT_ID = 0x0207;
    public static final int RESET_ID = 0x0208;
    public static final int PREVIEW_PROTOCOL_ID = 0x9009;
    /**
     * Within this file, isNoSdCard is only ever cleared, after a successful recording toggle, and
     * isCapturing is only read, by setMode, to decide whether a capture is sent before leaving
     * picture mode.
     */
    public static boolean isNoSdCard = false;
    public static boolean isCheckRecStatus = false;
    public static boolean isFileListQuerying = false;
    public static boolean isCapturing = false;
    // Modes: 0 record, 1 capture picture, 2 playback, 3 menu, 4 USB
    public static int curMode = 0;
    /**
     * setMode writes 1 here on a record-to-capture switch and 0 on a capture-to-record switch;
     * other transitions leave it unchanged.
     */
    public static int curCaptureOrRecordMode = 0;
    public static int previewMode = 0;

    public synchronized static GpCmdMessage capturePhoto() {
        if (curMode != 1) {
            Logger.info(TAG, "capture: expect mode:CamWrapper.GPSOCK_MODE_CapturePicture,but is:" + modeName(curMode));
        }
        // The capture is sent even when the mode check above fails, since that check only logs.
        CamWrapper.getComWrapperInstance().GPCamSendCapturePicture();
        Logger.info(TAG, "[CMD]:GPCamSendCapturePicture");
        GpCmdMessage result = GoPlusManager.getInstance()
                .sendCmd(GoPlusCmdInfo.create(2, 0));
        return result;
    }

    public synchronized static GpCmdMessage setMicEnabled(boolean enabled) {
        if (curMode != 0) {
            Logger.info(TAG, "ctrlMic: expect mode:CamWrapper.GPSOCK_MODE_Record,but is:" + modeName(curMode));
        }
        Logger.info(TAG, "ctrlMic: enable mic:" + enabled);
        CamWrapper.getComWrapperInstance().GPCamSendAudioOnOff(enabled);
        Logger.info(TAG, "[CMD]:GPCamSendAudioOnOff:" + enabled);
        GpCmdMessage result = GoPlusManager.getInstance()
                .sendCmd(GoPlusCmdInfo.create(1, 1));
        return result;
    }

    public synchronized static GpCmdMessage setRecording(Device device, boolean enabled) {
        if (curMode != 0) {
            Logger.info(TAG, "ctrlRec: expect mode:CamWrapper.GPSOCK_MODE_Record,but is:" + modeName(curMode));
            // A wrong mode returns a fresh, unsent message, so nothing reaches the camera.
            return new GpCmdMessage();
        }

        // GPCamSendRecordCmd takes no on/off argument, so this comparison with the device's
        // recorded state keeps the toggle from flipping recording the wrong way; device must be
        // non-null once curMode is 0.
        if (device.recordInfo.isStarted == enabled) {
            Logger.info(TAG, "ctrlRec: cur status already :" + enabled);
            return new GpCmdMessage();
        }

        Logger.info(TAG, "ctrlRec: enable rec:" + enabled);

        CamWrapper.getComWrapperInstance().GPCamSendRecordCmd();
        Logger.info(TAG, "[CMD]:GPCamSendRecordCmd");

        GpCmdMessage result = GoPlusManager.getInstance()
                .sendCmd(GoPlusCmdInfo.create(1, 0));

        if (result.isSuccess()) {
            // A successful toggle clears isNoSdCard; a failed one leaves it as it was.
            isNoSdCard = false;
        }

        return result;
    }

    public synchronized static GpCmdMessage deleteFile(int fileIndex) {
        if (curMode != 2) {
            Logger.info(TAG, "deleteFile: expect mode:CamWrapper.GPSOCK_MODE_Playback,but is:" + modeName(curMode));
        }
        CamWrapper.getComWrapperInstance().GPCamSendDeleteFile(fileIndex);
        Logger.info(TAG, "[CMD]:GPCamSendDeleteFile,index:" + fileIndex);
        GpCmdMessage result = GoPlusManager.getInstance()
                .sendCmd(GoPlusCmdInfo.create(3, 8));
        return result;
    }

    public synchronized static GpCmdMessage requestFileRawData(int index) {
        if (curMode != 2) {
            Logger.info(TAG, "getFileRawData: expect mode:CamWrapper.GPSOCK_MODE_Playback,but is:" + modeName(curMode));
        }

        // The command queue is cleared before the raw-data request is sent.
        CamWrapper.getComWrapperInstance().GPCamClearCommandQueue();
        Logger.info(TAG, "[CMD]:GPCamClearCommandQueue");

        CamWrapper.getComWrapperInstance().GPCamSendGetFileRawdata(index);
        Logger.info(TAG, "[CMD]:GPCamSendGetFileRawdata:" + index);

        // No sendCmd is made, so the caller gets a fresh message, not the camera's reply.
        return new GpCmdMessage();
    }

    public synchronized static String getCurSettingText(int settingID) {
        Logger.info(TAG, "getCurSettingText: settingID is:" + settingID);
        // An id of -1 returns null before any command is sent.
        if (settingID == -1) {
            return null;
        }

        if (curMode != 3) {
            Logger.info(TAG, "getCurSettingText: expect mode:CamWrapper.GPSOCK_MODE_Menu,but is:" + modeName(curMode));
        }
        CamWrapper.getComWrapperInstance().GPCamSendGetParameter(settingID);
        GpCmdMessage result = GoPlusManager.getInstance()
                .sendCmd(GoPlusCmdInfo.create(4, 0));
        if (result.isSuccess()) {
            // The first four bytes hold the setting id, little-endian
            final byte[] data = result.msgObj.pbyData;
            final int dataLen = result.msgObj.i32DataSize;
            // For example, bytes 0x09, 0x02, 0x00, 0x00 give 0x0209, which equals VER_SETTING_ID.
            final int id = ((data[0] & 0xFF))
                    + ((data[1] & 0xFF) << 8)
                    + ((data[2] & 0xFF) << 16)
                    + ((data[3] & 0xFF) << 24);
            if (settingID == id) {
                // Replies of five bytes or fewer, such as the one-byte value shape read by
                // getCurSettingValue, fall through and return null.
                if (dataLen > 5) {
                    // idLen is the number of id bytes, always 4. With dataLen 12
                    // the text is 12 - 4 = 8 bytes, read from data[4] onward.
                    int idLen = 4;
                    char[] charArray = new char[dataLen - idLen];
                    for (int i = 0; i < charArray.length; ++i) {
                        // Each byte becomes a char of the same value 0 to 255, so no multi-byte
                        // decoding takes place.
                        charArray[i] = (char) (data[i + 4] & 0xFF);
                    }
                    return String.valueOf(charArray);
                }
            } else {
                Logger.w(TAG, "settting id is not match:" + settingID + "/" + id);
            }
        }
        return null;
    }

    /**
     * Returns -1 for an id of -1, a failed reply, a mismatched id, or any reply length other than
     * 5.
     */
    public synchronized static int getCurSettingValue(int settingID) {
        Logger.info(TAG, "getCurSettingValue: settingID is:" + settingID);
        if (settingID == -1) {
            return -1;
        }

        if (curMode != 3) {
            Logger.info(TAG, "getCurSettingValue: expect mode:CamWrapper.GPSOCK_MODE_Menu,but is:" + modeName(curMode));
        }
        CamWrapper.getComWrapperInstance().GPCamSendGetParameter(settingID);
        GpCmdMessage result = GoPlusManager.getInstance()
                .sendCmd(GoPlusCmdInfo.create(4, 0));
        if (result.isSuccess()) {
            final byte[] data = result.msgObj.pbyData;
            final int dataLen = result.msgObj.i32DataSize;
            final int id = ((data[0] & 0xFF))
                    + ((data[1] & 0xFF) << 8)
                    + ((data[2] & 0xFF) << 16)
                    + ((data[3] & 0xFF) << 24);
            if (settingID == id) {
                if (dataLen == 5) {
                    // Masking with 0xFF keeps the result in 0 to 255, so it never collides with
                    // the -1 failure value.
                    return data[4] & 0xFF;
                }
            } else {
                Logger.w(TAG, "settting id is not match:" + settingID + "/" + id);
            }
        }
        return -1;
    }

    /**
     * Requests the device status; waits for the reply only when {@code waitResponse} is true.
     */
    public synchronized static GpCmdMessage requestStatus(boolean waitResponse) {
        CamWrapper.getComWrapperInstance().GPCamSendGetStatus();
        Logger.info(TAG, "[CMD]:GPCamSendGetStatus");
        if (waitResponse) {
            GpCmdMessage result = GoPlusManager.getInstance()
                    .sendCmd(GoPlusCmdInfo.create(0, 1));
            return result;
        } else {
            // The status request has still been sent; the fresh message returned is not the
            // camera's reply.
            return new GpCmdMessage();
        }
    }

    public synchronized static GpCmdMessage getFileList() {
        if (curMode != 2) {
            Logger.info(TAG, "getFileList cancel: expect mode:CamWrapper.GPSOCK_MODE_Playback,but is:" + modeName(curMode));
            // Unlike most commands here, a wrong mode returns early and nothing is sent.
            return new GpCmdMessage();
        }
        CamWrapper.getComWrapperInstance().GPCamSendGetFullFileList();
        Logger.info(TAG, "[CMD]:GPCamSendGetFullFileList");
        // The list request is not waited on through sendCmd; a fresh message is returned.
        return new GpCmdMessage();
    }

    public synchronized static GpCmdMessage getFileThumb(int index) {
        if (curMode != 2) {
            Logger.info(TAG, "getFileThumb: expect mode:CamWrapper.GPSOCK_MODE_Playback,but is:" + modeName(curMode));
        }
        CamWrapper.getComWrapperInstance().GPCamSendGetFileThumbnail(index);
        Logger.info(TAG, "[CMD]:GPCamSendGetFileThumbnail:" + index);
        GpCmdMessage result = GoPlusManager.getInstance()
                .sendCmd(GoPlusCmdInfo.create(3, 4));
        return result;
    }

    public synchronized static GpCmdMessage setMode(Device device, int targetMode) {
        // Cleanup runs before curMode changes because setRecording returns early unless curMode is
        // still 0; for example, going from 0 to 1 while the device is recording sends one record
        // toggle to stop it. Transitions not listed here, such as to playback, do no cleanup.
        if (curMode == 0 && targetMode == 1) {
            // 正在录像设置拍照模式，需要结束录像
            setRecording(device, false);
            curCaptureOrRecordMode = 1;
        } else if (curMode == 1 && targetMode == 0) {
            // 拍照中
            if (isCapturing) {
                // curMode is still 1 here, so capturePhoto's mode check passes without logging.
                capturePhoto();
            }
            curCaptureOrRecordMode = 0;
        } else if (targetMode == 3) {
            if (curMode == 0) {
                // 录像需要停止
                setRecording(device, false);
            } else if (curMode == 1) {
                // 拍照=> 设置
                if (isCapturing) {
                    capturePhoto();
                }
            }
        }

        CamWrapper.getComWrapperInstance().GPCamSendSetMode(targetMode);
        // curMode is updated right after the send and before the reply, so it changes even if
        // sendCmd reports failure.
        curMode = targetMode;
        Logger.info(TAG, "set mode to " + modeName(curMode));
        GpCmdMessage result = GoPlusManager.getInstance()
                .sendCmd(GoPlusCmdInfo.create(0, 0));
        // A status request follows the mode change and its reply is awaited, but that reply is
        // discarded; the set-mode reply is what is returned.
        CamWrapper.getComWrapperInstance().GPCamSendGetStatus();
        Logger.info(TAG, "[CMD]:GPCamSendGetStatus");
        GoPlusManager.getInstance().sendCmd(GoPlusCmdInfo.create(0, 1));
        return result;
    }

    /**
     *
     * @param settingID select specific action according to setting id
     * @return GpCmdMessage
     */
    public synchronized static GpCmdMessage setSettingAction(int settingID) {
        Logger.info(TAG, "setSettingAction: settingID is:" + settingID);
        if (curMode != 3) {
            Logger.info(TAG, "setSettingAction: expect mode:CamWrapper.GPSOCK_MODE_Menu,but is:" + modeName(curMode));
        }

        final byte[] cmdData = new byte[]{0};
        // The declared length is 1 - 1, which is 0, so the command carries the one-byte buffer
        // with a length of zero.
        CamWrapper.getComWrapperInstance().GPCamSendSetParameter(settingID, 1 - 1, cmdData);
        GpCmdMessage result = GoPlusManager.getInstance()
                .sendCmd(GoPlusCmdInfo.create(4, 1));
        return result;
    }

    public synchronized static GpCmdMessage setSettingItem(int settingID, int targetSelectedItem) {
        Logger.info(TAG, "setSettingItem: settingID is:" + settingID + ",optionId:" + targetSelectedItem);
        if (curMode != 3) {
            Logger.info(TAG, "setSettingItem: expect mode:CamWrapper.GPSOCK_MODE_Menu,but is:" + modeName(curMode));
        }
        if (-1 == targetSelectedItem) {
            // An item of -1 returns GpCmdMessage(-1) and nothing is sent.
            return new GpCmdMessage(-1);
        } else {
            // The cast keeps only the low 8 bits, so 256 is sent as 0 and 300 as 44.
            final byte[] cmdData = new byte[]{(byte) targetSelectedItem};
            CamWrapper.getComWrapperInstance().GPCamSendSetParameter(settingID, cmdData.length, cmdData);
            GpCmdMessage result = GoPlusManager.getInstance()
                    .sendCmd(GoPlusCmdInfo.create(4, 1));
            return result;
        }
    }

    public synchronized static GpCmdMessage setSettingText(int settingID, String content) {
        Logger.info(TAG, "setSettingText: settingID is:" + settingID + ",text：" + content);
        if (curMode != 3) {
            Logger.info(TAG, "setSettingText: expect mode:CamWrapper.GPSOCK_MODE_Menu,but is:" + modeName(curMode));
        }
        // content must be non-null; the buffer length equals the char count, not an encoded byte
        // count.
        final byte[] cmdData = new byte[content.length()];
        // This String.getBytes overload copies only the low 8 bits of each char, so chars above
        // 255 lose their high byte.
        content.getBytes(0, content.length(), cmdData, 0);
        CamWrapper.getComWrapperInstance().GPCamSendSetParameter(settingID, cmdData.length, cmdData);
        GpCmdMessage result = GoPlusManager.getInstance()
                .sendCmd(GoPlusCmdInfo.create(4, 1));
        return result;
    }

    public synchronized static GpCmdMessage startPlayback(int type) {
        if (curMode != 2) {
            Logger.info(TAG, "startPlayback: expect mode:CamWrapper.GPSOCK_MODE_Playback,but is:" + modeName(curMode));
        }
        // Playback is stopped and streaming restarted before the new playback starts; none of the
        // three is waited on through sendCmd.
        CamWrapper.getComWrapperInstance().GPCamSendStopPlayback();
        Logger.info(TAG, "[CMD]:GPCamSendStopPlayback");

        CamWrapper.getComWrapperInstance().GPCamSendRestartStreaming();
        Logger.info(TAG, "[CMD]:GPCamSendRestartStreaming");

        CamWrapper.getComWrapperInstance().GPCamSendStartPlayback(type);
        Logger.info(TAG, "[CMD]:GPCamSendStartPlayback:" + type);

        return new GpCmdMessage();
    }

    public synchronized static GpCmdMessage abortTransfer(int id) {
        if (curMode != 2) {
            Logger.info(TAG, "getFileRawData: expect mode:CamWrapper.GPSOCK_MODE_Playback,but is:" + modeName(curMode));
        }

        // The queue is cleared before the abort, so commands still pending are dropped first; the
        // status request that follows is not waited on.
        CamWrapper.getComWrapperInstance().GPCamClearCommandQueue();
        Logger.info(TAG, "[CMD]:GPCamClearCommandQueue");

        CamWrapper.getComWrapperInstance().GPCamAbort(id);
        Logger.info(TAG, "[CMD]:GPCamAbort:" + id);

        CamWrapper.getComWrapperInstance().GPCamSendGetStatus();
        Logger.info(TAG, "[CMD]:GPCamSendGetStatus");

        return new GpCmdMessage();
    }

    public synchronized static GpCmdMessage stopPlayback() {
        if (curMode != 2) {
            Logger.info(TAG, "stopPlayback: expect mode:CamWrapper.GPSOCK_MODE_Playback,but is:" + modeName(curMode));
        }
        CamWrapper.getComWrapperInstance().GPCamSendStopPlayback();
        Logger.info(TAG, "[CMD]:GPCamSendStopPlayback");

        // Unlike startPlayback, stopping waits for the camera's reply.
        GpCmdMessage result = GoPlusManager.getInstance()
                .sendCmd(GoPlusCmdInfo.create(3, 6));
        return result;
    }

    /**
     * Not synchronized, since it only maps a number to a name; values outside 0 to 4 return an
     * empty string, so logs show a blank mode name.
     */
    public static String modeName(int mode) {
        switch (mode) {
            case 0:
                return "MODE_Record";
            case 1:
                return "MODE_CapturePicture";
            case 2:
                return "MODE_Playback";
            case 3:
                return "MODE_Menu";
            case 4:
                return "MODE_USB";
            default:
                return "";
        }
    }
}
