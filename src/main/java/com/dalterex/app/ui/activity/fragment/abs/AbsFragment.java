/*
 * Adds to the base fragment a title that is pushed to the action bar on each resume, and a check
 * in onAttach that throws ApplicationBootException unless the application is restarting and its
 * core is initialized. It also dismisses an optional loading dialog on destroy. A nested listener
 * closes a fragment container as an exit animation starts.
 */
package com.dalterex.app.ui.activity.fragment.abs;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.fragment.app.FragmentManager;

import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.fw.crash.ApplicationBootException;

import app.ui.dialog.DefaultDialog;

import app.core.AppCore;

import app.share.WeakHandler;

import app.bytes.Logger;

public abstract class AbsFragment extends BaseFragment {

	public final String className = this.getClass()
			.getSimpleName();
	public String title = "";
	
	/**
	 * 是否显示标题,默认是显示的
	 */
	public boolean showTitle = true;
	
	public WeakHandler<AbsFragment> presenter = new WeakHandler<AbsFragment>(this) {};
	
	public DefaultDialog loadingDialog;

    private void checkAppBooted() {
        // Throws when restarting is false or when the core reports it is not initialized; the
        // message includes the restarting flag.
        if (!(MyApplication.getInstance().restarting) || !AppCore.getInstance().isInitialized())
        	throw new ApplicationBootException("******** VApplication reinit out of SplashActivity. ******** " + MyApplication.getInstance().restarting);
    }
    
    @Override
    public void onAttach(Context context) {
    	super.onAttach(getContext());
        checkAppBooted();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Dismisses and clears any loading dialog still held, so it is not left showing after the
    	// fragment is destroyed.
    	if(loadingDialog != null){
    		loadingDialog.dismiss();
    		loadingDialog = null;
    	}
    }
    
    @Override
	public void onResume() {
    	Logger.info(className, className + " onResume()");
		super.onResume();
		this.updateActionBar();
	}  
    
    public void updateActionBar(){
        // actionBar is set only by attach, so a fragment that was never attached leaves the bar
        // untouched.
        if(actionBar == null)return;
        //标题通过字段来控制    
    	if (this.getTitleText() != null && showTitle) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(getTitleText());
        } else {
            actionBar.setDisplayShowTitleEnabled(false);
        }        
    }
    
	public final String getResourceString(int resId) {
		return getContext().getResources().getString(resId);
	}	
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	public final Resources obtainResources() {
        return this.getContext().getResources();
    }
	
	public String getTitleText(){
    	return this.title;
    }
	
	public static class FragmentCloseExitAnimListener implements Animation.AnimationListener {
		
		public ViewGroup viewContainer = null;
        
		public FragmentManager fragmentManager = null;
		
		public FragmentCloseExitAnimListener(FragmentManager fragmentManager, ViewGroup viewContainer) {
			this.viewContainer = viewContainer;
			this.fragmentManager = fragmentManager;
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
			// Runs on animation start rather than end. It pops the top back stack entry if there
			// is one, then empties and hides the container. Any exception is logged rather than
			// thrown.
			try{
				if(fragmentManager.getBackStackEntryCount() > 0){
					fragmentManager.popBackStack();
				}
				viewContainer.removeAllViews();
				viewContainer.setVisibility(ViewGroup.GONE);
			}catch(Exception e){
				Logger.error("FragmentCloseExitAnimListener",e);
			}
		}
		
		@Override
        public void onAnimationRepeat(Animation animation) {
        }
		
		@Override
        public void onAnimationEnd(Animation animation) {
        }
	}
	
	/**
	 * Stores the activity, its action bar and input method manager through BaseFragment.attach,
	 * and returns this for chaining.
	 */
	public AbsFragment attachActivity(BaseActivity activity) {
        super.attach(activity);
        return this;
    }
}
