/*
 * Shows local image files in a swipeable full-screen pager, with share, delete, edit-with-filter
 * and orientation toggling. initData fills the inherited filePaths list from either the album
 * database or a string-array extra. ImagePagerAdapter then decodes each page's bitmap off the main
 * thread. Deletion goes through a confirmation dialog or, on Android R and later, a delete-access
 * request whose result returns with request code 13666; both paths end in deleteCurrentImage.
 * After each later insertion or removal in filePaths, the thumbnail decoration count is reset and
 * both the pager and thumbnail adapters are notified, so all three stay the same length.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.VImage;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.abs.AbsFilePagerActivity;
import com.dalterex.app.ui.widget.photoviewer.PhotoView;

import app.ui.dialog.DefaultDialog;

import app.util.UrlUtils;
import app.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import setup.AppSetup;
import app.share.DialogFactory;
import app.share.ShareUtils;
import async.AsyncJob;
import app.bytes.ByteUtils;

/**
 * 描述：本类实现本地图片预览功能</br>
 */
public class LocalImagePagerActivity extends AbsFilePagerActivity {

    public static final int KEY_FILTER_REQUEST = 1022;

    public static List getPathsForCount(LocalImagePagerActivity localImagePagerActivity) {
        return localImagePagerActivity.filePaths;
    }

    public static List getPathList(LocalImagePagerActivity localImagePagerActivity) {
        return localImagePagerActivity.filePaths;
    }

    public static List getPathItems(LocalImagePagerActivity localImagePagerActivity) {
        return localImagePagerActivity.filePaths;
    }

    public static List getPathsForSize(LocalImagePagerActivity localImagePagerActivity) {
        return localImagePagerActivity.filePaths;
    }

    public static Set getDeletedPositions(LocalImagePagerActivity localImagePagerActivity) {
        return localImagePagerActivity.selectedPositions;
    }

    /**
     * Dialog button callback: passes granted as true and fromPermissionRequest as false, so the
     * file is deleted at once.
     */
    private void confirmDelete(DefaultDialog defaultDialog, View view) {
        defaultDialog.dismiss();
        deleteCurrentImage(true, false);
    }

    @Override
    public void onPageChanged(int position) {
    }

    @Override
    public void onShareClick() {
        ShareUtils.getInstance().shareFileWithChooser(this, filePaths.get(currentIndex), ShareUtils.SHARE_TYPE_IMG);
    }

    @Override
    public void onDeleteClick() {
        final boolean needPermission;
        // An index outside the list means the image shown is already gone, so an error is reported
        // instead of calling filePaths.get.
        if (currentIndex >= filePaths.size() || currentIndex < 0) {
            showError(R.string.album_con_deleted_file);
            return;
        }
        // On R and later, a true return from UrlUtils.requestDeleteAccess means no dialog is
        // shown, and deletion waits for the 13666 result in onActivityResult.
        if (ByteUtils.isAndroidROrLater()) {
            needPermission = !UrlUtils.requestDeleteAccess(this,
                    13666, filePaths.get(currentIndex), 1);
        } else {
            needPermission = false;
        }
        // Before R, needPermission is always false, so the second clause is what shows the dialog
        // there.
        if (needPermission || !ByteUtils.isAndroidROrLater()) {
            DefaultDialog build = DialogFactory.createTwoButtonDialog(this, getString(R.string.comm_confirm_delete), "needPermission_DLG");
            build.setSecondButtonText(getString(R.string.comm_btn_delete));
            build.setSecondButtonColor(R.color.color_EB1E1E);
            build.setSecondButtonListener(view -> confirmDelete(build, view));
            build.show();
        }
    }

    /**
     * The editor's result is handled under KEY_FILTER_REQUEST in onActivityResult.
     */
    @Override
    public void onFilterClick() {
        String filePath = filePaths.get(currentIndex);
        Intent intent = new Intent(LocalImagePagerActivity.this,ImageEditActivity.class);
        intent.putExtra("key_filter_image_path",filePath);
        startActivityForResult(intent,KEY_FILTER_REQUEST);
    }

    @Override
    public void initData() {
        // The extras bundle is read without a null check, so the launching intent must carry
        // extras. With "from" equal to 1 it needs nothing else; otherwise it must contain
        // "imgs_extr".
        int i = 0;
        BaseBundle extras = getIntent().getExtras();
        if (extras.getInt("from") == 1) {
            List<VImage> dbAllImages = DalterexSDK.getModule(AlbumService.class).localResService.getDbAllImages();
            filePaths = new ArrayList<>(dbAllImages.size());
            currentIndex = extras.getInt("img_pos", 0);
            // lastIndex starts equal to the requested position in both branches.
            this.lastIndex = this.currentIndex;
            for (VImage vImage : dbAllImages) {
                filePaths.add(vImage.getLocalUrl());
            }
            return;
        }
        String[] stringArray = extras.getStringArray("imgs_extr");
        currentIndex = extras.getInt("img_pos", 0);
        this.lastIndex = this.currentIndex;
        this.filePaths = new ArrayList<>(stringArray.length);
        int length = stringArray.length;
        while (i < length) {
            this.filePaths.add(stringArray[i]);
            i++;
        }
    }

