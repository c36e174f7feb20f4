/*
 * Loads the album tab's preview data for an AlbumTabFragment and then applies it to its views.
 * doInBackground writes the three preview lists straight into the fragment's fields and the three
 * totals into the shared results array. onPostExecute then reads both back to set the counts and
 * rebuild each row.
 */
package com.dalterex.app.ui.activity.fragment;

import android.view.View;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.VImage;
import com.dalterex.app.core.modules.album.model.VVideo;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import async.AsyncJob;

public class LoadAlbumTask extends AsyncJob<Void,Void> {
    private final AlbumTabFragment owner;
    private final long[] results;


    public LoadAlbumTask(AlbumTabFragment owner,long[] results) {
        this.owner = owner;
        this.results = results;
    }

    @Override
    public Void doInBackground(Void param) {
        // Service query codes differ from ItemTag types: 2 is videos, 1 is images and 3 is warning
        // videos, while the rows use types 0, 1 and 2.
        owner.videoList = (List<VVideo>) AlbumTabFragment.getResService(owner).queryResTopSizeExist(AlbumTabFragment.MAX_SHOW_NUM, 2);
        Collections.sort(owner.videoList);
        int imgCount = AlbumTabFragment.getResService(owner).dbAllImages.size();
        if (imgCount > 0) {
            // subList is a view of dbAllImages, so the sort below reorders those first entries of
            // dbAllImages itself.
            owner.imageList = AlbumTabFragment.getResService(owner).dbAllImages.subList(0, Math.min(imgCount, AlbumTabFragment.MAX_SHOW_NUM));
        } else {
            // With no cached images, the top entries are fetched by a query instead.
            owner.imageList = (List<VImage>) AlbumTabFragment.getResService(owner).queryResTopSizeExist(AlbumTabFragment.MAX_SHOW_NUM, 1);
        }
        Collections.sort(owner.imageList);
        //warnVideoFiles
        int warnVideoCount = AlbumTabFragment.getResService(owner).warnVideoFiles.size();
        if(warnVideoCount>0){
            owner.warnVideoList = AlbumTabFragment.getResService(owner).warnVideoFiles.subList(0, Math.min(warnVideoCount, AlbumTabFragment.MAX_SHOW_NUM));
        }else{
            owner.warnVideoList = (List<VVideo>) AlbumTabFragment.getResService(owner).queryResTopSizeExist(AlbumTabFragment.MAX_SHOW_NUM, 3);
        }
        Collections.sort(owner.warnVideoList);

        // Slots match the rows: 0 videos, 1 images, 2 warnings.
        results[0] = AlbumTabFragment.getResService(owner).queryResCount(2);
        results[1] = AlbumTabFragment.getResService(owner).queryResCount(1);
        results[2] = AlbumTabFragment.getResService(owner).queryResCount(3);

        return null;
    }

    @Override
    public void onPostExecute(Void param) {
        AlbumTabFragment.getTabContainer(owner).setVisibility(View.VISIBLE);
        AlbumTabFragment.getWaitProgress(owner).setVisibility(View.GONE);

        // MessageFormat formats the long with the locale's number format, so 1234 becomes "1,234"
        // in an English locale.
        AlbumTabFragment.getVideoGroupNum(owner).setText(MessageFormat.format(owner.getString(R.string.album_file_num),results[0]));
        AlbumTabFragment.fillGroupOf(owner,owner.videoList,0, AlbumTabFragment.getVideoFileList(owner));

        AlbumTabFragment.getImageGroupNum(owner).setText(MessageFormat.format(owner.getString(R.string.album_file_num),results[1]));
        AlbumTabFragment.fillGroupOf(owner,owner.imageList,1, AlbumTabFragment.getImageFileList(owner));

        AlbumTabFragment.getWarnGroupNum(owner).setText(MessageFormat.format(owner.getString(R.string.album_file_num),results[2]));
        AlbumTabFragment.fillGroupOf(owner,owner.warnVideoList,2, AlbumTabFragment.getWarnFileList(owner));
    }
}
