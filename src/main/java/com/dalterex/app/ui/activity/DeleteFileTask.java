/*
 * Deletes the pager activity's current remote image as an AsyncJob. doInBackground bounds-checks
 * currentIndex, asks the album service's remoteResService to delete currentImage, and on success
 * removes that entry from remoteFiles and its URL from filePaths. onPostExecute then calls
 * onFileDeleted or shows the failure message, and hides waitProgress in both cases.
 */
package com.dalterex.app.ui.activity;

import android.view.View;

import com.dalterex.app.R;

import async.AsyncJob;

public class DeleteFileTask extends AsyncJob<Object,Boolean> {
    public final RemoteImagePagerActivity activity;

    @Override
    public Boolean doInBackground(Object obj) {
        boolean result = false;
        if (activity.currentIndex >= activity.remoteFiles.size() || activity.currentIndex < 0 ){
            return false;
        }
        result = activity.albumService2.remoteResService.deleteFile(activity.currentImage, false, null);
        if (result){
            activity.remoteFiles.remove(activity.currentIndex);
            activity.filePaths.remove(activity.currentImage.remoteUrl);
        }
        return result;
    }

    @Override
    public void onPostExecute(Boolean ret) {
        if(ret) {
            activity.onFileDeleted();
        } else {
            activity.showError(R.string.comm_file_del_failed);
        }
        activity.waitProgress.setVisibility(View.GONE);
    }

    public DeleteFileTask(RemoteImagePagerActivity activity) {
        this.activity = activity;
    }

}
