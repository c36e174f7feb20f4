/*
 * Turns the camera's XML replies into settings state on a Device and a DeviceParamInfo.
 * parseMenuOptions reads each command's MenuList into parallel arrays of option indices and
 * labels. parseCurrentValues reads command/value pairs and mostly turns each value into a position
 * within an option array kept in device.params. parseRecordResolutions builds the list of record
 * resolution entries. Every command is routed through matchesApi, which prefers the device's own
 * command map and otherwise falls back to the api's cmdId. Many current-value lookups read option
 * arrays, so those arrays must be filled before parseCurrentValues runs; otherwise the lookups see
 * whatever the fields held before.
 */
package app.camera.filelist;

import android.util.Log;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo.RecordResolutionInfo;
import com.dalterex.libs.transport.model.XmlResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.bytes.Logger;
import app.util.StringUtils;
import app.detect.BaseMenu;
import app.menu.CommandEntry;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Has no fields, so every result goes straight into the objects passed to each method, and one
 * instance can parse replies for different devices.
 */
public class NvtConfigParser {

    /**
     * Expects a root element whose children are command items, each holding a Cmd element and a
     * MenuList element, and fills the option and label fields that belong to each recognised
     * command.
     */
    public void parseMenuOptions(Device device, DeviceParamInfo deviceParamInfo, Document document) {
        // 获取根节点列表
        NodeList cmdItemdatas = document.getChildNodes();
        // An empty document returns at once and leaves every field untouched.
        if (cmdItemdatas.getLength() <= 0) {
            return;
        }

        // 获取第一个节点
        Node root = cmdItemdatas.item(0);
        // 获取命令列表
        NodeList items = root.getChildNodes();

        // 命令数据
        Map<String, Node> ns = new HashMap<>();


        // 遍历命令
        for (int i = 0; i < items.getLength(); i++) {
            // 取得命令的子节点
            Node item = items.item(i);
            NodeList itemChilds = item.getChildNodes();

            // Reset for each item, so a MenuList that comes before any Cmd in the same item is
            // stored under the empty key. A later item with the same Cmd text replaces the earlier
            // MenuList in the map.
            String cmdName = "";
            // 遍历子节点
            for (int j = 0; j < itemChilds.getLength(); j++) {
                Node itemChild = itemChilds.item(j);
                if ("Cmd".equals(itemChild.getNodeName())) {
                    cmdName = itemChild.getTextContent();
                } else if ("MenuList".equals(itemChild.getNodeName())) {
                    ns.put(cmdName, itemChild);
                }
            }

        }
        // 遍历MenuList命令,提取每一个命令的选项
        BaseMenu commandMap = device.cmdMap;
        // Stays null when the device has no command map, which makes matchesApi test only each
        // api's cmdId.
        Map<String, CommandEntry> commandEntryMap = null;
        if (commandMap != null) {
            commandEntryMap = commandMap.getCommandMap();
        }
        // HashMap iteration has no fixed order, so commands are handled in an arbitrary order.
        // This matters only where two commands write the same field, as the two voltage branches
        // both do with voltageLabels.
        Set<Map.Entry<String, Node>> cmds = ns.entrySet();
        Iterator<Map.Entry<String, Node>> mapIterator = cmds.iterator();
        Log.v("NvtConfigHelper","mapIterator***:" +cmds.size());
        while (mapIterator.hasNext()) {
            Map.Entry<String, Node> mapEntry = mapIterator.next();
            Node cmd = mapEntry.getValue();
            NodeList menuitems = cmd.getChildNodes();
            String key = mapEntry.getKey();
            List<String> labels = new ArrayList<>();
            List<String> data = new ArrayList<>();

            // options receives the Index numbers as strings and values receives the Id texts, kept
            // in step so that position k of one belongs to position k of the other. For example,
            // Options (Index 0, Id 1080P) and (Index 2, Id 720P) give options ["0","2"] and values
            // ["1080P","720P"].
            String[] options, values;
            // 遍历选项
            for (int i = 0; i < menuitems.getLength(); i++) {
                Node item = menuitems.item(i);
                if ("Option".equals(item.getNodeName())) {
                    // Starts at 0 for each Option, so an Id that comes before its Index inside the
                    // same Option is paired with 0 rather than with the real index.
                    int id = 0;
                    NodeList type = item.getChildNodes();
                    for (int j = 0; j < type.getLength(); j++) {
                        Node stype = type.item(j);
                        if ("Index".equals(stype.getNodeName())) {
                            id = Integer.parseInt(stype.getTextContent());
                        } else if (id >= 0 && "Id".equals(stype.getNodeName())) {
                            String value = stype.getTextContent();
                            // Options with an empty Id are dropped from both lists. This is why
                            // the index strings can have gaps and must not be read as array
                            // positions.
                            if (!StringUtils.isEmpty(value)) {
                                labels.add(value);
                                data.add(String.valueOf(id));
                            }
                            Log.v("NvtConfigHelper","mapIterator===" + mapEntry.getKey() + "  index:" + id + "=" +stype.getTextContent());
                        }
                    }
                }
            }
            // toArray builds new arrays, so later edits to the lists, as in the fitcamx branch, do
            // not reach options or values.
            options = data.toArray(new String[data.size()]);
            values = labels.toArray(new String[labels.size()]);
            // The chain is ordered: the first api whose matchesApi test accepts the key wins, and
            // a key that matches no api is ignored.
            if (matchesApi(commandEntryMap, AbsApi.Config_Snapshot_ImageSize, key)) {
                deviceParamInfo.captureResolutionOptions = options;
                deviceParamInfo.captureResolutionLabels = values;
            }else if (matchesApi(commandEntryMap,AbsApi.Config_Video_FileDuration,key)) {
                deviceParamInfo.recordFileDurationOptions = options;
                deviceParamInfo.recordFileDurationLabels = values;
                // In this app mode the first label equal to off (ignoring case) is removed, but
                // only when at least two labels exist, so the list never becomes empty. Both
                // fields are then rebuilt from the edited lists. For example, labels
                // [off,1min,3min] with indices [0,1,2] become [1min,3min] and [1,2].
                if (DalterexSDK.appMode == AppMode.fitcamx) {
                    for (int i = 0; i < options.length; i++) {
                        if (values[i].equalsIgnoreCase("off")&& values.length-1 > 0) {
                            data.remove(i);
                            labels.remove(i);
                            deviceParamInfo.recordFileDurationOptions = data.toArray(new String[data.size()]);
                            deviceParamInfo.recordFileDurationLabels = labels.toArray(new String[labels.size()]);
                            break;
                        }
                    }
                }
            } else if (matchesApi(commandEntryMap,AbsApi.Config_Video_Exposure,key)) {
                deviceParamInfo.movieExposureOptions = options;
                deviceParamInfo.movieExposureLabels = values;
            } else if (matchesApi(commandEntryMap,AbsApi.Config_Snapshot_SensorLevel,key)) {
                deviceParamInfo.gSensorOptions = options;
                deviceParamInfo.gSensorLabels = values;
            } else if (matchesApi(commandEntryMap, AbsApi.Config_Parking_Sensor, key)) {
                deviceParamInfo.parkingSensorOptions = options;
                // When there are at least two labels and the second is not low, the digit labels
                // are renamed in place: 0 to off, 1 to low, 2 to middle and 3 to high, so
                // [0,1,2,3] becomes [off,low,middle,high]. Any other text is left as it is.
                if (values.length > 1 && !"low".equalsIgnoreCase(values[1])) {
                    for (int j = 0; j < values.length; j++) {
                        if ("0".equals(values[j])) {
                            values[j] = "off";
                        } else if ("1".equals(values[j])) {
                            values[j] = "low";
                        } else if ("2".equals(values[j])) {
                            values[j] = "middle";
                        } else if ("3".equals(values[j])) {
                            values[j] = "high";
                        }
                    }
                }
                deviceParamInfo.parkingSensorLabels = values;
            } else if (matchesApi(commandEntryMap,AbsApi.Config_Video_DisplayMode,key)) {
                deviceParamInfo.displayModeOptions = options;
                deviceParamInfo.displayModeLabels = values;
            } else if (matchesApi(commandEntryMap,AbsApi.Config_Parking_DurationLimit,key)) {
                deviceParamInfo.timelapseRecDurationOption = options;
                deviceParamInfo.timelapseRecDurationLabels = values;
            } else if (matchesApi(commandEntryMap,AbsApi.Config_Parking_RecFrame,key)) {
                deviceParamInfo.timelapseRecFrameRateOptions = options;
                deviceParamInfo.timelapseRecFrameRateLabels = values;
            } else if (matchesApi(commandEntryMap,AbsApi.Config_Volgate_level,key)) {
                // Only the labels are written here. voltageOptions comes only from the items
                // command below, which also writes voltageLabels.
                deviceParamInfo.voltageLabels = values;
            } else if (matchesApi(commandEntryMap, AbsApi.Config_Volgate_level_items, key)) {
                deviceParamInfo.voltageOptions = options;
                deviceParamInfo.voltageLabels = values;
            } else if (matchesApi(commandEntryMap, AbsApi.Config_format_type, key)) {
                deviceParamInfo.formateTypeOptions = options;
                deviceParamInfo.formateTypeLabels = values;
            }  else if (matchesApi(commandEntryMap, AbsApi.Config_format_time_duration, key)) {
                deviceParamInfo.formateTimeDurationOptions = options;
                deviceParamInfo.formateTimeDurationLabels = values;
            }  else if (matchesApi(commandEntryMap, AbsApi.Config_Dev_WorkMode, key)) {
                deviceParamInfo.devWorkModeOptions = options;
                deviceParamInfo.devWorkModeLabels = values;
            }else if (matchesApi(commandEntryMap, AbsApi.Media_Play_SwitchCamera, key)) {
                // An empty option list keeps whatever camNumOptions already holds instead of
                // overwriting it. parseCurrentValues can also supply a default list later.
                if (options != null && options.length > 0)
                    deviceParamInfo.camNumOptions = options;
            } else if (matchesApi(commandEntryMap, AbsApi.Config_Microphone_Record_Sentivity, key)) {
                deviceParamInfo.micSensitivityOptions = options;
                deviceParamInfo.micSensitivityLabels = values;
            } else if (matchesApi(commandEntryMap, AbsApi.Config_Parking_Mode, key)) {
                deviceParamInfo.parkModeOptions = options;
                deviceParamInfo.parkModeLabels = values;
            } else if (matchesApi(commandEntryMap,AbsApi.Config_Video_ENC,key)) {
                // From this branch on, the results go to device.params rather than to
                // deviceParamInfo.
                device.params.videoEncodeOptions = options;
                device.params.videoEncodeLabels = values;
            } else if (matchesApi(commandEntryMap,AbsApi.Config_Device_ScreenLight,key)) {
                device.params.screenDormantOptions = options;
                device.params.screenDormantLabels = values;
            } else if (matchesApi(commandEntryMap,AbsApi.Basic_Device_SetTheme,key)) {
                device.params.themeOptions = options;
                device.params.themeLabels = values;
            } else if (matchesApi(commandEntryMap,AbsApi.Config_ALARM_ADAS_ITEMS,key)) {
                device.params.adasItemOptions = options;
                device.params.adasItemLabels = values;
            } else if (matchesApi(commandEntryMap,AbsApi.Config_Voice_SpeakerLevel,key)) {
                device.params.voiceSpeakerOptions = options;
                device.params.voiceSpeakerLabels = values;
            } else if (matchesApi(commandEntryMap,AbsApi.Config_autoPowerOffDuration,key)) {
                device.params.autoPowerOffDurationOptions = options;
                device.params.autoPowerOffDurationLabels = values;
            }
        }
    }

