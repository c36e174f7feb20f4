package app.api;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiRequest;
import com.dalterex.libs.transport.model.ApiResponse;

/**
 * Handles one category of apis for one device family: builds the command text and its
 * parameters, takes the device's reply, and takes the events the device pushes. ApiCaller uses
 * buildCommand, getRequestArg, onResponse and onEvent; each family implements these under its own
 * names (NVT buildCommand/getRequestArg/onResponse/onEvent, MStar getCommand/buildRequestParam/
 * handleResponse/afterRequest, HiSilicon getCommandText/buildParam, JieLi buildDeviceCmd/
 * buildRequestCmd/handleResponse/handleResult, GoPlus getModelName/getFirmwareInfo/onMsgReceived/
 * handleUnplugEvent), which the defaults here reach. The family forms answer null or do nothing
 * unless a handler implements them.
 */
public interface ApiHandler {

    /**
     * Command text of api for the device, or null when the handler has none.
     */
    default String buildCommand(AbsApi api, Device device) {
        String cmd = getCommand(api, device);
        if (cmd == null) {
            cmd = getCommandText(api, device);
        }
        if (cmd == null) {
            cmd = buildDeviceCmd(api, device);
        }
        if (cmd == null) {
            cmd = getModelName(api, device);
        }
        return cmd;
    }

    default String getCommand(AbsApi api, Device device) {
        return null;
    }

    default String getCommandText(AbsApi api, Device device) {
        return null;
    }

    default String buildDeviceCmd(AbsApi api, Device device) {
        return null;
    }

    default String getModelName(AbsApi api, Device device) {
        return null;
    }

    /**
     * Parameters sent after the request's command; the handler may also rewrite request.cmd.
     */
    default String getRequestArg(AbsApi api, ApiRequest request) {
        String arg = buildRequestParam(api, request);
        if (arg == null) {
            arg = buildParam(api, request);
        }
        if (arg == null) {
            arg = buildRequestCmd(api, request);
        }
        if (arg == null) {
            arg = getFirmwareInfo(api, request);
        }
        return arg;
    }

    default String buildRequestParam(AbsApi api, ApiRequest request) {
        return null;
    }

    default String buildParam(AbsApi api, ApiRequest request) {
        return null;
    }

    default String buildRequestCmd(AbsApi api, ApiRequest request) {
        return null;
    }

    default String getFirmwareInfo(AbsApi api, ApiRequest request) {
        return null;
    }

    /**
     * The device's reply to api (api may be null for a reply the caller did not name).
     */
    default void onResponse(AbsApi api, ApiResponse response) {
        handleResponse(api, response);
        onMsgReceived(api, response);
    }

    default void handleResponse(AbsApi api, ApiResponse response) {
    }

    default void onMsgReceived(AbsApi api, ApiResponse response) {
    }

    default void handle(AbsApi api, ApiResponse response) {
        onResponse(api, response);
    }

    /**
     * An event the device pushed (a mail message, a notify topic ...) with its data.
     */
    default void onEvent(Device device, Object event, Object data) {
        afterRequest(device, event, data);
        handleUnplugEvent(device, event, data);
        handleResult(device, event, data);
    }

    default void afterRequest(Device device, Object event, Object data) {
    }

    default void handleUnplugEvent(Device device, Object event, Object data) {
    }

    default void handleResult(Device device, Object event, Object data) {
    }

    default void handle(Device device, Object event, Object data) {
        onEvent(device, event, data);
    }

    default void handleMessage(Device device, Object event, Object data) {
        onEvent(device, event, data);
    }

    default void handleMail(Device device, Object event, Object data) {
        onEvent(device, event, data);
    }

    default void onMailReceived(Device device, Object event, Object data) {
        onEvent(device, event, data);
    }

    default void dispatch(Device device, Object event, Object data) {
        onEvent(device, event, data);
    }
}
