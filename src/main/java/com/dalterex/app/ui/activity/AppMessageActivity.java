/*
 * Shows app messages in a RecyclerView, with a separate empty view when there are none. The
 * adapter reads the activity's messages list directly, and each holder fills one row's title,
 * description and time label. The time label is relative. A message from today shows the today
 * string plus the time, and one from the day before uses the yesterday string. Anything older
 * shows the full date and time.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.msger.model.Message;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;

import datetime.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class AppMessageActivity extends AbsActionbarActivity {
    public static final String TAG = "AppMessageActivity";
    /**
     * Backs the adapter by position; while it has no items the empty view is visible.
     */
    public List<Message> messages = new ArrayList<>();
    public RecyclerView recyclerView;
    public View emptyView;
    public RecyclerView.Adapter adapter;
    public View.OnClickListener itemClickListener = view -> {
        MessageViewHolder holder = (MessageViewHolder) view.getTag();
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_message);
        initViews();
        initList();
    }

    public final void initViews() {
        emptyView = findViewById(R.id.empty_message_layou);
        recyclerView = findViewById(R.id.app_msg_list);
    }

    public final void initList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageAdapter();
        recyclerView.setAdapter(adapter);
    }

    public class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {

        @NonNull
        @Override
        public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.msg_listitem_layout, parent, false);
            return new MessageViewHolder(v);
        }

        @Override
        public int getItemCount() {
            // RecyclerView calls this while laying out, so the empty view follows the current list
            // size with no separate update step. For example, zero messages shows it and one
            // message hides it.
            emptyView.setVisibility(messages.size() > 0 ? View.GONE : View.VISIBLE);
            return messages.size();
        }

        @Override
        public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
            holder.bind(messages.get(position), position);
        }
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        public Message message;
        public int position;
        public ImageView iconView;
        public TextView timeView;
        public TextView titleView;
        public TextView desView;
        public MessageViewHolder(View itemView) {
            super(itemView);
            // Storing the holder as the row's tag lets the shared click listener recover the
            // holder from the clicked view.
            itemView.setTag(this);
            itemView.setOnClickListener(itemClickListener);

            iconView = itemView.findViewById(R.id.iv_msg_icon);
            titleView = itemView.findViewById(R.id.tv_msg_title);
            desView = itemView.findViewById(R.id.tv_msg_des);
            timeView = itemView.findViewById(R.id.tv_msg_time);
        }

        public final void bind(Message message, int position) {
            this.message = message;
            // Message and position are kept so a click can find the item the row currently shows.
            // Holders are reused, so both are overwritten on every bind.
            this.position = position;
            titleView.setText(message.title);
            desView.setText(message.des);
            // Day offset 0 is paired with the today label and -1 with the yesterday label; the
            // checks run in that order.
            if (DateUtils.isDayOffset(message.time, 0)) {
                timeView.setText(getString(R.string.date_comm_today) +
                        " " + DateUtils.formatTime(message.time, true));
            } else if (DateUtils.isDayOffset(message.time, -1)) {
                timeView.setText(getString(R.string.date_comm_yesterday) +  " " + DateUtils.formatTime(message.time, true));
            } else {
                timeView.setText(DateUtils.formatDateTime(message.time, true));
            }
        }
    }
}
