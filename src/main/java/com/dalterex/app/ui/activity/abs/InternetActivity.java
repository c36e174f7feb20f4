/*
 * Switches the network while the screen is shown: on resume, if NetworkMgr reports a device
 * network binding, it calls switchToPriorityNetwork(false) and records that; on stop it calls
 * switchToPriorityNetwork(true) and clears the record.
 */
package com.dalterex.app.ui.activity.abs;

import android.os.Bundle;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.NetworkMgr;
import com.dalterex.app.core.modules.base.service.PhoneService;

public class InternetActivity extends AbsActionbarActivity {

    public NetworkMgr networkMgr;
    /**
     * Ensures onStop only reverts a switch that onResume made, and only once.
     */
    public boolean priorityNetworkActive = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the PhoneService module's netMgr at create time.
        this.networkMgr = DalterexSDK.getModule(PhoneService.class).netMgr;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (networkMgr.isBindDevNetwork()) {
            networkMgr.switchToPriorityNetwork(false);
            priorityNetworkActive = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.networkMgr != null && priorityNetworkActive) {
            networkMgr.switchToPriorityNetwork(true);
            priorityNetworkActive = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
