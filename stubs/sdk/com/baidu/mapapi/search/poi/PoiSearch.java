// Stand-in for the Baidu search SDK's PoiSearch: with no place database here, a city search finds the place the
// keyword names in the requested city (see Places), located at that city's centre unless a city named by the keyword
// is meant; it answers on the main thread, as the SDK does.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        String keyword = option.keyword == null ? "" : option.keyword.trim();
        Places.City city = Places.cityNamed(option.city);
        // without the city limit a keyword that names another city finds that city
        Places.City named = option.cityLimit ? null : Places.cityNamed(keyword);
        if (named != null) city = named;
        List<PoiInfo> found = new ArrayList<>();
        if (city != null && !keyword.isEmpty() && option.pageNum == 0 && option.pageCapacity > 0) {
            PoiInfo poi = new PoiInfo(keyword, city.province + city.city + (named != null ? "" : keyword), city.centre, city.city);
            Places.remember(poi);
            found.add(poi);
        }
        final PoiResult result = new PoiResult(found.isEmpty() ? null : found);
        if (keyword.isEmpty() || option.city == null) result.error = SearchResult.ERRORNO.SEARCH_OPTION_ERROR;
        else if (found.isEmpty()) result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        main.post(() -> {
            if (listener != null) listener.onGetPoiResult(result);
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
