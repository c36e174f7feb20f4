/*
 * Builds one scrolling column of rows from device.edogRadarParam. Option rows show the current
 * label and open a bottom selector, while switch rows toggle on a tap. Each change goes to the
 * camera through cmdSender on an AsyncJob. An option row is then relabelled from edogRadarParam,
 * whatever the result. A switch row is reset from edogRadarParam only when the send fails. init
 * must supply device and cmdSender before initViews runs, and initViews fills the itemContainer
 * that createView made.
 */
package com.dalterex.app.ui.activity.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.EdogRadarParam;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.CameraSettingActivity;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;
import com.dalterex.app.ui.widget.config.ConfigTableView;
import com.dalterex.app.ui.widget.dialogs.BottomSelectDialog;

import app.ui.dialog.WaitingDialog;
import async.AsyncJob;
import capability.CameraCapability;

/**
 * Sub-page of the camera settings for the e-dog / radar detector: the option rows (radar mode,
 * mute and off speeds, area, overspeed offset; ids 301 and 306-309) and the switch rows (ids
 * 401-428) of {@link Device#edogRadarParam}, each sent through the api sender's
 * setNormalItemAction / setNormalSwitchAction, which keep the old value when the camera refuses.
 */
public class SettingEdogRadarFragment extends AbsFragment {

    /**
     * Parallel to SWITCH_NAMES: 27 entries each, with 411 absent. A new switch needs an id here, a
     * name at the same index, and a case in getSwitchValue.
     */
    public static final int[] SWITCH_IDS = {401, 402, 403, 404, 405, 406, 407, 408, 409, 410, 412, 413,
            414, 415, 416, 417, 418, 419, 420, 421, 422, 423, 424, 425, 426, 427, 428};
    public static final String[] SWITCH_NAMES = {"Auto mute", "Human voice", "Extra mute", "Demo mode",
            "Speed camera", "GPS", "X band", "K band", "Laser", "Kris", "Binar", "Cordon", "Krechet", "Robot",
            "Radis", "Vizir", "Arena", "Skat", "Oskon", "Cyclope", "Vocord", "CW", "Sokol", "Poliscan", "LISD",
            "Amata", "Strelka"};
    /**
     * Parallel to OPTION_NAMES, five entries each; every id needs a case in both getLabels and
     * getOptionValue, or its row is hidden.
     */
    public static final int[] OPTION_IDS = {301, 306, 307, 308, 309};
    public static final String[] OPTION_NAMES = {"Radar mode", "Radar mute speed", "Radar off speed", "Area",
            "Overspeed offset"};

    public CameraSettingActivity settingActivity;
    public CameraService cameraService;
    public Device device;
    public CameraCapability capability;
    public AbsDevApiSender cmdSender;
    public LinearLayout itemContainer;

