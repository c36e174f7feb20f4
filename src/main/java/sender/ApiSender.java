package sender;

import app.detect.BaseMenu;

/**
 * Command table of the HiSilicon family. An api without an entry here is sent with its own
 * cgiPath.
 */
public class ApiSender extends BaseMenu {
}
