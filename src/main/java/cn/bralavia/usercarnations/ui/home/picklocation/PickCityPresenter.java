package cn.bralavia.usercarnations.ui.home.picklocation;

import android.content.Context;

import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.model.CityEntity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Reads the cities shipped in res/raw/city.json: every city with its pinyin and initials, and the
 * names of the hot cities.
 */
public class PickCityPresenter extends BasePresenter<PickCityContract.View> implements PickCityContract.Presenter {
    /**
     * Calls back with the hot cities, the list the screen shows and the cities it searches. The
     * shown list starts with the location row (key "0") and the hot row (key "1"), then every city
     * under the first letter of its pinyin, in pinyin order.
     */
    @Override
    public void loadTotalCityList(Context context) {
        JsonObject data = new Gson().fromJson(new InputStreamReader(
                context.getResources().openRawResource(R.raw.city)), JsonObject.class);
        List<CityEntity> cities = new ArrayList<>(Arrays.asList(new Gson().fromJson(data.get("city"), CityEntity[].class)));
        Collections.sort(cities, (a, b) -> a.getPinyin().compareTo(b.getPinyin()));
        List<CityEntity> hot = new ArrayList<>();
        for (JsonElement name : data.getAsJsonArray("hot")) {
            for (CityEntity city : cities) {
                if (city.getName().equals(name.getAsString())) {
                    hot.add(city);
                }
            }
        }
        List<CityEntity> total = new ArrayList<>();
        total.add(group("0", "定位城市"));
        total.add(group("1", "热门城市"));
        for (CityEntity city : cities) {
            city.setKey(city.getPinyin().substring(0, 1).toUpperCase());
            total.add(city);
        }
        mView.loadTotalCityListComplete(hot, total, cities);
    }

    private static CityEntity group(String key, String name) {
        CityEntity entity = new CityEntity();
        entity.setKey(key);
        entity.setName(name);
        return entity;
    }
}
