// Stand-in for the drone camera SDK (com.privavio.hnmjpeg), which no registry serves: see README.
package com.privavio.hnmjpeg.opengl;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class OpenGLUtils {
    public static Bitmap getBitmapFromResource(Resources resources, int id) {
        return BitmapFactory.decodeResource(resources, id);
    }
}
