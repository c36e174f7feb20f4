// A replacement for the filecache library's VNetworkImageView (not served), written from its callers: a plain image view.
package com.android.filecache.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class VNetworkImageView extends ImageView {

    public VNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
