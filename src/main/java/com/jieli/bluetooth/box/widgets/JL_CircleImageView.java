package com.jieli.bluetooth.box.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * The disc image of a playing page: it turns round its centre while the music plays.
 */
public class JL_CircleImageView extends AppCompatImageView {
    private static final long TURN_MILLIS = 8000;

    public JL_CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns the image continuously; a call while it turns leaves the turn as it is.
     */
    public void startRotation() {
        if (null != getAnimation()) {
            return;
        }
        RotateAnimation rotation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(TURN_MILLIS);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        startAnimation(rotation);
    }

    public void stopRotation() {
        clearAnimation();
    }
}
