/*
 * Base for the app's action-bar screens that refuses to start unless the application finished
 * booting: onCreate runs the check before super.onCreate, so a subclass created any other way
 * fails before any layout work.
 */
package com.dalterex.app.ui.activity.abs;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.fw.crash.ApplicationBootException;

import app.core.AppCore;

import java.util.LinkedList;
import java.util.List;

public abstract class AbsActionbarActivity extends BaseActivity {
    public   static final List<AppCompatActivity> mActivities = new LinkedList<>();

    /**
     * Throws ApplicationBootException when MyApplication's restarting flag is false or AppCore is
     * not initialized; the message includes the flag.
     */
    public final void checkAppInitialized() {
        if(!MyApplication.getInstance().restarting || !AppCore.getInstance().isInitialized()) {
            throw new ApplicationBootException("******** VApplication reinit out of SplashActivity. ******** "+ MyApplication.getInstance().restarting);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        checkAppInitialized();
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
}
