package app.config;

import app.detect.BaseMenu;

/**
 * Command table of the Allwinner family; its commands are the api's own, so the table stays
 * empty.
 */
public class DeviceConfig extends BaseMenu {
}
