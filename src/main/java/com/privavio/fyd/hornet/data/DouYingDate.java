/*
 * Mutable holder of a music name plus musicTime and rawResrc ints.
 */
package com.privavio.fyd.hornet.data;

public class DouYingDate {
    public String musicName = "";
    public int musicTime = 0;
    public int rawResrc = 0;

    public DouYingDate() {

    }
}
