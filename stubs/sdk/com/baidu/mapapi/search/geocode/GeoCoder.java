// Stand-in for the Baidu search SDK's GeoCoder: describes a point from the stand-ins' place table (see Places)
// and answers on the main thread, as the SDK does.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Collections;
import java.util.Locale;

public class GeoCoder {
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * The address is the nearest known city and, for the place, a place named by a search within 200 m or else
     * the point's distance and direction from the city centre.
     */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result;
        LatLng point = option.location;
        if (point == null) {
            result = new ReverseGeoCodeResult(null, null, null);
            result.error = SearchResult.ERRORNO.SEARCH_OPTION_ERROR;
        } else {
            Places.City city = Places.nearestCity(point);
            ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
            detail.province = city.province;
            detail.city = city.city;
            PoiInfo poi = Places.namedNear(point, 200);
            if (poi == null) {
                double metres = DistanceUtil.getDistance(city.centre, point);
                String name = city.city + "中心";
                if (metres >= 100) {
                    double bearing = Math.toDegrees(Math.atan2((point.longitude - city.centre.longitude) * Math.cos(Math.toRadians(point.latitude)), point.latitude - city.centre.latitude));
                    name += DIRECTIONS[(int) Math.round((bearing + 360) % 360 / 45) % 8]
                            + String.format(Locale.US, "%.1f", metres / 1000) + "公里";
                }
                poi = new PoiInfo(name, city.province + name, point, city.city);
            }
            result = new ReverseGeoCodeResult(poi.getAddress(), detail, Collections.singletonList(poi));
        }
        main.post(() -> {
            if (listener != null) listener.onGetReverseGeoCodeResult(result);
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
