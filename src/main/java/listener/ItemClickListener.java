package listener;

import android.view.View;

/**
 * Click on an item of a list, with the item's adapter position.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
