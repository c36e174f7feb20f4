/*
 * Starts the app's launch path under Robolectric and prints what appears on screen. main runs the
 * single test through JUnitCore and exits with 0 on success or 1 on failure. start resolves the
 * app's MAIN/LAUNCHER activity from the package manager and builds it through setup. It then idles
 * the main looper, reports any activity it started, and prints the visible view tree of the window
 * and of each showing dialog.
 */
package com.dalterex.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * Starts the app under Robolectric as a phone would: the Application from the manifest, then the
 * manifest's MAIN/LAUNCHER activity; prints what the screen shows. Run it with
 * {@code mvn -q test-compile exec:exec@run-app}. Surefire's default includes skip this class.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /**
     * Failures are printed to stdout with their stack traces, so the exit code and the console
     * together report a failed start.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("START FAILED: " + failure.getMessage());
            failure.getException().printStackTrace(System.out);
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + context.getClass().getName());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // The query is limited to the app's own package, so launchers of other packages are not
        // picked.
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(main, 0);
        if (launchers.isEmpty()) {
            throw new AssertionError("the manifest names no MAIN/LAUNCHER activity");
        }
        // The first match is used when more than one activity declares the launcher category.
        String name = launchers.get(0).activityInfo.name;
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("launcher activity " + name + " is not in the build yet");
        }
        // setClassName makes the MAIN intent explicit, so the activity receives the launcher
        // intent; setup drives it through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(cls, main.setClassName(context, name)).setup().get();
        // Runs work the activity posted while starting, such as opening the next screen, before
        // anything is inspected.
        ShadowLooper.idleMainLooper();
        Activity shown = activity;
        // Null when the activity opened no other screen, and then nothing is added to the
        // "Started" line.
        Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        System.out.println("Started: " + name + (next == null ? "" : ", which opened " + next.getComponent()));
        print(shown.getWindow().getDecorView(), "");
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog: " + dialog.getClass().getName());
                print(dialog.getWindow().getDecorView(), "  ");
            }
        }
    }

    private static void print(View view, String indent) {
        // The id and text are computed before the visibility check, but nothing is printed for a
        // view that is not VISIBLE.
        String id = view.getId() == View.NO_ID ? "" : idName(view);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Returning here also skips every child, so a hidden group hides its whole subtree from
        // the output.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * getResourceEntryName throws a RuntimeException for an id with no resource entry, such as one
     * set in code; the numeric id is printed then.
     */
    private static String idName(View view) {
        try {
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return " #" + view.getId();
        }
    }
}
