package com.privavio.fyd.hornet.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draw-to-fly pad. A finger draws a path; once it lifts, the path is walked point by point and
 * the direction of each step goes to the listener, in radians such that RockerButton.setAngle
 * leans the stick the way the path goes. The end of the path is reported by onmyStop.
 */
public class DarwView extends View {
    static final long STEP_MS = 60;

    public interface Listener {
        void onSelected(double val);

        void onmyStop();
    }

    public List<PointF> mMypointList = new ArrayList<>();
    private Listener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler();
    private int sendIndex;

    public DarwView(Context context) {
        this(context, null);
    }

    public DarwView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private final Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            sendIndex++;
            if (sendIndex >= mMypointList.size()) {
                if (listener != null) {
                    listener.onmyStop();
                }
                return;
            }
            PointF from = mMypointList.get(sendIndex - 1);
            PointF to = mMypointList.get(sendIndex);
            float dx = to.x - from.x;
            float dy = to.y - from.y;
            if ((dx != 0 || dy != 0) && listener != null) {
                // setAngle leans the stick opposite to its angle, so the step is turned round.
                listener.onSelected(Math.atan2(-dy, -dx));
            }
            handler.postDelayed(this, STEP_MS);
        }
    };

    /**
     * Stops walking the path.
     */
    public void cancelSendTimerTask() {
        handler.removeCallbacks(sendRunnable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelSendTimerTask();
                mMypointList.clear();
                mMypointList.add(new PointF(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_MOVE:
                mMypointList.add(new PointF(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_UP:
                mMypointList.add(new PointF(event.getX(), event.getY()));
                sendIndex = 0;
                handler.postDelayed(sendRunnable, STEP_MS);
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMypointList.size() < 2) {
            return;
        }
        Path path = new Path();
        path.moveTo(mMypointList.get(0).x, mMypointList.get(0).y);
        for (int i = 1; i < mMypointList.size(); i++) {
            path.lineTo(mMypointList.get(i).x, mMypointList.get(i).y);
        }
        canvas.drawPath(path, paint);
    }
}
