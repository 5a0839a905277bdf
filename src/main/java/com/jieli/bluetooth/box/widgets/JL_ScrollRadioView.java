package com.jieli.bluetooth.box.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal frequency dial over 87.5 to 108.0 MHz in 0.1 MHz steps. The selected frequency
 * stands under the red pointer in the middle; dragging moves the scale under it.
 */
public class JL_ScrollRadioView extends View {
    // In tenths of MHz, as the speaker counts them.
    private static final int MIN_FREQ = 875;
    private static final int MAX_FREQ = 1080;

    private Paint mPaint;
    private float mStepWidth;// pixels between two 0.1 MHz marks
    private int mFreq = MIN_FREQ;
    private float mDownX;
    private int mDownFreq;
    private OnValueChangeListener mOnValueChangeListener;

    public interface OnValueChangeListener {
        /**
         * While dragging: position counts the steps from 87.5 MHz, value is in MHz.
         */
        void onChange(JL_ScrollRadioView radioView, int position, float value);

        /**
         * On release, with the value in MHz.
         */
        void onActionUp(float value);

        void onFling(float value);
    }

    public JL_ScrollRadioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mStepWidth = 8 * density;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(2 * density);
        mPaint.setTextSize(12 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        mOnValueChangeListener = listener;
    }

    /**
     * Moves the dial to value (in MHz), kept within the band.
     */
    public void setSelectedValue(float value) {
        mFreq = Math.max(MIN_FREQ, Math.min(MAX_FREQ, Math.round(value * 10)));
        invalidate();
    }

    private float getValue() {
        return mFreq / 10.0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centre = getWidth() / 2.0f;
        float height = getHeight();
        mPaint.setColor(Color.DKGRAY);
        for (int freq = MIN_FREQ; freq <= MAX_FREQ; freq++) {
            float x = centre + (freq - mFreq) * mStepWidth;
            if (x < 0 || x > getWidth()) {
                continue;
            }
            // A long mark with its label at every whole MHz.
            if (freq % 10 == 0) {
                canvas.drawLine(x, height, x, height * 0.5f, mPaint);
                canvas.drawText(String.valueOf(freq / 10), x, height * 0.35f, mPaint);
            } else {
                canvas.drawLine(x, height, x, height * 0.75f, mPaint);
            }
        }
        mPaint.setColor(Color.RED);
        canvas.drawLine(centre, height, centre, 0, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownFreq = mFreq;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // The scale follows the finger, so dragging to the left raises the frequency.
                int freq = mDownFreq - Math.round((event.getX() - mDownX) / mStepWidth);
                freq = Math.max(MIN_FREQ, Math.min(MAX_FREQ, freq));
                if (freq != mFreq) {
                    mFreq = freq;
                    invalidate();
                    if (null != mOnValueChangeListener) {
                        mOnValueChangeListener.onChange(this, mFreq - MIN_FREQ, getValue());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (null != mOnValueChangeListener) {
                    mOnValueChangeListener.onActionUp(getValue());
                }
                break;
        }
        return true;
    }
}
