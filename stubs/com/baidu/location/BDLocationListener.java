// Stand-in for the Baidu Location SDK's BDLocationListener (not served by any registry).
package com.baidu.location;

/** Receives the location a started {@link LocationClient} delivers. */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
