/*
 * Wires the album's local and remote resource services and the camera download manager into the
 * service lifecycle. init creates and initializes both resource services, and initDelay runs their
 * delayed setup, then builds the download manager from the CameraService module.
 */
package com.dalterex.app.core.modules.album.service;

import android.content.Context;

import com.dalterex.app.core.modules.album.service.download.CameraDownloadMgr;
import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.service.CameraService;

public class AlbumService extends AbsService {
    public LocalResService localResService;
    public RemoteResService remoteResService;
    public CameraDownloadMgr cameraDownloadMgr;

    @Override
    public void init() {
        localResService = new LocalResService(context);
        remoteResService = new RemoteResService(context,this);
        localResService.init();
        remoteResService.init();
    }

    @Override
    public void initInnerDelay() {

    }

    @Override
    public void initDelay() {
        localResService.initDelay();
        remoteResService.initDelay();
        cameraDownloadMgr = new CameraDownloadMgr(DalterexSDK.getModule(CameraService.class));
    }

    @Override
    public void onDestroy() {
        // cameraDownloadMgr is assigned only in initDelay, so onDestroy relies on initDelay having
        // run.
        localResService.onDestroy();
        cameraDownloadMgr.onDestroy();
    }

    public AlbumService(Context context) {
        super(context);
    }
}