    public void onActionOrientation(View view) {
        if (isLandscape()) {
            reapplyPortraitLock();
        } else {
            reapplyLandscapeLock();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // resultCode is not checked here; any non-null returned intent counts as a saved edit.
        if(requestCode == KEY_FILTER_REQUEST) {
            if(intent != null) {
                String savePath = intent.getStringExtra("key_save_image_path");
                // The edited copy goes to the front, and the pager jumps to index 0 to show it.
                filePaths.add(0,savePath);
                thumbDecoration.setCount(filePaths.size());
                pagerAdapter.notifyDataSetChanged();
                thumbAdapter.notifyDataSetChanged();
                currentIndex = 0;
                pager.setCurrentItem(currentIndex);
            }
        }
        if (requestCode == 13666) {
            boolean granted = false;
            // Any result other than 0 (RESULT_CANCELED) counts as granted, e.g. RESULT_OK, which
            // is -1.
            if (resultCode != 0) {
                granted = true;
            }
            deleteCurrentImage(granted, true);
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, Back first returns to portrait; only a Back press in portrait leaves the
        // activity.
        if (isLandscape()) {
            onActionOrientation(null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Status bar and action bar styling depend on orientation, so both are reapplied after
        // each configuration change.
        setStatusBarStyle(0, isPortrait());
        updateActionBarStyle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each child that still holds a PhotoView has its bitmap recycled and is released, the
        // same cleanup destroyItem performs for pages scrolled away.
        if (this.pager != null) {
            this.pager.destroyDrawingCache();
            int childCount = this.pager.getChildCount();
            for (int i = 0; i < childCount; i++) {
                Object tag = this.pager.getChildAt(i).getTag();
                // instanceof already rejects null, so this reduces to the tag being a PhotoView.
                if (!(tag == null || !(tag instanceof PhotoView))) {
                    PhotoView photoView = (PhotoView) tag;
                    if (!(photoView.getPhoto() == null || photoView.getPhoto().isRecycled())) {
                        photoView.getPhoto().recycle();
                    }
                    photoView.release();
                }
            }
            this.pager.removeAllViews();
            this.pager = null;
        }
    }

    public final void deleteCurrentImage(boolean granted, boolean fromPermissionRequest) {
        // Equivalent to !fromPermissionRequest || granted. A denied permission request does
        // nothing, with no message shown.
        if (!fromPermissionRequest || (fromPermissionRequest && granted)) {
            if (this.localResService.deleteFile(this.filePaths.get(this.currentIndex), 1)) {
                showError(R.string.comm_file_del_done);
                this.filePaths.remove(this.currentIndex);
                this.thumbDecoration.setCount(this.filePaths.size());
                this.pagerAdapter.notifyDataSetChanged();
                this.thumbAdapter.notifyDataSetChanged();
                if (!this.filePaths.isEmpty()) {
                    // Keeps the index in range after removal. Example: with 3 paths and
                    // currentIndex 2, the list shrinks to 2 and the index becomes 1. Removing
                    // index 0 of 3 keeps index 0, which now shows the former second image.
                    if (this.currentIndex >= this.filePaths.size()) {
                        this.currentIndex = this.filePaths.size() - 1;
                    }
                    this.pager.setCurrentItem(this.currentIndex);
                    return;
                }
                // The last image was deleted, so there is nothing left to show.
                finish();
                return;
            }
            showError(R.string.comm_file_del_failed);
        }
    }

    /**
     * Decodes to screen size divided by scale and returns null when the file is missing. The
     * position argument is not used.
     */
    public Bitmap loadBitmap(int position, int scale, String path) {
        File file = new File(path);
        Bitmap bitmap = null;
        if (!file.exists()) {
            return null;
        }
        try {
            bitmap = ImageUtils.decodeThumbnail(path, this.displayMetrics.widthPixels / scale, this.displayMetrics.heightPixels / scale, false);
        } catch (OutOfMemoryError e) {
            // After an OutOfMemoryError, halves both target sides and tries once more. Example: on
            // a 1080x2340 screen with scale 1, the first attempt targets 1080x2340 and the retry
            // targets 540x1170. If the retry also fails, bitmap is still null.
            System.gc();
            // Retry at half the resolution
            try {
                return ImageUtils.decodeThumbnail(path, this.displayMetrics.widthPixels / (scale * 2), this.displayMetrics.heightPixels / (scale * 2), false);
            } catch (OutOfMemoryError e2) {
                return bitmap;
            }
        }
        return bitmap;
    }

    public final void updateActionBarStyle() {
        // Portrait shows the menu with dark title and back icon on a plain bar. Landscape hides
        // the menu and uses white text on a rounded grey background.
        if (isPortrait()) {
            this.portraitMenu.setVisibility(View.VISIBLE);
            findViewById(R.id.acitonbar_layout).setBackgroundResource(0);
            this.titleText.setTextColor(getColor(R.color.color_2b2f33));
            this.backButton.setImageResource(R.drawable.common_nav_back_black);
        } else {
            this.portraitMenu.setVisibility(View.GONE);
            this.titleText.setTextColor(getColor(R.color.white_full));
            this.backButton.setImageResource(R.drawable.common_nav_back_white);
            findViewById(R.id.acitonbar_layout).setBackgroundResource(R.drawable.round_gray_preview_action);
        }
        // Because getItemPosition always returns POSITION_NONE, this rebuilds every live page.
        this.pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public PagerAdapter createPagerAdapter() {
        return new ImagePagerAdapter();
    }

    /**
     * Each page is the inflated item view itself, tagged with its PhotoView so destroyItem and
     * onDestroy can free its bitmap.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        public ImagePagerAdapter() {
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            View view = (View) obj;
            Object tag = view.getTag();
            if (!(tag == null || !(tag instanceof PhotoView))) {
                PhotoView photoView = (PhotoView) tag;
                if (!(photoView.getPhoto() == null || photoView.getPhoto().isRecycled())) {
                    photoView.getPhoto().recycle();
                }
                photoView.release();
            }
            viewGroup.removeView(view);
        }

        @Override
        public void finishUpdate(View view) {
        }

        @Override
        public int getCount() {
            // A null list is treated as zero pages.
            return LocalImagePagerActivity.getPathsForCount(LocalImagePagerActivity.this) == null ? 0 : LocalImagePagerActivity.getPathList(LocalImagePagerActivity.this).size();
        }

        @Override
        public int getItemPosition(Object obj) {
            // -2 is PagerAdapter.POSITION_NONE: after every notifyDataSetChanged, all pages are
            // destroyed and re-instantiated. This keeps pages matched to paths after an insertion
            // at index 0 or a deletion.
            return -2;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the view, so the key object and the page view are the same
            // instance.
            return view.equals(obj);
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, final int position) {
            final View itemView = LayoutInflater.from(LocalImagePagerActivity.this.getBaseContext()).inflate(R.layout.image_listitem_pager, viewGroup, false);
            final PhotoView photoView = (PhotoView) itemView.findViewById(R.id.image);
            photoView.setMaxInitialScale(1.0f);
            photoView.setZoomable(true);
            // The path is looked up by the captured position when the background job runs. The
            // view shows nothing until onPostExecute receives a non-null bitmap.
            new AsyncJob<Object, Bitmap>() {

                @Override
                public Bitmap doInBackground(Object obj) {
                    Bitmap bitmap;
                    try {
                        LocalImagePagerActivity localImagePagerActivity = LocalImagePagerActivity.this;
                        bitmap = localImagePagerActivity.loadBitmap(position, 1, (String) LocalImagePagerActivity.getPathItems(localImagePagerActivity).get(position));
                    } catch (OutOfMemoryError e) {
                        // An OutOfMemoryError that escapes loadBitmap's own retry leaves the page
                        // empty instead of crashing.
                        System.gc();
                        bitmap = null;
                    }
                    return bitmap;
                }

                @Override
                public void onPostExecute(Bitmap bitmap) {
                    if (bitmap != null) {
                        photoView.setPhoto(bitmap);
                    }
                }
            }.execute();
            // The tag must be set before the page can be destroyed, since destroyItem only frees
            // bitmaps found through it.
            itemView.setTag(photoView);
            viewGroup.addView(itemView, 0);
            return itemView;
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved, so restoreState has nothing to apply.
            return null;
        }

        @Override
        public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        }

        @Override
        public void setPrimaryItem(View view, int position, Object obj) {
            View previousView = LocalImagePagerActivity.this.currentView;
            // Called repeatedly for the same page; the checks below only run when the primary page
            // changes.
            if (obj == previousView) {
                return;
            }
            // Resets zoom on the page being left, so it reappears unzoomed.
            if (previousView != null && previousView.getTag() != null && (LocalImagePagerActivity.this.currentView.getTag() instanceof PhotoView)) {
                ((PhotoView) LocalImagePagerActivity.this.currentView.getTag()).resetScale();
            }
            LocalImagePagerActivity.this.currentView = (View) obj;
            // Shows a deleted-file toast when the new primary position is in selectedPositions.
            if (position < LocalImagePagerActivity.getPathsForSize(LocalImagePagerActivity.this).size() && LocalImagePagerActivity.getDeletedPositions(LocalImagePagerActivity.this).contains(position)) {
                AppSetup.showToast(R.string.album_con_deleted_file);
            }
        }

        @Override
        public void startUpdate(View view) {
        }
    }
}
