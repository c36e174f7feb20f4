/*
 * Shows the album tab as three preview rows (videos, images and warning videos), each with a total
 * count, up to MAX_SHOW_NUM thumbnails and a "more" link to the full album screen. The first load
 * starts either in loadTabContent, when the album module is already initialised, or in
 * onReceiveMsg, when the matching bus message arrives. Later reloads come from onResume or a
 * repeated tab selection, through checkFileChange, and only when the service's fileChangDate is
 * newer than lastFileChange. Each load runs LoadAlbumTask, which fills the three list fields and
 * the counts and then calls back into fillGroup through the static accessors. Every click first
 * requests storage permission and then reaches openItem, which uses the view's ItemTag to tell a
 * thumbnail from a "more" link.
 */
package com.dalterex.app.ui.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalterex.app.R;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VImage;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.LocalResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.AlbumActivity;
import com.dalterex.app.ui.activity.LocalImagePagerActivity;
import com.dalterex.app.ui.activity.LocalVideoPlayerActivity;
import com.dalterex.app.ui.activity.fragment.abs.BaseTabFragment;

import app.util.TimeUtils;

import java.util.List;

import setup.AppSetup;

import app.bytes.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.share.ScreenUtils;
import app.share.PermissionUtils;

public class AlbumTabFragment extends BaseTabFragment implements View.OnClickListener {
    /**
     * firstLoad makes loadTabContent do its full setup only once; moduleReady gates checkFileChange, so
     * no reload happens before the album module has been seen ready.
     */
    public boolean firstLoad = true;
    public boolean moduleReady = false;
    public LocalResService resService;
    public long lastFileChange = 0;
    public List<VVideo> videoList;
    public List<VImage> imageList;
    public List<VVideo> warnVideoList;

    public static final int MAX_SHOW_NUM = 4;

    public ViewGroup tabContainer;
    public View waitProgress;
    public ViewGroup videoArea;
    public TextView videoGroupNum;
    public LinearLayout videoFileList;
    public RelativeLayout videoMoreLayout;

    public ViewGroup imageArea;
    public TextView imageGroupNum;
    public LinearLayout imageFileList;
    public RelativeLayout imageMoreLayout;

    public ViewGroup warnArea;
    public TextView warnGroupNum;
    public LinearLayout warnFileList;
    public RelativeLayout warnMoreLayout;

