/*
 * Settings screen for app language, time format and the offline map entry. onCreate fetches the
 * camera service and config, initViews hides rows that do not apply, setListeners wires the taps,
 * and refreshSettings builds both option lists and shows the current choices. Tapping a row opens
 * a bottom select dialog tagged with forType 1 for language or 2 for time format. The choice flows
 * to applySelection, which edits the shared ConfigInfo. A new language restarts the app at
 * MainActivity; any other choice only refreshes the labels.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.model.ConfigInfo;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.InternetActivity;
import com.dalterex.app.ui.widget.config.ConfigTableView;
import com.dalterex.app.ui.widget.dialogs.BottomFragmentDialog;
import com.dalterex.app.ui.widget.dialogs.BottomSelectDialog;

import app.bytes.NamedThread;

import app.core.AppCore;

import app.detect.SocModels;

import app.mode.OemUtils;

import offlinemap.OfflineMapLauncher;

import app.startup.ErrorCodeTranslator;

import app.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AppSettingActivity extends InternetActivity {
    public static final String TAG = "AppSettingActivity";
    public ConfigTableView languageView;
    public ConfigTableView timeFormatView;
    public ConfigTableView offlineMapView;
    public List<String> languageNames;
    public List<String> languageCodes;
    public List<String> timeFormatNames;
    /**
     * -1 means no current choice has been found yet. Both indexes are positions in the name lists,
     * counting the leading follow entry.
     */
    public int selectedLanguageIndex = -1;
    public int selectedTimeFormatIndex = -1;
    public ConfigMgr configMgr;
    public ConfigInfo configInfo;
    public CameraService cameraService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting);
        cameraService = DalterexSDK.getModule(CameraService.class);
        configMgr = DalterexSDK.configMgr;
        configInfo = configMgr.config;
        initViews();
        setListeners();
        initSettings();
    }

    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.app_setting_language_layout:
                    showSelectDialog(1, selectedLanguageIndex, languageNames);
                    break;
                case R.id.app_setting_timeformat_layout:
                    showSelectDialog(2, selectedTimeFormatIndex, timeFormatNames);
                    break;
                case R.id.app_setting_offline_map_layout:
                    OfflineMapLauncher.open(AppSettingActivity.this, null);
                    break;
                default:
                    break;
            }
        }
    };
    public final void setListeners() {
        languageView.setOnClickListener(clickListener);
        timeFormatView.setOnClickListener(clickListener);
        offlineMapView.setOnClickListener(clickListener);
    }

    public final void initViews() {
        languageView = findViewById(R.id.app_setting_language_layout);
        timeFormatView = findViewById(R.id.app_setting_timeformat_layout);
        offlineMapView = findViewById(R.id.app_setting_offline_map_layout);
        List<Device> devices = cameraService.getDeviceList();
        // Supported outside these app modes, or when any connected device fails the check below
        boolean supportOffMap = !OemUtils.isAppMode(new AppMode[]{AppMode.mufuvideo, AppMode.gomotoplus, AppMode.gomoto});
        if (devices != null && !devices.isEmpty()) {
            for (Device device : devices) {
                if (!SocModels.isGpsCompatible(device)) {
                    supportOffMap = true;
                    break;
                }
            }
        }
        // The row stays only when the offline map feature is enabled in config and supportOffMap
        // is true.
        if (!AppCore.getInstance().configHelper.offlineMapConfig.isEnabled() || !supportOffMap) {
            offlineMapView.setVisibility(View.GONE);
        }
        if (DalterexSDK.appMode == AppMode.wuling) {
            timeFormatView.setVisibility(View.GONE);
        }
    }
    /**
     * forType is captured by the callback so one handler serves both settings; selectedIndex marks
     * the current choice in the dialog.
     */
    public final void showSelectDialog(final int forType, int selectedIndex, List<String> names) {
        BottomFragmentDialog bottomSelectDialog = new BottomSelectDialog(AppSettingActivity.this,
                (dialog, options, selectedOption) -> onOptionSelected(forType, dialog, options, selectedOption),
                selectedIndex, names);
        bottomSelectDialog.setCancelable(true);
        bottomSelectDialog.showForActivity();
    }

    public final void initSettings() {
        refreshSettings();
    }

    public final void updateLanguageView() {
        // The name and code lists are built on the first call only and reused on later refreshes.
        // They stay parallel, with entry 0 being the follow-system name and the code "system".
        if (languageNames == null) {
            languageNames = new ArrayList<>();
            languageCodes = new ArrayList<>();

            languageNames.add(getString(R.string.language_follow_system));
            languageCodes.add("system");

            List<String> sl = Arrays.asList(ConfigMgr.appInfo.supportLanguages);
            if (sl != null && sl.size() > 0) {
                for (String lgCode : sl) {
                    // Each supported code must look like "en_US". The first two characters give
                    // the language and characters 3 to 4 give the country, so a code shorter than
                    // five characters throws here. The name is the language in its own tongue,
                    // e.g. "fr_FR" shows "français".
                    String lg = lgCode.substring(0, 2);
                    String country = lgCode.substring(3, 5);
                    Locale lc = new Locale(lg);
                    languageNames.add(lc.getDisplayName(lc));
                    languageCodes.add(lgCode);
                }
                String[] customNames = getResources().getStringArray(R.array.app_language_names);
                String[] customCodes = getResources().getStringArray(R.array.app_language_codes);
                int i = 0;
                // Resource overrides are walked in pairs up to the shorter array. A pair replaces
                // the display name at the matching code's position; codes not in the list and
                // empty names are ignored.
                while (i < customCodes.length && i < customNames.length) {
                    int index = languageCodes.indexOf(customCodes[i]);
                    if (index > -1 && !StringUtils.isEmpty(customNames[i])) {
                        languageNames.remove(index);
                        languageNames.add(index, customNames[i]);
                    }
                    ++i;
                }
            }
        }
        // First tries an exact, case-insensitive match on language and country, e.g. "zh" and "CN"
        // match "zh_CN". If none is found, the first code with the same language prefix is taken,
        // so "zh_TW" settles on "zh_CN" when only that is listed.
        String lgCode = configInfo.language + "_" + configInfo.country;
        if (!StringUtils.isEmpty(configInfo.language)
                && !StringUtils.isEmpty(configInfo.country)) {
            int i = 0;
            while (i < languageCodes.size()) {
                if (languageCodes.get(i).equalsIgnoreCase(lgCode)) {
                    selectedLanguageIndex = i;
                    break;
                }
                ++i;
            }
            if (selectedLanguageIndex == -1) {
                i = 0;
                while (i < languageCodes.size()) {
                    String[] ss = languageCodes.get(i).split("_");
                    if (ss[0].equalsIgnoreCase(configInfo.language)) {
                        selectedLanguageIndex = i;
                        break;
                    }
                    ++i;
                }
            }
        }
        // Follow-system mode, or no match at all, selects entry 0.
        if (configInfo.isLanguageFollowSystem == 1
                || selectedLanguageIndex == -1) {
            selectedLanguageIndex = 0;
        }
        languageView.setText(languageNames.get(selectedLanguageIndex));
    }

    public final void updateTimeFormatView() {
        // Rebuilt on every refresh so each sample shows the current time. Entry 0 is
        // follow-language, and format i of the config list appears at i + 1, so the stored index
        // is shifted by one.
        List<String> formates = configMgr.getTimeFormates();
        timeFormatNames = new ArrayList<>();
        timeFormatNames.add(getString(R.string.time_format_follow_language));
        selectedTimeFormatIndex = configMgr.getTimeFormatIndex() + 1;
        long now = System.currentTimeMillis();
        for (int i = 0; i < formates.size(); ++i) {
            // Each name is the current time rendered with that pattern, e.g. "HH:mm" at five past
            // two in the afternoon gives "14:05".
            SimpleDateFormat sdf = new SimpleDateFormat(formates.get(i));
            timeFormatNames.add(sdf.format(now));
        }
        timeFormatView.setText(timeFormatNames.get(selectedTimeFormatIndex));
    }

    public final void refreshSettings() {
        updateLanguageView();
        updateTimeFormatView();
    }

    private void onOptionSelected(final int forType,
                                          BottomSelectDialog dialog,
                                          List<String> options,
                                          int selectedOption) {
        dialog.dismiss();
        applySelection(forType, selectedOption);
    }

    public final void applySelection(int forType, int selectedOption) {
        if (forType == 1) {
            boolean isNewLanguage = selectedLanguageIndex != selectedOption;
            selectedLanguageIndex = selectedOption;
            // Position 0 takes the current system locale and also sets the follow flag, which
            // updateLanguageView checks after the code match.
            if (selectedOption == 0) {
                Locale lc = configMgr.getFollowSystemLanguage();
                configInfo.language = lc.getLanguage();
                configInfo.country = lc.getCountry();
                configInfo.isLanguageFollowSystem = 1;
            } else {
                // Only a two-part code changes language and country; any other code keeps the
                // previous values but still clears the follow flag.
                String[] ss = languageCodes.get(selectedOption).split("_");
                if (ss.length == 2) {
                    configInfo.language = ss[0];
                    configInfo.country = ss[1];
                }
                configInfo.isLanguageFollowSystem = 0;
            }
            configMgr.configDao.save(configInfo);
            // A changed language sets the new locale, reloads error code texts on a background
            // thread, and restarts MainActivity in a fresh task so the existing screens are
            // dropped. The return skips refreshing this finishing screen.
            if (isNewLanguage) {
                configMgr.setCurLocal(new Locale(configInfo.language, configInfo.country));
                new NamedThread("load_errcode") {
                    @Override
                    public void vrun() {
                        ErrorCodeTranslator.loadErrorCodes(AppCore.getInstance().context);
                    }
                }.start();
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return;
            }
        } else if (forType == 2) {
            selectedTimeFormatIndex = selectedOption;
            String timeFormat = "";
            // Position 0 stores an empty format, which is the follow-language choice. Otherwise
            // the shift is undone, e.g. position 2 stores the second format in the list.
            if (selectedOption > 0) {
                timeFormat = (String) configMgr.getTimeFormates().get(selectedOption - 1);
            }
            configMgr.setTimeFormat(timeFormat);
        }
        // Reached for an unchanged language or a time format choice; it redraws both labels from
        // the updated config.
        refreshSettings();
    }
}