    /**
     * 解析当前参数值
     *
     * @param device
     * @param deviceParamInfo
     * @param document
     */
    public void parseCurrentValues(Device device, DeviceParamInfo deviceParamInfo, Document document, XmlResponse t) {
        // 获取根节点列表
        NodeList cmdItemdatas = document.getChildNodes();
        if (cmdItemdatas.getLength() <= 0) {
            return;
        }
        // Reset before reading, so a reply without the switch-camera command leaves -1 rather than
        // a value from an earlier reply.
        deviceParamInfo.camNumIndex = -1;
        // 获取第一个节点
        Node root = cmdItemdatas.item(0);
        // 获取命令列表
        NodeList items = root.getChildNodes();

        int nodeType = 0;
        int count = items.getLength();
        // Only element children are collected, so whitespace text nodes between tags do not break
        // the pairing below.
        List<Element> elements = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            nodeType = items.item(i).getNodeType();
            if (nodeType == Node.ELEMENT_NODE) {
                elements.add((Element) items.item(i));
            }
        }
        BaseMenu commandMap = device.cmdMap;
        Map<String, CommandEntry> commandEntryMap = null;
        if (commandMap != null) {
            commandEntryMap = commandMap.getCommandMap();
        }
        // 遍历命令,每个命令后面跟着它的值
        for (int i = 0; i < elements.size()-1; i += 2) {
            String cmd = elements.get(i).getTextContent();
            // Integer.parseInt throws NumberFormatException on a non-numeric value, which ends the
            // method. Pairs handled earlier keep their effects.
            int valueInt = Integer.parseInt(elements.get(i + 1).getTextContent());
            if (matchesApi(commandEntryMap, AbsApi.Config_Snapshot_ImageSize, cmd)) {
                // Selection fields store what DeviceParamInfo.indexOf returns for the matching
                // device.params option array and the value's string form, so they depend on those
                // arrays being filled beforehand. Switches and plain numbers store valueInt
                // directly.
                deviceParamInfo.captureResolution = DeviceParamInfo.indexOf(device.params.captureResolutionOptions,String.valueOf(valueInt));
            } else if (matchesApi(commandEntryMap,AbsApi.Config_Video_FileDuration,cmd)) {
                deviceParamInfo.recordFileDuration = DeviceParamInfo.indexOf(device.params.recordFileDurationOptions,String.valueOf(valueInt));
            } else if (matchesApi(commandEntryMap,AbsApi.Config_Video_WideDynamic,cmd)) {
                deviceParamInfo.wdrSwitch = valueInt;
            }else if (matchesApi(commandEntryMap,AbsApi.Config_Video_Watermark,cmd)) {
                deviceParamInfo.videoOsd = valueInt;
            } else if (matchesApi(commandEntryMap,AbsApi.Config_Voice_Microphone,cmd)) {
                deviceParamInfo.voiceMicrophone= valueInt;
            } else if (matchesApi(commandEntryMap,AbsApi.Config_Voice_Speaker_Switch,cmd)) {
                deviceParamInfo.voiceSpeakerSwitch = valueInt;
            } else if (matchesApi(commandEntryMap,AbsApi.Config_Voice_Ctrl_Switch,cmd)) {
                deviceParamInfo.voiceCtrlSwitch = valueInt;
            } else if (matchesApi(commandEntryMap,AbsApi.Config_ALARM_ADAS,cmd)) {
                deviceParamInfo.adasSwitch = valueInt;
            } else if (matchesApi(commandEntryMap,AbsApi.Config_ALARM_ADAS_ITEMS,cmd)) {
                deviceParamInfo.adasItem = DeviceParamInfo.indexOf(device.params.adasItemOptions,String.valueOf(valueInt));
            }else if ((matchesApi(commandEntryMap,AbsApi.Config_Snapshot_SensorLevel,cmd))) {
                deviceParamInfo.gSensor = DeviceParamInfo.indexOf(device.params.gSensorOptions,
                        String.valueOf(valueInt));
            }else if (matchesApi(commandEntryMap,AbsApi.Config_Parking_Sensor,cmd)) {
                deviceParamInfo.parkingSensor= DeviceParamInfo.indexOf(device.params.parkingSensorOptions,
                        String.valueOf(valueInt));
            }else if (matchesApi(commandEntryMap,AbsApi.Media_Play_SwitchCamera,cmd)) {
                // Stores the raw value. When the value is positive and no option list exists yet,
                // a default list of three entries (0, 1, 2) is supplied.
                deviceParamInfo.camNumIndex = valueInt;
                if (valueInt > 0 &&(deviceParamInfo.camNumOptions==null||deviceParamInfo.camNumOptions.length == 0)){
                    deviceParamInfo.camNumOptions = new String[]{"0", "1", "2"};
                }
            }else if (matchesApi(commandEntryMap,AbsApi.Config_Video_Exposure,cmd)) {
                deviceParamInfo.movieExposure = DeviceParamInfo.indexOf(device.params.movieExposureOptions,
                        String.valueOf(valueInt));
            } else if (matchesApi(commandEntryMap,AbsApi.Config_Video_RecordResolution,cmd)) {
                // A fresh RecordResolutionInfo with only index set replaces videoGraphicQC, so any
                // name, size or frame rate it held before is dropped.
                RecordResolutionInfo recordResolution=new RecordResolutionInfo();
                recordResolution.index=valueInt;
                device.params.videoGraphicQC=recordResolution;
            }else if (matchesApi(commandEntryMap,AbsApi.Config_Parking_RecFrame,cmd)) {
                deviceParamInfo.timelapseRecFrameRate = DeviceParamInfo.indexOf(device.params.timelapseRecFrameRateOptions,
                        String.valueOf(valueInt));
            }else if (matchesApi(commandEntryMap,AbsApi.Config_Query_Parking_DurationLimit,cmd)) {
                device.params.timelapseRecDuration= DeviceParamInfo.indexOf(device.params.timelapseRecDurationOption,
                        String.valueOf(valueInt));
            }else if (matchesApi(commandEntryMap,AbsApi.Config_Query_Parking_Mode,cmd)) {
                device.params.parkMode= DeviceParamInfo.indexOf(device.params.parkModeOptions,
                        String.valueOf(valueInt));
            }else if (matchesApi(commandEntryMap, AbsApi.Config_Volgate_level, cmd)) {
                // The value is divided by 10 as a float, so 125 becomes 12.5.
                device.params.voltage = valueInt / 10.0F;
            } else if (matchesApi(commandEntryMap, AbsApi.Config_Volgate_level_items, cmd)) {
                device.params.voltageIndex = DeviceParamInfo.indexOf(device.params.voltageOptions,
                        String.valueOf(valueInt));
            } else if (matchesApi(commandEntryMap, AbsApi.Config_format_type, cmd)) {
                device.params.formateType = DeviceParamInfo.indexOf(device.params.formateTypeOptions,
                        String.valueOf(valueInt));
            } else if (matchesApi(commandEntryMap, AbsApi.Config_format_time_duration, cmd)) {
                device.params.formateTimeDuration = DeviceParamInfo.indexOf(device.params.formateTimeDurationOptions,
                        String.valueOf(valueInt));
            } else if (matchesApi(commandEntryMap, AbsApi.Config_Video_Horizontal_MIRROR, cmd)) {
                device.params.horizontalMirrorMode=valueInt;
            }else if (matchesApi(commandEntryMap, AbsApi.Config_Video_ALL_MIRROR, cmd)) {
                device.params.allMirrorMode=valueInt;
            }else if (matchesApi(commandEntryMap, AbsApi.Media_Video_GetRecordStatus, cmd)) {
                // 录像状态不在此保存
            } else if (matchesApi(commandEntryMap, AbsApi.Config_Tilt_Snapshoot, cmd)) {
                device.params.tiltSnapshootSwitch=valueInt;
            } else if (matchesApi(commandEntryMap, AbsApi.Config_Dev_WorkMode, cmd)) {
                device.params.devWorkMode=valueInt;
                device.params.devWorkMode = DeviceParamInfo.indexOf(device.params.devWorkModeOptions,
                        String.valueOf(valueInt));
            } else if (matchesApi(commandEntryMap, AbsApi.Config_Power_save, cmd)) {
                device.params.powerSaveSwitch = valueInt;
            } else if (matchesApi(commandEntryMap, AbsApi.Config_Microphone_Record_Sentivity, cmd)) {
                device.params.micSensitivity = DeviceParamInfo.indexOf(device.params.micSensitivityOptions,
                        String.valueOf(valueInt));
            } else if (matchesApi(commandEntryMap,AbsApi.Config_QUERY_Video_ENC,cmd)) {
                device.params.videoEncode = DeviceParamInfo.indexOf(device.params.videoEncodeOptions,String.valueOf(valueInt));
            } else if (matchesApi(commandEntryMap,AbsApi.Config_Video_OSD_Speed,cmd)) {
                device.params.osdSpeed=valueInt;
            }else if (matchesApi(commandEntryMap,AbsApi.Config_QUERY_Video_Super_night,cmd)) {
                device.params.videoSuperNight=valueInt;
            }else if (matchesApi(commandEntryMap,AbsApi.Config_QUERY_Video_LER,cmd)) {
                device.params.videoLER = valueInt;
            }else if (matchesApi(commandEntryMap,AbsApi.Config_Device_ScreenLight,cmd)) {
                device.params.screenDormant = valueInt;
            } else if (matchesApi(commandEntryMap,AbsApi.Config_QUERY_VIOCE_EMOTION_TIP,cmd)) {
                device.params.emotionTip=valueInt;
            } else if (matchesApi(commandEntryMap,AbsApi.Config_QUERY_Voice_StartUp,cmd)) {
                device.params.startupVoiceSwitch=valueInt;
            } else if (matchesApi(commandEntryMap,AbsApi.Basic_Device_SetTheme,cmd)) {
                device.params.theme=valueInt;
            } else if (matchesApi(commandEntryMap,AbsApi.Manage_Sdcard_Select,cmd)) {
                device.params.sdcard=DeviceParamInfo.indexOf(device.params.sdcardOptions,String.valueOf(valueInt));
            } else if (matchesApi(commandEntryMap,AbsApi.Config_Voice_SpeakerLevel,cmd)) {
                device.params.voiceSpeaker = DeviceParamInfo.indexOf(device.params.voiceSpeakerOptions,String.valueOf(valueInt));
            } else if (matchesApi(commandEntryMap,AbsApi.Config_autoPowerOffDuration,cmd)) {
                device.params.autoPowerOffDuration = DeviceParamInfo.indexOf(device.params.autoPowerOffDurationOptions,String.valueOf(valueInt));
            } else {
                // Unmatched commands are only logged, and the message carries the value but not
                // the command text.
                Logger.warn("NvtConfigHelper", "handle Baseinfo not defined appConfig: " + valueInt);
            }
        }
    }

    /**
     * Decription:解析录像分辨率
     *
     * @param device
     * @param deviceParamInfo
     * @param document
     */
    public void parseRecordResolutions(Device device, DeviceParamInfo deviceParamInfo, Document document) {
        // 获取根节点列表
        NodeList items = document.getChildNodes();
        // An empty document leaves videoGraphicQCOptions and videoGraphicQCLabels unchanged.
        if (items.getLength() <= 0) {
            return;
        }
        List<RecordResolutionInfo> recordResolutionInfos = new ArrayList<>();
        List<String> recordResolutionlabels = new ArrayList<>();
        // 获取第一个节点
        Node root = items.item(0);
        // 遍历命令
        NodeList uItems = root.getChildNodes();
        for (int i = 0; i < uItems.getLength(); i++) {
            // 取得命令的子节点
            Node uItem = uItems.item(i);
            NodeList itemChilds = uItem.getChildNodes();
            // Each child of the root becomes one entry, filled from its Name, Size, Index,
            // FrameRate and Type children. Integer.valueOf throws on non-numeric Index or Type
            // text.
            RecordResolutionInfo recordResolutionInfo = new RecordResolutionInfo();

            // 遍历子节点
            for (int j = 0; j < itemChilds.getLength(); j++) {
                Node itemChild = itemChilds.item(j);
                if ("Name".equals(itemChild.getNodeName())) {
                    recordResolutionInfo.name = itemChild.getTextContent();
                } else if ("Size".equals(itemChild.getNodeName())) {
                    recordResolutionInfo.size = itemChild.getTextContent();
                } else if ("Index".equals(itemChild.getNodeName())) {
                    recordResolutionInfo.index =Integer.valueOf(itemChild.getTextContent());
                } else if ("FrameRate".equals(itemChild.getNodeName())) {
                    recordResolutionInfo.frameRate = itemChild.getTextContent();
                } else if ("Type".equals(itemChild.getNodeName())) {
                    recordResolutionInfo.position =Integer.valueOf(itemChild.getTextContent());
                }
            }
            // Only entries whose position, taken from Type, is above 0 are kept. The label list
            // grows in step, so label k names entry k.
            if(recordResolutionInfo.position>0){
                recordResolutionInfos.add(recordResolutionInfo);
                recordResolutionlabels.add(recordResolutionInfo.name);
            }
        }
        // If no entry is kept, the previous lists stay in place instead of being replaced by empty
        // ones.
        if (recordResolutionInfos.size() > 0) {
            deviceParamInfo.videoGraphicQCOptions = recordResolutionInfos;
            deviceParamInfo.videoGraphicQCLabels = recordResolutionlabels.toArray(new String[recordResolutionlabels.size()]);
        }
    }

    /**
     * Decides whether a command string from the XML belongs to an api. A CommandEntry registered
     * under api.name() takes priority, and its command is tested with contains. Only when the map
     * is null or has no such entry is the api's cmdId tested, and an empty cmdId yields false.
     */
    public final boolean matchesApi(Map<String, CommandEntry> entryMap, AbsApi api, String commandValue) {
        if (entryMap != null) {
            CommandEntry commandEntry = entryMap.get(api.name());
            if (commandEntry != null) {
                return commandEntry.command.contains(commandValue);
            } else if (!StringUtils.isEmpty(api.cmdId)) {
                return api.cmdId.contains(commandValue);
            }
        } else if (!StringUtils.isEmpty(api.cmdId)) {
            return api.cmdId.contains(commandValue);
        }
        return false;
    }

}
