/*
 * Implements a joystick view that draws a track image, a thumb image offset from the centre, and a
 * light image rotated to face the touch point. Touches, setXY, setAngle and the setmOffset methods
 * set a pixel offset for the thumb, held within a circle of radius p (half the track height minus
 * half the thumb height). onMeasure computes every bound, radius and centre from the scaled
 * drawable sizes, so it must run before touches or drawing. Each onDraw turns the offsets into
 * 0–256 values that the getters return.
 */
package com.privavio.fyd.hornet.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.privavio.fyd.hornet.R;
import com.privavio.fyd.hornet.ui.activity.MainActivity;

/**
 * 自定义摇杆控件
 */
public class RockerButton extends View {
    /**
     * Set to 0 when the stick is released in normal mode or when that mode is chosen; nothing else
     * in this class reads it.
     */
    int addsoce;

    /**
     * 背景图片高度和宽度
     */
    private int mTrackHeight;
    private int mTrackWidth;
    private int lightHeight;
    private int lightWidth;

    /**
     * 摇杆图片高度和宽度
     */
    private int mThumbHeight;
    private int mThumbWidth;


    /**
     * 摇杆图片ltrb坐标
     */
    private int mTrackTop;
    private int mTrackBottom;
    private int mTrackLeft;
    private int mTrackRight;

    /**
     * 光源ltrb坐标
     */
    private int mlightTop;
    private int mlightBottom;
    private int mlightLeft;
    private int mlightRight;
    /**
     * 背景图片ltrb坐标
     */
    private int mRockerTop;
    private int mRockerBottom;
    private int mRockerLeft;
    private int mRockerRight;


    private int mRockerWidth;
    private int mRockerHeight;

    /**
     * Thumb offset in pixels from the view centre; positive y points down, as on screen.
     */
    private int mOffsetx = 0;
    private int mOffsety = 0;
    /**
     * Output values from 0 to 256, with 128 at the centre; onDraw recomputes them from the pixel
     * offsets.
     */
    private int mOffsetrealx = 128;
    private int mOffsetrealy = 128;
    static final int MAXVALUE = 256;
    private Drawable mTrackDrawable;//背景图片
    private Drawable mTrackLight;//光源
    private Drawable mThumbDrawable;//摇杆
    private Context mContext;
    int MINRANK = 0;
    int Touchx;
    int Touchy;
    boolean istouch = false;
    /**
     * When true, releasing the stick recentres only x, so the thumb keeps its vertical position.
     */
    Boolean mVtype;
    /**
     * Centre of the light drawable, set in onMeasure; onDraw compares the touch point with it to
     * decide whether to draw the light.
     */
    int centreX;
    int centreY;

