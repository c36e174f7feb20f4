/*
 * Fixes onCreateView to call createView, initViews and initData in that order, keeping the
 * inflated view in rootView for findView. It records the attached activity along with its action
 * bar and input method manager. It also logs each lifecycle callback and tracks resumed and
 * destroyed flags through them.
 */
package com.dalterex.app.ui.activity.fragment.abs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import setup.AppSetup;

import app.bytes.Logger;

/**
 * Fragment 基类，<br>
 * 包括onCreate，onStart,onResume,onCreateView等默认调用。<br>
 */
public abstract class BaseFragment extends Fragment {
	public final String logTag = this.getClass().getSimpleName();

	public InputMethodManager inputMethodManager;
	public ActionBar actionBar;
	public BaseActivity activity;
	public View rootView;
	public boolean resumed;
	public boolean pendingRefresh = false;
    public boolean destroyed = false;

	public BaseFragment attach(BaseActivity activity) {
		this.activity = activity;
		// getSupportActionBar returns null when the activity has no action bar, which
		// AbsFragment.updateActionBar checks for.
		actionBar = activity.getSupportActionBar();
		inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		return this;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.debug(logTag, logTag + " onCreate...");
		setHasOptionsMenu(true);
		// rootView must be assigned before initViews because findView searches it, and initData
		// then runs with the views already found.
		rootView = createView(inflater, container);
		initViews();
		initData();
		return rootView;
	}

    public void onDestroy() {
        Logger.debug(logTag, logTag + " onDestroy...");
        super.onDestroy();
        this.destroyed = true;
    }

    public void onPause() {
        Logger.debug(logTag, logTag + " onPause...");
        super.onPause();
        this.resumed = false;
    }

    public void onResume() {
        Logger.debug(logTag, logTag + " onResume...");
        super.onResume();
        this.resumed = true;
    }

	public void onStart() {
	    Logger.debug(logTag, logTag + " onStart...");
	    super.onStart();
    }

	public void onStop() {
	    Logger.debug(logTag, logTag + " onStop...");
	    super.onStop();
    }

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int viewId) {
		return (T) rootView.findViewById(viewId);
	}

    @Override
    public final Context getContext() {
        // Before attach is called, this falls back to the application context, so resource lookups
        // still work without an activity.
        return this.activity == null ? MyApplication.getAppContext() : this.activity;
    }

    public void popSelf(){
		activity.onFragmentAttached(this);
	}
	
    public boolean shouldInterceptBack() {
        return false;
    }

    public boolean isDestroyed() {
	    return this.destroyed;
    }

	public abstract View createView(LayoutInflater inflater, ViewGroup container);

	public abstract void initViews();

	public void initData() {
	}
	
	public void showShortToast(int resId){
		AppSetup.showShortToast(resId);
	}
	
	public void showLongToast(int resId){
		AppSetup.showLongToast(resId);
	}
}
