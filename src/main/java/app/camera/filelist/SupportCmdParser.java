/*
 * Reads a device's supported command ids from an XML document into the static
 * CameraService.supportCmdSet and derives the device's capability flags from that list. The static
 * set is shared state: each call replaces its whole contents.
 */
package app.camera.filelist;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import app.core.AppCore;
import app.camera.capability.DeviceCapabilities;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SupportCmdParser {

    public void parseSupportCmdSet(Device device, Document doc) {
        // Only the first child of the document, its root element, is read; a document with no
        // children returns early and leaves the shared set and the flags unchanged.
        NodeList nodes = doc.getChildNodes();
        if (nodes.getLength() <= 0) {
            return;
        }
        Node item = nodes.item(0);
        NodeList idNodes = item.getChildNodes();
        int count = idNodes.getLength();
        List<String> idList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Text and other non-element children are skipped, so each element child adds its text
            // content as one id, duplicates included.
            if (idNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                idList.add(idNodes.item(i).getTextContent());
            }
        }
        // The set is cleared before refilling, so an empty root leaves it empty.
        CameraService.supportCmdSet.clear();
        CameraService.supportCmdSet.addAll(idList);
        DeviceCapabilities deviceCapabilities = AppCore.getInstance().configHelper.getCapabilities(device);
        // Each flag is true exactly when the list holds the cmdId of the AbsApi entry named here.
        deviceCapabilities.recordingEnabled = idList.contains(AbsApi.Manage_Wifi_Name.cmdId);
        deviceCapabilities.zoomSupported = idList.contains(AbsApi.Manage_Wifi_Password.cmdId);
        deviceCapabilities.snapshotSupported = idList.contains(AbsApi.Manage_Sdcard_Format.cmdId);
        deviceCapabilities.audioEnabled = idList.contains(AbsApi.Manage_Reset_Config.cmdId);
        deviceCapabilities.gSensorSupported = idList.contains(AbsApi.Config_Volgate_level.cmdId);
    }

}
