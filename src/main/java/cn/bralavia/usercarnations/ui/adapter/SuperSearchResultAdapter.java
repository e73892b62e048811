/*
 * Lists points of interest for a location search, showing each one's name, address and
 * straight-line distance from a reference coordinate. setAdapterData swaps the list and the
 * coordinate together and redraws. getView computes and formats the distance again on every bind,
 * using the coordinate from the last setAdapterData call; the constructor sets only the list. Rows
 * are recycled through a holder kept in the view tag.
 */
package cn.bralavia.usercarnations.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bralavia.usercarnations.R;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;

import java.text.DecimalFormat;
import java.util.List;

public class SuperSearchResultAdapter extends BaseAdapter {

    private static final int SHOW_MORE = 1;
    public static final int DEFAULT_HISTORY_COUNT = 3; // 默认显示3条历史记录
    /**
     * Reference point for every distance; only setAdapterData assigns it.
     */
    private LatLng currentLatLng;

    private Context context;
    private List<PoiInfo> searchItems;
    private boolean showMore;
    private int mPosition;


    public SuperSearchResultAdapter(Context context, List<PoiInfo> searchItems) {
        this.context = context;
        this.searchItems = searchItems;
    }

    /**
     * Both values are replaced together, so distances on redraw always use the coordinate passed
     * with the current list.
     */
    public void setAdapterData(List<PoiInfo> data, LatLng currentLatLng) {
        this.searchItems = data;
        this.currentLatLng = currentLatLng;
        this.notifyDataSetChanged();
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public List<PoiInfo> getAdapterData() {
        return this.searchItems;
    }

    @Override
    public int getCount() {
        return searchItems == null ? 0 : searchItems.size();
    }

    @Override
    public Object getItem(int position) {
        return searchItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder item;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.location_search_listitem, null);
            item = new ViewHolder();
            item.intView(convertView);
            convertView.setTag(item);
        } else {
            item = (ViewHolder) convertView.getTag();
        }
        // The distance is in meters. 850.7 becomes "850m" because the cast truncates, while 1234
        // becomes "1.2km" through the "0.0" pattern.
        double distance = DistanceUtil.getDistance(currentLatLng, searchItems.get(position).getLocation());
        String distanceStr;
        if(distance<1000)
            distanceStr = (int)distance+"m";
        else {
            // DecimalFormat uses the default locale's symbols, so the decimal separator can be a
            // comma.
            DecimalFormat fnum = new DecimalFormat("0.0");
            distanceStr = fnum.format(distance/1000)+"km";
        }
        item.distance.setText(distanceStr);
        item.formattedHeadAddressTextView.setText(searchItems.get(position).getName());
        item.formattedAddressTextView.setText(searchItems.get(position).getAddress());
        return convertView;
    }

    /**
     * Views are looked up once by intView and reused while the row is recycled.
     */
    public class ViewHolder {
        private TextView distance;
        private TextView formattedAddressTextView;
        private TextView formattedHeadAddressTextView;
        private ImageView itemIcon;

        protected void intView(View convertView) {
            distance= convertView.findViewById(R.id.distance);
            formattedAddressTextView = convertView.findViewById(R.id.textview_formmatted_address);
            formattedHeadAddressTextView = convertView.findViewById(R.id.textview_formmatted_address_head);
            itemIcon = convertView.findViewById(R.id.item_icon);
        }

    }

    public class LoadMoreHolder {
    }

}
