// Stand-in for the Baidu Map SDK's Overlay (not served by any registry).
package com.baidu.mapapi.map;

/** Something drawn on the map; the app only adds markers. */
public class Overlay {
}
