/*
 * Builds the "me" tab by inflating its layout, registering this fragment as click listener on each
 * row, and opening the matching activity from onClick. The help row is hidden when the help link
 * string is empty. The message row is hidden after its listener is set. Help opens a web activity
 * with the help label and help link passed as extras.
 */
package com.dalterex.app.ui.activity.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.AppAboutActivity;
import com.dalterex.app.ui.activity.AppFeedbackOptionActivity;
import com.dalterex.app.ui.activity.AppMessageActivity;
import com.dalterex.app.ui.activity.AppSettingActivity;
import com.dalterex.app.ui.activity.WebActivity;
import com.dalterex.app.ui.activity.fragment.abs.BaseTabFragment;

import app.util.StringUtils;

/**
 * “我的”tab展示的实现类
 */
public class MeTabFragment extends BaseTabFragment implements View.OnClickListener {

    public View helpView;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the inflated tree itself is returned and the container only
        // supplies layout parameters.
        return inflater.inflate(R.layout.mine_tab_fragment_layout, container, false);
    }

    @Override
    public void initViews() {
        helpView = findView(R.id.rl_help);
        // The check reads the link resource, not the view, so an empty link hides the row before
        // any listener is attached.
        if (StringUtils.isEmpty(getString(R.string.link_help))) {
            helpView.setVisibility(View.GONE);
        }
        findView(R.id.rl_app_setting).setOnClickListener(this);
        findView(R.id.rl_feedback).setOnClickListener(this);
        findView(R.id.rl_help).setOnClickListener(this);
        findView(R.id.rl_msg).setOnClickListener(this);
        findView(R.id.rl_about).setOnClickListener(this);
        findView(R.id.rl_msg).setVisibility(View.GONE);
    }

    @Override
    public void initData() {

    }

    @Override
    public String getTitleText() {
        // Returns the title field inherited from the base tab class, unchanged.
        return title;
    }

    @Override
    public void loadTabContent() {

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; any id other than the five rows falls to the
        // default branch and does nothing.
        switch (v.getId()) {
            case R.id.rl_app_setting:
                startActivity(new Intent(getActivity(), AppSettingActivity.class));
                break;
            case R.id.rl_msg:
                startActivity(new Intent(getActivity(), AppMessageActivity.class));
                break;
            case R.id.rl_feedback:
                startActivity(new Intent(getActivity(), AppFeedbackOptionActivity.class));
                break;
            case R.id.rl_about:
                startActivity(new Intent(getActivity(), AppAboutActivity.class));
                break;
            case R.id.rl_help:
                // The extras are keyed "title" and "web_url"; whatever reads them must use these
                // same keys.
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("title", getString(R.string.lable_me_help));
                intent.putExtra("web_url", getString(R.string.link_help));
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
