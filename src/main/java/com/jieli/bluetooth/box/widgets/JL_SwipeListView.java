package com.jieli.bluetooth.box.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose rows hold a right part beyond the list's right edge, getRightViewWidth() wide. A
 * left swipe over a row slides it left to show that part, a right swipe slides it back; taps
 * still reach the rows. Only one row is open at a time, and none after the data changes.
 */
public class JL_SwipeListView extends ListView {
    private int mRightViewWidth;
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private View mTouchedRow;
    private boolean mSwiping;

    public JL_SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRightViewWidth = (int) (80 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getRightViewWidth() {
        return mRightViewWidth;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                slide(null, false);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mSwiping = false;
                mTouchedRow = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - mDownX);
                if (!mSwiping && null != mTouchedRow && dx > mTouchSlop && dx > Math.abs(event.getY() - mDownY)) {
                    mSwiping = true;
                    // The row loses the touch, so that it does not take the swipe for a tap.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mSwiping) {
                    slide(mTouchedRow, event.getX() < mDownX);
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void slide(View row, boolean open) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).scrollTo(0, 0);
        }
        if (open) {
            row.scrollTo(mRightViewWidth, 0);
        }
    }
}
