/*
 * Mutable result holder pairing a loaded bitmap with its step code.
 */
package com.welronia.codebase.utils.imgaeloader;

import android.graphics.Bitmap;

class CallBack {
    public int step = 0;
    public Bitmap bitmap = null;
}
