// Stand-in for the Baidu Map SDK's Projection (not served by any registry).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Converts between map-view pixels and degrees with a Web-Mercator world 256 * 2^zoom pixels
 * wide, the status target at the centre of the view.
 */
public class Projection {
    private final double worldSize;
    private final double centreX;
    private final double centreY;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        worldSize = 256 * Math.pow(2, status.zoom);
        centreX = worldX(status.target.longitude);
        centreY = worldY(status.target.latitude);
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        double x = centreX + point.x - width / 2.0;
        double y = centreY + point.y - height / 2.0;
        double longitude = x / worldSize * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
        return new LatLng(latitude, longitude);
    }

    /**
     * Package-private in this stub, so only the map can call it; in the Baidu SDK toScreenLocation
     * is public.
     */
    Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(worldX(latLng.longitude) - centreX + width / 2.0),
                (int) Math.round(worldY(latLng.latitude) - centreY + height / 2.0));
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * worldSize;
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }
}
