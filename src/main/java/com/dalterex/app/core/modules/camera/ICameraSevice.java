/*
 * Contract of the camera service: discovering, connecting, disconnecting and deleting devices,
 * checking a device's Wi-Fi, toggling heartbeats globally or per device, and listing known and
 * last-connected devices.
 */
package com.dalterex.app.core.modules.camera;

import com.dalterex.app.core.modules.camera.model.Device;

import java.util.List;

/**
 * 相机服务接口：设备的发现、连接、断开、删除与心跳。
 */
public interface ICameraSevice {

    /**
     * 查找设备信息。
     * @param dev 被缓存的设备，为null时根据当前网络检测设备类型。
     */
    Device deviceDiscover(Device dev);

    void deviceConnect(Device dev);

    void deviceDisconnect(Device dev);

    void deviceDelete(Device dev);

    boolean isDeviceNetworkConnected(String ssid);

    void setHearbeatEnable(boolean enable);

    void setHearbeatEnable(Device dev, boolean enable);

    List<Device> getDeviceList();

    Device getLastConnectedDev();
}
