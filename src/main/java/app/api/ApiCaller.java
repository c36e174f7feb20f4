package app.api;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiErrorResponse;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.HttpApiRequest;

import app.bytes.Logger;
import app.error.ClientException;
import app.transport.TransportLayer;

/**
 * Sends one api to a device and hands back its reply. The handler of the api's category for the
 * device's family builds the command and its parameters, the device's command transport carries
 * it, and the same handler takes the reply (updating the device) before the caller gets it. The
 * caller's argument (a value, a RemoteFile, a QueryConfig, a JSONObject ...) reaches the handler as
 * the request's arg. The many names below are the one call as the callers name it.
 */
public class ApiCaller {

    private static final String TAG = "ApiCaller";

    /**
     * The device could not be reached or its reply could not be read.
     */
    public static final int ERROR_NO_REPLY = -1;

    /**
     * The device's command table has no command for the api, so nothing was sent.
     */
    public static final int ERROR_NOT_SUPPORTED = -2;

    public static ApiResponse call(Device device, AbsApi api) {
        return execute(device, api, null);
    }

    public static ApiResponse call(Device device, AbsApi api, Object arg) {
        return execute(device, api, arg);
    }

    public static ApiResponse callApi(Device device, AbsApi api) {
        return execute(device, api, null);
    }

    public static ApiResponse callWithParam(Device device, AbsApi api, Object arg) {
        return execute(device, api, arg);
    }

    public static ApiResponse send(Device device, AbsApi api) {
        return execute(device, api, null);
    }

    public static ApiResponse send(Device device, AbsApi api, Object arg) {
        return execute(device, api, arg);
    }

    public static ApiResponse sendWithArg(Device device, AbsApi api, Object arg) {
        return execute(device, api, arg);
    }

    public static ApiResponse sendWithArgs(Device device, AbsApi api, Object arg) {
        return execute(device, api, arg);
    }

    public static ApiResponse sendWithParam(Device device, AbsApi api, Object arg) {
        return execute(device, api, arg);
    }

    public static ApiResponse query(Device device, AbsApi api) {
        return execute(device, api, null);
    }

    public static ApiResponse invoke(Device device, AbsApi api, Object arg) {
        return execute(device, api, arg);
    }

    public static ApiResponse request(Device device, AbsApi api, Object arg) {
        return execute(device, api, arg);
    }

    public static ApiResponse execute(Device device, AbsApi api) {
        return execute(device, api, null);
    }

    public static ApiResponse execute(Device device, AbsApi api, Object arg) {
        // The callers pass CameraService.curConnectedDevice, which is null once it disconnected.
        if (device == null) {
            return new ApiErrorResponse(ERROR_NO_REPLY);
        }
        ApiHandler handler = ApiManager.getInstance().getHandler(api.category, device.devApiType);

        HttpApiRequest request = new HttpApiRequest();
        request.device = device;
        request.arg = arg;
        String cmd = handler.buildCommand(api, device);
        request.cmd = cmd == null ? "" : cmd;
        // The handler may also rewrite request.cmd here.
        String params = handler.getRequestArg(api, request);
        request.params = params == null ? "" : params;

        ApiResponse response;
        if (request.cmd == null || request.cmd.isEmpty()) {
            Logger.w(TAG, "no command for " + api.name() + " on api type " + device.devApiType);
            response = new ApiErrorResponse(ERROR_NOT_SUPPORTED);
            response.device = device;
            return response;
        }
        try {
            TransportLayer transport = device.getTransportLayer(Device.CMD_TP);
            response = transport == null ? null : transport.request(request);
        } catch (ClientException e) {
            Logger.error(TAG, e);
            response = null;
        }
        if (response == null) {
            response = new ApiErrorResponse(ERROR_NO_REPLY);
        }
        response.device = device;
        handler.onResponse(api, response);
        return response;
    }
}
