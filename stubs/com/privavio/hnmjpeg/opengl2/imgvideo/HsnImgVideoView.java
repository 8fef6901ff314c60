// Stand-in for the drone camera SDK (com.privavio.hnmjpeg), which no registry serves: see README.
// The GL renderer is not rebuilt: this plain View draws the current frame.
package com.privavio.hnmjpeg.opengl2.imgvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.privavio.hnmjpeg.socket.Constants;

/**
 * Shows the current frame (the surface background until the first one), scaled by the zoom,
 * moved by the pan, turned by the rotation, twice side by side in VR mode, with Constants'
 * contrast and brightness applied.
 */
public class HsnImgVideoView extends View {
    private final HsnRender render = new HsnRender(this);
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private volatile Bitmap frame;
    private Bitmap background;
    private boolean isVR;
    private int rotate;
    int filter;

    public HsnImgVideoView(Context context) {
        this(context, null);
    }

    public HsnImgVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HsnRender getHsnRender() {
        return render;
    }

    public void setFrame(Bitmap frame) {
        this.frame = frame;
        postInvalidate();
    }

    public void setBackground(Bitmap background) {
        this.background = background;
        postInvalidate();
    }

    public void setVR(boolean isVR) {
        this.isVR = isVR;
        postInvalidate();
    }

    public void addRotate(int angle) {
        rotate = (rotate + angle) % 360;
        postInvalidate();
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = frame != null ? frame : background;
        if (bitmap == null) {
            return;
        }
        float c = Constants.contrast;
        float b = Constants.brightness * 255 + 128 * (1 - c);
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                c, 0, 0, 0, b,
                0, c, 0, 0, b,
                0, 0, c, 0, b,
                0, 0, 0, 1, 0})));
        int eyes = isVR ? 2 : 1;
        int eyeWidth = getWidth() / eyes;
        for (int i = 0; i < eyes; i++) {
            Rect eye = new Rect(i * eyeWidth, 0, (i + 1) * eyeWidth, getHeight());
            canvas.save();
            canvas.clipRect(eye);
            canvas.translate(eye.centerX(), eye.centerY());
            canvas.rotate(rotate);
            canvas.scale(render.zoom, render.zoom);
            canvas.translate(render.xyz_move[0] * eye.width(), render.xyz_move[1] * eye.height());
            canvas.drawBitmap(bitmap, null, new Rect(-eye.width() / 2, -eye.height() / 2,
                    eye.width() / 2, eye.height() / 2), paint);
            canvas.restore();
        }
    }
}
