/*
 * Pages through remote album images full screen, on top of LocalImagePagerActivity. initData
 * copies the service's tmpDownFileList into remoteFiles, picks the start image from the "img_pos"
 * extra and mirrors each remote URL into filePaths. Each page decodes the best local copy of its
 * image, and when none exists it asks for a thumbnail download and shows waitProgress. EventBus
 * thumbnail messages then refresh the thumbnails and, for the current image, the pages. The bottom
 * menu offers download or filter and share depending on whether the image is downloaded. Delete
 * goes through a confirm dialog and DeleteFileTask, which calls back onFileDeleted after both
 * lists have shrunk.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.widget.ShareViewLayout;
import com.dalterex.app.ui.widget.photoviewer.PhotoView;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

import app.ui.dialog.DefaultDialog;

import app.util.ImageUtils;
import app.util.StringUtils;

import setup.AppSetup;

import app.bytes.Logger;

import async.AsyncJob;

import app.share.DialogFactory;
import app.share.PermissionUtils;
import app.share.ShareUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * @description show remote image gallery;
 */
public class RemoteImagePagerActivity extends LocalImagePagerActivity {
    /**
     * Static so it can be passed as the denied-permission callback in onClick.
     */
    public static void showPermissionTip() {
        AppSetup.showTip(R.string.request_permissions_result_tip);
    }
    /**
     * A copy of the service's list whose positions match pager and thumbnail positions; filePaths
     * holds the same entries' URLs in the same order.
     */
    public List<RemoteFile> remoteFiles = new ArrayList<>();
    public RemoteImage currentImage;
    public CameraService cameraService;
    public View waitProgress;
    /**
     * Its remoteResService supplies the start list, thumbnail downloads and file deletion.
     */
    public AlbumService albumService2;

    @Override
    public PagerAdapter createPagerAdapter() {
        return new ImagePagerAdapter();
    }

