/*
 * Shows the files queued in the remote-resource service's temporary download list, downloads them
 * from the current camera and tracks the state of each one. onCreate copies that list into
 * fileList, builds the views and sets the counter. The first onResume switches the device to work
 * mode 2 on a background thread, then starts the download and registers the listener. Listener
 * callbacks post handler messages (1 progress, 2 row redraw, 3 all finished, 4 counter text),
 * which onHandleMessage applies by finding rows through holderByUrl, a map filled at bind time.
 * Until message 3 sets downloadDone, leaving the page asks for confirmation and then cancels the
 * whole list.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalterex.app.R;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.listener.FileDonwloadListener;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.widget.progress.RoundProgressBar;

import app.bytes.Logger;
import app.bytes.NamedThread;

import app.error.CodedException;

import app.share.DialogFactory;
import app.share.ScreenUtils;
import app.share.WeakHandler;

import app.ui.dialog.DefaultDialog;

import app.util.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public class FileDownloadActivity extends AbsActionbarActivity implements View.OnClickListener {

    public TextView cancelButton;
    public RecyclerView fileListView;
    public DownloadAdapter adapter;
    public TextView statisInfoView;

    /**
     * Set only by handler message 3. Once true, both back and the cancel button close the page
     * without asking.
     */
    public boolean downloadDone = false;
    public boolean firstResume = true;
    public boolean initialized = false;

    /**
     * Every adapter position, click position and single-cancel index refers to this list, so its
     * order must stay fixed after loadDownloadList.
     */
    public List<RemoteFile> fileList;
    public AlbumService albumService;
    public Device device;
    /**
     * Maps a file's remoteUrl to the holder most recently bound to it, so that callbacks can
     * update one row. The entry is overwritten on every bind, and files with the same remoteUrl
     * share a single entry.
     */
    public Map<String, DownloadViewHolder> holderByUrl = new HashMap<>();

    /**
     * Listener callbacks post here instead of touching views. Each message is passed to
     * onHandleMessage.
     */
    public WeakHandler<FileDownloadActivity> uiHandler = new WeakHandler<FileDownloadActivity>(this) {
        @Override
        public void handleMessage(Message msg) {
            FileDownloadActivity.this.onHandleMessage(msg);
        }
    };

    /**
     * Start, finish, error and stop all post message 2 to redraw the row, while size updates post
     * message 1 to change only the progress ring. Finish, error and stop also recount the totals
     * through refreshStats. isInterrupt always answers false.
     */
    public FileDonwloadListener downloadListener = new FileDonwloadListener() {
        @Override
        public void onStart(RemoteFile item, long fileSize) {
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = item;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onDownloadSize(RemoteFile item, long downedSize) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = item;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onFinish(RemoteFile item) {
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = item;
            uiHandler.sendMessage(msg);
            refreshStats();
        }

        @Override
        public void onDownError(RemoteFile item, CodedException e) {
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = item;
            uiHandler.sendMessage(msg);
            Logger.w(className, "onDownError:" + item.remoteUrl);
            refreshStats();
        }

        @Override
        public void onStopped(RemoteFile item) {
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = item;
            uiHandler.sendMessage(msg);
            refreshStats();
        }

        @Override
        public boolean isInterrupt(RemoteFile item) {
            return false;
        }
    };

    @Override
    public void onBackPressed() {
        if (downloadDone) {
            super.onBackPressed();
            return;
        }

        showCancelConfirmDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The same rule as back: close immediately once done, otherwise confirm before
            // cancelling everything.
            case R.id.download_cancel_btn: {
                if (downloadDone) {
                    finish();
                    return;
                }
                showCancelConfirmDialog();
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews must run before loadDownloadList, which writes to statisInfoView. The device
        // is captured here for the later work-mode switch in onResume.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_download_layout);
        EventBus.getDefault().register(this);
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        device = cameraService.curConnectedDevice;
        initViews();
        loadDownloadList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        // albumService is set in loadDownloadList during onCreate, so it is available here.
        albumService.cameraDownloadMgr.unRegisterFileDonwloadListener(downloadListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceMsgReceive(final CameraEBusMsg msg) {
        // Ignored once the page is closing, so a repeated message 263426 does not cancel the list
        // twice.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // Message 263426 cancels every file in this page's list and closes the page.
        if (msg.msgId == 263426) {
            albumService.cameraDownloadMgr.cancelDownloadFiles(fileList);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(final AlbumEBusMsg msg) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        Logger.w(className, "[[eventBus]], new msg received:" + msg.msgId);
        // Message 197635 redraws all rows.
        if (msg.msgId == 197635) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenUtils.applyScreenSettings(this);
        // Only the first resume switches the device to work mode 2, on a separate thread, and then
        // starts the downloads on the main thread. Later resumes only redraw.
        if (firstResume) {
            firstResume = false;
            new NamedThread("SWITCH_PLAYBACK"){
                @Override
                public void vrun() {
                    DalterexSDK.getModule(CameraService.class).swithchWorkMode(device, 2);
                    // startDownloadFiles runs only after swithchWorkMode returns, and it checks
                    // for itself whether the page was left in the meantime.
                    post(FileDownloadActivity.this::startDownloadFiles);
                }
            }.start();
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onHandleMessage(Message msg) {
        switch (msg.what) {
            // The percentage is downedSize * 100 / fileSize; for example, 3,000,000 of 12,000,000
            // bytes gives 25. A file with no bound row is skipped.
            case 1: {
                RemoteFile file = (RemoteFile) msg.obj;
                DownloadViewHolder viewHolder = holderByUrl.get(file.remoteUrl);
                if (viewHolder != null) {
                    int progress = (int) (file.downedSize * 100 / file.fileSize);
                    viewHolder.progressBar.setProgress(progress);
                    Logger.w(className, viewHolder.position + " setProgress:" + progress + "/100 ");
                }
                break;
            }
            // Rebinding the row lets onBindViewHolder choose between the progress ring and the
            // status text for the new state.
            case 2: {
                RemoteFile file = (RemoteFile) msg.obj;
                DownloadViewHolder viewHolder = holderByUrl.get(file.remoteUrl);
                if (viewHolder != null) {
                    adapter.notifyItemChanged(viewHolder.position);
                    Logger.w(className, "notifyItemChanged:" + viewHolder.position);
                }
                break;
            }
            case 3: {
                // getTarget returns the activity held by the WeakHandler, which is this same page.
                uiHandler.getTarget().downloadDone = true;
                cancelButton.setText(getString(R.string.comm_btn_done));
                break;
            }
            case 4: {
                // arg1 carries the done count computed in refreshStats, shown against the full
                // list size.
                statisInfoView.setText(MessageFormat.format(
                        getString(R.string.album_file_download_statis), msg.arg1, fileList.size()));
                break;
            }
        }
    }

    public final void showCancelConfirmDialog() {
        // The first button only closes the dialog. The second cancels every file in the list and
        // finishes the page.
        DefaultDialog defaultDialog = DialogFactory.createTwoButtonDialog(this,
                getString(R.string.album_file_download_cancel_confirm), "cacel_down_DLG");
        defaultDialog.setFirstButtonText(getString(R.string.album_file_download_abort_cancel));
        defaultDialog.setSecondButtonText(getString(R.string.album_file_download_confirm_cancel));
        defaultDialog.setSecondButtonListener(v -> onCancelAllConfirmed(defaultDialog, v));
        defaultDialog.show();
    }
    private void onCancelAllConfirmed(final DefaultDialog defaultDialog, View view) {
        defaultDialog.dismiss();
        albumService.cameraDownloadMgr.cancelDownloadFiles(fileList);
        finish();
    }
    /**
     * Cancels only the file at this position; the page stays open.
     */
    private void onCancelSingleConfirmed(final DefaultDialog defaultDialog, int position, View view) {
        defaultDialog.dismiss();
        albumService.cameraDownloadMgr.cancelDownloadFile(fileList.get(position));
    }

    public final void refreshStats() {
        // Status 4 counts as done, and statuses 3, 4 and 5 all count as finished. Any other status
        // keeps allOut false. Example: statuses 4, 5 and 2 send a counter of 1 and no message 3;
        // once the 2 becomes 4, the counter is 2 and message 3 follows. The results reach the
        // views only through uiHandler.
        int doneCount = 0;
        boolean allOut = true;
        for (RemoteFile remoteFile : fileList) {
            if (remoteFile.downStatus == 4
                    || remoteFile.downStatus == 5
                    || remoteFile.downStatus == 3) {
                if (remoteFile.downStatus == 4) {
                    doneCount++;
                }
            } else {
                allOut = false;
            }
        }
        Message msg = Message.obtain();
        msg.what = 4;
        msg.arg1 = doneCount;
        uiHandler.sendMessage(msg);

        if (allOut) {
            msg = Message.obtain();
            msg.what = 3;
            uiHandler.sendMessage(msg);
        }
    }

    public final void loadDownloadList() {
        // Builds a new list from tmpDownFileList, so later additions or removals in the service's
        // list do not change the rows here; the elements are the same RemoteFile objects. The
        // counter starts at 0 out of the list size.
        albumService = DalterexSDK.getModule(AlbumService.class);
        fileList = new ArrayList<>();
        fileList.addAll(albumService.remoteResService.tmpDownFileList);

        statisInfoView.setText(MessageFormat.format(
                getString(R.string.album_file_download_statis), 0, fileList.size()));
    }

    public final void initViews() {
        cancelButton = (TextView) findViewById(R.id.download_cancel_btn);
        statisInfoView = (TextView) findViewById(R.id.down_statis_info);
        fileListView = (RecyclerView) findViewById(R.id.dowload_file_listview);
        // Creating the adapter here, before any bind, makes it the one that the handler and
        // onResume refresh.
        fileListView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DownloadAdapter();
        fileListView.setAdapter(adapter);

        cancelButton.setOnClickListener(this);
    }

    public final void onItemClicked(int position) {
        // Status 4 opens a preview of the downloaded file, status 2 asks to cancel that one file,
        // and every other status does nothing. If the downloaded file is no longer on disk, an
        // error is shown instead.
        RemoteFile item = fileList.get(position);
        if (item.downStatus == 4) {
            File destFile = new File(item.downloadPath);
            if (!destFile.exists()) {
                showError(R.string.album_con_deleted_file);
            } else {
                // 从下载列表点击跳转到图库来预览，则要显示所有已下载的列表
                List<VBaseFile> videoFiles = new ArrayList<>();
                List<String> imageFiles = new ArrayList<>();
                // Only status-4 files with a localFile are collected: mediaType 1 into images by
                // local URL, mediaType 2 into videos. Example: for images A and C and video B,
                // clicking C gives no video match, so the image pager opens at index 1 of [A, C].
                for (RemoteFile rfile : fileList) {
                    if (rfile.downStatus == 4 && rfile.localFile != null) {
                        if (rfile.mediaType == 1) {
                            imageFiles.add(rfile.localFile.getLocalUrl());
                        } else if (rfile.mediaType == 2) {
                            videoFiles.add(rfile.localFile);
                        }
                    }
                }

                // Only non-null entries were added, so a null localFile is not found here. It
                // falls through to the image branch with -1, and nothing opens.
                int pos = videoFiles.indexOf(item.localFile);
                if (pos >= 0) {
                    Intent intent = new Intent(this, LocalVideoPlayerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("filelist", (Serializable) videoFiles);
                    bundle.putInt("img_pos", pos);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    pos = item.localFile == null ? -1 : imageFiles.indexOf(item.localFile.getLocalUrl());
                    if (pos >= 0) {
                        Intent intent = new Intent(this, LocalImagePagerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putStringArray("imgs_extr", imageFiles.toArray(new String[imageFiles.size()]));
                        bundle.putInt("img_pos", pos);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        } else if (item.downStatus == 2) {
            DefaultDialog defaultDialog = DialogFactory.createTwoButtonDialog(this,
                    getString(R.string.album_file_download_cancel_confirm), "cacel_down_DLG");
            defaultDialog.setFirstButtonText(getString(R.string.album_file_download_abort_cancel));
            defaultDialog.setSecondButtonText(getString(R.string.album_file_download_confirm_cancel));
            defaultDialog.setSecondButtonListener(view -> onCancelSingleConfirmed(defaultDialog, position, view));
            defaultDialog.show();
        }
    }

    public final void startDownloadFiles() {
        // With an empty list, or once the page is left, neither the download nor the listener is
        // started.
        if (fileList.isEmpty() || isDestroyed() || isFinishing()) {
            return;
        }
        // The whole list is handed over at once. The listener is registered right after and only
        // once, because this method runs only from the first resume; onDestroy unregisters it.
        albumService.cameraDownloadMgr.downloadFile(fileList, true, true);
        albumService.cameraDownloadMgr.registerFileDonwloadListener(downloadListener);
    }

    /**
     * One row per fileList entry, in list order.
     */
    public final class DownloadAdapter extends RecyclerView.Adapter<DownloadViewHolder> {

        public DownloadAdapter() {
        }

        @NonNull
        @Override
        public FileDownloadActivity.DownloadViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            final LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            View view = layoutInflater.inflate(R.layout.file_download_list_item, viewGroup, false);
            return new DownloadViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final DownloadViewHolder viewHolder, int i) {
            RemoteFile item = fileList.get(i);
            viewHolder.position = i;

            holderByUrl.put(item.remoteUrl, viewHolder);
            viewHolder.nameView.setText(item.name);
            if (item.fileSize == 0) {
                viewHolder.descView.setText(item.datetime + "    -- KB");
            } else {
                viewHolder.descView.setText(item.datetime + "   " + StringUtils.formatFileSize(item.fileSize));
            }
            Glide.with(getBaseContext()).load(item.getThumbnailLocalPath())
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(viewHolder.thumbView);
            if (item.downStatus != 2) {
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.statusView.setVisibility(View.VISIBLE);
                if (item.downStatus == 1) {
                    viewHolder.statusView.setText(getString(R.string.album_file_download_status_wait));
                    viewHolder.statusView.setTextColor(getResources().getColor(R.color.color_theme));
                } else if (item.downStatus == 3) {
                    viewHolder.statusView.setText(getString(R.string.album_file_download_status_cancel));
                    viewHolder.statusView.setTextColor(getResources().getColor(R.color.color_A0A6B0));
                } else if (item.downStatus == 4) {
                    viewHolder.statusView.setText(getString(R.string.album_file_download_status_down));
                    viewHolder.statusView.setTextColor(getResources().getColor(R.color.color_A0A6B0));
                } else if (item.downStatus == 5) {
                    viewHolder.statusView.setText(getString(R.string.album_file_download_status_failed));
                    viewHolder.statusView.setTextColor(getResources().getColor(R.color.color_EB1E1E));
                }
            } else {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.statusView.setVisibility(View.GONE);

                int progress = item.fileSize == 0 ? 0 : (int) (item.downedSize * 100 / item.fileSize);
                viewHolder.progressBar.setProgress(progress);
            }
        }

        @Override
        public int getItemCount() {
            return fileList.size();
        }
    }

    /**
     * position is the index from the last bind, which the handler uses to redraw the row.
     */
    public final class DownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public int position = -1;

        public ImageView thumbView;
        public TextView nameView;
        public TextView descView;
        public TextView statusView;
        public RoundProgressBar progressBar;

        public DownloadViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.down_file_thumb);
            nameView = (TextView) itemView.findViewById(R.id.down_file_name);
            descView = (TextView) itemView.findViewById(R.id.down_file_des);
            statusView = (TextView) itemView.findViewById(R.id.down_file_status_text);
            progressBar = (RoundProgressBar) itemView.findViewById(R.id.download_progress);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is negative while the holder has no current adapter position, and
            // such clicks are ignored.
            int position = getAdapterPosition();
            if (position >= 0) {
                onItemClicked(position);
            }
        }
    }
}