    public RockerButton(Context context) {
        this(context, null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public RockerButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the three drawables and the mode flag from the MyRockerButton attributes. onDraw skips
     * drawing unless all three are set, and onMeasure reads all three without a null check.
     */
    public RockerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setWillNotDraw(false);
        setSoundEffectsEnabled(true);
        //获取自定义属性值
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyRockerButton);
        mThumbDrawable = a.getDrawable(R.styleable.MyRockerButton_thumbDrawable);//摇杆
        mTrackDrawable = a.getDrawable(R.styleable.MyRockerButton_trackDrawable);//背景图
        mTrackLight = a.getDrawable(R.styleable.MyRockerButton_buttonLight);//光源
        mVtype = a.getBoolean(R.styleable.MyRockerButton_buttonType, false);

        if (mThumbDrawable != null) {
            mThumbDrawable.setCallback(this);
        }
        if (mTrackDrawable != null) {
            mTrackDrawable.setCallback(this);
        }
        if (mTrackLight != null) {
            mTrackLight.setCallback(this);
        }

        invalidate();
        a.recycle();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // The canvas is translated to the view centre, so every bound computed in onMeasure is
        // centred on (0, 0).
        if (mTrackDrawable != null && mThumbDrawable != null && mTrackLight != null) {
            canvas.save();
            //绘制背景图
            canvas.translate(canvas.getWidth()/2, canvas.getHeight()/2);
            mTrackDrawable.setBounds(mRockerLeft, mRockerTop, mRockerRight, mRockerBottom);
            mTrackDrawable.draw(canvas);
            //绘制摇杆

            //绑定坐标范围
            mThumbDrawable.setBounds(mTrackLeft + mOffsetx, mTrackTop + mOffsety,
                    mTrackRight + mOffsetx, mTrackBottom + mOffsety);
            mThumbDrawable.draw(canvas);
            canvas.restore();
            //绘制光源开始
            canvas.save();
            canvas.translate(canvas.getWidth()/2, canvas.getHeight()/2);
            //旋转度绘制光源
             Log.d("TAG","getRotationBetweenLines = "+getRotationBetweenLines(lightWidth/2,lightHeight/2,Touchx,Touchy));
             // Turns the canvas so the light points from the centre of the light image toward the
             // last touch point.
             canvas.rotate(getRotationBetweenLines(lightWidth/2,lightHeight/2,Touchx,Touchy));
            Log.i("TAG", "Touchx: "+Touchx+"----Touchy: "+Touchy);
            //绑定坐标范围
            mTrackLight.setBounds(mlightLeft, mlightTop,
                    mlightRight, mlightBottom);
            // The light is drawn only when the touch differs from the centre on both axes, so it
            // is hidden on release and whenever the touch lies on either centre line.
            if(Touchx!=centreX&&Touchy!=centreY){
                mTrackLight.draw(canvas);
            }
            canvas.restore();
            //光源结束
            double p = mTrackHeight / 2 - mThumbHeight / 2;
            mOffsetrealx = countRealValue(mOffsetx,p);
            mOffsetrealy = countRealValue(-mOffsety,p);
            invalidate();
        }
    }

    /**
     * Every size is the drawable's intrinsic size times MainActivity.scale. The view's measured
     * size is the light image's size, not the track's. The touch point is reset to the centre on
     * every pass.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int trackHeight = (int) (mTrackDrawable.getIntrinsicHeight() * MainActivity.scale);//背景图
        final int trackWidth = (int) (mTrackDrawable.getIntrinsicWidth() * MainActivity.scale);//背景图
        final int rockerHeight = (int) (mThumbDrawable.getIntrinsicHeight() * MainActivity.scale);//摇杆
        final int rockerWidth = (int) (mThumbDrawable.getIntrinsicWidth() * MainActivity.scale);//摇杆
        final int lightHeight = (int) (mTrackLight.getIntrinsicHeight() * MainActivity.scale);//光源摇杆
        final int lightWidth = (int) (mTrackLight.getIntrinsicWidth() * MainActivity.scale);//光源摇杆

        mRockerWidth = Math.max(trackWidth, rockerWidth);
        mRockerHeight = Math.max(trackHeight, rockerHeight);
        mTrackLeft = -rockerWidth / 2;
        mTrackRight = mTrackLeft + rockerWidth;
        mTrackTop = -rockerHeight / 2;
        mTrackBottom = mTrackTop + rockerHeight;
        mRockerLeft = -trackWidth / 2;
        mRockerRight = mRockerLeft + trackWidth;
        mRockerTop = -trackHeight / 2;
        mRockerBottom = mRockerTop + trackHeight;
        mThumbWidth = rockerWidth;
        mThumbHeight = rockerHeight;
        mTrackWidth = trackWidth;
        mTrackHeight = trackHeight;
        //光源
        this.lightWidth = lightWidth;
        this.lightHeight = lightHeight;

        mlightLeft = -lightWidth / 2;
        mlightRight = mlightLeft + lightWidth;
        mlightTop = -lightHeight / 2;
        mlightBottom = mlightTop + lightHeight;
        if (mVtype && !istouch) {
            istouch = true;
        }

        // lastOffsety starts at the travel radius, which is the thumb's lowest position.
        MINRANK = mRockerWidth / 8;
        lastOffsety = trackHeight / 2 - rockerHeight / 2;
        Touchx = this.lightWidth/2;
        Touchy = this.lightHeight/2;
        centreX =Touchx;
        centreY =Touchy;
        setMeasuredDimension(this.lightWidth, this.lightHeight);
    }

    /**
     * k1 is always zero, so tmpDegree is atan(|k2|) in degrees, the angle between the touch line
     * and the horizontal. Each quadrant then maps it to a clockwise angle measured from straight
     * up. Example: a touch right of centre and level with it gives k2 = 0 and tmpDegree = 0;
     * because y equals the centre, no branch matches and the result is 0. A point up and to the
     * right at 45° gives 90 − 45 = 45.
     */
    public int getRotationBetweenLines(float centerX, float centerY, float xInView, float yInView) {
        double rotation = 0;

        double k1 = (double) (centerY - centerY) / (centerX * 2 - centerX);
        double k2 = (double) (yInView - centerY) / (xInView - centerX);
        double tmpDegree = Math.atan((Math.abs(k1 - k2)) / (1 + k1 * k2)) / Math.PI * 180;

        if (xInView > centerX && yInView < centerY) {  //第一象限
            rotation = 90 - tmpDegree;
        } else if (xInView > centerX && yInView > centerY) //第二象限
        {
            rotation = 90 + tmpDegree;
        } else if (xInView < centerX && yInView > centerY) { //第三象限
            rotation = 270 - tmpDegree;
        } else if (xInView < centerX && yInView < centerY) { //第四象限
            rotation = 270 + tmpDegree;
        } else if (xInView == centerX && yInView < centerY) {
            rotation = 0;
        } else if (xInView == centerX && yInView > centerY) {
            rotation = 180;
        }
        return (int) rotation;
    }

