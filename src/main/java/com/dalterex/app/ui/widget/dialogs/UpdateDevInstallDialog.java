/*
 * Runs a firmware install for one device in a fullscreen dialog pinned to the top of the screen.
 * When the view is built, it fills in the device and version details and starts a background
 * thread that passes the device, version and uploadListener to UpdateService.updateDev. The
 * listener posts progress and upload completion to the activity. Its onResult and onUpError paths,
 * and any exception thrown by updateDev, all end in showResultDelayed, which cancels any pending
 * wait timer and schedules showResult. showResult switches the layout to its final state and, for
 * finished installs, saves the new version on the stored device.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import listener.UploadListener;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceCloud;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.update.model.UpdateException;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.app.core.modules.update.service.UpdateUtils;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import app.util.UrlUtils;
import app.util.StringUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.TimerTask;

import app.bytes.Callback;
import app.bytes.Logger;
import app.bytes.NamedThread;
import app.bytes.LogCountTimer;

public class UpdateDevInstallDialog extends AbsDialogFragment{

    public BaseActivity activity;
    public Callback deviceCallback;
    public UpdateService updateService;

    public Window window;
    public View rootView;

    public TextView versionFileInfo;
    public TextView versionDesc;
    public ImageView logoView;
    public ProgressBar progressBar;
    public TextView modelText;
    public TextView downProgressText;
    public TextView sendResultText;
    public TextView hintText;
    public TextView installWarnText;
    public ViewGroup installProgressLayout;
    public ViewGroup upgradeResultLayout;
    public ImageView upgradeResultIcon;
    public TextView upgradeResultText;
    public ViewGroup waitProgressLayout;
    public ViewGroup sendDoneLayout;
    public TextView failHelpText;
    public TextView doneButton;

    public Device device;
    public Version version;
    /**
     * Stays false until showResult runs, and populateViews resets it. While it is false, the key
     * listener swallows the back key.
     */
    public boolean resultShown = false;
    /**
     * Set in onDestroy and checked first in showResult, so results posted late do not touch views.
     */
    public boolean destroyed = false;

    /**
     * Created only in onResult, when the install duration is positive. showResultDelayed and
     * onDestroy cancel it and set it to null, so at most one wait is pending.
     */
    public LogCountTimer waitUpgradeTimer;

    public final UploadListener uploadListener = new UploadListener() {

        // Set in onStart. onUploadProgress divides by it, so onStart has to arrive before the
        // first onUploadSize.
        public long totalBytes = 0L;

        @Override
        public void onStart(long total) {
            totalBytes = total;
        }

        private void onUploadProgress(long uploadedBytes) {
            if (activity == null ||
                    activity.isDestroyed() ||
                    activity.isFinishing()) {
                return;
            }
            // Example: 512 of 2048 bytes gives 512*100/2048 = 25. The multiply is done in long
            // before the int cast.
            long percent = uploadedBytes * 100 / totalBytes;
            UpdateDevInstallDialog.this.updateProgress((int) percent);
        }

        @Override
        public void onUploadSize(long upsize) {
            // The view work is handed to activity.post. The posted method re-checks the activity
            // because it may run after the activity is finishing.
            activity.post(() -> onUploadProgress(upsize));
        }

        private void onUploadDone() {
            if (activity == null ||
                    activity.isDestroyed() ||
                    activity.isFinishing()) {
                return;
            }
            // Forces 100 whatever size was last reported. It then swaps the bar and percent text
            // for the "sent" message and the waiting spinner, which stay until a result arrives.
            updateProgress(100);
            progressBar.setVisibility(View.GONE);
            downProgressText.setVisibility(View.GONE);
            sendResultText.setVisibility(View.VISIBLE);
            sendResultText.setText(getString(R.string.update_dev_send_file_done));
            waitProgressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish(String s, String s1) {
            activity.post(() -> onUploadDone());
        }

        /**
         * @param success 表示操作成功
         * @param done 表示操作完成
         */
        @Override
        public void onResult(boolean success, boolean done) {
            // If the version reports a positive install duration, the success and done flags are
            // ignored: a timer waits that long and then reports success with done true. Otherwise
            // the flags pass straight through with errCode 0.
            int installDuration = version.computeInstallDuration();
            if (installDuration > 0) {
                // The null check stops repeated onResult calls from starting a second timer.
                if (waitUpgradeTimer == null) {
                    waitUpgradeTimer = new LogCountTimer("wait_upgrade_timer");
                    waitUpgradeTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the timer's thread. showResultDelayed only cancels the timer
                            // and posts to the activity, so no view is touched here.
                            showResultDelayed(true, true, 0);
                        }
                    }, installDuration);
                }
            } else {
                showResultDelayed(success, done, 0);
            }
        }

        @Override
        public void onUpError(Exception e) {
            Logger.warn("UpdateDevInstallDialog", e.getMessage());
            // Stays -1 unless the exception is an UpdateException carrying its own code.
            // showResult compares the code with 4 to choose its failure layout.
            int errCode = -1;
            if (e instanceof UpdateException) {
                errCode = ((UpdateException) e).errCode;
            }
            // With done false, showResult takes its failure branch and the delay is 0.
            showResultDelayed(false, false, errCode);
        }
    };

    /**
     * No-argument constructor for framework recreation. Every field then stays null, including the
     * device that onCreateView passes to closeIfRecreated.
     */
    public UpdateDevInstallDialog() {
    }

    /**
     * All five arguments are used later without null checks.
     */
    public UpdateDevInstallDialog(BaseActivity activity, UpdateService updateService, Device device, Version version, Callback deviceCallback) {
        this.activity = activity;
        this.updateService = updateService;
        this.deviceCallback = deviceCallback;
        this.device = device;
        this.version = version;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // When closeIfRecreated(device) returns true, no view is built and no upload starts.
        if (closeIfRecreated(device)) {
            return null;
        }
        // Starting state: the install progress layout is visible. The send result text, result
        // layout, waiting spinner and send-done layout are hidden.
        rootView = inflater.inflate(R.layout.dialog_update_dev_install_layout, null);
        logoView = rootView.findViewById(R.id.iv_dev_logo);
        modelText = rootView.findViewById(R.id.tv_dev_model);
        versionDesc = rootView.findViewById(R.id.tv_ver_des);
        hintText = rootView.findViewById(R.id.des_hit);

        installProgressLayout = rootView.findViewById(R.id.install_progress_layout);
        versionFileInfo = rootView.findViewById(R.id.version_file_info);
        downProgressText = rootView.findViewById(R.id.down_progress_des);
        sendResultText = rootView.findViewById(R.id.send_ret_text);
        installWarnText = rootView.findViewById(R.id.install_warn_tv);
        installProgressLayout.setVisibility(View.VISIBLE);
        sendResultText.setVisibility(View.GONE);
        progressBar = rootView.findViewById(R.id.progressBar);

        upgradeResultLayout = rootView.findViewById(R.id.upgrade_rst_layout);
        upgradeResultIcon = rootView.findViewById(R.id.upgrade_rst_iv);
        upgradeResultText = rootView.findViewById(R.id.upgrade_rst_tv);
        upgradeResultLayout.setVisibility(View.GONE);

        waitProgressLayout = rootView.findViewById(R.id.wait_progress);
        waitProgressLayout.setVisibility(View.GONE);
        sendDoneLayout = rootView.findViewById(R.id.send_done_layout);

        failHelpText = rootView.findViewById(R.id.intall_fail_help_tv);
        doneButton = rootView.findViewById(R.id.dev_install_done_btn);
        sendDoneLayout.setVisibility(View.GONE);
        // populateViews writes into the views found above, so it must follow them. startUpload
        // comes last so that progress callbacks find every view set.
        populateViews();
        startUpload();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag makes already-posted showResult calls return early. Cancelling the timer stops
        // a late success result from being scheduled.
        destroyed = true;
        if (waitUpgradeTimer != null) {
            waitUpgradeTimer.cancel();
            waitUpgradeTimer = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP;
        // The window width is set to the display width in pixels, with top gravity over a
        // transparent background.
        params.width = getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(params);
    }

    public final void startUpload() {
        // updateDev blocks on its own named thread. Exceptions become failure results, with the
        // same error-code extraction as onUpError.
        new NamedThread("UpdateDevInstallDialog_doUpload") {
            @Override
            public void vrun() {
                try {
                    updateService.updateDev(device, version, uploadListener);
                } catch (Exception e) {
                    int errCode = -1;
                    if (e instanceof UpdateException) {
                        errCode = ((UpdateException) e).errCode;
                    }
                    showResultDelayed(false, false, errCode);
                    Logger.error("UpdateDevInstallDialog", e);
                }
            }
        }.start();
    }

    public final void populateViews() {
        resultShown = false;
        // Uses the local logo file when a cloud record exists and the file is present. Both other
        // cases fall back to the default camera drawable.
        DeviceCloud deviceCloud = DalterexSDK.getModule(CameraService.class).devCloudDao.getByDeviceCloudUuid(this.device.devUuid);
        if(deviceCloud != null) {
            File file = deviceCloud.isLocalExist();
            if(file != null) {
                logoView.setImageURI(Uri.fromFile(file));
            } else {
                logoView.setImageResource(R.drawable.home_img_camera);
            }
        } else {
            logoView.setImageResource(R.drawable.home_img_camera);
        }
        modelText.setText(device.getInnerModel() + "(" + device.getDeviceName() + ")");
        String verSizeFormat = "";
        String verInfoFormat = "";
        // Category 4 picks the edog strings, 5 the radar strings, and any other value the device
        // strings. Both formats get the version string as argument 0; the size format also gets
        // the formatted size as argument 1.
        if (4 == version.getCategory()) {
            verSizeFormat = getString(R.string.update_edog_ver_size_info);
            verInfoFormat = getString(R.string.update_edog_verinfo);
        } else if (5 == version.getCategory()) {
            verSizeFormat = getString(R.string.update_radar_ver_size_info);
            verInfoFormat = getString(R.string.update_radar_verinfo);
        } else {
            verSizeFormat = getString(R.string.update_dev_ver_size_info);
            verInfoFormat = getString(R.string.update_dev_verinfo);
        }
        String verDesc = MessageFormat.format(verSizeFormat, version.getVersion(), UrlUtils.formatSize(version.getSize()));
        versionDesc.setText(verDesc);
        versionFileInfo.setText(MessageFormat.format(verInfoFormat, version.getVersion()));
        updateProgress(0);
        String warnDesc = version.getShowUpgradeWarnDesc();
        // A null or empty warning from the version falls back to the default warning string.
        if(!StringUtils.isEmpty(warnDesc)) {
            installWarnText.setText(warnDesc);
        } else {
            installWarnText.setText(getString(R.string.update_dev_title_warn));
        }

        // Returning true consumes the event. Before a result is shown, the back key is swallowed
        // so the dialog cannot be closed mid-install. Other keys, and every key once resultShown
        // is true, return false for default handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(resultShown) {
                    return false;
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        doneButton.setOnClickListener(this::onDoneClick);
    }

    private void onDoneClick(View view) {
        // Dismisses first, then hands the device to the callback supplied at construction.
        dismiss();
        deviceCallback.call(device);
    }

    public final void showResultDelayed(boolean success, boolean done, int errCode) {
        // Cancelling here also covers a call from the timer's own task, and an error that arrives
        // while the timer is still waiting.
        if(waitUpgradeTimer != null) {
            waitUpgradeTimer.cancel();
            waitUpgradeTimer = null;
        }
        long timeOut = 0;
        // Finished results are posted with a delay value of 1000; unfinished (failed) ones are
        // posted with 0. The done, success order matches showResult's parameters.
        if (done) {
            timeOut = 1000;
        }
        activity.postDelayed2(()-> showResult(done, success, errCode), timeOut);
    }

    private void showResult(boolean done, boolean success, int errCode) {
        // Both checks are needed because the posted call can run after the fragment or the
        // activity is gone.
        if(destroyed) {
            return;
        }
        if(activity == null ||
                activity.isDestroyed() ||
                activity.isFinishing()) {
            return;
        }
        resultShown = true;
        waitProgressLayout.setVisibility(View.GONE);
        sendDoneLayout.setVisibility(View.VISIBLE);
        // Done and successful shows the success icon layout. Done but not successful keeps the
        // progress layout, adds the sent message, and uses the manual hint when either UpdateUtils
        // check is true. Not done shows the help text plus a failure display.
        if(done) {
            failHelpText.setVisibility(View.GONE);
            if(success) {
                installProgressLayout.setVisibility(View.GONE);
                upgradeResultLayout.setVisibility(View.VISIBLE);
                upgradeResultIcon.setImageDrawable(getResources().getDrawable(R.drawable.update_ic_success));
                upgradeResultText.setText(getString(R.string.update_dev_send_success));
            } else {
                sendResultText.setVisibility(View.VISIBLE);
                sendResultText.setText(getString(R.string.update_dev_send_file_done));
                if(UpdateUtils.isDb1OldVersion(device) || UpdateUtils.isUserRebootDevManual(device)) {
                    hintText.setText(getString(R.string.update_dev_title_warn_done_manual));
                } else {
                    hintText.setText(getString(R.string.update_dev_title_warn_done));
                }
            }
            //强制更新本地缓存版本
            if(4 == version.getCategory()) {
                device.setEdogVersion(version.getVersion());
            } else if(5 == version.getCategory()) {
                device.setRadarVersion(version.getVersion());
            } else {
                // When the category is neither 4 nor 5, a device whose sp equals "ROADRAY" gets
                // its inner version updated; any other device gets its main version.
                if("ROADRAY".equals(device.sp)) {
                    device.setInnerVersion(version.getVersion());
                } else {
                    device.setVersion(version.getVersion());
                }
            }
            // Saved for every done result, including done without success.
            DalterexSDK.getModule(CameraService.class).devDao.save(device);
        } else {
            failHelpText.setVisibility(View.VISIBLE);
            // Code 4 replaces the progress layout with the failure icon layout. Any other code
            // keeps the progress layout and shows red failure text with the failed hint.
            if(errCode == 4) {
                installProgressLayout.setVisibility(View.GONE);
                upgradeResultLayout.setVisibility(View.VISIBLE);
                upgradeResultIcon.setImageDrawable(getResources().getDrawable(R.drawable.update_ic_failure));
                upgradeResultText.setText(getString(R.string.update_dev_send_failed));
            } else {
                progressBar.setVisibility(View.GONE);
                downProgressText.setVisibility(View.GONE);
                sendResultText.setText(getString(R.string.update_dev_send_failed));
                sendResultText.setTextColor(getResources().getColor(R.color.red_e81a1d));
                hintText.setText(getString(R.string.update_dev_title_warn_failed));
            }
        }
    }

    /**
     * Called from populateViews and from the posted upload callbacks. The text is the progress
     * label, a space, then the percent, e.g. "… 25%".
     */
    public final void updateProgress(int percent) {
        progressBar.setProgress(percent);
        downProgressText.setText(getString(R.string.update_dev_send_file_progress) + " " + percent + "%");
    }

    public void showDialog() {
        // The activity's simple class name serves as the fragment tag. The firmware download may
        // end while the app is in the background, after the activity saved its state.
        activity.getSupportFragmentManager().beginTransaction()
                .add(this, activity.getClass().getSimpleName()).commitAllowingStateLoss();
    }
}
