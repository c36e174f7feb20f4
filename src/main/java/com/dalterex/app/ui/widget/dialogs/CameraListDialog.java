/*
 * Shows a full-width dialog at the top of the screen that lists the camera devices from
 * CameraService. Tapping a row makes that device the stuck one and closes the dialog; tapping its
 * delete icon asks for confirmation before removing it. The device list is copied once in the
 * constructor, and DeviceAdapter reads that copy. confirmDelete runs the service delete in the
 * background, then removeDevice drops the entry from the copy and refreshes the adapter.
 * onCreateView must run before any row click, because it builds recyclerView and its setupList
 * call creates the adapter that stickDevice and removeDevice notify.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import app.ui.dialog.DefaultDialog;
import app.share.DialogFactory;
import async.BackgroundExecutor;
import datetime.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class CameraListDialog extends AbsDialogFragment {

    /**
     * Used for the layout manager, the loading indicator and showDialog; only the two-argument
     * constructor sets it.
     */
    public BaseActivity activity;

    /**
     * A separate ArrayList copy of the service's device list, so removals in removeDevice change
     * only what this dialog shows.
     */
    public List<Device> devices;

    public Window window;
    public View rootView;
    public RecyclerView recyclerView;
    public RecyclerView.Adapter adapter;

    public CameraService cameraService;

    /**
     * Leaves every field null; the check in onCreateView is passed cameraService, which stays null
     * on this path.
     */
    public CameraListDialog() {
    }

    public CameraListDialog(BaseActivity baseActivity, CameraService cameraService) {
        this.activity = baseActivity;
        this.cameraService = cameraService;
        this.devices = new ArrayList<>(cameraService.getDeviceList());
    }

    private void closeDialog(View view) {
        dismiss();
    }

    /**
     * Adapter over the enclosing dialog's devices field, so any change to that list shows after
     * notifyDataSetChanged.
     */
    public class DeviceAdapter extends RecyclerView.Adapter<com.dalterex.app.ui.widget.dialogs.CameraListDialog.DeviceViewHolder> {

        @Override
        public com.dalterex.app.ui.widget.dialogs.CameraListDialog.DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dialog_camera_listitem, parent, false);
            return new com.dalterex.app.ui.widget.dialogs.CameraListDialog.DeviceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(com.dalterex.app.ui.widget.dialogs.CameraListDialog.DeviceViewHolder holder, int position) {
            holder.bind(devices.get(position), position);
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }
    }

    /**
     * Holds the bound device and its position. The row and its delete icon share this one click
     * listener, and onClick tells them apart by view id.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public Device device;
        public int position;

        public DeviceViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            itemView.findViewById(R.id.iv_camera_delete)
                    .setOnClickListener(this);
        }

        /**
         * Fills the row from the device: its name, last access time, shortened firmware version,
         * online or offline icon, and the selected look when weight is above zero.
         */
        public void bind(Device device, int position) {
            this.device = device;
            this.position = position;
            TextView nameView = itemView.findViewById(R.id.tv_camera_name);
            TextView timeView = itemView.findViewById(R.id.tv_camera_time);
            TextView versionView = itemView.findViewById(R.id.tv_camera_version);
            ImageView selectView = itemView.findViewById(R.id.iv_camera_select);
            ImageView iconView = itemView.findViewById(R.id.iv_camera_icon);
            nameView.setText(device.deviceName);

            String formatDateStr = DateUtils.formatTime(device.lastAccessDate, true);
            timeView.setText(getText(R.string.lable_last_connect_time) + " :" + formatDateStr);
            if (device.version != null) {
                // Newlines become spaces first so the version stays on one line; for example, a
                // 25-character result is cut to its first 20 characters plus "...", 23 in all.
                String versionStr = device.version.replace("\n", " ");
                // Long firmware versions are cut to 20 characters
                if (versionStr.length() > 20) {
                    versionStr = versionStr.substring(0, 20) + "...";
                }
                versionView.setText(getText(R.string.lable_firmware_version) + " :" + versionStr);
            }
            if (device.isConnected()) {
                iconView.setBackgroundResource(R.drawable.home_icon_camera_online);
            } else {
                iconView.setBackgroundResource(R.drawable.home_icon_camera_offline);
            }

            // A positive weight marks the stuck device: its select icon shows and the row gets the
            // lined selected background, while weight 0 hides the icon.
            selectView.setVisibility(device.weight > 0 ? View.VISIBLE : View.GONE);
            itemView.setBackgroundResource(device.weight > 0 ? R.drawable.table_row_selector_bg_radius8_hasline :
                    R.drawable.table_row_theme_bg);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_camera_delete) {
                showDeleteConfirm(DeviceViewHolder.this);
            } else {
                stickDevice(DeviceViewHolder.this);
            }
        }
    }

    /**
     * Only a device with weight 0 is passed to setDeviceStick; tapping the device that is already
     * stuck just closes the dialog.
     */
    public final void stickDevice(DeviceViewHolder deviceViewHolder) {
        if (deviceViewHolder.device.weight == 0) {
            cameraService.setDeviceStick(deviceViewHolder.device);
            adapter.notifyDataSetChanged();
        }
        dismiss();
    }

    public final void showDeleteConfirm(DeviceViewHolder deviceViewHolder) {

        // Only the second button gets a listener here, and that button leads to the delete.
        DefaultDialog defaultDialog = DialogFactory.createTwoButtonDialog(getContext(),
                getString(R.string.comm_confirm_delete), "con_confirm_delete_camera");
        defaultDialog.setSecondButtonListener(v -> {
            confirmDelete(deviceViewHolder, defaultDialog, v);
        });
        defaultDialog.show();
    }

    /**
     * Shows the activity's loading indicator before the background delete starts; removeDevice
     * hides it again.
     */
    private void confirmDelete(DeviceViewHolder deviceViewHolder, DefaultDialog defaultDialog, View v) {
        activity.showLoading(20);
        // Delete in the background, then update the list
        BackgroundExecutor.execute(() -> {
            deleteDevice(deviceViewHolder);
        }, () -> {
            removeDevice(defaultDialog, deviceViewHolder);
        });
    }

    private void deleteDevice(DeviceViewHolder deviceViewHolder) {
        cameraService.deviceDelete(deviceViewHolder.device);
    }

    /**
     * Runs after deleteDevice. It hides the loading indicator, closes the confirmation, drops the
     * device from the local list by equals and refreshes the rows. Removing the last device closes
     * the whole dialog, since an empty list has nothing left to pick.
     */
    private void removeDevice(DefaultDialog defaultDialog, DeviceViewHolder deviceViewHolder) {
        activity.dismissLoading();
        defaultDialog.dismiss();
        devices.remove(deviceViewHolder.device);
        adapter.notifyDataSetChanged();
        if (devices.isEmpty()) {
            dismiss();
        }
    }

    public void setupList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new CameraListDialog.DeviceAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen theme with no title bar; onStart then narrows the window to the display
        // width and pins it to the top.
        setStyle(STYLE_NORMAL,
                android.R.style.Theme_NoTitleBar_Fullscreen);
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view when closeIfRecreated reports true for cameraService.
        if (closeIfRecreated(cameraService)) {
            return null;
        }
        rootView = inflater.inflate(R.layout.dialog_camera_list_layout, null);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        rootView.findViewById(R.id.btn_close_dialog)
                .setOnClickListener(v -> {
                    closeDialog(v);
                });
        setupList();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window settings are applied in onStart because the dialog and its window exist by
        // then; the width is the display width in pixels.
        window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP;
        params.width = getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(params);
    }

    /**
     * Shows the dialog through the activity given to the constructor.
     */
    public void showDialog() {
        showDialog(activity);
    }


}
