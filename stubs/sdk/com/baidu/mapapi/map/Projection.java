// Stand-in for the Baidu map SDK's Projection: converts between map points and view pixels, the map's
// centre at the middle of the view and 256 * 2^zoom pixels around the world.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    private double pixelsPerDegree() {
        return 256 * Math.pow(2, map.status.zoom) / 360;
    }

    public Point toScreenLocation(LatLng point) {
        double scale = pixelsPerDegree();
        return new Point((int) Math.round(map.view.getWidth() / 2.0 + (point.longitude - map.status.target.longitude) * scale),
                (int) Math.round(map.view.getHeight() / 2.0 - (point.latitude - map.status.target.latitude) * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = pixelsPerDegree();
        return new LatLng(map.status.target.latitude - (point.y - map.view.getHeight() / 2.0) / scale,
                map.status.target.longitude + (point.x - map.view.getWidth() / 2.0) / scale);
    }
}
