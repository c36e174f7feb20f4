/*
 * Shows a full-screen, two-step guide for adding a camera, with a close button, a back button and
 * a main button. The step lives in backButton's visibility: hidden means step 1, visible means
 * step 2. onCreateView inflates the layout, finds the views, wires the shared click listener and
 * the back-key handler, and fills step 1 according to DalterexSDK.appMode.g; onStart then sizes
 * the white window to the display. The main button moves from step 1 to step 2, and on step 2 it
 * dismisses and hands off to the listener or to the Wi-Fi settings.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import app.bytes.Callback;

import app.share.ScreenUtils;
import app.share.SystemNetworkUtil;

public class CameraGuideDialog extends AbsDialogFragment {

    private BaseActivity activity;
    private Callback listener;
    private View rootView;
    private ImageView closeButton;
    private ImageView backButton;
    private ImageView guideImage;
    private TextView hintTitle;
    private TextView hintDesc;
    private TextView addCameraButton;

    private Window window;

    public CameraGuideDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only before the dialog is created, which is why it is called here.
        setStyle(STYLE_NORMAL, android.R.style.Theme_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout root's own layout params are dropped; onStart
        // sizes the window instead.
        rootView = inflater.inflate(R.layout.dialog_camera_guide_layout, null);

        closeButton = (ImageView) rootView.findViewById(R.id.btn_close_dialog);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        guideImage = (ImageView) rootView.findViewById(R.id.iv_guide);
        hintTitle = (TextView) rootView.findViewById(R.id.iv_hint_title);
        hintDesc = (TextView) rootView.findViewById(R.id.iv_hint_desc);
        addCameraButton = (TextView) rootView.findViewById(R.id.btn_add_camera);

        // Must follow the findViewById calls, since bindClickListeners sets listeners on those
        // fields.
        bindClickListeners();

        // When DalterexSDK.appMode.g is 0 the default step-1 image and text are used, otherwise the
        // actioncam pair. They are kept in fields so that going back to step 1 restores the same
        // pair.
        guideImageRes = DalterexSDK.appMode.g == 0 ? R.drawable.guide_add_camera_img1 : R.drawable.guide_add_camera_img1_actioncam;
        guideImage.setBackgroundResource(guideImageRes);
        hintDescRes = DalterexSDK.appMode.g == 0 ? R.string.dlg_add_camera_desc1 : R.string.dlg_add_camera_desc1_actioncam;
        hintDesc.setText(hintDescRes);

        return rootView;
    }

    // Step 1 shows the first guide page; the back button is only visible on step 2
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views are told apart by comparing ids, so the three buttons need distinct ids in the
            // layout.
            if (v.getId() == closeButton.getId()) {
                dismiss();
            } else if (v.getId() == backButton.getId()) {
                // Back restores the whole of step 1, including the title and the button label,
                // because the step-2 branch overwrote each of them.
                backButton.setVisibility(View.GONE);
                guideImage.setBackgroundResource(guideImageRes);
                hintTitle.setText(R.string.dlg_add_camera_title1);
                hintDesc.setText(hintDescRes);
                addCameraButton.setText(R.string.comm_btn_next_step);
            } else if (v.getId() == addCameraButton.getId()) {
                // On step 2 the button dismisses the dialog and calls the listener. On step 1 it
                // advances to step 2 instead.
                if (backButton.getVisibility() == View.VISIBLE) {
                    dismiss();
                    // After recreation through the empty constructor there is no listener, so
                    // the Wi-Fi settings are opened directly.
                    if (listener != null) {
                        listener.call(activity);
                    } else {
                        SystemNetworkUtil.openWifiSettings(getActivity());
                    }
                } else {
                    backButton.setVisibility(View.VISIBLE);
                    guideImage.setBackgroundResource(R.drawable.guide_add_camera_img2);
                    hintTitle.setText(R.string.dlg_add_camera_title2);
                    hintDesc.setText(R.string.dlg_add_camera_desc2);
                    addCameraButton.setText(R.string.comm_btn_add_camera);
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        window = getDialog().getWindow();
        // Unlike the bottom dialogs, this window is opaque white, pinned to the top and sized to
        // the full display width and height taken from ScreenUtils.
        window.setBackgroundDrawableResource(android.R.color.white);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP;
        DisplayMetrics dm = ScreenUtils.getDisplayMetrics(getContext());
        lp.width = dm.widthPixels;
        lp.height = dm.heightPixels;
        lp.verticalWeight = 1f;
        window.setAttributes(lp);
    }

    /**
     * Set in onCreateView and read by the back branch; both stay 0 until onCreateView runs.
     */
    private int guideImageRes;
    private int hintDescRes;

    public void bindClickListeners() {
        closeButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        addCameraButton.setOnClickListener(clickListener);

        // getDialog is used here, so this method must run after the dialog exists; onCreateView is
        // the only shown caller.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // On step 2 the back key acts like the back button and is consumed; on step 1 it
                // returns false, so the dialog's default back handling applies.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && backButton.getVisibility() == View.VISIBLE) {
                    clickListener.onClick(backButton);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * activity is used by showForActivity and passed to the listener.
     */
    public CameraGuideDialog(BaseActivity activity, Callback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Uses the activity from the two-argument constructor; the empty constructor leaves it null.
     */
    public void showForActivity() {
        showDialog(activity);
    }
}
