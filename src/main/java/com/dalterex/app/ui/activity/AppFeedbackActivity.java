/*
 * Collects a feedback text and an optional contact, then saves them through the feedback store in
 * a background job. onCreate binds the views. initData then builds one Feedback from the intent
 * extras and the device IMEI and wires the submit button. submit refills that same Feedback from
 * the inputs on each tap. A successful save shows a thank-you dialog whose button closes the
 * screen; a failed save only shows a network error toast, so the user can try again.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.msger.db.FeedbackNao;
import com.dalterex.app.core.modules.msger.model.Feedback;
import com.dalterex.app.core.modules.msger.service.MsgerService;
import com.dalterex.app.ui.activity.abs.InternetActivity;

import async.AsyncJob;

import app.ui.dialog.DefaultDialog;

import app.share.DialogFactory;

import app.util.StringUtils;

public class AppFeedbackActivity extends InternetActivity {
    public static final String TAG = AppAboutActivity.class.getSimpleName();
    public TextView titleView;
    public EditText contentEdit;
    public EditText contactEdit;
    public RadioGroup contactTypeGroup;
    public TextView submitButton;
    public Feedback feedback;
    public FeedbackNao feedbackDao;
    /**
     * True while a save is in flight, so repeated taps are ignored; it is cleared when the
     * background job reports back.
     */
    public boolean submitting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_feedback);
        initViews();
        initData();
    }

    public final void initViews() {
        titleView = findViewById(R.id.tv_title);
        contentEdit = findViewById(R.id.et_content);
        contactEdit = findViewById(R.id.et_contact);
        contactTypeGroup = findViewById(R.id.radio_group);
        submitButton = findViewById(R.id.app_feedback_submit);
    }

    public final void initData() {
        feedback = new Feedback();
        // Missing extras fall back to type 1 and catalog 0; catalog 1 selects the suggestion texts
        // and any other value selects the issue texts.
        feedback.type = getIntent().getIntExtra("type", 1);
        feedback.catalog = getIntent().getIntExtra("catalog", 0);
        feedback.imei = DalterexSDK.getModule(PhoneService.class).getImei();
        feedbackDao = DalterexSDK.getModule(MsgerService.class).feedbackNao;
        if (feedback.catalog == 1) {
            titleView.setText(R.string.feedback_title_edit_suggest);
            contentEdit.setHint(R.string.feedback_hint_edit_suggest);
        } else {
            titleView.setText(R.string.feedback_title_edit_issue);
            contentEdit.setHint(R.string.feedback_hint_edit_issue);
        }

        submitButton.setOnClickListener(view -> submit());
    }

    public final void submit() {
        if (submitting) {
            return;
        }
        // RadioGroup reports -1 when no button is checked. The contact is kept only when a type
        // was chosen and some contact text was entered; otherwise both fields are cleared, which
        // also drops a contact left from an earlier attempt. The stored contact type is the
        // checked button's view id.
        int cType = contactTypeGroup.getCheckedRadioButtonId();
        String content = contactEdit.getText().toString();
        if (cType >= 0 && !StringUtils.isEmpty(content)) {
            feedback.contactType = cType;
            feedback.contact = content;
        } else {
            feedback.contactType = 0;
            feedback.contact = null;
        }
        feedback.content = contentEdit.getText().toString();
        // Empty content stops here and shows the matching hint as the error, e.g. catalog 1 shows
        // the suggestion hint; nothing is sent and submitting stays false.
        if (StringUtils.isEmpty(feedback.content)) {
            showError(feedback.catalog == 1 ? R.string.feedback_hint_edit_suggest : R.string.feedback_hint_edit_issue);
        } else {
            submitting = true;
            new AsyncJob<Object, Boolean>() {
                @Override
                public Boolean doInBackground(Object key) {
                    // Runs off the main thread; its result decides between the thanks dialog and
                    // the network error toast.
                    return feedbackDao.addFeedback(feedback);
                }

                @Override
                public void onPostExecute(Boolean ret) {
                    submitting = false;
                    if (ret) {
                        showThanksDialog();
                    } else {
                        showToast(R.string.comm_network_err);
                    }
                }
            }.execute();
        }
    }

    public final void showThanksDialog() {
        DefaultDialog dialog = DialogFactory.createOneButtonDialog(this, getString(R.string.feedback_dlg_thanks), "feedback_dlg_thanks");
        dialog.show();
        dialog.setFirstButtonText(getString(R.string.comm_btn_iknown));
        dialog.setFirstButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog and the screen together, so a confirmed submission returns the
                // user to the previous screen.
                dialog.dismiss();
                finish();
            }
        });
    }
}