    /**
     * Returns this so creation and init can be chained.
     */
    public SettingEdogRadarFragment init(CameraSettingActivity settingActivity, CameraService cameraService,
                                         Device device, CameraCapability capability, AbsDevApiSender cmdSender) {
        super.attachActivity(settingActivity);
        this.settingActivity = settingActivity;
        this.cameraService = cameraService;
        this.device = device;
        this.capability = capability;
        this.cmdSender = cmdSender;
        return this;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        ScrollView scrollView = new ScrollView(getContext());
        itemContainer = new LinearLayout(getContext());
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        // WRAP_CONTENT height lets the column grow past the screen and scroll.
        scrollView.addView(itemContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return scrollView;
    }

    @Override
    public void initViews() {
        for (int i = 0; i < OPTION_IDS.length; i++) {
            final int id = OPTION_IDS[i];
            if (getLabels(id) == null) {
                // the camera reports no choices for this row
                continue;
            }
            final ConfigTableView view = new ConfigTableView(getContext());
            view.setType(ConfigTableView.TYPE_TEXT);
            view.setName(OPTION_NAMES[i]);
            // The label is looked up by the stored value, e.g. value 2 with labels {a, b, c} shows
            // c.
            view.setText(getLabel(id));
            // id and view are per-iteration finals, so each listener acts on its own row.
            view.setOnClickListener(v -> showOptions(id, view));
            itemContainer.addView(view);
        }
        for (int i = 0; i < SWITCH_IDS.length; i++) {
            final int id = SWITCH_IDS[i];
            final ConfigTableView view = new ConfigTableView(getContext());
            view.setType(ConfigTableView.TYPE_SWITCH);
            view.setName(SWITCH_NAMES[i]);
            // Only a stored value of exactly 1 shows as on; any other value shows as off.
            view.setChecked(getSwitchValue(id) == 1);
            // sendSwitch sends whatever isChecked reports when the click arrives.
            view.setOnClickListener(v -> sendSwitch(id, view));
            itemContainer.addView(view);
        }
    }

    public final void showOptions(int id, ConfigTableView view) {
        // The selector opens on the current value, and the chosen position is sent as the new
        // value; an option value is the index of its label.
        new BottomSelectDialog(settingActivity, (dialog, items, selectedIndex) -> {
            dialog.dismiss();
            sendOption(id, selectedIndex, view);
        }, getOptionValue(id), getLabels(id)).showForActivity();
    }

    public final void sendOption(int id, int value, ConfigTableView view) {
        // The waiting dialog stays up until onPostExecute dismisses it, whatever the result.
        WaitingDialog.showWaiting(settingActivity, getResourceString(R.string.comm_loading_simple), true).show();
        new AsyncJob<Object, Integer>() {
            @Override
            public Integer doInBackground(Object o) {
                // A code of 0 counts as success; any other code shows the save-failed toast.
                return cmdSender.setNormalItemAction(id, device, value).code;
            }

            @Override
            public void onPostExecute(Integer code) {
                WaitingDialog.dismissWaiting();
                if (code != 0) {
                    showShortToast(R.string.comm_msg_save_failed);
                }
                // The label is read back from edogRadarParam rather than taken from selectedIndex,
                // so the row shows what the parameter holds after the send.
                view.setText(getLabel(id));
            }
        }.execute();
    }

    public final void sendSwitch(int id, ConfigTableView view) {
        // Read before the job starts, so the value sent is the state at the moment of the tap.
        final boolean checked = view.isChecked();
        new AsyncJob<Object, Integer>() {
            @Override
            public Integer doInBackground(Object o) {
                return cmdSender.setNormalSwitchAction(id, device, checked).code;
            }

            @Override
            public void onPostExecute(Integer code) {
                // On success nothing is redrawn, and the switch keeps the state the user set.
                if (code != 0) {
                    showShortToast(R.string.comm_msg_save_failed);
                    // put the switch back without sending again
                    view.setOnClickListener(null);
                    // Reset from edogRadarParam, the same source initViews used.
                    view.setChecked(getSwitchValue(id) == 1);
                    view.setOnClickListener(v -> sendSwitch(id, view));
                }
            }
        }.execute();
    }

    /**
     * Null for any id without a case, which initViews takes as a row to hide.
     */
    public final String[] getLabels(int id) {
        EdogRadarParam p = device.edogRadarParam;
        switch (id) {
            case 301:
                return p.radarModeLabels;
            case 306:
                return p.radarMuteSpeedLabels;
            case 307:
                return p.radarOffSpeedLabels;
            case 308:
                return p.areaLabels;
            case 309:
                return p.overspeedOffsetLabels;
            default:
                return null;
        }
    }

    public final int getOptionValue(int id) {
        EdogRadarParam p = device.edogRadarParam;
        switch (id) {
            case 301:
                return p.radarMode;
            case 306:
                return p.radarMuteSpeed;
            case 307:
                return p.radarOffSpeed;
            case 308:
                return p.area;
            case 309:
                return p.overspeedOffset;
            default:
                // -1 for unknown ids; getLabel turns a negative value into an empty label.
                return -1;
        }
    }

    public final String getLabel(int id) {
        String[] labels = getLabels(id);
        int value = getOptionValue(id);
        // Out-of-range values give an empty label instead of an exception, e.g. value 3 with only
        // 3 labels.
        if (labels == null || value < 0 || value >= labels.length) {
            return "";
        }
        return labels[value];
    }

    public final int getSwitchValue(int id) {
        EdogRadarParam p = device.edogRadarParam;
        switch (id) {
            case 401: return p.autoMute;
            case 402: return p.humanVoice;
            case 403: return p.extraMute;
            case 404: return p.demoMode;
            case 405: return p.speedCam;
            case 406: return p.gps;
            case 407: return p.xband;
            case 408: return p.kband;
            case 409: return p.laser;
            case 410: return p.kris;
            case 412: return p.binar;
            case 413: return p.cordon;
            case 414: return p.krechet;
            case 415: return p.robot;
            case 416: return p.radis;
            case 417: return p.vizir;
            case 418: return p.arena;
            case 419: return p.skat;
            case 420: return p.oskon;
            case 421: return p.cyclope;
            case 422: return p.vocord;
            case 423: return p.cw;
            case 424: return p.sokol;
            case 425: return p.poliscan;
            case 426: return p.lisd;
            case 427: return p.amata;
            case 428: return p.strelka;
            // An unknown id reads as 0, which shows the switch as off.
            default: return 0;
        }
    }
}
