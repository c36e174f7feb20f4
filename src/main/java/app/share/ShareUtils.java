/*
 * Shares image, video or text through ACTION_SEND intents aimed at one chosen app or at a system
 * chooser, and builds the list of share targets shown to the user. initShareTargets must run first
 * on the singleton. It stores the Context that the loading and sharing methods use. On a
 * background thread it fills the fixed recommended lists, then merges them with every activity the
 * package manager reports for the image and video MIME types. That merge marks recommended entries
 * installed, and shareMultipleFiles and shareSingleFile check this flag before launching.
 */
package app.share;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import setup.AppSetup;

import app.bytes.FileUtils;
import app.bytes.IoUtils;
import app.bytes.Logger;
import app.bytes.NamedThread;

public class ShareUtils {

    /**
     * Share type codes passed as resType or type: 0 image, 1 video, 2 text. Any other value leaves
     * the share intents without a MIME type or extras.
     */
    public static int SHARE_TYPE_VIDEO = 1;
    public static int SHARE_TYPE_IMG = 0;
    public static int SHARE_TYPE_TEXT = 2;

    /**
     * MIME patterns used both as the outgoing intent type and as the query type for share-capable
     * activities.
     */
    public static String SHARE_TYPE_VIDEO_DES = "video/*";
    public static String SHARE_TYPE_IMG_DES = "image/*";
    /**
     * Set only by initShareTargets and null until then, so the load, query and share methods need
     * that call first.
     */
    public Context context;

    /**
     * Full merged lists from queryShareTargets, assigned on the init thread. They become null when
     * no activity handles the MIME type.
     */
    public List<AppInfo2> imageShareTargets = new ArrayList<>();
    public List<AppInfo2> videoShareTargets = new ArrayList<>();

    /**
     * Fixed recommended targets, built once and reused. queryShareTargets changes their installed
     * and priority fields in place.
     */
    public List<AppInfo2> imageShareApps = new ArrayList<>();
    public List<AppInfo2> videoShareApps = new ArrayList<>();
    /**
     * Serialises queryShareTargets, so two queries never change the shared recommended entries at
     * the same time.
     */
    public Object lock = new Object();
    /**
     * Marked volatile so that the double-checked locking in getInstance publishes a fully
     * constructed object.
     */
    public static volatile ShareUtils instance;

    public List<String> extraPaths = new ArrayList<>();

    /**
     * One share target: the component to launch, its label and icon, whether the package manager
     * reported it, and a sort priority that starts at -1.
     */
    public static class AppInfo2 implements Comparable<AppInfo2> {
        public String packageName;
        public String launcherClassName;
        public String showName;
        public Drawable icon;
        public boolean installed = false;
        public int priority = -1;
        public int typeFlag;

        @Override
        public String toString() {
            return "AppInfo [appPkgName=" + packageName + ", appLauncherClassName="
                    + launcherClassName + ", appShowName=" + showName + ", appShowIcon="
                    + icon + "]";
        }

