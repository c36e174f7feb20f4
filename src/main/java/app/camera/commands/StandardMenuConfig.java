/*
 * Command table built on the MenuManager base. It overwrites a set of superclass entries and then
 * runs its own onSettingsLoaded at the end of registration. That last call blanks five command
 * strings, including the sensor-level and wide-dynamic entries put just before it. Those two keep
 * their keys, menu keys and arrays but end with an empty command.
 */
package app.camera.commands;

import app.menu.CommandEntry;
import app.menu.MenuManager;

import static com.dalterex.app.core.custom.api.AbsApi.*;

public class StandardMenuConfig extends MenuManager {




    @Override
    public void onSettingsLoaded(){
        // Config_Video_Exposure, Config_Voice_StartUp and Config_Video_DisplayMode are not put in
        // this class. Their entries must come from the superclass registration, or get yields null
        // and the assignment throws.
        super.onSettingsLoaded();

        commands.get(Config_Video_Exposure.name()).command = "";
        commands.get(Config_Video_WideDynamic.name()).command = "";
        commands.get(Config_Snapshot_SensorLevel.name()).command = "";
        commands.get(Config_Voice_StartUp.name()).command = "";
        commands.get(Config_Video_DisplayMode.name()).command = "";
    }

    @Override
    public void registerDefaultApis() {
        super.registerDefaultApis();

        commands.put(Basic_Msg_MailBox.name(), new CommandEntry("get&property=Camera.Preview.MJPEG.status.record"));
        commands.put(DEV_SDCARD_STATUS_QUERY.name(), new CommandEntry("get&property=Camera.Menu.SD0", "Camera.Menu.SD0"));


        commands.put(Config_Video_RecordResolution.name(), new CommandEntry("set&property=Videores&value=", "Camera.Menu.VideoRes", new String[]{"720P30"}));
        commands.put(Config_Video_FileDuration.name(), new CommandEntry("set&property=LoopingVideo&value=", "Camera.Menu.LoopingVideo", new String[]{"1MIN", "3MIN"}));
        commands.put(Config_Voice_Microphone.name(), new CommandEntry("set&property=Camera.Menu.VideoSoundRecord&value=", "Camera.Menu.VideoSoundRecord"));
        // Both positions hold record, so whichever of the two positions is chosen, the send value
        // is the same.
        commands.put(Media_Video_SetRecordStatus.name(), new CommandEntry("set&property=Video&value=", null, new String[]{"record", "record"}));

        commands.put(Album_Event_FileList.name(), new CommandEntry("dir&property=Event&format=all&count=500&from="));
        commands.put(Album_Event_Rear_FileList.name(), new CommandEntry("reardir&property=Event&format=all&count=500&from="));
        commands.put(Album_Photo_FileList.name(), new CommandEntry("dir&property=Photo&format=all&count=500&from="));
        commands.put(Album_Photo_Rear_FileList.name(), new CommandEntry("reardir&property=Photo&format=all&count=500&from="));

        commands.put(Config_Snapshot_SensorLevel.name(), new CommandEntry("set&property=GSensor&value=", "Camera.Menu.GSensor", new String[]{"OFF", "LEVEL4", "LEVEL2", "LEVEL0"}, new String[]{"OFF", "Low", "Middle", "High"}));

        commands.put(Config_Video_WideDynamic.name(), new CommandEntry("set&property=HDR&value=", "Camera.Menu.HDR"));

        onSettingsLoaded();
    }
}
