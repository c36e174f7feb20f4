/*
 * Edits a camera's Wi-Fi name, password, or both, as chosen by settingType, and writes the change
 * to the device. init must run first to supply the activity, camera service, device and mode;
 * initViews uses them to set tips, length filters and visible sections, and initData wires the
 * listeners. submit checks input against per-device limits, where a pair's first value is the
 * minimum and its second the maximum length. saveAccount then turns off heartbeat, sends the
 * account in the background and stores the updated device. On success it disconnects the device;
 * on failure it turns heartbeat back on and shows a toast.
 */
package com.dalterex.app.ui.activity.fragment;

import app.mode.OemUtils;

import filter.FilterUtils;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.CameraSettingActivity;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;
import com.dalterex.app.ui.widget.edittext.FixedEditText;

import app.ui.dialog.DefaultDialog;
import app.ui.dialog.WaitingDialog;

import app.bytes.ThreadUtils;

import app.share.DialogFactory;

import common.InputTextUtils;
import app.bytes.Logger;

import async.AsyncJob;

import java.text.MessageFormat;
import java.util.regex.Pattern;

/**
 * 修改设备账号信息（名称或密码）
 */
public class SettingDeviceAccountFragment extends AbsFragment {

    /**
     * Mode keys for settingType, compared with equals; any other value makes initViews and submit
     * do nothing.
     */
    public static final String SETTING_BOTH = "setting_both";
    public static final String SETTING_NAME = "setting_username";
    public static final String SETTING_PASSWORD = "setting_password";


    public Device device;
    public CameraService cameraService;
    public CameraSettingActivity settingActivity;
    /**
     * Name-only mode until init replaces it; a null passed to init would make the equals calls in
     * initViews and submit throw.
     */
    public String settingType = SETTING_NAME;
    /**
     * The entry of Device.WIFI_HEADS that the current SSID starts with, or null when none matches,
     * in which case the whole name is edited.
     */
    public String wifiNameHead;

    public FixedEditText nameEdit;
    public EditText newPasswordEdit;
    public EditText confirmPasswordEdit;
    /**
     * Set only in name mode; submit compares the full new name against it to skip saving an
     * unchanged name.
     */
    public String originalName;

    /**
     * Must run before initViews, which reads device and settingType; returns this so the call can
     * be chained.
     */
    public SettingDeviceAccountFragment init(CameraSettingActivity settingActivity, CameraService service,
                                             Device device, String settingType) {
        super.attachActivity(settingActivity);
        this.settingActivity = settingActivity;
        this.cameraService = service;
        this.device = device;
        this.settingType = settingType;
        return this;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with no parent, so the layout root gets no layout parameters from a container.
        return inflater.inflate(R.layout.setting_fragment_device_account_layout, null);
    }

    @Override
    public void initViews() {
        nameEdit = (FixedEditText) findView(R.id.edit_name);
        newPasswordEdit = (EditText) findView(R.id.edit_new_password);
        confirmPasswordEdit = (EditText) findView(R.id.edit_confire_password);
        TextView nameTextView = (TextView) findView(R.id.tv_title_name);
        TextView tipsView = (TextView) findView(R.id.tv_modify_tips);
        TextView nameHintView = (TextView) findView(R.id.tv_name_hint);

        // pair holds the name limits and framePwd the password limits; both are raw Pairs, so the
        // Integer casts below throw if either value is another type.
        Pair pair = OemUtils.getDefaultFrameLimits(device);
        Pair framePwd = OemUtils.getFrameLimits(device);
        if (settingType.equals(SETTING_NAME)) {
            nameTextView.setText(R.string.setting_table_name_wifi_name);
            String name = InputTextUtils.formatRange(pair);
            // formatRange renders the limits as text, which fills placeholder {0} of the tip
            // string.
            String tips = MessageFormat.format(getResourceString(R.string.modify_device_wifi_name_tips), name);
            tipsView.setText(tips);
            nameHintView.setText(getResourceString(R.string.setting_hint_camera_current_name) + ": " + device.ssid);
            initNameHead();
            // setFilters replaces the edit's filter array with a single LengthFilter of
            // pair.second characters.
            nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter((Integer) pair.second)});
            findView(R.id.setting_device_name_layout).setVisibility(View.VISIBLE);
            findView(R.id.setting_device_password_layout).setVisibility(View.GONE);