        /**
         * Orders by descending priority, so 899 sorts before 599, and equal priorities compare as
         * 0.
         */
        @Override
        public int compareTo(AppInfo2 another) {
            int pC = priority;
            int anotherP = another.priority;
            if (pC > anotherP) {
                return -1;
            } else if (pC < anotherP) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Looks up the MediaStore row whose DATA column equals the file's absolute path and appends
     * that row's id to the fixed image base URI. With no row, an existing file is inserted and the
     * insert's URI is returned, while a missing file returns null.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
            new String[]{Images.Media._ID}, Images.Media.DATA + "=? ",
            new String[]{filePath}, null);
        // The cursor is closed on both branches: directly here after reading the id, and through
        // IoUtils otherwise.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(Images.Media._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            IoUtils.closeCursor(cursor);
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(Images.Media.DATA, filePath);
                return context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Same lookup-then-insert as getImageContentUri, run against the video table and the video
     * base URI.
     */
    public static Uri getVideoContentUri(Context context, File videoFile) {
        String filePath = videoFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI,
            new String[]{Video.Media._ID}, Video.Media.DATA + "=? ",
            new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(Video.Media._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/video/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            IoUtils.closeCursor(cursor);
            if (videoFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(Video.Media.DATA, filePath);
                return context.getContentResolver().insert(Video.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Turns each URI's path back into a File and passes it through getShareUri, so callers can
     * pass file URIs and the target still gets content URIs where MediaStore has or accepts the
     * file.
     */
    public void shareMultipleFiles(AppInfo2 appInfo, int resType, ArrayList<Uri> fileUris, String content) {
        if (!isInstalled(appInfo, resType)) {
            AppSetup.showToast(R.string.comm_msg_uninstalled);
            return;
        }
        // For this one launcher class only the first file is shared, through shareSingleFile,
        // after a toast. fileUris must hold at least one entry on this path.
        if (appInfo.launcherClassName.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
            AppSetup.showToast(R.string.album_msg_share_only_onefile);
            shareSingleFile(appInfo, resType, fileUris.get(0).getPath(), content);
            return;
        }
        ArrayList<Uri> shareUris = new ArrayList<>(fileUris.size());
        for (Uri uri : fileUris) {
            String fileUri = uri.getPath();
            File file = new File(fileUri);
            Uri shareUri = getShareUri(context, file, resType);
            if (null != shareUri) {
                shareUris.add(shareUri);
            }
        }
        // The text type attaches only EXTRA_TEXT and no streams. The image type attaches streams
        // only, and the video type attaches both.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setComponent(new ComponentName(appInfo.packageName, appInfo.launcherClassName));
        if (resType == ShareUtils.SHARE_TYPE_IMG) {
            intent.setType(ShareUtils.SHARE_TYPE_IMG_DES);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
        } else if (resType == ShareUtils.SHARE_TYPE_VIDEO) {
            intent.setType(ShareUtils.SHARE_TYPE_VIDEO_DES);
            intent.putExtra(Intent.EXTRA_TEXT, content);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
        } else if (resType == ShareUtils.SHARE_TYPE_TEXT) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_TEXT, content);
        }
        // NEW_TASK lets startActivity work even when the stored Context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Deprecated
    public void shareSingleFile(AppInfo2 appInfo, int resType, String fileUri, String content) {
        Logger.w("ShareUtils", "share by installed appInfo = " + appInfo
                + ", resType = " + resType
                + ", fileUri = " + fileUri
                + ", content = " + content);
        if (!isInstalled(appInfo, resType)) {
            AppSetup.showToast(MessageFormat.format(context.getString(R.string.comm_msg_uninstalled), appInfo.showName));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(new ComponentName(appInfo.packageName, appInfo.launcherClassName));
        File file = new File(fileUri);
        Uri shareUri = getShareUri(context, file, resType);
        if (resType == ShareUtils.SHARE_TYPE_IMG) {
            intent.setType(ShareUtils.SHARE_TYPE_IMG_DES);
            intent.putExtra(Intent.EXTRA_STREAM, shareUri);
        } else if (resType == ShareUtils.SHARE_TYPE_VIDEO) {
            intent.setType(ShareUtils.SHARE_TYPE_VIDEO_DES);
            intent.putExtra(Intent.EXTRA_TEXT, content);
            intent.putExtra(Intent.EXTRA_STREAM, shareUri);
        } else if (resType == ShareUtils.SHARE_TYPE_TEXT) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_TEXT, content);
        }
        // Adds CLEAR_TOP to NEW_TASK, which the multiple-file share does not do.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Builds the recommended image list only while it is empty, so only the first call adds
     * entries. It adds five entries when appMode.i is 1 and one otherwise, and later calls reuse
     * the same objects. Every call then rereads showName for each known launcher class, so labels
     * follow the string resources of the current configuration.
     */
    public List<AppInfo2> loadImageShareTargets() {
        if (this.imageShareApps.isEmpty()) {
            if (DalterexSDK.appMode.i == 1) {
                // douyin
                AppInfo2 appInfo = new AppInfo2();
                appInfo.packageName = "com.ss.android.ugc.aweme";
                appInfo.launcherClassName = "com.ss.android.ugc.aweme.share.SystemShareActivity";
                appInfo.showName = context.getString(R.string.share_text_douyin);
                appInfo.icon = context.getDrawable(R.drawable.share_icon_douyin);
                this.imageShareApps.add(appInfo);

                // wechat
                appInfo = new AppInfo2();
                appInfo.packageName = "com.tencent.mm";
                appInfo.launcherClassName = "com.tencent.mm.ui.tools.ShareImgUI";
                appInfo.showName = context.getString(R.string.share_text_wechat);
                appInfo.icon = context.getDrawable(R.drawable.share_icon_wechat);
                this.imageShareApps.add(appInfo);

                // wechat_friend
                appInfo = new AppInfo2();
                appInfo.packageName = "com.tencent.mm";
                appInfo.launcherClassName = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
                appInfo.showName = context.getString(R.string.share_text_wechatfrient);
                appInfo.icon = context.getDrawable(R.drawable.share_icon_wechat_moment);
                this.imageShareApps.add(appInfo);

                // weibo
                appInfo = new AppInfo2();
                appInfo.packageName = "com.sina.weibo";
                appInfo.launcherClassName = "com.sina.weibo.composerinde.ComposerDispatchActivity";
                appInfo.showName = context.getString(R.string.share_text_webo);
                appInfo.icon = context.getDrawable(R.drawable.share_icon_weibo);
                this.imageShareApps.add(appInfo);

                // qq
                appInfo = new AppInfo2();
                appInfo.packageName = "com.tencent.mobileqq";
                appInfo.launcherClassName = "com.tencent.mobileqq.activity.JumpActivity";
                appInfo.showName = context.getString(R.string.share_text_qq);
                appInfo.icon = context.getDrawable(R.drawable.share_icon_qq);
                this.imageShareApps.add(appInfo);
            } else {
                // douyin
                AppInfo2 appInfo = new AppInfo2();
                appInfo.packageName = "com.ss.android.ugc.aweme";
                appInfo.launcherClassName = "com.ss.android.ugc.aweme.share.SystemShareActivity";
                appInfo.showName = context.getString(R.string.share_text_douyin);
                appInfo.icon = context.getDrawable(R.drawable.share_icon_douyin);
                this.imageShareApps.add(appInfo);
            }
        }
        // Entries are matched by launcher class, not by package, because two entries share a
        // package and need different labels.
        for (ShareUtils.AppInfo2 appInfo : imageShareApps) {
            if (appInfo.launcherClassName.equals("com.tencent.mm.ui.tools.ShareImgUI")) {
                appInfo.showName = context.getString(R.string.share_text_wechat);
            } else if (appInfo.launcherClassName.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
                appInfo.showName = context.getString(R.string.share_text_wechatfrient);
            } else if (appInfo.launcherClassName.equals("com.sina.weibo.composerinde.ComposerDispatchActivity")) {
                appInfo.showName = context.getString(R.string.share_text_webo);
            } else if (appInfo.launcherClassName.equals("com.tencent.mobileqq.activity.JumpActivity")) {
                appInfo.showName = context.getString(R.string.share_text_qq);
            } else if (appInfo.launcherClassName.equals("com.ss.android.ugc.aweme.share.SystemShareActivity")) {
                appInfo.showName = context.getString(R.string.share_text_douyin);
            }
        }
        return imageShareApps;
    }

    /**
     * Same scheme as loadImageShareTargets, with four entries when appMode.i is 1. Its relabel
     * loop checks four launcher classes instead of five.
     */
    public List<AppInfo2> loadVideoShareTargets() {
        if (this.videoShareApps.isEmpty()) {
            if (DalterexSDK.appMode.i == 1) {
                // wechat
                AppInfo2 appInfo = new AppInfo2();
                appInfo.packageName = "com.tencent.mm";
                appInfo.launcherClassName = "com.tencent.mm.ui.tools.ShareImgUI";
                appInfo.showName = context.getString(R.string.share_text_wechat);
                appInfo.icon = context.getDrawable(R.drawable.share_icon_wechat);
                this.videoShareApps.add(appInfo);

                // weibo
                appInfo = new AppInfo2();
                appInfo.packageName = "com.sina.weibo";
                appInfo.launcherClassName = "com.sina.weibo.composerinde.ComposerDispatchActivity";
                appInfo.showName = context.getString(R.string.share_text_webo);
                appInfo.icon = context.getDrawable(R.drawable.share_icon_weibo);
                this.videoShareApps.add(appInfo);

                // qq
                appInfo = new AppInfo2();
                appInfo.packageName = "com.tencent.mobileqq";
                appInfo.launcherClassName = "com.tencent.mobileqq.activity.JumpActivity";
                appInfo.showName = context.getString(R.string.share_text_qq);
                appInfo.icon = context.getDrawable(R.drawable.share_icon_qq);
                this.videoShareApps.add(appInfo);

                // douyin
                appInfo = new AppInfo2();
                appInfo.packageName = "com.ss.android.ugc.aweme";
                appInfo.launcherClassName = "com.ss.android.ugc.aweme.share.SystemShareActivity";
                appInfo.showName = context.getString(R.string.share_text_douyin);
                appInfo.icon = context.getDrawable(R.drawable.share_icon_douyin);
                this.videoShareApps.add(appInfo);
            } else {
                // douyin
                AppInfo2 appInfo = new AppInfo2();
                appInfo.packageName = "com.ss.android.ugc.aweme";
                appInfo.launcherClassName = "com.ss.android.ugc.aweme.share.SystemShareActivity";
                appInfo.showName = context.getString(R.string.share_text_douyin);
                appInfo.icon = context.getDrawable(R.drawable.share_icon_douyin);
                this.videoShareApps.add(appInfo);
            }
        }
        for (ShareUtils.AppInfo2 appInfo : videoShareApps) {
            if (appInfo.launcherClassName.equals("com.tencent.mm.ui.tools.ShareImgUI")) {
                appInfo.showName = context.getString(R.string.share_text_wechat);
            } else if (appInfo.launcherClassName.equals("com.sina.weibo.composerinde.ComposerDispatchActivity")) {
                appInfo.showName = context.getString(R.string.share_text_webo);
            } else if (appInfo.launcherClassName.equals("com.tencent.mobileqq.activity.JumpActivity")) {
                appInfo.showName = context.getString(R.string.share_text_qq);
            } else if (appInfo.launcherClassName.equals("com.ss.android.ugc.aweme.share.SystemShareActivity")) {
                appInfo.showName = context.getString(R.string.share_text_douyin);
            }
        }
        return videoShareApps;
    }

    /**
     * Asks the package manager for activities that handle ACTION_SEND with the given MIME type. A
     * resolved package that matches recommended entries marks each of them installed and adds
     * nothing. Every other activity becomes a new installed entry, one per activity. The
     * recommended list then goes in front and the whole list is sorted. Example: activities from
     * packages P and R, where R is recommended, yield the recommended entries (R's marked
     * installed) plus one new entry for P. Returns null when nothing resolves.
     */
    public final List<AppInfo2> queryShareTargets(String shareType) {
        synchronized (lock) {
            List<AppInfo2> infos = new ArrayList<>();
            Intent intent = new Intent(Intent.ACTION_SEND, null);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType(shareType);
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, 0);
            if ((resInfos != null) && (resInfos.size() > 0)) {
                List<AppInfo2> recomInfo;
                // The image list is chosen only when shareType is the SHARE_TYPE_IMG_DES object
                // itself; every other value selects the video list.
                if (shareType == ShareUtils.SHARE_TYPE_IMG_DES) {
                    recomInfo = imageShareApps;
                } else {
                    recomInfo = videoShareApps;
                }
                for (ResolveInfo res : resInfos) {
                    String pkgName = res.activityInfo.packageName;
                    int i = 0;
                    for (AppInfo2 appInfo : recomInfo) {
                        if (appInfo.packageName.equals(pkgName)) {
                            appInfo.installed = true;
                            i = 1;
                        }
                    }
                    if (0 == i) {
                        AppInfo2 app = new AppInfo2();
                        app.packageName = res.activityInfo.packageName;
                        app.launcherClassName = res.activityInfo.name;
                        app.showName = res.loadLabel(pm).toString();
                        app.icon = res.loadIcon(pm);
                        app.installed = true;
                        infos.add(app);
                    }
                }

                // Recommended entries are included whether or not a query found them. Missing ones
                // keep installed false, so isInstalled later rejects them.
                infos.addAll(0, recomInfo);
                // Collections.sort is stable, so sorting after the insert keeps recommended
                // entries ahead of new entries with equal priority.
                sortShareTargets(infos);
                return infos;
            }
        }
        return null;
    }

    /**
     * The loads must come before the queries, because queryShareTargets reads the recommended
     * lists to mark and merge them. start returns at once, so the target fields hold their initial
     * empty lists until the thread finishes.
     */
    public void initShareTargets(Context context) {
        this.context = context;
        new NamedThread("init_share_appinfo") {
            @Override
            public void vrun() {
                // load recommend.
                loadImageShareTargets();
                loadVideoShareTargets();
                // load other appinfo.
                imageShareTargets = queryShareTargets(SHARE_TYPE_IMG_DES);
                videoShareTargets = queryShareTargets(SHARE_TYPE_VIDEO_DES);
            }
        }.start();
    }

    /**
     * Creates the shared instance lazily. The second null check inside the lock stops two racing
     * threads from each creating one.
     */
    public static ShareUtils getInstance() {
        if (instance == null) {
            synchronized (ShareUtils.class) {
                if (instance == null) {
                    instance = new ShareUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Below API 24 it always returns a file URI. From API 24 on, image and video types get a
     * MediaStore content URI and text or other types keep the file URI. A null lookup falls back
     * to the file URI, so the result is never null for a non-null file.
     */
    public static Uri getShareUri(Context ctx, File f, int type) {
        Uri tmpUri;
        if (Build.VERSION.SDK_INT < 24) {
            tmpUri = Uri.fromFile(f);
        } else {
            tmpUri = Uri.fromFile(f);
            if (type == ShareUtils.SHARE_TYPE_VIDEO) {
                tmpUri = ShareUtils.getVideoContentUri(ctx, f);
            } else if (type == ShareUtils.SHARE_TYPE_IMG) {
                tmpUri = ShareUtils.getImageContentUri(ctx, f);
            }
            if (tmpUri == null) {
                tmpUri = Uri.fromFile(f);
            }
        }
        return tmpUri;
    }

    /**
     * Lets the user pick an app through a chooser titled with the share string, unlike the
     * targeted shares. Image and video both send the file name as text along with the stream.
     * Other types send an intent with no type or extras.
     */
    public void shareFileWithChooser(Context ctx, String path, int type) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        File f = new File(path);
        Uri shareUri = ShareUtils.getShareUri(ctx, f, type);
        if (type == ShareUtils.SHARE_TYPE_IMG) {
            intent.setType(ShareUtils.SHARE_TYPE_IMG_DES);
            intent.putExtra(Intent.EXTRA_TEXT, FileUtils.getFileName(path));
            intent.putExtra(Intent.EXTRA_STREAM, shareUri);
        } else if (type == ShareUtils.SHARE_TYPE_VIDEO) {
            intent.setType(ShareUtils.SHARE_TYPE_VIDEO_DES);
            intent.putExtra(Intent.EXTRA_TEXT, FileUtils.getFileName(path));
            intent.putExtra(Intent.EXTRA_STREAM, shareUri);
        }
        intent = Intent.createChooser(intent, ctx.getString(R.string.comm_btn_share));
        ctx.startActivity(intent);
    }

    /**
     * Adds package-prefix bonuses to each target's current priority and then sorts in descending
     * order. The 1000 check stands alone, so it stacks on top of any tier. In the else-if chain a
     * package matching two prefixes gets only the earlier tier. Example: an entry at the default
     * -1 in the 900 tier ends at 899. An entry in the 700 tier that also passes the final check
     * ends at -1 + 700 + 550 = 1249.
     */
    public final void sortShareTargets(List<AppInfo2> targets) {
        for (AppInfo2 target : targets) {
            if (target.packageName.startsWith("com.youku")) {
                target.priority += 1000;
            }
            if (target.packageName.startsWith("com.tencent.mm") ||
                    target.packageName.startsWith("com.facebook")) {
                target.priority += 900;
            } else if (target.packageName.startsWith("com.sina.weibo") ||
                    target.packageName.startsWith("com.whatsapp")) {
                target.priority += 800;
            } else if (target.packageName.startsWith("com.qzone") ||
                    target.packageName.startsWith("com.instagram") ||
                    target.packageName.startsWith("com.ss.android.ugc.aweme")) {
                target.priority += 700;
            } else if (target.packageName.startsWith("com.tencent") ||
                    target.packageName.startsWith("jp.naver.line.android")) {
                target.priority += 600;
            }
            if (target.packageName.startsWith("com.ss.android.ugc.aweme")) {
                target.priority += 550;
            }
        }

        Collections.sort(targets);
    }

    /**
     * Relies only on the installed flag, which queryShareTargets sets. Entries that no query has
     * matched keep the false default.
     */
    public final boolean isInstalled(AppInfo2 app, int resType) {
        return app.installed;
    }
}
