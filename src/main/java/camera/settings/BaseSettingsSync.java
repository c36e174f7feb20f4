/*
 * Builds and refreshes a camera's setting model in its DeviceParamInfo from the menu setting list
 * that GPXMLParse supplies. loadMenu points CamWrapper at Menu.xml and sends a command through
 * GoPlusManager. It then flattens the device's parsed categories into one list for parseSettings,
 * which maps each setting ID onto params fields and records that ID in the matching GPID field.
 * syncParams later reads current values through CameraCommands using those recorded IDs, so it
 * depends on parseSettings having run for the same params. afterSync and onSessionEnd are empty
 * hooks that subclasses override; afterSync runs at the end of every base syncParams.
 */
package camera.settings;

import app.cmdinfo.GoPlusCmdInfo;
import app.device.jieli.CameraCommands;
import app.device.jieli.GoPlusManager;
import app.device.jieli.GoPlusUtils;
import app.util.StringUtils;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.transport.model.ApiResponse;

import tortenia.com.GPCamLib.CamWrapper;
import tortenia.com.GPCamLib.GPXMLParse;

import java.util.ArrayList;
import java.util.List;

public class BaseSettingsSync {

    public final int valueZero = 0x0;
    public final int valueOne = 0x1;
    public final int valueThree = 0x3;
    public final int valueFour = 0x4;

    /**
     * Copied from the device at construction; the methods here take their Device as a parameter
     * instead of looking it up by this value.
     */
    public String deviceUuid;

    /**
     * Keeps only the UUID; the Device itself is not retained, so every method is handed the device
     * again.
     */
    public BaseSettingsSync(Device device){
        this.deviceUuid = device.devUuid;
    }

    /**
     * Runs the CamWrapper setup calls and the GoPlusManager command in this order before parsing.
     * Parsing reads dev.params.xmlGategory as it stands when the method reaches it; if that list
     * is null or empty, params are left untouched.
     */
    public void loadMenu(Device dev){
        CamWrapper.getComWrapperInstance();
        CamWrapper.setFrom6zhentan();
        CamWrapper.getComWrapperInstance().SetGPCamSendGetParameterFile("Menu.xml");
        GoPlusManager manager = GoPlusManager.getInstance();
        manager.sendCmd(GoPlusCmdInfo.create(0, 2));
        ArrayList<GPXMLParse.GPXMLCategory> categaryList = dev.params.xmlGategory;
        if(categaryList != null && categaryList.size()>0){
            DeviceParamInfo params = dev.params;
            // Settings from every category are concatenated in category order, so parseSettings
            // sees one flat list; a setting ID repeated across categories is applied twice, and
            // the later one wins.
            ArrayList<GPXMLParse.GPXMLSetting> settingList = new ArrayList<>();
            for(GPXMLParse.GPXMLCategory category:categaryList){
                settingList.addAll(category.aryListGPXMLSettings);
            }
            // Called through the instance, so a subclass override of parseSettings takes effect
            // here.
            parseSettings(settingList, dev, params);
        }
    }

