/*
 * Draws a hue ring with a row of color squares below it and a small circle that previews the
 * current color, and turns touches on the ring or the squares into a selected color. onMeasure
 * derives every position and size from the measured width and height, and onDraw and onTouchEvent
 * both read those fields, so hit areas match what is drawn. A ring touch maps its angle to a blend
 * of the ring's gradient stops, while a square touch takes that square's color. Either way the
 * color is stored in the preview paint, and that paint's color is what the listener receives, on
 * lift and at most every 200 ms while dragging.
 */
package com.jieli.bluetooth.box.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class JL_ColorPickerView extends AppCompatImageView {

    private static final String TAG = "JL_ColorPickerView";

    private Paint mCircleColorsPaint;//色环画笔
    private int mWidth;//当前控件的宽
    private int mHeight;//当前控件的高
    private float mCircleColorsRadius;//色环的半径
    private float mCircleColorsX;//色环中心的X坐标
    private float mCircleColorsY;//色环中心的Y坐标
    private Paint[] mSquareColorsPaint;//颜色块画笔
    private float mColorSquareLength;//一个颜色块的边长
    private float mColorSquareLeft;//最左侧的颜色块的左边界
    private float mColorSquareDown;//所有颜色块的下边界
    private float mColorSquareTop;//所有颜色块的上边界
    private float mColorSquareRight;//最右侧的颜色块的右边界
    private Paint mSelectPaint;//指针画笔
    private float mSelectX;//当前指针所在的X坐标
    private float mSelectY;//当前指针所在的Y坐标
    private float mSelectRadius;//当前指针的半径
    private float mSelectedColorRadius;//当前已选颜色圆的半径
    private float mSelectedColorX;//当前已选颜色圆的X坐标
    private float mSelectedColorY;//当前已选颜色圆的Y坐标
    private Paint mSelectedColorPaint;//当前已选颜色画笔
    private int[] mCircleColors;//色环颜色数组
    private int[] mSquareColors;//颜色块颜色数组

    private OnColorPickerListener mColorPickerListener;

    public interface OnColorPickerListener{
        void onColorChanged(int color);
    }

    public JL_ColorPickerView(Context context) {
        super(context);
        init();
    }

    public JL_ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Time of the last ACTION_DOWN or of the last drag report, used to space ACTION_MOVE reports
     * at least 200 ms apart.
     */
    private long mLastMoveTime;
    /**
     * Set by every touch that lands on the ring or a square and cleared whenever the listener is
     * called, so a lift outside both areas still delivers the last pick.
     */
    private boolean mColorUnreported;//触摸选中但尚未上报的颜色

    public void init(){
        // The first and last stops are equal, so the sweep meets itself with no seam where the
        // angle wraps from 1 back to 0; interpCircleColor maps angles to colors through this same
        // array.
        mCircleColors = new int[]{0xffff0000,0xffff00ff,0xff0000ff,0xff00ffff,0xff00ff00,0xffffff00,0xffff0000};
        // Centered at the origin, so onDraw must translate the canvas to the ring center before
        // drawing the ring.
        SweepGradient sweepGradient = new SweepGradient(0,0,mCircleColors,null);
        mCircleColorsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCircleColorsPaint.setShader(sweepGradient);
        mCircleColorsPaint.setStyle(Paint.Style.FILL);

        mSelectPaint = new Paint();
        mSelectPaint.setStyle(Paint.Style.STROKE);
        mSelectPaint.setStrokeWidth(3);
        mSelectPaint.setAntiAlias(true);

        mSelectedColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Transparent until the first pick or setSelectedColor call, so the preview circle starts
        // invisible.
        mSelectedColorPaint.setColor(Color.TRANSPARENT);

        mSelectedColorPaint.setStrokeWidth(5);

        // Each square gets its own fill paint at the same index, so mSquareColorsPaint[i] always
        // draws mSquareColors[i].
        mSquareColors = new int[]{0xffff0000,0xffff9800,0xffffff00,0xff00ff00,0xff00ffff,0xff0000ff,0xff8B00FF};
        mSquareColorsPaint = new Paint[mSquareColors.length];
        for (int i = 0; i < mSquareColors.length; i++){
            mSquareColorsPaint[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
            mSquareColorsPaint[i].setColor(mSquareColors[i]);
        }
    }

    //测量当前view，并记录view的宽高、色环的半径与中心坐标、颜色块的宽与左右边界、当前指针的半径
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // All sizes scale from the measure-spec sizes: with width 600 and height 400 the ring has
        // radius 140 centered at (300, 160), and the squares are 60 wide, spanning x 90 to 510 and
        // y 330 to 390.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        mCircleColorsRadius = mHeight * 0.35f;
        mCircleColorsX = mWidth * 0.5f;
        mCircleColorsY = mCircleColorsRadius + mHeight * 0.05f;
        mSelectRadius = mCircleColorsRadius * 0.05f;

        float squareGap = mHeight * 0.075f;//色环与颜色块之间的间距
        float colorSquareY = mCircleColorsY + mCircleColorsRadius + squareGap;
        mColorSquareLength = mHeight * 0.15f;
        mColorSquareTop = colorSquareY;
        mColorSquareDown = colorSquareY + mColorSquareLength;
        // Centers the row: the squares are length times count wide in total, and half of that is
        // subtracted from the view's midline.
        mColorSquareLeft = mWidth * 0.5f - mSquareColors.length * mColorSquareLength * 0.5f;
        mColorSquareRight = mColorSquareLeft + mSquareColors.length * mColorSquareLength;

        mSelectedColorRadius = mCircleColorsRadius * 0.2f;
        mSelectedColorX = mCircleColorsX + mCircleColorsRadius;
        // With the 600 by 400 example the preview circle has radius 28 and sits at x 440, y = 300
        // + 15 - 19600 / 620, about 283.
        mSelectedColorY = (mCircleColorsY + mCircleColorsRadius) + squareGap * 0.5f - mCircleColorsRadius * mCircleColorsRadius / ((mCircleColorsRadius * 2 + squareGap) * 2);
    }

    //画出色环、颜色块、指针、当前颜色的圆
    @Override
    protected void onDraw(Canvas canvas) {
        // Any exception while drawing is printed and swallowed, so one bad frame does not crash
        // the view.
        try{
            for(int i = 0; i < mSquareColors.length; i++){
                canvas.drawRect(mColorSquareLeft + i * mColorSquareLength,mColorSquareTop,mColorSquareLeft + (i + 1) * mColorSquareLength,mColorSquareDown,mSquareColorsPaint[i]);
            }
            float radius = mCircleColorsRadius;
            // Each translate is undone right after its shape is drawn, so every later coordinate
            // stays in view space.
            canvas.translate(mCircleColorsX,mCircleColorsY);

            canvas.drawOval(new RectF(-radius,-radius,radius,radius),mCircleColorsPaint);
            canvas.translate(mCircleColorsX * -1,mCircleColorsY * -1);
            canvas.translate(mSelectedColorX,mSelectedColorY);
            float selectedRadius = mSelectedColorRadius;
            canvas.drawOval(new RectF(-selectedRadius,-selectedRadius,selectedRadius,selectedRadius),mSelectedColorPaint);
            canvas.translate(mSelectedColorX * -1,mSelectedColorY * -1);
            // The pointer is drawn only after a ring touch has set both coordinates to nonzero
            // values; square touches leave it where it was.
            if(0 != mSelectX && 0 != mSelectY){
                float selectRadius = mSelectRadius;
                canvas.translate(mSelectX,mSelectY);
                canvas.drawOval(new RectF(-selectRadius,-selectRadius,selectRadius,selectRadius),mSelectPaint);
                canvas.translate(mSelectX * -1,mSelectY * -1);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Asks the parent on every event not to intercept, so a scrolling container does not take
        // over a drag on the picker; onTouchEvent lifts this again when a touch misses the ring
        // and the squares.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    //触摸事件，先判断是否在色环中，若在色环中则获取触摸的颜色；
    // 再判断是否在颜色块中，若在则获取触摸的颜色块；
    //最后返回颜色
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean selected = false;
        float x = event.getX();
        float y = event.getY();
        // Coordinates relative to the ring center, as both the hit test and the angle need.
        float x1 = x - mCircleColorsX;
        float y1 = y - mCircleColorsY;
        if(isInCircleColors(x1,y1)){
            // With screen y pointing down, atan2 grows clockwise like the sweep gradient and lies
            // in -PI to PI; dividing by 2 PI and adding 1 to negatives gives a fraction in 0 to 1.
            // A touch straight below the center gives PI/2, so unit 0.25.
            float angle =  (float)Math.atan2(y1,x1);
            float unit = (float) (angle / (2 * Math.PI));
            if(unit < 0){
                unit += 1;
            }
            mSelectX = x;
            mSelectY = y;
            mSelectedColorPaint.setColor(interpCircleColor(mCircleColors,unit));
            selected = true;
            invalidate();
        }else{
            for(int i = 0; i < mSquareColors.length; i++){
                float left = mColorSquareLeft + i * mColorSquareLength;
                float right = mColorSquareLeft + (i + 1) * mColorSquareLength;
                // Strict comparisons, so a touch exactly on a shared edge matches neither square.
                if(left < x && x < right && mColorSquareTop < y && y < mColorSquareDown){
                    mSelectedColorPaint.setColor(mSquareColors[i]);
                    selected = true;
                    invalidate();
                    break;
                }
            }
        }
        // A touch outside the ring and the squares hands interception back to the parent, but the
        // event is still consumed. Lifting there still reports a color that this touch picked and
        // that was not reported yet.
        if(!selected){
            getParent().requestDisallowInterceptTouchEvent(false);
            if(event.getAction() == MotionEvent.ACTION_UP && mColorUnreported && null != mColorPickerListener){
                mColorUnreported = false;
                mColorPickerListener.onColorChanged(mSelectedColorPaint.getColor());
            }
            return true;
        }
        mColorUnreported = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMoveTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                long timeInterval = 200;
                long time = System.currentTimeMillis() - mLastMoveTime;
                // A drag reports only when more than 200 ms have passed since the down or the
                // previous drag report; moves in between still update the preview.
                if(timeInterval < time){
                    mLastMoveTime = System.currentTimeMillis();
                    if(null != mColorPickerListener){
                        mColorUnreported = false;
                        mColorPickerListener.onColorChanged(mSelectedColorPaint.getColor());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Lifting on the ring or a square always reports, even if a drag report has just
                // gone out.
                if(null != mColorPickerListener){
                    mColorUnreported = false;
                    mColorPickerListener.onColorChanged(mSelectedColorPaint.getColor());
                }
                break;
        }
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    //开放端口用于返回选择的颜色
    public void setColorPickerListener(OnColorPickerListener colorPickerListener){
        this.mColorPickerListener = colorPickerListener;
    }

    //手动设置选择的颜色
    public void setSelectedColor(int color){
        // Changes only the preview; the listener is not called and the pointer stays where it was.
        mSelectedColorPaint.setColor(color);
        invalidate();
    }

    /**
     * Blends the two gradient stops on either side of unit, channel by channel. With seven stops
     * and unit 0.25, p is 1.5, so i is 1 and the result lies halfway between colors[1] and
     * colors[2]; unit at or beyond 0 or 1 returns the end stops.
     */
    private int interpCircleColor(int colors[], float unit) {
        if (unit <= 0) {
            return colors[0];
        }
        if (unit >= 1) {
            return colors[colors.length - 1];
        }

        float p = unit * (colors.length - 1);
        int i = (int)p;
        p -= i;

        // now p is just the fractional part [0...1) and i is the index
        int c0 = colors[i];
        int c1 = colors[i+1];
        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
        int r = ave(Color.red(c0), Color.red(c1), p);
        int g = ave(Color.green(c0), Color.green(c1), p);
        int b = ave(Color.blue(c0), Color.blue(c1), p);

        return Color.argb(a, r, g, b);
    }

    private int ave(int s, int d, float p) {
        // Rounds the scaled difference, so p = 0.5 between 0 and 255 gives 128.
        return s + Math.round(p * (d - s));
    }

    private boolean isInCircleColors(float x,float y){
        // Expects coordinates relative to the ring center; a point exactly on the rim counts as
        // outside.
        if(x * x + y * y < mCircleColorsRadius * mCircleColorsRadius){
            return  true;
        }
        return false;
    }
}
