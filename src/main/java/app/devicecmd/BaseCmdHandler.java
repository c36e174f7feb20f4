/*
 * Shared base for command handlers: holds one helper for the whole process, chosen by the app mode
 * on first use, and resolves the command string sent for each api.
 */
package app.devicecmd;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import app.album.filelist.DeviceMsgHelper;
import app.album.filelist.OnrealApiImpl;
import app.api.ApiHandler;
import app.detect.BaseMenu;
import app.menu.CommandEntry;

public abstract class BaseCmdHandler implements ApiHandler {
    public static DeviceMsgHelper apiImpl;

    /**
     * Synchronized so that concurrent first calls create only one helper; the device argument
     * plays no part, and the mode is read only on that first call.
     */
    public static synchronized DeviceMsgHelper getApiImpl(Device device) {
        if (apiImpl == null) {
            if (DalterexSDK.appMode == AppMode.onreal) {
                apiImpl = new OnrealApiImpl();
            } else {
                apiImpl = new DeviceMsgHelper();
            }
        }
        return apiImpl;
    }

    @Override
    public String getCommand(AbsApi api, Device device) {
        if (api == AbsApi.Config_Simple_Setting) {
            return api.description;
        }
        if (device != null) {
            BaseMenu cmdMap = device.cmdMap;
            if (cmdMap != null) {
                CommandEntry commandEntry = cmdMap.getCommandMap().get(api.name());
                if (commandEntry != null) {
                    return commandEntry.command;
                }
            }
        }
        // Fallback once the device's command table has no entry: the api's own propertyCmd, or ""
        // when that is null.
        return api.propertyCmd == null ? "" : api.propertyCmd;
    }
}