    /**
     * Returns the downloaded state of the file at pos; pos must be within remoteFiles.
     */
    @Override
    public boolean isItemDownloading(int pos) {
        if(remoteFiles.get(pos).isDownloaded()) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void onPageChanged(int position) {

    }

    public class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return remoteFiles == null ? 0 : remoteFiles.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View picV = (View) object;
            Object tag = picV.getTag();
            if(tag != null && tag instanceof PhotoView) {
                PhotoView photoView = (PhotoView)tag;
                if(photoView.getPhoto() != null &&
                        !photoView.getPhoto().isRecycled()) {
                    photoView.getPhoto().recycle();
                }
                photoView.release();
            }
            container.removeView(picV);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Logger.w(className,"instantiateItem:" + position);
            View layout = LayoutInflater.from(getBaseContext()).inflate(R.layout.image_listitem_pager, container, false);
            final PhotoView photoView = layout.findViewById(R.id.image);
            photoView.setMaxInitialScale(1);
            photoView.setZoomable(true);
            final RemoteImage image = (RemoteImage) remoteFiles.get(position);

            new AsyncJob<Object,Bitmap>(){
                @Override
                public Bitmap doInBackground(Object obj) {
                    Bitmap ret = null;
                    try{
                        ret = decodeBitmap(1,image);
                    }catch (OutOfMemoryError e){
                        // An OutOfMemoryError is caught here as well as inside decodeBitmap, so
                        // the job returns null rather than failing.
                        System.gc();
                    }
                    return ret;
                }

                @Override
                public void onPostExecute(Bitmap object) {
                    if (object != null){
                        photoView.setPhoto(object);
                    }
                }
            }.execute();

            layout.setTag(photoView);
            container.addView(layout, 0);
            return layout;
        }
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            if (object == currentView) {
                return;
            }
            if (currentView != null && currentView.getTag() != null && currentView.getTag() instanceof PhotoView) {
                ((PhotoView)currentView.getTag()).resetScale();
            }
            currentView = (View) object;
            if (position < remoteFiles.size() && selectedPositions.contains(position)){
                AppSetup.showToast(R.string.album_con_deleted_file);
            }
        }
    }

    /**
     * Hides waitProgress once any big thumbnail of currentImage exists, and skips the update after
     * destruction.
     */
    public Runnable waitProgressUpdater = new Runnable() {
        @Override
        public void run() {
            if (!isDestroyed()){
                waitProgress.setVisibility(currentImage.isSomeThumbnailBigExists() ? View.GONE : View.VISIBLE);
            }
        }
    };

    /**
     * Picks a source in this order: downloaded file, big thumbnail, small thumbnail; with none, it
     * queues a priority thumbnail download and returns null. Decodes to screen size divided by
     * ratio and retries once at twice the ratio after an OutOfMemoryError, so a 1080x1920 screen
     * goes from 1080x1920 to 540x960. A second failure returns null.
     */
    public Bitmap decodeBitmap(final int ratio, final RemoteImage image) {
        String  path;
        if(image.isDownloaded()) {
            path = image.localFile.getLocalUrl();
        } else if(image.isThumbnailBigExists()) {
            path = image.getBigThumbnailLocalPath();
        } else if(image.isThumbnailExists()) {
            path = image.getThumbnailLocalPath();
        } else {
            // Posted so the visibility change goes through the view queue rather than the decoding
            // job.
            post(waitProgressUpdater);
            albumService2.remoteResService.downloadThumbnailsPrior(image);
            path = null;
        }
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            bitmap = ImageUtils.decodeThumbnail(path,
                    displayMetrics.widthPixels / ratio,
                    displayMetrics.heightPixels / ratio, false);
        } catch (OutOfMemoryError error) {
            System.gc();
            try {
                final int recondRatio = ratio * 2;
                bitmap = ImageUtils.decodeThumbnail(path,
                        displayMetrics.widthPixels / recondRatio,
                        displayMetrics.heightPixels / recondRatio, false);
            } catch (OutOfMemoryError e) {

            }

        }
        return bitmap;
    }

    @Override
    public String getThumbnailPath(int index) {
        // An index past the end falls back to the first file, so index 3 with three files reads
        // file 0; a negative index is not adjusted.
        int safeIndex = index >= remoteFiles.size() ? 0 : index;
        RemoteFile file = remoteFiles.get(safeIndex);
        String thumbnailLocalPath = file.getThumbnailLocalPath();
        // When the remote thumbnail file is missing but the image is downloaded, the local file's
        // own thumbnail path is used.
        if (!new File(thumbnailLocalPath).exists() && file.isDownloaded()) {
            return file.localFile.getThumbnailPath();
        }
        return file.getThumbnailLocalPath();
    }

    @Override
    public void initViews(){
        super.initViews();
        downloadBtnLayout.setOnClickListener(this);
    }

    @Override
    public void initData(){
        // Registered first so thumbnail messages are received. img_pos, default 0, sets both
        // lastIndex and currentIndex and must be a valid position in a non-empty list, because
        // currentImage is read from it directly.
        EventBus.getDefault().register(this);
        Bundle bundle = getIntent().getExtras();
        lastIndex = currentIndex = bundle.getInt("img_pos", 0);
        albumService2 = DalterexSDK.getModule(AlbumService.class);
        remoteFiles.addAll(albumService2.remoteResService.tmpDownFileList);
        cameraService = DalterexSDK.getModule(CameraService.class);
        currentImage = (RemoteImage) remoteFiles.get(currentIndex);
        filePaths = new ArrayList<>(remoteFiles.size());
        for (RemoteFile image : remoteFiles){
            filePaths.add(image.remoteUrl);
        }
    }
    @Override
    public void updateTitle(int i){
        super.updateTitle(i);
        // currentImage follows currentIndex after the superclass update, so the bottom menu and
        // later actions work on the visible image.
        currentImage = (RemoteImage) remoteFiles.get(currentIndex);
        updateBottomMenu(currentImage);
    }

    /**
     * Finds waitProgress lazily. The spinner shows only when the image has neither a big thumbnail
     * nor a download; downloaded images get filter and share, the others get download.
     */
    public void updateBottomMenu(RemoteImage image){
        if (image == null){
            return;
        }
        if (waitProgress == null){
            waitProgress = findViewById(R.id.wait_progress);
        }
        boolean canDownloaded = image.isDownloaded();
        waitProgress.setVisibility(!image.isSomeThumbnailBigExists() && !canDownloaded ? View.VISIBLE : View.GONE );
        Logger.w(className,"updateBottomMenu img:" + image.remoteUrl);
        filterBtnLayout.setVisibility(canDownloaded ? View.VISIBLE : View.GONE);
        shareBtnLayout.setVisibility(canDownloaded ? View.VISIBLE : View.GONE);
        downloadBtnLayout.setVisibility(canDownloaded ? View.GONE : View.VISIBLE);
    }

    /**
     * Runs after the deleted entry is already gone from remoteFiles. An empty list closes the
     * screen; otherwise the index is clamped, so deleting index 2 of three files leaves two and
     * moves currentIndex to 1.
     */
    public void onFileDeleted(){
        showError(R.string.comm_file_del_done);
        if (remoteFiles.size()<=0){
            finish();
        }else{
            if (currentIndex >= remoteFiles.size()){
                currentIndex = remoteFiles.size() - 1;
            }
            pagerAdapter.notifyDataSetChanged();
            thumbAdapter.notifyDataSetChanged();
            pager.setCurrentItem(currentIndex);
            updateTitle(currentIndex);
        }
    }

    @Override
    public void onDeleteClick() {
        DefaultDialog tmpDialog = DialogFactory.createTwoButtonDialog(this, getString(R.string.comm_confirm_delete), "DO_VIDEO_DLG");
        tmpDialog.setSecondButtonText(getString(R.string.comm_btn_delete));
        tmpDialog.setSecondButtonColor(R.color.color_EB1E1E);
        tmpDialog.setSecondButtonListener(view -> {
            tmpDialog.dismiss();
            // Checked against filePaths before the task starts; DeleteFileTask hides waitProgress
            // when it finishes.
            if (currentIndex >= filePaths.size() || currentIndex < 0){
                showError(R.string.album_con_deleted_file);
            }else {
                waitProgress.setVisibility(View.VISIBLE);
                new DeleteFileTask(this).execute();
            }
        });
        tmpDialog.show();
    }

    @Override
    public void onFilterClick() {
        // Filter is offered only for downloaded images, which have a localFile path.
        String path = currentImage.localFile.getLocalUrl();
        Intent intent = new Intent(this, ImageEditActivity.class);
        intent.putExtra("key_filter_image_path", path);
        startActivity(intent);
    }

    @Override
    public void onShareClick(){
        DialogFactory.createBottomShareDialog(this, ShareUtils.SHARE_TYPE_IMG, this::buildShareData).showForActivity();
    }

    /**
     * Passed as a supplier, so the file URI of the current local copy is built when the share
     * dialog asks for it.
     */
    private ShareViewLayout.ShareInfo buildShareData(){
        Uri uri = Uri.parse("file://" + currentImage.localFile.getLocalUrl());
        return new ShareViewLayout.ShareInfo(uri, ShareUtils.SHARE_TYPE_IMG, "");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Download acts only for an image not yet downloaded, and only after storage permission is
        // granted.
        if(id == R.id.file_download_btn_lay) {
            if(currentImage != null && !currentImage.isDownloaded()) {
                PermissionUtils.requestStoragePermission(this, this::downloadCurrentImage,
                        RemoteImagePagerActivity::showPermissionTip);
            }
        }
    }

    public void downloadCurrentImage() {
        waitProgress.setVisibility(View.VISIBLE);
        // Captured before the job so a page change during the download doesn't change which image
        // is checked or handed on.
        final RemoteImage image = currentImage;
        new AsyncJob<Object,Boolean>(){
            @Override
            public Boolean doInBackground(Object obj) {
                try {
                    cameraService.deviceRouter.downloadImage(
                            cameraService.curConnectedDevice, image,
                            null);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                // Exceptions from the download are swallowed; success is judged only by the
                // image's downloaded state afterwards.
                return image.isDownloaded();
            }

            @Override
            public void onPostExecute(Boolean isCurrDown) {
                if (!isDestroyed()) {

                    if(isCurrDown) {
                        showError(R.string.dialog_save_to_local_album_des);
                        updateBottomMenu(currentImage);
                        pagerAdapter.notifyDataSetChanged();
                    }else{
                        Intent intent = new Intent(RemoteImagePagerActivity.this,FileDownloadActivity.class);
                        Bundle bundle = new Bundle();
                        // tmpDownFileList is replaced by this single image for
                        // FileDownloadActivity, and the bundle stays empty. remoteFiles was copied
                        // in initData, so this pager's list is unaffected.
                        albumService2.remoteResService.tmpDownFileList.clear();
                        albumService2.remoteResService.tmpDownFileList.add(image);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    waitProgress.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After unregistering, each page still in the pager has its bitmap recycled and its
        // PhotoView released before the pager is cleared and set to null.
        EventBus.getDefault().unregister(this);
        if(pager != null) {
            pager.destroyDrawingCache();
            final int count = pager.getChildCount();
            for(int i = 0; i < count; i++) {
                View rootView = pager.getChildAt(i);
                Object tag = rootView.getTag();
                if (tag != null && tag instanceof PhotoView) {
                    PhotoView photoView = (PhotoView) tag;
                    if (photoView.getPhoto() != null &&
                            !photoView.getPhoto().isRecycled()) {
                        photoView.getPhoto().recycle();
                    }
                    photoView.release();
                }
            }
            pager.removeAllViews();
            pager = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(AlbumEBusMsg msg) {
        if (msg.msgId == 197635){
            if (msg.param!= null && msg.param instanceof RemoteImage){
                RemoteImage tmpImg = (RemoteImage) msg.param;
                Logger.w(className,"img thumb msg come:" + tmpImg.remoteUrl);
                thumbAdapter.notifyDataSetChanged();
                if (currentImage.remoteUrl.equals(tmpImg.remoteUrl)){
                    pagerAdapter.notifyDataSetChanged();
                    waitProgress.setVisibility(currentImage.isSomeThumbnailBigExists() ? View.GONE : View.VISIBLE );

                }
            }
        }
    }

}
