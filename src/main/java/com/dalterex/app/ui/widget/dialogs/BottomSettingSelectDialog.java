/*
 * Works like a bottom select list for settings: items appear in a RecyclerView and the entry at
 * selectedIndex is highlighted. Each displayed label is the item run through
 * ErrorCodeTranslator.localizeUnit, while SelectListener still receives the unchanged item list
 * with the tapped position. bindViews finds the RecyclerView and wires cancel to dismiss.
 * updateViews attaches a vertical LinearLayoutManager and a new ItemAdapter, and a row tap leaves
 * the dialog open.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.startup.ErrorCodeTranslator;

public class BottomSettingSelectDialog extends BottomFragmentDialog {

    /**
     * Holds a copy filled by the constructor; every element must be a String for the cast in
     * onBindViewHolder.
     */
    private List items = new ArrayList();
    private int selectedIndex;
    private SelectListener listener;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    public BottomSettingSelectDialog() {
    }

    @Override
    public void updateViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                BottomSettingSelectDialog.this.getItemHandler();
            }
        });
    }

    private ItemHandler getItemHandler() {
        return null;
    }

    public BottomSettingSelectDialog(BaseActivity activity, SelectListener listener, int selectedIndex, Object[] items) {
        // Arrays.asList wraps the array, so both forms end in the same addAll copy.
        this(activity, listener, selectedIndex, Arrays.asList(items));
    }

    public BottomSettingSelectDialog(BaseActivity activity, SelectListener listener, int selectedIndex, List items) {
        super(activity, R.layout.dialog_bottom_select_layout);
        this.listener = listener;
        this.selectedIndex = selectedIndex;
        this.items.addAll(items);
    }

    public class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dialog_bottom_select_item, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // Only the displayed text is localized; items itself is unchanged, so the listener's
            // selectedIndex indexes the raw values.
            holder.bind(ErrorCodeTranslator.localizeUnit((String)items.get(position)), position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private int position;
        private Object item;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        public void bind(Object item, int position) {
            this.item = item;
            // Kept per bind because holders are reused across rows, so onClick reports the row
            // shown now.
            this.position = position;
            TextView textView = itemView.findViewById(R.id.tv_name);
            textView.setText(item.toString());

            // Example: selectedIndex 0 colors row 0 with color_2074FF and every other row with
            // color_333333; a negative index leaves every row color_333333.
            if (position == selectedIndex) {
                textView.setTextColor(activity.getResources().getColor(R.color.color_2074FF));
            } else {
                textView.setTextColor(activity.getResources().getColor(R.color.color_333333));
            }
        }

        @Override
        public void onClick(View v) {
            // The dialog stays open; the listener gets this dialog so it can call dismiss itself.
            listener.onSelected(BottomSettingSelectDialog.this, items, position);
        }
    }

    public interface ItemHandler {

    }

    public interface SelectListener {
        public void onSelected(BottomSettingSelectDialog dialog, List items, int selectedIndex);
    }
}
