package app.menu;

/**
 * One device command of a command table, kept under the AbsApi name it serves: the command text
 * sent to the camera, the property its current value is read back under, and for list settings the
 * values sent to the device with the labels shown for them (paired by index).
 */
public class CommandEntry {

    /** Command text sent to the device; an empty text marks a command the device lacks. */
    public String command;

    /** Name the device reports the current value under (e.g. "Camera.Menu.VideoRes"). */
    public String property;

    /** Values the device accepts, in the order the settings screen offers them. */
    public String[] options;

    /** Labels shown for options, paired by index; null when the options are shown as they are. */
    public String[] labels;

    /** Menu id the entry was read from (a device menu file), without its prefix. */
    public String id;

    public String title;

    public String description;

    public CommandEntry(String command) {
        this(command, null, null, null);
    }

    public CommandEntry(String command, String property) {
        this(command, property, null, null);
    }

    public CommandEntry(String command, String property, String[] options) {
        this(command, property, options, null);
    }

    public CommandEntry(String command, String property, String[] options, String[] labels) {
        this.command = command;
        this.property = property;
        this.options = options;
        this.labels = labels;
    }
}
