/*
 * Creates an empty update/app.apk under the app's external files folder and checks the content URI
 * that FileProvider builds for it under MyContentProvider.CONTENT_AUTHORITY. The path is the name
 * the provider gives that root, followed by the file's relative path. The stream opened through
 * the resolver reports 0 bytes available because the file is empty.
 */
package com.dalterex.app.ui.fw.provider;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MyContentProviderTest {

    @Test
    public void handsOutContentUriForDownloadedApk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File apk = new File(context.getExternalFilesDir(null), "update/app.apk");
        // The update folder must exist before FileOutputStream can create the file.
        apk.getParentFile().mkdirs();
        new FileOutputStream(apk).close();

        Uri uri = FileProvider.getUriForFile(context, MyContentProvider.CONTENT_AUTHORITY, apk);

        assertEquals("content", uri.getScheme());
        assertEquals("com.dalterex.gomotoplus.provider", uri.getAuthority());
        assertEquals("/external_files/update/app.apk", uri.getPath());
        assertEquals(0, context.getContentResolver().openInputStream(uri).available());
    }
}
