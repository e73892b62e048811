/*
 * Feeds a list from three sources, with the position deciding the row kind. Rows 0 and 1 take
 * their content from locationCity and hotCityList, not from their own entries. Every later row
 * reads its entry of totalCityList together with the one above to decide the heading. The lists
 * are kept by reference and nothing here refreshes the view, so a change to them shows after the
 * list redraws.
 */
package cn.bralavia.usercarnations.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.model.CityEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The city list, one row per entry of the total list: row 0 (key "0") is the located city, row 1
 * (key "1") the grid of hot cities, and each later row a city under a letter heading shown where
 * its key differs from the row above. Taps on the located city or a hot city go to the listener;
 * the list's own item click handles the other rows.
 */
public class CityListAdapter extends BaseAdapter {
    /**
     * Row kinds; TYPE_CITY also equals the first city position, which getItemViewType relies on.
     */
    private static final int TYPE_LOCATION = 0;
    private static final int TYPE_HOT = 1;
    private static final int TYPE_CITY = 2;
    private Context context;
    private List<CityEntity> totalCityList;
    private List<CityEntity> hotCityList;
    private String locationCity;
    private ICityListOnItemClickListener listener;

    public CityListAdapter(Context context, List<CityEntity> totalCityList, List<CityEntity> hotCityList, String locationCity) {
        this.context = context;
        this.totalCityList = totalCityList;
        this.hotCityList = hotCityList;
        this.locationCity = locationCity;
    }

    public void setICityListOnItemClickListener(ICityListOnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three kinds getItemViewType returns, so the list recycles a view only
        // into a row of the same kind.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 are their own kind, and any position from 2 up is a city row; for
        // example, 5 gives TYPE_CITY.
        return position < TYPE_CITY ? position : TYPE_CITY;
    }

    @Override
    public int getCount() {
        // A null list gives an empty adapter with no rows, so getView is never called.
        return totalCityList == null ? 0 : totalCityList.size();
    }

    @Override
    public Object getItem(int position) {
        return totalCityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Each kind has its own layout and the list recycles only within a kind, so a non-null
        // convertView already has this branch's layout and is only inflated when null.
        int type = getItemViewType(position);
        if (type == TYPE_LOCATION) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_city_location_layout, parent, false);
            }
            TextView tvLocationCity = convertView.findViewById(R.id.tvLocationCity);
            // Captured as final for the click handler; a null or empty name counts as a failed
            // location.
            final boolean located = !TextUtils.isEmpty(locationCity);
            tvLocationCity.setText(located ? locationCity : "定位失败，点击重试");
            tvLocationCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after binding still receives
                    // the tap.
                    if (listener == null) {
                        return;
                    }
                    if (located) {
                        // A located city reuses the hot-city callback, so the caller handles it
                        // the same as picking that city from the grid.
                        listener.hotCityOnItemClick(locationCity);
                    } else {
                        listener.retryGetCurrentLocation();
                    }
                }
            });
        } else if (type == TYPE_HOT) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_city_hot_layout, parent, false);
            }
            // The names are rebuilt on each bind and the grid gets a fresh ArrayAdapter, so
            // changes to hotCityList show on the next redraw. The grid click reads from this same
            // copy, so tapping position 3 picks names.get(3).
            final List<String> names = new ArrayList<>();
            for (CityEntity city : hotCityList) {
                names.add(city.getName());
            }
            GridView gvHotCity = convertView.findViewById(R.id.gvHotCity);
            gvHotCity.setAdapter(new ArrayAdapter<>(context, R.layout.item_goods_type_grid_layout, R.id.tvGoodsType, names));
            gvHotCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null) {
                        listener.hotCityOnItemClick(names.get(position));
                    }
                }
            });
        } else {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_city_list_layout, parent, false);
            }
            CityEntity city = totalCityList.get(position);
            TextView tvCityAlpha = convertView.findViewById(R.id.tvCityAlpha);
            // City rows start at position 2, so position - 1 is at least 1. At position 2 the row
            // above is the hot row with key "1", so the first city always shows its heading. For
            // keys A, A, B, the heading shows on the first A and on B.
            String previousKey = totalCityList.get(position - 1).getKey();
            tvCityAlpha.setVisibility(city.getKey().equals(previousKey) ? View.GONE : View.VISIBLE);
            tvCityAlpha.setText(city.getKey());
            ((TextView) convertView.findViewById(R.id.tvCityName)).setText(city.getName());
        }
        return convertView;
    }

    /**
     * Implemented by the owner of the list. One method receives a chosen city name; the other asks
     * for location again when row 0 shows the failure text.
     */
    public interface ICityListOnItemClickListener {
        void hotCityOnItemClick(String cityName);

        void retryGetCurrentLocation();
    }
}
