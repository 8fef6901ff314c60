// Stand-in for the drone camera SDK (com.privavio.hnmjpeg), which no registry serves: see README.
package com.privavio.hnmjpeg.socket;

/**
 * Picture settings that the video view applies: contrast is a factor (1 leaves the picture as it
 * is), brightness an offset from -1 to 1 (0 leaves it).
 */
public class Constants {
    public static float contrast = 1f;
    public static float brightness = 0f;
}
