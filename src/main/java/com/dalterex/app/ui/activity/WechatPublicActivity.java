/*
 * Shows a fixed layout that holds a QR code and lets the user save it as an image.
 * onActionSaveQrocode draws the ll_qrcode_layout view into a bitmap and writes it as a JPEG under
 * DCIM in the SDK's base storage root, in a file named after the app.
 */
package com.dalterex.app.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;

import app.bytes.FileUtils;
import app.bytes.Logger;
import app.util.ImageUtils;

import java.io.File;

public class WechatPublicActivity extends AbsActionbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wechat_public);
    }

    /**
     * prepareFile runs on the target path before the bitmap is written. Any exception shows the
     * failure toast and logs only the method name, not the exception.
     */
    public void onActionSaveQrocode(View v) {
        try {
            Bitmap bmp = ImageUtils.captureView(findViewById(R.id.ll_qrcode_layout));
            String path = "/DCIM/Brightlens/" + getString(R.string.app_name) + "_微信公众号.jpg";
            File f = new File(DalterexSDK.baseStorage.getRootPath() + path);
            FileUtils.prepareFile(f.getAbsolutePath());
            ImageUtils.saveBitmapToFile(bmp, f.getAbsolutePath());
            showToast(R.string.comm_msg_save_success);
        }
        catch (Exception e) {
            showToast(R.string.comm_msg_save_failed);
            Logger.error(className, "onActionSaveQrocode failed.");
        }

    }
}
