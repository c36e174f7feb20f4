package com.dalterex.app.core.modules.skin.service;

import android.content.Context;

import com.dalterex.app.core.fw.db.gdao.AppBootScreenDao;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.skin.model.AppBootScreen;

import org.json.JSONObject;

import java.io.File;
import java.util.List;

import api.ApiUrls;
import app.bytes.FileUtils;
import app.bytes.Logger;
import app.bytes.NamedThread;
import app.transport.http.HttpRequest;
import app.util.StringUtils;
import app.util.UrlUtils;

/**
 * The splash screen's boot-screen image (启动页广告). The one shown is the stored record whose image
 * is already on the phone; each time it is asked for, the record is brought in step with the
 * app's server (ApiUrls.SERVER) for the next start, and its image downloaded to
 * StorageMgr.APP_SKIN_RES_PATH.
 */
public class SkinService {
    public static final String TAG = "SkinService";

    /**
     * POST {model, lang}; answers {"data": {"id", "imgUrl", "adLink", "showTime"}}, or no data
     * when there is no boot screen.
     */
    public static final String PATH_BOOT_SCREEN = "/skin/bootscreen";

    private AppBootScreenDao bootScreenDao;
    private volatile boolean refreshing = false;

    public SkinService(Context context) {
    }

    public void init() {
        bootScreenDao = DalterexSDK.daoSession.getAppBootScreenDao();
    }

    /**
     * The boot screen to show now: a stored one with a display time whose image exists, else
     * null. Starts the refresh from the server for the next start.
     */
    public AppBootScreen hasSplashNeedShow() {
        AppBootScreen show = null;
        List<AppBootScreen> list = bootScreenDao.loadAll();
        for (AppBootScreen screen : list) {
            if (screen.showTime > 0 && !StringUtils.isEmpty(screen.adResLocalPath)
                    && new File(screen.adResLocalPath).exists()) {
                show = screen;
                break;
            }
        }
        refreshAsync();
        return show;
    }

    private void refreshAsync() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        new NamedThread("SkinService_refresh") {
            @Override
            public void vrun() {
                refreshBootScreen();
            }

            @Override
            public void onEnd() {
                refreshing = false;
            }
        }.start();
    }

    private void refreshBootScreen() {
        String url = ApiUrls.SERVER + PATH_BOOT_SCREEN;
        try {
            JSONObject param = new JSONObject();
            param.put("model", DalterexSDK.appMode.getModel());
            param.put("lang", ConfigMgr.appInfo.curLocale == null ? "" : ConfigMgr.appInfo.curLocale.toString());

            HttpRequest httpRequest = HttpRequest.create(url);
            httpRequest.setContentType("application/json");
            httpRequest.send(param.toString());
            int rsp = httpRequest.code();
            String rbody = httpRequest.body();
            Logger.warn(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, param, rsp, rbody));
            if (rsp != 200) {
                return;
            }

            JSONObject data = StringUtils.isEmpty(rbody) ? null : new JSONObject(rbody).optJSONObject("data");
            String imgUrl = data == null ? null : data.optString("imgUrl", null);
            if (StringUtils.isEmpty(imgUrl)) {
                // The server has no boot screen (any more): the stored one goes with its image.
                clearStored(null);
                return;
            }

            String localPath = StorageMgr.APP_SKIN_RES_PATH + "boot_" + FileUtils.getFileNameFromUrl(imgUrl);
            if (!new File(localPath).exists() && !UrlUtils.download(imgUrl, localPath)) {
                return;
            }
            AppBootScreen screen = new AppBootScreen(data.optLong("id", 1L), localPath,
                    data.optString("adLink", null), data.optInt("showTime", 0));
            clearStored(localPath);
            bootScreenDao.insertOrReplace(screen);
        } catch (Exception err) {
            Logger.error(TAG, err);
        }
    }

    /**
     * Deletes the stored records and their images, except the image at keepPath.
     */
    private void clearStored(String keepPath) {
        for (AppBootScreen old : bootScreenDao.loadAll()) {
            if (!StringUtils.isEmpty(old.adResLocalPath) && !old.adResLocalPath.equals(keepPath)) {
                FileUtils.deleteFile(old.adResLocalPath);
            }
        }
        bootScreenDao.deleteAll();
    }
}
