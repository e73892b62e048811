// Part of the Baidu map/location/search stand-ins (not in the SDK): the place knowledge they answer from, a table of
// cities (province, city, centre) and the places that searches have named during this run.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public final class Places {
    private static final String CITIES = "北京市,北京市,39.9042,116.4074;天津市,天津市,39.0842,117.2009;上海市,上海市,31.2304,121.4737;"
            + "重庆市,重庆市,29.5630,106.5516;河北省,石家庄市,38.0428,114.5149;山西省,太原市,37.8706,112.5489;"
            + "内蒙古自治区,呼和浩特市,40.8426,111.7492;辽宁省,沈阳市,41.8057,123.4315;辽宁省,大连市,38.9140,121.6147;"
            + "吉林省,长春市,43.8171,125.3235;黑龙江省,哈尔滨市,45.8038,126.5349;江苏省,南京市,32.0603,118.7969;"
            + "江苏省,苏州市,31.2990,120.5853;浙江省,杭州市,30.2741,120.1551;浙江省,宁波市,29.8683,121.5440;"
            + "浙江省,温州市,27.9938,120.6994;安徽省,合肥市,31.8206,117.2272;福建省,福州市,26.0745,119.2965;"
            + "福建省,厦门市,24.4798,118.0894;江西省,南昌市,28.6820,115.8579;山东省,济南市,36.6512,117.1201;"
            + "山东省,青岛市,36.0671,120.3826;河南省,郑州市,34.7466,113.6253;湖北省,武汉市,30.5928,114.3055;"
            + "湖南省,长沙市,28.2282,112.9388;广东省,广州市,23.1291,113.2644;广东省,深圳市,22.5431,114.0579;"
            + "广西壮族自治区,南宁市,22.8170,108.3665;海南省,海口市,20.0440,110.1999;四川省,成都市,30.5728,104.0668;"
            + "贵州省,贵阳市,26.6470,106.6302;云南省,昆明市,25.0389,102.7183;西藏自治区,拉萨市,29.6520,91.1721;"
            + "陕西省,西安市,34.3416,108.9398;甘肃省,兰州市,36.0611,103.8343;青海省,西宁市,36.6171,101.7782;"
            + "宁夏回族自治区,银川市,38.4872,106.2309;新疆维吾尔自治区,乌鲁木齐市,43.8256,87.6168";
    private static final List<City> cities = new ArrayList<>();
    private static final List<PoiInfo> named = new ArrayList<>();

    static {
        for (String row : CITIES.split(";")) {
            String[] f = row.split(",");
            cities.add(new City(f[0], f[1], new LatLng(Double.parseDouble(f[2]), Double.parseDouble(f[3]))));
        }
    }

    public static final class City {
        public final String province, city;
        public final LatLng centre;

        City(String province, String city, LatLng centre) {
            this.province = province;
            this.city = city;
            this.centre = centre;
        }
    }

    /**
     * Locations get their city from here: the nearest of the listed city centres, not the city the
     * point actually lies in as the SDK reports it. A point inside a city that has no entry in the
     * table reads as a neighbouring listed city, and a non-null city is always returned because
     * the table is never empty.
     */
    public static City nearestCity(LatLng point) {
        City best = null;
        for (City c : cities) {
            if (best == null || DistanceUtil.getDistance(point, c.centre) < DistanceUtil.getDistance(point, best.centre)) best = c;
        }
        return best;
    }

    /** The city called name, with or without its "市" suffix; null if unknown. */
    public static City cityNamed(String name) {
        if (name == null) return null;
        String bare = name.trim().replaceAll("市$", "");
        for (City c : cities) if (!bare.isEmpty() && c.city.replaceAll("市$", "").equals(bare)) return c;
        return null;
    }

    public static synchronized void remember(PoiInfo poi) {
        named.add(poi);
    }

    /** The named place closest to point within the given metres, or null. */
    public static synchronized PoiInfo namedNear(LatLng point, double metres) {
        PoiInfo best = null;
        double bestDistance = metres;
        for (PoiInfo poi : named) {
            double d = DistanceUtil.getDistance(point, poi.getLocation());
            if (d <= bestDistance) {
                best = poi;
                bestDistance = d;
            }
        }
        return best;
    }
}
