/*
 * Shows a ProgressBar standing upright, filling from bottom to top, and lets a drag set its value.
 * Measurement and size changes are passed to the superclass with width and height swapped, and
 * drawing rotates the canvas -90 degrees to match. onSizeChanged records the unswapped sizes;
 * setProgress replays them, so the superclass recomputes its layout after every value change.
 * Negative progress is clamped to 0.
 */
package com.qualavia.media.voice.recorder;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

public class VerticalProgressBar extends ProgressBar {

    // Last known dimensions.
    private int width;
    /**
     * The arguments of the last onSizeChanged call, stored unswapped so that replaying them swaps
     * them again.
     */
    private int height;
    private int oldWidth, oldHeight;

    public VerticalProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalProgressBar(Context context) {
        super(context);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotate canvas.
        c.rotate(-90);
        // Center the canvas back in the view.
        c.translate(-getHeight(), 0);
        // Rotating by -90 degrees turns the horizontal bar to run bottom to top. Translating by
        // -height moves the rotated drawing back inside the view bounds.
        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Swap the width and height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The superclass measured with swapped specs, so its result is swapped back into this
        // view's real dimensions.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    /**
     * * Set the progress of the progress bar.
     **/
    @Override
    public synchronized void setProgress(int progress) {
    	
    	// Negative values, such as a drag below the bottom edge, become 0.
    	if(progress >=0)
    		super.setProgress(progress);
    	else
    		super.setProgress(0);
        // Replays the last size so the superclass recomputes with the swapped dimensions after the
        // value changes.
        onSizeChanged(width, height, oldWidth, oldHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swap dimensions.
        super.onSizeChanged(h, w, oldh, oldw);
        // Set values.
        width = w;
        height = h;
        oldWidth = oldw;
        oldHeight = oldh;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar does not consume the touch.
            return false;
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                setSelected(true);
                setPressed(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // The top edge maps to max and the bottom to 0. With max 100 and height 200, y 50
                // gives 100 - (int)(100*50/200) = 75, and y 250 gives -25, clamped to 0.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            case MotionEvent.ACTION_UP:
                setSelected(false);
                setPressed(false);
                break;

            default:
                break;

        }
        // Every event is consumed while enabled, so move events keep arriving during a drag.
        return true;
    }

}
