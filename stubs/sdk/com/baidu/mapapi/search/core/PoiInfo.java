// Stand-in for the Baidu search SDK's PoiInfo: a named place.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    private final String name;
    private final String address;
    private final LatLng location;
    private final String city;

    public PoiInfo(String name, String address, LatLng location, String city) {
        this.name = name;
        this.address = address;
        this.location = location;
        this.city = city;
    }

    public String getName() { return name; }

    public String getAddress() { return address; }

    public LatLng getLocation() { return location; }

    public String getCity() { return city; }
}