    public int itemWidth,itemHeight;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // Registration here is paired with unregister in onDestroy; without it onReceiveMsg would
        // never see the module-ready message.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.album_tab_fragment_layout, container, false);
    }

    @Override
    public void initViews() {
        tabContainer = (ViewGroup)rootView.findViewById(R.id.album_tab_container);
        waitProgress = rootView.findViewById(R.id.wait_progress);
        // Both stay hidden until loadTabContent shows the spinner or LoadAlbumTask.onPostExecute shows
        // the container.
        tabContainer.setVisibility(View.GONE);
        waitProgress.setVisibility(View.GONE);
        videoArea = (ViewGroup) rootView.findViewById(R.id.video_area_layout);
        videoGroupNum = (TextView) rootView.findViewById(R.id.album_video_group_num);
        videoFileList = (LinearLayout) rootView.findViewById(R.id.video_file_list_container);
        videoMoreLayout = (RelativeLayout) rootView.findViewById(R.id.album_video_group_more_layout);

        imageArea = (ViewGroup) rootView.findViewById(R.id.image_area_layout);
        imageGroupNum = (TextView) rootView.findViewById(R.id.album_image_group_num);
        imageFileList = (LinearLayout) rootView.findViewById(R.id.image_file_list_container);
        imageMoreLayout = (RelativeLayout) rootView.findViewById(R.id.album_image_group_more_layout);

        warnArea = (ViewGroup) rootView.findViewById(R.id.warn_area_layout);
        warnGroupNum = (TextView) rootView.findViewById(R.id.album_warn_group_num);
        warnFileList = (LinearLayout) rootView.findViewById(R.id.warn_file_list_container);
        warnMoreLayout = (RelativeLayout) rootView.findViewById(R.id.album_warn_group_more_layout);
        // Four square cells fill the screen width minus 10dp padding on each side, with integer
        // division: 1080px wide at density 3 gives (1080 - 30*2)/4 = 255px.
        itemWidth = itemHeight = (getResources().getDisplayMetrics().widthPixels - ScreenUtils.dp2px(getContext(),10f)*2)/4;


        videoMoreLayout.setOnClickListener(this);
        imageMoreLayout.setOnClickListener(this);
        warnMoreLayout.setOnClickListener(this);
    }

    /**
     * MAIN thread mode runs this on the UI thread, so loadAlbumData and the task it starts are
     * launched from there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(AlbumEBusMsg eBusMsg) {
        Logger.info(logTag, "[[eventBus]], new msg received:" + eBusMsg.msgId);
        // moduleReady is set here, so only the first matching message starts a load.
        if (eBusMsg.msgId == 198657 &&
                !moduleReady) {
            moduleReady = true;
            loadAlbumData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkFileChange();
    }

    @Override
    public void loadTabContent() {
        // Only the first call decides between loading now and showing the spinner; every later
        // call falls through to the change check.
        if (firstLoad) {
            firstLoad = false;
            if (DalterexSDK.isModuleInited("module_album")) {
                moduleReady = true;
                loadAlbumData();
            } else {
                // The spinner stays until the module-ready message triggers a load and
                // LoadAlbumTask.onPostExecute hides it.
                waitProgress.setVisibility(View.VISIBLE);
            }
        }else{
            checkFileChange();
        }
    }

    @Override
    public void onTabUnselected() {

    }

    /**
     * resService is assigned only in loadAlbumData, so this does nothing until a first load has
     * run. lastFileChange starts at 0 and is advanced only here, so the first check after the
     * initial load reloads once if fileChangDate is above 0.
     */
    public final void checkFileChange() {
        if (!moduleReady || resService == null) {
            return;
        }
        if (resService.fileChangDate > lastFileChange) {
            lastFileChange = resService.fileChangDate;
            loadAlbumData();
        }
    }

    /**
     * Rebuilds one preview row from scratch; type is stored in each item's ItemTag and later
     * selects what openItem launches.
     */
    public final void fillGroup(List<? extends VBaseFile> groupFiles, int type, ViewGroup viewGroup) {
        viewGroup.removeAllViews();
        // A null or empty list shows a single placeholder cell sized and spaced like a thumbnail,
        // so the row keeps its height.
        if(groupFiles == null || groupFiles.isEmpty()){
            ImageView imageView = new ImageView(viewGroup.getContext());
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Casting truncates: density 3.0 gives a 3px margin, and density 2.75 gives (int)2.95
            // = 2px.
            linearLayoutParams.rightMargin = (int)(getResources().getDisplayMetrics().density+0.2f);
            linearLayoutParams.width = itemWidth;
            linearLayoutParams.height = itemHeight;
            int pad_v = obtainResources().getDimensionPixelOffset(R.dimen.dp_26);
            imageView.setPadding(pad_v,pad_v,pad_v,pad_v);
            imageView.setBackgroundColor(obtainResources().getColor(R.color.color_f3f3f3));
            imageView.setImageResource(R.drawable.empty_data_album_no_file1);
            viewGroup.addView(imageView,linearLayoutParams);
            return;
        }
        for (int i = 0; i < groupFiles.size(); i++) {
            VBaseFile vFile = groupFiles.get(i);
            View item = View.inflate(getContext(), R.layout.album_grid_list_item, null);
            ImageView thumbImg = (ImageView) item.findViewById(R.id.file_cover_img);
            TextView videoDuration = (TextView) item.findViewById(R.id.video_durationg_txt);
            ImageView videoTypeIndView = (ImageView) item.findViewById(R.id.video_type_ind);
            TextView posInd = (TextView) item.findViewById(R.id.position_ind);
            Glide.with(getContext()).load(resService.getFileThumbnail(vFile)).diskCacheStrategy(DiskCacheStrategy.RESULT).into(thumbImg);

            // Media type 2 is treated as a video and cast to VVideo; getDuration() is scaled by
            // 1000L, so it is read as seconds and formatted from milliseconds, and the long
            // literal keeps the product from overflowing int.
            if (vFile.getMediaType() == 2) {
                videoTypeIndView.setVisibility(View.VISIBLE);
                videoDuration.setVisibility(View.VISIBLE);
                String durationFormart = TimeUtils.formatDuration(((VVideo) vFile).getDuration() * 1000L);
                videoDuration.setText(durationFormart);
            } else {
                videoDuration.setVisibility(View.GONE);
                videoTypeIndView.setVisibility(View.GONE);
            }

            // Position 1 shows the front label, 2 the rear label, and any other value hides the
            // label.
            if (vFile.getPostion() == 1) {
                posInd.setVisibility(View.VISIBLE);
                posInd.setText(getString(R.string.file_pos_front));
            } else if (vFile.getPostion() == 2) {
                posInd.setVisibility(View.VISIBLE);
                posInd.setText(getString(R.string.file_pos_rear));
            } else {
                posInd.setVisibility(View.GONE);
            }
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayoutParams.rightMargin = (int)(getResources().getDisplayMetrics().density+0.2f);
            linearLayoutParams.width = itemWidth;
            linearLayoutParams.height = itemHeight;
            viewGroup.addView(item,linearLayoutParams);
            ItemTag itemTag = new ItemTag();
            itemTag.file = vFile;
            // position is the index within this row's list; for images it becomes the starting
            // page in the pager.
            itemTag.position = i;
            itemTag.type = type;
            item.setTag(itemTag);
            item.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Thumbnails and "more" links both land here; handleClick runs only once permission is
        // granted, otherwise a toast is shown.
        PermissionUtils.requestStoragePermission(activity,
                () -> handleClick(v),
                () -> showPermissionTip());
    }

    private void handleClick(View v){
        try {
            openItem(v);
        }catch (Exception ex){
            Logger.error(logTag,ex);
        }
    }
    public final void openItem(View v){
        ItemTag tag = (ItemTag) v.getTag();
        if (tag != null) {
            if (tag.type == 1) {
                //image list
                Logger.info(logTag, "view image:" + tag.file.getLocalUrl());
                // The pager gets the local paths of the previewed images only (at most
                // MAX_SHOW_NUM), with img_pos pointing at the tapped one.
                String[] imgHttpUrlArr = new String[imageList.size()];
                for (int i = 0; i < imageList.size(); i++) {
                    VImage vImage = imageList.get(i);
                    imgHttpUrlArr[i] = vImage.getLocalUrl();
                }
                Intent intentImage = new Intent(getContext(), LocalImagePagerActivity.class);
                intentImage.putExtra("imgs_extr", imgHttpUrlArr);
                intentImage.putExtra("img_pos", tag.position);
                intentImage.putExtra("from", 1);
                getContext().startActivity(intentImage);
            } else if (tag.type == 0 || tag.type == 2) {
                //video list
                Intent intenVideo = new Intent(getContext(), LocalVideoPlayerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("img_pos", tag.position);
                // Only the position and a source flag are passed: 1 for the video row and 2 for
                // the warning row; no file path is sent.
                bundle.putInt("from", tag.type == 0 ? 1 : 2);
                intenVideo.putExtras(bundle);
                startActivity(intenVideo);
                Logger.info(logTag, "play video:" + tag.file.getLocalUrl());
            }
        }else{
            // A view without an ItemTag is one of the "more" layouts; index_tab 0, 1 or 2 picks
            // the album tab, and any other id opens nothing.
            Intent intent = new Intent(getContext(), AlbumActivity.class);
            switch (v.getId()) {
                case R.id.album_video_group_more_layout:
                    intent.putExtra("index_tab", 0);
                    getContext().startActivity(intent);
                    break;
                case R.id.album_image_group_more_layout:
                    intent.putExtra("index_tab", 1);
                    getContext().startActivity(intent);
                    break;
                case R.id.album_warn_group_more_layout:
                    intent.putExtra("index_tab", 2);
                    getContext().startActivity(intent);
                    break;
            }
        }
    }

    public final void loadAlbumData() {
        if (resService == null) {
            // The service is looked up once and cached; after that every load reuses the same
            // LocalResService.
            AlbumService svc = (AlbumService) DalterexSDK.getModule("module_album");
            resService = svc.localResService;
        }
        // Each load gets a new task and a new three-slot count array, starting at zero, for the
        // video, image and warning totals.
        new LoadAlbumTask(this,new long[]{0,0,0}).execute();
    }

    public static void showPermissionTip(){
        AppSetup.showToast(R.string.request_permissions_result_tip);
    }

    /**
     * These static accessors give LoadAlbumTask the service, views and fillGroup it needs to fill
     * in the tab.
     */
    public static LocalResService getResService(AlbumTabFragment fragment) {
        return fragment.resService;
    }

    public static ViewGroup getTabContainer(AlbumTabFragment fragment) {
        return fragment.tabContainer;
    }

    public static View getWaitProgress(AlbumTabFragment fragment) {
        return fragment.waitProgress;
    }

    public static TextView getVideoGroupNum(AlbumTabFragment fragment) {
        return fragment.videoGroupNum;
    }

    public static LinearLayout getVideoFileList(AlbumTabFragment fragment) {
        return fragment.videoFileList;
    }

    public static void fillGroupOf(AlbumTabFragment fragment, List list, int type, ViewGroup viewGroup) {
        fragment.fillGroup(list, type, viewGroup);
    }

    public static TextView getImageGroupNum(AlbumTabFragment fragment) {
        return fragment.imageGroupNum;
    }

    public static LinearLayout getImageFileList(AlbumTabFragment fragment) {
        return fragment.imageFileList;
    }

    public static TextView getWarnGroupNum(AlbumTabFragment fragment) {
        return fragment.warnGroupNum;
    }

    public static LinearLayout getWarnFileList(AlbumTabFragment fragment) {
        return fragment.warnFileList;
    }

    /**
     * A tag set on each thumbnail view, carrying the file and its row index for openItem.
     */
    public class ItemTag {
        public VBaseFile file;
        // 0: videos, 1: images, 2: warning videos
        public int type;
        public int position;
    }
}
