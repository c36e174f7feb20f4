package app.detect;

/**
 * A setting the device's menu offers without a dedicated api: the property key it is read and
 * set under, its values (options, paired by index with labels) and the value the device last
 * reported. type 1 is an ON/OFF switch, 0 a list of values, 4 a slider over the options, 5 a value
 * typed in. The settings screen shows the items of DalterexSDK.settingTable the device answered.
 */
public class SettingItem {

    public String key;
    public int groupId;
    public int type;
    public String title;
    public String description;
    public String[] options;
    public String[] labels;

    /** Value the device reported, as sent by it. */
    public String currentValue;

    /** Index of the reported value in options; for a switch 1 is ON and 0 OFF; -1 unknown. */
    public int currentIndex = -1;

    /** Last value typed in for an input item and accepted by the device. */
    public String inputValue;

    /** String resources of the name and hint shown for the item; -1 shows title/description. */
    public int nameRes = -1;
    public int hintRes = -1;

    /** Ends of a slider item (type 4): icons when set, else texts. */
    public int seekBarLeftIcon;
    public int seekBarRightIcon;
    public String seekBarLeftText;
    public String seekBarRightText;

    /** Set once the connected device has answered the item. */
    public boolean visible;

    public SettingItem(String key, int groupId, int type, String title, String description, String[] options, String[] labels) {
        this.key = key;
        this.groupId = groupId;
        this.type = type;
        this.title = title;
        this.description = description;
        this.options = options;
        this.labels = labels;
    }

    public int getType() {
        return type;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * The option sent for a switch position: 1 gives the "ON" option, anything else the "OFF"
     * one, spelled as the device lists it.
     */
    public String formatValue(int index) {
        String wanted = index == 1 ? "ON" : "OFF";
        if (options != null) {
            for (String option : options) {
                if (option != null && option.equalsIgnoreCase(wanted)) {
                    return option;
                }
            }
        }
        return wanted;
    }
}
