package app.api;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiRequest;
import com.dalterex.libs.transport.model.ApiResponse;

import app.bytes.Logger;
import app.command.handler.WifiCommandHandler;
import app.menu.CommandEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the api handler for an api category (AbsApi.category) of a device family
 * (devApiType). One handler per pair is kept and shared.
 */
public class ApiManager {

    private static final String TAG = "ApiManager";

    public static final int CATEGORY_DEVICE = 1;
    public static final int CATEGORY_ALBUM = 2;
    public static final int CATEGORY_MEDIA = 3;
    public static final int CATEGORY_MANAGE = 6;
    public static final int CATEGORY_BASIC = 7;

    private static ApiManager instance;

    private final Map<Integer, ApiHandler> handlers = new HashMap<>();

    public static synchronized ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }
        return instance;
    }

    public synchronized ApiHandler getHandler(int category, int devApiType) {
        int key = devApiType * 100 + category;
        ApiHandler handler = handlers.get(key);
        if (handler == null) {
            handler = createHandler(category, devApiType);
            handlers.put(key, handler);
        }
        return handler;
    }

    public ApiHandler getHandler(AbsApi api, int devApiType) {
        return getHandler(api.category, devApiType);
    }

    public ApiHandler getApiHandler(AbsApi api, int devApiType) {
        return getHandler(api.category, devApiType);
    }

    /**
     * The handler of the family's basic category, the one its transport reports to.
     */
    public ApiHandler getHandler(int devApiType) {
        return getHandler(CATEGORY_BASIC, devApiType);
    }

    /**
     * A new handler for the category of the family; a category the family has no handler of goes
     * to its config handler. The handlers are found by name, so a family whose handlers are not
     * in the build falls back to PathHandler.
     */
    public ApiHandler createHandler(int category, int devApiType) {
        if (category == CATEGORY_MANAGE && (devApiType == 1 || devApiType == 2)) {
            return manageHandler(createHandler(0, devApiType));
        }
        String name = handlerClassName(category, devApiType);
        if (name != null) {
            try {
                return (ApiHandler) Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (Exception | LinkageError e) {
                Logger.error(TAG, "no handler " + name, e);
            }
        }
        return new PathHandler();
    }

    /**
     * The manage category of NVT and MStar: WifiCommandHandler puts the Wi-Fi name or password
     * that setDeviceAccount gives after the command; the family's own handler makes the command,
     * the other apis' parameters and takes the replies.
     */
    private static ApiHandler manageHandler(final ApiHandler family) {
        return new WifiCommandHandler() {
            @Override
            public String getCommandText(AbsApi api, Device device) {
                return family.buildCommand(api, device);
            }

            @Override
            public String buildParam(AbsApi api, ApiRequest request) {
                return api == AbsApi.Manage_Wifi_Name || api == AbsApi.Manage_Wifi_Password
                        ? super.buildParam(api, request) : family.getRequestArg(api, request);
            }

            @Override
            public void onResponse(AbsApi api, ApiResponse response) {
                family.onResponse(api, response);
            }
        };
    }

    private static String handlerClassName(int category, int devApiType) {
        switch (devApiType) {
            case 1:
                switch (category) {
                    case CATEGORY_DEVICE:
                        return "app.handler.EventHandler2";
                    case CATEGORY_ALBUM:
                        return "app.handler.AlbumHandler";
                    case CATEGORY_MEDIA:
                        return "app.handler.MediaHandler";
                    case CATEGORY_BASIC:
                        return "app.handler.DeviceInfoHandler";
                    default:
                        return "app.handler.ConfigHandler";
                }
            case 2:
                switch (category) {
                    case CATEGORY_DEVICE:
                        return "app.devicecmd.DeviceStatusCmdHandler";
                    case CATEGORY_ALBUM:
                        return "app.devicecmd.AlbumCmdHandler";
                    case CATEGORY_BASIC:
                        return "app.devicecmd.BasicCmdHandler";
                    default:
                        return "app.devicecmd.ConfigCmdHandler";
                }
            case 3:
                switch (category) {
                    case CATEGORY_DEVICE:
                        return "app.command.handler.EventCommandHandler";
                    case CATEGORY_ALBUM:
                        return "app.command.handler.AlbumCommandHandler";
                    case CATEGORY_MEDIA:
                        return "app.command.handler.MediaCommandHandler";
                    case CATEGORY_MANAGE:
                        return "app.command.handler.WifiCommandHandler";
                    case CATEGORY_BASIC:
                        return "app.command.handler.BasicCommandHandler";
                    default:
                        return "app.command.handler.ConfigCommandHandler";
                }
            case 4:
                return "cmdhandler.ParamCmdHandler";
            case 7:
                return "camera.goplus.GoPlusMsgListener";
            case 6:
            case 9:
            case 10:
                return "app.camera.event.CameraMessageHandler";
            default:
                return null;
        }
    }

    /**
     * Handler of the families that keep no handler of their own: the command is the device's
     * command-table entry for the api, else the api's HTTP path; a plain argument (text, number,
     * flag) or a remote file's path is put after it.
     */
    public static class PathHandler implements ApiHandler {

        @Override
        public String buildCommand(AbsApi api, Device device) {
            if (device != null && device.cmdMap != null) {
                CommandEntry entry = device.cmdMap.getCommands().get(api.name());
                if (entry != null) {
                    return entry.command;
                }
            }
            return api.path;
        }

        @Override
        public String getRequestArg(AbsApi api, ApiRequest request) {
            Object arg = request.arg;
            if (arg instanceof RemoteFile) {
                return ((RemoteFile) arg).remoteUrl;
            }
            if (arg instanceof String || arg instanceof Number || arg instanceof Boolean) {
                return String.valueOf(arg);
            }
            return "";
        }
    }
}
