/*
 * Builds the list of command ids a camera supports, starting from a fixed default list whose
 * contents and order shift with the global app mode. Ids can then be stripped from it. The
 * constructor fills supportedIds through buildSupportedList, which subclasses may override, and
 * onBuildExtra lets a subclass add ids partway through the default list. removeExcluded is a
 * separate step: it removes each id placed in excludedIds and then, in one app mode, one more id
 * for certain devices, so it has to run after excludedIds is filled.
 */
package app.camera.filter;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.ArrayList;
import java.util.List;

public class CameraCommandFilter {
    /**
     * Ids are kept in insertion order, and nothing here checks for duplicates.
     */
    public List<Integer> supportedIds = new ArrayList<>();
    /**
     * Ids for removeExcluded to strip. Nothing in this class fills the list itself.
     */
    public List<Integer> excludedIds = new ArrayList<>();

    /**
     * The constructor calls the overridable buildSupportedList, so a subclass override runs before
     * the subclass's own constructor body.
     */
    public CameraCommandFilter(Device device) {
        buildSupportedList(device);
    }

    public void buildSupportedList(Device device) {
        supportedIds.add(9000);
        supportedIds.add(43);
        supportedIds.add(44);
        supportedIds.add(4);
        supportedIds.add(215);
        supportedIds.add(209);
        supportedIds.add(33);
        supportedIds.add(220);
        supportedIds.add(204);
        supportedIds.add(201);
        supportedIds.add(205);
        supportedIds.add(208);
        supportedIds.add(210);
        supportedIds.add(14);
        supportedIds.add(5);
        supportedIds.add(20);
        supportedIds.add(7);
        supportedIds.add(36);
        supportedIds.add(10);
        supportedIds.add(222);
        supportedIds.add(18);
        supportedIds.add(13);
        supportedIds.add(11);
        supportedIds.add(40);
        supportedIds.add(12);
        supportedIds.add(31);
        supportedIds.add(23);
        supportedIds.add(27);
        supportedIds.add(28);
        supportedIds.add(29);
        supportedIds.add(30);
        supportedIds.add(218);
        supportedIds.add(9001);
        supportedIds.add(232);
        supportedIds.add(38);
        supportedIds.add(39);
        supportedIds.add(233);
        supportedIds.add(234);
        supportedIds.add(235);
        supportedIds.add(236);
        supportedIds.add(9002);
        supportedIds.add(219);

        // Id 6 is added exactly once: here when batteryType is non-zero, or near the end when it
        // is zero.
        if (DalterexSDK.appMode.batteryType != 0) {
            supportedIds.add(6);
        }
        supportedIds.add(214);
        supportedIds.add(17);
        supportedIds.add(16);
        supportedIds.add(25);
        supportedIds.add(26);
        supportedIds.add(35);
        supportedIds.add(37);
        supportedIds.add(228);
        supportedIds.add(202);
        supportedIds.add(223);
        supportedIds.add(231);
        supportedIds.add(41);
        supportedIds.add(216);
        supportedIds.add(217);
        supportedIds.add(15);
        supportedIds.add(21);
        supportedIds.add(22);
        supportedIds.add(224);
        // Likewise, 225 is added once: here in this one mode, and near the end in every other
        // mode.
        if (DalterexSDK.appMode == AppMode.papago) {
            supportedIds.add(225);
        }
        supportedIds.add(42);
        supportedIds.add(34);
        supportedIds.add(238);
        supportedIds.add(32);
        supportedIds.add(226);
        supportedIds.add(230);
        // Ids added by onBuildExtra land between 230 and 9003.
        onBuildExtra();
        supportedIds.add(9003);
        // Only the order of 19 and 221 differs between the two branches.
        if (DalterexSDK.appMode == AppMode.peztio) {
            supportedIds.add(19);
            supportedIds.add(221);
        } else {
            supportedIds.add(221);
            supportedIds.add(19);
        }
        supportedIds.add(203);
        supportedIds.add(9);
        supportedIds.add(207);
        supportedIds.add(211);
        if (DalterexSDK.appMode.batteryType == 0) {
            supportedIds.add(6);
        }
        supportedIds.add(237);
        supportedIds.add(229);
        supportedIds.add(9004);
        supportedIds.add(8000);
        supportedIds.add(8001);
        supportedIds.add(301);
        supportedIds.add(213);
        if (DalterexSDK.appMode != AppMode.papago) {
            supportedIds.add(225);
        }
        supportedIds.add(8002);
        supportedIds.add(101);
        supportedIds.add(102);
    }

    public void removeExcluded(Device device) {
        // excludedId is an Integer, so remove(Object) is used and takes out the first matching
        // value rather than an index. Each entry removes at most one occurrence.
        for (Integer excludedId : excludedIds) {
            supportedIds.remove(excludedId);
        }
        String model = device.getModel();
        if (DalterexSDK.appMode == AppMode.peztio) {
            // Calling equalsIgnoreCase on the literal means a null model does not match. The match
            // ignores case, so "a1" also qualifies.
            if (device.devType == 4 || "A1".equalsIgnoreCase(model)) {
                // Integer.valueOf is needed for the same reason: remove(9003) with an int would be
                // taken as an index.
                supportedIds.remove(Integer.valueOf(9003));
            }
        }
    }

    // Hook for subclasses to insert extra ids into the default list.
    public void onBuildExtra() {

    }
}
