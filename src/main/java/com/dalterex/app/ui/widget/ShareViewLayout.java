/*
 * Builds a share sheet in its constructor: a horizontally scrolling row with one tappable view per
 * share target of the chosen media type, then a "more" entry, and a full-width cancel button
 * below. Nothing is shared until a target is tapped. share() then asks the ShareInfoListener for
 * the current ShareInfo and picks one of four ways to send it, depending on whether the target is
 * "more" and whether one or several uris are given. Callers set the cancel and share-info
 * listeners after construction; without a share-info listener, taps do nothing.
 */
package com.dalterex.app.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterex.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.share.ShareUtils;

/**
 * Content of the bottom share sheet: a row of share targets for the given media type (the
 * recommended apps, then "more" for the system chooser) and a cancel button. The files to share
 * are asked from the ShareInfoListener when a target is tapped.
 */
public class ShareViewLayout extends LinearLayout {

    /** What to share: one or more file uris of one media type, and a text. */
    public static class ShareInfo {
        /**
         * Every path in share() turns these into local file paths with getPath(), so they are
         * expected to be file uris.
         */
        public ArrayList<Uri> uris;
        public int shareType;
        public String content;

        public ShareInfo(Uri uri, int shareType, String content) {
            this.uris = new ArrayList<>();
            this.uris.add(uri);
            this.shareType = shareType;
            this.content = content;
        }

        /**
         * Keeps the caller's list itself rather than a copy, so later changes to that list are
         * seen when sharing.
         */
        public ShareInfo(ArrayList<Uri> uris, int shareType, String content) {
            this.uris = uris;
            this.shareType = shareType;
            this.content = content;
        }
    }

    /**
     * Asked on every tap, not when the sheet is built, so the files to share can still change
     * while the sheet is open.
     */
    public interface ShareInfoListener {
        ShareInfo getShareInfo();
    }

    private final TextView cancelButton;
    private ShareInfoListener shareInfoListener;

    public ShareViewLayout(Context context, int shareType) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        HorizontalScrollView scroll = new HorizontalScrollView(context);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        scroll.addView(row);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Any type other than SHARE_TYPE_IMG gets the video targets. The result is copied into a
        // new list, so appending "more" below leaves ShareUtils' list untouched.
        List<ShareUtils.AppInfo2> targets = new ArrayList<>(shareType == ShareUtils.SHARE_TYPE_IMG
                ? ShareUtils.getInstance().loadImageShareTargets()
                : ShareUtils.getInstance().loadVideoShareTargets());
        ShareUtils.AppInfo2 more = new ShareUtils.AppInfo2();
        more.showName = context.getString(R.string.share_text_more);
        // The more icon's resource id doubles as the marker that share() checks to route this
        // entry to the system chooser.
        more.typeFlag = R.drawable.share_icon_more;
        more.icon = context.getDrawable(R.drawable.share_icon_more);
        targets.add(more);
        for (ShareUtils.AppInfo2 target : targets) {
            row.addView(createTargetView(context, target));
        }

        cancelButton = new TextView(context);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setTextColor(Color.BLACK);
        cancelButton.setPadding(0, 32, 0, 32);
        addView(cancelButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCancelOnClickListener(OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setShareInfoListenser(ShareInfoListener listener) {
        this.shareInfoListener = listener;
    }

    private View createTargetView(Context context, ShareUtils.AppInfo2 target) {
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setPadding(24, 24, 24, 24);
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(target.icon);
        item.addView(icon, new LayoutParams(120, 120));
        TextView name = new TextView(context);
        name.setText(target.showName);
        name.setTextColor(Color.BLACK);
        item.addView(name);
        // Each view captures its own target, so a tap shares to the target drawn in that cell.
        item.setOnClickListener(v -> share(target));
        return item;
    }

    private void share(ShareUtils.AppInfo2 target) {
        // With no listener, no ShareInfo or no uris, a tap is ignored silently.
        if (shareInfoListener == null) {
            return;
        }
        ShareInfo info = shareInfoListener.getShareInfo();
        if (info == null || info.uris == null || info.uris.isEmpty()) {
            return;
        }
        ShareUtils shareUtils = ShareUtils.getInstance();
        if (target.typeFlag == R.drawable.share_icon_more) {
            // With one file, ShareUtils builds the chooser itself. With several, e.g. three
            // photos, each path goes through getShareUri and all three go into one
            // ACTION_SEND_MULTIPLE intent whose MIME type follows shareType.
            if (info.uris.size() == 1) {
                shareUtils.shareFileWithChooser(getContext(), info.uris.get(0).getPath(), info.shareType);
            } else {
                ArrayList<Uri> streams = new ArrayList<>();
                for (Uri uri : info.uris) {
                    streams.add(ShareUtils.getShareUri(getContext(), new File(uri.getPath()), info.shareType));
                }
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType(info.shareType == ShareUtils.SHARE_TYPE_IMG
                        ? ShareUtils.SHARE_TYPE_IMG_DES : ShareUtils.SHARE_TYPE_VIDEO_DES);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
                getContext().startActivity(Intent.createChooser(intent, getContext().getString(R.string.comm_btn_share)));
            }
        } else if (info.uris.size() == 1) {
            shareUtils.shareSingleFile(target, info.shareType, info.uris.get(0).getPath(), info.content);
        } else {
            shareUtils.shareMultipleFiles(target, info.shareType, info.uris, info.content);
        }
    }
}
