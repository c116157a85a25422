/*
 * Stand-in for the crop library's intent options (com.android.camera, not served), under the short names the
 * camera screen reads: a square crop of outX x outY pixels saved to the given Uri.
 */
package com.android.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

public class b_2 {
    /** scale */
    public boolean a = true;
    /** scaleUpIfNeeded */
    public boolean b = true;
    /** doFaceDetection */
    public boolean c = true;
    /** circleCrop */
    public boolean d = false;
    /** outputFormat */
    public String e = Bitmap.CompressFormat.JPEG.name();
    /** outputQuality */
    public int f = 100;
    /** source image Uri */
    public Uri g;
    /** source bitmap */
    public Bitmap h;
    /** outlineColor */
    public int i = Color.WHITE;
    /** outlineCircleColor */
    public int j = Color.WHITE;
    /** aspectX, aspectY */
    public int k = 1;
    public int l = 1;
    /** outputX, outputY */
    public int m;
    public int n;
    /** save Uri */
    public Uri o;

    public b_2(int outputX, int outputY, Uri saveUri) {
        this.m = outputX;
        this.n = outputY;
        this.o = saveUri;
    }
}
