/*
 * Replaces the default command list with one chosen by device family, for the app modes that use
 * per-model filtering. buildSupportedList tests the device type and then the family checks in a
 * fixed order and takes the first branch that matches, so a device that fits several checks gets
 * the earliest list. Each branch appends its ids in order, a few of them guarded by a further
 * check. The base list and onBuildExtra are never used on this path, while removeExcluded from the
 * base class still applies afterwards.
 */
package app.camera.filter;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import app.detect.SocModels;

public class ModelCommandFilter extends CameraCommandFilter {
    public ModelCommandFilter(Device device) {
        super(device);
    }

    @Override
    public void buildSupportedList(Device device) {
        // 9004 opens the list whatever branch follows.
        supportedIds.add(9004);

        // devType 10 is tested before any family check, so such a device gets this list even if a
        // family check below would also match.
        if (device.devType == 10) {
            supportedIds.add(238);
            supportedIds.add(44);
            supportedIds.add(244);
            supportedIds.add(47);
            supportedIds.add(4);
            supportedIds.add(209);
            supportedIds.add(205);
            supportedIds.add(202);
            supportedIds.add(429);
            supportedIds.add(431);
            supportedIds.add(101);
            supportedIds.add(239);
            supportedIds.add(224);
            supportedIds.add(18);
            supportedIds.add(10);
            supportedIds.add(201);
            supportedIds.add(240);
            supportedIds.add(243);
            supportedIds.add(241);
            supportedIds.add(310);
            supportedIds.add(217);
            supportedIds.add(19);
            supportedIds.add(221);
            supportedIds.add(208);
            supportedIds.add(15);
            supportedIds.add(230);
            // As in every branch, the list closes with 8001, 102 and 8002 in that order.
            supportedIds.add(8001);
            supportedIds.add(102);
            supportedIds.add(8002);

        } else if (SocModels.isLiteModel(device)) {
            // Lite models start with 44 rather than 238, include 46 and 430, and have no 209.
            supportedIds.add(44);
            supportedIds.add(244);
            supportedIds.add(46);
            supportedIds.add(4);
            supportedIds.add(205);
            supportedIds.add(103);
            supportedIds.add(429);
            supportedIds.add(101);
            supportedIds.add(239);
            supportedIds.add(201);
            supportedIds.add(430);
            supportedIds.add(310);
            supportedIds.add(240);
            supportedIds.add(241);
            supportedIds.add(8001);
            supportedIds.add(102);
            supportedIds.add(8002);
        } else if (SocModels.isCompactModel(device)) {
            // Compact models carry 45 and have none of 209, 201 or 221.
            supportedIds.add(238);
            supportedIds.add(44);
            supportedIds.add(244);
            supportedIds.add(4);
            supportedIds.add(205);
            supportedIds.add(45);
            supportedIds.add(103);
            supportedIds.add(429);
            supportedIds.add(101);
            supportedIds.add(239);
            supportedIds.add(224);
            supportedIds.add(18);
            supportedIds.add(208);
            supportedIds.add(8001);
            supportedIds.add(102);
            supportedIds.add(8002);
        } else if (SocModels.isStandardModel(device)) {
            // Standard models carry 34 along with 216 and 245, but have neither 429 nor 239.
            supportedIds.add(238);
            supportedIds.add(44);
            supportedIds.add(244);
            supportedIds.add(4);
            supportedIds.add(209);
            supportedIds.add(205);
            supportedIds.add(202);
            supportedIds.add(101);
            supportedIds.add(224);
            supportedIds.add(18);
            supportedIds.add(201);
            supportedIds.add(216);
            supportedIds.add(245);
            supportedIds.add(221);
            supportedIds.add(208);
            supportedIds.add(34);
            supportedIds.add(8001);
            supportedIds.add(102);
            supportedIds.add(8002);
        } else if (SocModels.isSpecialSeries(device)) {
            // For the special series, when the nested check is false, 241 is followed directly by
            // 216, 245 and 19.
            supportedIds.add(238);
            supportedIds.add(44);
            supportedIds.add(244);
            supportedIds.add(47);
            supportedIds.add(4);
            supportedIds.add(209);
            supportedIds.add(205);
            supportedIds.add(202);
            supportedIds.add(101);
            supportedIds.add(18);
            supportedIds.add(201);
            supportedIds.add(208);
            supportedIds.add(34);
            supportedIds.add(240);
            supportedIds.add(241);

            // I860 models insert 224, 430 and 221 between 241 and 216.
            if (SocModels.isI860Series(device)) {
                supportedIds.add(224);
                supportedIds.add(430);
                supportedIds.add(221);
            }
            supportedIds.add(216);
            supportedIds.add(245);
            supportedIds.add(19);
            supportedIds.add(8001);
            supportedIds.add(102);
            supportedIds.add(8002);
        } else if (SocModels.isBasicRecorder(device) || SocModels.isSimpleRecorder(device)) {
            // Basic and simple recorders share one list, and 34 is the only id that tells them
            // apart. A simple recorder gets 4, 209, 205, 202, 101, 201, 208 and 221, then the
            // closing three.
            supportedIds.add(4);
            supportedIds.add(209);
            supportedIds.add(205);
            supportedIds.add(202);
            supportedIds.add(101);
            supportedIds.add(201);
            supportedIds.add(208);
            supportedIds.add(221);
            if (SocModels.isBasicRecorder(device)) {
                supportedIds.add(34);
            }
            supportedIds.add(8001);
            supportedIds.add(102);
            supportedIds.add(8002);
        } else if (SocModels.isSensorModel(device)) {
            // Sensor models add 202 late, after 216 and 245, whereas the other branches that carry
            // 202 add it before 101.
            supportedIds.add(44);
            supportedIds.add(244);
            supportedIds.add(47);
            supportedIds.add(4);
            supportedIds.add(209);
            supportedIds.add(205);
            supportedIds.add(101);
            supportedIds.add(201);
            supportedIds.add(216);
            supportedIds.add(245);
            supportedIds.add(202);
            supportedIds.add(34);
            supportedIds.add(221);
            supportedIds.add(8001);
            supportedIds.add(102);
            supportedIds.add(8002);
        } else if (SocModels.isMultiSensorModel(device)) {
            // Multi-sensor models get the standard list plus 47 and 430, minus 34.
            supportedIds.add(238);
            supportedIds.add(44);
            supportedIds.add(244);
            supportedIds.add(47);
            supportedIds.add(4);
            supportedIds.add(209);
            supportedIds.add(205);
            supportedIds.add(202);
            supportedIds.add(101);
            supportedIds.add(224);
            supportedIds.add(18);
            supportedIds.add(430);
            supportedIds.add(201);
            supportedIds.add(216);
            supportedIds.add(245);
            supportedIds.add(221);
            supportedIds.add(208);
            supportedIds.add(8001);
            supportedIds.add(102);
            supportedIds.add(8002);
        } else if (SocModels.isM600Series(device) || SocModels.isMProSeries(device)) {
            // This list matches the fallback list at the end, except that here 103 is always
            // present. The fallback adds it only when the device reports small-stream support.
            supportedIds.add(238);
            supportedIds.add(44);
            supportedIds.add(244);
            supportedIds.add(47);
            supportedIds.add(4);
            supportedIds.add(209);
            supportedIds.add(205);
            supportedIds.add(103);
            supportedIds.add(202);
            supportedIds.add(429);
            supportedIds.add(431);
            supportedIds.add(101);
            supportedIds.add(239);
            supportedIds.add(224);
            supportedIds.add(18);
            supportedIds.add(430);
            supportedIds.add(201);
            supportedIds.add(240);
            supportedIds.add(243);
            supportedIds.add(241);
            supportedIds.add(310);
            supportedIds.add(216);
            supportedIds.add(245);
            supportedIds.add(221);
            supportedIds.add(242);
            supportedIds.add(208);
            supportedIds.add(8001);
            supportedIds.add(102);
            supportedIds.add(8002);
        } else if (DalterexSDK.appMode == AppMode.mufuvideo || DalterexSDK.appMode == AppMode.gomoto) {
            // Reached only when no family check matched and the app mode is one of the two named
            // here. The third mode the factory routes to this class falls through to the last
            // branch.
            supportedIds.add(238);
            supportedIds.add(44);
            supportedIds.add(244);
            supportedIds.add(46);
            supportedIds.add(4);
            supportedIds.add(209);
            supportedIds.add(205);
            supportedIds.add(103);
            supportedIds.add(429);
            supportedIds.add(101);
            supportedIds.add(239);
            supportedIds.add(224);
            supportedIds.add(18);
            supportedIds.add(430);
            supportedIds.add(201);

            if (device.isDoubleCam()) {
                // 210 is added only for dual-camera devices, between 201 and 240.
                supportedIds.add(210);
            }
            supportedIds.add(240);
            supportedIds.add(241);
            supportedIds.add(8001);
            supportedIds.add(102);
            supportedIds.add(8002);
        } else {
            supportedIds.add(238);
            supportedIds.add(44);
            supportedIds.add(244);
            supportedIds.add(47);
            supportedIds.add(4);
            supportedIds.add(209);
            supportedIds.add(205);
            // Here 103 depends on the device's small-stream capability flag.
            if (device.capacity.isSuportSmallStream) {
                supportedIds.add(103);
            }
            supportedIds.add(202);
            supportedIds.add(429);
            supportedIds.add(431);
            supportedIds.add(101);
            supportedIds.add(239);
            supportedIds.add(224);
            supportedIds.add(18);
            supportedIds.add(430);
            supportedIds.add(201);
            supportedIds.add(240);
            supportedIds.add(243);
            supportedIds.add(241);
            supportedIds.add(310);
            supportedIds.add(216);
            supportedIds.add(245);
            supportedIds.add(221);
            supportedIds.add(242);
            supportedIds.add(208);
            supportedIds.add(8001);
            supportedIds.add(102);
            supportedIds.add(8002);
        }
    }
}
