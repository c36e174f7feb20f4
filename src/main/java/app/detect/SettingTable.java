package app.detect;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import app.menu.CommandEntry;

/**
 * The settings offered for the connected device beyond its dedicated apis, keyed by control id.
 * menuItems collects what the device's menu file lists while it is parsed; items is what the
 * settings screen shows.
 */
public class SettingTable {

    public Map<Integer, SettingItem> items = new LinkedHashMap<>();

    public Map<Integer, SettingItem> menuItems = new LinkedHashMap<>();

    public Map<Integer, SettingItem> getItems() {
        return items;
    }

    public Map<Integer, SettingItem> getItemMap() {
        return items;
    }

    public void resetItems() {
        items.clear();
    }

    public void clear() {
        items.clear();
        menuItems.clear();
    }

    /**
     * Drops the items whose property the menu already serves through a dedicated command, so a
     * setting is not offered twice.
     */
    public void applyMenu(BaseMenu menu) {
        Map<String, CommandEntry> commands = menu.getCommands();
        if (commands == null) {
            return;
        }
        for (Iterator<Map.Entry<Integer, SettingItem>> it = items.entrySet().iterator(); it.hasNext(); ) {
            SettingItem item = it.next().getValue();
            for (CommandEntry entry : commands.values()) {
                if (entry != null && item.key != null && item.key.equals(entry.property)) {
                    it.remove();
                    break;
                }
            }
        }
    }
}
