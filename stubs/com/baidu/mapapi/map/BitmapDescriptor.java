// Stand-in for the Baidu Map SDK's BitmapDescriptor (not served by any registry).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/** A marker icon, made by {@link BitmapDescriptorFactory}. */
public class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
