// Stand-in for the Baidu Map SDK's MapView (not served by any registry): a plain view, no tiles.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows each marker as an ImageView of its icon, anchored bottom-centre at its projected
 * position and tagged with its {@link Marker}; a click on it goes to the marker-click listener.
 */
public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        super(context);
        setBackgroundColor(0xFFEAE6DC);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFEAE6DC);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Lifecycle calls do nothing here; the SDK's map view pauses, resumes and frees its map with
     * them.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void showScaleControl(boolean show) {
    }

    public void showZoomControls(boolean show) {
    }

    void addMarker(final Marker marker) {
        ImageView icon = new ImageView(getContext());
        icon.setImageBitmap(marker.icon.bitmap);
        icon.setTag(marker);
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map.markerListener != null) map.markerListener.onMarkerClick(marker);
            }
        });
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void removeMarkers() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i).getTag() instanceof Marker) removeViewAt(i);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Projection projection = map.getProjection();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof Marker) {
                Point p = projection.toScreenLocation(((Marker) child.getTag()).getPosition());
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                child.layout(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
            }
        }
    }
}
