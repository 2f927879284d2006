// Stand-in for the Baidu Map SDK's SDKInitializer (not served by any registry).
package com.baidu.mapapi;

import android.content.Context;

/** The stand-in map needs no set-up. */
public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