    /**
     * Copies each setting's current value from the camera into dev.params, using the GPID fields
     * that parseSettings recorded. params and dev.params are the same object, so reads and writes
     * hit one instance. Call it after loadMenu has parsed the menu for this device. It returns a
     * new ApiResponse built with no arguments.
     */
    public  ApiResponse syncParams(Device dev){
        DeviceParamInfo params = dev.params;
        // Only runs when parseVideoQualityOptions has built options. The current value is matched
        // against each option's index, so a current value of 2 selects the option whose parsed ID
        // was 2. With no match, videoGraphicQC keeps its previous object.
        if (params.videoGraphicQCOptions != null) {
            int value = CameraCommands.getCurSettingValue(params.videoGraphicQCGPID);
            for (DeviceParamInfo.RecordResolutionInfo info : params.videoGraphicQCOptions) {
                if (info.index == value) {
                    dev.params.videoGraphicQC = info;
                    break;
                }
            }
        }

        // The remaining settings are stored as raw integers straight from getCurSettingValue, each
        // keyed by its recorded GPID.
        dev.params.movieExposure = CameraCommands.getCurSettingValue(params.movieExposureGPID);
        dev.params.motionCheck = CameraCommands.getCurSettingValue(params.motionCheckGPID);
        dev.params.recordFileDuration = CameraCommands.getCurSettingValue(params.recordFileDurationGPID);
        dev.params.wdrSwitch = CameraCommands.getCurSettingValue(params.wdrSwitchGPID);
        dev.params.voiceMicrophone = CameraCommands.getCurSettingValue(params.voiceMicrophoneGPID);
        dev.params.videoOsd = CameraCommands.getCurSettingValue(params.videoOsdGPID);
        dev.params.antiFlicker = CameraCommands.getCurSettingValue(params.antiFlickerGPID);
        dev.params.autoScreenSaverDuration = CameraCommands.getCurSettingValue(params.autoScreenSaverDurationGPID);
        dev.params.autoPowerOffDuration = CameraCommands.getCurSettingValue(params.autoPowerOffDurationGPID);
        dev.params.toneSwitch = CameraCommands.getCurSettingValue(params.toneSwitchGPID);
        dev.params.timelapseRecDuration = CameraCommands.getCurSettingValue(params.timelapseRecDurationGPID);
        dev.params.timelapseRecFrameRate = CameraCommands.getCurSettingValue(params.timelapseRecFrameRateGPID);

        dev.params.captureResolution = CameraCommands.getCurSettingValue(params.captureResolutionGPID);
        dev.params.captureExposure = CameraCommands.getCurSettingValue(params.captureExposureGPID);
        dev.params.captureQuality = CameraCommands.getCurSettingValue(params.captureQualityGPID);
        dev.params.captureSequenceSwitch = CameraCommands.getCurSettingValue(params.captureSequenceSwitchGPID);
        dev.params.captureSharpness = CameraCommands.getCurSettingValue(params.captureSharpnessGPID);
        dev.params.captureISO = CameraCommands.getCurSettingValue(params.captureISOGPID);
        dev.params.captureAntiShakingSwitch = CameraCommands.getCurSettingValue(params.captureAntiShakingSwitchGPID);
        dev.params.captureOSDItem = CameraCommands.getCurSettingValue(params.captureOSDItemGPID);
        dev.params.captureWhiteBalance = CameraCommands.getCurSettingValue(params.captureWhiteBalanceGPID);

        // Voltage, speaker and mirror values come from settings in the 4609 to 4614 ID range,
        // recorded by parseSettings.
        dev.params.voltageIndex = CameraCommands.getCurSettingValue(params.voltageGPID);
        dev.params.voiceSpeakerSwitch = CameraCommands.getCurSettingValue(params.voiceSpeakerGPID);

        dev.params.verticalMirrorMode = CameraCommands.getCurSettingValue(params.verticalMirrorGPID);

        // setting 521 holds the firmware version
        String ver = CameraCommands.getCurSettingText(521);
        // The version is replaced only when it is non-empty and differs ignoring case, and only
        // then is the device persisted through the camera service's devDao; an unchanged version
        // causes no save.
        if(!StringUtils.isEmpty(ver) && !ver.equalsIgnoreCase(dev.version)){
            dev.version = ver;
            DalterexSDK.getModule(CameraService.class).devDao.save(dev);
        }

        // setting 768 holds the SSID
        String ssid = CameraCommands.getCurSettingText(768);
        // An empty SSID keeps the old one. A new SSID is set in memory, but this method does not
        // save the device for it.
        if(!StringUtils.isEmpty(ssid)){
            dev.ssid = ssid;
        }

        // The subclass hook runs after every field is refreshed, so it can override any value just
        // read.
        afterSync(dev);
        return new ApiResponse();
    }

    /**
     * Empty hook called at the end of syncParams; subclasses adjust the synced params here.
     */
    public void afterSync(Device dev){

    }

    /**
     * Empty hook that nothing in these classes calls; subclasses override it to act when a device
     * session ends.
     */
    public void onSessionEnd(Device dev){

    }

    /**
     * Turns the setting's value list into RecordResolutionInfo options, a parallel labels array
     * and the default option; valueList must be non-null. Each call replaces all three video
     * quality fields on params.
     */
    public void parseVideoQualityOptions(DeviceParamInfo params, ArrayList<GPXMLParse.GPXMLValue> valueList,int defIndex){
        List<DeviceParamInfo.RecordResolutionInfo> options = new ArrayList<>();
        List<String> labels = new ArrayList<String>();
        DeviceParamInfo.RecordResolutionInfo def = null;
        for(int i=0; i<valueList.size(); i++){
            GPXMLParse.GPXMLValue value = valueList.get(i);
            DeviceParamInfo.RecordResolutionInfo info = new DeviceParamInfo.RecordResolutionInfo();
            // index is the hex value ID as GoPlusUtils.parseHex reads it; syncParams later
            // compares the camera's current value against it.
            info.index = GoPlusUtils.parseHex(value.strXMLValueID);
            // Only the text before the first space is kept, so a name such as "1080P 30fps"
            // becomes "1080P"; a name with no space is kept whole.
            info.name = value.strXMLValueName.split(" ")[0];
            labels.add(info.name);
            // There is no break, so if several values share defIndex the last one wins. If none
            // match, including when defIndex is -1 because the setting had no default, def stays
            // null.
            if(info.index == defIndex){
                def = info;
            }
            options.add(info);
        }

        params.videoGraphicQC = def;
        params.videoGraphicQCOptions = options;
        params.videoGraphicQCLabels = labels.toArray(new String[labels.size()]);
    }

