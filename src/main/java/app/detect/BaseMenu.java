package app.detect;

import com.dalterex.app.core.modules.camera.model.Device;

import java.util.HashMap;
import java.util.Map;

import app.menu.CommandEntry;

/**
 * A device's command table (Device.cmdMap): AbsApi names, keyed by name(), mapped to the command
 * the device family sends for them. Each family fills the table through its own hooks
 * (registerDefaultApis, registerCommands or fillCommands) and reads it back by the getters below,
 * which all hand out the same map.
 */
public class BaseMenu {

    protected static final String TAG = "BaseMenu";

    protected Map<String, CommandEntry> commands = new HashMap<>();

    /**
     * Settings of the shared setting table that this device answered, keyed by setting key.
     */
    protected Map<String, SettingItem> settings = new HashMap<>();

    /**
     * Setting whose change was sent and not yet confirmed by the device.
     */
    protected SettingItem pendingChange;

    /**
     * Builds the table for the device.
     */
    public void load(Device device) {
        register(device);
    }

    /**
     * Starts an empty map and runs the family's fill hook (each family overrides one of them).
     */
    public void register(Device device) {
        commands = new HashMap<>();
        registerDefaultApis();
        registerCommands();
        fillCommands();
    }

    public void registerDefaultApis() {
    }

    public void registerCommands() {
    }

    public void fillCommands() {
    }

    /**
     * Called once the built-in commands are in; subclasses adjust entries here.
     */
    public void onSettingsLoaded() {
    }

    public void onCommandsRegistered() {
    }

    public Map<String, CommandEntry> getCommands() {
        return commands;
    }

    public Map<String, CommandEntry> getCommandMap() {
        return commands;
    }

    public Map<String, CommandEntry> getMap() {
        return commands;
    }

    public Map<String, CommandEntry> getEntries() {
        return commands;
    }

    /**
     * The device answered the item: it is one of the device's settings and is shown.
     */
    public void addSetting(SettingItem item) {
        item.visible = true;
        settings.put(item.key, item);
    }

    public void beginChange(SettingItem item) {
        pendingChange = item;
    }

    /**
     * The device took the new value: the setting counts as this device's and is no longer
     * pending.
     */
    public void commitChange(SettingItem item) {
        if (pendingChange == item) {
            pendingChange = null;
        }
        settings.put(item.key, item);
    }
}
