package com.dalterex.app.ui.activity.fragment.abs;

import com.dalterex.app.ui.activity.abs.BaseActivity;

/**
 * Tab fragment. Subclasses load their content in loadTabContent(); reselecting or leaving a tab does
 * nothing unless onTabReselected or onTabUnselected is overridden.
 */
public abstract class BaseTabFragment extends AbsFragment {

    public BaseTabFragment attachTabActivity(BaseActivity activity) {
        super.attachActivity(activity);
        return this;
    }

    public abstract void loadTabContent();

    public void onTabReselected(){

    }

    public void onTabUnselected(){

    }
}