    /**
     * Walks the flat setting list once and, by hex-parsed setting ID, stores the default value,
     * option labels, option IDs and the ID itself into params. IDs the switch does not list are
     * ignored. The ID stored in each GPID field is what syncParams later queries.
     */
    public void parseSettings(ArrayList<GPXMLParse.GPXMLSetting> settingsList,Device dev, DeviceParamInfo params){
        List<String> labels=new ArrayList<String>();
        List<String> optionsStrings=new ArrayList<String>();
        // These are declared outside the loop, so they carry over between settings. A setting
        // whose type is not 0 does not rebuild them, and a case that reads them gets what the last
        // type-0 setting left.
        String[] labelsArr=null;
        String[] valuesArr=null;
        for (GPXMLParse.GPXMLSetting setting : settingsList) {
            int type = GoPlusUtils.parseHex(setting.strXMLSettingType);
            // Reset to -1 for every setting; it stays -1 unless the setting is type 0 and has a
            // non-empty default string.
            int defaultValue=-1;
            // Only type-0 settings rebuild the option arrays and read a default value.
            if(type==0){
                // The lists are cleared and reused; toArray copies them, so arrays already handed
                // to params are unaffected.
                optionsStrings.clear();
                labels.clear();
                ArrayList<GPXMLParse.GPXMLValue> aryListGPXMLValues = setting.aryListGPXMLValues;
                if(aryListGPXMLValues!=null && aryListGPXMLValues.size()>0){
                    for(GPXMLParse.GPXMLValue value:aryListGPXMLValues){
                        optionsStrings.add(value.strXMLValueName);
                        labels.add(value.strXMLValueID);
                    }
                    // labelsArr gets the display names and valuesArr the value IDs as hex strings,
                    // in the same order, so index i in one matches index i in the other.
                    labelsArr=optionsStrings.toArray(new String[optionsStrings.size()]);
                    valuesArr=labels.toArray(new String[labels.size()]);
                }else{
                    labelsArr=null;
                    valuesArr=null;
                }
                String strDefaultValue=setting.strXMLSettingDefaultValue;
                if(!StringUtils.isEmpty(strDefaultValue)){
                    // For example, a default string that parseHex reads as 2 makes defaultValue 2
                    // for the case below.
                    defaultValue=GoPlusUtils.parseHex(strDefaultValue);
                }
            }
            // Each case copies the default into the field that syncParams later overwrites with
            // the live value. It adds labels and options where the setting has a list, and records
            // settingId. For instance, ID 513 fills the autoScreenSaverDuration fields.
            int settingId = GoPlusUtils.parseHex(setting.strXMLSettingID);
            switch(settingId){
                case 0:
                    // Passes the raw value list, so a setting with ID 0 must have values.
                    // defaultValue selects the initial videoGraphicQC.
                    parseVideoQualityOptions(params, setting.aryListGPXMLValues, defaultValue);
                    params.videoGraphicQCGPID = settingId;
                    break;
                case 1:
                    params.movieExposure=defaultValue;
                    params.movieExposureLabels=labelsArr;
                    params.movieExposureOptions=valuesArr;
                    params.movieExposureGPID = settingId;
                    break;
                case 2:
                    params.motionCheck=defaultValue;
                    params.motionCheckGPID = settingId;
                    break;
                case 3:
                    params.recordFileDuration=defaultValue;
                    params.recordFileDurationLabels=labelsArr;
                    params.recordFileDurationOptions=valuesArr;
                    params.recordFileDurationGPID = settingId;
                    break;
                case 4:
                    params.wdrSwitch=defaultValue;
                    params.wdrSwitchGPID = settingId;
                    break;
                case 5:
                    params.voiceMicrophone=defaultValue;
                    params.voiceMicrophoneGPID = settingId;
                    break;
                case 6:
                    params.videoOsd=defaultValue;
                    params.videoOsdGPID = settingId;
                    break;
                case 512:
                    params.antiFlicker=defaultValue;
                    params.antiFlickerLabels=labelsArr;
                    params.antiFlickerOptions=valuesArr;
                    params.antiFlickerGPID = settingId;
                    break;
                case 513:
                    params.autoScreenSaverDuration=defaultValue;
                    params.autoScreenSaverDurationLabels=labelsArr;
                    params.autoScreenSaverDurationOptions=valuesArr;
                    params.autoScreenSaverDurationGPID = settingId;
                    break;
                case 514:
                    params.autoPowerOffDuration=defaultValue;
                    params.autoPowerOffDurationLabels=labelsArr;
                    params.autoPowerOffDurationOptions=valuesArr;
                    params.autoPowerOffDurationGPID = settingId;
                    break;
                case 516:
                    params.toneSwitch=defaultValue;
                    params.toneSwitchGPID = settingId;
                    break;
                case 517:
                    // dateFormat gets its default and options here, but syncParams does not
                    // re-read it.
                    params.dateFormat=defaultValue;
                    params.dateFormatLabels=labelsArr;
                    params.dateFormatOptions=valuesArr;
                    params.dateFormatGPID = settingId;
                    break;
                case 9:
                    params.timelapseRecDuration=defaultValue;
                    params.timelapseRecDurationLabels=labelsArr;
                    params.timelapseRecDurationOption=valuesArr;
                    params.timelapseRecDurationGPID = settingId;
                    break;
                case 10:
                    params.timelapseRecFrameRate=defaultValue;
                    params.timelapseRecFrameRateLabels=labelsArr;
                    params.timelapseRecFrameRateOptions=valuesArr;
                    params.timelapseRecFrameRateGPID = settingId;
                    break;
                case 256:
                    params.captureResolution=defaultValue;
                    params.captureResolutionLabels=labelsArr;
                    params.captureResolutionOptions=valuesArr;
                    params.captureResolutionGPID = settingId;
                    break;
                case 257:
                    params.captureExposure=defaultValue;
                    params.captureExposureLabels=labelsArr;
                    params.captureExposureOptions=valuesArr;
                    params.captureExposureGPID = settingId;
                    break;
                case 258:
                    params.captureQuality=defaultValue;
                    params.captureQualityLabels=labelsArr;
                    params.captureQualityOptions=valuesArr;
                    params.captureQualityGPID = settingId;
                    break;
                case 259:
                    params.captureSequenceSwitch=defaultValue;
                    params.captureSequenceSwitchGPID = settingId;
                    break;
                case 260:
                    params.captureSharpness=defaultValue;
                    params.captureSharpnessLabels=labelsArr;
                    params.captureSharpnessOptions=valuesArr;
                    params.captureSharpnessGPID = settingId;
                    break;
                case 261:
                    params.captureISO=defaultValue;
                    params.captureISOLabels=labelsArr;
                    params.captureISOOptions=valuesArr;
                    params.captureISOGPID = settingId;
                    break;
                case 262:
                    params.captureAntiShakingSwitch=defaultValue;
                    params.captureAntiShakingSwitchGPID = settingId;
                    break;
                case 263:
                    params.captureOSDItem=defaultValue;
                    params.captureOSDItemLabels=labelsArr;
                    params.captureOSDItemOptions=valuesArr;
                    params.captureOSDItemGPID = settingId;
                    break;
                case 264:
                    params.captureWhiteBalance=defaultValue;
                    params.captureWhiteBalanceLabels=labelsArr;
                    params.captureWhiteBalanceOptions=valuesArr;
                    params.captureWhiteBalanceGPID = settingId;
                    break;
                case 4609:
                    params.voltageIndex=defaultValue;
                    params.voltageLabels=labelsArr;
                    params.voltageOptions=valuesArr;
                    params.voltageGPID = settingId;
                    break;
                case 4610:
                    params.voiceSpeakerSwitch=defaultValue;
                    params.voiceSpeakerGPID = settingId;
                    break;
                case 4614:
                    params.verticalMirrorMode=defaultValue;
                    params.verticalMirrorGPID = settingId;
                    break;
                case 521:
                    // Version and SSID are taken as text: the version from the setting's current
                    // field, the SSID from its default field. syncParams later refreshes both from
                    // the camera.
                    dev.version=setting.strXMLSettingCurrent;
                    break;
                case 768:
                    dev.ssid = setting.strXMLSettingDefaultValue;
                    break;
                default:
                    break;
            }
        }
    }
}
