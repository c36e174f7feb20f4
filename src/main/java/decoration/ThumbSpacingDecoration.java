package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Insets the first and last items of a horizontal thumbnail strip, so either end can scroll to the
 * middle of the list.
 */
public class ThumbSpacingDecoration extends RecyclerView.ItemDecoration {

    private int edgeSpacing;
    private int count;

    public ThumbSpacingDecoration(int edgeSpacing, int count) {
        this.edgeSpacing = edgeSpacing;
        this.count = count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setEdgeSpacing(int edgeSpacing) {
        this.edgeSpacing = edgeSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.left = position == 0 ? edgeSpacing : 0;
        outRect.right = position == count - 1 ? edgeSpacing : 0;
    }
}
