package anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Widens a thumbnail from its start width to its end width (the selected thumb of the pager's
 * thumbnail strip is shown 16:9, the others square) by changing its layout width.
 */
public class ThumbAnimation extends Animation {

    private View target;
    private final int toWidth;
    private final int fromWidth;

    public ThumbAnimation(View target, int toWidth, int fromWidth) {
        this.target = target;
        this.toWidth = toWidth;
        this.fromWidth = fromWidth;
    }

    public void setTarget(View target) {
        this.target = target;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = target.getLayoutParams();
        params.width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
        target.setLayoutParams(params);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
