// Stand-in for the Baidu Map SDK's UiSettings (not served by any registry).
package com.baidu.mapapi.map;

/** Gesture switches; the stand-in map has no gestures, so they are only kept. */
public class UiSettings {
    boolean overlookingGesturesEnabled = true;
    boolean rotateGesturesEnabled = true;

    UiSettings() {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }
}
