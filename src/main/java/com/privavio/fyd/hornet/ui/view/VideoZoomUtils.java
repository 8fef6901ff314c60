/*
 * Handles pan and zoom for an HsnImgVideoView. A vertical seek bar sets the zoom to 1 +
 * progress/10 and resets the pan. Drags on the video view move the image by the drag distance, as
 * a fraction of the view size, but no further than the current zoom leaves room for. A separate
 * branch maps a point indicator's position on rl_bg to a zoom from 6 at the top to 1 at the
 * bottom. startTranslateM must run before the seek bar moves, because onProgressChanged calls the
 * video view.
 */
package com.privavio.fyd.hornet.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privavio.hnmjpeg.opengl2.imgvideo.HsnImgVideoView;

public class VideoZoomUtils implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    String TAG = "VideoZoomUtils";
    float down_move_x, down_move_y;
    float paddleft, paddright, paddbottom, paddtop;
    float[] xyz;
    float var;
    float x, y, move_x, move_y, move_z;
    private Context context;
    private VerticalSeekBar verticalSeekBar;
    private TextView tv_zoom;
    /**
     * Holds the remaining distance the image can move toward each side, as a fraction of the view,
     * recomputed on each drag step.
     */
    private final Handler handler = new Handler();
    private RelativeLayout rl_bg;
    private HsnImgVideoView hsnGLSurfaceView;
    private ImageView iv_point;
    public int height, pointHeight, bgHeight, bgWeight;

    public VideoZoomUtils(Context context, VerticalSeekBar verticalSeekBar, TextView tv_zoom) {
        this.context = context;
        this.verticalSeekBar = verticalSeekBar;
        this.tv_zoom = tv_zoom;
        verticalSeekBar.setOnSeekBarChangeListener(this);
    }

    public void startTranslateM(HsnImgVideoView hsnGLSurfaceView) {
        this.hsnGLSurfaceView = hsnGLSurfaceView;
        hsnGLSurfaceView.setOnTouchListener(this);
    }

    public void startZoom() {
    }

    float y_down = 0;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (rl_bg != null && view == rl_bg && height != 0) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                y_down = event.getY();
                float y = y_down < 0 ? 0 : (y_down > (height - pointHeight) ? height - pointHeight : y_down);
                iv_point.setY(y);
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float y = event.getY();
                y = y < 0 ? 0 : (y > (height - pointHeight) ? height - pointHeight : y);
                iv_point.setY(y);
                // Maps the indicator's top (y = 0) to zoom 6 and its lowest position (height −
                // pointHeight) to zoom 1. Example: halfway down gives 6 − 2.5 = 3.5.
                float zoom = 6 - ((iv_point.getY() / (height - pointHeight)) * 5);
                hsnGLSurfaceView.getHsnRender().setZoom(zoom);
                Log.d(TAG, "onTouch: zoom = " + zoom);
            }


        } else if (view == hsnGLSurfaceView) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                down_move_x = x = event.getX();
                down_move_y = y = event.getY();
                // var is how far the image can move from centre in each direction at the current
                // zoom. Example: zoom 2 gives (1 − 0.5)/2 = 0.25, and zoom 1 gives 0, so there is
                // no panning.
                var = (1 - (1f / hsnGLSurfaceView.getHsnRender().zoom)) / 2;
                // Returning true on DOWN keeps the MOVE events for this gesture coming to this
                // listener; later events return false.
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Moves of 8 px or less in x and 5 px or less in y are ignored, and x and y are
                // not updated, so small movements add up until one passes the threshold.
                if (Math.abs(event.getX() - x) > 8 || Math.abs(event.getY() - y) > 5) {
                    xyz = hsnGLSurfaceView.getHsnRender().xyz_move;
                    paddleft = xyz[0] + var;
                    paddright = var - xyz[0];
                    paddtop = xyz[1] + var;
                    paddbottom = var - xyz[1];
                    // The step since the last applied point, as a fraction of the view size.
                    move_x = (event.getX() - x) / hsnGLSurfaceView.getWidth();
                    move_y = (event.getY() - y) / hsnGLSurfaceView.getHeight();
                    // Each step is clamped to the room left on its side. Example: with var = 0.25
                    // and a current x of 0.2, paddright = 0.05, so a step of 0.1 to the right
                    // moves only 0.05.
                    if (move_x > 0)
                        move_x = move_x > paddright ? paddright : move_x;
                    else move_x = -move_x > paddleft ? -paddleft : move_x;
                    if (move_y > 0)
                        move_y = move_y > paddbottom ? paddbottom : move_y;
                    else move_y = -move_y > paddtop ? -paddtop : move_y;

                    hsnGLSurfaceView.getHsnRender().setXYZMove(xyz[0] + move_x, xyz[1] + move_y, move_z);
                    Log.d(TAG, "onTouch: paddleft=" + paddleft + " paddright=" + paddright + " move_z" + move_z);
                    Log.d(TAG, "onTouch: move_x=" + move_x + " move_y=" + move_y + " move_z" + move_z);
                    x = event.getX();
                    y = event.getY();
                }

            }

        }
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Example: progress 0 gives zoom 1 and the label "1"; progress 10 gives zoom 2 and the
        // label "11". The pan is reset first so the limits computed by the drag code start from
        // the centre.
        float zoom = 1 + progress / 10f;
        hsnGLSurfaceView.getHsnRender().setXYZMove(0,0,0);
        hsnGLSurfaceView.getHsnRender().setZoom(zoom);
        tv_zoom.setText("" + (progress + 1));
        Log.d(TAG, "onProgressChanged: zoom = " + zoom);
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
