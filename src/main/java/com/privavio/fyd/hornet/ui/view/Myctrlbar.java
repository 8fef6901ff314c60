package com.privavio.fyd.hornet.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Trim bar: a position from 0 to 20, 10 at the centre, drawn as a bar with a marker. It lies
 * across when its layout makes it wider than high, and stands upright otherwise, 0 at the bottom.
 */
public class Myctrlbar extends View {
    static final int MAXNUM = 20;
    private int cutnum = MAXNUM / 2;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Myctrlbar(Context context) {
        this(context, null);
    }

    public Myctrlbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getcutnum() {
        return cutnum;
    }

    public void setcutnum(int num) {
        cutnum = Math.max(0, Math.min(MAXNUM, num));
        invalidate();
    }

    /**
     * true steps the bar up by one, false down by one.
     */
    public void setLeftorRight(boolean isRight) {
        setcutnum(cutnum + (isRight ? 1 : -1));
    }

    public void setUporDown(boolean isUp) {
        setcutnum(cutnum + (isUp ? 1 : -1));
    }

    private boolean isAcross() {
        return getWidth() >= getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        paint.setColor(Color.argb(160, 255, 255, 255));
        float marker;
        if (isAcross()) {
            canvas.drawRect(0, h / 3f, w, h * 2 / 3f, paint);
            marker = w * cutnum / (float) MAXNUM;
            paint.setColor(Color.rgb(255, 140, 0));
            canvas.drawRect(marker - h / 4f, 0, marker + h / 4f, h, paint);
        } else {
            canvas.drawRect(w / 3f, 0, w * 2 / 3f, h, paint);
            marker = h - h * cutnum / (float) MAXNUM;
            paint.setColor(Color.rgb(255, 140, 0));
            canvas.drawRect(0, marker - w / 4f, w, marker + w / 4f, paint);
        }
    }

    /**
     * A drag on the bar moves the marker under the finger.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float part = isAcross() ? event.getX() / getWidth() : 1 - event.getY() / getHeight();
        setcutnum(Math.round(part * MAXNUM));
        return true;
    }
}
