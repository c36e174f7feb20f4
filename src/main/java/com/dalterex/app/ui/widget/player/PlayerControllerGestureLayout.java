/*
 * Layout that lets its pointed-at child be pinch-zoomed between 1x and 6x, toggled between 1x and
 * 2x by double tap, and panned by dragging, all by rewriting that child's size and margins. Touch
 * events go to a ScaleGestureDetector and a GestureDetector, which call back into this class.
 * Multi-finger events are taken from children. A subclass supplies the target via getScaleView and
 * enables gestures by returning false from isScaleAllowed. Margins are clamped after each change
 * so the zoomed child keeps covering the area of its unzoomed size, and a ScaleListener is told of
 * begin, update and end.
 */
package com.dalterex.app.ui.widget.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.bytes.Logger;

/**
 * this is a parent layout which will do drag-and-drop, double tap, scale and other gesture listener.
 *
 * it also checks the gesture status.
 * if this is processing gesture, the gesture event won't be distributed
 * to other views.
 *
 */
public class PlayerControllerGestureLayout extends LinearLayout
        implements GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener,
        ScaleGestureDetector.OnScaleGestureListener {

    public String TAG = this.getClass().getSimpleName();

    public PlayerControllerGestureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDetectors(context);
    }

    public PlayerControllerGestureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDetectors(context);
    }

    public PlayerControllerGestureLayout(Context context) {
        super(context);
        initDetectors(context);
    }

    public void initDetectors(Context context){
        if(gestureDetector == null) {
            gestureDetector = new GestureDetector(context, this);
        }

        if(scaleDetector == null) {
            scaleDetector = new ScaleGestureDetector(context, this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Two or more pointers make the parent take the gesture, so children never see a pinch.
        if(event.getPointerCount() > 1){
            //multi pointer
            return true;
        }
        return false;
    }

    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base size is recorded only at scale 1, so all zoom maths uses the unzoomed size of
        // the target, or of this layout when there is no target. The method always returns true so
        // later events in the gesture keep arriving.
        if(scale == 1){
            View scaleView = scaleTarget;
            if(scaleView != null){
                baseWidth = scaleView.getWidth();
                baseHeight = scaleTarget.getHeight();
            }else {
                baseWidth = getWidth();
                baseHeight = getHeight();
            }
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public boolean isZoomed(){
        return scale != 1;
    }

    public boolean justScaled;
    public float scale = 1;
    public int baseWidth = 0;
    public int baseHeight = 0;
    public boolean scaleEnabled = true;

    public View scaleTarget;

    /**
     * Margins are kept between minus the extra size and zero. With a base width of 1000 and a
     * width of 2000, a left margin of 50 becomes 0 and one of -1500 becomes -1000, so no gap opens
     * at either edge. Widths or heights below 1, such as the negative MATCH_PARENT and
     * WRAP_CONTENT constants, skip the clamp.
     */
    public final void clampMargins(View scaleView, ViewGroup.MarginLayoutParams lParam){

        if(lParam.width < 1 || lParam.height < 1){
            return;
        }
        int scaleWidth = lParam.width - baseWidth;
        int scaleHeight = lParam.height - baseHeight;

        //value <= 0
        int leftMargin = lParam.leftMargin > 0? 0:lParam.leftMargin;
        int topMargin = lParam.topMargin > 0? 0:lParam.topMargin;
        topMargin = topMargin < -scaleHeight ? -scaleHeight : topMargin;
        leftMargin = leftMargin < -scaleWidth ? -scaleWidth : leftMargin;

        lParam.leftMargin = leftMargin;
        lParam.topMargin = topMargin;

        scaleView.setLayoutParams(lParam);
        scaleView.postInvalidateDelayed(10);
        Logger.w(TAG, "lp.width:" + lParam.width + ",lp.height:" + lParam.height);
    }

    public boolean isScaling;
    /**
     * Reports state 0 to the listener before canScale is checked, so the listener hears of a pinch
     * even when scaling is disabled.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        isScaling = true;
        if(scaleListener != null) {
            scaleListener.onScaleStateChanged(detector,
                    0, scale);
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if(!canScale()){
            return false;
        }
        isScaling = true;
        float lastScale = scale;
        // Scale is multiplied by each step's factor and clamped to the range 1 to 6. A step that
        // stays stuck at either bound returns without touching the layout.
        scale *= detector.getScaleFactor();
        if(scale > 6){
            scale = 6;
        }else if(scale < 1){
            scale = 1;
        }

        if(lastScale == scale && (scale == 6 || scale == 1)){
            return true;
        }

        ViewGroup.MarginLayoutParams lParam = (ViewGroup.MarginLayoutParams)scaleTarget.getLayoutParams();

        lParam.width = (int) (baseWidth * scale);
        lParam.height = (int) (baseHeight * scale);

        // The margins shift by half the size growth, so the zoom is centred. With a base width of
        // 1000 going from scale 1 to 1.5, the width becomes 1500 and the left margin drops by 250.
        // The float result is cut back to int by the compound assignment.
        lParam.leftMargin -= (scale - lastScale) * baseWidth / 2;
        lParam.topMargin -= (scale - lastScale) * baseHeight / 2;

        onZoomChanged(lParam.width, lParam.height, scale);
        clampMargins(scaleTarget, lParam);
        if(scaleListener != null) {
            scaleListener.onScaleStateChanged(detector,
                    1, scale);
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if(isScaling) {
            // justScaled makes the next double tap return without toggling the zoom, so the end of
            // a pinch is not read as a double tap.
            justScaled = true;
            if(scaleListener != null) {
                scaleListener.onScaleStateChanged(detector,
                        2, scale);
            }
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public boolean onSingleTap(MotionEvent event){
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event){
        // A tap that closes a scaling gesture is not passed to onSingleTap; isScaling is cleared
        // either way.
        if(!isScaling) {
            onSingleTap(event);
        }
        isScaling = false;
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if(!canScale()){
            return false;
        }

        if (getScaleView() == null) {
            return false;
        }

        ViewGroup.MarginLayoutParams lParam = (ViewGroup.MarginLayoutParams)
                scaleTarget.getLayoutParams();

        // distanceX and distanceY are the previous position minus the current one, so subtracting
        // them moves the target with the finger; the result is then clamped.
        lParam.leftMargin -= distanceX;
        lParam.topMargin -= distanceY;
        clampMargins(scaleTarget, lParam);
        //事件不往父控件传递
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event){
        if(!canScale()){
            return false;
        }
        if(justScaled){
            justScaled = false;
            return true;
        }

        float newWidth;
        float newHeight;
        float newXOffset;
        float newYOffset;
        // Double tap toggles between 1x and 2x. When zooming in, the offsets keep the tapped point
        // in place: with a layout and base width of 1000 and a tap at x 400, the width becomes
        // 2000 and the left margin -400. These margins are not passed through clampMargins.
        if(scale != 1){
            scale = 1;
            newWidth = baseWidth * 1.0F;
            newHeight = baseHeight * 1.0F;
            newXOffset = 0.0F;
            newYOffset = 0.0F;
        }else{
            scale = 2;
            newWidth = baseWidth * 2.0F;
            newHeight = baseHeight * 2.0F;
            newXOffset = -(event.getX() * newWidth / getWidth()) / 2.0F;
            newYOffset = -(event.getY() * newHeight / getHeight()) / 2.0F;
        }

        ViewGroup.MarginLayoutParams lParam = (ViewGroup.MarginLayoutParams)
                scaleTarget.getLayoutParams();

        Logger.w(TAG, "doubleTap org.width:" + lParam.width
                + " ,org.height:" + lParam.height);
        Logger.w(TAG, "doubleTap next.width:" + newWidth
                + " ,next.height:" + newHeight);

        lParam.width = (int) newWidth;
        lParam.height = (int) newHeight;

        lParam.leftMargin = (int) newXOffset;
        lParam.topMargin = (int) newYOffset;

        scaleTarget.setLayoutParams(lParam);
        onZoomChanged(lParam.width, lParam.height, scale);

        if(scaleListener != null){
            scaleListener.onScaleStateChanged(scaleDetector,
                    1, scale);
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    /**
     * scaling only happens while this returns false; subclasses may override it
     * @return
     */
    public boolean isScaleAllowed(){return true;}

    public View getScaleView(){
        return null;
    }
    public void onZoomChanged(int newWidth, int newHeight, float factor){

    }

    /**
     * scaleTarget is fetched from getScaleView only while it is null, and kept after that.
     * Gestures need isScaleAllowed to return false, a target and scaleEnabled.
     */
    public final boolean canScale(){
        if (scaleTarget == null) {
            scaleTarget = getScaleView();
        }
        boolean ret = (!isScaleAllowed() && scaleTarget != null && scaleEnabled);
        return ret;
    }

    /**
     * Optional; when it is null, scale state changes are not reported.
     */
    public ScaleListener scaleListener;
    public void setOnScaleListener(ScaleListener listener){
        scaleListener = listener;
    }

    public interface ScaleListener{
        // state: 0 begin, 1 update, 2 end
        void onScaleStateChanged(ScaleGestureDetector detector, int state, float scaleSize);
    }
}
