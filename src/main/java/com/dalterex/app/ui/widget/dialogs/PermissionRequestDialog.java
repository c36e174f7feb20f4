/*
 * Full-screen dialog that lists permission groups, each with an icon, a title and a mark for those
 * already granted, under reject and agree buttons. Reject closes the dialog and asks the
 * application to exit. Agree hands the current items to the caller's callback and does not close
 * the dialog itself. setItems works before or after the views exist, because the adapter reads the
 * shared items list and is only notified once created. The back key is consumed, and show commits
 * with state loss allowed.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterex.app.R;
import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.bytes.Callback;

public class PermissionRequestDialog extends AbsDialogFragment {
    public BaseActivity activity;

    /**
     * Receives the items list when agree is tapped.
     */
    public Callback listener;

    public Window window;
    public View rootView;
    public RecyclerView recyclerView;
    public TextView rejectButton;
    public TextView agreeButton;

    /**
     * Shared by setItems and the adapter; it is refilled in place and never replaced, so the
     * adapter always reads the same list.
     */
    public List<PermissionItem> items = new ArrayList<PermissionItem>();

    /**
     * Tells the buttons apart by comparing view ids; a click on any other view does nothing.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == rejectButton.getId()) {
                // Dismissed with state loss allowed, so closing does not throw if the activity has
                // already saved its state.
                dismissAllowingStateLoss();
                MyApplication.getInstance().waitAndExit();
            } else if (v.getId() == agreeButton.getId()) {
                // The callback gets the live items list, not a copy.
                listener.call(items);
            }
        }
    };


    public RecyclerView.Adapter adapter;

    public PermissionRequestDialog() {
    }

    /**
     * Needs recyclerView and both buttons from onCreateView, and uses getDialog(), so it only runs
     * from there.
     */
    public void setupViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new com.dalterex.app.ui.widget.dialogs.PermissionRequestDialog.PermissionAdapter();
        recyclerView.setAdapter(adapter);

        rejectButton.setOnClickListener(clickListener);
        agreeButton.setOnClickListener(clickListener);

        // The back key must not close this dialog
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only back is consumed; other keys return false and keep their normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Clears the shared list and copies the given entries into it. Before onCreateView the adapter
     * is null, so the new items simply appear when the list is built.
     */
    public void setItems(List<PermissionItem> items) {
        this.items.clear();
        this.items.addAll(items);
        if (this.adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * One row: a title resource, an icon resource and the permissions it covers. granted starts
     * false, and nothing in this dialog sets it.
     */
    public static class PermissionItem {

        public PermissionItem(int titleResId, int iconResId, String... permissions) {
            this.titleResId = titleResId;
            this.iconResId = iconResId;
            this.permissions = permissions;
        }

        public int titleResId;
        public int iconResId;
        public String[] permissions;
        public boolean granted;
    }

    public class PermissionViewHolder extends RecyclerView.ViewHolder {
        public int position;
        public PermissionRequestDialog.PermissionItem item;

        public PermissionViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(PermissionRequestDialog.PermissionItem item, int position) {
            this.item = item;
            this.position = position;

            ImageView iconView = itemView.findViewById(R.id.iv_icon);
            TextView nameView = itemView.findViewById(R.id.tv_name);
            ImageView statusView = itemView.findViewById(R.id.iv_status);

            iconView.setBackgroundResource(item.iconResId);
            nameView.setText(item.titleResId);
            // INVISIBLE rather than GONE keeps the mark's space, so granted and ungranted rows
            // keep the same layout.
            statusView.setVisibility(item.granted ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public class PermissionAdapter extends RecyclerView.Adapter<PermissionViewHolder> {

        @Override
        public PermissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dialog_permission_item, parent, false);
            return new PermissionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PermissionViewHolder holder, int position) {
            holder.bind(items.get(position), position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Sets the activity used by the layout manager and the callback used by the agree button.
     */
    public PermissionRequestDialog(BaseActivity baseActivity, Callback listener) {
        this.activity = baseActivity;
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL,
                android.R.style.Theme_NoTitleBar_Fullscreen);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_permission_request_layout, null);
        rejectButton = rootView.findViewById(R.id.tv_btn_reject);
        agreeButton = rootView.findViewById(R.id.tv_btn_agree);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        setupViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP;
        params.width = getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(params);
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
