/*
 * Wraps a StickyGridAdapter in an inner SectionAdapter that lays the items out as a flat list of
 * cells, headers and empty fillers included, which GridView shows as its own data. The cell list
 * is rebuilt whenever the wrapped adapter reports a change or the column count changes, because
 * every header and filler position depends on the column count. Positions are translated between
 * the two numberings: smoothScrollToPosition maps item positions to cells, and header clicks
 * report a section index.
 */
package com.dalterex.app.ui.widget.gridview.StickyGrid;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView that groups the items of a StickyGridAdapter into sections: each section starts on a
 * new row whose first cell shows the section's header view (the other cells of that row are
 * empty), and its last row is padded with empty cells. Positions given to smoothScrollToPosition
 * are the adapter's own item positions.
 */
public class StickyGridHeadersGridView extends GridView {

    public interface OnHeaderClickListener {
        /** id is the index of the clicked section, counted from 0. */
        void onHeaderClick(AdapterView<?> parent, View view, long id);
    }

    private OnHeaderClickListener headerClickListener;
    private SectionAdapter sectionAdapter;
    /** set by setNumColumns, which GridView's constructor calls with the numColumns attribute */
    private int requestedColumns;

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        this.headerClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof StickyGridAdapter) {
            sectionAdapter = new SectionAdapter((StickyGridAdapter) adapter);
            super.setAdapter(sectionAdapter);
        } else {
            sectionAdapter = null;
            super.setAdapter(adapter);
        }
    }

    @Override
    public void smoothScrollToPosition(int position) {
        // An item position not found among the cells is passed through unchanged.
        super.smoothScrollToPosition(sectionAdapter == null ? position : sectionAdapter.toGridPosition(position));
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // The field has no initializer, so a value stored while GridView's constructor runs is not
        // wiped by this class's field setup. sectionAdapter is still null at that point, hence the
        // check below.
        requestedColumns = numColumns;
        if (sectionAdapter != null) {
            sectionAdapter.rebuild();
            sectionAdapter.notifyDataSetChanged();
        }
    }

    private int columns() {
        // A non-positive request, such as auto-fit, falls back to GridView's reported count, and
        // to 1 if that is not positive either. This way rebuild never takes a remainder by zero.
        if (requestedColumns > 0) return requestedColumns;
        int n = getNumColumns();
        return n > 0 ? n : 1;
    }

    /** One cell of the grid: a header (section index), an empty filler, or an item (its position). */
    private static final class Cell {
        static final int HEADER = 0, FILLER = 1, ITEM = 2;
        final int kind;
        /**
         * For a header, this is the adapter position of the section's first item, which is what
         * getHeaderView receives; fillers do not use it.
         */
        final int value;

        Cell(int kind, int value) {
            this.kind = kind;
            this.value = value;
        }
    }

    private final class SectionAdapter extends BaseAdapter {
        private final StickyGridAdapter inner;
        private final List<Cell> cells = new ArrayList<>();

        SectionAdapter(StickyGridAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    rebuild();
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    rebuild();
                    notifyDataSetInvalidated();
                }
            });
            rebuild();
        }

        /**
         * E.g. 3 columns and header ids A, A, A, A, B give H F F 0 1 2 3 F F H F F 4. Each new
         * section first pads the open row with fillers, then takes a whole row for its header.
         * inRow counts the items in the current row modulo the column count.
         */
        private void rebuild() {
            cells.clear();
            int cols = columns();
            long lastId = 0;
            int inRow = 0;
            for (int i = 0; i < inner.getCount(); i++) {
                long id = inner.getHeaderId(i);
                // The i == 0 test starts the first section whatever its id, since lastId starts at
                // 0.
                if (i == 0 || id != lastId) {
                    while (inRow != 0 && inRow < cols) {
                        cells.add(new Cell(Cell.FILLER, 0));
                        inRow++;
                    }
                    cells.add(new Cell(Cell.HEADER, i));
                    for (int f = 1; f < cols; f++) {
                        cells.add(new Cell(Cell.FILLER, 0));
                    }
                    inRow = 0;
                    lastId = id;
                }
                cells.add(new Cell(Cell.ITEM, i));
                inRow = (inRow + 1) % cols;
            }
        }

        /**
         * This is a linear search over all cells; in the example above, item 4 maps to cell 12.
         */
        int toGridPosition(int position) {
            for (int i = 0; i < cells.size(); i++) {
                Cell cell = cells.get(i);
                if (cell.kind == Cell.ITEM && cell.value == position) {
                    return i;
                }
            }
            return position;
        }

        /**
         * Counts the headers up to and including the given cell, minus one. The second header,
         * cell 9 in the example, gives section 1.
         */
        private int sectionOf(int gridPosition) {
            int section = -1;
            for (int i = 0; i <= gridPosition && i < cells.size(); i++) {
                if (cells.get(i).kind == Cell.HEADER) section++;
            }
            return section;
        }

        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            Cell cell = cells.get(position);
            return cell.kind == Cell.ITEM ? inner.getItem(cell.value) : null;
        }

        @Override
        public long getItemId(int position) {
            Cell cell = cells.get(position);
            return cell.kind == Cell.ITEM ? inner.getItemId(cell.value) : -1;
        }

        @Override
        public int getViewTypeCount() {
            // Two extra view types, numbered right after the inner ones, keep headers and fillers
            // from being recycled into item views or into each other.
            return inner.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            Cell cell = cells.get(position);
            if (cell.kind == Cell.HEADER) return inner.getViewTypeCount();
            if (cell.kind == Cell.FILLER) return inner.getViewTypeCount() + 1;
            return inner.getItemViewType(cell.value);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Headers and fillers are disabled, so they produce no item clicks; getView gives
            // headers a click listener of their own instead.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            Cell cell = cells.get(position);
            return cell.kind == Cell.ITEM && inner.isEnabled(cell.value);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Cell cell = cells.get(position);
            if (cell.kind == Cell.ITEM) {
                return inner.getView(cell.value, convertView, parent);
            }
            if (cell.kind == Cell.FILLER) {
                // A recycled view of the filler type is always a filler, so it is reused as is.
                View filler = convertView != null ? convertView : new View(getContext());
                filler.setVisibility(INVISIBLE);
                return filler;
            }
            View header = inner.getHeaderView(cell.value, convertView, parent);
            // The section is computed each time the header is bound, so a recycled header view
            // reports the section it currently shows.
            final long section = sectionOf(position);
            header.setOnClickListener(v -> {
                if (headerClickListener != null) {
                    headerClickListener.onHeaderClick(StickyGridHeadersGridView.this, v, section);
                }
            });
            return header;
        }
    }
}
