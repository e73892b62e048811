/*
 * Serves a list view from the caller's CityEntity list, which is read fresh on each call. getCount
 * treats a null list as empty, while getItem and getView index the list directly. Each row reuses
 * the city list item layout with its alpha header hidden, so only the city name shows.
 */
package cn.bralavia.usercarnations.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.model.CityEntity;

import java.util.List;

/**
 * Lists the cities matching a search, by name. The list is the caller's own, refilled by it before
 * each notifyDataSetChanged.
 */
public class SearchCityListAdapter extends BaseAdapter {
    private Context context;
    private List<CityEntity> data;

    public SearchCityListAdapter(Context context, List<CityEntity> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow a city when the list is refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_city_list_layout, parent, false);
            // The header is hidden only when the row is inflated; a recycled convertView already
            // has it hidden, and nothing here shows it again.
            convertView.findViewById(R.id.tvCityAlpha).setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.tvCityName)).setText(data.get(position).getName());
        return convertView;
    }
}