    /**
     * Maps an offset in [-p, p] linearly onto [0, 256]. Example: with p = 100, an offset of 50
     * gives 150·256/200 = 192, 0 gives 128, and −100 gives 0.
     */
    public int countRealValue(int offset,double p){

        return (int) ((offset+p)*MAXVALUE/(2*p));
    }
    /**
     * 返回摇杆x方向的实际值（0~256，中心为128）
     */
    public int getmOffsetx() {
        return mOffsetrealx;
    }

    public int getmOffsety() {
        return mOffsetrealy;
    }

    /**
     * x is a fraction of the travel radius. Example: with p = 100, x = 0.5 puts the thumb 50 px
     * right of centre.
     */
    public void setmOffsetx(float x) {
        mOffsetx = (int) ((double) (mTrackHeight / 2 - mThumbHeight / 2) * x);
    }

    public void setmOffsety(float y) {
        mOffsety = (int) ((double) (mTrackHeight / 2 - mThumbHeight / 2) * y);
    }

    /**
     * angle is in radians. The thumb goes to a quarter of the travel radius, on the side opposite
     * the angle's direction.
     */
    public void setAngle(double angle) {
        // Example: with p = 100 and angle 0, the result is mOffsetx = −25 and mOffsety = 0.
        double p = mTrackHeight / 2 - mThumbHeight / 2;
        mOffsetx = -(int) (p * Math.cos(angle)*0.25);
        mOffsety = -(int) (p * Math.sin(angle)*0.25);
    }

    /**
     * Maps the 0–256 value onto −1 to 1. Example: 192 gives 0.5 and 0 gives −1.
     */
    public float getXFloatValue() {
        return (mOffsetrealx - 128) / 128f;
    }

    public float getYFloatValue() {
        return (mOffsetrealy - 128) / 128f;
    }

    /**
     * If all three drawables are set, the next onDraw overwrites this value with one computed from
     * the pixel offset.
     */
    public void setRealOffsety(int mOffsetrealy) {
        this.mOffsetrealy = mOffsetrealy;
    }

