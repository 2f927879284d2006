// Stand-in for the Baidu Location SDK's LocationClient (not served by any registry). The device's
// position is the JVM system property "hkf.location" ("latitude,longitude"); unset means no fix.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Each start() delivers one location to the registered listeners on the main looper; stop()
 * cancels a delivery that has not happened yet.
 */
public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            BDLocation location = locate();
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    public void stop() {
        handler.removeCallbacks(deliver);
    }

    /** Reads the position at delivery time. */
    private BDLocation locate() {
        BDLocation location = new BDLocation();
        String value = System.getProperty("hkf.location");
        if (value != null) {
            String[] parts = value.split(",");
            location.latitude = Double.parseDouble(parts[0].trim());
            location.longitude = Double.parseDouble(parts[1].trim());
            if (option.isNeedLocationDescribe) {
                location.locationDescribe = "在" + location.latitude + "," + location.longitude + "附近";
            }
        }
        return location;
    }
}
