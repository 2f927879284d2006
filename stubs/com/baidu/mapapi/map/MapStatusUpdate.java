// Stand-in for the Baidu Map SDK's MapStatusUpdate (not served by any registry).
package com.baidu.mapapi.map;

/** A change of map status, made by {@link MapStatusUpdateFactory}. */
public class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
