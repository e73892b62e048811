/*
 * Turns a list of photo addresses into rows, each with one ImageView that Glide fills from the
 * string at that position. setData swaps in a new list and redraws every row; a null list becomes
 * empty. There is no append. The list is the caller's own and is held by reference.
 */
package cn.bralavia.usercarnations.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.bralavia.usercarnations.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows an order's goods photos one below the other, each at the full width of the list.
 */
public class OrderDetailsGoodsPhotoRecyclerViewAdapter extends RecyclerView.Adapter<OrderDetailsGoodsPhotoRecyclerViewAdapter.ViewHolder> {
    private Context context;
    private List<String> data;

    public OrderDetailsGoodsPhotoRecyclerViewAdapter(Context context, List<String> data) {
        this.context = context;
        this.data = data == null ? new ArrayList<String>() : data;
    }

    public void setData(List<String> data) {
        this.data = data == null ? new ArrayList<String>() : data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_order_goods_photo_recycle_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Glide loads the string as the image source. Because a new load into the same view
        // replaces the earlier request, a reused row does not end up showing the photo it held
        // before.
        Glide.with(context).load(data.get(position)).into(holder.ivPhoto);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivPhoto;

        public ViewHolder(View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.ivPhoto);
        }
    }
}
