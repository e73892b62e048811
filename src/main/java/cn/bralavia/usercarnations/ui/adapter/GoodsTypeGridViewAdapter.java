/*
 * Backs a grid of text tags from a list of strings, reusing cells and handing the tapped tag's
 * text to a listener. setData swaps the whole list and redraws.
 */
package cn.bralavia.usercarnations.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bralavia.usercarnations.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of goods type tags. A tap on a tag hands its text to the listener.
 */
public class GoodsTypeGridViewAdapter extends BaseAdapter {
    private Context context;
    private List<String> data;
    private IGoodsTypeListener listener;

    public GoodsTypeGridViewAdapter(Context context, List<String> data) {
        this.context = context;
        // A null list becomes empty, so getCount is 0 and getView is never asked for a row.
        this.data = data == null ? new ArrayList<String>() : data;
    }

    public void setData(List<String> data) {
        this.data = data == null ? new ArrayList<String>() : data;
        // Needed for the grid to show the new tags; without it the grid keeps the old ones until
        // it redraws for another reason.
        notifyDataSetChanged();
    }

    public void setGoodsTypeListener(IGoodsTypeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_goods_type_grid_layout, parent, false);
        }
        TextView tvGoodsType = convertView.findViewById(R.id.tvGoodsType);
        tvGoodsType.setText(data.get(position));
        // The click is set on the text view itself, which takes the touch, so the grid's own item
        // click does not fire for these taps.
        tvGoodsType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // data.get(position) runs at click time, so after setData it reads the new
                    // list at the bound position.
                    listener.onItemOnClickListener(data.get(position));
                }
            }
        });
        return convertView;
    }

    public interface IGoodsTypeListener {
        void onItemOnClickListener(String type);
    }
}
