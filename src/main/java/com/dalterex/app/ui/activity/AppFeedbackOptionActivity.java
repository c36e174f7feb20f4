/*
 * Shows the feedback categories as a sorted list and hands the chosen one to AppFeedbackActivity.
 * loadIssueTypes reads the categories once from the feedback store. If there are none, the list is
 * skipped and the feedback form opens directly with type 1. Each row's holder keeps its IssueType,
 * and a tap passes that type's id as the form's "type" extra. No "catalog" extra is sent, so the
 * form falls back to catalog 0 and its issue texts.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.msger.model.IssueType;
import com.dalterex.app.core.modules.msger.model.IssueTypeList;
import com.dalterex.app.core.modules.msger.service.MsgerService;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.widget.config.ConfigTableView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppFeedbackOptionActivity extends AbsActionbarActivity {
    /**
     * Starts empty so getItemCount works before loading; loadIssueTypes replaces it with the
     * store's list.
     */
    public List<IssueType> issueTypes = new ArrayList<>();
    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_feedback_option);
        initRecyclerView();
        loadIssueTypes();
    }

    public final void initRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    public final void loadIssueTypes() {
        MsgerService msgerService = DalterexSDK.getModule(MsgerService.class);
        IssueTypeList issueTypeList  = msgerService.feedbackNao.getFeedbackTypes(false);
        if (issueTypeList != null && issueTypeList.data != null && !issueTypeList.data.isEmpty()) {
            // The store's list itself is assigned here and sorted in place, using IssueType's
            // natural ordering.
            Collections.sort(issueTypes = issueTypeList.data);
            recyclerView.setAdapter(new FeedbackTypeAdapter());
        } else {
            startFeedback(1);
        }
    }

    public final void startFeedback(int type) {
        // This screen is closed before the form opens, so leaving the form goes back past the
        // category list.
        finish();
        Intent intent = new Intent(this, AppFeedbackActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    public class FeedbackTypeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public IssueType issueType;
        public int position;
        public FeedbackTypeHolder(@NonNull ConfigTableView itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }
        public void bind(IssueType type, int position) {
            this.issueType = type;
            this.position = position;
            ((ConfigTableView)itemView).setName(issueType.des);
        }

        @Override
        public void onClick(View view) {
            // The category id becomes the form's "type" extra, which initData reads with
            // getIntExtra.
            startFeedback((int) issueType.id);
        }
    }

    public class FeedbackTypeAdapter extends RecyclerView.Adapter<FeedbackTypeHolder> {
        public int itemHeight;

        public FeedbackTypeAdapter() {
            // Resolved once per adapter in pixels, so every row shares the same fixed height.
            itemHeight = getResources().getDimensionPixelSize(R.dimen.dp_56);
        }

        @NonNull
        @Override
        public FeedbackTypeHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int pos) {
            // Rows are built in code rather than inflated: full width, fixed height, a selector
            // background and a trailing next icon. bind only sets the name text.
            ConfigTableView itemView = new ConfigTableView(viewGroup.getContext());
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            itemView.setBackgroundResource(R.drawable.table_row_selector_bg_radius0);
            itemView.setNextIcon(getDrawable(R.drawable.common_btn_next));
            return new FeedbackTypeHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull FeedbackTypeHolder feedbackTypeHolder, int pos) {
            feedbackTypeHolder.bind(issueTypes.get(pos), pos);
        }

        @Override
        public int getItemCount() {
            return issueTypes.size();
        }
    }
}
