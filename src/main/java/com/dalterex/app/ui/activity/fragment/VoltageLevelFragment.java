/*
 * Lets the user pick a parking voltage level on two linked wheels, a 12V/24V type wheel and a
 * value wheel, and sends the chosen value to the camera device. attach must supply the activity,
 * service and device before the view is built, because initData reads device.params.voltage to
 * preselect both wheels. The type wheel listener swaps the value list and restores that type's
 * remembered index, and the value wheel listener stores its index under the current type. The
 * confirm button reads those three indices in saveVoltageLevel and runs the save command off the
 * main thread.
 */
package com.dalterex.app.ui.activity.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.CameraSettingActivity;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;
import com.dalterex.app.ui.widget.WheelView;

import app.ui.dialog.WaitingDialog;

import async.AsyncJob;

import java.util.Arrays;
import java.util.Locale;

public class VoltageLevelFragment extends AbsFragment implements View.OnClickListener {

    /**
     * 0:12v
     */
    public static final int VOLTAGE_12V = 0;

    /**
     * 1:24v
     */
    public static final int VOLTAGE_24V = 1;

    /**
     * 电压类型选择
     */
    public WheelView voltageTypeWheel;

    /**
     * 当前电压类型下的电压值选择
     */
    public WheelView voltageItemWheel;

    /**
     * Values are matched as one-decimal strings and parsed back to float on save, so each entry
     * must be exactly what %.1f prints for that voltage.
     */
    public String[] voltages12V = {"11.8", "11.9", "12.0", "12.1", "12.2", "12.3", "12.4", "12.5", "12.6", "12.7", "12.8", "12.9", "13.0"};

    public String[] voltages24V = {"23.6", "23.7", "23.8", "23.9", "24.0", "24.1", "24.2", "24.3", "24.4", "24.5"};

    public CameraSettingActivity settingActivity;

    public String[] voltageTypes;

    public CameraService cameraService;

    public Device device;


    /**
     * 0 selects voltages12V and 1 selects voltages24V, matching VOLTAGE_12V and VOLTAGE_24V. The
     * two list indices are kept separately, so switching type and back restores the earlier pick.
     */
    public int voltageTypeIndex = 0;

    public int voltage12Index = 0;

    public int voltage24Index = 0;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.setting_fragment_voltage_level_layout, null);
    }

    @Override
    public void initViews() {
        voltageTypes = getResources().getStringArray(R.array.setting_voltage_type);
        voltageTypeWheel = findView(R.id.wl_voltage_type);
        voltageItemWheel = findView(R.id.wl_voltage_type_item);
        voltageTypeWheel.setItems(Arrays.asList(voltageTypes));
        // The value wheel starts on the 12V list, and initData replaces it once the device's
        // stored type is known.
        voltageItemWheel.setItems(Arrays.asList(voltages12V));
    }

    @Override
    public void initData() {
        bindListeners();
        float voltage = device.params.voltage;
        // A zero or unmatched voltage leaves all indices at 0, so the wheels show the 12V type
        // with 11.8 selected.
        if (voltage != 0) {
            boolean find = false;
            // Locale.US keeps a dot separator so the strings can match the arrays. For example, a
            // stored 12.34f formats as "12.3" and is found at index 5 of voltages12V, while 24.0f
            // is absent from the 12V list and lands at index 4 of voltages24V.
            String voltageStr = String.format(Locale.US, "%.1f", voltage);
            int n = 0;
            for (String v12V : voltages12V) {
                if (voltageStr.equals(v12V)) {
                    find = true;
                    voltageTypeIndex = 0;
                    voltage12Index = n;
                    break;
                }
                n++;
            }
            if (!find) {
                n = 0;
                for (String v24V : voltages24V) {
                    if (voltageStr.equals(v24V)) {
                        voltageTypeIndex = 1;
                        voltage24Index = n;
                        break;
                    }
                    n++;
                }
            }
        }
        voltageTypeWheel.setSeletion(voltageTypeIndex);
        voltageItemWheel.setItems(voltageTypeIndex == 0 ? Arrays.asList(voltages12V) : Arrays.asList(voltages24V));
        voltageItemWheel.setSeletion(voltageTypeIndex == 0 ? voltage12Index : voltage24Index);
    }

    public final void bindListeners() {
        findView(R.id.iv_btn_confirm).setOnClickListener(this);
        voltageTypeWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onWheelSelected(int i, String s) {
                // The callback position minus the wheel offset is used as the type index. Only 0
                // and 1 swap the value list, and each swap reselects the index last stored for
                // that type.
                voltageTypeIndex = (i - voltageItemWheel.getOffset());
                if ((i - voltageItemWheel.getOffset()) == VOLTAGE_12V) {
                    voltageItemWheel.setItems(Arrays.asList(voltages12V));
                    voltageItemWheel.setSeletion(voltage12Index);
                } else if ((i - voltageItemWheel.getOffset()) == VOLTAGE_24V) {
                    voltageItemWheel.setItems(Arrays.asList(voltages24V));
                    voltageItemWheel.setSeletion(voltage24Index);
                }
            }

        });
        voltageItemWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onWheelSelected(int i, String s) {
                // Stores the pick under whichever type is current, so the other type's remembered
                // index is left untouched.
                if (voltageTypeIndex == VOLTAGE_12V) {
                    voltage12Index = (i - voltageItemWheel.getOffset());
                } else {
                    voltage24Index = (i - voltageItemWheel.getOffset());
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_btn_confirm://save
                saveVoltageLevel();
                break;

        }
    }


    public final void saveVoltageLevel() {
        WaitingDialog.showWaiting(settingActivity, getResourceString(R.string.comm_loading_simple), true).show();
        new AsyncJob<Object, Integer>() {
            @Override
            public Integer doInBackground(Object param) {
                int ret = 0;
                // For example, type 1 with voltage24Index 4 parses "24.0" and sends 24.0f. Any
                // nonzero result code from the command becomes -1, which onPostExecute reports
                // with the failure toast.
                if (cameraService.cmdSender.setParkingVoltageLevelSaving(device, Float.parseFloat(voltageTypeIndex == VOLTAGE_12V ? voltages12V[voltage12Index] : voltages24V[voltage24Index])).code != 0) {
                    ret = -1;
                }
                return ret;
            }

            @Override
            public void onPostExecute(Integer result) {
                // Runs after the background call, so the waiting dialog shown before execute stays
                // up for the whole command.
                WaitingDialog.dismissWaiting();
                if (result == -1) {
                    showLongToast(R.string.comm_msg_save_failed);
                } else {
                    showLongToast(R.string.comm_msg_save_success);

                }
            }
        }.execute();
    }

    /**
     * Call this before the fragment's view is created, since initData and saveVoltageLevel use
     * device, cameraService and settingActivity. It returns this for chaining.
     */
    public VoltageLevelFragment attach(CameraSettingActivity activity, CameraService cameraService, Device device) {
        super.attachActivity(activity);
        this.settingActivity = activity;
        this.cameraService = cameraService;
        this.device = device;
        return this;
    }
}
