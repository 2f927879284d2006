// Stand-in for the Baidu Location SDK's BDLocation (not served by any registry).
package com.baidu.location;

/**
 * One location result. Without a fix the coordinates are 0 and the location description is null,
 * which is what the app checks for.
 */
public class BDLocation {
    double latitude;
    double longitude;
    float radius;
    float direction;
    String locationDescribe;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return radius;
    }

    public float getDirection() {
        return direction;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }
}
