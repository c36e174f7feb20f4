/*
 * Callback contract letting a hook follow a BaseActivity through attach, detach, pause and resume.
 */
package app.activity.hook;

import com.dalterex.app.ui.activity.abs.BaseActivity;

public interface ActivityHook {
	void attach(BaseActivity activity);
	void detach(BaseActivity activity);
	void pause(BaseActivity activity);
	void resume(BaseActivity activity);
}
