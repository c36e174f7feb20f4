/*
 * Walks from the Me tab to the app settings, picks 简体中文 in the language dialog, and follows the
 * restart that the choice starts. It then reads the Chinese labels of the restarted main screen's
 * Me tab and settings row, and of one row each in Settings and About.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalterex.app.R;
import com.dalterex.app.ScreenStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Choosing 简体中文 in the app's settings restarts the main screen, Settings and About in Chinese. */
@RunWith(RobolectricTestRunner.class)
public class AppLanguageTest {

    @After
    public void tearDown() {
        ScreenStart.stop();
    }

    @Test
    public void simplifiedChineseShowsAfterTheChoice() {
        MainActivity main = ScreenStart.main();
        // Tab 2 is the Me tab, which holds the app setting row.
        main.tabStrip.getChildAt(2).performClick();
        main.findViewById(R.id.rl_app_setting).performClick();
        AppSettingActivity settings = ScreenStart.show(AppSettingActivity.class, shadowOf(main).getNextStartedActivity());
        settings.languageView.performClick();
        ScreenStart.idle(0);
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        // Clicks the row of the dialog whose name reads 简体中文 and leaves the others alone.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if ("简体中文".equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                row.performClick();
            }
        }
        // The choice starts a new MainActivity from the settings screen, and the checks below read
        // that restarted screen.
        MainActivity restarted = ScreenStart.show(MainActivity.class, shadowOf(settings).getNextStartedActivity());
        ViewGroup meTab = (ViewGroup) restarted.tabStrip.getChildAt(2);
        // Child 1 of the tab is its label.
        assertEquals("我的", ((TextView) meTab.getChildAt(1)).getText().toString());
        ViewGroup settingRow = restarted.findViewById(R.id.rl_app_setting);
        assertEquals("设置", ((TextView) settingRow.getChildAt(0)).getText().toString());
        // The rows of Settings and About are named in Chinese too.
        settingRow.performClick();
        AppSettingActivity zhSettings = ScreenStart.show(AppSettingActivity.class,
                shadowOf(restarted).getNextStartedActivity());
        assertEquals("时间格式", rowName(zhSettings.timeFormatView));
        // About is opened directly by its intent rather than through a row.
        AppAboutActivity about = ScreenStart.show(AppAboutActivity.class, new Intent(restarted, AppAboutActivity.class));
        assertEquals("检查更新", rowName(about.findViewById(R.id.app_about_update)));
    }

    /**
     * Reads the table_lable text view, which the Settings row and the About row share.
     */
    private static String rowName(View row) {
        return ((TextView) row.findViewById(R.id.table_lable)).getText().toString();
    }
}
