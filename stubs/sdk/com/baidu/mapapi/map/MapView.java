// Stand-in for the Baidu map SDK's MapView: an empty frame usable in layouts (no map is drawn) holding its BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** No map is drawn, so there are no zoom buttons to show or hide. */
    public void showZoomControls(boolean show) {
    }

    /** Nothing is rendered, so there is no drawing to resume or pause. */
    public void onResume() {
    }

    public void onPause() {
    }

    /** Drops what the map holds and stops its status reports. */
    public void onDestroy() {
        map.clear();
        map.setOnMapStatusChangeListener(null);
    }
}
