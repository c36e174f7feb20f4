/*
 * Shows a new app version's title and notes, downloads its package as soon as the view is created,
 * and tracks the progress. On a verified download it closes and passes the version to the
 * callback. startDownload runs the Downloader on a NamedThread, and its callbacks arrive in
 * downloadListener, which posts progress and the result back through the activity. A download
 * counts as good only when the file exists and its MD5 matches version.md5; otherwise a failure
 * text and a cancel button appear. The downloading flag starts false, turns true only on failure,
 * and is read by the back-key listener.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import download.RemoteFileHelper;
import app.download.Downloader;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import java.io.File;

import app.bytes.Callback;
import app.bytes.FileHashUtil;
import app.bytes.FileUtils;
import app.bytes.Logger;
import app.bytes.NamedThread;

public class UpdateAppDialog extends AbsDialogFragment {

    public BaseActivity activity;

    public Window window;
    public View rootView;
    public TextView titleView;
    public TextView contentView;
    public TextView cancelButton;
    public ProgressBar progressBar;
    public TextView progressText;

    public Version version;

    public Callback listener;

    /**
     * False while the download runs; set true only after a failure, which lets the back key
     * through again.
     */
    public boolean downloading = false;

    public UpdateService updateService;


    public RemoteFileHelper downloadListener = new RemoteFileHelper() {
        // Total bytes reported by onStart, used by every progress update and by onFinish to show
        // 100%.
        long totalSize = 0;

        @Override
        public void onStart(long totalSize) {
            this.totalSize = totalSize;
        }

        @Override
        public void onError(Exception e) {
            onDownloadFinished(false);
            Logger.error("UpdateAppDialog", e);
        }

        @Override
        public void onFinish(String filePath) {
            // The path is saved with the version before the hash check, so the stored record
            // points at the file even when the check then fails.
            updateProgress(totalSize, totalSize);
            version.localPath = filePath;
            updateService.versionDao.save(version);
            File file = new File(version.localPath);
            boolean isExist = file.exists();
            String md5 = FileHashUtil.getFileMd5(file);
            Logger.info("UpdateAppDialog", version.localPath + " isExist:" + isExist + " [" + version.md5 + "], ["
                    + md5 + "]");
            // The hashes are compared ignoring case; a missing file or a null hash counts as
            // failure.
            onDownloadFinished(isExist && md5 != null && md5.equalsIgnoreCase(version.md5));
        }

        @Override
        public void onFail(String errorMsg) {
            onDownloadFinished(false);
        }

        @Override
        public boolean onDownloadSize(long downloadSize) {
            updateProgress(totalSize, downloadSize);
            return false;
        }
    };

    public UpdateAppDialog() {
    }

    /**
     * Turns bytes into megabytes with two decimals, cut rather than rounded, and shows anything
     * under 1 MB as 1. For example, 5,242,880 bytes gives 5.0, which is padded to "5.0000" and cut
     * to the integer digits plus 3 characters, giving "5.00MB"; 12.3456 MB gives "12.34MB".
     */
    public String formatSize(float size) {
        float mb = size / 1024f / 1024f;
        if (mb < 1) {
            mb = 1;
        }
        String str = String.valueOf(mb);
        str += "000";
        str = str.substring(0, String.valueOf((int) mb).length() + 3);
        return str + "MB";
    }

    /**
     * Resets the views for a fresh download: progress at 0, cancel hidden and downloading false.
     */
    public void setupViews() {
        titleView.setText(getString(R.string.update_title_version_info) + ": " + version.version);
        contentView.setText(version.getShowDesc());
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        progressBar.setProgress(0);
        cancelButton.setVisibility(View.GONE);
        downloading = false;

        // The back key is blocked until the download has failed
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return !downloading && keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Posts the result to the activity after 1000 ms on success, so the 100% state stays shown for
     * a second, and at once on failure. The run is skipped when the activity is gone or finishing.
     */
    public final void onDownloadFinished(boolean success) {
        activity.postDelayed2(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
                if (success) {
                    dismiss();
                    // dismiss comes before the callback, so the dialog is already closing when the
                    // caller gets the version.
                    listener.call(version);
                } else {
                    // Lets the back key through and shows cancel, so the user can leave after a
                    // failure.
                    downloading = true;
                    cancelButton.setVisibility(View.VISIBLE);
                    progressText.setText(R.string.album_file_download_status_failed);
                    progressText.setTextColor(activity.getResources().getColor(R.color.color_EB1E1E));
                }
            }
        }, success ? 1000L : 0L);
    }

    /**
     * Posts the view changes through activity.post, so this can be called from the download
     * thread.
     */
    public final void updateProgress(final long totalSize, final long downloadSize) {
        activity.post(new Runnable() {
            @Override
            public void run() {
                String text = activity.getString(R.string.update_des_download_progress);
                // The multiplication comes first so integer math keeps precision: 500 of 2000
                // bytes gives 100*500/2000 = 25, where 500/2000*100 would give 0.
                long perc = 100 * downloadSize / totalSize;
                // Any count at or above the total shows 100%.
                if (downloadSize >= totalSize) {
                    progressText.setText(text + " (" + formatSize(totalSize) + ")" + ": 100%");
                    progressBar.setProgress(100);
                } else {
                    progressText.setText(text + " (" + formatSize(totalSize) + ")" + ": " + perc + "%");
                    progressBar.setProgress((int) perc);
                }
            }
        });
    }

    public UpdateAppDialog(BaseActivity baseActivity, Version version, Callback listener) {
        this.activity = baseActivity;
        this.listener = listener;
        this.updateService = DalterexSDK.getModule(UpdateService.class);
        this.version = version;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL,
                android.R.style.Theme_NoTitleBar_Fullscreen);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view when closeIfRecreated reports true for version, which the no-argument
        // constructor leaves null; no download starts in that case.
        if (closeIfRecreated(version)) {
            return null;
        }
        rootView = inflater.inflate(R.layout.dialog_update_app_layout, null);
        titleView = rootView.findViewById(R.id.des_title);
        contentView = rootView.findViewById(R.id.dialog_content);
        cancelButton = rootView.findViewById(R.id.tv_cancel);
        progressBar = rootView.findViewById(R.id.progressBar);
        progressText = rootView.findViewById(R.id.tv_progress);
        // setupViews runs before startDownload, so the flag and progress are reset before any
        // callback can touch them.
        setupViews();
        startDownload();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP;
        params.width = getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(params);
    }

    /**
     * Deletes any file already at the target path, then downloads there. An exception thrown
     * around the call is reported as a failure, the same way as a failed download.
     */
    public void startDownload() {
        NamedThread nt = new NamedThread("UpdateAppDialog_doDownload") {
            @Override
            public void vrun() {
                try {
                    File desFile = new File(version.getLocalPathByDownloadPath());
                    FileUtils.deleteFile(desFile.getAbsolutePath());
                    Downloader downloader = new Downloader();
                    downloader.download(version.downloadPath, desFile,
                            downloadListener.toDownloadListener(), true);
                } catch (Exception e) {
                    onDownloadFinished(false);
                    Logger.error("UpdateAppDialog", e);
                }
            }
        };
        nt.start();
    }

    public void showUpdateDialog() {
        // Uses the activity's simple class name as the fragment tag.
        show(activity.getSupportFragmentManager(), activity.getClass().getSimpleName());
    }
}