    public void setRealOffsetx(int mOffsetrealx) {
        this.mOffsetrealx = mOffsetrealx;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Touchx = (int) event.getX();
                Touchy = (int) event.getY();
                istouch = true;
                //圆形区域
                {
                    //对边界坐标的处理
                    double p = mTrackHeight / 2 - mThumbHeight / 2;
                    // The offset is measured from the centre of the light image (the view's
                    // measured size). Adding 0.5 before truncating rounds positive values.
                    mOffsetx = (int) (event.getX() - lightWidth / 2 + 0.5f);
                    mOffsety = (int) (event.getY() - lightHeight / 2 + 0.5f);
                    double z = Math.sqrt(mOffsetx * mOffsetx + mOffsety * mOffsety) + 0.5;
                    double a = Math.abs(mOffsetx);
                    double b = Math.abs(mOffsety);
                    // Outside the circle, the offset is pulled back along its own direction to
                    // radius p, keeping its signs. Example: with p = 100 and an offset of (120,
                    // 160), z = 200.5 and the offset becomes (59, 79).
                    if (z >= p) {
                        double sinb = b / z;
                        double cosa = a / z;

                        if (mOffsetx > 0) {
                            mOffsetx = Math.abs((int) (cosa * p));
                        } else {
                            mOffsetx = -Math.abs((int) (cosa * p));
                        }

                        if (mOffsety > 0) {
                            mOffsety = Math.abs((int) (p * sinb));
                        } else {
                            mOffsety = -Math.abs((int) (p * sinb));
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Touchx = lightWidth/2;
                Touchy = lightHeight/2;
                // In vertical mode, y stays where it was released, so the thumb keeps its height.
                if (mVtype) {
                    mOffsetx = 0;
                } else {
                    mOffsetx = mOffsety = 0;
                    addsoce = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Touchx = (int) event.getX();
                Touchy = (int) event.getY();
                istouch = true;
                //圆形区域
                {
                    //对边界坐标的处理
                    double p = mTrackHeight / 2 - mThumbHeight / 2;
                    mOffsetx = (int) (event.getX() - lightWidth / 2 + 0.5f);
                    mOffsety = (int) (event.getY() - lightHeight / 2 + 0.5f);
                    double z = Math.sqrt(mOffsetx * mOffsetx + mOffsety * mOffsety) + 0.5;
                    double a = Math.abs(mOffsetx);
                    double b = Math.abs(mOffsety);
                    if (z >= p) {
                        double sinb = b / z;
                        double cosa = a / z;
                        //android屏幕坐标系y轴向下，所以左下角夹角为负值
                        if (mOffsetx > 0) {
                            mOffsetx = Math.abs((int) (cosa * p));
                        } else {
                            mOffsetx = -Math.abs((int) (cosa * p));
                        }

                        if (mOffsety > 0) {
                            mOffsety = Math.abs((int) (p * sinb));
                        } else {
                            mOffsety = -Math.abs((int) (p * sinb));
                        }
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    int lastOffsety = 0;

    /**
     * Pushes the thumb down by half the track width.
     */
    public void setmylefoffset() {
        mOffsety = mTrackWidth / 2;
        invalidate();
    }

    //设置模式
    public void setVtype(boolean vtype) {
        // lastOffsety is assigned and then overwritten in the same branch, so this mode always
        // puts the thumb at the radius p, its lowest point. Switching back saves the current y in
        // lastOffsety and recentres both axes.
        mVtype = vtype;
        if (mVtype) {
            mOffsety = lastOffsety;
            mOffsetx = 0;
            mOffsety = mTrackHeight / 2 - mThumbHeight / 2;

        } else {
            mOffsetx = 0;
            lastOffsety = mOffsety;
            mOffsety = 0;
            addsoce = 0;
        }

        invalidate();
    }

    /**
     * x and y are view coordinates, clamped to the circle the same way as a touch. The light's
     * touch point is not updated.
     */
    public void setXY(float x, float y) {

        //对边界坐标的处理
        double p = mTrackHeight / 2 - mThumbHeight / 2;
        mOffsetx = (int) (x - lightWidth / 2 + 0.5f);
        mOffsety = (int) (y - lightHeight / 2 + 0.5f);
        double z = Math.sqrt(mOffsetx * mOffsetx + mOffsety * mOffsety) + 0.5;
        double a = Math.abs(mOffsetx);
        double b = Math.abs(mOffsety);
        if (z >= p) {
            double sinb = b / z;
            double cosa = a / z;
            //android屏幕坐标系y轴向下，所以左下角夹角为负值
            if (mOffsetx > 0) {
                mOffsetx = Math.abs((int) (cosa * p));
            } else {
                mOffsetx = -Math.abs((int) (cosa * p));
            }
            if (mOffsety > 0) {
                mOffsety = Math.abs((int) (p * sinb));
            } else {
                mOffsety = -Math.abs((int) (p * sinb));
            }
        }
    }

}
