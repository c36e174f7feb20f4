/*
 * Shows a full-screen dialog, which the back key does not close, and downloads a list of firmware
 * versions one after another on a single background thread. It shows the current version's name
 * and its byte progress. Each file is checked against its md5; on a match the version is marked
 * done and saved through updateService.versionDao. When the loop ends, the UI thread either
 * reports a failure, keeping the dialog open if nothing succeeded, or dismisses the dialog and
 * passes each verified version to the callback. The cancel button sets canceled, which stops the
 * running download and the loop and suppresses the callback.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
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

import com.dalterex.app.R;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.bytes.Callback;
import app.bytes.FileHashUtil;
import app.bytes.FileUtils;
import app.bytes.Logger;
import app.bytes.NamedThread;
import app.download.Downloader;
import app.error.CodedException;
import download.DownloadListener;

/**
 * Downloads the new firmware versions one after another (same storage and md5 check as the app
 * update). Each version that arrives whole is saved with its local path and handed to the callback.
 */
public class UpdateDevDownloadDialog extends AbsDialogFragment {

    public BaseActivity activity;
    public UpdateService updateService;
    public List<Version> versions = new ArrayList<>();
    public Callback listener;

    public Window window;
    public View rootView;
    public TextView titleView;
    public ProgressBar progressBar;
    public TextView progressText;
    public TextView cancelButton;

    /**
     * Written on the UI thread and read on the download thread, both between versions and through
     * the downloader's isInterrupt.
     */
    public volatile boolean canceled = false;
    /**
     * Once any version fails, this stays true for the rest of the run.
     */
    public boolean failed = false;

    /**
     * Used when the system re-creates the fragment. All fields are then empty, and onCreateView
     * closes the dialog at once.
     */
    public UpdateDevDownloadDialog() {
    }

    public UpdateDevDownloadDialog(BaseActivity activity, UpdateService updateService, List<Version> versions, Callback listener) {
        this.activity = activity;
        this.updateService = updateService;
        this.versions.addAll(versions);
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (closeIfRecreated(activity)) {
            return null;
        }
        rootView = inflater.inflate(R.layout.dialog_update_dev_download_layout, null);
        titleView = rootView.findViewById(R.id.des_title);
        progressBar = rootView.findViewById(R.id.progressBar);
        progressText = rootView.findViewById(R.id.tv_progress);
        cancelButton = rootView.findViewById(R.id.tv_cancel);
        progressBar.setProgress(0);
        cancelButton.setOnClickListener(v -> {
            canceled = true;
            dismiss();
        });
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // back cancels only through the cancel button
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // Downloading starts only once the views exist, because every progress update writes to
        // them.
        startDownload();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        window = getDialog().getWindow();
        // Places the window at the top, at full screen width, with no window background of its
        // own.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP;
        params.width = getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(params);
    }

    public void startDownload() {
        new NamedThread("UpdateDevDownloadDialog_doDownload") {
            @Override
            public void vrun() {
                List<Version> done = new ArrayList<>();
                for (Version version : versions) {
                    // A cancel ends the thread without posting onAllDownloaded, so the callback
                    // never runs, even for versions already finished.
                    if (canceled) {
                        return;
                    }
                    // A failed version does not stop the loop; later versions are still tried.
                    if (downloadVersion(version)) {
                        done.add(version);
                    } else {
                        failed = true;
                    }
                }
                activity.post(() -> onAllDownloaded(done));
            }
        }.start();
    }

    /**
     * Downloads one version into the app's storage and keeps it only when its md5 matches.
     */
    public final boolean downloadVersion(Version version) {
        activity.post(() -> titleView.setText(getString(R.string.update_title_version_info) + ": "
                + version.model + " " + version.version));
        try {
            File desFile = new File(version.getLocalPathByDownloadPath());
            // Any file already at the target path is removed first, so only a file written by this
            // download can pass the check below.
            FileUtils.deleteFile(desFile.getAbsolutePath());
            // The one-element array lets the anonymous listener hand the finished path back. It
            // stays null unless onFinish was called before download returned.
            final String[] finished = new String[1];
            new Downloader().download(version.downloadPath, desFile, new DownloadListener() {
                long totalSize = 0;

                @Override
                public void onStart(long fileSize) {
                    totalSize = fileSize;
                    version.downStatus = Version.DOWN_STATUS_DOWNING;
                }

                @Override
                public void onDownError(CodedException e, String file) {
                    Logger.error("UpdateDevDownloadDialog", e);
                }

                @Override
                public void onDownloadPercent(float percent) {
                }

                @Override
                public void onDownloadSize(long downedSize) {
                    version.downedSize = downedSize;
                    updateProgress(totalSize, downedSize);
                }

                @Override
                public void onFinish(String file) {
                    finished[0] = file;
                }

                @Override
                public void onStopped(String reason, String file) {
                }

                @Override
                public boolean isInterrupt() {
                    return canceled;
                }
            }, true);
            if (finished[0] == null) {
                // A missing result counts as cancelled if the user pressed cancel, and as failed
                // otherwise.
                version.downStatus = canceled ? Version.DOWN_STATUS_CANCEL : Version.DOWN_STATUS_FAILED;
                return false;
            }
            File file = new File(finished[0]);
            String md5 = FileHashUtil.getFileMd5(file);
            Logger.info("UpdateDevDownloadDialog", finished[0] + " isExist:" + file.exists() + " [" + version.md5
                    + "], [" + md5 + "]");
            // Hashes are compared ignoring case. A missing file or a null hash fails the version
            // just like a mismatch.
            if (!file.exists() || md5 == null || !md5.equalsIgnoreCase(version.md5)) {
                version.downStatus = Version.DOWN_STATUS_FAILED;
                return false;
            }
            version.localPath = finished[0];
            version.downStatus = Version.DOWN_STATUS_DONE;
            // Only verified versions are saved, with localPath pointing at the downloaded file.
            updateService.versionDao.save(version);
            return true;
        } catch (Exception e) {
            Logger.error("UpdateDevDownloadDialog", e);
            version.downStatus = Version.DOWN_STATUS_FAILED;
            return false;
        }
    }

    public final void updateProgress(final long totalSize, final long downloadSize) {
        activity.post(() -> {
            // An unknown or zero total size leaves the progress unchanged instead of dividing by
            // zero.
            if (totalSize <= 0) {
                return;
            }
            // Multiplying before dividing keeps whole percents in long arithmetic: 500 of 2000
            // bytes gives 50000 / 2000 = 25. The min caps the value at 100.
            long perc = Math.min(100, 100 * downloadSize / totalSize);
            progressText.setText(activity.getString(R.string.update_des_download_progress) + ": " + perc + "%");
            progressBar.setProgress((int) perc);
        });
    }

    public final void onAllDownloaded(List<Version> done) {
        // Nothing is touched after a cancel or once the activity is going away, since the dialog
        // and its views belong to it.
        if (canceled || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        if (failed) {
            // the cancel button stays to close the dialog after a failure
            progressText.setText(R.string.album_file_download_status_failed);
            if (done.isEmpty()) {
                return;
            }
        }
        // With at least one verified version, the dialog closes even after a partial failure. The
        // callback then runs once per version, in download order.
        dismissAllowingStateLoss();
        for (Version version : done) {
            listener.call(version);
        }
    }

    public void showDialog() {
        showDialog(activity);
    }
}
