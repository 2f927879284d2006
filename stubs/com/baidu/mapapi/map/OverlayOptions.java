// Stand-in for the Baidu Map SDK's OverlayOptions (not served by any registry).
package com.baidu.mapapi.map;

/** Describes an overlay for {@link BaiduMap#addOverlay}. */
public abstract class OverlayOptions {
    abstract Overlay create();
}