            // Taken from the SSID before any editing, so submit can tell whether the full name
            // changed.
            originalName = device.ssid;

        } else if (settingType.equals(SETTING_PASSWORD)) {
            nameTextView.setText(R.string.setting_table_name_wifi_password);
            String pwd = InputTextUtils.formatRange(framePwd);
            String tips = MessageFormat.format(getResourceString(R.string.modify_device_wifi_password_tips), pwd);
            tipsView.setText(tips);
            // One filter array is shared by both password edits, so both get the same limit from
            // framePwd.second.
            InputFilter[] pwdFilters = FilterUtils.createFilters((Integer) framePwd.second);
            newPasswordEdit.setFilters(pwdFilters);
            confirmPasswordEdit.setFilters(pwdFilters);
            findView(R.id.setting_device_name_layout).setVisibility(View.GONE);
            findView(R.id.setting_device_password_layout).setVisibility(View.VISIBLE);

        } else if (settingType.equals(SETTING_BOTH)) {
            nameTextView.setText(R.string.setting_table_name_wifi_name_password);
            String name = InputTextUtils.formatRange(pair);
            String pwd = InputTextUtils.formatRange(framePwd);
            // Here the name range fills {0} and the password range {1} of the combined tip.
            String tips = MessageFormat.format(getResourceString(R.string.modify_device_wifi_name_password_tips), name, pwd);
            tipsView.setText(tips);
            nameHintView.setText(getResourceString(R.string.setting_hint_camera_current_name) + ": " + device.ssid);

            initNameHead();
            InputFilter[] pwdFilters = FilterUtils.createFilters((Integer) framePwd.second);
            newPasswordEdit.setFilters(pwdFilters);
            confirmPasswordEdit.setFilters(pwdFilters);
            nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter((Integer) pair.second)});
            findView(R.id.setting_device_name_layout).setVisibility(View.VISIBLE);
            findView(R.id.setting_device_password_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes the first head in WIFI_HEADS order that the SSID starts with, so if one head is a
     * prefix of another, the earlier entry wins. A match is shown as fixed text in the edit; with
     * no match the edit shows the new-SSID hint instead.
     */
    public final void initNameHead() {
        for(String head: Device.WIFI_HEADS) {
            if(device.ssid.startsWith(head)) {
                wifiNameHead = head;
                break;
            }
        }
        if(wifiNameHead != null && !TextUtils.isEmpty(wifiNameHead)) {
            nameEdit.setFixedText(wifiNameHead);
        } else {
            nameEdit.setHint(R.string.setting_hint_camera_new_ssid);
        }
    }

    /**
     * Called from initData, after initViews has found the edits. Enter only hides the keyboard
     * and returns false, so the edit still handles the key.
     */
    public final void addListeners() {
        // Removed again in onDestroy.
        nameEdit.addTextChangedListener(nameWatcher);
        View.OnKeyListener keylistener = new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    hideKeyboard();
                }
                return false;
            }
        };
        nameEdit.setOnKeyListener(keylistener);
        // newPasswordEdit gets no key listener, so Enter there does not hide the keyboard through
        // this code.
        confirmPasswordEdit.setOnKeyListener(keylistener);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_btn_confirm:
                        submit();
                        break;
                    // 密码输入是否可视按钮
                    case R.id.iv_new_show:
                        // The tag is the toggle flag: null means hidden, non-null means shown. A
                        // first tap sets it, shows the display icon and switches to
                        // visible-password input; the next tap reverses all three.
                        if (v.getTag() == null) {
                            v.setTag("");
                            v.setBackgroundResource(R.drawable.account_btn_display);
                            newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            v.setTag(null);
                            v.setBackgroundResource(R.drawable.account_btn_hide);
                            newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        break;
                    // 确认密码输入是否可视按钮
                    case R.id.iv_confirm_show:
                        if (v.getTag() == null) {
                            v.setTag("");
                            v.setBackgroundResource(R.drawable.account_btn_display);
                            confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            v.setTag(null);
                            v.setBackgroundResource(R.drawable.account_btn_hide);
                            confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        break;
                }
            }
        };
        findView(R.id.iv_btn_confirm).setOnClickListener(listener);
        findView(R.id.iv_new_show).setOnClickListener(listener);
        findView(R.id.iv_confirm_show).setOnClickListener(listener);
    }


    @Override
    public void initData() {
        addListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and needs nameEdit set, which holds once initViews has run.
        nameEdit.removeTextChangedListener(nameWatcher);
    }

    /**
     * Prepends the fixed head to the trimmed text of nameEdit; for example, with a head "AB" and
     * text " cam1 " the result is "ABcam1". Without a head, only the trimmed text is returned.
     */
    public final String getFullName() {
        if(wifiNameHead != null && !TextUtils.isEmpty(wifiNameHead)) {
            return wifiNameHead + nameEdit.getText().toString().trim();
        }
        return nameEdit.getText().toString().trim();
    }

    /**
     * Matches one or more ASCII letters or digits and nothing else, so an empty string, spaces or
     * symbols fail; "abc123" passes, "abc-123" does not. The pattern is compiled on each call.
     */
    public final boolean isAlphanumeric(String str) {
        Pattern pattern = Pattern.compile("^[A-Za-z0-9]+$");
        return pattern.matcher(str).matches();
    }

    /**
     * Checks the current mode's rules in order; the first failure sets an error on that edit and
     * focuses it, and nothing is saved. Name mode saves the new name with the device's current
     * password, or just closes this fragment if the name is unchanged. Password mode saves the
     * current SSID with the new password. Both mode saves the new name and the new password
     * together.
     */
    public void submit() {
        if (settingType.equals(SETTING_NAME)) {
            Pair pair = OemUtils.getDefaultFrameLimits(device);
            String newName = getFullName();
            // The length includes the head, so with a minimum of 8 and a 3-character head, 5 typed
            // characters pass.
            if (newName.length() < (Integer) pair.first) {
                nameEdit.setError(MessageFormat.format(
                        getResourceString(R.string.setting_other_camera_name_error), pair.first));
                nameEdit.requestFocus();
            } else {
                hideKeyboard();
                if(newName.equals(originalName)) {
                    popSelf();
                } else {
                    saveAccount(newName, device.wifiPwd);
                }
            }

        } else if (settingType.equals(SETTING_PASSWORD)) {
            Pair pair = OemUtils.getFrameLimits(device);
            String newPwd = newPasswordEdit.getText().toString();
            // Empty input becomes "", which fails the length check below whenever the minimum is
            // above zero.
            if (InputTextUtils.isEmpty(newPwd)) {
                newPwd = "";
            }
            String comfirmPwd = confirmPasswordEdit.getText().toString();
            if (InputTextUtils.isEmpty(comfirmPwd)) {
                comfirmPwd = "";
            }

            // Length comes first and the alphanumeric rule is checked only once the two entries
            // match; a non-alphanumeric password shows the same length message.
            if (newPwd.length() < (Integer) pair.first) {
                newPasswordEdit.setError(MessageFormat.format(
                        getResourceString(R.string.wifi_pwd_noblank), pair.first));
                newPasswordEdit.requestFocus();
            } else if (newPwd.equals(comfirmPwd)) {
                if (!isAlphanumeric(newPwd)) {
                    newPasswordEdit.setError(MessageFormat.format(
                            getResourceString(R.string.wifi_pwd_noblank), pair.first));
                    newPasswordEdit.requestFocus();
                } else {
                    hideKeyboard();
                    saveAccount(device.ssid, comfirmPwd);
                }
            } else {
                confirmPasswordEdit.setError(getResourceString(R.string.setting_other_camera_confirm_pwd_error));
                confirmPasswordEdit.requestFocus();
            }
        } else if (settingType.equals(SETTING_BOTH)) {
            Pair pairName = OemUtils.getDefaultFrameLimits(device);
            Pair pairPwd = OemUtils.getFrameLimits(device);
            String newName = getFullName();
            if (newName.length() < (Integer) pairName.first) {
                nameEdit.setError(MessageFormat.format(
                        getResourceString(R.string.setting_other_camera_name_error), pairName.first));
                nameEdit.requestFocus();
                return;
            }


            String newPwd = newPasswordEdit.getText().toString();
            if (InputTextUtils.isEmpty(newPwd)) {
                newPwd = "";
            }
            String comfirmPwd = confirmPasswordEdit.getText().toString();
            if (InputTextUtils.isEmpty(comfirmPwd)) {
                comfirmPwd = "";
            }
            // Unlike password-only mode, length and character rules are checked together here,
            // before the confirmation is compared.
            if (newPwd.length() < (Integer) pairPwd.first || !isAlphanumeric(newPwd)) {
                newPasswordEdit.setError(MessageFormat.format(
                        getResourceString(R.string.wifi_pwd_noblank), pairPwd.first));
                newPasswordEdit.requestFocus();
                return;
            }
            if (!newPwd.equals(comfirmPwd)) {
                confirmPasswordEdit.setError(getResourceString(R.string.setting_other_camera_confirm_pwd_error));
                confirmPasswordEdit.requestFocus();
                return;
            }
            hideKeyboard();
            // comfirmPwd equals newPwd at this point, so the confirmed value is what gets sent.
            saveAccount(newName, comfirmPwd);
        }
    }


    /**
     * 隐藏输入法
     */
    public void hideKeyboard() {
        // Each call uses one edit's window token, so the keyboard is hidden whichever edit had
        // focus; flag 0 hides it unconditionally.
        inputMethodManager.hideSoftInputFromWindow(
                nameEdit.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(
                newPasswordEdit.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(
                confirmPasswordEdit.getWindowToken(), 0);
    }

    @Override
    public void onPause() {
        // The keyboard is hidden each time the fragment pauses, before the base class handles the
        // pause.
        hideKeyboard();
        super.onPause();
    }

    /**
     * Keeps the last name text that passed InputTextUtils.isValid and restores it, with the cursor
     * at the end, when an edit makes the text invalid. If lastValidText is itself not valid, the
     * invalid text is left as it is.
     */
    public TextWatcher nameWatcher = new TextWatcher() {

        public String lastValidText = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 输入不合法时恢复为上一次合法的内容
            if (!InputTextUtils.isValid(s.toString())) {
                if (InputTextUtils.isValid(lastValidText)) {
                    // setText runs this watcher again; the restored text is valid, so that pass
                    // only records it again.
                    nameEdit.setText(lastValidText);
                    nameEdit.setSelection(lastValidText.length());
                }
                return;
            }
            lastValidText = s.toString();
        }
    };

    /**
     * Shows a cancelable waiting dialog, then sends the account off the main thread. The last
     * argument to setDeviceAccount is true only in name mode. Result codes 0 and 4120 both count
     * as accepted; any other code yields failCode, and an exception yields -1.
     */
    public final void saveAccount(String name, String pwd) {
        Boolean cancancel = true;
        WaitingDialog.showWaiting(settingActivity, getResourceString(R.string.comm_loading_simple), cancancel).show();

        new AsyncJob<Object, Integer>() {

            // Sentinels checked in onPostExecute; any result other than failCode or -1 is handled
            // as success.
            public int failCode = 13579;
            public int cancelCode = 24680;
            public int timeoutCode = 12345;

            @Override
            public Integer doInBackground(Object o) {
                try {
                    // Heartbeat is turned off before the command and stays off unless the save
                    // fails.
                    cameraService.setHearbeatEnable(device, false);
                    int resultCode = cameraService.cmdSender.setDeviceAccount(device, name, pwd,
                            settingType.equals(SETTING_NAME)).code;
                    if (resultCode == 0 || resultCode == 4120) {
                        // The device is updated in place only after the device accepts the change,
                        // so a rejected or failed send leaves its fields as they were. The new
                        // name also becomes deviceName.
                        device.ssid = name;
                        device.wifiPwd = pwd;
                        device.deviceName = name;
                        cameraService.devDao.save(device);
                        // The 8-second sleep delays onPostExecute, so the waiting dialog stays up
                        // for that time after the save.
                        ThreadUtils.sleep(8000L);
                    } else {
                        return failCode;
                    }
                } catch (Exception e) {
                    Logger.error(logTag, e);
                    return -1;
                }
                return 0;
            }

            @Override
            public void onPostExecute(Integer code) {
                WaitingDialog.dismissWaiting();
                // A failure re-enables heartbeat and shows a toast; on success heartbeat stays off
                // and the device is disconnected.
                if (code == failCode || code == -1) {
                    cameraService.setHearbeatEnable(device, true);
                    showShortToast(R.string.comm_msg_save_failed);
                } else {
                    // For device type 6, the disconnect waits until the user taps the dialog's
                    // single button; other types disconnect at once.
                    if (device.getDevType() == 6) {
                        final DefaultDialog dialog = DialogFactory.createOneButtonDialog(
                                getContext(), getString(R.string.setting_camera_name_pwd_reboot_dev), "i_know");
                        dialog.show();
                        dialog.setFirstButtonText(getString(R.string.comm_btn_iknown));
                        dialog.setFirstButtonListener(v -> {
                            dialog.dismiss();
                            cameraService.deviceDisconnect(device);
                        });
                    } else {
                        cameraService.deviceDisconnect(device);
                    }

                }
            }

        }
                .execute();
    }
}
