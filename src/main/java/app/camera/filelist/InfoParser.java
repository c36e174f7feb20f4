package app.camera.filelist;

/**
 * Parser of the NVT event handler's device info replies; the handler holds one from its start.
 */
public class InfoParser {
}
