// Stand-in for the drone camera SDK (com.privavio.hnmjpeg), which no registry serves: see README.
package com.privavio.hnmjpeg.opengl2.imgvideo;

/**
 * Zoom and pan of the video view. xyz_move is the pan as a fraction of the view, kept within the
 * part of the frame that the zoom hides: at zoom z, within (1 - 1/z) / 2 either way.
 */
public class HsnRender {
    public float zoom = 1;
    public float[] xyz_move = new float[3];
    private final HsnImgVideoView view;

    HsnRender(HsnImgVideoView view) {
        this.view = view;
    }

    public void setZoom(float zoom) {
        this.zoom = Math.max(1, zoom);
        setXYZMove(xyz_move[0], xyz_move[1], xyz_move[2]);
    }

    public void setXYZMove(float x, float y, float z) {
        float bound = (1 - 1 / zoom) / 2;
        xyz_move[0] = Math.max(-bound, Math.min(bound, x));
        xyz_move[1] = Math.max(-bound, Math.min(bound, y));
        xyz_move[2] = z;
        view.postInvalidate();
    }
}
